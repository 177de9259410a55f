/*
 * Shows one feedback thread. The id from the launching intent is used to fetch the session from
 * FeedbackModule, which fills the header text, the time, the screenshot and the tag row, and
 * supplies the message list that MyAdapter draws. A reply typed into the input box is sent with
 * the same id, and the newest message of the returned session is appended to the list. mList is
 * shared by the load callback, the send callback and the adapter, and it stays null until one of
 * those callbacks sets it.
 */
package com.midero.feedbacklib;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.velnozo.ln.Ln;
import com.midero.feedbacklib.utils.TimeUtils;
import com.midero.library.feedback_module.FeedbackModule;
import com.midero.library.feedback_module.listener.OnErrorListener;
import com.midero.library.feedback_module.listener.OnResultListener;
import com.midero.library.feedback_module.ui.FeedbackMessage;
import com.midero.library.feedback_module.ui.FeedbackSession;

import java.util.ArrayList;
import java.util.List;

public class FeedbackDetailActivity extends AppCompatActivity {

    /**
     * Intent extra key under which the caller puts the feedback id string. onCreate reads it
     * before any request is made.
     */
    public static final String ARG_FEEDBACK_ID = "id";

    LinearLayout mLayoutContainer;
    TextView textViewContent;
    TextView textViewTime;
    EditText content;
    RecyclerView mRecyclerView;
    ImageView mScreenshotImage;
    private MyAdapter myAdapter;
    /**
     * Backing list for MyAdapter. The load callback replaces it wholesale with the session's
     * messages, and addItem creates it if it is still null.
     */
    private List<FeedbackMessage> mList;
    private String mFeedbackId;
    /**
     * Set only by the load callback and read when the screenshot is tapped. A tap before the load
     * finishes passes a null URL to the preview.
     */
    private String mImageUrl;

