/*
 * Collects a feedback message, an optional screenshot and a set of context tags, then submits them
 * through FeedbackModule. onCreate reads extra text and an image path from the intent and builds
 * tag views that also fill the comma-joined mAdditional string. When a path is given, it starts
 * uploading that image at once. Upload callbacks report to MyHandler, which shows, advances and
 * dismisses the progress dialog, and the upload's returned URL is kept in mImageUrl. onSendClick
 * later sends the typed text, mAdditional and mImageUrl together, and a successful send returns
 * RESULT_OK to the caller.
 */
package com.midero.feedbacklib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnozo.ln.Ln;
import com.midero.feedbacklib.service.SensorService;
import com.midero.feedbacklib.utils.CropImage;
import com.midero.library.feedback_module.FeedbackModule;
import com.midero.library.feedback_module.listener.OnErrorListener;
import com.midero.library.feedback_module.listener.OnResultListener;
import com.midero.library.feedback_module.ui.FeedbackSession;
import com.midero.library.feedback_module.util.FileUploader;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * bug反馈提交界面
 */
public class CreateFeedbackActivity extends AppCompatActivity  {

    /**
     * Intent extra key for caller-supplied text, which becomes the first tag and the start of
     * mAdditional.
     */
    public static final String ARG_ADDITIONAL = "addi";
    private EditText content;
    private int mColor;
    private LinearLayout mLayoutContainer;
    /**
     * Comma-joined tag text sent with the feedback. Each addTextView call appends "," plus the tag
     * text, so without extra text the string starts with a comma, for example ",版本:1.2,Acme
     * X1,系统版本:23".
     */
    private StringBuffer mAdditional = new StringBuffer();

    private CropImage mCropImage;
    private String mFilePath;
    /**
     * URL reported by a successful upload; it stays null until then and is sent as it is with the
     * feedback.
     */
    private String mImageUrl;
    private Bitmap bitmap;


    private RelativeLayout mImagePreviewRL;

    /**
     * Recreated by every uploadImage call; the handler always acts on whichever dialog this field
     * holds when a message arrives.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Receives upload events as message codes: the three negative constants mark start, success
     * and failure, and any other value is taken as a percentage for the progress bar. Because the
     * activity is held only weakly, a finished activity can be collected while messages are still
     * queued, and such messages are then ignored.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<CreateFeedbackActivity> mActivity;

        private MyHandler(CreateFeedbackActivity activity) {
            mActivity = new WeakReference<CreateFeedbackActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CreateFeedbackActivity activity = mActivity.get();
            if (activity != null) {
                // Success and failure both just close the dialog; whether the URL is usable is
                // tracked separately by isFileUploaded.
                if (msg.what == activity.uploadOk || msg.what == activity.uploadErr){
                    activity.mProgressDialog.dismiss();
                }else if(msg.what == activity.uploadStart){
                    activity.mProgressDialog.show();
                    // The maximum of 100 matches the percentage computed in uploadProgress.
                    activity.mProgressDialog.setMax(100);
                }else{
                    activity.mProgressDialog.setProgress(msg.what);
                    Ln.d("Progress:"+msg.what);
                }
            }
        }
    }

    private MyHandler mMyHandler;

    /**
     * These codes are negative so they cannot equal a progress value, which lies from 0 to 100
     * while current does not exceed total.
     */
    private final int uploadStart = -1;
    private final int uploadOk = -2;
    private final int uploadErr = -3;

    private Bitmap mBitmap;

