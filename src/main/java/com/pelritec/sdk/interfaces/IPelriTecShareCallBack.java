/*
 * Listener for the start, result, cancel and error stages of a share action.
 */
package com.pelritec.sdk.interfaces;

public interface IPelriTecShareCallBack {
    void onStart();

    void onResult();

    void onCancel();

    void onError(Throwable t);
}
