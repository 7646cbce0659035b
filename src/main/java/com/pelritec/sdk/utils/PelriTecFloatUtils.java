/*
 * Decides whether the floating button may show: the static switch must be on, and from Android M
 * onward the overlay permission must also be granted.
 */
package com.pelritec.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class PelriTecFloatUtils {
    // 是否打开悬浮按钮的开关
    private static boolean isOn = true;

    // 悬浮框是否可以显示（开关打开且有悬浮窗权限）
    public static boolean getFloatState(Context context) {
        if (!isOn) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }

        return true;
    }
}
