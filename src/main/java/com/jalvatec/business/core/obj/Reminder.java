/*
 * Holds one reminder as a plain bean: the match id as a string, the lead time for the reminder,
 * and when the reminder was set, with both times stored as longs. No setter validates its input,
 * so zero, negative or null values are stored exactly as given. toString prints all three fields.
 */
package com.jalvatec.business.core.obj;

public class Reminder {
    /** 赛事ID*/
    private String matchId;
    /** 提醒提前的时间*/
    private long advanceTime;
    /** 设置提醒的时间*/
    private long settingTime;

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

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
        return "Reminder{" +
                "matchId='" + matchId + '\'' +
                ", advanceTime=" + advanceTime +
                ", settingTime=" + settingTime +
                '}';
    }
}
