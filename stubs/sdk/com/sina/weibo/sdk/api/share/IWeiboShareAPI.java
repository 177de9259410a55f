package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Weibo share SDK (com.sina.weibo.sdk): the share service of one app key.
 */
public interface IWeiboShareAPI {
    boolean registerApp();

    boolean isWeiboAppInstalled();

    /** Hands a result carried by the intent to the handler; false when it carries none. */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);

    /** Hands the request to the Weibo app; false when the app is not installed. */
    boolean sendRequest(Activity activity, SendMessageToWeiboRequest request);
}
