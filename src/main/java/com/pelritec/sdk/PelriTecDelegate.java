/*
 * Two abstract callback bases. CommonResult lets callers report a result with or without a Bundle.
 * HttpRequestDelegate wraps each raw response in a PelriTecResponseJson before passing it to the
 * subclass.
 */
package com.pelritec.sdk;

import android.os.Bundle;

import com.pelritec.sdk.engine.PelriTecResponse;
import com.pelritec.sdk.engine.PelriTecResponseJson;
import com.pelritec.sdk.model.PelriTecResult;

@SuppressWarnings({"WeakerAccess", "unused"})
public class PelriTecDelegate {


    /**
     * 一般的结果处理
     */
    public static abstract class CommonResult {
        public final void onComplete(PelriTecResult result) {
            // Passes a fresh empty Bundle, so implementations never get a null Bundle from this
            // overload.
            onComplete(result, new Bundle());
        }

        public abstract void onComplete(PelriTecResult pelriTecResult, Bundle bundle);
    }

    /**
     * Http请求回调
     */
    public static abstract class HttpRequestDelegate {
        public void response(PelriTecResponse pelriTecResponse) {
            onComplete(new PelriTecResponseJson(pelriTecResponse));
        }

        public abstract void onComplete(PelriTecResponseJson pelriTecResponseJson);
    }

}
