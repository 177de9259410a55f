/*
 * Each level passes the message through String.valueOf, so a null message is logged as the text
 * null instead of reaching Log as null.
 */
package com.velnozo.ln;

import android.util.Log;

/**
 * Short static logging calls, written to android.util.Log under one tag.
 */
public class Ln {
    private static final String TAG = "Ln";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void v(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
