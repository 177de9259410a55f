/*
 * Drives shake-to-report from end to end with native graphics. An accelerometer is registered with
 * Robolectric's sensor manager, FeedbackActivity comes to the front, SensorService is created from
 * the intent the app started, and sensor events go straight to the registered listeners. With the
 * shake switch off nothing starts. With it on, ScreenshotActivity starts with the path of a
 * capture of the front screen. The test then draws, deletes, changes colour, draws again, and
 * checks the image that "next" passes to CreateFeedbackActivity.
 */
package com.midero.feedbacklib;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.jalvatec.easysport.Host;
import com.jalvatec.easysport.Singletons;
import com.jalvatec.easysport.TestServer;
import com.midero.feedbacklib.service.SensorService;
import com.midero.library.feedback_module.FeedbackModule;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shake to report, drawing on the screenshot, "next".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShakeFeedbackTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    /** A horizontal stroke across the view at y. */
    private static void stroke(View view, float y) {
        // All three events share one down time, so they form a single gesture from x 50 to 250.
        // The later pixel check at x 150 lies on this line.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 250, y, 0));
    }

    @Test
    public void shakeCapturesScreenAndDrawingGoesToCreateFeedback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensorManager);
        // Robolectric's sensor manager has no sensors until one is added; getDefaultSensor below
        // finds this one only after this line.
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        FeedbackActivity front = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The application starts the service when an activity comes to the front.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SensorService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records a started service. Building and creating it here is what runs
        // it before any event is sent.
        Robolectric.buildService(SensorService.class, service).create();
        SensorEvent shake = SensorEventBuilder.newBuilder()
                .setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{30f, 0f, 9.8f}).build();
        ShadowActivity shadowFront = shadowOf(front);

        FeedbackModule.getInstance().setShakeSwitchState(false);
        // The same event that starts a screenshot below must start nothing while the switch is
        // off.
        shadowSensors.sendSensorEventToListeners(shake);
        assertNull(shadowFront.getNextStartedActivity());

        FeedbackModule.getInstance().setShakeSwitchState(true);
        shadowSensors.sendSensorEventToListeners(shake);
        Intent screenshotIntent = shadowFront.getNextStartedActivity();
        assertEquals(ScreenshotActivity.class.getName(), screenshotIntent.getComponent().getClassName());
        // The capture is passed as a file path in the FILE_PATH extra, and its width equals the
        // front window's decor view.
        Bitmap screen = BitmapFactory.decodeFile(screenshotIntent.getStringExtra(SensorService.FILE_PATH));
        assertEquals(front.getWindow().getDecorView().getWidth(), screen.getWidth());

        ScreenshotActivity screenshot = Robolectric.buildActivity(ScreenshotActivity.class, screenshotIntent).setup().get();
        View paintView = screenshot.findViewById(R.id.pv_screenshot_image);
        // This stroke is drawn and then removed by the delete button. The pixel check at y 40
        // later shows it left no mark.
        stroke(paintView, 40);
        screenshot.findViewById(R.id.btn_delete).performClick();
        screenshot.findViewById(R.id.btn_select_color).performClick();
        PopupWindow colors = shadowOf(app).getLatestPopupWindow();
        // Picking the second colour must close the popup, and the stroke drawn after it must come
        // out in color_5bc500.
        colors.getContentView().findViewById(R.id.rl_select_color_two).performClick();
        assertFalse(colors.isShowing());
        stroke(paintView, 100);
        shadowOf(screenshot).clickMenuItem(R.id.action_screenshot_next);
        ShadowActivity shadowScreenshot = shadowOf(screenshot);
        // The create screen is polled with peek, which leaves the intent queued for
        // getNextStartedActivity below.
        Host.until(() -> shadowScreenshot.peekNextStartedActivity() != null);
        Intent create = shadowScreenshot.getNextStartedActivity();
        assertEquals(CreateFeedbackActivity.class.getName(), create.getComponent().getClassName());
        Bitmap drawn = BitmapFactory.decodeFile(create.getStringExtra(SensorService.FILE_PATH));
        assertNotNull(drawn);
        assertEquals(screen.getWidth(), drawn.getWidth());
        // The images differ only because of the second stroke, since the first was deleted.
        assertFalse(drawn.sameAs(screen));
        // The image is shown squeezed into the view; the strokes are laid on it the same way.
        float scale = (float) screen.getHeight() / paintView.getHeight();
        assertEquals(screen.getPixel(150, (int) (40 * scale)), drawn.getPixel(150, (int) (40 * scale)));
        assertEquals(app.getResources().getColor(R.color.color_5bc500), drawn.getPixel(150, (int) (100 * scale)));
        assertTrue(screenshot.isFinishing());

        // the screenshot is gone: nothing to draw on, the screen closes
        assertTrue(Robolectric.buildActivity(ScreenshotActivity.class, screenshotIntent).setup().get().isFinishing());
    }
}
