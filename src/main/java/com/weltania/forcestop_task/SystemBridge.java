/*
 * Obtains a system Context once and keeps it in a static field, so broadcasts can be sent from a
 * process started outside the app framework. init must run before sendBroadcast.
 */
package com.weltania.forcestop_task;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

public class SystemBridge {
    private static Context context;

    public static void init() {
        // prepareMainLooper throws if a main looper already exists, hence the check.
        if (Looper.getMainLooper() == null) {
            Looper.prepareMainLooper();
        }
        ActivityThread thread = ActivityThread.currentActivityThread();
        if (thread == null) {
            thread = ActivityThread.systemMain();
        }
        context = thread.getSystemContext();
    }

    public static void sendBroadcast(Intent intent) {
        context.sendBroadcast(intent);
    }
}
