/*
 * Checks CoreModule's local behaviour under Robolectric with no server: reminders stored through
 * setAlarm and removed through cancelAlarm, their sync and delete flags when signed in or out, the
 * "my matches" day groups, the match state worked out from the start time, and two settings.
 * Static helpers build matches, local-day timestamps and id lists, and CoreModuleServerTest reuses
 * them. tearDown clears the app's singletons, so each test starts with an empty database and no
 * login.
 */
package com.jalvatec.business.core;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.aigo.usermodule.business.UserModule;
import com.jalvatec.business.constants.Constant;
import com.jalvatec.business.core.obj.Match;
import com.jalvatec.business.core.obj.MatchGroupByDate;
import com.jalvatec.business.database.DatabaseManager;
import com.jalvatec.business.database.obj.DBReminder;
import com.jalvatec.easysport.Singletons;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoreModuleLocalTest {
    /**
     * One hour in milliseconds. Because it is long, products such as 5 * 24 * HOUR = 432,000,000
     * are computed in long arithmetic.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private Context context;
    private CoreModule core;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Singletons.reset in the previous test's tearDown nulled CoreModule's static fields, so
        // this core is not the one an earlier test used.
        core = CoreModule.getInstance(context);
    }

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    /** A match not yet begun, named after its id, as tests remind of it. */
    public static Match match(String id, long startTime) {
        Match match = new Match();
        match.setServerId(id);
        // The team names come from the id, so "m1" gives "Home m1" and "Guest m1". Server tests
        // can then tell these rows from the rows the server sends.
        match.setHomeTeamName("Home " + id);
        match.setVisitingTeamName("Guest " + id);
        match.setStartTime(startTime);
        match.setMatchState(Match.NOT_BEGIN);
        return match;
    }

    /**
     * Local-time millis for hour:minute on the day dayOffset days from today. Seconds and millis
     * are zeroed, so two calls with the same arguments return equal values. For example,
     * todayAt(0, 0, 7) is midnight starting the seventh day ahead.
     */
    static long todayAt(int hour, int minute, int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, dayOffset);
        return calendar.getTimeInMillis();
    }

    /**
     * Keeps list order, so a single equals against Arrays.asList checks both membership and
     * ordering.
     */
    public static List<String> ids(List<Match> matches) {
        List<String> ids = new ArrayList<>();
        for (Match match : matches) {
            ids.add(match.getServerId());
        }
        return ids;
    }

    /**
     * Scans the whole match table for rows with this id. A count of 2 would reveal a duplicate
     * insert. The id argument must not be null, while a null id in a stored row is only skipped.
     */
    private int storedRows(String id) {
        int rows = 0;
        for (com.jalvatec.business.database.obj.DBMatch m : DatabaseManager.getInstance().getDBMatchList()) {
            if (id.equals(m.getServerId())) {
                rows++;
            }
        }
        return rows;
    }

    @Test
    public void setAndCancelReminderSignedOut() {
        long start = System.currentTimeMillis() + 5 * 24 * HOUR;
        Match m = match("m1", start);
        core.setAlarm(context, m);
        // Setting the same match twice must leave one row, not two.
        core.setAlarm(context, m);
        assertEquals(1, storedRows("m1"));
        assertTrue(DatabaseManager.getInstance().getNotifyStateById("m1"));

        // While signed out, cancelling deletes the row outright and clears the notify flag;
        // nothing is kept for the server.
        core.cancelAlarm(context, "m1");
        assertEquals(0, storedRows("m1"));
        assertFalse(DatabaseManager.getInstance().getNotifyStateById("m1"));

        core.setAlarm(context, m);
        assertEquals(1, storedRows("m1"));
    }

    @Test
    public void cancelSignedInMarksForDeletionAndSetAlarmRevives() {
        UserModule.getInstance().login("alice", "token-a");
        core.setAlarm(context, match("m2", System.currentTimeMillis() + 48 * HOUR));
        // Marks m2 as uploaded, so it no longer counts as unsynced.
        DatabaseManager.getInstance().setSync(Arrays.asList("m2"));
        assertTrue(DatabaseManager.getInstance().getNotSyncReminderList().isEmpty());

        // A synced reminder cancelled while signed in loses its match row but stays listed for
        // deletion, so a later server delete knows which id to send.
        core.cancelAlarm(context, "m2");
        assertEquals(0, storedRows("m2"));
        List<DBReminder> toDelete = DatabaseManager.getInstance().getDBReminderToDelete();
        assertEquals(1, toDelete.size());
        assertEquals("m2", toDelete.get(0).getMatchId());

        // Setting the alarm again takes m2 off the deletion list as well as restoring its row.
        core.setAlarm(context, match("m2", System.currentTimeMillis() + 48 * HOUR));
        assertEquals(1, storedRows("m2"));
        assertTrue(DatabaseManager.getInstance().getDBReminderToDelete().isEmpty());
    }

    @Test
    public void unsyncedReminderIsDeletedOnlyOnceSynced() {
        UserModule.getInstance().login("alice", "token-a");
        core.setAlarm(context, match("m3", System.currentTimeMillis() + 48 * HOUR));
        core.setAlarm(context, match("m4", System.currentTimeMillis() + 72 * HOUR));
        assertEquals(2, DatabaseManager.getInstance().getNotSyncReminderList().size());
        DatabaseManager.getInstance().setSync(Arrays.asList("m4"));
        List<DBReminder> notSynced = DatabaseManager.getInstance().getNotSyncReminderList();
        assertEquals(1, notSynced.size());
        assertEquals("m3", notSynced.get(0).getMatchId());

        // m3 was never synced, so cancelling drops it with nothing left to delete on the server.
        // m4 was synced, so it alone is queued for deletion.
        core.cancelAlarm(context, "m3");
        core.cancelAlarm(context, "m4");
        List<DBReminder> toDelete = DatabaseManager.getInstance().getDBReminderToDelete();
        assertEquals(1, toDelete.size());
        assertEquals("m4", toDelete.get(0).getMatchId());
    }

    @Test
    public void myMatchesGroupByLocalDayWithTodayPresent() {
        // Inserted out of order on purpose. "late" (23:30 on day 2) and "early" (00:10 on day 3)
        // are 40 minutes apart but fall on different local days.
        core.setAlarm(context, match("late", todayAt(23, 30, 2)));
        core.setAlarm(context, match("early", todayAt(0, 10, 3)));
        core.setAlarm(context, match("first", todayAt(9, 0, 2)));

        List<MatchGroupByDate> groups = core.getMyMatches(Constant.IS_MY_MATCH);
        assertEquals(3, groups.size());
        assertTrue(groups.get(0).isToday());
        // A today group is always first, even with no match today, and its list is then null
        // rather than empty.
        assertNull(groups.get(0).getMatchList());
        assertEquals(2, groups.get(1).getIntervalDays());
        assertEquals("first", groups.get(1).getMatchList().get(0).getServerId());
        assertEquals("late", groups.get(1).getMatchList().get(1).getServerId());
        assertEquals(3, groups.get(2).getIntervalDays());
        assertEquals("early", groups.get(2).getMatchList().get(0).getServerId());
    }

    @Test
    public void alarmMatchesSortedWithStateFromThreeHourWindow() {
        long now = System.currentTimeMillis();
        core.setAlarm(context, match("future", now + 10 * HOUR));
        // Four hours ago is past the three-hour playing window, so this match is FINISH. The one
        // started an hour ago is BEGINNING, and the one ten hours ahead is NOT_BEGIN. The result
        // is sorted by start time, not by insertion order.
        core.setAlarm(context, match("over", now - 4 * HOUR));
        core.setAlarm(context, match("running", now - HOUR));

        List<Match> alarms = core.getAlarmMatches();
        assertEquals(3, alarms.size());
        assertEquals("over", alarms.get(0).getServerId());
        assertEquals(Match.FINISH, alarms.get(0).getMatchState());
        assertEquals("running", alarms.get(1).getServerId());
        assertEquals(Match.BEGINNING, alarms.get(1).getMatchState());
        assertEquals("future", alarms.get(2).getServerId());
        assertEquals(Match.NOT_BEGIN, alarms.get(2).getMatchState());
        assertTrue(alarms.get(2).isNotify());
    }

    @Test
    public void settingsKeptByPaper() {
        // Defaults on a fresh install: results are hidden and shake is on.
        assertFalse(core.isResultVisible());
        assertTrue(core.isShakeOn());
        core.setResultVisible(true);
        core.setShakeOn(false);
        // A second getInstance must return the values set through the first.
        assertTrue(CoreModule.getInstance(context).isResultVisible());
        assertFalse(CoreModule.getInstance(context).isShakeOn());
    }
}
