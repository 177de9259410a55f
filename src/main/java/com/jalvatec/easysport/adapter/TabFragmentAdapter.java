/*
 * Backs a ViewPager with a fragment list supplied by the caller, where the page index equals the
 * list index. It also inflates tab views from a layout id using the stored context.
 */
package com.jalvatec.easysport.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

/**
 * The main screen's pages, one fragment per tab, in the order given; each tab shows a custom view.
 */
public class TabFragmentAdapter extends FragmentPagerAdapter {
    private Context mContext;
    /**
     * The caller's list is kept, not copied, so changing it without notifying the adapter puts the
     * count and the pages out of step.
     */
    private List<Fragment> mFragments;

    public TabFragmentAdapter(Context context, FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mContext = context;
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    /**
     * 自定义tab: the tab's view inflated from its layout.
     */
    public View getCustomView(int layoutId) {
        // With no parent given, the layout_ attributes of the layout's root element are dropped
        // until the tab attaches the view.
        return LayoutInflater.from(mContext).inflate(layoutId, null);
    }
}
