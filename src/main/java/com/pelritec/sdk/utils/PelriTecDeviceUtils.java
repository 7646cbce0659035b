package com.pelritec.sdk.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;

/**
 * PelriTec SDK的设备信息，通用部分在SGDeviceUtils；这里加上模拟器检测
 */
public class PelriTecDeviceUtils extends SGDeviceUtils {

    /**
     * 由系统属性判断是否模拟器
     */
    public static boolean isEmulators(Context context) {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase(Locale.ENGLISH).contains("vbox")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    /**
     * CPU是PC的（intel、amd），多为PC上开的模拟器
     */
    public static boolean isPcKernel(Context context) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                String lowerLine = line.toLowerCase(Locale.ENGLISH);
                if (lowerLine.contains("intel") || lowerLine.contains("amd")) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
        return false;
    }

    /**
     * 没有光线传感器，多为模拟器
     */
    public static Boolean notHasLightSensorManager(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor light = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_LIGHT);
        return light == null;
    }
}
