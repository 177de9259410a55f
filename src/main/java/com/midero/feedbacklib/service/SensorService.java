/*
 * An Android service registers itself for accelerometer readings when it is created and
 * unregisters when it is destroyed. Each reading must pass three checks in order before the screen
 * is captured: FeedbackModule's saved shake switch, a magnitude and time test, and a look at the
 * application's current activity. saveScreen writes the file and returns its path, which
 * onSensorChanged puts into the intent under FILE_PATH. mLastShakeTime is the only state carried
 * from one reading to the next.
 */
package com.midero.feedbacklib.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.IBinder;
import android.view.View;

import com.midero.feedbacklib.ScreenshotActivity;
import com.midero.feedbacklib.application.ShakeApplication;
import com.midero.library.feedback_module.FeedbackModule;
import com.velnozo.ln.Ln;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Listens to the accelerometer. With the shake switch on, a shake saves the screen of the activity
 * in front as a PNG and opens ScreenshotActivity with the file's path.
 */
public class SensorService extends Service implements SensorEventListener {

    /**
     * The key comes from the application's constant, so every user of this extra shares one name.
     */
    public static final String FILE_PATH = ShakeApplication.FILE_PATH;

    /**
     * Acceleration, gravity included, that counts as a shake: 2.5 g.
     */
    private static final float SHAKE_THRESHOLD = 2.5f * SensorManager.GRAVITY_EARTH;
    /**
     * One shake gives many strong readings; those within this time of a capture are ignored.
     */
    private static final long SHAKE_INTERVAL_MS = 2000;

    private SensorManager mSensorManager;
    /**
     * Wall-clock time of the last capture, 0 before the first one. Readings that come less than
     * SHAKE_INTERVAL_MS after it are dropped.
     */
    private long mLastShakeTime;

    @Override
    public void onCreate() {
        super.onCreate();
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A device without an accelerometer gets no listener, so the service runs but never
        // captures.
        if (accelerometer != null) {
            mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY makes the system recreate the service after killing the process, so
        // listening resumes; the intent itself is not needed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mSensorManager.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The switch is checked first, so when it is off no math or activity lookup runs. It is
        // read again on every reading, so toggling it takes effect at once.
        if (!FeedbackModule.getInstance().getShakeSwitchState()) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        long now = System.currentTimeMillis();
        // A phone at rest reads about 9.81, which is under the threshold of about 24.5. A reading
        // of (20, 15, 5) has magnitude sqrt(650), about 25.5, and passes if 2 s have gone by since
        // the last capture.
        if (Math.sqrt(x * x + y * y + z * z) < SHAKE_THRESHOLD || now - mLastShakeTime < SHAKE_INTERVAL_MS) {
            return;
        }
        Activity activity = ((ShakeApplication) getApplication()).getCurrentActivity();
        // A shake while drawing on a screenshot does not capture the drawing screen again.
        if (activity == null || activity instanceof ScreenshotActivity) {
            return;
        }
        // The time is stamped before saving, so a failed save still starts the quiet period. It is
        // stamped after the activity checks, so a shake on ScreenshotActivity does not start it.
        mLastShakeTime = now;
        String path = saveScreen(activity);
        // When the save failed, no screen is opened.
        if (path != null) {
            Intent intent = new Intent(activity, ScreenshotActivity.class);
            intent.putExtra(FILE_PATH, path);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Draws the activity's window into a PNG under "feedback" in external storage; null when the
     * window has no size yet or the file cannot be written.
     */
    private String saveScreen(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // Before the first layout the window has zero size, and createBitmap throws on a zero
        // dimension.
        if (decorView.getWidth() == 0 || decorView.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(bitmap));
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/feedback");
        // The result of mkdirs is ignored. If the folder is missing, opening the stream throws
        // FileNotFoundException, which is an IOException, and the method returns null.
        dir.mkdirs();
        // The millisecond timestamp keeps each new capture from overwriting the one before.
        File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Ln.e("SensorService:saveScreen:" + e);
            return null;
        } finally {
            // The bitmap is recycled on both the success and failure paths; only the file path
            // leaves this method.
            bitmap.recycle();
        }
        return file.getPath();
    }
}
