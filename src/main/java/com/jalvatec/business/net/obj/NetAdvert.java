/*
 * The advert as the server sends it, with getters only, so its private fields are filled by
 * something that writes fields directly, such as Gson.
 */
package com.jalvatec.business.net.obj;

/**
 * 广告
 */
public class NetAdvert {

    //广告页面地址
    private String advertUrl;
    //横幅图片地址
    private String bannerUrl;
    //比赛ID
    private String matchId;
    //1-比赛 2-网页
    private int type;
    private String brief;

    /**
     * The core Advert names this value advert, not advertUrl, so copying between the two maps the
     * names by hand.
     */
    public String getAdvertUrl() {
        return advertUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getMatchId() {
        return matchId;
    }

    public int getType() {
        return type;
    }

    public String getBrief() {
        return brief;
    }

    @Override
    public String toString() {
        // Like Advert's, it logs only matchId, type and bannerUrl.
        return "NetAdvert{" +
                "matchId='" + matchId + '\'' +
                ", type=" + type +
                ", bannerUrl='" + bannerUrl + '\'' +
                '}';
    }
}
