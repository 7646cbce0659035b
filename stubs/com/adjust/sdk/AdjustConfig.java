// Stand-in for the Adjust SDK's AdjustConfig (not served by any registry here): app token and environment, which the
// stand-in Adjust, sending nothing, does not read.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {

    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    public AdjustConfig(Context context, String appToken, String environment) {
    }
}
