/*
 * onStartCommand is the only entry point. It asks AlarmHelper for the next reminded matches, turns
 * the first one's start into an alarm time, and reminds only when its own alarm started it in that
 * very minute. It then reschedules a single exact wake-up and stops itself. Every run ends in
 * setAlarm, so at most one alarm is ever pending, identified by request code 0 and ACTION_ALARM.
 * remind and playRing run inside onStartCommand on the main thread.
 */
package com.jalvatec.easysport.alarm_service;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.velnozo.ln.Ln;
import com.jalvatec.business.constants.Constant;
import com.jalvatec.business.core.CoreModule;
import com.jalvatec.business.core.obj.Match;
import com.jalvatec.easysport.R;
import com.jalvatec.easysport.util.TimeUtil;
import com.jalvatec.easysport.util.UIConstants;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Keeps one AlarmManager alarm at the reminder minute (Constant.ADVANCE_TIME minutes before the
 * start) of the next reminded matches, or none when no reminder is left. Started after every
 * change of the reminders; the alarm starts it again with AlarmHelper.ACTION_ALARM, and then it
 * posts a notification for each match due that minute, vibrates when shake is on, plays the ring
 * and sets the next alarm.
 */
public class AlarmService extends Service {
    private static final String CHANNEL_ID = "match_reminder";
    /**
     * One minute in milliseconds: 60 × 1000 = 60,000.
     */
    private static final long MINUTE = 60 * 1000L;
    /**
     * No delay, buzz 500 ms, pause 300 ms, buzz 500 ms; it plays once because the repeat index is
     * -1.
     */
    private static final long[] VIBRATE_PATTERN = {0, 500, 300, 500};
    /**
     * Uses the device's default time zone and locale, so a notification shows the local start
     * time.
     */
    private SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        List<Match> next = AlarmHelper.getInstance().getNextAlarm();
        long nextTime = (next == null || next.isEmpty()) ? 0 : getAlarmTime(next.get(0));
        // Reminders fire only when the service came from its own alarm and the computed time
        // equals the current minute to the millisecond; a plain start after a reminder change only
        // reschedules.
        long currentMinute = TimeUtil.getCurrentMinute().getTimeInMillis();
        if (intent != null && AlarmHelper.ACTION_ALARM.equals(intent.getAction())
                && nextTime == currentMinute) {
            remind(next);
            // These matches stay "next" until this minute ends, so the alarm waits for the next
            // minute, which then finds the following ones.
            nextTime = currentMinute + MINUTE;
        }
        // Always reached, so every start either sets the one alarm or cancels it.
        setAlarm(nextTime);
        // Passing startId stops the service only if no newer start has arrived in the meantime.
        stopSelf(startId);
        // Not sticky: the pending alarm, not the system, brings the service back.
        return START_NOT_STICKY;
    }

    /**
     * 提醒时间: the start's minute less the advance time.
     */
    private long getAlarmTime(Match match) {
        Calendar alarmTime = match.getAlarmMinute();
        // Example: with a start minute of 20:00 and an advance of 15, add(-15) gives 19:45:00,
        // returned in milliseconds.
        alarmTime.add(Calendar.MINUTE, -Constant.ADVANCE_TIME);
        return alarmTime.getTimeInMillis();
    }

    /**
     * Sets the one alarm at time, or cancels it when time is 0.
     */
    private void setAlarm(long time) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, AlarmService.class);
        intent.setAction(AlarmHelper.ACTION_ALARM);
        // The component, action and request code are the same every time, so one PendingIntent is
        // reused. A new setExact replaces the old alarm instead of adding one, and cancel matches
        // it the same way.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (time == 0) {
            Ln.d("AlarmService:setAlarm:no reminder");
            alarmManager.cancel(pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Ln.d("AlarmService:setAlarm:" + TimeUtil.getFormatTime(time));
            // setExact keeps the alarm on the minute, because from KitKat on plain set may be
            // deferred and batched.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else {
            // Before KitKat, set already fires at the given time.
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }

    private void remind(List<Match> matches) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating the channel on every reminder is allowed: an existing channel with this id
            // is kept as it is.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "比赛提醒",
                    NotificationManager.IMPORTANCE_HIGH));
        }
        // Tapping any reminder opens the app's launcher activity.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // One PendingIntent with request code 0 serves every notification.
        PendingIntent open = PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT);
        for (Match match : matches) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.alarm_no_frame_blue)
                    .setContentTitle(match.getHomeTeamName() + " vs " + match.getVisitingTeamName())
                    .setContentText(mTimeFormat.format(match.getStartTime()) + " 开赛")
                    .setContentIntent(open)
                    .setAutoCancel(true);
            // The match id is the notification id, so a second reminder for the same match
            // replaces its notification instead of stacking.
            manager.notify(match.getId(), builder.build());
        }
        // Vibration and the ring happen once per alarm, however many matches are due.
        if (CoreModule.getInstance(this).isShakeOn()) {
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATE_PATTERN, -1);
        }
        playRing();
    }

    private void playRing() {
        try {
            // The ring is an asset inside the package, so it is read through a descriptor with an
            // offset and length.
            AssetFileDescriptor ring = getAssets().openFd(UIConstants.RING_URL_WAKE_UP);
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(ring.getFileDescriptor(), ring.getStartOffset(), ring.getLength());
            // setDataSource has already taken the descriptor, so the asset handle is closed right
            // away.
            ring.close();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releases the player when playback ends, which can be after the service has
                    // stopped.
                    mp.release();
                }
            });
            // prepare blocks until the asset is ready, here on the main thread.
            player.prepare();
            player.start();
        } catch (IOException e) {
            // A missing or unreadable ring is only logged, and the notifications are already
            // posted.
            Ln.e("AlarmService:playRing:" + e);
        }
    }
}
