/*
 * Holds one banner advert for the app's core model: the image to show, and either a match id or a
 * page address to open, picked by type. It has only plain fields with getters and setters, and
 * nothing here checks that type agrees with the fields that are filled.
 */
package com.jalvatec.business.core.obj;

/**
 * An advert of the banner: type 1 leads to the match by its id, type 2 to the advert's page.
 */
public class Advert {
    private String advert;      // 广告页面地址
    private String bannerUrl;   // 横幅图片地址
    private String matchId;     // 比赛服务器ID
    private int type;
    private String brief;

    public String getAdvert() {
        return advert;
    }

    public void setAdvert(String advert) {
        this.advert = advert;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    @Override
    public String toString() {
        // Prints only matchId, type and bannerUrl, so the page address and brief never reach the
        // logs.
        return "Advert{" +
                "matchId='" + matchId + '\'' +
                ", type=" + type +
                ", bannerUrl='" + bannerUrl + '\'' +
                '}';
    }
}
