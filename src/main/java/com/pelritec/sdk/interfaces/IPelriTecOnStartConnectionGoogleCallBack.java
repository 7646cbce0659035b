/*
 * Success-or-failure listener for starting a connection, with no details attached.
 */
package com.pelritec.sdk.interfaces;

public interface IPelriTecOnStartConnectionGoogleCallBack {

    void onStartConnectionSuccess();

    void onStartConnectionFailed();

}
