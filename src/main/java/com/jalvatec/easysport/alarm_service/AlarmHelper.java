/*
 * Finds the matches whose reminder comes next, from the alarm matches held by CoreModule.
 * getAllAlarm sorts them by start time, and getNextAlarm walks that sorted list for the first
 * alarm not yet past. It then returns every match that starts at that time. init must be called on
 * the lazily created singleton before either lookup, since the lookups use its stored context.
 */
package com.jalvatec.easysport.alarm_service;

import android.content.Context;

import com.velnozo.ln.Ln;
import com.jalvatec.business.constants.Constant;
import com.jalvatec.business.core.CoreModule;
import com.jalvatec.business.core.obj.Match;
import com.jalvatec.easysport.util.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlarmHelper {
    private static AlarmHelper mHelper;
    private Context mContext;
    public static final String ACTION_ALARM = "com.midero.alarm";

    /**
     * Created on the first call and reused afterwards; the context stays unset until init is
     * called.
     */
    public static final AlarmHelper getInstance(){
        if(mHelper == null){
            mHelper = new AlarmHelper();
        }
        return mHelper;
    }

    public void init(Context context){
        mContext = context;
    }

    //返回开赛时间等于下一个闹钟时间的比赛
    public List<Match> getNextAlarm(){
        // Returns null when there are no alarm matches; otherwise it returns a list, which can be
        // empty.
        List<Match> alarms = getAllAlarm();
        if(alarms == null || alarms.isEmpty())
            return null;
        long startTime = 0;
        List<Match> nextAlarms = new ArrayList<>();
        for(Match match : alarms){
            Calendar alarmTime = match.getAlarmMinute();
            // Moves the alarm minute back by ADVANCE_TIME minutes, and that shifted time is
            // compared with the current minute. The list is sorted by start time, so the first
            // match that passes is the earliest upcoming one.
            alarmTime.add(Calendar.MINUTE,-Constant.ADVANCE_TIME);
            if(alarmTime.getTimeInMillis() >= TimeUtil.getCurrentMinute().getTimeInMillis()){
                // If no match passes, startTime stays 0 and only matches whose start time is 0 are
                // collected.
                startTime = match.getAlarmMinute().getTimeInMillis();
                break;
            }
        }
        for(Match match : alarms){
            // Collecting every match with an equal start time lets matches that start together
            // share a single alarm.
            if(match.getStartTime() == startTime){
                nextAlarms.add(match);
            }
        }
        Ln.d("AlarmHelper:nextAlarms" + nextAlarms.toString());
        return nextAlarms;
    }

    public List<Match> getAllAlarm(){
        List<Match> alarms;
        alarms = CoreModule.getInstance(mContext).getAlarmMatches();
        if(alarms == null || alarms.isEmpty())
            return null;
        // Sorts the returned list in place in ascending start time, which getNextAlarm relies on.
        Collections.sort(alarms, new Comparator<Match>() {
            @Override
            public int compare(Match lhs, Match rhs) {
                Long t1 = lhs.getStartTime();
                Long t2 = rhs.getStartTime();
                return t1.compareTo(t2);
            }
        });
        Ln.d("AlarmHelper:alarms" + alarms.toString());
        return alarms;
    }

}
