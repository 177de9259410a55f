/*
 * Holds one row-shaped record of a favourited match: server ids, team names, logos and scores,
 * tournament details, podium names, a news link and several coded int attributes. Each field is
 * read and written through a plain getter and setter pair. The public int constants give the
 * values the coded fields are meant to take, but no setter checks them, so any int is stored as
 * given. No method depends on another or on call order, and toString only reads the fields.
 */
package com.jalvatec.business.database.obj;

/**
 * 收藏赛事
 */
public class DBCollectionMatch {

    // 多队
    public static final int MATCH_TYPE_MULTI = 1;
    // 双队
    public static final int MATCH_TYPE_DOUBLE = 2;

    // 男性向
    public static final int GENDER_MALE = 0;
    // 女性向
    public static final int GENDER_FEMALE = 1;
    // 混合
    public static final int GENDER_MIX = 2;

    // 有中国队
    public static final int HAVE_CHINA_IS = 1;
    // 无中国队
    public static final int HAVE_CHINA_NOT = 0;

    // 国家队
    public static final int TEAM_TYPE_COUNTRY = 1;
    // 俱乐部
    public static final int TEAM_TYPE_PERSIONNAL = 2;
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
    // 赛事状态名称
    private String stateName;
    // 开始时间
    private long startTime;
    // 赛段名称
    private String stageName;
    // 赛事logo
    private String matchLogo;
    // 服务器锦标赛id
    private String tournamentId;
    // 服务器锦标赛名称
    private String tournamentName;
    // 服务器锦标赛简短名称
    private String tournamentBriefName;
    // 服务器锦标赛描述地址
    private String tournamentDescUrl;
    // 用户点击时间
    private long clickTime;
    // 性别：0.男性 1.女性 2.混合
    private int gender;
    // match_type：1.多队 2.双队
    private int matchType;
    // 是否有中国队：1.有 0.无
    private int haveChina;
    // 队伍类型:  1.国家队     2.俱乐部
    private int teamType;
    // 冠军队名
    private String champion;
    // 亚军队名称
    private String secondPlace;
    // 季军队名称
    private String thirdPlace;
    // 新闻标题
    private String newsTitle;
    // 新闻Url
    private String newsUrl;
    // 服务器主队id(双队)
    private String hostTeamId;
    // 服务器客队id（双队）
    private String visitingTeamId;
    // 项目id
    private String sportId;

    /**
     * id is a plain int that reads 0 until setId is called. It is separate from serverId, which
     * holds the server's match id as a String.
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

    /**
     * sportName is stored alongside sportId and sportIconUrl, and no link between the three is
     * enforced here.
     */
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
     * Scores are kept as Strings, not numbers, so whatever text is set is kept as is. A caller
     * must parse them before comparing or adding, and a null score stays null.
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
     * matchState is an int code and stateName is its text. The two are set separately and nothing
     * here keeps them in step.
     */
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

