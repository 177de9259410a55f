/*
 * Builds the settings screen and keeps it in step with the user's login state. initView looks up
 * every view, then enables or greys out the user-info, feedback and shake rows depending on
 * UserModule's login flag, and wires both switches to persist their values in FeedbackModule and
 * CoreModule. A single onClick dispatches row taps by view id; logout asks for confirmation,
 * clears the user and database, applies the same greyed-out state, and posts EventBus messages so
 * other screens can refresh. onResume and onPause bracket each visit with paired analytics calls.
 */
package com.jalvatec.easysport.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.aigo.usermodule.business.UserModule;
import com.aigo.usermodule.ui.UpdateUserInfoActivity;
import com.midero.feedbacklib.CreateFeedbackActivity;
import com.midero.library.feedback_module.FeedbackModule;
import com.jalvatec.business.core.CoreModule;
import com.jalvatec.business.core.obj.Match;
import com.jalvatec.business.database.DatabaseManager;
import com.jalvatec.easysport.R;
import com.jalvatec.easysport.share.CustomShareDialog;
import com.jalvatec.easysport.share.ShareConstant;
import com.jalvatec.easysport.util.RefreshMyMatchMessage;
import com.jalvatec.easysport.util.UpgradeHelper;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

/**
 * The activity is itself the click listener, so all six rows registered in initView share the one
 * onClick below.
 */
public class SettingActivity extends Activity implements View.OnClickListener{
    /**
     * Page name given to both onPageStart and onPageEnd; the two calls need the same string so the
     * page visit pairs up.
     */
    private static final String STATISTICS_ENTRY_ID = "SettingActivity";

