/*
 * Runs AlarmService under Robolectric against reminders stored through CoreModule and reads back
 * the next alarm it sets with AlarmManager. The remind helper stores a reminder for a match built
 * by CoreModuleLocalTest.match. The startService helper creates the service, delivers one start
 * command and peeks at the next scheduled alarm. The tests compare that alarm's trigger time with
 * whole minutes counted from minute(0), and the second test asks AlarmHelper directly which
 * reminders come next.
 */
package com.jalvatec.easysport.alarm_service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.jalvatec.business.core.CoreModule;
import com.jalvatec.easysport.Singletons;
import com.jalvatec.easysport.util.TimeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.List;

import static com.jalvatec.business.core.CoreModuleLocalTest.ids;
import static com.jalvatec.business.core.CoreModuleLocalTest.match;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {
    private static final long MINUTE = 60 * 1000L;
    private Context context;
    private CoreModule core;

    @Before
    public void setUp() throws Exception {
        // The rules work on whole minutes: keep each test inside one.
        long second = System.currentTimeMillis() % MINUTE;
        // When fewer than ten seconds of the current minute remain, the test waits into the next
        // minute. At 55 s past the minute it sleeps 60 - 55 + 1 = 6 s and starts 1 s into the next
        // one.
        if (second > 50 * 1000L) {
            Thread.sleep(MINUTE - second + 1000L);
        }
        context = RuntimeEnvironment.getApplication();
        core = CoreModule.getInstance(context);
    }

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    private static long minute(long offset) {
        // Start of the current minute plus offset minutes, so minute(0) is the present minute.
        return TimeUtil.getCurrentMinute().getTimeInMillis() + offset * MINUTE;
    }

    private void remind(String id, long startTime) {
        core.setAlarm(context, match(id, startTime));
    }

    private ShadowAlarmManager.ScheduledAlarm startService(Intent intent) {
        Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
        // Null when no alarm is scheduled.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    @Test
    public void alarmFollowsTheRemindersAndRingsAtTheDueMinute() {
        remind("soon", minute(30));
        remind("tomorrow", minute(24 * 60));
        // With reminders at +30 min and +24 h, the alarm is set five minutes before the earliest
        // start, at +25. Cancelling that reminder moves the alarm to 24 h minus 5 min, and
        // cancelling both leaves no alarm.
        assertEquals(minute(25), startService(null).triggerAtTime);
        core.cancelAlarm(context, "soon");
        assertEquals(minute(24 * 60 - 5), startService(null).triggerAtTime);
        core.cancelAlarm(context, "tomorrow");
        assertNull(startService(null));

        // Gives every media source a 1500 ms duration so the ringtone can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        remind("due", minute(5));
        ShadowAlarmManager.ScheduledAlarm alarm = startService(null);
        // A start five minutes away is due in the present minute, so the alarm fires now.
        assertEquals(minute(0), alarm.triggerAtTime);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmHelper.ACTION_ALARM, fired.getAction());
        // rung once: the next alarm waits for the next minute
        assertEquals(minute(1), startService(fired).triggerAtTime);
        // Ringing posts exactly one notification, titled from the match built for the id, and
        // starts a vibration pattern.
        List<Notification> notes = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, notes.size());
        assertEquals("Home due vs Guest due", notes.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
    }

    @Test
    public void nextAlarmIsTheEarliestNotYetDueWithAllSharingItsStart() {
        // The reminder at minute(4) was due a minute ago, so it is left out. Reminders a and b
        // share the earliest pending start and both come back, in the order a then b, while c
        // starts later. Adding a reminder that is due this minute replaces them.
        remind("passed", minute(4));
        remind("a", minute(20));
        remind("c", minute(40));
        remind("b", minute(20));
        assertEquals(Arrays.asList("a", "b"), ids(AlarmHelper.getInstance().getNextAlarm()));
        remind("now", minute(5));
        assertEquals(Arrays.asList("now"), ids(AlarmHelper.getInstance().getNextAlarm()));
    }
}
