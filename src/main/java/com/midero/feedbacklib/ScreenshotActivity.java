/*
 * Lets the user draw over a screenshot before filing feedback. onCreate decodes the image file
 * named in the launching intent, deletes that file, and closes the screen if nothing was decoded.
 * The bitmap then serves as the background and sets the size of the PaintView overlay. Each touch
 * point the PaintView reports is stored as a PathNode.Node with dip coordinates and the current
 * pen or eraser settings. The next menu item writes the drawing as a PNG on a worker thread and
 * opens CreateFeedbackActivity with its path.
 */
package com.midero.feedbacklib;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velnozo.ln.Ln;
import com.midero.feedbacklib.application.ShakeApplication;
import com.midero.feedbacklib.service.SensorService;
import com.midero.feedbacklib.views.paint.OnPathListener;
import com.midero.feedbacklib.views.paint.PaintInfo;
import com.midero.feedbacklib.views.paint.PaintView;
import com.midero.feedbacklib.views.paint.PathNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenshotActivity extends AppCompatActivity {

    private File dir;
    private static final String PATH = Environment
            .getExternalStorageDirectory().getPath()
            + "/DrawAPicture";

    private Button mSelectBtn;
    private Button mDeleteBtn;
    private PaintView mScreenshotImage;
    /**
     * Decoded screenshot, non-null once onCreate gets past its check. It sizes the overlay, fills
     * the background, and is passed to getDrawBitmap when saving.
     */
    private Bitmap mBitmap;
    private ImageView mBgImage;

    private PopupWindow mColorWindow;
    private LinearLayout mSelectLL;

    /**
     * Record of drawn points. The delete button clears it together with the canvas.
     */
    private PathNode mPathNode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_screenshot);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.feedback_actionbar_color)));
        }

        Intent intent = getIntent();
        String file_path = intent.getStringExtra(ShakeApplication.FILE_PATH);
        if (null != file_path) {
            File file = new File(file_path);
            if (file.isFile()) {
                // decodeFile returns null for undecodable data. The file is deleted either way, so
                // afterwards the screenshot exists only in memory.
                mBitmap = BitmapFactory.decodeFile(file_path);
                file.delete();
            }
        }
        // Without a screenshot there is nothing to draw on: the screen closes.
        if (mBitmap == null) {
            finish();
            return;
        }

        // initView needs mBitmap for sizing, initMembers uses the views it found, and setListener
        // uses both the buttons and mPathNode.
        initView();
        initMembers();
        setListener();
    }

    private void initView() {
        mScreenshotImage = (PaintView) findViewById(R.id.pv_screenshot_image);
        // Sizes the overlay to the bitmap's pixel dimensions, so a 1080x1920 bitmap gives a
        // 1080x1920 view. The cast requires the view's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mScreenshotImage.getLayoutParams();
        p.width = mBitmap.getWidth();
        p.height = mBitmap.getHeight();
        mScreenshotImage.setLayoutParams(p);
        mBgImage = (ImageView) findViewById(R.id.background_image);
        mSelectLL = (LinearLayout) findViewById(R.id.ll_button);
        mSelectBtn = (Button) findViewById(R.id.btn_select_color);
        mDeleteBtn = (Button) findViewById(R.id.btn_delete);
    }

    /**
     * View.setBackground exists only from API 16, which this annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initMembers() {
        mSelectLL.setBackground(new ColorDrawable(getResources().getColor(R.color.feedback_button_color)));
        mPathNode = new PathNode(this);
        // The view is given the same PathNode instance that the listener below fills.
        mScreenshotImage.setIsRecordPath(true, mPathNode);
        mBgImage.setImageBitmap(mBitmap);
        mScreenshotImage.setOnPathListener(new OnPathListener() {

            @Override
            public void addNodeToPath(float x, float y, int touchEvent, boolean isPaint) {
                // Node is an inner class of PathNode, so it has to be created through an existing
                // PathNode instance.
                PathNode.Node node = mPathNode.new Node();
                node.x = mScreenshotImage.px2dip(x);
                node.y = mScreenshotImage.px2dip(y);
                // Pen points copy the shared PaintInfo color and width. Eraser points copy only
                // the eraser width; the pen fields are not set here.
                if (isPaint) {
                    node.PenColor = PaintInfo.PaintColor;
                    node.PenWidth = PaintInfo.PaintWidth;
                } else {
                    node.EraserWidth = PaintInfo.EraserWidth;
                }
                node.IsPaint = isPaint;
                Log.e(node.PenColor + ":" + node.PenWidth + ":"
                        + node.EraserWidth, node.IsPaint + "");
                node.TouchEvent = touchEvent;
                node.time = System.currentTimeMillis();
                mPathNode.addNode(node);
            }
        });
    }

    private void setListener() {

        mSelectBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the popup: opens it when none exists or none is showing, otherwise
                // closes it.
                if (null == mColorWindow || !mColorWindow.isShowing()) {
                    showColorPopupWindow();
                } else {
                    mColorWindow.dismiss();
                }
            }
        });

        mDeleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is cleared while PaintView.isShowing() is true. Otherwise the canvas,
                // the recorded nodes and the list cleared by clearReUnList are cleared together,
                // so they stay in step.
                if (!mScreenshotImage.isShowing()) {
                    mScreenshotImage.clean();
                    mPathNode.clearList();
                    mScreenshotImage.clearReUnList();
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showColorPopupWindow() {
        // Closes any open window before building a new one, so two popups never stack.
        if (null != mColorWindow && mColorWindow.isShowing()) {
            mColorWindow.dismiss();
        }

        View contentV = getLayoutInflater().inflate(
                R.layout.popup_select_color, null);
        View ll_select_color = contentV.findViewById(R.id.ll_select_color);
        ll_select_color.setBackground(new ColorDrawable(getResources().getColor(R.color.feedback_button_color)));
        // The window fills the screen at the decor view's origin. A tap on its content outside a
        // color cell closes it through the listener below.
        mColorWindow = new PopupWindow(contentV,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mColorWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        mColorWindow.setOutsideTouchable(false);

        contentV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mColorWindow.dismiss();
            }
        });

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the window first, then applies the chosen color. An id matching none of
                // the six cells leaves the color unchanged.
                mColorWindow.dismiss();
                if (v.getId() == R.id.rl_select_color_one) {
                    mScreenshotImage.setColor(getResources().getColor(R.color.color_0069a0));
                } else if (v.getId() == R.id.rl_select_color_two) {
                    mScreenshotImage.setColor(getResources().getColor(R.color.color_5bc500));
                } else if (v.getId() == R.id.rl_select_color_three) {
                    mScreenshotImage.setColor(getResources().getColor(R.color.color_f1b600));
                } else if (v.getId() == R.id.rl_select_color_four) {
                    mScreenshotImage.setColor(getResources().getColor(R.color.color_f67a00));
                } else if (v.getId() == R.id.rl_select_color_five) {
                    mScreenshotImage.setColor(getResources().getColor(R.color.color_ec3a38));
                } else if (v.getId() == R.id.rl_select_color_six) {
                    mScreenshotImage.setColor(getResources().getColor(R.color.color_e5e5e5));
                }
            }
        };
        // 选择不同颜色
        View rl_select_color_one = contentV
                .findViewById(R.id.rl_select_color_one);
        View rl_select_color_two = contentV
                .findViewById(R.id.rl_select_color_two);
        View rl_select_color_three = contentV
                .findViewById(R.id.rl_select_color_three);
        View rl_select_color_four = contentV
                .findViewById(R.id.rl_select_color_four);
        View rl_select_color_five = contentV
                .findViewById(R.id.rl_select_color_five);
        View rl_select_color_six = contentV
                .findViewById(R.id.rl_select_color_six);
        rl_select_color_one.setOnClickListener(listener);
        rl_select_color_two.setOnClickListener(listener);
        rl_select_color_three.setOnClickListener(listener);
        rl_select_color_four.setOnClickListener(listener);
        rl_select_color_five.setOnClickListener(listener);
        rl_select_color_six.setOnClickListener(listener);

    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        // Returning true makes the inflated menu with the next action visible.
        getMenuInflater().inflate(R.menu.menu_screenshot_next, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_screenshot_next) {
            Ln.d("ScreenshotActivity:next");
            // An indeterminate dialog that cannot be cancelled, so the user waits for the save to
            // end.
            final ProgressDialog progressDialog = ProgressDialog.show(this, null, "请稍等", true, false);
            // Building the bitmap, compressing it and writing the file run off the UI thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String file_path = save(mScreenshotImage.getDrawBitmap(mBitmap));
                        progressDialog.dismiss();
                        Intent intent = new Intent(ScreenshotActivity.this, CreateFeedbackActivity.class);
                        if (!file_path.equals("")) {
                            // Stored under SensorService.FILE_PATH, which is a different constant
                            // from the ShakeApplication key read in onCreate.
                            intent.putExtra(SensorService.FILE_PATH, file_path);
                        }
                        startActivity(intent);
                        // Finishing after the launch keeps this screen out of the back stack.
                        finish();
                    } catch (IOException e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                        // The worker thread cannot show a Toast directly, so the toast is posted
                        // to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ScreenshotActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
            thread.start();

        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the bitmap to a feedback folder under external storage, named feedback_ followed by
     * the current millisecond time and .png. If the folder cannot be made, the FileOutputStream
     * constructor throws an IOException, which the caller turns into the failure toast.
     */
    private String save(Bitmap bm) throws IOException {
        File screenshot;
        String path = Environment.getExternalStorageDirectory().getPath() + "/feedback";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        screenshot = new File(file, "feedback_" + System.currentTimeMillis() + ".png");
        FileOutputStream fOut = new FileOutputStream(screenshot);
        try {
            // PNG is lossless, so Android ignores the quality value 85 for this format.
            bm.compress(Bitmap.CompressFormat.PNG, 85, fOut);
            fOut.flush();
        } finally {
            // Closing in finally releases the stream even when compress or flush throws.
            fOut.close();
        }
        return screenshot.getPath();
    }

    @Override
    public void onBackPressed() {
        // Always asks before leaving, unlike the detail screen, because leaving discards the
        // drawing and the decoded screenshot.
        new AlertDialog.Builder(this)
                .setMessage("确认退出")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
    }
}
