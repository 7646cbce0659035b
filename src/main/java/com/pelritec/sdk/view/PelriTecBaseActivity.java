package com.pelritec.sdk.view;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.pelritec.sdk.model.PelriTecConfig;

/**
 * Activity 的基类
 */
public class PelriTecBaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 记录当前界面，Google 支付弹窗和网络请求（UserAgent）都从这里取 Activity
        PelriTecConfig.s_Activity = this;
    }
}
