/*
 * Holds one match record with its team, score and tournament details, plus three int flags for
 * notification, sync and deletion. Each field is reached through a plain getter and setter. The
 * public constants name the two values each flag takes, 1 for yes and 0 for no, but the setters
 * store any int without checking it. Members are independent, so calls can come in any order.
 */
package com.jalvatec.business.database.obj;

/**
 * 赛事
 */
public class DBMatch {

    // 已通知
    public static final int IS_NOTIFY = 1;
    // 未通知
    public static final int NOT_NOTIFY = 0;

    // 已同步
    public static final int IS_SYNC = 1;
    // 未同步
    public static final int NOT_SYNC = 0;

    // 已删除
    public static final int IS_DELETE = 1;
    // 未删除
    public static final int NOT_DELETE = 0;

    // 自增代理键
    private int id;
    // 服务器赛事id
    private String serverId;
    // 项目图标地址
    private String sportIconUrl;
    // 项目名称
    private String sportName;
    // 主队logo
    private String homeTeamLogo;
    // 主对名称
    private String homeTeamName;
    // 主队比分
    private String homeTeamScore;
    // 客队logo
    private String visitingTeamLogo;
    // 客队名称
    private String visitingTeamName;
    // 客队比分
    private String visitingTeamScore;
    // 赛事状态码
    private int matchState;
    // 赛段名称
    private String stageName;
    // 开始时间
    private long startTime;
    // 赛事logo
    private String matchLogo;
    // 服务器锦标赛id
    private String tournamentId;
    // 服务器锦标赛名称
    private String tournamentName;
    // 服务器锦标赛描述地址
    private String tournamentDescUrl;
    // 是否已通知：(1.已通知 0.未通知)
    private int isNotify;
    // 是否已同步：（1.已同步 0.未同步）
    private int isSync;
    // 是否已删除：（1.已删除 0.未删除）
    private int isDelete;
    // 用户点击时间
    private long clickTime;
    // 锦标赛简称
    private String tournamentBriefName;
    // 性别
    private int gender;

    /**
     * id is an int that stays 0 until set. serverId holds the server's match id as a separate
     * String.
     */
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

    /**
     * Both scores are Strings kept exactly as set, so a numeric comparison needs parsing by the
     * caller.
     */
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

    /**
     * matchState is a bare int code, and this class defines no constants for its values.
     */
    public int getMatchState() {
        return matchState;
    }

    public void setMatchState(int matchState) {
        this.matchState = matchState;
    }

    public String getStageName() {
        return stageName;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
    }

    /**
     * startTime is stored unchanged as a long and reads 0 until set. No unit conversion happens
     * here.
     */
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

    /**
     * isNotify should be IS_NOTIFY (1) or NOT_NOTIFY (0). Since int fields start at 0, a new
     * instance reads as not notified until setIsNotify(IS_NOTIFY) is called.
     */
    public int getIsNotify() {
        return isNotify;
    }

    public void setIsNotify(int isNotify) {
        this.isNotify = isNotify;
    }

    /**
     * isSync follows the same 1/0 rule. A freshly built DBMatch reads NOT_SYNC, and any other int
     * passed to setIsSync is stored as is.
     */
    public int getIsSync() {
        return isSync;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

    /**
     * isDelete is a 1/0 flag held in the record itself, so a DBMatch marked IS_DELETE still
     * carries all its other fields. A new instance starts at NOT_DELETE.
     */
    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    /**
     * clickTime is a long stored as passed, and it reads 0 until set.
     */
    public long getClickTime() {
        return clickTime;
    }

    public void setClickTime(long clickTime) {
        this.clickTime = clickTime;
    }

    /**
     * tournamentBriefName is a short form of tournamentName held as its own field, so setting one
     * does not change the other.
     */
    public String getTournamentBriefName() {
        return tournamentBriefName;
    }

    public void setTournamentBriefName(String tournamentBriefName) {
        this.tournamentBriefName = tournamentBriefName;
    }

    /**
     * gender is a plain int with no constants in this class, so its allowed values are not checked
     * here.
     */
    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * Builds a one-line text of the fields, quoting Strings in single quotes (null shows as
     * 'null') and leaving numbers bare. For example, a new instance shows isNotify=0, isSync=0,
     * isDelete=0. tournamentBriefName is printed right after tournamentName rather than in
     * declaration order.
     */
    @Override
    public String toString() {
        return "DBMatch{" +
                "id=" + id +
                ", serverId='" + serverId + '\'' +
                ", sportIconUrl='" + sportIconUrl + '\'' +
                ", sportName='" + sportName + '\'' +
                ", homeTeamLogo='" + homeTeamLogo + '\'' +
                ", homeTeamName='" + homeTeamName + '\'' +
                ", homeTeamScore='" + homeTeamScore + '\'' +
                ", visitingTeamLogo='" + visitingTeamLogo + '\'' +
                ", visitingTeamName='" + visitingTeamName + '\'' +
                ", visitingTeamScore='" + visitingTeamScore + '\'' +
                ", matchState=" + matchState +
                ", stageName='" + stageName + '\'' +
                ", startTime=" + startTime +
                ", matchLogo='" + matchLogo + '\'' +
                ", tournamentId='" + tournamentId + '\'' +
                ", tournamentName='" + tournamentName + '\'' +
                ", tournamentBriefName='" + tournamentBriefName + '\'' +
                ", tournamentDescUrl='" + tournamentDescUrl + '\'' +
                ", isNotify=" + isNotify +
                ", isSync=" + isSync +
                ", isDelete=" + isDelete +
                ", clickTime=" + clickTime +
                '}';
    }
}
