/*
 * Carries an HTTP status, a header map and the raw body bytes, which are either the server's reply
 * or a JSON error body built by the client. bodyString decodes those bytes as UTF-8.
 */
package com.pelritec.sdk.net;

import com.pelritec.sdk.PelriTecConstant;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * status若正常，则body就一定是数据；否则body是一个字符串，提示非200网络问题
 */
public class SGResponse {
    
    public int status;
    public Map<String, List<String>> headers; // 为null时替换为空表
    public byte[] body; // 服务器返回内容，不一定是http code=200的

    protected SGResponse(int status, Map<String, List<String>> headers, byte[] body) {
        try {
            this.status = status;
        } catch (Exception e) {
            this.status = PelriTecConstant.CODE_NET_UNKNOWN_ERR;
        }
        this.headers = headers;
        this.body = body;
        // A null header map is replaced with an empty Hashtable, so readers can iterate headers
        // without checking for null.
        if (headers == null) {
            this.headers = new Hashtable<>();
        }
    }

    public void updateBodyBytes(String body) {
        this.body = body.getBytes();
    }
    
    public String bodyString() {
        try {
            return new String(body, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        } catch (NullPointerException e) {
            // A null body yields the literal text "null" rather than throwing.
            return "null";
        }
    }
}
