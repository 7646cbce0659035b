/*
 * Shows a floating user-center button over other windows while the service runs, and opens the
 * main SDK activity when it is tapped. onCreate adds the view to the WindowManager, and onDestroy
 * removes it. It is a started-only service, because onBind returns null.
 */
package com.pelritec.sdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.pelritec.sdk.PelriTecGameSDK;
import com.pelritec.sdk.model.PelriTecConfig;
import com.pelritec.sdk.utils.PelriTecResourceUtil;
import com.pelritec.sdk.view.activity.PelriTecMainActivity;
import com.pelritec.sdk.weight.PelriTecToast;
import com.pelritec.sdk.weight.FloatView;

public class PelriTecFloatService extends Service implements View.OnClickListener{

    private WindowManager windowManager = null;
    private FloatView floatView  = null;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createFloatView();
    }

    @Override
    public void onDestroy() {
        // Relies on onCreate having set both fields. removeView detaches the overlay so it does
        // not outlive the service.
        windowManager.removeView(floatView);
        super.onDestroy();
    }

    private void createFloatView() {
        floatView = new FloatView(PelriTecFloatService.this.getApplicationContext());
        floatView.setOnClickListener(this);
        floatView.setImageResource(PelriTecResourceUtil.getDrawable(getApplicationContext(),"cx_user_center_selector"));

        windowManager = (WindowManager) (PelriTecFloatService.this.getApplicationContext()).getSystemService(Context.WINDOW_SERVICE);
        // This is the shared static params object from PelriTecGameSDK, not a copy. The settings
        // below, including x and y reset to 0, change it for every other user of that field.
        WindowManager.LayoutParams params = PelriTecGameSDK.windowParams;
        // On API 19 to 22 the window is TYPE_TOAST, on 23 to 25 it is TYPE_PHONE, and on 26 and
        // above it is TYPE_APPLICATION_OVERLAY. Below 19, whatever type windowParams already held
        // is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        params.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_TOUCH_MODAL passes touches outside the button to the windows beneath it.
        // FLAG_NOT_FOCUSABLE keeps key and input-method focus with the game.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (windowManager != null) {
            windowManager.addView(floatView,params);
        }

    }

    @Override
    public void onClick(View v) {
        // An account with an empty user name only gets the toast, and the activity is not opened.
        if(TextUtils.isEmpty(PelriTecConfig.user.getUserName())) {
            PelriTecToast.showMessage(getApplicationContext(),"抱歉，此账号不支持绑定账号");
            return;
        }
        Intent intent = new Intent(this, PelriTecMainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because a Service has no activity task; without it,
        // startActivity from this context throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PelriTecMainActivity.ACTION, PelriTecMainActivity.FLAG_FLOATCLICK);
        startActivity(intent);
    }
}
