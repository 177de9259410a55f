/*
 * Shows upcoming matches one week at a time, starting from today's midnight, fetched through
 * CoreModule into a SectionAdapter. refreshMatchList replaces the list with the first week, and
 * loadMore appends the following weeks whenever scrolling stops on the last row, advancing
 * mMiddleTime by seven days per page until a page with one date group or none sets mIsLastRow. Any
 * Match posted on EventBus restarts paging from the first week, and a connectivity receiver
 * toggles a disconnect image and reloads once a list exists. A second scroll listener sums the
 * vertical scroll in mHeight to fade in the toolbar background and the title as the list moves up.
 * Both the receiver and the EventBus registration span onCreate to onDestroy.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.velnozo.ln.Ln;
import com.jalvatec.business.constants.Constant;
import com.jalvatec.business.core.CoreModule;
import com.jalvatec.business.core.listener.Listeners;
import com.jalvatec.business.core.obj.Match;
import com.jalvatec.business.core.obj.MatchGroupByDate;
import com.jalvatec.easysport.R;
import com.jalvatec.easysport.activity.SearchActivity;
import com.jalvatec.easysport.adapter.SectionAdapter;
import com.jalvatec.easysport.util.MyProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MatchFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private SectionAdapter mMatchListAdapter;
    private LinearLayoutManager mLayoutManager;
    private TextView mTitle;
    private ImageView mDisconnect;
    private ImageView mSearchView;
    private SwipeRefreshLayout mRefresh;
    private Toolbar mToolbar;
    private List<MatchGroupByDate> mMatchList;
    /**
     * Running sum of vertical scroll deltas since the last reset, used as the distance from the
     * top in pixels.
     */
    private int mHeight = 0;
    /**
     * Start of the next week that loadMore will request.
     */
    private Calendar mMiddleTime = Calendar.getInstance();
    /**
     * Set once a page comes back with one date group or fewer; this stops further loadMore calls.
     */
    private boolean mIsLastRow;
    private MyProgressDialog mProgressDlg;

    private BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered in onCreate: a broadcast before onCreateView has no views to change.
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
                    // No reload before a first list has loaded.
                    if (mMatchList != null) {
                        refreshMatchList();
                    }
                }
            }
        }
    };

    /**
     * Any posted Match reloads from today and resets paging and fade state. The request's callback
     * sets mMiddleTime to seven days after today's midnight.
     */
    @Subscribe
    public void onEventMainThread(final Match match) {
        Ln.d("WeatherActivity : onEvent" + match);
        refreshMatchList();
        // Cleared so paging can continue past a page that earlier ended it.
        mIsLastRow = false;
        mMiddleTime = Calendar.getInstance();
        // Restarts the toolbar fade from transparent at the next scroll.
        mHeight = 0;
    }


    public MatchFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(mConnectionReceiver, intentFilter);
        // Paired with the unregister call in onDestroy; Match events reach onEventMainThread only
        // between the two.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_match, container, false);
        initView(rootView);
        setToolbar();
        return rootView;
    }


    private void initView(View parentView) {
        mRecyclerView = (RecyclerView) parentView.findViewById(R.id.match_list);
        // No adapter is attached yet; refreshMatchList's success callback attaches it, so the list
        // stays empty until the first load succeeds.
        mMatchListAdapter = new SectionAdapter(Constant.IS_MAIN_MATCH);
        mLayoutManager =  new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mTitle = (TextView) parentView.findViewById(R.id.title);
        mDisconnect = (ImageView) parentView.findViewById(R.id.net_disconnect);
        mToolbar = (Toolbar) parentView.findViewById(R.id.toolbar);
        mRefresh = (SwipeRefreshLayout) parentView.findViewById(R.id.main_refresh);
        mProgressDlg = new MyProgressDialog(getActivity());
        mProgressDlg.show();
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshMatchList();
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when scrolling has stopped and the last item is visible, e.g.
                // with 20 items a last visible position of 19 gives 19 + 1 == 20.
                if(mMatchListAdapter != null && mLayoutManager != null &&                 //已经加载出了一页
                        newState == RecyclerView.SCROLL_STATE_IDLE && mMatchListAdapter.getItemCount() > 0 && !mIsLastRow &&
                        (mLayoutManager.findLastVisibleItemPosition() + 1) == mMatchListAdapter.getItemCount()) {
                    loadMore();
                }
            }
        });
        refreshMatchList();
    }

    private void loadMore() {
        if (mMatchList != null) {
            // An answer counts only while its week is still the next one: stopping at the bottom
            // again before it came asks for the same week.
            final long from = mMiddleTime.getTimeInMillis();
            // Requests from mMiddleTime to seven days past its midnight, e.g. a page starting at
            // midnight of day D+7 asks for D+7 up to midnight of D+14.
            CoreModule.getInstance(getActivity()).getMatches(mMiddleTime.getTimeInMillis(),
                    addDays(mMiddleTime.getTimeInMillis(), 7).getTimeInMillis(),
                    Constant.IS_MAIN_MATCH, Constant.NOT_BEGIN_MATCH, new Listeners.OnGetMatches() {
                @Override
                public void onSuccess(List<MatchGroupByDate> matchList) {
                    if (matchList != null && from == mMiddleTime.getTimeInMillis()) {
                        Ln.d("MatchFragment:refreshMatchList:" + matchList.toString());
                        // A page with one date group or none is taken as the end of the data;
                        // groups that report isToday are left out, so only other days are
                        // appended.
                        if (matchList.size() > 1) {
                            for (MatchGroupByDate data : matchList) {
                                if (!data.isToday()) {
                                    mMatchList.add(data);
                                }
                            }
                            // Moves the next page forward by one week, truncated to midnight.
                            mMiddleTime = addDays(mMiddleTime.getTimeInMillis(), 7);
                            mMatchListAdapter.notifyDataSetChanged();
                        } else {
                            // Only onEventMainThread clears this flag again.
                            mIsLastRow = true;
                        }

                    }
                }

                @Override
                public void onFailed(String error) {

                }
            });
        }
    }

    /**
     * Truncates the time to local midnight and then adds whole days, e.g. 15:30 on day D with days
     * 7 gives 00:00 on D+7; because DATE is added after truncation, the result falls on midnight
     * even across a daylight-saving change.
     */
    private Calendar addDays(long time, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.add(Calendar.DATE, days);
        return calendar;
    }

    private void refreshMatchList() {
        Calendar beginTime = Calendar.getInstance();
        beginTime.setTimeInMillis(System.currentTimeMillis());
        // Truncated to today's midnight, so the first page covers all of today, including matches
        // earlier in the day.
        beginTime.set(Calendar.MILLISECOND, 0);
        beginTime.set(Calendar.SECOND, 0);
        beginTime.set(Calendar.MINUTE, 0);
        beginTime.set(Calendar.HOUR_OF_DAY, 0);
        long startTime = beginTime.getTimeInMillis();
        long endTime = addDays(startTime, 7).getTimeInMillis();
        CoreModule.getInstance(getActivity()).getMatches(startTime, endTime, Constant.IS_MAIN_MATCH,
                Constant.NOT_BEGIN_MATCH, new Listeners.OnGetMatches() {
            @Override
            public void onSuccess(List<MatchGroupByDate> matchList) {
                if (matchList != null) {
                    mMatchList = matchList;
                    Ln.d("MatchFragment:refreshMatchList:" + matchList.toString());
                    mMatchListAdapter.setData(matchList);
                    mMatchListAdapter.notifyDataSetChanged();
                    // First point where the adapter is attached to the list.
                    mRecyclerView.setAdapter(mMatchListAdapter);
                    mRefresh.setRefreshing(false);
                    mProgressDlg.dismiss();
                    // The next page starts seven days after today's midnight, however often the
                    // list is refreshed.
                    mMiddleTime = addDays(startTime, 7);
                }
            }

            @Override
            public void onFailed(String error) {
                // A failed load keeps the previous list and paging position and only stops the
                // spinner and the dialog.
                mRefresh.setRefreshing(false);
                mProgressDlg.dismiss();
            }
        });
    }

    private int todayPosition(List<MatchGroupByDate> matchList) {
        for (int i = 0; i < matchList.size(); i++) {
            MatchGroupByDate item = matchList.get(i);
            if (item.isToday()) {
                return i;
            }
        }
        return 0;
    }

    private void setToolbar() {
        mToolbar.setBackgroundColor(getResources().getColor(R.color.color_0cb4ef_blue));
        // The view is not attached yet when onCreateView calls this, so getRootView returns the
        // inflated root and the search icon is looked up inside fragment_match.
        mSearchView = (ImageView) mToolbar.getRootView().findViewById(R.id.search);
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), SearchActivity.class));
            }
        });
        // No adapter is attached and nothing is laid out yet, so the child count is 0 and the
        // toolbar starts fully transparent.
        if (mRecyclerView.getChildCount() <= 1) {
            mToolbar.getBackground().setAlpha(0);
        }
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Upward scrolls give negative dy, e.g. 120 px down then 30 px up leaves mHeight
                // at 90.
                mHeight += dy;
                // With a 168 px toolbar and mHeight 84, the background alpha becomes 84 of 255 and
                // the title alpha 84 / 255, about 0.33; from 168 on, both are fully opaque, and a
                // negative sum changes nothing.
                if (mHeight >= 0 && mHeight < mToolbar.getHeight()) {
                    mToolbar.getBackground().setAlpha(mHeight);
                    mTitle.setAlpha(mHeight / (float)255);
                }
                else if (mHeight >= mToolbar.getHeight()) {
                    mToolbar.getBackground().setAlpha(255);
                    mTitle.setAlpha(1);
                }
            }
        });

    }

    public void scrollToTop() {
        Ln.d("MatchFragment:scrollToTop:" + mRecyclerView);
        if (mRecyclerView != null) {
            Ln.d("MatchFragment:scrollToTop:");
            // The smooth scroll sends onScrolled events, so mHeight falls and the toolbar fades
            // back as the list returns to the top.
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Ln.d("MatchFragment:onPause:");
        MobclickAgent.onPageEnd("MatchFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays the search icon animation each time the page comes back into view.
        playAnim();
        MobclickAgent.onPageStart("MatchFragment");
    }

    public void playAnim() {
        if (mSearchView != null) {
            Animation search = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_search);
            mSearchView.startAnimation(search);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mConnectionReceiver != null) {
            getActivity().unregisterReceiver(mConnectionReceiver);
        }
        // Unregistered in onDestroy, the counterpart of the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

}
