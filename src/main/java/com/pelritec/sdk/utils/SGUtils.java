package com.pelritec.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;

import com.pelritec.game.utils.SGLog;
import com.pelritec.sdk.PelriTecConstant;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 通用工具（SG框架与PelriTec SDK共用，PelriTecUtils继承它）
 */
public class SGUtils {

    // initStaticInfo 时保存的应用Context，供不带Context的调用使用
    private static Context sAppContext;

    public static void initStaticInfo(Context context) {
        if (context != null) {
            sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    static Context appContext(Context context) {
        return context != null ? context : sAppContext;
    }

    public static void enableDebug(boolean enable) {
        SGLog.isDebug = enable;
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean floatEqual(float a, float b) {
        return Math.abs(a - b) < 0.000001f;
    }

    /**
     * 32位小写md5
     */
    public static String md5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest((str == null ? "" : str).getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, bytes));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 秒级时间戳
     */
    public static String timestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static void addVersionInfo(Bundle bundle) {
        bundle.putString(PelriTecConstant.S_SDK_PLATFORM, PelriTecConstant.PT_REGIST_SRC_NAME);
        bundle.putString(PelriTecConstant.S_SDK_VERSION, PelriTecConstant.SDK_VERSION);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getGamePkgName() {
        return getGamePkgName(null);
    }

    public static String getGamePkgName(Context context) {
        Context ctx = appContext(context);
        return ctx == null ? "" : ctx.getPackageName();
    }

    public static String getGameVersion(Context context) {
        Context ctx = appContext(context);
        if (ctx == null) {
            return "";
        }
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