    /**
     * startTime and clickTime are longs stored exactly as passed. This class does no unit
     * conversion, and both read 0 until set.
     */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getStageName() {
        return stageName;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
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

    public String getTournamentBriefName() {
        return tournamentBriefName;
    }

    public void setTournamentBriefName(String tournamentBriefName) {
        this.tournamentBriefName = tournamentBriefName;
    }

    public String getTournamentDescUrl() {
        return tournamentDescUrl;
    }

    public void setTournamentDescUrl(String tournamentDescUrl) {
        this.tournamentDescUrl = tournamentDescUrl;
    }

    public long getClickTime() {
        return clickTime;
    }

    public void setClickTime(long clickTime) {
        this.clickTime = clickTime;
    }

    /**
     * gender is meant to hold GENDER_MALE (0), GENDER_FEMALE (1) or GENDER_MIX (2). Because an
     * unset int is 0, a new instance reads as GENDER_MALE before setGender runs.
     */
    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * matchType is meant to be MATCH_TYPE_MULTI (1) or MATCH_TYPE_DOUBLE (2). Its default of 0
     * matches neither constant, so an unset type can be told apart from a set one.
     */
    public int getMatchType() {
        return matchType;
    }

    public void setMatchType(int matchType) {
        this.matchType = matchType;
    }

    /**
     * haveChina uses 1 for HAVE_CHINA_IS and 0 for HAVE_CHINA_NOT. An instance whose flag was
     * never set therefore reads the same as one set to HAVE_CHINA_NOT.
     */
    public int getHaveChina() {
        return haveChina;
    }

    public void setHaveChina(int haveChina) {
        this.haveChina = haveChina;
    }

    /**
     * teamType is meant to be TEAM_TYPE_COUNTRY (1) or TEAM_TYPE_PERSIONNAL (2). Like matchType,
     * it reads 0 and matches no constant until it is set.
     */
    public int getTeamType() {
        return teamType;
    }

    public void setTeamType(int teamType) {
        this.teamType = teamType;
    }

    /**
     * champion, secondPlace and thirdPlace are three independent Strings. Nothing here requires
     * them to differ or to be filled in together.
     */
    public String getChampion() {
        return champion;
    }

    public void setChampion(String champion) {
        this.champion = champion;
    }

    public String getSecondPlace() {
        return secondPlace;
    }

    public void setSecondPlace(String secondPlace) {
        this.secondPlace = secondPlace;
    }

    public String getThirdPlace() {
        return thirdPlace;
    }

    public void setThirdPlace(String thirdPlace) {
        this.thirdPlace = thirdPlace;
    }

    public String getNewsTitle() {
        return newsTitle;
    }

    public void setNewsTitle(String newsTitle) {
        this.newsTitle = newsTitle;
    }

    public String getNewsUrl() {
        return newsUrl;
    }

    public void setNewsUrl(String newsUrl) {
        this.newsUrl = newsUrl;
    }

    /**
     * hostTeamId and visitingTeamId are server ids for the two sides, kept apart from the display
     * names and logos. Their field comments tie them to the two-team case, but the setters accept
     * them whatever matchType holds.
     */
    public String getHostTeamId() {
        return hostTeamId;
    }

    public void setHostTeamId(String hostTeamId) {
        this.hostTeamId = hostTeamId;
    }

    public String getVisitingTeamId() {
        return visitingTeamId;
    }

    public void setVisitingTeamId(String visitingTeamId) {
        this.visitingTeamId = visitingTeamId;
    }

    public String getSportId() {
        return sportId;
    }

    public void setSportId(String sportId) {
        this.sportId = sportId;
    }

    /**
     * Builds a one-line text of every field in declaration order. String fields are wrapped in
     * single quotes and int and long fields are not, so serverId "A1" prints as serverId='A1'
     * while a null String prints as 'null'. Nothing here parses the text back.
     */
    @Override
    public String toString() {
        return "DBCollectionMatch{" +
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
                ", stateName='" + stateName + '\'' +
                ", startTime=" + startTime +
                ", stageName='" + stageName + '\'' +
                ", matchLogo='" + matchLogo + '\'' +
                ", tournamentId='" + tournamentId + '\'' +
                ", tournamentName='" + tournamentName + '\'' +
                ", tournamentBriefName='" + tournamentBriefName + '\'' +
                ", tournamentDescUrl='" + tournamentDescUrl + '\'' +
                ", clickTime=" + clickTime +
                ", gender=" + gender +
                ", matchType=" + matchType +
                ", haveChina=" + haveChina +
                ", teamType=" + teamType+
                ", champion='" + champion + '\'' +
                ", secondPlace='" + secondPlace + '\'' +
                ", thirdPlace='" + thirdPlace + '\'' +
                ", newsTitle='" + newsTitle + '\'' +
                ", newsUrl='" + newsUrl + '\'' +
                ", hostTeamId='" + hostTeamId + '\'' +
                ", visitingTeamId='" + visitingTeamId + '\'' +
                ", sportId='" + sportId + '\'' +
                '}';
    }
}
