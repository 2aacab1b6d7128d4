package com.weltania.forcestop_task.stubs;

import android.os.IBinder;
import android.os.ServiceManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Android's servicemanager: Robolectric drops what is added, so this
 * shadow keeps it for getService and leaves every other name to Robolectric's shadow.
 */
@Implements(value = ServiceManager.class, isInAndroidSdk = false)
public class ShadowHostServiceManager extends ShadowServiceManager {
    private static final Map<String, IBinder> added = new ConcurrentHashMap<>();

    @Implementation
    protected static void addService(String name, IBinder service, boolean allowIsolated,
            int dumpPriority) {
        // Ignores allowIsolated and dumpPriority, which Android's servicemanager uses. Adding a
        // name again replaces the earlier binder.
        added.put(name, service);
    }

    @Implementation
    protected static IBinder getService(String name) {
        IBinder service = added.get(name);
        return service != null ? service : ShadowServiceManager.getService(name);
    }

    /** Robolectric calls no resetter of a custom shadow: tests call this one after each. */
    public static void clear() {
        added.clear();
    }
}
