/*
 * Holds one event record made of a timestamp string, an info string and an optional Long id. The
 * plain constructors and setters take values that are already prepared. The Context constructor
 * builds info itself as a JSON object. That object combines the given function name with game,
 * server, user, SDK, channel, device and app-version fields read from SGVar and the utility
 * classes, and it shares one time value with the timestamp field.
 */
package com.pelritec.sdk.model;

import android.content.Context;

import com.pelritec.game.model.SGUser;
import com.pelritec.game.model.SGVar;
import com.pelritec.sdk.PelriTecConstant;
import com.pelritec.sdk.utils.SGDeviceUtils;
import com.pelritec.sdk.utils.SGUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DCBean {
    /**
     * Null unless it is set by the three-argument constructor or by setId; the other constructors
     * leave it unset.
     */
    private Long id;
    private String timestamp;
    private String info;
    
    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public DCBean() {
    }

    public DCBean(String timestamp, String info) {
        this.info = info;
        this.timestamp = timestamp;
    }

    /**
     * Precondition: SGVar.meUser and SGVar.channel must be non-null, because only JSONException is
     * caught and a NullPointerException would propagate to the caller.
     */
    public DCBean(Context context, String funcName) {
        JSONObject jo = new JSONObject();
        SGUser u = SGVar.meUser;
        // Read once so that the JSON "timestamp" key and the timestamp field hold exactly the same
        // value.
        String ts = SGUtils.timestamp();
        
        try {
            jo.put("func", funcName);
            jo.put("game", SGVar.productId);
            jo.put("serverId", SGVar.serverId);
            jo.put("timestamp", ts);
            jo.put("uid", u.getUid());
            jo.put("uname", u.getName());
            
            jo.put("sdkVersion", PelriTecConstant.SDK_VERSION);
            jo.put("sdk_platform", PelriTecConstant.PT_REGIST_SRC_NAME);
            jo.put("adChannelId", SGVar.advertiseId);
            jo.put("platform", SGVar.channel.toLowerCase(Locale.ENGLISH));
            
            // Passing a null value to JSONObject.put removes the key, so a device detail that
            // comes back null is left out of the JSON rather than written as null.
            jo.put("ip", SGDeviceUtils.getIPAddress(true));
            jo.put("deviceId", SGDeviceUtils.getOpenUDID(context));
            jo.put("deviceType", "1");
            jo.put("deviceModel", SGDeviceUtils.getDeviceModel());
            jo.put("macAddress", SGDeviceUtils.getMACAddress(context));
            jo.put("osVersion", SGDeviceUtils.getDeviceVersion());
            
            jo.put("gameVersion", SGUtils.getGameVersion(context));
            jo.put("bundleId", SGUtils.getGamePkgName());
            
            // Both fields are assigned only after every put succeeds; if a JSONException is
            // thrown, info and timestamp both stay null.
            this.info = jo.toString();
            this.timestamp = ts;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public DCBean(Long id, String timestamp, String info) {
        this.id = id;
        this.timestamp = timestamp;
        this.info = info;
    }

    @Override
    public String toString() {
        return "DCBean{" +
                "id=" + id +
                ", timestamp='" + timestamp + '\'' +
                ", info='" + info + '\'' +
                '}';
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
