/*
 * Holds one user reminder for a match: the match ID, how far ahead the reminder fires, and when
 * the reminder was set. It offers only plain getters and setters, and toString quotes the ID and
 * prints both times as raw longs.
 */
package com.jalvatec.business.net.obj;

/**
 * 用户比赛提醒
 */
public class NetReminder {

    //比赛ID
    private String matchId;
    //提前时间
    private long advanceTime;
    //设置提醒的时间
    private long settingTime;

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    /**
     * The class defines no unit for this value and never checks it; it is stored and returned
     * exactly as set.
     */
    public long getAdvanceTime() {
        return advanceTime;
    }

    public void setAdvanceTime(long advanceTime) {
        this.advanceTime = advanceTime;
    }

    public long getSettingTime() {
        return settingTime;
    }

    public void setSettingTime(long settingTime) {
        this.settingTime = settingTime;
    }

    @Override
    public String toString() {
        return "NetReminder{" +
                "matchId='" + matchId + '\'' +
                ", advanceTime=" + advanceTime +
                ", settingTime=" + settingTime +
                '}';
    }
}
