/*
 * Plays the device's side for tests that run with Robolectric's paused main looper, where posted
 * work runs only when a test idles that looper. network fakes a Wi-Fi change and delivers its
 * broadcast. until and offMain keep idling the looper so answers from background threads
 * (SafeAsyncTask's pool, Volley) reach the main thread while a test waits. startedServices drains
 * the services an activity started.
 */
package com.jalvatec.easysport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests: the network state and its broadcast, waiting on the paused main
 * looper for what background threads hand to it, and the services started.
 */
public final class Host {
    private Host() {
    }

    /**
     * Sets Wi-Fi up or down and sends CONNECTIVITY_ACTION, as a device does when the network
     * changes (and at once to a new receiver).
     */
    public static void network(boolean wifiUp) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Wi-Fi info is built whether it is up or down, so getNetworkInfo(TYPE_WIFI) never
        // returns null. Mobile is removed, so Wi-Fi alone decides connectivity, and the active
        // network is null when Wi-Fi is down.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(wifiUp ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                wifiUp ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(manager).setActiveNetworkInfo(wifiUp ? wifi : null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling after the broadcast runs the receivers before network returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (frames included) until done holds, for at most 15 s. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        // A wall-clock deadline. Each round advances the looper's clock by 20 ms and runs whatever
        // is due, checks done right after, and then sleeps 20 ms of real time so worker threads
        // can post their results.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /** Runs a blocking call on a worker thread while the main looper delivers Volley's answers. */
    public static <T> T offMain(Callable<T> call) throws Exception {
        // Slot 0 holds the result and slot 1 the exception. Anything a thread writes before it
        // ends is visible once isAlive returns false, so no lock is needed.
        Object[] out = new Object[2];
        Thread thread = new Thread(() -> {
            try {
                out[0] = call.call();
            } catch (Exception e) {
                out[1] = e;
            }
        });
        thread.start();
        // Waiting with until rather than join keeps the looper running, so a call that blocks on
        // an answer delivered through the main thread can finish.
        until(() -> !thread.isAlive());
        if (out[1] != null) {
            throw (Exception) out[1];
        }
        @SuppressWarnings("unchecked") T result = (T) out[0];
        return result;
    }

    /** The class names of the services started since the last call. */
    public static List<String> startedServices(Activity activity) {
        List<String> names = new ArrayList<>();
        // getNextStartedService removes each intent it returns, so the loop drains the queue. Only
        // explicit intents are expected: a null component would throw here.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedService()) != null; ) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }
}
