/*
 * Wraps a server reply whose JSON has "status", "message", "lang" and an "info" object. init
 * parses the text into an SGResult and keeps the info object. isOK, getCode and the message
 * getters then read that result. getDouble and getString look up keys in info, or in another
 * object passed in, and fall back to a default.
 */
package com.pelritec.sdk.net;

import com.pelritec.game.model.SGResult;
import com.pelritec.sdk.PelriTecConstant;
import com.pelritec.sdk.utils.SGJson;

import org.json.JSONObject;

public class SGDataJson {
    
    private SGResult result = new SGResult();
    private JSONObject infoJsonObject = null;
    
    public SGResult getResult() {
        return result;
    }
    
    public int getCode() {
        return result.getCode();
    }
    
    public String getMsg() {
        return result.getMsg();
    }
    
    public String getMsgLocal() {
        return result.getMsgLocal();
    }
    

    /**
     * Outcomes in order: text that is not JSON sets CODE_DATA_NOT_JSON and skips the rest.
     * Otherwise the server status is recorded, and if info is required but absent that status is
     * overwritten with CODE_DATA_LOST_INFO. Returns this, so calls can be chained as in new
     * SGDataJson().init(s).isOK().
     */
    public SGDataJson init(String jsonString, boolean infoRequired) {

        JSONObject jo = SGJson.parse(jsonString);
        if (jo == null) {
            // 不是json格式
            result.setCodeMsg(PelriTecConstant.CODE_DATA_NOT_JSON);
            return this;
        }
        int status = SGJson.queryAsInt(jo, "status");
        String message = SGJson.queryAsString(jo, "message");
        String lang = SGJson.queryAsString(jo, "lang");

        result.setCodeMsg(status, message, lang);

        infoJsonObject = SGJson.queryAsObject(jo, "info");
        if (infoRequired && infoJsonObject == null) {
            // 缺少info
            result.setCodeMsg(PelriTecConstant.CODE_DATA_LOST_INFO);
            return this;
        }
        
        return this;
    }

    public SGDataJson init(String jsonString) {
        return init(jsonString, true);
    }

    public JSONObject infoJO() {
        return infoJsonObject;
    }

    /**
     * 作判断前应该先调用init函数
     */
    public boolean isOK() {
        return result.isOK();
    }

    public Double getDouble(String key) {
        return getDouble(key, null, 0.0d);
    }

    public Double getDouble(String key, Double defaultV) {
        return getDouble(key, null, defaultV);
    }
    
    /**
     * A null jo means the stored info object, and if that is also null, defaultV is returned; for
     * example, getDouble("rate") with no info gives 0.0.
     */
    public Double getDouble(String key, JSONObject jo, Double defaultV) {
        if (jo == null)
            jo = infoJsonObject;
        if (jo == null)
            return defaultV;
        Double value = SGJson.queryAsDouble(jo, key, defaultV);
        if (value == null)
            value = defaultV;
        return value;
    }
    
    

    public String getString(String key) {
        return getString(key, null, "");
    }

    public String getString(String key, String defaultV) {
        return getString(key, null, defaultV);
    }
    
    public String getString(String key, JSONObject jo) {
        return getString(key, jo, "");
    }
    
    public String getString(String key, JSONObject jo, String defaultV) {
        if (jo == null)
            jo = infoJsonObject;
        if (jo == null)
            return defaultV;
        // Null is passed as the lookup default so that a missing key is caught here and replaced
        // by defaultV.
        String value = SGJson.queryAsString(jo, key, null);
        if (value == null)
            value = defaultV;
        return value;
    }
}
