/*
 * Parses a server reply body into a result code and message, and keeps the data object for later
 * lookups when the reply reports success. The getters then read fields from that object.
 */
package com.pelritec.sdk.engine;

import com.pelritec.sdk.PelriTecConstant;
import com.pelritec.sdk.model.PelriTecResult;
import com.pelritec.sdk.utils.PelriTecJson;

import org.json.JSONArray;
import org.json.JSONObject;

public class PelriTecDataJson {

	/**
	 * Created up front, so getResult never returns null, even for a body that failed to parse.
	 */
	private PelriTecResult result = new PelriTecResult();

	public PelriTecResult getResult() {
		return this.result;
	}

	private JSONObject model;

	public PelriTecDataJson() {

	}

	public PelriTecDataJson init(String bodyString) {
		JSONObject jsonInfo = PelriTecJson.parse(bodyString);

		// unparseable response body
		if (jsonInfo == null) {
			result.setCodeMsg(PelriTecConstant.CODE_DATA_NOT_JSON);
			return this;
		}

		int errno = PelriTecJson.queryAsInt(jsonInfo, "errno");
		String codeMsg = "";

		// 1000 means success
		if (errno == PelriTecConstant.CODE_SUCC) {
			// On failure model stays null, so the getters return their defaults; on success the
			// message stays empty.
			model = PelriTecJson.queryAsObject(jsonInfo, "data");
		} else {
			codeMsg = PelriTecJson.queryAsString(jsonInfo, "errmsg");
		}

		result.setCodeMsg(errno, codeMsg);
		return this;
	}

	public String getString(String propertyName) {
		return this.getString(propertyName, null, "");
	}

	public String getString(String propertyName, String defaultValue) {
		return this.getString(propertyName, null, defaultValue);
	}

	/**
	 * Looks in the given object, else in model, else returns defaultValue. For example,
	 * getString("orderId") after a failed reply finds neither object and yields its default.
	 */
	public String getString(String propertyName, JSONObject jsonInfo,
			String defaultValue) {

		if (jsonInfo == null) {
			jsonInfo = model;
		}

		if (jsonInfo == null) {
			return defaultValue;
		}

		String value = PelriTecJson.queryAsString(jsonInfo, propertyName, null);
		if (value != null) {
			return value;
		}

		return defaultValue;
	}

	public JSONArray getJsonArray(String propertyName) {

		return PelriTecJson.queryAsArray(this.model, propertyName);

	}

}
