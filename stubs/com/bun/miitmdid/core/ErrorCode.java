// Stand-in for the MSA device-id SDK's ErrorCode (not served by any registry here): the codes InitSdk may return
// besides 0 (= ids given to the listener).
package com.bun.miitmdid.core;

public final class ErrorCode {
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
    public static final int INIT_HELPER_CALL_ERROR = 1008615;

    private ErrorCode() {}
}
