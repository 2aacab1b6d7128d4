package com.weltania.forcestop_task.stubs;

import android.ddm.DdmHandleAppName;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Android's DDM server, which Robolectric lacks: the app name chunk
 * that DdmHandleAppName would send is dropped.
 */
@Implements(value = DdmHandleAppName.class, isInAndroidSdk = false)
public class ShadowDdmHandleAppName {

    @Implementation
    protected static void sendAPNM(String appName, String pkgName, int userId) {
    }
}
