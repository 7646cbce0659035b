/*
 * Starts the Facebook SDK, MiitHelper's device-id request and PelriTecAdjustUtils when the process
 * starts. It keeps the id passed to MiitHelper's callback in a static field that getOaid() reads.
 */
package com.pelritec.sdk;

import android.app.Application;
import android.content.Context;

import com.bun.miitmdid.core.JLibrary;
import com.pelritec.sdk.utils.PelriTecAdjustUtils;
import com.pelritec.sdk.utils.MiitHelper;
import com.facebook.FacebookSdk;

public class PelriTecApplication extends Application {

    /**
     * Holds the four-character string "null", not a Java null, until OnIdsValid assigns a value.
     */
    private static String oaid = "null";

    public static String getOaid() {
        return oaid;
    }

    private MiitHelper.AppIdsUpdater mAppIdsUpdater = new MiitHelper.AppIdsUpdater() {
        @Override
        public void OnIdsValid(String oaid) {
            PelriTecApplication.oaid = oaid;
        }
    };

    @Override
    public void onCreate() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        super.onCreate();
        MiitHelper miitHelper = new MiitHelper(mAppIdsUpdater);
        miitHelper.getDeviceIds(getApplicationContext());
        // Adjust tracking initialization
        PelriTecAdjustUtils.initAdjustApplication(this);
        PelriTecAdjustUtils.setAdjustCallbacks(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            // Runs from attachBaseContext, before onCreate; an Exception is printed and startup
            // goes on.
            JLibrary.InitEntry(base);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