    /**
     * Views are kept in fields, not locals, because the logout handler re-styles the same views
     * long after initView has run.
     */
    private RelativeLayout mUserInfo;
    private RelativeLayout mEncourage;
    private RelativeLayout mUpdate;
    private RelativeLayout mFeedback;
    private RelativeLayout mShare;
    private Toolbar mToolbar;
    private Switch mNotifySwitch;
    private Switch mShakeSwitch;
    private TextView mVersion;
    private TextView mLogout;
    private TextView mShakeBrief;
    private TextView mUserInfoBrief;
    private TextView mFeedbackBrief;
    private TextView mShakeTitle;
    private TextView mUserInfoTitle;
    private TextView mFeedbackTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    /**
     * Every view is looked up before any is touched, since the login branch and the logout dialog
     * both rely on these fields being non-null.
     */
    private void initView() {
        mLogout = (TextView) findViewById(R.id.logout);
        mToolbar = (Toolbar) findViewById(R.id.setting_toolbar);
        mNotifySwitch = (Switch) findViewById(R.id.push_switch);
        mShakeSwitch = (Switch) findViewById(R.id.shake_switch);
        mUserInfo = (RelativeLayout) findViewById(R.id.user_info);
        mEncourage = (RelativeLayout) findViewById(R.id.encourage);
        mUpdate = (RelativeLayout) findViewById(R.id.update);
        mFeedback = (RelativeLayout) findViewById(R.id.feedback);
        mShare = (RelativeLayout) findViewById(R.id.share);
        mVersion = (TextView) findViewById(R.id.version);
        mShakeBrief = (TextView) findViewById(R.id.shake_brief);
        mUserInfoBrief = (TextView) findViewById(R.id.user_info_brief);
        mFeedbackBrief = (TextView) findViewById(R.id.feedback_brief);
        mShakeTitle = (TextView) findViewById(R.id.shake_title);
        mUserInfoTitle = (TextView) findViewById(R.id.user_info_title);
        mFeedbackTitle = (TextView) findViewById(R.id.feedback_title);


        mLogout.setOnClickListener(this);
        mUserInfo.setOnClickListener(this);
        mEncourage.setOnClickListener(this);
        mUpdate.setOnClickListener(this);
        mFeedback.setOnClickListener(this);
        mShare.setOnClickListener(this);
        // The shake switch is checked before its listener is attached, so the initial setChecked
        // does not write the saved state straight back to FeedbackModule.
        if(UserModule.getInstance().isLogin()){
            //登录状态
            mShakeSwitch.setEnabled(true);
            mUserInfo.setEnabled(true);
            mFeedback.setEnabled(true);
            mShakeSwitch.setChecked(FeedbackModule.getInstance().getShakeSwitchState());
            mShakeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                   FeedbackModule.getInstance().setShakeSwitchState(isChecked);
                }
            });
        }else{
            //未登录状态
            mShakeBrief.setVisibility(View.VISIBLE);
            mUserInfoBrief.setVisibility(View.VISIBLE);
            mFeedbackBrief.setVisibility(View.VISIBLE);
            mShakeSwitch.setEnabled(false);
            mShakeSwitch.setChecked(false);
            mUserInfo.setEnabled(false);
            mFeedback.setEnabled(false);
            mShakeTitle.setTextColor(getResources().getColor(R.color.color_bfbfbf_gray));
            mUserInfoTitle.setTextColor(getResources().getColor(R.color.color_bfbfbf_gray));
            mFeedbackTitle.setTextColor(getResources().getColor(R.color.color_bfbfbf_gray));
        }
        // Looking up this app's own package info; if it throws, the version text keeps whatever
        // the layout gave it.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            mVersion.setText(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // This flag is the global "show results" setting that MatchDetailAdapter reads for
        // finished matches. It is set before the listener is added, so opening the screen fires no
        // analytics event.
        mNotifySwitch.setChecked(CoreModule.getInstance(this).isResultVisible());
        mNotifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CoreModule.getInstance(SettingActivity.this).setResultVisible(isChecked);
                // Separate event names record turning scores on and off.
                if(isChecked){
                    MobclickAgent.onEvent(SettingActivity.this,"open_score_on_setting");
                }else{
                    MobclickAgent.onEvent(SettingActivity.this,"close_score_on_setting");
                }
            }
        });

        // The toolbar arrow goes through onBackPressed, so it behaves exactly like the system back
        // button.
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha ));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if(!UserModule.getInstance().isLogin()){
            // INVISIBLE rather than GONE keeps the logout text's space in the layout.
            mLogout.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        // Disabled views do not deliver clicks, so when logged out the user-info and feedback
        // cases cannot be reached from this screen.
        switch (v.getId()) {
            case R.id.user_info:
                Intent intent = new Intent(SettingActivity.this, UpdateUserInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.encourage:
                // Opens this app's store page; with no store app installed, startActivity throws
                // ActivityNotFoundException and a short toast is shown instead of crashing.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "未找到应用市场", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.update:
                UpgradeHelper.checkUpgrade(this, true, 1);
                break;
            case R.id.feedback:
                Intent createIntent = new Intent(this , CreateFeedbackActivity.class);
                // Passes a fixed text as the feedback screen's additional text.
                createIntent.putExtra(CreateFeedbackActivity.ARG_ADDITIONAL, "轻松体育:");
                startActivity(createIntent);
                break;
            case R.id.share:
                // The dialog is built from fixed ShareConstant values, and setUp is called before
                // show.
                CustomShareDialog customShareDialog= new CustomShareDialog(this,ShareConstant.RECOMMEND_FRIENDS,ShareConstant.SHARE_IMAGE_URL,ShareConstant.RECOMMEND_FRIENDS_TITLE,ShareConstant.RECOMMEND_FRIENDS_SUMMARY);
                customShareDialog.setUp();
                customShareDialog.show();
                break;
            case R.id.logout:
                // Nothing is cleared unless the positive button is pressed; the negative button
                // only dismisses.
                new AlertDialog.Builder(this).setTitle("提示").setMessage("确定要退出登录吗?").setPositiveButton(
                        "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The user is logged out first, then stored data is cleared, and
                                // only then is the screen switched to its logged-out look.
                                UserModule.getInstance().logout();
                                DatabaseManager.getInstance().cleanData();
                                mLogout.setVisibility(View.INVISIBLE);
                                mShakeBrief.setVisibility(View.VISIBLE);
                                mUserInfoBrief.setVisibility(View.VISIBLE);
                                mFeedbackBrief.setVisibility(View.VISIBLE);
                                mShakeSwitch.setEnabled(false);
                                mShakeSwitch.setChecked(false);
                                mUserInfo.setEnabled(false);
                                mFeedback.setEnabled(false);
                                mShakeTitle.setTextColor(getResources().getColor(R.color.color_bfbfbf_gray));
                                mUserInfoTitle.setTextColor(getResources().getColor(R.color.color_bfbfbf_gray));
                                mFeedbackTitle.setTextColor(getResources().getColor(R.color.color_bfbfbf_gray));
                                // Saving false means that after a later login, initView reads the
                                // shake switch back as off.
                                FeedbackModule.getInstance().setShakeSwitchState(false);
                                // Two messages are posted: a refresh message and a newly built
                                // Match; MatchDetailAdapter also posts a Match when a match is
                                // deleted.
                                EventBus.getDefault().post(new RefreshMyMatchMessage());
                                EventBus.getDefault().post(new Match());
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        //统计具体某一个页面
        MobclickAgent.onPageStart(STATISTICS_ENTRY_ID);
        MobclickAgent.onResume(SettingActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //统计具体某一个页面
        MobclickAgent.onPageEnd(STATISTICS_ENTRY_ID);
        MobclickAgent.onPause(SettingActivity.this);
    }
}
