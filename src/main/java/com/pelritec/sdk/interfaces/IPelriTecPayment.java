/*
 * Single payment entry point that reports its result back through an IPelriTecCallBack.
 */
package com.pelritec.sdk.interfaces;

import android.app.Activity;
import android.os.Bundle;

import com.pelritec.sdk.model.PelriTecPayInfo;

public interface IPelriTecPayment {
    void pay(Activity activity, PelriTecPayInfo payInfo, Bundle bundle, IPelriTecCallBack callback);
}
