// Stand-in for the MSA device-id SDK's MdidSdkHelper (not served by any registry here). InitSdk derives the ids from
// the device's Settings.Secure ANDROID_ID: OAID = a name-based UUID of it (stable per device), VAID and AAID also from
// the package name (stable per app). It calls the listener at once and returns 0; a device without an ANDROID_ID is
// not supported: the listener gets isSupport=false with empty ids and InitSdk returns INIT_ERROR_DEVICE_NOSUPPORT.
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
        Supplier supplier = supported
                ? new Supplier(uuid("oaid|" + androidId),
                        uuid("vaid|" + androidId + "|" + context.getPackageName()),
                        uuid("aaid|" + androidId + "|" + context.getPackageName()))
                : new Supplier("", "", "");
        if (isLogOn) {
            System.out.println("[MSA] supported=" + supported + " oaid=" + supplier.getOAID());
        }
        listener.OnSupport(supported, supplier);
        return supported ? 0 : ErrorCode.INIT_ERROR_DEVICE_NOSUPPORT;
    }

    private static String uuid(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }

    private static final class Supplier implements IdSupplier {
        private final String oaid;
        private final String vaid;
        private final String aaid;

        Supplier(String oaid, String vaid, String aaid) {
            this.oaid = oaid;
            this.vaid = vaid;
            this.aaid = aaid;
        }

        @Override
        public boolean isSupported() {
            return !oaid.isEmpty();
        }

        @Override
        public String getOAID() {
            return oaid;
        }

        @Override
        public String getVAID() {
            return vaid;
        }

        @Override
        public String getAAID() {
            return aaid;
        }

        @Override
        public void shutDown() {
        }
    }
}
