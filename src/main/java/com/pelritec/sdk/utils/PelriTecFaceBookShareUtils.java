/*
 * Supplies one lazily created Facebook CallbackManager that every caller shares; the holder class
 * builds it the first time getCallBackManager runs.
 */
package com.pelritec.sdk.utils;

import com.facebook.CallbackManager;

public class PelriTecFaceBookShareUtils {

    /**
     * 如果要使用分享功能，那么一定需要这个CallbackManager，它是管理分享回调的，单例模式，也可以new
     * @return
     */
    public static CallbackManager getCallBackManager() {
        return CallBackHolder.instance;
    }

    private static class CallBackHolder {
        private static final CallbackManager instance = CallbackManager.Factory.create();
    }
}
