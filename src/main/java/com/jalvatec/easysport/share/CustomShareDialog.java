/*
 * Keeps the page's four share values from construction and hands them unchanged to WeiBoHelper
 * when the Weibo button is tapped. requestWindowFeature only works before content is set, which is
 * why it sits right before setContentView in setUp.
 */
package com.jalvatec.easysport.share;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.jalvatec.easysport.R;

/**
 * 分享对话框: lists the share channels for one page (its URL, image URL, title and summary).
 * Call setUp() before show().
 */
public class CustomShareDialog extends Dialog implements View.OnClickListener {
    /**
     * The activity, not the dialog's own context, is what WeiBoHelper and the toast receive.
     */
    private Activity mActivity;
    private String mUrl;
    private String mImageUrl;
    private String mTitle;
    private String mSummary;

    public CustomShareDialog(Activity activity, String url, String imageUrl, String title, String summary) {
        super(activity);
        mActivity = activity;
        mUrl = url;
        mImageUrl = imageUrl;
        mTitle = title;
        mSummary = summary;
    }

    public void setUp() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_share);
        findViewById(R.id.share_weibo).setOnClickListener(this);
        findViewById(R.id.share_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_weibo) {
            WeiBoHelper weiBoHelper = new WeiBoHelper(mActivity);
            // Without the Weibo client nothing is shared; the user only sees a toast.
            if (weiBoHelper.isInstall()) {
                weiBoHelper.share(mUrl, mImageUrl, mTitle, mSummary);
            } else {
                Toast.makeText(mActivity, "您还没有安装微博客户端", Toast.LENGTH_SHORT).show();
            }
        }
        // Cancel has no branch of its own, so every tap, Weibo or cancel, ends here and the dialog
        // closes whether or not a share started.
        dismiss();
    }
}
