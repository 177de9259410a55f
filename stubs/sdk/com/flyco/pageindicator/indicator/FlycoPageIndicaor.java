package com.flyco.pageindicator.indicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.flyco.pageindicator.anim.select.ZoomInEnter;

/**
 * Stand-in for the Flyco page indicator (com.flyco.pageindicator), which no registry serves: a row
 * of dots, one per page of a ViewPager, the dot of the page shown in the selected colour. Snapping,
 * the dot changes when a page is selected; otherwise it follows a drag past half a page. A select
 * animation class, when given, plays on each newly selected dot. Only the members the app calls.
 */
public class FlycoPageIndicaor extends LinearLayout {
    private static final int DOT_DP = 6;
    private static final int SELECTED_COLOR = Color.WHITE;
    private static final int UNSELECTED_COLOR = 0x88888888;

    private ViewPager mViewPager;
    private int mCurrent = -1;
    private boolean mIsSnap;
    private Class<? extends ZoomInEnter> mSelectAnimClass;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (!mIsSnap) {
                select(positionOffset > 0.5f ? position + 1 : position);
            }
        }

        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    /**
     * The attribute set only reaches LinearLayout, so dot size, gap and colours stay fixed here.
     * The Flyco indicator instead reads them from its XML attributes.
     */
    public FlycoPageIndicaor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public FlycoPageIndicaor setIsSnap(boolean isSnap) {
        mIsSnap = isSnap;
        return this;
    }

    public FlycoPageIndicaor setSelectAnimClass(Class<? extends ZoomInEnter> selectAnimClass) {
        mSelectAnimClass = selectAnimClass;
        return this;
    }

    /**
     * One dot for each of count pages; the pager's current page is selected. Setting a pager again
     * replaces the dots and stops following the one set before.
     */
    public void setViewPager(ViewPager viewPager, int count) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = viewPager;
        removeAllViews();
        int size = (int) (DOT_DP * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
        mCurrent = -1;
        select(viewPager.getCurrentItem());
        viewPager.addOnPageChangeListener(mPageListener);
    }

    private void select(int position) {
        if (position == mCurrent || position < 0 || position >= getChildCount()) {
            return;
        }
        mCurrent = position;
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? SELECTED_COLOR : UNSELECTED_COLOR);
            getChildAt(i).setBackground(dot);
        }
        if (mSelectAnimClass != null) {
            try {
                mSelectAnimClass.newInstance().playOn(getChildAt(position));
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalArgumentException("no public empty constructor: " + mSelectAnimClass, e);
            }
        }
    }
}
