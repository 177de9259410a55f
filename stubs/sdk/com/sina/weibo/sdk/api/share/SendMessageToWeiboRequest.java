package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

/**
 * Stand-in for the Weibo share SDK (com.sina.weibo.sdk): a request to share a message, named by
 * its transaction.
 */
public class SendMessageToWeiboRequest {
    public String transaction;
    public WeiboMessage message;
}
