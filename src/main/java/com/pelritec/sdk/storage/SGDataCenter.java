/*
 * Collects game analytics events, encodes each as a URL-encoded key=value string and queues it in
 * the local SGDBDataCenter database. A timer uploads the queue in batches. The logging methods
 * build an ordered field map, fill it through the shared addCommonInfo helpers, turn it into a
 * string with getBundleString and store it as a timestamped DCBean. The periodic upload started by
 * init(context, each, duration) posts up to mMaxCountOnce recent beans as a JSON array and deletes
 * them only after a successful reply. A second task reports playtime, and logActive2 posts its
 * event at once instead of queueing it.
 */
package com.pelritec.sdk.storage;

import android.content.Context;
import android.os.Bundle;

import com.pelritec.sdk.PelriTecConstant;
import com.pelritec.sdk.net.SGDataJson;
import com.pelritec.game.config.SGConfig;
import com.pelritec.game.interf.SGHttpRequestDelegate;
import com.pelritec.game.model.SGRoleParam;
import com.pelritec.game.model.SGUser;
import com.pelritec.game.model.SGVar;
import com.pelritec.game.utils.SGLog;
import com.pelritec.sdk.PelriTecApplication;
import com.pelritec.sdk.model.DCBean;
import com.pelritec.sdk.net.SGHttpClient;
import com.pelritec.sdk.net.SGResponseJson;
import com.pelritec.sdk.utils.PelriTecDeviceUtils;
import com.pelritec.sdk.utils.SGDeviceUtils;
import com.pelritec.sdk.utils.SGUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class SGDataCenter {
    private Context mContext;
    /**
     * Batch size: the most beans read from the database and sent in one upload.
     */
    private int mMaxCountOnce = 10;
    /**
     * Upload period in milliseconds, used as the fixed rate of the upload task.
     */
    private int mDuration = 30000;
    /**
     * Executor that runs both periodic tasks. It is replaced on each startPost.
     */
    private ScheduledExecutorService mTimer;
    /**
     * Set while a batch request is in flight and cleared in its completion callback, so a tick
     * that fires in between returns early instead of sending the same rows again.
     */
    private boolean mIsUploading = false;
    /**
     * The holder idiom creates the singleton lazily, on the first getInstance call, and relies on
     * class loading for thread-safe initialization.
     */
    private static class SGDataCenterHolder {
        private final static SGDataCenter instance = new SGDataCenter();
    }

    private SGDataCenter() { }
    public static SGDataCenter getInstance() {
        return SGDataCenterHolder.instance;
    }

    /**
     * Only stores the context and does not start uploading. Events can still be queued, because
     * the logging methods take their own context for the database.
     */
    public void init(Context context) {
        mContext = context;
        Objects.requireNonNull(context, "Context can not be null");
    }

    /**
     * Invalid arguments keep the defaults: init(ctx, 0, 500) uses batches of 10 every 30000 ms,
     * because each <= 0 and duration < 1000 are both rejected. Then it starts the timers.
     */
    public void init(Context context, int each, int duration) {
        mMaxCountOnce = each <= 0 ? mMaxCountOnce : each;
        mDuration = duration < 1000 ? mDuration : duration;
        init(context);
        startPost();
    }

    /**
     * Stops any earlier executor first, so calling init again does not leave two sets of periodic
     * tasks running.
     */
    private void startPost() {
        stopPost();
        ScheduledExecutorService executor = mTimer = Executors.newScheduledThreadPool(2);
        Runnable uploadTask = new Runnable() {
            public void run() {
                postData();
            }
        };

        Runnable onlineTimeTask = new Runnable() {
            public void run() {
                postOnlineTimeData();
            }
        };
        // The first upload runs immediately, with delay 0, and then every mDuration ms.
        executor.scheduleAtFixedRate(uploadTask, 0, mDuration, TimeUnit.MILLISECONDS);
        // Playtime is reported 5 s after start and then every 300000 ms. That is 300 s, the same
        // value postOnlineTimeData sends as "duration".
        executor.scheduleAtFixedRate(onlineTimeTask, 5000, 300000, TimeUnit.MILLISECONDS);
    }

    /**
     * shutdown stops later periodic runs by default, but lets a run already in progress finish.
     */
    public void stopPost() {
        if (mTimer != null) {
            mTimer.shutdown();
        }
    }

    /**
     * One upload tick. It reads a batch, posts it, and on an OK reply removes exactly those beans.
     * Otherwise they stay in the database for a later tick.
     */
    private void postData() {
        // Throws if no context was stored, since the database lookup below needs it.
        checkHasInited();
        if (mIsUploading) {
            return;
        }
        final DCBean[] beans = SGDBDataCenter.getInstance(mContext).queryRecent(mMaxCountOnce);
        // An empty queue ends the tick without setting the in-flight flag.
        if (beans == null || beans.length == 0) {
            return;
        }
        mIsUploading = true;
        JSONArray array = new JSONArray();
        for (DCBean bean : beans) {
            array.put(bean.getInfo());
        }
        Bundle bundle = new Bundle();
        bundle.putString("data", array.toString());
        // The JSON array of bean info strings is sent under the single form field "data".
        new SGHttpClient().postAsync(SGConfig.instance().getUploadLogURL(), bundle, new SGHttpRequestDelegate() {
            @Override
            public void onComplete(SGResponseJson responseJson) {
                // Parses the reply body. Only a reply that isOK deletes the rows, so a failed send
                // leaves them queued.
                SGDataJson jsonData = new SGDataJson().init(responseJson.bodyString(), false);
                if (jsonData.isOK()) {
                    SGDBDataCenter.getInstance(mContext).delete(beans);
                }
                mIsUploading = false;
            }
        });
    }
    /**
     * Reports a fixed 300-second playtime slice for the current user.
     */
    private void postOnlineTimeData() {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("game", SGVar.productId);
        map.put("uid", SGVar.meUser.getUid());
        map.put("adChannelId", SGVar.advertiseId);
        map.put("adChannelChildId", SGVar.adChannelChildId);
        // Locale.ENGLISH keeps lowercasing independent of the device language.
        map.put("platform", SGVar.channel.toLowerCase(Locale.ENGLISH));
        map.put("deviceId", SGDeviceUtils.getOpenUDID(mContext));
        map.put("duration", 300);

        JSONObject dataJson = new JSONObject(map);
        Bundle bundle = new Bundle();
        bundle.putString("data", dataJson.toString());
        // The signature is the MD5 of the exact JSON text with a fixed salt appended, so the
        // "data" string must stay byte-for-byte the one that was signed.
        bundle.putString("sign", SGUtils.md5(dataJson.toString() + "YOUR_SIGN_SALT"));
        // Nothing is sent while the user has an empty uid.
        if(SGVar.meUser.getUid().equals("")){
            return;
        }
        new SGHttpClient().postAsync(SGConfig.reportOnlineTimeURL, bundle, new SGHttpRequestDelegate() {
            @Override
            public void onComplete(SGResponseJson responseJson) {
            }
        });
    }
    /**
     * Guard for code that needs the stored context.
     */
    private void checkHasInited() {
        if (mContext == null) {
            throw new RuntimeException("SGDataCenter has not been inited,Context is null");
        }
    }

    /**
     * Queues an activation event with common and extra device fields, plus emulator flags.
     */
    public void logActive(Context context) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("func", "logActive");
        addCommonInfo(mContext, map);
        addDevicesInfo(mContext, map);
        //检测模拟器
        boolean isEmulator =  PelriTecDeviceUtils.isEmulators(context);
        //检测是否为pc开的模拟器
        boolean isPcKernel =  PelriTecDeviceUtils.isPcKernel(context);
        //检测是否没有光线传感器
        Boolean noLightSensor =  PelriTecDeviceUtils.notHasLightSensorManager(context);
        // OSType says whether the device is judged an emulator, and OSBasis says which check
        // decided it.
        String basis = "";
        String osType = "";
        //模拟器判定条件，按优先级取第一个命中的依据
        if(isEmulator){
            basis = "devices";
            osType = "true";
        } else if(isPcKernel){
            basis = "CPU";
            osType = "true";
        } else if(noLightSensor){
            basis = "Sensor";
            osType = "true";
        } else {
            basis = "null";
            osType = "false";
        }
        map.put("OSType", osType);
        map.put("OSBasis", basis);
        map.put("oaid", PelriTecApplication.getOaid());
        String time = SGUtils.timestamp();
        // The timestamp here is taken separately from the "timestamp" field that addCommonInfo put
        // in the map.
        DCBean bean = new DCBean(time, getBundleString(map));
        SGDBDataCenter.getInstance(context).add(bean);

    }

    /**
     * Builds an activation event like logActive but sends it right away instead of queueing it. It
     * has no uid, serverId, roleId or imei fields, and it adds reportType "1".
     */
    public void logActive2(Context context) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("func", "logActive");
        SGUser user = SGVar.meUser;
        String time = SGUtils.timestamp();
        map.put("adChannelChildId", SGVar.adChannelChildId);
        map.put("adChannelId", SGVar.advertiseId);
        map.put("game", SGVar.productId);
        map.put("timestamp", time);
        map.put("sdk_platform", PelriTecConstant.PT_REGIST_SRC_NAME);
        // As in addCommonInfo, the fixed channel value is reported as the partner, and any other
        // channel is reported lowercased.
        map.put("platform", "mengbao".equals(SGVar.channel) ? SGVar.partner: SGVar.channel.toLowerCase(Locale.ENGLISH));
        map.put("ip", SGDeviceUtils.getIPAddress(true));
        map.put("deviceId", SGDeviceUtils.getOpenUDID(context));
        map.put("deviceType", "1");
        map.put("deviceModel", SGDeviceUtils.getDeviceModel());
        map.put("macAddress", SGDeviceUtils.getMACAddress(context));
        map.put("osVersion", SGDeviceUtils.getDeviceVersion());
        map.put("sdkVersion", PelriTecConstant.SDK_VERSION);
        map.put("gameVersion", SGUtils.getGameVersion(context));
        map.put("wifiSsid", SGDeviceUtils.getWifiSSID(context));
        map.put("bundleId", SGUtils.getGamePkgName());
        map.put("wifiBssid", SGDeviceUtils.getWifiBSSID(context));
        map.put("androidId", SGDeviceUtils.getLocalAndroidId(context));
        map.put("deviceBrand", SGDeviceUtils.getDeviceBrand());
        map.put("operator", SGDeviceUtils.getSimTypeNumber(context));
        map.put("operatorName", SGDeviceUtils.getSimType(context));
        map.put("network", SGDeviceUtils.getConnectTypes(context));
        map.put("deviceScreen", SGDeviceUtils.getDevicePixels(context));
        map.put("timezone", SGDeviceUtils.getTimeZone());
        map.put("battery", SGDeviceUtils.getBattery(context));
        //检测模拟器
        boolean isEmulator =  PelriTecDeviceUtils.isEmulators(context);
        //检测是否为pc开的模拟器
        boolean isPcKernel =  PelriTecDeviceUtils.isPcKernel(context);
        //检测是否没有光线传感器
        Boolean noLightSensor =  PelriTecDeviceUtils.notHasLightSensorManager(context);
        String basis = "";
        String osType = "";
        //模拟器判定条件，按优先级取第一个命中的依据
        if(isEmulator){
            basis = "devices";
            osType = "true";
        } else if(isPcKernel){
            basis = "CPU";
            osType = "true";
        } else if(noLightSensor){
            basis = "Sensor";
            osType = "true";
        } else {
            basis = "null";
            osType = "false";
        }
        map.put("OSType", osType);
        map.put("OSBasis", basis);
        map.put("oaid", PelriTecApplication.getOaid());
        map.put("reportType", "1");

        String times = SGUtils.timestamp();
        DCBean bean = new DCBean(times, getBundleString(map));
        // The single event is wrapped in a one-element array, the same "data" format as a batch
        // upload, so the server handles both alike. The reply is not checked and nothing is
        // retried.
        JSONArray array = new JSONArray();
        array.put(bean.getInfo());
        Bundle bundle = new Bundle();
        bundle.putString("data", array.toString());
        new SGHttpClient().postAsync(SGConfig.instance().getUploadLogURL(), bundle, new SGHttpRequestDelegate() {
            @Override
            public void onComplete(SGResponseJson responseJson) {
            }
        });
    }

    /**
     * Queues a server-entry event with the current role's name and level. vipLevel is always "0".
     */
    public void initServer(Context context) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("func", "initServer");
        addCommonInfo(mContext, map);
        map.put("roleName", SGVar.meUser.getRoleGameName());
        map.put("level", SGVar.meUser.getRoleGameLevel());
        map.put("vipLevel", "0");
        String time = SGUtils.timestamp();
        DCBean bean = new DCBean(time, getBundleString(map));
        SGDBDataCenter.getInstance(context).add(bean);
    }

    /**
     * Queues an error event, with the message under "exception".
     */
    public void errLog(Context context, String msg) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("func", "errLog");
        map.put("exception", msg);
        addCommonInfo(mContext, map);
        String time = SGUtils.timestamp();
        DCBean bean = new DCBean(time, getBundleString(map));
        SGDBDataCenter.getInstance(context).add(bean);
    }
    /**
     * Queues a level-up event from the given role name and level.
     */
    public void logRoleUpgrade(Context context, String roleName, String roleLevel) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("func", "logRoleUpgrade");
        addCommonInfo(mContext, map);
        map.put("roleName", roleName);
        map.put("level", roleLevel);
        map.put("vipLevel", "0");
        String time = SGUtils.timestamp();
        DCBean bean = new DCBean(time, getBundleString(map));
        SGDBDataCenter.getInstance(context).add(bean);
    }

    /**
     * Takes the role name from a newly built SGRoleParam, not from the current user.
     */
    public void logRoleCreate(Context context) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("func", "logRoleCreate");
        addCommonInfo(mContext, map);
        SGRoleParam param = new SGRoleParam();
        map.put("roleName", param.getRoleName());
        map.put("level", "0");
        map.put("vipLevel", "0");
        String time = SGUtils.timestamp();
        DCBean bean = new DCBean(time, getBundleString(map));
        SGDBDataCenter.getInstance(context).add(bean);
    }
    /**
     * Takes serverId, roleId, serverName and roleName from param, so param must be non-null. A
     * missing key is sent as an empty value.
     */
    public void logRoleCreate(Context context, Map<String, String> param) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("func", "logRoleCreate");
        addCommonInfo(mContext, map, param);
        map.put("roleName", param.get("roleName"));
        map.put("level", "0");
        map.put("vipLevel", "0");
        String time = SGUtils.timestamp();
        DCBean bean = new DCBean(time, getBundleString(map));
        SGDBDataCenter.getInstance(context).add(bean);
    }

    @SuppressWarnings("unused")
    private static String getBundleString1(Bundle bundle) {
        if (bundle == null || bundle.isEmpty() || bundle.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("func");
            sb.append("=");
            sb.append(URLEncoder.encode((String) bundle.get("func"), "UTF-8"));
            sb.append("&");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        bundle.remove("func");
        for (String key: bundle.keySet()) {
            try {
                String value = (String) bundle.get(key);
                sb.append(key);
                sb.append("=");
                sb.append(URLEncoder.encode(value == null ? "": value, "UTF-8"));
                sb.append("&");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        String string = sb.substring(0, sb.length() - 1);
        SGLog.i("database", "getBundleString:" + string);
        return string;
    }

    /**
     * Encodes the map as a query string with "func" always first and the other keys in insertion
     * order. For example, {func=errLog, exception=a b} becomes "func=errLog&exception=a+b". It
     * removes "func" from the caller's map. A null value is sent as empty, and an absent "func" as
     * the text "null".
     */
    private static String getBundleString(LinkedHashMap<String, Object> map) {
        // An empty map gives "" and never reaches the trailing-"&" trim below.
        if (map == null || map.isEmpty() || map.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("func");
            sb.append("=");
            sb.append(URLEncoder.encode(String.valueOf(map.get("func")), "UTF-8"));
            sb.append("&");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        map.remove("func");
        for (String key: map.keySet()) {
            try {
                String value = map.get(key) == null ? "" : String.valueOf(map.get(key));
                sb.append(key);
                sb.append("=");
                sb.append(URLEncoder.encode(value, "UTF-8"));
                sb.append("&");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // At least the "func=...&" part is always appended, so there is always a trailing "&" to
        // drop.
        String string = sb.substring(0, sb.length() - 1);
        SGLog.i("database", "getBundleString:" + string);
        return string;
    }

    /**
     * Adds the shared identity, channel, device and role fields to map in a fixed order, which
     * getBundleString keeps. A null map is ignored.
     */
    private static void addCommonInfo(Context context, LinkedHashMap<String, Object> map) {
        if (map == null) return;
        SGUser user = SGVar.meUser;
        String time = SGUtils.timestamp();
        map.put("adChannelChildId", SGVar.adChannelChildId);
        map.put("adChannelId", SGVar.advertiseId);
        map.put("game", SGVar.productId);
        map.put("serverId", SGVar.serverId);
        map.put("timestamp", time);
        map.put("uid", user.getUid());
        map.put("uname", user.getThirdPartyUserName());
        map.put("sdk_platform", PelriTecConstant.PT_REGIST_SRC_NAME);
        map.put("platform", "mengbao".equals(SGVar.channel) ? SGVar.partner: SGVar.channel.toLowerCase(Locale.ENGLISH));
        map.put("ip", SGDeviceUtils.getIPAddress(true));
        map.put("deviceId", SGDeviceUtils.getOpenUDID(context));
        map.put("deviceType", "1");
        map.put("deviceModel", SGDeviceUtils.getDeviceModel());
        map.put("macAddress", SGDeviceUtils.getMACAddress(context));
        map.put("osVersion", SGDeviceUtils.getDeviceVersion());
        map.put("sdkVersion", PelriTecConstant.SDK_VERSION);
        map.put("gameVersion", SGUtils.getGameVersion(context));
        map.put("wifiSsid", SGDeviceUtils.getWifiSSID(context));
        map.put("bundleId", SGUtils.getGamePkgName());
        map.put("wifiBssid", SGDeviceUtils.getWifiBSSID(context));
        map.put("imei", SGDeviceUtils.getLocalDeviceId(context));
        map.put("roleId", user.getRoleGameUid());
        map.put("serverName", SGVar.serverName);
        // Records whether a given payment package is installed on the device.
        map.put("pay_tencent", SGDeviceUtils.isAppInstall(context, "com.tencent.unipay"));
    }

    /**
     * Extra hardware and network fields that only logActive adds on top of the common set.
     */
    private static void addDevicesInfo(Context context, LinkedHashMap<String, Object> map) {
        map.put("androidId", SGDeviceUtils.getLocalAndroidId(context));
        map.put("deviceBrand", SGDeviceUtils.getDeviceBrand());
        map.put("operator", SGDeviceUtils.getSimTypeNumber(context));
        map.put("operatorName", SGDeviceUtils.getSimType(context));
        map.put("network", SGDeviceUtils.getConnectTypes(context));
        map.put("deviceScreen", SGDeviceUtils.getDevicePixels(context));
        map.put("timezone", SGDeviceUtils.getTimeZone());
        map.put("battery", SGDeviceUtils.getBattery(context));
    }

    /**
     * Same fields and order as the two-argument addCommonInfo, except that serverId, roleId and
     * serverName come from param instead of the global state.
     */
    private static void addCommonInfo(Context context, LinkedHashMap<String, Object> map, Map<String, String> param) {
        if (map == null) return;
        SGUser user = SGVar.meUser;
        String time = SGUtils.timestamp();
        map.put("adChannelChildId", SGVar.adChannelChildId);
        map.put("adChannelId", SGVar.advertiseId);
        map.put("game", SGVar.productId);
        map.put("serverId", param.get("serverId"));
        map.put("timestamp", time);
        map.put("uid", user.getUid());
        map.put("uname", user.getThirdPartyUserName());
        map.put("sdk_platform", PelriTecConstant.PT_REGIST_SRC_NAME);
        map.put("platform", "mengbao".equals(SGVar.channel) ? SGVar.partner: SGVar.channel.toLowerCase(Locale.ENGLISH));
        map.put("ip", SGDeviceUtils.getIPAddress(true));
        map.put("deviceId", SGDeviceUtils.getOpenUDID(context));
        map.put("deviceType", "1");
        map.put("deviceModel", SGDeviceUtils.getDeviceModel());
        map.put("macAddress", SGDeviceUtils.getMACAddress(context));
        map.put("osVersion", SGDeviceUtils.getDeviceVersion());
        map.put("sdkVersion", PelriTecConstant.SDK_VERSION);
        map.put("gameVersion", SGUtils.getGameVersion(context));
        map.put("wifiSsid", SGDeviceUtils.getWifiSSID(context));
        map.put("bundleId", SGUtils.getGamePkgName());
        map.put("wifiBssid", SGDeviceUtils.getWifiBSSID(context));
        map.put("imei", SGDeviceUtils.getLocalDeviceId(context));
        map.put("roleId", param.get("roleId"));
        map.put("serverName", param.get("serverName"));
        map.put("pay_tencent", SGDeviceUtils.isAppInstall(context, "com.tencent.unipay"));
    }
}
