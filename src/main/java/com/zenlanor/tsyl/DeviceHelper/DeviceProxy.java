package com.zenlanor.tsyl.DeviceHelper;

import android.app.Activity;

import com.pelritec.sdk.utils.PelriTecDeviceUtils;
import com.pelritec.sdk.utils.SGUtils;
import com.zenlanor.tsyl.SDKProxy.TOUnityPlayerActivity;
import com.zenlanor.tsyl.SDKProxy.Core.UnityBridge.UnityBridgeManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息，供Unity的OnCallDevice调用
 *
 */
public class DeviceProxy {

    private DeviceProxy() {
    }

    public static DeviceProxy getInstance() {
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static final DeviceProxy INSTANCE = new DeviceProxy();
    }

    /**
     * 返回设备信息JSON：deviceId, deviceModel, deviceBrand, osVersion, gameVersion, bundleId, network, ip, timezone, screen, battery
     */
    public void GetDeviceInfo(String param, final UnityBridgeManager.UnityCallbackFunc callback) {
        Activity activity = TOUnityPlayerActivity.getInstance();
        JSONObject info = new JSONObject();
        try {
            info.put("deviceId", PelriTecDeviceUtils.getOpenUDID(activity));
            info.put("deviceModel", PelriTecDeviceUtils.getDeviceModel());
            info.put("deviceBrand", PelriTecDeviceUtils.getDeviceBrand());
            info.put("osVersion", PelriTecDeviceUtils.getDeviceVersion());
            info.put("gameVersion", SGUtils.getGameVersion(activity));
            info.put("bundleId", SGUtils.getGamePkgName(activity));
            info.put("network", PelriTecDeviceUtils.getConnectTypes(activity));
            info.put("ip", PelriTecDeviceUtils.getIPAddress(true));
            info.put("timezone", PelriTecDeviceUtils.getTimeZone());
            info.put("screen", PelriTecDeviceUtils.getDevicePixels(activity));
            info.put("battery", PelriTecDeviceUtils.getBattery(activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.Invoke(info.toString());
    }
}