    /**
     * isSelectImage becomes true once any image path exists, and isFileUploaded only after
     * uploadSuccess. Together they decide which branch onChooseImage takes.
     */
    private boolean isSelectImage = false;
    private boolean isFileUploaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_feedback);
        mColor = FeedbackModule.getInstance().getThemeColor();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.feedback_actionbar_color)));
        }
        String addi = getIntent().getStringExtra(ARG_ADDITIONAL);
        mFilePath = getIntent().getStringExtra(SensorService.FILE_PATH);
        initView();
        Ln.d("ReceiveAdditional:" + addi);
        if (addi != null) {
            mAdditional.append(addi);
        }
        FeedbackModule.getInstance().getUserInfo();
        // Must run before initImage: it creates mMyHandler and mCropImage, and uploadImage posts
        // to mMyHandler straight away.
        initFeedbackTag();
        initImage(mFilePath);
    }

    private void initView() {
        content = (EditText) findViewById(R.id.content);
        mLayoutContainer = (LinearLayout) findViewById(R.id.layout_container);
        mImagePreviewRL = (RelativeLayout) findViewById(R.id.rl_image_preview);
    }

    /**
     * A missing or empty path hides the preview area. Otherwise the image is decoded and its
     * upload begins without any user action.
     */
    private void initImage(String filePath) {
        if(filePath == null || filePath.equals("")){
            mImagePreviewRL.setVisibility(View.GONE);
        }else{
            mImagePreviewRL.setVisibility(View.VISIBLE);
            bitmap = BitmapFactory.decodeFile(filePath);
            isSelectImage = true;
            uploadImage(new File(filePath));
        }
    }

    private void initFeedbackTag() {
        mCropImage = new CropImage(this);
        mMyHandler = new MyHandler(this);
        // Example: with extra text "abc" the buffer holds "abc". addTextView turns it into
        // "abc,abc", and deleting length 3 plus 1 characters leaves "abc".
        if (mAdditional != null && !mAdditional.toString().isEmpty()) {
            TextView textView = (TextView) getLayoutInflater().inflate(R.layout.sub_item_tag, null);
            textView.setText(mAdditional.toString());
            addTextView(textView);
            // addTextView appended the extra text a second time: drop the first copy.
            mAdditional.delete(0, textView.getText().length() + 1);
        }
        // Adds the app's own version name. If the package lookup fails, only the version tag is
        // skipped and the later tags are still added.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            TextView textViewVersion = (TextView) getLayoutInflater().inflate(R.layout.sub_item_tag, null);
            textViewVersion.setText("版本:" + version);
            addTextView(textViewVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView textViewDeviceName = (TextView) getLayoutInflater().inflate(R.layout.sub_item_tag, null);
        textViewDeviceName.setText(getDeviceName());
        addTextView(textViewDeviceName);

        TextView textViewSystemName = (TextView) getLayoutInflater().inflate(R.layout.sub_item_tag, null);
        textViewSystemName.setText("系统版本:" + Build.VERSION.SDK_INT);
        addTextView(textViewSystemName);
    }

    /**
     * Keeps the visible tags and mAdditional in step, because every tag shown is also appended to
     * the submitted string. The margins of 8 are raw pixels, not dp.
     */
    private void addTextView(TextView textView) {
        mAdditional.append(",").append(textView.getText().toString());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 8;
        params.rightMargin = 8;
        mLayoutContainer.addView(textView, params);
    }

    /**
     * 获取设备型号名称.
     */
    public String getDeviceName() {
        // When the model already begins with the maker name, only the model is used. For maker
        // "acme" and model "acme X1" the result is "Acme X1", and maker "acme" with model "X1"
        // also gives "Acme X1".
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character and leaves the rest unchanged; null or empty input
     * gives "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Blank or whitespace-only text does nothing. The text field stays locked while the request
     * runs and is re-enabled by both callbacks. The image URL is sent even when it is null, which
     * is the case when no upload has succeeded.
     */
    public void onSendClick(View v) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("提交中...");
        String contentStr = content.getText().toString();
        if (!contentStr.trim().isEmpty()) {
            progressDialog.show();
            content.setEnabled(false);
            FeedbackModule.getInstance().sendNewFeedback(new OnResultListener<FeedbackSession>() {
                @Override
                public void onResult(FeedbackSession feedbackSession) {
                    content.setEnabled(true);
                    progressDialog.dismiss();
                    setResult(RESULT_OK);
                    finish();
                }
            }, new OnErrorListener() {
                @Override
                public void onError(String err) {
                    content.setEnabled(true);
                    progressDialog.dismiss();
                    Toast.makeText(CreateFeedbackActivity.this, "提交错误", Toast.LENGTH_SHORT).show();
                }
            },contentStr, mAdditional.toString(), mImageUrl);
        }
    }


    /**
     * Handles three cases. With no image yet, it opens the photo source dialog. An image whose
     * upload has not succeeded is uploaded again from mFilePath. An uploaded image opens
     * ImagePreviewActivity with its URL.
     */
    public void onChooseImage(View v) {
        if(isSelectImage) {
            if(!isFileUploaded ||  mImageUrl == null || mImageUrl.equals("")){
                Ln.d("图片上传未成功");
                uploadImage(new File(mFilePath));
            }else {
                Intent intent = new Intent(this, ImagePreviewActivity.class);
                intent.putExtra(ImagePreviewActivity.IMAGE_URL, mImageUrl);
                startActivity(intent);
            }
        }else{
            getPhotoDialog().show();
            // The listener is set each time the dialog is shown. mCropImage calls it once the crop
            // result has come back through onActivityResult.
            mCropImage.setCropListener(new CropImage.OnCropImageListener() {
                @Override
                public void onCropOk(File cropImageFile) {
                    mFilePath = cropImageFile.getPath();
                    bitmap = BitmapFactory.decodeFile(mFilePath);
                    isSelectImage = true;
                    // Resetting this flag for a newly cropped image stops onChooseImage from
                    // previewing the previous image's URL before this upload succeeds.
                    isFileUploaded = false;
                    Ln.d("CreateFeedbackActivity:onCropOk:"+bitmap.toString());
                    uploadImage(cropImageFile);
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }


    private Dialog getPhotoDialog() {
        String[] items = {"    拍照",
                "    相册选择"};
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this, R.layout.dlg_1_image_select, items);
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 is the camera entry and any other index is the gallery, matching the
                // order of items.
                if (which == 0) {// 拍照
                    mCropImage.takePicture(Uri.fromFile(new File("")));
                } else {// 从相册选择
                    mCropImage.openGallery();
                }
            }
        });
        return builder.create();
    }


    /**
     * Builds a fresh horizontal, non-cancelable progress dialog and has the handler show it. Each
     * upload callback then posts to the handler, so dialog changes run on the thread that created
     * the handler during onCreate.
     */
    private void uploadImage(final File file){
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMessage("上传中");
        mProgressDialog.setCancelable(false);
        mMyHandler.sendEmptyMessage(uploadStart);
        FeedbackModule.getInstance().uploadImage(file.getPath(), new FileUploader.FileUploadListener() {
            @Override
            public void uploadSuccess(String message) {
                mImageUrl = message;
                isFileUploaded = true;
                // The local file is deleted once the server has accepted it; mFilePath still names
                // the deleted file.
                file.delete();
                mMyHandler.sendEmptyMessage(uploadOk);
                Ln.d("CreateFeedbackActivity:uploadSuccess:"+mImageUrl);
            }

            @Override
            public void uploadProgress(int current, int total) {
                // Example: current 512 and total 2048 give 0.25, which is sent as message code 25.
                float progress = (float) current / (float) total;
                mMyHandler.sendEmptyMessage((int) (progress * 100));
                Ln.d("CreateFeedbackActivity:uploadProgress:"+progress);
            }

            @Override
            public void uploadException(String err) {
                mMyHandler.sendEmptyMessage(uploadErr);
                isFileUploaded = false;
                Ln.d("CreateFeedbackActivity:uploadException:err:"+err);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and gallery results go to mCropImage, which finishes by calling the crop listener
        // set in onChooseImage.
        mCropImage.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaving always goes through a confirmation dialog, and only the positive button calls
     * back().
     */
    @Override
    public void onBackPressed() {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage("确认退出").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                back();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();

    }

    private void back() {
        setResult(RESULT_CANCELED);
        // Calls the superclass method directly and skips this class's override, so leaving does
        // not open the dialog a second time.
        super.onBackPressed();
    }
}
