package com.pelritec.game.model;

import android.os.Bundle;

import com.pelritec.sdk.PelriTecConstant;
import com.pelritec.sdk.utils.SGJson;

import java.io.Serializable;

/**
 * SG框架的结果：status、message、lang（本地化信息）
 */
public class SGResult implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final SGResult unknown = new SGResult(PelriTecConstant.CODE_UNKNOWN_ERR);

	private int code = PelriTecConstant.CODE_UNKNOWN_ERR;//错误代码
	private String msg;//错误信息
	private String msgLocal;//本地化的错误信息

	public SGResult() {
	}

	public SGResult(int code) {
		this.setCodeMsg(code, null, null);
	}

	public SGResult(int code, String msg, String msgLocal) {
		this.setCodeMsg(code, msg, msgLocal);
	}

	public static SGResult withCode(int code) {
		return new SGResult(code);
	}

	public static SGResult withCodeMsg(int code, String msg) {
		return new SGResult(code, msg, null);
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public String getMsgLocal() {
		return msgLocal;
	}

	public boolean isOK() {
		return code == PelriTecConstant.CODE_SUCC;
	}

	public void setCodeMsg(int code) {
		this.setCodeMsg(code, null, null);
	}

	public void setCodeMsg(int code, String msg, String msgLocal) {
		this.code = code;
		this.msg = (msg == null ? ("error(code:" + code + ")") : msg);
		this.msgLocal = (msgLocal == null || msgLocal.length() == 0) ? this.msg : msgLocal;
	}

	public static String jsonFormat(int code) {
		return jsonFormat(code, null, null);
	}

	public static String jsonFormat(int code, String msg, String msgLocal) {
		SGResult re = new SGResult(code, msg, msgLocal);
		Bundle bundle = new Bundle();
		bundle.putInt("status", re.code);
		bundle.putString("message", re.msg);
		bundle.putString("lang", re.msgLocal);
		return SGJson.jsonString(bundle);
	}
}
