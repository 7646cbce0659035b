// Stand-in for the MSA device-id SDK's MdidSdkHelper (not served by any registry here). InitSdk derives the OAID from
// the device's Settings.Secure ANDROID_ID: a name-based UUID of it (stable per device). It calls the listener at once
// and returns 0; a device without an ANDROID_ID is not supported: the listener gets isSupport=false with an empty id
// and InitSdk returns INIT_ERROR_DEVICE_NOSUPPORT.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class MdidSdkHelper {

    private MdidSdkHelper() {}

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        if (context == null || listener == null) {
            return ErrorCode.INIT_HELPER_CALL_ERROR;
        }
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (RuntimeException e) {
            // no id readable: not supported
        }
        boolean supported = androidId != null && !androidId.isEmpty();
        String oaid = supported
                ? UUID.nameUUIDFromBytes(("oaid|" + androidId).getBytes(StandardCharsets.UTF_8)).toString() : "";
        if (isLogOn) {
            System.out.println("[MSA] supported=" + supported + " oaid=" + oaid);
        }
        listener.OnSupport(supported, () -> oaid);
        return supported ? 0 : ErrorCode.INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
