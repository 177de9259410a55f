/*
 * Models one match as a serializable bean holding server and tournament ids, team names, logos and
 * scores, a state code, a start time in epoch milliseconds, a notify flag and a gender code. Apart
 * from plain accessors, it derives two values from startTime using the default Calendar: the start
 * minute with seconds cleared, and the number of calendar days from today to the start date.
 * getIntervalDays recomputes its result from startTime and the clock every call, so the stored
 * intervalDays field has no effect on it.
 */
package com.jalvatec.business.core.obj;

import java.io.Serializable;
import java.util.Calendar;

public class Match implements Serializable {
    /**
     * Values meant for matchState. Constant's state codes give 2 and 3 the opposite meanings.
     */
    public static final int NOT_BEGIN  = 1;
    public static final int BEGINNING  = 2;
    public static final int FINISH     = 3;

    //0-女 1-男 2-混合
    public static final int FEMALE = 0;
    public static final int MALE   = 1;
    public static final int MIX    = 2;


    private int id;

    private String serverId;        //比赛服务器ID
    private String sportIconUrl;    //球形图标
    private String sportName;       //球形名称

    private String homeTeamLogo;        // 主队图标
    private String homeTeamName;        // 主队名称
    /**
     * Scores are strings, so they must be parsed before they are compared or added.
     */
    private String homeTeamScore;      // 主队比分
    private String visitingTeamLogo;    // 客队图标
    private String visitingTeamName;    // 客队名称
    private String visitingTeamScore;  // 客队比分

    private int matchState;         // 比赛状态
    private String stateName;       // 比赛状态描述
    /**
     * Passed to Calendar.setTimeInMillis and compared with System.currentTimeMillis, so it counts
     * milliseconds since the epoch.
     */
    private long startTime;         // 比赛开始时间
    private String matchLogo;       // 赛事图标
    private String tournamentId;    // 赛事id
    private String tournamentName;  // 赛事名称
    private String tournamentDescUrl;
    /**
     * The accessors are isNotify() and setNotify(), so bean tools see this as the property
     * "notify".
     */
    private boolean isNotify;

    private String stageName;
    private String tournamentBriefName;

    private int gender;

    /**
     * Only setIntervalDays writes this field, and no method reads it.
     */
    private int intervalDays;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getSportIconUrl() {
        return sportIconUrl;
    }

    public void setSportIconUrl(String sportIconUrl) {
        this.sportIconUrl = sportIconUrl;
    }

    public String getSportName() {
        return sportName;
    }

    public void setSportName(String sportName) {
        this.sportName = sportName;
    }

    public String getHomeTeamLogo() {
        return homeTeamLogo;
    }

    public void setHomeTeamLogo(String homeTeamLogo) {
        this.homeTeamLogo = homeTeamLogo;
    }

    public String getHomeTeamName() {
        return homeTeamName;
    }

    public void setHomeTeamName(String homeTeamName) {
        this.homeTeamName = homeTeamName;
    }

    public String getHomeTeamScore() {
        return homeTeamScore;
    }

    public void setHomeTeamScore(String homeTeamScore) {
        this.homeTeamScore = homeTeamScore;
    }

    public String getVisitingTeamLogo() {
        return visitingTeamLogo;
    }

    public void setVisitingTeamLogo(String visitingTeamLogo) {
        this.visitingTeamLogo = visitingTeamLogo;
    }

    public String getVisitingTeamName() {
        return visitingTeamName;
    }

    public void setVisitingTeamName(String visitingTeamName) {
        this.visitingTeamName = visitingTeamName;
    }

    public String getVisitingTeamScore() {
        return visitingTeamScore;
    }

    public void setVisitingTeamScore(String visitingTeamScore) {
        this.visitingTeamScore = visitingTeamScore;
    }

    public int getMatchState() {
        return matchState;
    }

    public void setMatchState(int matchState) {
        this.matchState = matchState;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getMatchLogo() {
        return matchLogo;
    }

    public void setMatchLogo(String matchLogo) {
        this.matchLogo = matchLogo;
    }

    public String getTournamentId() {
        return tournamentId;
    }

    public void setTournamentId(String tournamentId) {
        this.tournamentId = tournamentId;
    }

    public String getTournamentName() {
        return tournamentName;
    }

    public void setTournamentName(String tournamentName) {
        this.tournamentName = tournamentName;
    }

    public String getTournamentDescUrl() {
        return tournamentDescUrl;
    }

    public void setTournamentDescUrl(String tournamentDescUrl) {
        this.tournamentDescUrl = tournamentDescUrl;
    }

    public boolean isNotify() {
        return isNotify;
    }

    public void setNotify(boolean notify) {
        isNotify = notify;
    }

    public String getStageName() {
        return stageName;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
    }

    public String getTournamentBriefName() {
        return tournamentBriefName;
    }

    public void setTournamentBriefName(String tournamentBriefName) {
        this.tournamentBriefName = tournamentBriefName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * Returns a new Calendar at startTime in the default time zone with seconds and milliseconds
     * set to zero. For example, 20:29:45.500 becomes 20:29:00.000, which truncates rather than
     * rounds. No advance time is subtracted here.
     */
    public Calendar getAlarmMinute(){
        Calendar alarmMinute = Calendar.getInstance();
        alarmMinute.setTimeInMillis(startTime);
        alarmMinute.set(Calendar.MILLISECOND, 0);
        alarmMinute.set(Calendar.SECOND, 0);
        return alarmMinute;
    }

    public void setIntervalDays(int intervalDays) {
        this.intervalDays = intervalDays;
    }

    /**
     * Both instants are cut to local midnight before the subtraction. A start at 00:10 tomorrow
     * seen at 23:50 today gives 1, while a raw 20-minute gap would give 0. Past matches give
     * negative values.
     */
    public int getIntervalDays() {
        int startDate = getDate(startTime);
        int currentDate = getDate(System.currentTimeMillis());
        return startDate - currentDate;
    }

    /**
     * Divides the midnight milliseconds into whole days and casts to int, giving a day index since
     * the epoch. Despite the parameter's name, it also receives the current time.
     */
    private int getDate(long startTime) {
        return (int)(millToDate(startTime) / 1000 / 60 / 60 / 24);
    }

    /**
     * Clears the hour, minute, second and millisecond fields, which yields local midnight of that
     * day. HOUR_OF_DAY is used rather than HOUR so that afternoon times are reset to midnight too,
     * not to noon.
     */
    private long millToDate(long startTime) {
        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.setTimeInMillis(startTime);
        tempCalendar.set(Calendar.SECOND, 0);
        tempCalendar.set(Calendar.MILLISECOND, 0);
        tempCalendar.set(Calendar.HOUR_OF_DAY, 0);
        tempCalendar.set(Calendar.MINUTE, 0);
        return tempCalendar.getTimeInMillis();
    }

    /**
     * Prints only the id, server id, team names and scores. All other fields are left out.
     */
    @Override
    public String toString() {
        return "Match{" +
                "id=" + id +
                ", serverId='" + serverId + '\'' +
                ", homeTeamName='" + homeTeamName + '\'' +
                ", homeTeamScore='" + homeTeamScore + '\'' +
                ", visitingTeamName='" + visitingTeamName + '\'' +
                ", visitingTeamScore='" + visitingTeamScore + '\'' +
                '}';
    }
}
