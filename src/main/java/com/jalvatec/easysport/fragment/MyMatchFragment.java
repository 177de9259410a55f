/*
 * Ties the reminder list to two sources. EventBus events trigger a local reload through
 * CoreModule, and the pull-down gesture runs a three-stage server sync chained through callbacks:
 * upload, then delete, then download. Each stage calls the next from both its success and its
 * failure callback, so a failing stage never stalls the chain, and only the download stage or the
 * signed-out shortcut ends the spinner. The adapter is created in onCreateView while the
 * subscription lasts from onCreate to onDestroy, which is why the reload checks for a null
 * adapter.
 */
package com.jalvatec.easysport.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aigo.usermodule.business.UserModule;
import com.velnozo.ln.Ln;
import com.jalvatec.business.constants.Constant;
import com.jalvatec.business.core.CoreModule;
import com.jalvatec.business.core.listener.Listeners;
import com.jalvatec.business.core.obj.Match;
import com.jalvatec.business.database.DatabaseManager;
import com.jalvatec.easysport.R;
import com.jalvatec.easysport.activity.SettingActivity;
import com.jalvatec.easysport.adapter.SectionAdapter;
import com.jalvatec.easysport.util.AlarmMessage;
import com.jalvatec.easysport.util.RefreshMyMatchMessage;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * My matches: the stored reminders grouped by day, today always listed. Reloads on the app's
 * events; pulling down syncs the reminders with the server when signed in. The toolbar leads to
 * the settings.
 */
public class MyMatchFragment extends Fragment {
    /**
     * Null until onCreateView runs, so events that arrive earlier are ignored by refreshMatchList.
     */
    private SectionAdapter mMatchListAdapter;
    /**
     * Only the sync chain turns this spinner off.
     */
    private SwipeRefreshLayout mRefresh;

    /**
     * The system recreates fragments through a public no-argument constructor.
     */
    public MyMatchFragment() {
    }

    /**
     * The app posts its events before it stores the change, so the reload waits on the main
     * thread until the poster is done.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEventMainThread(RefreshMyMatchMessage message) {
        refreshMatchList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEventMainThread(Match match) {
        // Any Match posted on the bus causes a full reload, whatever changed about it.
        refreshMatchList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEventMainThread(AlarmMessage message) {
        refreshMatchList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events also arrive while no view
        // exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_match, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.match_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // getMyMatches gets the same flag, so the adapter and its data agree on which list this
        // is.
        mMatchListAdapter = new SectionAdapter(Constant.IS_MY_MATCH);
        // today's group has no rows when nothing is set for today, but its date still shows
        mMatchListAdapter.shouldShowHeadersForEmptySections(true);
        recyclerView.setAdapter(mMatchListAdapter);
        rootView.findViewById(R.id.toolbar).setBackgroundColor(getResources().getColor(R.color.color_0cb4ef_blue));
        rootView.findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingActivity.class));
            }
        });
        mRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.main_refresh);
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                syncMatchList();
            }
        });
        // The first load is local only; in this class the server is reached only by the pull-down
        // gesture.
        refreshMatchList();
        return rootView;
    }

    /**
     * 本地提醒列表
     */
    private void refreshMatchList() {
        if (mMatchListAdapter != null) {
            // Replaces the whole data set with a fresh query and redraws every row.
            mMatchListAdapter.setData(CoreModule.getInstance(getActivity()).getMyMatches(Constant.IS_MY_MATCH));
            mMatchListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 与服务器同步提醒: uploads the new reminders, then deletes the cancelled ones, then downloads
     * the user's list, each step after the one before has answered, reloading after each step.
     * Signed out there is nothing to sync.
     */
    private void syncMatchList() {
        if (!UserModule.getInstance().isLogin()) {
            refreshMatchList();
            // The gesture started the spinner, so every exit from the chain must stop it.
            mRefresh.setRefreshing(false);
            return;
        }
        // uploadReminder answers only when something is to be sent. A reminder set and cancelled
        // since the last sync is sent too, and only once marked synced can the delete see it.
        if (DatabaseManager.getInstance().getNotSyncReminderList().isEmpty()) {
            // Goes straight to the delete stage; the early return keeps the upload from running as
            // well.
            deleteMatchList();
            return;
        }
        CoreModule.getInstance(getActivity()).uploadReminder(new Listeners.OnUploadReminder() {
            @Override
            public void onSuccess() {
                // Reloads so the list reflects the upload before the delete stage starts.
                refreshMatchList();
                deleteMatchList();
            }

            @Override
            public void onFailed(String errorMsg) {
                Ln.d("MyMatchFragment:upload:" + errorMsg);
                // A failed upload still moves on, so the chain always reaches the download stage.
                deleteMatchList();
            }
        });
    }

    private void deleteMatchList() {
        // deleteReminder answers only when something is to be deleted; the download waits for it
        // so that it cannot bring a cancelled reminder back.
        if (DatabaseManager.getInstance().getDBReminderToDelete().isEmpty()) {
            downloadMatchList();
        } else {
            CoreModule.getInstance(getActivity()).deleteReminder(new Listeners.OnDeleteReminder() {
                @Override
                public void onSuccess(List<String> matchList) {
                    downloadMatchList();
                }

                @Override
                public void onFailed(String errorMsg) {
                    Ln.d("MyMatchFragment:delete:" + errorMsg);
                    // A failed delete still moves on to the download, so the chain and the spinner
                    // always finish.
                    downloadMatchList();
                }
            });
        }
    }

    private void downloadMatchList() {
        // The last stage: the list is reloaded only on success, and the spinner stops either way.
        CoreModule.getInstance(getActivity()).downloadReminder(new Listeners.OnSyncReminder() {
            @Override
            public void onSuccess() {
                refreshMatchList();
                mRefresh.setRefreshing(false);
            }

            @Override
            public void onFailed(String errorMsg) {
                Ln.d("MyMatchFragment:download:" + errorMsg);
                // On failure the list keeps what it showed before, last reloaded after a
                // successful upload or by an event.
                mRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and page end are paired in onResume and onPause, so the analytics time covers
        // only the time the page is in front.
        MobclickAgent.onPageStart("MyMatchFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyMatchFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate; without it the bus would keep this fragment and call
        // it after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
