/*
 * Holds the single SDK proxy the app uses. The first SetSdkProxyType call creates the given
 * BaseSdkProxy subclass through its no-argument constructor, stores the activity on it and hands
 * it to UnityBridgeManager, so Unity calls reach it. Later calls only replace the stored class,
 * and GetSdkProxy returns the instance.
 */
package com.zenlanor.tsyl.SDKProxy.Core;

import android.app.Activity;
import android.util.Log;

import com.zenlanor.tsyl.SDKProxy.Core.Base.BaseSdkProxy;
import com.zenlanor.tsyl.SDKProxy.Core.UnityBridge.UnityBridgeManager;

/**
 * 渠道管理类
 *
 */
public class SdkProxyFactory {

    static Class<? extends BaseSdkProxy> sdkProxyCls;
    static BaseSdkProxy sdkProxy;

    public static void SetSdkProxyType(Class<? extends BaseSdkProxy> cls, Activity ctx) {
        sdkProxyCls = cls;

        if (sdkProxy == null) {
            try {
                sdkProxy = sdkProxyCls.newInstance();
                sdkProxy.context = ctx;
            } catch (InstantiationException e) {
                // If creation fails, sdkProxy stays null and the bridge is still given null.
                Log.e("SdkProxyFactory", "InstantiationException: " + e.toString());
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                Log.e("SdkProxyFactory", "IllegalAccessException: " + e.toString());
                e.printStackTrace();
            }
            UnityBridgeManager.getInstance().setSdkProxyObj(sdkProxy);
        }
    }

    public static BaseSdkProxy GetSdkProxy() {
        return sdkProxy;
    }
}
