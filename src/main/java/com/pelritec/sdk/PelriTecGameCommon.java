/*
 * Checks a game setting and copies its values into the static fields of PelriTecConfig, keeping
 * the callback for subclasses. It also provides empty lifecycle hooks for subclasses to override.
 * initConfig has to succeed before that shared config holds this game's values. Of the shown
 * hooks, only onDestroy does anything: it hides the float when PelriTecConfig.isShowFloat is set.
 */
package com.pelritec.sdk;

import android.app.Activity;
import android.content.Intent;

import com.pelritec.sdk.interfaces.IPelriTecCallBack;
import com.pelritec.sdk.interfaces.IPelriTecGameLifecycle;
import com.pelritec.sdk.model.PelriTecConfig;
import com.pelritec.sdk.model.PelriTecGameSetting;
import com.pelritec.sdk.utils.PelriTecUtils;

class PelriTecGameCommon implements IPelriTecGameLifecycle {

    protected IPelriTecCallBack callBack;

    void initConfig(PelriTecGameSetting setting, IPelriTecCallBack callBack) throws Exception {
        // Game id and sign key are required. If either is null or empty, the method throws before
        // changing any state, so the earlier callback and config stay in place.
        if (PelriTecUtils.isNullOrEmpty(setting.getGameId()) ||
                PelriTecUtils.isNullOrEmpty(setting.getSignKey())) {
            throw new Exception("参数异常");
        }
        this.callBack = callBack;
        PelriTecConfig.gameId = setting.getGameId();
        PelriTecConfig.signKey = setting.getSignKey();
        PelriTecConfig.partner = setting.getPartner();
        PelriTecConfig.isDebug = setting.isDebug();
        PelriTecConfig.orientation = setting.getOrientation();
        // A null or empty optional id is stored as an empty string instead of null.
        PelriTecConfig.advertiseId = PelriTecUtils.isNullOrEmpty(setting.getAdvertiseId()) ? "" : setting.getAdvertiseId();
        PelriTecConfig.advertise_Child_Id = PelriTecUtils.isNullOrEmpty(setting.getAdvertise_Child_Id()) ? "" : setting.getAdvertise_Child_Id();
        PelriTecConfig.channel = !PelriTecUtils.isNullOrEmpty(setting.getChannel()) ? setting.getChannel() : "";
        PelriTecConfig.isSupportLogout = setting.isSupportLogout();
    }

    @Override
    public void onCreate(Activity activity) {
        //留给子类继承
    }

    @Override
    public void onStart(Activity activity) {
        //留给子类继承
    }

    @Override
    public void onResume(Activity activity) {
        //留给子类继承
    }

    @Override
    public void onPause(Activity activity) {
        //留给子类继承
    }

    @Override
    public void onStop(Activity activity) {
        //留给子类继承
    }

    @Override
    public void onDestroy(Activity activity) {
        // The float is hidden only when the shared flag says it is showing; otherwise no hide call
        // is made.
        if (PelriTecConfig.isShowFloat) {
            PelriTecGameSDK.getInstance().hideFloat(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        //留给子类继承
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        //留给子类继承
    }

}
