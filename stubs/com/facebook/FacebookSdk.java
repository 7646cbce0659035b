// Stand-in for the Facebook Android SDK's FacebookSdk (not served by any registry here): sdkInitialize keeps the
// application context and reads the app id from the manifest meta-data "com.facebook.sdk.ApplicationId", if any.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class FacebookSdk {

    private static volatile boolean initialized;
    private static volatile String applicationId;

    private FacebookSdk() {}

    public static synchronized void sdkInitialize(Context context) {
        if (context == null) {
            return;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("com.facebook.sdk.ApplicationId") != null) {
                applicationId = String.valueOf(info.metaData.get("com.facebook.sdk.ApplicationId"));
            }
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            // no meta-data: the app id stays unknown
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getApplicationId() {
        return applicationId;
    }
}
