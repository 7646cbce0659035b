package com.pelritec.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.pelritec.sdk.PelriTecConstant;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 设备信息（SG框架与PelriTec SDK共用，PelriTecDeviceUtils继承它）
 */
public class SGDeviceUtils {

    private static final String UDID_SP = "pelritec_openudid";
    private static final String UDID_KEY = "openudid";
    private static String sOpenUDID;

    /**
     * 设备唯一标识：首次生成后保存在本地，之后不变
     */
    public static synchronized String getOpenUDID(Context context) {
        if (sOpenUDID != null) {
            return sOpenUDID;
        }
        Context ctx = SGUtils.appContext(context);
        if (ctx == null) {
            return "";
        }
        SharedPreferences sp = ctx.getSharedPreferences(UDID_SP, Context.MODE_PRIVATE);
        String udid = sp.getString(UDID_KEY, null);
        if (SGUtils.isNullOrEmpty(udid)) {
            String androidId = getLocalAndroidId(ctx);
            udid = SGUtils.md5(SGUtils.isNullOrEmpty(androidId) || "9774d56d682e549c".equals(androidId)
                    ? UUID.randomUUID().toString() : androidId);
            sp.edit().putString(UDID_KEY, udid).apply();
        }
        sOpenUDID = udid;
        return udid;
    }

    public static String getLocalAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * IMEI，无权限或系统不提供时为空
     */
    @SuppressWarnings("deprecation")
    public static String getLocalDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (addr.isLoopbackAddress()) {
                        continue;
                    }
                    String host = addr.getHostAddress();
                    boolean isIPv4 = addr instanceof Inet4Address;
                    if (useIPv4 && isIPv4) {
                        return host;
                    }
                    if (!useIPv4 && !isIPv4) {
                        int zone = host.indexOf('%');
                        return (zone < 0 ? host : host.substring(0, zone)).toUpperCase(Locale.ENGLISH);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getMACAddress(Context context) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(intf.getName())) {
                    continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    sb.append(String.format("%02X:", b));
                }
                return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static WifiInfo getWifiInfo(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wm == null ? null : wm.getConnectionInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getWifiSSID(Context context) {
        WifiInfo info = getWifiInfo(context);
        String ssid = info == null ? null : info.getSSID();
        return ssid == null ? "" : ssid.replace("\"", "");
    }

    public static String getWifiBSSID(Context context) {
        WifiInfo info = getWifiInfo(context);
        String bssid = info == null ? null : info.getBSSID();
        return bssid == null ? "" : bssid;
    }

    /**
     * 运营商代码，如46000
     */
    public static String getSimTypeNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String op = tm == null ? null : tm.getSimOperator();
            return op == null ? "" : op;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 运营商：移动、联通、电信
     */
    public static String getSimType(Context context) {
        String op = getSimTypeNumber(context);
        PelriTecConstant.SIM_TYPE type;
        if (SGUtils.isNullOrEmpty(op)) {
            type = PelriTecConstant.SIM_TYPE.NONE;
        } else if (op.equals("46000") || op.equals("46002") || op.equals("46004") || op.equals("46007")) {
            type = PelriTecConstant.SIM_TYPE.CMCC;
        } else if (op.equals("46001") || op.equals("46006") || op.equals("46009")) {
            type = PelriTecConstant.SIM_TYPE.CUCC;
        } else if (op.equals("46003") || op.equals("46005") || op.equals("46011")) {
            type = PelriTecConstant.SIM_TYPE.CTCC;
        } else {
            type = PelriTecConstant.SIM_TYPE.UNKNOWN;
        }
        return type.name();
    }

    /**
     * 网络类型：wifi、mobile、none
     */
    @SuppressWarnings("deprecation")
    public static String getConnectTypes(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        } catch (Exception e) {
            return "none";
        }
    }

    public static String getDevicePixels(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * 电量百分比，取不到时为-1
     */
    public static int getBattery(Context context) {
        Intent intent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent == null) {
            return -1;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return (level < 0 || scale <= 0) ? -1 : level * 100 / scale;
    }

    public static boolean isAppInstall(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
