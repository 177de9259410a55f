/*
 * Shows one match's details and lets the user turn a start-time reminder on or off. onCreate binds
 * the views through initView, then gets a Match either from the intent or, for the banner entry,
 * by fetching it by id from CoreModule. initMembers then fills the views and attaches the
 * listeners. The match passed to initMembers is captured by the reminder and layout click
 * listeners. Toggling the reminder posts the match on the default EventBus, sets or cancels the
 * alarm through CoreModule and starts AlarmService.
 */
package com.jalvatec.easysport.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvatec.business.constants.Constant;
import com.jalvatec.business.core.CoreModule;
import com.jalvatec.business.core.listener.Listeners;
import com.jalvatec.business.core.obj.Match;
import com.jalvatec.easysport.R;
import com.jalvatec.easysport.alarm_service.AlarmService;
import com.jalvatec.easysport.util.AlarmMessage;
import com.jalvatec.easysport.util.MyProgressDialog;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;

public class MatchDetailActivity extends AppCompatActivity {
    private CircleImageView mHomeTeamLogo;
    private TextView mHomeTeamName;
    private TextView mMatchState;
    private TextView mStageName;
    private CircleImageView mVisitingTeamLogo;
    private TextView mVisitingTeamName;
    private TextView mTime;
    private TextView mTournamentTitle;
    private ImageView mTournamentLogo;
    private TextView mTournamentDesc;
    private CheckBox mAlarmCheckBox;
    private TextView mAlarmState;
    private RelativeLayout mMatchDetailLayout;
    private Toolbar mToolbar;
    /**
     * The pattern gives year, month, day, the weekday name in the default locale, and a 24-hour
     * time, so each start time shows both its date and its weekday.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy年MM月dd日 E HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_detail);
        // Views must be bound first, because either branch below can reach initMembers, which
        // writes to every one of these fields.
        initView();
        // A missing extra gives OTHER_PAGE and falls to default. PAGE_MAIN_LIST and default do the
        // same thing, so any value other than PAGE_MAIN_BANNER needs a "match" extra.
        switch (getIntent().getIntExtra("whichPage", Constant.OTHER_PAGE)) {
            case Constant.PAGE_MAIN_BANNER:
                fromBanner();
                break;
            case Constant.PAGE_MAIN_LIST:
                Match match = (Match) getIntent().getSerializableExtra("match");
                initMembers(match);
                break;
            default:
                match = (Match) getIntent().getSerializableExtra("match");
                initMembers(match);
                break;
        }

    }

    /**
     * 从banner页面点击跳转
     */
    private void fromBanner() {
        // The dialog is shown before the async request and dismissed in both callbacks, so it
        // never stays on screen after a reply.
        final MyProgressDialog progressDialog = new MyProgressDialog(this);
        progressDialog.show();
        String matchId = getIntent().getStringExtra("matchId");
        CoreModule.getInstance(this).getSpecialMatch(matchId, new Listeners.OnGetSpecialMatch() {
            @Override
            public void onSuccess(Match match) {
                progressDialog.dismiss();
                // A successful reply with no match leaves the views as the layout defines them,
                // with no listeners attached.
                if (match != null) {
                    initMembers(match);
                }
            }

            @Override
            public void onFailed(String reason) {
                // A failure only closes the dialog; the screen keeps its empty layout and the user
                // gets no message.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * 设置主页点击返回按钮操作
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Every menu item is reported as handled, not only the home button.
        return true;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mHomeTeamLogo = (CircleImageView) findViewById(R.id.home_team_logo);
        mHomeTeamName = (TextView) findViewById(R.id.home_team_name);
        mMatchState = (TextView) findViewById(R.id.match_state);
        mStageName = (TextView) findViewById(R.id.match_desc);
        mVisitingTeamLogo = (CircleImageView) findViewById(R.id.visiting_team_logo);
        mVisitingTeamName = (TextView) findViewById(R.id.visiting_team_name);
        mTime = (TextView) findViewById(R.id.time);
        mTournamentTitle = (TextView) findViewById(R.id.tournament_name);
        mTournamentLogo = (ImageView) findViewById(R.id.tournament_logo);
        mTournamentDesc = (TextView) findViewById(R.id.tournament_desc);
        mAlarmCheckBox = (CheckBox) findViewById(R.id.alarm);
        mAlarmState = (TextView) findViewById(R.id.alarm_state);
        mMatchDetailLayout = (RelativeLayout) findViewById(R.id.match_detail_layout);
        /**
         * 设置标题
         */
        mToolbar = (Toolbar) findViewById(R.id.match_detail_toolbar);
        // The back arrow calls onBackPressed, the same as the home branch in
        // onOptionsItemSelected.
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * 初始化控件数据
     */
    private void initMembers(final Match match) {
        // The image loads run asynchronously, so the logos can appear after the text fields below
        // are already filled.
        ImageLoader.getInstance().displayImage(match.getHomeTeamLogo(), mHomeTeamLogo);
        ImageLoader.getInstance().displayImage(match.getVisitingTeamLogo(), mVisitingTeamLogo);
        ImageLoader.getInstance().displayImage(match.getMatchLogo(), mTournamentLogo);
        mHomeTeamName.setText(match.getHomeTeamName());
        mVisitingTeamName.setText(match.getVisitingTeamName());
        // The reminder label starts from the stored notify flag; the FINISH case below overrides
        // it.
        if (match.isNotify()) {
            mAlarmState.setText("已设置");
        } else {
            mAlarmState.setText("提醒我");
        }
        // The checked state is set before the listener is attached further down. That way showing
        // an existing reminder does not post the event or schedule the alarm again. The
        // setChecked(false) calls for BEGINNING and FINISH rely on the same order.
        mAlarmCheckBox.setChecked(match.isNotify());
        /**
         * 判断状态，在不同状态下设置不同控件值
         */
        switch (match.getMatchState()) {
            case Match.NOT_BEGIN:
                // 未开赛
                mStageName.setText(match.getStateName());
                mMatchState.setText("VS");
                mStageName.setVisibility(View.VISIBLE);
                // A gap of zero or fewer days shows the "starts today" text, while 3 shows the
                // countdown text with 3 days.
                if (match.getIntervalDays() <= 0) {
                    mTournamentDesc.setText("今天开赛");
                } else {
                    mTournamentDesc.setText("距开赛还有" + match.getIntervalDays() + "天");
                }
                break;
            case Match.BEGINNING:
                // 已开赛
                mMatchState.setText("VS");
                mStageName.setVisibility(View.VISIBLE);
                mStageName.setText(match.getStateName());
                mTournamentDesc.setText("比赛中");
                // A match in progress cannot be reminded: the box is cleared and disabled, so the
                // user cannot tick it.
                mAlarmCheckBox.setChecked(false);
                mAlarmCheckBox.setEnabled(false);
                break;
            case Match.FINISH:
                // 已结束
                mStageName.setVisibility(View.VISIBLE);
                // Both scores are needed: 2 and 1 show "2 : 1", and if either is null the dash
                // placeholder is shown.
                if (match.getHomeTeamScore() != null && match.getVisitingTeamScore() != null) {
                    mMatchState.setText(match.getHomeTeamScore() + " : " + match.getVisitingTeamScore());
                } else {
                    mMatchState.setText("- : -");
                }
                mStageName.setText(match.getStateName());
                mTournamentDesc.setText("已完赛");
                mAlarmCheckBox.setChecked(false);
                mAlarmCheckBox.setEnabled(false);
                // Resets the label because the notify flag may have set it to the "set" text
                // above.
                mAlarmState.setText("提醒我");
                break;
            default:
                // For any other state, the stage name is hidden, and the state and description
                // views keep their layout text.
                mStageName.setVisibility(View.INVISIBLE);
                break;
        }
        mTime.setText(mDateFormat.format(match.getStartTime()));
        mTournamentTitle.setText(match.getTournamentName());
        /**
         *设置闹钟设置监听事件
         */
        mAlarmCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking the box posts the match, hands it to CoreModule to schedule the alarm,
                // confirms with an enlarged toast, and starts AlarmService last.
                if (isChecked) {
                    // 已设置
                    EventBus.getDefault().post(match);
                    CoreModule.getInstance(MatchDetailActivity.this).setAlarm(MatchDetailActivity.this, match);
                    customToast(MatchDetailActivity.this, "比赛提醒 (" + match.getHomeTeamName() + "vs" + match.getVisitingTeamName() + ") 已设置", 12);
                    mAlarmState.setText("已设置");
                    startService(new Intent(MatchDetailActivity.this, AlarmService.class));
                } else {
                    // Unticking only acts when the match has a server id, which cancelAlarm uses;
                    // without one, nothing changes beyond the box itself.
                    if (match.getServerId() != null) {
                        customToast(MatchDetailActivity.this, "比赛提醒 (" + match.getHomeTeamName() + "vs" + match.getVisitingTeamName() + ") 已取消", 12);
                        EventBus.getDefault().post(match);
                        mAlarmState.setText("提醒我");
                        // The box is already unchecked here, so this call does not change its
                        // state and does not run the listener again.
                        mAlarmCheckBox.setChecked(false);
                        CoreModule.getInstance(MatchDetailActivity.this).cancelAlarm(MatchDetailActivity.this, match.getServerId());
                        startService(new Intent(MatchDetailActivity.this, AlarmService.class));
                    }
                }
            }
        });
        /**
         * 设置点击赛事跳转到赛事介绍页面
         */
        mMatchDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the tournament description URL to MatchDescActivity under the
                // "matchDetailUrl" key and records an analytics event for the tap.
                Intent intent = new Intent(MatchDetailActivity.this, MatchDescActivity.class);
                intent.putExtra("matchDetailUrl", match.getTournamentDescUrl());
                startActivity(intent);
                MobclickAgent.onEvent(MatchDetailActivity.this, "event_detail");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An AlarmMessage is posted on every resume, including the first one, whatever page opened
        // the screen.
        EventBus.getDefault().post(new AlarmMessage());
        MobclickAgent.onPageStart("MatchDetailActivity");
        MobclickAgent.onResume(this);
    }

    /**
     * 系统原生toast字体太小，自定义toast显示
     */
    private void customToast(Context context, String info, int size) {
        // Text size is in scaled pixels. The method assumes the toast view is a ViewGroup whose
        // first child is the message TextView; callers pass 12.
        Toast toast = Toast.makeText(context, info, Toast.LENGTH_SHORT);
        ViewGroup group = (ViewGroup) toast.getView();
        TextView messageTextView = (TextView) group.getChildAt(0);
        messageTextView.setTextSize(size);
        toast.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MatchDetailActivity");
        MobclickAgent.onPause(this);
    }
}
