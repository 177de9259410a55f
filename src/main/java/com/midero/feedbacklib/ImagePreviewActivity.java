/*
 * Displays one image whose URL arrives in the IMAGE_URL intent extra. onCreate reads the URL, then
 * init hands it to Glide for the preview ImageView, and the action bar's up arrow leads into the
 * ordinary back handling.
 */
package com.midero.feedbacklib;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.velnozo.ln.Ln;

public class ImagePreviewActivity extends AppCompatActivity {

    /**
     * Extra key; FeedbackDetailActivity puts the screenshot URL under it.
     */
    public static final String IMAGE_URL = "IMAGE_URL";
    private String mImageUrl;
    private ImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_preview);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.feedback_actionbar_color)));
        }

        // Must be read before init, which passes it to Glide. A missing extra gives null.
        mImageUrl = getIntent().getStringExtra(IMAGE_URL);
        init();
        Ln.d("PreviewActivity:ImageView:" + mImageUrl);
    }

    private void init() {
        mImageView = (ImageView) findViewById(R.id.iv_preview_image);
        Glide.with(this)
                .load(mImageUrl)
                .crossFade()
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        // getCurrent() supplies the drawable's current state to the view once
                        // Glide finishes loading.
                        mImageView.setImageDrawable(resource.getCurrent());
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        if (item.getItemId() == android.R.id.home) {
            // The up arrow is handled the same way as the back key.
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // Adds nothing to the default back handling, which finishes the activity.
        super.onBackPressed();
    }
}
