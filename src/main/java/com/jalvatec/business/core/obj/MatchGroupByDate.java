package com.jalvatec.business.core.obj;

import java.util.Calendar;
import java.util.List;

/**
 * The matches of one local day. date is a time within that day.
 */
public class MatchGroupByDate {

    private long date;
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
        return getDay(date) - getDay(System.currentTimeMillis());
    }

    private int getDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        return (int) (calendar.getTimeInMillis() / 1000 / 60 / 60 / 24);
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