    /**
     * Empty input is ignored. Otherwise a progress dialog covers the send, and both the success
     * and the error callback dismiss it.
     */
    public void onSendClick(View view) {
        String content = this.content.getText().toString();
        if (!content.isEmpty()) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("提交中...");
            progressDialog.show();
            FeedbackModule.getInstance().replyFeedback(new OnResultListener<FeedbackSession>() {
                @Override
                public void onResult(FeedbackSession result) {
                    progressDialog.dismiss();
                    // Qualified with the activity because the local String named content shadows
                    // the EditText field. Clearing the box on success also means onBackPressed no
                    // longer asks for confirmation.
                    FeedbackDetailActivity.this.content.setText("");
                    // Before getFeedbackDetail has loaded the list, or when it failed, addItem
                    // starts one.
                    myAdapter.addItem(result.getMessages().get(result.getMessages().size() - 1));
                }
            }, new OnErrorListener() {
                @Override
                public void onError(String error) {
                    progressDialog.dismiss();
                    // The typed text is left in the box, so the user can retry the send.
                    Toast.makeText(FeedbackDetailActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                }
            }, content, mFeedbackId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback_detail);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.feedback_actionbar_color)));
        }

        // A missing extra leaves this null, and the null is then passed on to both the load
        // request and the reply request.
        mFeedbackId = getIntent().getStringExtra(ARG_FEEDBACK_ID);

        // Order matters: initMembers and initListener use the views that initView looks up.
        initView();
        initMembers();
        initListener();
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mLayoutContainer = (LinearLayout) findViewById(R.id.layout_container);
        textViewContent = (TextView) findViewById(R.id.textViewContent);
        textViewTime = (TextView) findViewById(R.id.textViewTime);
        content = (EditText) findViewById(R.id.content);
        mScreenshotImage = (ImageView) findViewById(R.id.iv_screenshot);
    }

    private void initMembers() {

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        myAdapter = new MyAdapter();
        mRecyclerView.setAdapter(myAdapter);

        // Asynchronous load. No error listener is passed, so this code changes nothing on screen
        // unless a result arrives.
        FeedbackModule.getInstance().getFeedbackDetail(new OnResultListener<FeedbackSession>() {
            @Override
            public void onResult(FeedbackSession result) {
                Ln.d("getFeedbackDetail:" + new Gson().toJson(result));
                textViewContent.setText(result.getContent());
                textViewTime.setText(TimeUtils.getTimeStr(result.getCreateTime()));
                mImageUrl = result.getImageUrl();

                // Loads into a SimpleTarget rather than the view itself. getCurrent() hands the
                // ImageView the drawable's current state.
                Glide.with(FeedbackDetailActivity.this)
                        .load(mImageUrl)
                        .crossFade()
                        .into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                mScreenshotImage.setImageDrawable(resource.getCurrent());
                            }
                        });

                mList = result.getMessages();
                // The whole list was swapped, so a full refresh is needed instead of a
                // per-position notify.
                myAdapter.notifyDataSetChanged();
                initLayout(result.getAdditional());
            }
        }, mFeedbackId);
    }

    private void initListener() {
        mScreenshotImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FeedbackDetailActivity.this, ImagePreviewActivity.class);
                intent.putExtra(ImagePreviewActivity.IMAGE_URL, mImageUrl);
                startActivity(intent);
            }
        });
    }

    /**
     * Turns a comma-separated string into one tag view per non-empty piece. For example, "a,,b"
     * splits into "a", "" and "b" and yields two tags. Whitespace is kept as it is, and null adds
     * nothing.
     */
    private void initLayout(String additional) {
        if (null != additional) {
            String[] strings = additional.split(",");
            for (String s : strings) {
                if (null != s && !s.isEmpty()) {
                    // Inflated without a parent, so the root's XML layout params are not applied.
                    // addTextView supplies its own params instead.
                    TextView textView = (TextView) getLayoutInflater().inflate(R.layout.sub_item_tag, null);
                    textView.setText(s);
                    addTextView(textView);
                }
            }

        }
    }

    private void addTextView(TextView text) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // These margins are raw pixels, not dp.
        lp.leftMargin = 8;
        lp.rightMargin = 8;

        mLayoutContainer.addView(text, lp);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // The up arrow goes through onBackPressed, so the unsent-text check applies to it as well.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // Finishes at once when the box is empty. If text is present, a confirm dialog appears
        // first, and its negative button only closes the dialog.
        if (null == content.getText() || content.getText().toString().isEmpty()) {
            finish();
        } else {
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

    /**
     * Caches the four views of one message row so binding skips repeated lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageViewAskOrAnswer;
        TextView textViewContent;
        TextView textViewTime;
        TextView textViewJobtitle;

        public ViewHolder(View itemView) {
            super(itemView);
            imageViewAskOrAnswer = (ImageView) itemView.findViewById(R.id.imageViewAskOrAnswer);
            textViewContent = (TextView) itemView.findViewById(R.id.textViewContent);
            textViewTime = (TextView) itemView.findViewById(R.id.textViewTime);
            textViewJobtitle = (TextView) itemView.findViewById(R.id.textViewJobtitle);
        }
    }

    class MyAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent; the same caveat about XML layout params applies.
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_feedback_detail, null));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            FeedbackMessage message = mList.get(position);
            // A from value of 1 selects the answer icon and shows the job title; any other value
            // selects the ask icon. Both branches set the title's visibility because holders are
            // recycled between rows.
            if (message.getFrom() == 1) {
                holder.imageViewAskOrAnswer.setImageResource(R.drawable.icon_feedback_answer);
                holder.textViewJobtitle.setVisibility(View.VISIBLE);
                holder.textViewJobtitle.setText(message.getJobTitle());
            } else {
                holder.imageViewAskOrAnswer.setImageResource(R.drawable.icon_feedback_ask);
                holder.textViewJobtitle.setVisibility(View.GONE);
            }
            holder.textViewContent.setText(message.getContent());
            holder.textViewTime.setText(TimeUtils.getTimeStr(message.getCreateTime()));
        }

        /**
         * Only the appended position is notified.
         */
        public void addItem(FeedbackMessage text) {
            if (mList == null) {
                mList = new ArrayList<>();
            }
            mList.add(text);
            notifyItemInserted(mList.size() - 1);
        }

        @Override
        public int getItemCount() {
            // Reports zero rows while mList is still null, so the adapter can be attached before
            // any data exists.
            return mList == null ? 0 : mList.size();
        }
    }
}
