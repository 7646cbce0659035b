/*
 * Wraps an existing response and, when its body fails PelriTecJson.valid, replaces the body with a
 * JSON object. That object carries the CODE_DATA_NOT_JSON code and message plus the original text
 * under "_original_data_"; status and headers are copied unchanged.
 */
package com.pelritec.sdk.engine;

import android.os.Bundle;

import com.pelritec.sdk.PelriTecConstant;
import com.pelritec.sdk.model.PelriTecResult;
import com.pelritec.sdk.utils.PelriTecJson;

public class PelriTecResponseJson extends PelriTecResponse {
    public PelriTecResponseJson(PelriTecResponse resp) {
        super(resp.status, resp.headers, resp.body);
        if (!PelriTecJson.valid(bodyString())) {
            Bundle bundle = new Bundle();
            PelriTecResult result = new PelriTecResult(PelriTecConstant.CODE_DATA_NOT_JSON);
            bundle.putInt("status", result.getCode());
            bundle.putString("msg", result.getMsg());
            bundle.putString("_original_data_", resp.bodyString());
            this.body = PelriTecJson.jsonString(bundle).getBytes();
        }
    }
}
