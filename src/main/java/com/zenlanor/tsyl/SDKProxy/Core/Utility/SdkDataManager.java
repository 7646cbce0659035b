package com.zenlanor.tsyl.SDKProxy.Core.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存SDK的用户、区服、角色信息
 *
 */
public class SdkDataManager {

    private JSONObject userInfo = new JSONObject();
    private JSONObject serverInfo = new JSONObject();
    private JSONObject roleInfo = new JSONObject();

    private SdkDataManager() {
    }

    public static SdkDataManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static final SdkDataManager INSTANCE = new SdkDataManager();
    }

    /**
     * 登录成功后的用户信息：uid,token,channelId,channelUid,额外字段
     */
    public void SaveSDKUserInfo(String jsonUserInfo) {
        userInfo = parse(jsonUserInfo);
    }

    public void SaveServerInfo(String jsonStrInfo) {
        serverInfo = parse(jsonStrInfo);
    }

    /**
     * @param isLevelUp true--升级（只更新等级等变化的字段），false--创建角色/选择角色
     */
    public void SaveRoleInfo(String jsonStrInfo, boolean isLevelUp) {
        JSONObject info = parse(jsonStrInfo);
        if (!isLevelUp) {
            roleInfo = info;
            return;
        }
        for (java.util.Iterator<String> it = info.keys(); it.hasNext(); ) {
            String key = it.next();
            try {
                roleInfo.put(key, info.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public JSONObject getUserInfo() {
        return userInfo;
    }

    public JSONObject getServerInfo() {
        return serverInfo;
    }

    public JSONObject getRoleInfo() {
        return roleInfo;
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
