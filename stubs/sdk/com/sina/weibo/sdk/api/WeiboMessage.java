package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo share SDK (com.sina.weibo.sdk): the message a share request carries.
 */
public class WeiboMessage {
    public WebpageObject mediaObject;
}
