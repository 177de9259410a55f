/*
 * Fixed strings for sharing: the Weibo app key, and the recommend-a-friend page with its title,
 * summary and image address.
 */
package com.jalvatec.easysport.share;

/**
 * 分享用到的常量.
 */
public class ShareConstant {
    /** The key under which the app is registered with Weibo (a placeholder here). */
    public static final String WEI_BO_APP_KEY = "1000000000";

    //推荐给好友
    public static final String RECOMMEND_FRIENDS = "http://m.sportsapp.example/download.html";
    /**
     * Title and summary go with RECOMMEND_FRIENDS when it is shared.
     */
    public static final String RECOMMEND_FRIENDS_TITLE = "轻松体育";
    public static final String RECOMMEND_FRIENDS_SUMMARY = "比赛日程、比分和开赛提醒，一个应用全都有。";
    public static final String SHARE_IMAGE_URL = "http://m.sportsapp.example/img/share_logo.png";
}
