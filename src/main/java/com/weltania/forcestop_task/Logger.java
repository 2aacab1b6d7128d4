/*
 * Static on/off switch for info-level logging under one shared tag. Messages are dropped until
 * setEnabled(true), and the tag should be set before then.
 */
package com.weltania.forcestop_task;

import android.util.Log;

public class Logger {
    private static String tag;
    private static boolean enabled;

    public static void setTag(String tag) {
        Logger.tag = tag;
    }

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void log(String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }
}
