/*
 * Searches matches by a submitted query and lists the results, grouped by date, in a RecyclerView
 * with a result count. Each submit saves the query in mContent and calls refresh, which creates a
 * fresh SectionAdapter and sends the request to CoreModule. A connectivity receiver, registered in
 * onCreate and unregistered in onDestroy, swaps the result list for a disconnect image when there
 * is no network. The receiver also re-runs the saved query once the network is back. The receiver
 * and onResume share mIsFirstIn and mContent, so a saved query is only repeated after the first
 * connected broadcast.
 */
package com.jalvatec.easysport.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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

import java.util.List;

public class SearchActivity extends AppCompatActivity {
    private SearchView mSearchView;
    private Toolbar mToolbar;
    private RecyclerView mResultList;
    private SectionAdapter mMatchListAdapter;
    private TextView mSearchCount;
    private MyProgressDialog mProgressDialog;
    private ImageView mDisconnect;

    /**
     * Set true by the first connected broadcast once the views exist; onResume and later
     * broadcasts check it before repeating a search.
     */
    private boolean mIsFirstIn = false;
    /**
     * Holds the last submitted query; while null, neither onResume nor the receiver searches.
     */
    private String mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
        search();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // CONNECTIVITY_ACTION is a sticky broadcast, so the receiver runs with the current state
        // right after registering, which sets mIsFirstIn if connected.
        registerReceiver(mConnectionReceiver, intentFilter);
    }

    /**
     * 初始化布局
     */
    private void initView() {
        mProgressDialog = new MyProgressDialog(this);
        mSearchView = (SearchView) findViewById(R.id.search_view);
        mToolbar = (Toolbar) findViewById(R.id.search_toolbar);
        mResultList = (RecyclerView) findViewById(R.id.search_result_list);
        mSearchCount = (TextView) findViewById(R.id.search_count);
        mDisconnect = (ImageView) findViewById(R.id.net_disconnect);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mResultList.setLayoutManager(linearLayoutManager);
        /**
         * 设置标题
         */
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        /**
         * 设置search widget
         */
        mSearchView.onActionViewExpanded();
        mSearchView.setIconifiedByDefault(true);
        // Restyles the search plate and text field, found through their support-library view ids,
        // with a gray background, gray hint color and 14sp text.
        mSearchView.getRootView().findViewById(R.id.search_plate).setBackgroundResource(R.drawable.range_match_gray_3radius_gray_solid);
        EditText dialogTxt = (EditText) mSearchView.getRootView().findViewById(R.id.search_src_text);
        dialogTxt.setHintTextColor(getResources().getColor(R.color.color_a0a0a0_gray));
        dialogTxt.setTextSize(14);

    }

    /**
     * 设置监听事件,刷新页面
     */
    private void search() {
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // 搜索时隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                }
                // 清除焦点
                mSearchView.clearFocus();
                // refresh is given the query directly, so saving mContent afterwards only matters
                // for later repeats.
                refresh(query);
                mContent = query;
                // add umeng data logger
                MobclickAgent.onEvent(SearchActivity.this, "search_match");
                // Returning true marks the submit as handled, so SearchView does not run its
                // default search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does nothing; only a submit starts a search.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only after the first connected broadcast and a submitted query, so the first resume after
        // onCreate does not search.
        if (mIsFirstIn && mContent != null) {
            refresh(mContent);
        }
        MobclickAgent.onPageStart("SearchActivity");
        MobclickAgent.onResume(this);
    }

    /**
     * 刷新界面
     */
    private void refresh(String query) {
        // A new adapter replaces the old one on every call, and the callbacks below fill whichever
        // adapter the field holds when they run.
        mMatchListAdapter = new SectionAdapter(Constant.IS_SEARCH_MATCH);
        // 控件未初始化时不请求
        if (mProgressDialog != null && mResultList != null && mSearchCount != null) {
            mProgressDialog.show();
            CoreModule.getInstance(this).searchMatch(query, 0, 1000, Constant.IS_SEARCH_MATCH,
                    new Listeners.OnSearchMatch() {
                @Override
                public void onSuccess(List<MatchGroupByDate> matchListGroupByDate, int count) {
                    mProgressDialog.dismiss();
                    mMatchListAdapter.setData(matchListGroupByDate);
                    mResultList.setAdapter(mMatchListAdapter);
                    mSearchCount.setVisibility(View.VISIBLE);
                    // A count of 0 shows the no-results text, and 5 shows "5" followed by the
                    // results label.
                    if (count == 0) {
                        mSearchCount.setText("对不起,没有相关搜索结果");
                    } else {
                        mSearchCount.setText(count + "个相关结果");
                    }
                }

                @Override
                public void onFailed(String msg) {
                    // A failure shows the no-results text and installs the adapter with null data,
                    // which replaces any earlier result list.
                    mProgressDialog.dismiss();
                    Ln.d("SearchActivity:onFailed:" + mMatchListAdapter);
                    if (mMatchListAdapter != null) {
                        mSearchCount.setVisibility(View.VISIBLE);
                        mSearchCount.setText("对不起,没有相关搜索结果");
                        mMatchListAdapter.setData(null);
                        mResultList.setAdapter(mMatchListAdapter);
                        mMatchListAdapter.notifyDataSetChanged();
                    }
                }
            });
        } else {
            // If the views are not bound yet, the query is only logged and no request is made.
            Ln.d("SearchActivity:" + query);
        }
    }

    // 监听网络状况
    private BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // 设备可能没有移动网络或wifi
            boolean mobConnected = mobNetInfo != null && mobNetInfo.isConnected();
            boolean wifiConnected = wifiNetInfo != null && wifiNetInfo.isConnected();
            // With neither mobile nor wifi connected, the disconnect image replaces the result
            // list, which keeps its data.
            if (!mobConnected && !wifiConnected) {
                // unconnected network
                Ln.d("WeatherActivity : net not connect");
                mDisconnect.setVisibility(View.VISIBLE);
                if (mResultList != null) {
                    mResultList.setVisibility(View.INVISIBLE);
                }
            } else {
                Ln.d("WeatherActivity : net connect");
                mDisconnect.setVisibility(View.INVISIBLE);
                if (mResultList != null && mProgressDialog != null && mSearchCount != null) {
                    mResultList.setVisibility(View.VISIBLE);
                    // The first connected broadcast only sets the flag; later ones repeat the
                    // saved query, so reconnecting refreshes the results.
                    if (mIsFirstIn && mContent != null) {
                        refresh(mContent);
                    }
                    mIsFirstIn = true;
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SearchActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver stops once the activity is
        // destroyed.
        unregisterReceiver(mConnectionReceiver);
    }
}
