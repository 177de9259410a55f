package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo share SDK (com.sina.weibo.sdk): the result of a share, as the Weibo app
 * hands it back.
 */
public class BaseResponse {
    public String errMsg;
}
