/*
 * Result of an SDK call as a numeric code plus a message. The code starts at CODE_UNKNOWN_ERR
 * until set, and isOK compares it with CODE_SUCC. jsonFormat turns a code and optional message
 * into a JSON string with the keys errno and errmsg, using the same message defaulting as
 * setCodeMsg.
 */
package com.pelritec.sdk.model;

import android.os.Bundle;

import com.pelritec.sdk.PelriTecConstant;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PelriTecResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private int code = PelriTecConstant.CODE_UNKNOWN_ERR;//错误代码
	private String msg;//错误信息

	public PelriTecResult() {
	}

	/**
	 * A null message makes the stored msg read "error(code:N)".
	 */
	public PelriTecResult(int code) {
		this.setCodeMsg(code, null);
	}

	public PelriTecResult(int code, String defaultMsg, String map) {
		this.setCodeMsg(code, defaultMsg);
	}

	public static PelriTecResult withCodeMsg(int code, String defaultMsg, String map) {
		return new PelriTecResult(code, defaultMsg, map);
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean isOK() {
		return code == PelriTecConstant.CODE_SUCC;
	}

	public void setCodeMsg(int code) {
		// Passes an empty string rather than null, so the message stays empty instead of getting
		// the generated "error(code:N)" text.
		this.setCodeMsg(code, "");
	}

	public void setCodeMsg(int code, String msg) {
		this.code = code;
		// Only null triggers the generated text; for code 5 the message becomes "error(code:5)",
		// while "" is kept as is.
		this.msg = (msg == null ? ("error(code:" + code + ")") : msg);
	}

	public static String jsonFormat(int errNo) {
		return jsonFormat(errNo, null, null);
	}

	public static String jsonFormat(int errno, String msg, String map) {
		// Values go into a Bundle first and are then copied key by key into the JSONObject; a key
		// that fails to convert is logged and left out.
		final Bundle result = new Bundle();
		PelriTecResult re = PelriTecResult.withCodeMsg(errno, msg, map);
		result.putInt("errno", re.code);
		result.putString("errmsg", re.msg);

		final JSONObject json = new JSONObject();
		for (final String key : result.keySet()) {
			try {
				json.put(key, result.get(key));
			} catch (final JSONException e) {
				e.printStackTrace();
			}
		}
		return json.toString();
	}
}
