/*
 * Routes messages between Unity and native Java in both directions. OnCallSDK and OnCallDevice
 * look up a public method named by Unity on the SDK proxy or the device proxy and invoke it with
 * the string payload. CallUnity sends a result back to Unity as JSON holding funcName and strData,
 * addressed to OnNativeCall on the NativeBridgeManager object, on the UI thread. SDK calls do
 * nothing until setSdkProxyObj has supplied a proxy, while the device proxy is fetched once when
 * the singleton is built.
 */
package com.zenlanor.tsyl.SDKProxy.Core.UnityBridge;

import android.util.Log;

import com.zenlanor.tsyl.DeviceHelper.DeviceProxy;
import com.zenlanor.tsyl.SDKProxy.TOUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * unity桥接管理类
 *
 */
public class UnityBridgeManager {

    String BRIDGE_OBJ_NAME = "NativeBridgeManager";

    // sdkProxyObj， 回调当前的SDKPROXY
    private Object sdkProxyObj;
    private Object deviceProxyObj;

    public void setSdkProxyObj(Object sdkProxyObj) {
        this.sdkProxyObj = sdkProxyObj;
    }

    private UnityBridgeManager() {
        deviceProxyObj = DeviceProxy.getInstance();
    }

    /**
     * The holder class delays building the instance until the first call, and class initialization
     * makes that happen only once.
     */
    public static final UnityBridgeManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static final UnityBridgeManager INSTANCE = new UnityBridgeManager();
    }

    ;

    public void CallUnity(final String funcName, final String strData) {
        // Posting to the activity's UI thread means the message is sent from there, whichever
        // thread the caller or callback ran on.
        TOUnityPlayerActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONObject data = new JSONObject();
                    data.put("funcName", funcName);
                    data.put("strData", strData);
                    UnityPlayer.UnitySendMessage(BRIDGE_OBJ_NAME, "OnNativeCall", data.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*
     * 通过反射调用SDK代理的同名方法，优先调用带回调的版本。
     */
    public void OnCallSDK(final String funcName, String strData) {
        // Calls made before a proxy is set, or with an empty or null name, are dropped without
        // logging.
        if (sdkProxyObj != null && funcName != null && funcName.length() > 0) {
            try {
                Class<?> ownerClass = sdkProxyObj.getClass();
                try {
                    // The form that takes a callback is tried first. Its callback answers Unity
                    // under the same funcName, so the reply to a call named "Login" also comes
                    // back as "Login".
                    Method method = ownerClass.getMethod(funcName, String.class, UnityCallbackFunc.class);
                    method.invoke(sdkProxyObj, strData, new UnityCallbackFunc() {
                        @Override
                        public void Invoke(String result) {
                            CallUnity(funcName, result);
                        }
                    });
                } catch (NoSuchMethodException e) {
                    // The single-string form is used only when no callback form exists; if neither
                    // exists, the outer catch logs the NoSuchMethodException.
                    Method method = ownerClass.getMethod(funcName, String.class);
                    method.invoke(sdkProxyObj, strData);
                }
            } catch (IllegalAccessException e) {
                Log.e("UnityBridgeManager", "IllegalAccessException: " + e.toString());
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                // Exceptions thrown inside the proxy method arrive wrapped here and are only
                // logged.
                Log.e("UnityBridgeManager", "InvocationTargetException: " + e.toString());
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                Log.e("UnityBridgeManager", "NoSuchMethodException: " + e.toString());
                e.printStackTrace();
            }
        }
    }

    public void OnCallDevice(final String funcName, String strData) {

        // Uses the same lookup order as OnCallSDK, against the DeviceProxy instance.
        if (deviceProxyObj != null && funcName != null && funcName.length() > 0) {
            try {
                Class<?> ownerClass = deviceProxyObj.getClass();
                try {
                    Method method = ownerClass.getMethod(funcName, String.class, UnityCallbackFunc.class);

                    method.invoke(deviceProxyObj, strData, new UnityCallbackFunc() {
                        public void Invoke(String result) {
                            CallUnity(funcName, result);
                        }
                    });
                } catch (NoSuchMethodException e) {
                    Method method = ownerClass.getMethod(funcName, String.class);
                    method.invoke(deviceProxyObj, strData);
                }
            } catch (IllegalAccessException e) {
                Log.e("UnityBridgeManager", "IllegalAccessException: " + e.toString());
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                Log.e("UnityBridgeManager", "InvocationTargetException: " + e.toString());
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                Log.e("UnityBridgeManager", "NoSuchMethodException: " + e.toString());
                e.printStackTrace();
            }
        }
    }

    public interface UnityCallbackFunc {
        void Invoke(String result);
    }
}
