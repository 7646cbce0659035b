package com.zenlanor.tsyl.SDKProxy;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayerActivity;
import com.zenlanor.tsyl.SDKProxy.Core.SdkProxyFactory;

/**
 * Unity的Activity：创建渠道代理，并把生命周期交给它
 *
 */
public class TOUnityPlayerActivity extends UnityPlayerActivity {

    private static TOUnityPlayerActivity instance;

    public static TOUnityPlayerActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        SdkProxyFactory.SetSdkProxyType(PelriTecSdkProxy.class, this);
        SdkProxyFactory.GetSdkProxy().context = this;
        SdkProxyFactory.GetSdkProxy().onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SdkProxyFactory.GetSdkProxy().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkProxyFactory.GetSdkProxy().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkProxyFactory.GetSdkProxy().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SdkProxyFactory.GetSdkProxy().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SdkProxyFactory.GetSdkProxy().onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkProxyFactory.GetSdkProxy().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SdkProxyFactory.GetSdkProxy().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        SdkProxyFactory.GetSdkProxy().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        SdkProxyFactory.GetSdkProxy().onBackPressed();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return SdkProxyFactory.GetSdkProxy().onKeyUp(keyCode, event);
    }
}
