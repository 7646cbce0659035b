/*
 * Game-facing entry points: login and logout each take an Activity and a Bundle, while fixed and
 * unfixed payments each take a PelriTecPayInfo.
 */
package com.pelritec.sdk.interfaces;

import android.app.Activity;
import android.os.Bundle;

import com.pelritec.sdk.model.PelriTecPayInfo;

public interface IPelriTecGameBase {
    void login(Activity activity, Bundle bundle);

    void logout(Activity activity, Bundle bundle);

    void payFixed(Activity activity, PelriTecPayInfo paramsInfo);

    void payUnFixed(Activity activity, PelriTecPayInfo paramsInfo);
}
