/*
 * Holds the status, header map and raw body bytes of one HTTP result, whether it came from the
 * server or is a locally built JSON error. The constructor replaces a null header map with an
 * empty Hashtable, so headers is not null after construction. bodyString decodes the body as UTF-8
 * and returns the text "null" when there is no body.
 */
package com.pelritec.sdk.engine;

import com.pelritec.sdk.PelriTecConstant;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class PelriTecResponse {

    public int status;
    public Map<String, List<String>> headers;
    public byte[] body;

    protected PelriTecResponse(int status, Map<String, List<String>> headers, byte[] body) {
        try {
            this.status = status;
        } catch (Exception e) {
            this.status = PelriTecConstant.CODE_NET_UNKNOWN_ERR;
        }
        this.headers = headers;
        this.body = body;
        if (headers == null)
            this.headers = new Hashtable<String, List<String>>();
    }

    /**
     * Encodes with the platform default charset, while bodyString always decodes as UTF-8.
     */
    public void updateBodyBytes(String data){
        this.body = data.getBytes();
    }

    public String bodyString() {
        try {
            return new String(this.body, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        } catch (NullPointerException e){
            return "null";
        }
    }
}
