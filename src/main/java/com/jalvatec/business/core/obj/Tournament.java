/*
 * Describes a tournament as a mutable bean of ten fields: a string id, name, logo, stage name,
 * sport icon and time span, an int favourite count, two URL strings and a collection flag. Getters
 * and setters only store and return values and check nothing. A field that was never set therefore
 * reads as null, 0 or false.
 */
package com.jalvatec.business.core.obj;

public class Tournament {
    private String tournamentId;
    private String name;
    private String logo;
    private String stageName;
    private String sportIcon;
    /**
     * The time span is kept as a single String rather than as start and end times, so nothing here
     * can do arithmetic on it.
     */
    private String timeSpan;
    /**
     * Starts at 0 when never set. The setter accepts any int, including negative values.
     */
    private int favorCount;
    private String instructionUrl;
    private String pointUrl;
    /**
     * The accessors are isCollection() and setCollection(), so bean tools see this as the property
     * "collection".
     */
    private boolean isCollection;

    public String getTournamentId() {
        return tournamentId;
    }

    public void setTournamentId(String tournamentId) {
        this.tournamentId = tournamentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getStageName() {
        return stageName;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
    }

    public String getSportIcon() {
        return sportIcon;
    }

    public void setSportIcon(String sportIcon) {
        this.sportIcon = sportIcon;
    }

    public String getTimeSpan() {
        return timeSpan;
    }

    public void setTimeSpan(String timeSpan) {
        this.timeSpan = timeSpan;
    }

    public int getFavorCount() {
        return favorCount;
    }

    public void setFavorCount(int favorCount) {
        this.favorCount = favorCount;
    }

    public String getInstructionUrl() {
        return instructionUrl;
    }

    public void setInstructionUrl(String instructionUrl) {
        this.instructionUrl = instructionUrl;
    }

    public String getPointUrl() {
        return pointUrl;
    }

    public void setPointUrl(String pointUrl) {
        this.pointUrl = pointUrl;
    }

    public boolean isCollection() {
        return isCollection;
    }

    public void setCollection(boolean collection) {
        isCollection = collection;
    }

    /**
     * Lists every field, unlike Match.toString, which prints only a subset.
     */
    @Override
    public String toString() {
        return "Tournament{" +
                "tournamentId='" + tournamentId + '\'' +
                ", name='" + name + '\'' +
                ", logo='" + logo + '\'' +
                ", stageName='" + stageName + '\'' +
                ", sportIcon='" + sportIcon + '\'' +
                ", timeSpan='" + timeSpan + '\'' +
                ", favorCount=" + favorCount +
                ", instructionUrl='" + instructionUrl + '\'' +
                ", pointUrl='" + pointUrl + '\'' +
                ", isCollection=" + isCollection +
                '}';
    }
}
