/*
 * Copies a response and, when its body is not valid JSON, replaces the body with SGResult-format
 * JSON that carries CODE_DATA_NOT_JSON and keeps the original text under "_original_data_".
 */
package com.pelritec.sdk.net;

import android.os.Bundle;

import com.pelritec.game.model.SGResult;
import com.pelritec.sdk.PelriTecConstant;
import com.pelritec.sdk.utils.SGJson;

public class SGResponseJson extends SGResponse {
    
    // 此构造函数保证body是一种SGResult格式的json
    public SGResponseJson(SGResponse resp) {
        super(resp.status, resp.headers, resp.body);
        
        String bodyString = bodyString();
        if (!SGJson.valid(bodyString)) {   // 不是json时，包装为错误结果并保留原始数据
            Bundle bundle = new Bundle();
            SGResult result = new SGResult(PelriTecConstant.CODE_DATA_NOT_JSON);
            
            bundle.putInt("status", result.getCode());
            bundle.putString("message", result.getMsg());
            bundle.putString("lang", result.getMsgLocal());
            // resp.body is the same array that was passed to super, so this is the same text as
            // bodyString above; an HTML error page, for example, is kept here as a string.
            bundle.putString("_original_data_", resp.bodyString());
            
            body = SGJson.jsonString(bundle).getBytes();
        }
        
    }
}
