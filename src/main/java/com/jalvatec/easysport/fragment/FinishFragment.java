/*
 * Shows finished matches fetched through CoreModule for a window running from one year before now
 * to one year after, listed in a SectionAdapter. The first load, pull-to-refresh and the
 * connectivity receiver all go through refreshMatchList, whose success callback stores the list,
 * hands it to the adapter and stops the spinner and progress dialog. The receiver is registered in
 * onCreate and unregistered in onDestroy, and it reloads on reconnect only once a first list has
 * arrived. A checkbox in the toolbar shows or hides results in the adapter; when CoreModule
 * reports results as visible, the box is forced checked and disabled, and this is re-read on every
 * resume.
 */
package com.jalvatec.easysport.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnozo.ln.Ln;
import com.jalvatec.business.constants.Constant;
import com.jalvatec.business.core.CoreModule;
import com.jalvatec.business.core.listener.Listeners;
import com.jalvatec.business.core.obj.MatchGroupByDate;
import com.jalvatec.easysport.R;
import com.jalvatec.easysport.adapter.SectionAdapter;
import com.jalvatec.easysport.util.MyProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.List;

public class FinishFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private SectionAdapter mMatchListAdapter;
    private LinearLayoutManager mLayoutManager;
    private TextView mTitle;
    private ImageView mDisconnect;
    private CheckBox mShowResult;
    private SwipeRefreshLayout mRefresh;
    private Toolbar mToolbar;
    /**
     * Cached copy of CoreModule's result-visibility setting, read again in initView and in
     * onResume.
     */
    private boolean mIsShowResult;
    /**
     * Last list that loaded; non-null means at least one load has succeeded, which is the
     * receiver's condition for reloading on reconnect.
     */
    private List<MatchGroupByDate> mList;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private MyProgressDialog mProgressDlg;


    public FinishFragment() {
    }

    /**
     * Registered in onCreate, so it can fire before onCreateView has bound the views; it does
     * nothing then.
     */
    private BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mDisconnect == null) {
                return;
            }
            ConnectivityManager connectMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // devices without a mobile or wifi radio report no network info for it
            if ((mobNetInfo == null || !mobNetInfo.isConnected())
                    && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
                Ln.d("WeatherActivity : net not connect");
                // INVISIBLE rather than GONE, so the list keeps its place in the layout while the
                // disconnect image is shown.
                mDisconnect.setVisibility(View.VISIBLE);
                if (mRecyclerView != null) {
                    mRecyclerView.setVisibility(View.INVISIBLE);
                }
            } else {
                Ln.d("WeatherActivity : net connect");
                mDisconnect.setVisibility(View.INVISIBLE);
                if (mRecyclerView != null && mMatchListAdapter != null && mRefresh != null) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    // If the first load never succeeded, mList is still null and a reconnect does
                    // not reload.
                    if (mList != null) {
                        refreshMatchList();
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered with the host activity, and unregistered from it in onDestroy.
        getActivity().registerReceiver(mConnectionReceiver, intentFilter);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_finish, container, false);
        initView(rootView);
        setToolbar();
        return rootView;
    }

    private void initView(View parentView) {
        mRecyclerView = (RecyclerView) parentView.findViewById(R.id.match_list);
        // The same IS_FINISH_MATCH mode is passed to getMatches in refreshMatchList.
        mMatchListAdapter = new SectionAdapter(Constant.IS_FINISH_MATCH);
        mLayoutManager =  new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter is attached while still empty; rows appear when refreshMatchList's callback
        // sets its data.
        mRecyclerView.setAdapter(mMatchListAdapter);
        mTitle = (TextView) parentView.findViewById(R.id.title);
        mDisconnect = (ImageView) parentView.findViewById(R.id.net_disconnect);
        mShowResult = (CheckBox) parentView.findViewById(R.id.show_result);
        mToolbar = (Toolbar) parentView.findViewById(R.id.toolbar);
        mRefresh = (SwipeRefreshLayout) parentView.findViewById(R.id.main_refresh);
        mProgressDlg = new MyProgressDialog(getActivity());
        // Dismissed by the first load's answer.
        mProgressDlg.show();
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mMatchListAdapter != null) {
                    refreshMatchList();
                }
            }
        });

        // initView runs before setToolbar adds the checkbox listener, so setting the box here
        // plays no animation and does not call the adapter.
        mIsShowResult = CoreModule.getInstance(getActivity()).isResultVisible();
        if (mIsShowResult) {
            mShowResult.setChecked(true);
            mShowResult.setEnabled(false);
        } else {
            // Here mIsShowResult is false, so this always unchecks the box.
            mShowResult.setChecked(mIsShowResult);
        }
        refreshMatchList();
    }

    private void refreshMatchList() {
        // The window is now minus one year to now plus one year, both at the current time of day,
        // so it spans about two years.
        Calendar beginTime = Calendar.getInstance();
        beginTime.setTimeInMillis(System.currentTimeMillis());
        beginTime.add(Calendar.YEAR, -1);
        long startTime = beginTime.getTimeInMillis();
        // Resets the calendar to now; without this the added year would cancel the subtracted one
        // and endTime would equal the current time.
        beginTime.setTimeInMillis(System.currentTimeMillis());
        beginTime.add(Calendar.YEAR, 1);
        long endTime = beginTime.getTimeInMillis();
        CoreModule.getInstance(getActivity()).getMatches(startTime, endTime, Constant.IS_FINISH_MATCH,
                Constant.FINISH_MATCH, new Listeners.OnGetMatches() {
            @Override
            public void onSuccess(List<MatchGroupByDate> matchList) {
                if (matchList != null && mMatchListAdapter != null) {
                    mList = matchList;
                    Ln.d("MatchFragment:refreshMatchList:" + matchList.toString());
                    mMatchListAdapter.setData(matchList);
                    mMatchListAdapter.notifyDataSetChanged();
                    mRecyclerView.setAdapter(mMatchListAdapter);
                    mRefresh.setRefreshing(false);
                    mProgressDlg.dismiss();
                }
            }

            @Override
            public void onFailed(String error) {
                // A failed load only stops the spinner and the dialog; the list keeps whatever it
                // showed before.
                mRefresh.setRefreshing(false);
                mProgressDlg.dismiss();
            }
        });
    }


    private void setToolbar() {
        mToolbar.setBackgroundColor(getResources().getColor(R.color.color_0cb4ef_blue));
        mShowResult.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // By onResume the listener is attached, so a change made there by setChecked also
                // plays the animation and toggles the adapter.
                Animation eye = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_eye);
                mShowResult.startAnimation(eye);
                if (isChecked) {
                    if (mMatchListAdapter != null) {
                        // Switching results on or off only changes the adapter's mode; no data is
                        // fetched again.
                        mMatchListAdapter.showResult();
                        mMatchListAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (mMatchListAdapter != null) {
                        mMatchListAdapter.hideResult();
                        mMatchListAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }



    @Override
    public void onResume() {
        super.onResume();
        // Relies on onCreateView having created the adapter before the first resume.
        mMatchListAdapter.notifyDataSetChanged();
        if (mShowResult != null) {
            // Re-read on each resume, so a change to the setting made elsewhere is picked up when
            // the page comes back.
            mIsShowResult = CoreModule.getInstance(getActivity()).isResultVisible();
            if (mIsShowResult) {
                mShowResult.setChecked(true);
                mShowResult.setEnabled(false);
            } else {
                mShowResult.setChecked(mIsShowResult);
                // The box is unlocked again if the setting has been turned off since it was
                // disabled.
                mShowResult.setEnabled(true);
            }
            MobclickAgent.onPageStart("FinishFragment");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mConnectionReceiver != null) {
            getActivity().unregisterReceiver(mConnectionReceiver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page started in onResume.
        MobclickAgent.onPageEnd("FinishFragment");
    }
}
