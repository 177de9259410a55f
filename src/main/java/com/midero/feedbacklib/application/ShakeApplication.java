/*
 * Hooks activity lifecycle callbacks at application start so it always knows which activity is in
 * front, holding it only weakly so that a finished activity can still be collected. Each resume
 * records the activity and starts SensorService, and each pause may clear the record. Subclasses
 * must call super.onCreate, or the callbacks are never registered.
 */
package com.midero.feedbacklib.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.midero.feedbacklib.service.SensorService;

import java.lang.ref.WeakReference;

/**
 * Base Application of an app that offers shake-to-feedback: it keeps the activity in front (whose
 * screen a shake captures) and starts SensorService when an activity comes to the front.
 */
public class ShakeApplication extends Application {

    /**
     * Intent extra holding a screenshot file's path.
     */
    public static final String FILE_PATH = "file_path";

    /**
     * Weak, so recording the front activity never keeps it alive; both a null field and a cleared
     * reference read as none.
     */
    private WeakReference<Activity> mCurrentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered once per process; the callbacks arrive on the main thread.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                mCurrentActivity = new WeakReference<>(activity);
                // A running service is not started twice.
                startService(new Intent(activity, SensorService.class));
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Clears only when the paused activity is the recorded one, so a pause that
                // arrives after another activity's resume leaves the newer record in place.
                if (getCurrentActivity() == activity) {
                    mCurrentActivity = null;
                }
            }

            // The remaining callbacks are required by the interface and do nothing.
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * The resumed activity, or null when none is in front.
     */
    public Activity getCurrentActivity() {
        // Also null once the recorded activity has been collected.
        return mCurrentActivity == null ? null : mCurrentActivity.get();
    }
}
