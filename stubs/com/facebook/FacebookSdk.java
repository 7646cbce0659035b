// Stand-in for the Facebook Android SDK's FacebookSdk (not served by any registry here): sdkInitialize has nothing to
// set up, as no other stand-in depends on it.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {}

    public static void sdkInitialize(Context context) {
    }
}
