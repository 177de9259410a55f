/*
 * Plugs into the flyco BaseBanner, which owns the mDatas list and the paging; this subclass only
 * builds the view for each page.
 */
package com.jalvatec.easysport.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.flyco.banner.widget.Banner.base.BaseBanner;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The advert banner: one page per image URL, each loaded by the image loader.
 */
public class SimpleImageBanner extends BaseBanner<String, SimpleImageBanner> {

    public SimpleImageBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View onCreateItemView(int position) {
        ImageView image = new ImageView(getContext());
        // Fills the page and crops the overflow, keeping the image's aspect ratio.
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Loads asynchronously into a new ImageView each time, so a page stays empty until its
        // image arrives.
        ImageLoader.getInstance().displayImage(mDatas.get(position), image);
        return image;
    }
}
