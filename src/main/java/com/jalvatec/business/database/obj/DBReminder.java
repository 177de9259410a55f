/*
 * Holds one reminder for a match: the match's id as a String and two longs, advanceTime and
 * settingTime, each with a plain getter and setter and no checks.
 */
package com.jalvatec.business.database.obj;

public class DBReminder {

    // 比赛id
    private String matchId;

    // 提前通知时间
    private long advanceTime;

    // 设置通知时间
    private long settingTime;

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    /**
     * advanceTime and settingTime are stored unchanged and read 0 until set. No unit is applied
     * here.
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
        return "DBReminder{" +
                "matchId='" + matchId + '\'' +
                ", advanceTime=" + advanceTime +
                ", settingTime=" + settingTime +
                '}';
    }
}
