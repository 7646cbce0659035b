// Stand-in for the MSA device-id SDK's JLibrary (not served by any registry here): the real InitEntry loads the
// library's native part; the stand-in has none, and MdidSdkHelper does not depend on it.
package com.bun.miitmdid.core;

import android.content.Context;

public final class JLibrary {

    private JLibrary() {}

    public static void InitEntry(Context context) {
    }
}
