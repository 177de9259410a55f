/*
 * One match as the server sends it: the sport, the two teams with icons, names and scores, the
 * status and stage, the start time, the tournament details and the gender. All fields are private
 * with getters only, so they are filled by direct field mapping, such as Gson's, and keep whatever
 * the JSON held. Missing keys leave null strings and zero numbers.
 */
package com.jalvatec.business.net.obj;

/**
 * 比赛
 */
public class NetMatch {

    private String matchId;
    private String sportIconUrl;
    private String sportName;

    private String hostTeamIconUrl;
    private String hostTeamName;
    /**
     * Scores are kept as text, so they are shown as sent and never parsed here; the guest score is
     * the same.
     */
    private String hostTeamScore;
    private String guestTeamIconUrl;
    private String guestTeamName;
    private String guestTeamScore;

    //比赛状态
    private int statusCode;
    /**
     * Free text from the server, apart from the numeric statusCode above.
     */
    private String stageName;
    //开始时间,毫秒
    private long startTime;

    /**
     * The tournament block is five loose strings, not a nested object, so it must arrive flat in
     * the JSON.
     */
    private String tournamentId;
    private String tournamentName;
    private String tournamentIconUrl;
    private String tournamentDescUrl;
    private String tournamentBriefName;

    //0-女 1-男 2-混合
    private int gender;

    public String getMatchId() {
        return matchId;
    }

    public String getSportIconUrl() {
        return sportIconUrl;
    }

    public String getSportName() {
        return sportName;
    }

    public String getHostTeamIconUrl() {
        return hostTeamIconUrl;
    }

    public String getHostTeamName() {
        return hostTeamName;
    }

    public String getHostTeamScore() {
        return hostTeamScore;
    }

    public String getGuestTeamIconUrl() {
        return guestTeamIconUrl;
    }

    public String getGuestTeamName() {
        return guestTeamName;
    }

    public String getGuestTeamScore() {
        return guestTeamScore;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStageName() {
        return stageName;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTournamentId() {
        return tournamentId;
    }

    public String getTournamentName() {
        return tournamentName;
    }

    public String getTournamentIconUrl() {
        return tournamentIconUrl;
    }

    public String getTournamentDescUrl() {
        return tournamentDescUrl;
    }

    public String getTournamentBriefName() {
        return tournamentBriefName;
    }

    public int getGender() {
        return gender;
    }

    @Override
    public String toString() {
        // Logs only the id, the two team names and the raw start time in milliseconds.
        return "NetMatch{" +
                "matchId='" + matchId + '\'' +
                ", hostTeamName='" + hostTeamName + '\'' +
                ", guestTeamName='" + guestTeamName + '\'' +
                ", startTime=" + startTime +
                '}';
    }
}
