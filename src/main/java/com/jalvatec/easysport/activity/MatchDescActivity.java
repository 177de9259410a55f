/*
 * Shows a match's detail page in a WebView, loading the URL from the intent extra "matchDetailUrl"
 * with JavaScript and DOM storage on. The page is set up only from a connectivity receiver
 * registered in onCreate and removed in onDestroy. When neither mobile nor Wi-Fi is connected, it
 * shows a disconnect image and hides the WebView; when connected, it sets up and loads the page
 * again. Back from the home button or the back key first steps through the WebView history. A
 * progress bar runs from start-up until the page reaches 100.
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
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.velnozo.ln.Ln;
import com.jalvatec.easysport.R;
import com.jalvatec.easysport.util.MyProgressDialog;
import com.umeng.analytics.MobclickAgent;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

/**
 * 比赛详情页
 */
public class MatchDescActivity extends AppCompatActivity {
    /**
     * Stays null until the first connected broadcast calls setUpWebView; the null checks in
     * onKeyDown and the receiver depend on this.
     */
    private WebView mWebView;
    private ImageView mDisconnect;

    private Toolbar mToolbar;
    //Loading进度条
    private SmoothProgressBar mProgressBar;
    //网络加载对话框
    private MyProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_desc);

        // The action bar may be absent, for example when the theme provides none.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mProgressDialog = new MyProgressDialog(this);

        initView();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is the only caller of setUpWebView, so nothing loads until it receives a
        // connected state.
        registerReceiver(mConnectionReceiver, filter);
    }

    private void initView() {
        mDisconnect = (ImageView) findViewById(R.id.net_disconnect);
        mToolbar = (Toolbar) findViewById(R.id.match_desc_toolbar);
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls onBackPressed directly, which skips the WebView history that onKeyDown and
                // onOptionsItemSelected step back through.
                onBackPressed();
            }
        });
        mProgressBar = (SmoothProgressBar) findViewById(R.id.progressBar);
        // Stopped only by the progress callback reaching 100, so without a valid URL it keeps
        // running.
        mProgressBar.progressiveStart();
    }

    private void setUpWebView() {
        // Runs on every connected broadcast, so each reconnect applies the settings again and
        // reloads the URL.
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.setVisibility(View.VISIBLE);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // With a missing or empty extra, the WebView is shown but nothing is loaded.
        if (getIntent().getStringExtra("matchDetailUrl") != null && !getIntent().getStringExtra("matchDetailUrl").equals("")) {
            mWebView.loadUrl(getIntent().getStringExtra("matchDetailUrl"));
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    Ln.d("MatchDescActivity:progress: " + newProgress);
                    // Once hidden, the bar is never shown again for later loads or reloads.
                    if (newProgress == 100) {
                        mProgressBar.progressiveStop();
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
            });
            // A plain WebViewClient keeps clicked links inside this WebView instead of handing
            // them to an external browser.
            mWebView.setWebViewClient(new WebViewClient());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, even items other than home.
        if (item.getItemId() == android.R.id.home) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                onBackPressed();
            }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //goBack()表示返回WebView的上一页面
        if (mWebView != null) {
            // Back goes through the WebView history first; only when there is none left does
            // default handling run.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /** 网络状况监听 **/
    private BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //获取系统的连接服务
            ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            //获取移动网络状态
            NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            //获取WIFI状态
            NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Offline only when both mobile and Wi-Fi are missing or disconnected; other network
            // types are not checked.
            if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
                Ln.d("WeatherActivity : net not connect");
                mDisconnect.setVisibility(View.VISIBLE);

                if (mWebView != null) {
                    mWebView.setVisibility(View.INVISIBLE);
                }
            } else {
                Ln.d("WeatherActivity : net connect");
                mDisconnect.setVisibility(View.INVISIBLE);

                setUpWebView();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mConnectionReceiver != null) {
            // Pairs with registerReceiver in onCreate.
            unregisterReceiver(mConnectionReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onPageStart and onPageEnd are paired across onResume and onPause so that MobclickAgent
        // counts time on this page.
        MobclickAgent.onPageStart("MatchDescActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("MatchDescActivity");
        MobclickAgent.onPause(this);
    }
}
