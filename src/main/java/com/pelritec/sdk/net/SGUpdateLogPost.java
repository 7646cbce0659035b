/*
 * Sends "update start" and "update end" log events to the log URL from SGConfig. logUpdateStart
 * and logUpdateEnd build a form-style body through buildBody and pass it to postData, which wraps
 * connectPost in a Runnable for PelriTecThreadUtils. connectPost posts the URL-encoded body as the
 * single field data. It tries up to five times and stops when parseErrno reads errno "1000" from a
 * 200 response. All state is read from SGVar, SGConfig and the device helpers; the class keeps no
 * per-call fields of its own.
 */
package com.pelritec.sdk.net;

import android.content.Context;

import com.pelritec.game.config.SGConfig;
import com.pelritec.game.model.SGUser;
import com.pelritec.game.model.SGVar;
import com.pelritec.sdk.PelriTecConstant;
import com.pelritec.sdk.utils.PelriTecThreadUtils;
import com.pelritec.sdk.utils.SGDeviceUtils;
import com.pelritec.sdk.utils.SGUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SGUpdateLogPost {
    private static SGUpdateLogPost uniqueInstance  = null;

    private SGUpdateLogPost() {
    }

    /**
     * The holder class is loaded only on the first call here, so the single instance is created
     * lazily, and the JVM's class-initialization locking makes that creation thread-safe without
     * synchronized.
     */
    public static SGUpdateLogPost instance() {
        return SGUpdateLogPostHolder.instance;
    }

    private static class SGUpdateLogPostHolder{
        final private static SGUpdateLogPost instance = new SGUpdateLogPost();
    }

    /**
     * Builds the body now, on the caller's thread, so the timestamp and device values reflect the
     * call time rather than the time the pooled task runs.
     */
    public void logUpdateStart(Context context){
        String body = buildBody(context, "logUpdateStart");
        postData(context, body);
    }

    public void logUpdateEnd(Context context){
        String body = buildBody(context, "logUpdateEnd");
        postData(context, body);
    }

    /**
     * Does no network work itself; the Runnable handed to PelriTecThreadUtils calls connectPost,
     * and any failure there is only printed, never reported back.
     */
    private static void postData(final Context context, final String bodyParam) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                connectPost(bodyParam);
            }
        };
        PelriTecThreadUtils.INSTANCE.cachedThreadPool(task);
    }

    /**
     * If the URL is malformed or openConnection throws, the method prints the trace and returns
     * without any attempt. Otherwise the connection object configured here is the one used by
     * every attempt in the loop below.
     */
    private static void connectPost(String param) {
        //创建连接
        HttpURLConnection httpURLConnection;
        try {
            String url = SGConfig.instance().getLogUpdateURL();
            URL logUrl = new URL(url);
            httpURLConnection = (HttpURLConnection) logUrl.openConnection();
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestMethod("POST");
            // The server receives a urlencoded form whose only field is data, matching the body
            // written in the loop.
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // 地址无效或连接无法建立，不再发送
            return;
        }

        // 最多尝试5次
        int attempt = 1;
        // attempt runs 1 through 5 while below 6, so there are at most five tries. A try that
        // throws IOException, gets a non-200 code, or gets an errno other than "1000" increments
        // attempt. Only a "1000" errno or the sixth check ends the loop.
        while (true) {
            if (attempt < 6) {
                try {
                    httpURLConnection.connect();
                    //写入数据
                    DataOutputStream out = new DataOutputStream(httpURLConnection.getOutputStream());
                    // The whole bracketed string from buildBody is encoded as one value, so its
                    // own '&', '=' and '"' characters arrive as %26, %3D and %22 rather than as
                    // extra form fields.
                    String body = "data=" + URLEncoder.encode(param, "UTF-8");
                    out.writeBytes(body);
                    out.flush();
                    out.close();
                    //流的读取
                    if (200 == httpURLConnection.getResponseCode()) {
                        //将响应流转换成字符串
                        StringBuilder result = new StringBuilder();
                        String line = "";
                        BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"));
                        // Each line is rejoined with "\n", so the JSON text keeps its line breaks
                        // before parseErrno reads it.
                        while ((line = reader.readLine()) != null) {//循环读取流
                            result.append(line).append("\n");
                        }
                        reader.close();//关闭流
                        //判断是否发送成功
                        if ("1000".equals(parseErrno(result.toString()))) {
                            // Success requires both HTTP 200 and errno "1000". A null from
                            // parseErrno fails the equals check and counts as a failed try.
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                attempt++;
            } else {
                break;
            }
        }
    }

    /**
     * Returns the errno value as a string, or null when the response is not a JSON object or has
     * no errno key. The JSONException is printed and swallowed, so callers never see it.
     */
    private static String parseErrno(String result) {
        JSONObject jsonObject = null;
        String state = null;
        try {
            jsonObject = new JSONObject(result);
            state = jsonObject.getString("errno");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * Produces a single string like ["func=logUpdateStart&adChannelChildId=…&…&bundleId=…"]: a
     * query-style list of pairs wrapped in [" and "]. Values are concatenated raw, so a value
     * containing '&' or '=' would blur the pair boundaries inside the string.
     */
    private static String buildBody(Context context, String event){
        String body = "";
        String timestamp = SGUtils.timestamp();
        body = body + ("[\"" + "func=" + event + "&");
        body = body + ("adChannelChildId=" + SGVar.adChannelChildId + "&");
        body = body + ("adChannelId=" + SGVar.advertiseId + "&");
        body = body + ("game=" + SGVar.productId + "&");
        body = body + ("timestamp=" + timestamp + "&");
        // When channel is "mengbao", partner is sent instead. Otherwise channel is lowercased with
        // Locale.ENGLISH so the result does not vary with the device language. Because of the
        // toLowerCase call, SGVar.channel must not be null on this path.
        body = body + ("platform" + "=" + (("mengbao".equals(SGVar.channel)) ? SGVar.partner : SGVar.channel.toLowerCase(Locale.ENGLISH)) + "&");
        body = body + ("deviceId=" + SGDeviceUtils.getOpenUDID(context) + "&");
        body = body + ("deviceModel=" + SGDeviceUtils.getDeviceModel() + "&");
        body = body + ("osVersion=" + SGDeviceUtils.getDeviceVersion() + "&");
        body = body + ("gameVersion=" + SGUtils.getGameVersion(context) + "&");
        body = body + ("bundleId=" + SGUtils.getGamePkgName());
        body += "\"]";
        return body;
    }

    /**
     * Fills the caller's map in place with shared identity, device and role fields. LinkedHashMap
     * keeps the put order below. A null map is ignored, and SGVar.meUser must be non-null because
     * its getters are called directly.
     */
    private static void addCommonInfo(Context context, LinkedHashMap<String, Object> presetParams) {
        if (presetParams == null) {
            return;
        }
        SGUser meUser = SGVar.meUser;
        String timestamp = SGUtils.timestamp();
        presetParams.put("adChannelChildId", SGVar.adChannelChildId);
        presetParams.put("adChannelId", SGVar.advertiseId);
        presetParams.put("game", SGVar.productId);
        presetParams.put("serverId", SGVar.serverId);
        presetParams.put("timestamp", timestamp);
        presetParams.put("uid", meUser.getUid());
        presetParams.put("uname", meUser.getThirdPartyUserName());
        presetParams.put("sdk_platform", PelriTecConstant.PT_REGIST_SRC_NAME);
        presetParams.put("platform", "mengbao".equals(SGVar.channel) ? SGVar.partner : SGVar.channel.toLowerCase(Locale.ENGLISH));
        presetParams.put("ip", SGDeviceUtils.getIPAddress(true));
        presetParams.put("deviceId", SGDeviceUtils.getOpenUDID(context));
        // deviceType is always the fixed string "1" here.
        presetParams.put("deviceType", "1");
        presetParams.put("deviceModel", SGDeviceUtils.getDeviceModel());
        presetParams.put("macAddress", SGDeviceUtils.getMACAddress(context));
        presetParams.put("osVersion", SGDeviceUtils.getDeviceVersion());
        presetParams.put("sdkVersion", PelriTecConstant.SDK_VERSION);
        presetParams.put("gameVersion", SGUtils.getGameVersion(context));
        presetParams.put("wifiSsid", SGDeviceUtils.getWifiSSID(context));
        presetParams.put("bundleId", SGUtils.getGamePkgName());
        presetParams.put("wifiBssid", SGDeviceUtils.getWifiBSSID(context));
        presetParams.put("imei", SGDeviceUtils.getLocalDeviceId(context));
        presetParams.put("roleId", meUser.getRoleGameUid());
        presetParams.put("roleName", meUser.getRoleGameName());
        presetParams.put("serverName", SGVar.serverName);
        presetParams.put("level", meUser.getRoleGameLevel());
        presetParams.put("pay_tencent", SGDeviceUtils.isAppInstall(context, "com.tencent.unipay"));
    }
}
