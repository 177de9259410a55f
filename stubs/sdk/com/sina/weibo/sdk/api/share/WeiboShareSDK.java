package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Weibo share SDK (com.sina.weibo.sdk), which no registry serves. It tells
 * honestly whether the Weibo app is installed (PackageManager) and sends nothing anywhere: a
 * request that would go to the Weibo app is kept as the last sent request.
 */
public class WeiboShareSDK {
    static final String WEIBO_PACKAGE = "com.sina.weibo";
    /** Extra of an intent through which the Weibo app hands back a share result. */
    static final String EXTRA_ERR_MSG = "_weibo_resp_errstr";
    private static SendMessageToWeiboRequest sLastSentRequest;

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        final Context appContext = context.getApplicationContext();
        return new IWeiboShareAPI() {
            // This stub only checks that a key was given and registers nothing with the Weibo app,
            // unlike the Weibo SDK, which registers the app key with the installed Weibo app.
            @Override
            public boolean registerApp() {
                return appKey != null && !appKey.isEmpty();
            }

            @Override
            public boolean isWeiboAppInstalled() {
                try {
                    appContext.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_MSG)) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
                handler.onResponse(response);
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMessageToWeiboRequest request) {
                if (!isWeiboAppInstalled()) {
                    return false;
                }
                sLastSentRequest = request;
                return true;
            }
        };
    }

    /** The last request handed to the Weibo app, or null. */
    public static SendMessageToWeiboRequest getLastSentRequest() {
        return sLastSentRequest;
    }
}
