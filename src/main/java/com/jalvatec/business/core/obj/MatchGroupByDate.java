/*
 * Groups the matches of one day for a sectioned list: a millisecond timestamp, a today flag and
 * the match list. The setter keeps the caller's list itself, so the caller and this object share
 * it.
 */
package com.jalvatec.business.core.obj;

import java.util.List;

/**
 * The matches of one local day. date is a time within that day.
 */
public class MatchGroupByDate {

    private long date;
    /**
     * Set on its own, apart from date; nothing here derives it from date, so the caller keeps the
     * two in step.
     */
    private boolean isToday;
    private List<Match> matchList;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isToday() {
        return isToday;
    }

    public void setToday(boolean today) {
        isToday = today;
    }

    public List<Match> getMatchList() {
        return matchList;
    }

    public void setMatchList(List<Match> matchList) {
        this.matchList = matchList;
    }

    /**
     * Calendar days from today to this group's day, counted as Match.getIntervalDays counts them.
     */
    public int getIntervalDays() {
        // Builds a throwaway Match that carries only this group's date as its start time, so the
        // count comes from Match's own logic.
        Match day = new Match();
        day.setStartTime(date);
        return day.getIntervalDays();
    }

    @Override
    public String toString() {
        return "MatchGroupByDate{" +
                "date=" + date +
                ", isToday=" + isToday +
                ", matchList=" + matchList +
                '}';
    }
}
