/*
 * reset loads each listed class by name and clears its static state by reflection. Static
 * non-final reference fields are set to null, and static final maps are emptied. Primitive fields
 * and final fields that are not maps stay as they are. A listed class that cannot be found throws
 * ClassNotFoundException, so tearDown fails instead of leaving the list silently out of date.
 */
package com.jalvatec.easysport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Robolectric keeps one class loader for many tests, so the app's static singletons would carry
 * one test's context into the next. Each test clears them when it ends.
 */
public final class Singletons {
    private static final String[] HOLDERS = {
            "com.jalvatec.business.database.DatabaseHelper",
            "com.jalvatec.business.database.DatabaseManager",
            "com.jalvatec.business.core.CoreModule",
            "com.aigo.usermodule.business.UserModule",
            "com.jalvatec.easysport.alarm_service.AlarmHelper",
            "com.nostra13.universalimageloader.core.ImageLoader",
            "com.jalvatec.easysport.util.UpgradeHelper",
            "com.sina.weibo.sdk.api.share.WeiboShareSDK",
            "com.midero.library.feedback_module.FeedbackModule",
            "org.greenrobot.eventbus.EventBus",
            "io.paperdb.Paper",
            "com.bumptech.glide.Glide",
    };

    private Singletons() {
    }

    public static void reset() throws Exception {
        for (String name : HOLDERS) {
            // forName also initializes the class if it was not yet used, running its static
            // initializers before the fields are cleared.
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                // Static final fields are skipped because Field.set throws IllegalAccessException
                // on them even after setAccessible, and primitives are skipped because set(null,
                // null) on one throws IllegalArgumentException.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                } else if (Modifier.isStatic(field.getModifiers()) && Map.class.isAssignableFrom(field.getType())) {
                    // a final map of instances (Paper's books, bound to an earlier test's files) is emptied
                    field.setAccessible(true);
                    ((Map<?, ?>) field.get(null)).clear();
                }
            }
        }
    }
}
