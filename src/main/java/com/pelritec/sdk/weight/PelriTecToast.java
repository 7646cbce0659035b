package com.pelritec.sdk.weight;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示框：可在任意线程调用，统一切到主线程显示
 */
public class PelriTecToast {

    private static Toast mToast;
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    public static void showMessage(final Context context, final String message) {
        if (context == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(context, message);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(context, message);
                }
            });
        }
    }

    private static void show(Context context, String message) {
        // 取消上一条，避免提示排队
        if (mToast != null) {
            mToast.cancel();
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mToast = Toast.makeText(appContext, message, Toast.LENGTH_SHORT);
        mToast.show();
    }
}
