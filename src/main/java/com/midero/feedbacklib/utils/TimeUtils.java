/*
 * Formats timestamps for display, in the device's default time zone and locale.
 */
package com.midero.feedbacklib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts of the feedback screens.
 */
public class TimeUtils {

    /**
     * Milliseconds since the epoch as local "yyyy-MM-dd HH:mm".
     */
    public static String getTimeStr(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
