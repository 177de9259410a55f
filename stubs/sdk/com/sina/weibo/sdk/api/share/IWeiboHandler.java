package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo share SDK (com.sina.weibo.sdk): the receiver of share results.
 */
public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse baseResponse);
    }
}
