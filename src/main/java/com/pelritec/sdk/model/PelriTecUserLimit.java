/*
 * Holds length bounds and tip messages for user names and passwords, with each bound defaulting to
 * a range of 6 to 20. setNameLimit and setPwdLimit parse a JSON string that carries a "length"
 * range and a "msg" tip, and they overwrite the matching fields. The rest of the class is plain
 * accessors, and it is Serializable with a fixed version id.
 */
package com.pelritec.sdk.model;

import com.pelritec.sdk.utils.PelriTecJson;
import com.pelritec.sdk.utils.PelriTecUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用户名与密码限制
 **/
public class PelriTecUserLimit implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    private String unameTip;
    private String pwdTip;
    
    /**
     * These defaults stay in force until a limit string supplies a value that passes the checks in
     * setNameLimit or setPwdLimit.
     */
    private int unameLenMin = 6;
    private int unameLenMax = 20;
    private int pwdLenMin = 6;
    private int pwdLenMax = 20;
    
    /**
     * Null or empty input leaves every field untouched. Otherwise "length" must hold two integers
     * separated by a comma; for example, "4,12" sets the minimum to 4 and the maximum to 12.
     */
    public void setNameLimit(String jsonString) {
        if (PelriTecUtils.isNullOrEmpty(jsonString))  return;
        
        JSONObject jo = PelriTecJson.parse(jsonString);
        String lengthString = PelriTecJson.queryAsString(jo, "length");
        String msgString = PelriTecJson.queryAsString(jo, "msg");
        
        String[] lengthRange = lengthString.split(",");
        int min = Integer.valueOf(lengthRange[0]);
        int max = Integer.valueOf(lengthRange[1]);
        
        // Each bound is applied on its own: with "8,0" the minimum becomes 8, while the maximum of
        // 0 fails its check and the old maximum stays. The tip is set in every parsed case, even
        // when neither bound changes.
        if (min > 0) {
            setUnameLenMin(min);
        }
        if (max > 0 && max >= min) {
            setUnameLenMax(max);
        }
        
        setUnameTip(msgString);
    }
    
    /**
     * Uses the same parsing and the same rules as setNameLimit, applied to the password fields.
     */
    public void setPwdLimit(String jsonString) {
        if (PelriTecUtils.isNullOrEmpty(jsonString))  return;
        
        JSONObject jo = PelriTecJson.parse(jsonString);
        String lengthString = PelriTecJson.queryAsString(jo, "length");
        String msgString = PelriTecJson.queryAsString(jo, "msg");
        
        String[] lengthRange = lengthString.split(",");
        int min = Integer.valueOf(lengthRange[0]);
        int max = Integer.valueOf(lengthRange[1]);
        
        if (min > 0) {
            setPwdLenMin(min);
        }
        if (max > 0 && max >= min) {
            setPwdLenMax(max);
        }
        
        setPwdTip(msgString);
    }

    public String getUnameTip() {
        return unameTip;
    }
    public void setUnameTip(String unameTip) {
        this.unameTip = unameTip;
    }
    public String getPwdTip() {
        return pwdTip;
    }
    public void setPwdTip(String pwdTip) {
        this.pwdTip = pwdTip;
    }
    public int getUnameLenMin() {
        return unameLenMin;
    }
    public void setUnameLenMin(int unameLenMin) {
        this.unameLenMin = unameLenMin;
    }
    public int getUnameLenMax() {
        return unameLenMax;
    }
    public void setUnameLenMax(int unameLenMax) {
        this.unameLenMax = unameLenMax;
    }
    public int getPwdLenMin() {
        return pwdLenMin;
    }
    public void setPwdLenMin(int pwdLenMin) {
        this.pwdLenMin = pwdLenMin;
    }
    public int getPwdLenMax() {
        return pwdLenMax;
    }
    public void setPwdLenMax(int pwdLenMax) {
        this.pwdLenMax = pwdLenMax;
    }
}
