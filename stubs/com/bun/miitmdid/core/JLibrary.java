// Stand-in for the MSA device-id SDK's JLibrary (not served by any registry here): InitEntry only notes that the
// library was loaded (the real one loads its native part); MdidSdkHelper does not depend on it.
package com.bun.miitmdid.core;

import android.content.Context;

public final class JLibrary {

    private static volatile boolean initialized;

    private JLibrary() {}

    public static void InitEntry(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
