/*
 * Main screen that hosts three swipeable tabs (matches, finished matches, my matches) in a
 * ViewPager linked to a TabLayout. onCreate finds the views, builds the tabs, starts AlarmService,
 * checks for upgrades, posts a local data refresh and asks for storage-read permission. A double
 * tap on the first tab scrolls the match list to the top, and every page change plays the match
 * fragment's animation. Back must be pressed twice within two seconds to leave, and each resume
 * posts an AlarmMessage on EventBus and reports to MobclickAgent.
 */
package com.jalvatec.easysport.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.velnozo.ln.Ln;
import com.jalvatec.business.core.CoreModule;
import com.jalvatec.business.core.listener.Listeners;
import com.jalvatec.easysport.R;
import com.jalvatec.easysport.adapter.TabFragmentAdapter;
import com.jalvatec.easysport.alarm_service.AlarmService;
import com.jalvatec.easysport.fragment.FinishFragment;
import com.jalvatec.easysport.fragment.MatchFragment;
import com.jalvatec.easysport.fragment.MyMatchFragment;
import com.jalvatec.easysport.util.AlarmMessage;
import com.jalvatec.easysport.util.UpgradeHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends AppCompatActivity {
    private MatchFragment mMatchFragment;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    //退出时间
    private long exitTime = 0;
    /**
     * Time of the last tap that armed the double tap on tab 0; starting at 0 means the first tap
     * only arms it.
     */
    private long clickTime = 0;

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static int READ_EXTERNAL_STORAGE_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mian_activity);

        // initView must run first, because initMembers uses mViewPager and mTabLayout, which would
        // still be null otherwise.
        initView();
        initMembers();

        //启动AlarmService
        Intent intent = new Intent(this, AlarmService.class);
        startService(intent);

        //检测应用更新
        checkUpgrade();

        //获取最新比赛数据
        updateData();

        //动态申请存储空间权限
        initPermissions();
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
    }

    /**
     * 检查应用更新
     */
    private void checkUpgrade() {
        UpgradeHelper.checkUpgradeByWifi(this, true, 1);
    }

    /**
     * 初始化成员参数
     */
    private void initMembers() {
        //Fragments list
        List<Fragment> fragmentList = new ArrayList<>();

        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        //Fragments
        mMatchFragment = new MatchFragment();
        // Kept as a field so the tab click and page listeners can call scrollToTop and playAnim.
        // The order in the list fixes the tab indices 0 to 2 that the custom views below rely on.
        fragmentList.add(mMatchFragment);
        fragmentList.add(new FinishFragment());
        fragmentList.add(new MyMatchFragment());

        final TabFragmentAdapter adapter = new TabFragmentAdapter(this, getSupportFragmentManager(), fragmentList);
        // With three pages, a limit of 3 keeps every fragment alive while swiping.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(adapter);
        // This creates one tab per adapter page, so getTabAt(0..2) return tabs only after this
        // call.
        mTabLayout.setupWithViewPager(mViewPager);

        //设置自定义tab
        try {
            // Marks the first custom view as selected so the first tab is styled as active at
            // launch.
            mTabLayout.getTabAt(0).setCustomView(adapter.getCustomView(R.layout.tab_match_layout)).getCustomView().setSelected(true);
            mTabLayout.getTabAt(1).setCustomView(adapter.getCustomView(R.layout.tab_finish_layout));
            mTabLayout.getTabAt(2).setCustomView(adapter.getCustomView(R.layout.tab_my_match_layout));
            mTabLayout.getTabAt(0).getCustomView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long current = System.currentTimeMillis();
                    // This click listener handles the tap, so the tab is selected here explicitly
                    // before the double-tap check.
                    mTabLayout.getTabAt(0).select();

                    //700ms内再次点击时滚动到顶部
                    if (current - clickTime >= 700) {
                        clickTime = current;
                    } else {
                        mMatchFragment.scrollToTop();
                    }
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //每次切换页面播放动画
                mMatchFragment.playAnim();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 5.0tab跟状态栏的碉堡设置
     */
    private void setStatusBarStyle(int color) {
        // setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
        // translucent status off; color is a color resource ID, not an ARGB value.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(color));
    }

    /**
     * 更新本地比赛数据
     */
    private void updateData() {
        Handler handler = new Handler();
        // The Handler is bound to the main looper, so the refresh runs after onCreate returns
        // instead of blocking it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                CoreModule.getInstance(MainActivity.this).updateLocalData(new Listeners.OnSyncMyMatches() {
                    @Override
                    public void onSuccess() {
                        // Success and failure are only logged; the UI is not changed here.
                        Ln.d("MainActivity:updateData:数据更新成功");
                    }

                    @Override
                    public void onFailed(String reason) {
                        Ln.d("MainActivity:updateData:数据更新失败");
                    }
                });
            }
        });
    }

    /**
     * 初始化权限
     */
    private void initPermissions() {
        // Asks only when the permission is missing, and the answer arrives in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    READ_EXTERNAL_STORAGE_REQUEST_CODE);
        } else {
            Ln.d("已有存储空间权限");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If request is cancelled, the result arrays are empty.
        if(grantResults.length == 0) {
            return;
        }
        if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE) {
            // Only one permission was requested, so only index 0 is checked; both outcomes are
            // just logged.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Ln.d("允许存储空间权限");
            } else {

                Ln.d("拒绝存储空间权限");
            }
            return;
        }
    }

    /**
     * 按两次推出提醒
     */
    @Override
    public void onBackPressed() {
        long current = System.currentTimeMillis();
        // Example: with exitTime 0, a press at 5000 ms shows the toast and stores 5000; a press at
        // 6500 ms (1500 < 2000) exits; a press at 7500 ms shows the toast again.
        if (current - exitTime >= 2 * 1000) {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            exitTime = current;
            Ln.d("MainActivity:onBackPressed:再按一次退出");
        } else {
            Ln.d("MainActivity:onBackPressed:退出");
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on every return to the foreground, not only the first time.
        EventBus.getDefault().post(new AlarmMessage());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the onResume call so that MobclickAgent can time the session.
        MobclickAgent.onPause(this);
    }
}
