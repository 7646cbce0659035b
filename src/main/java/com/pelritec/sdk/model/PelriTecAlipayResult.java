/*
 * Parses a raw Alipay result string and reports the outcome through IPelriTecCallBack. Code 9000
 * is reported as 4 with its status message; any other code is reported as -4 with the mapped
 * message or a fallback.
 */
package com.pelritec.sdk.model;

import com.pelritec.sdk.interfaces.IPelriTecCallBack;

import java.util.HashMap;
import java.util.Map;

public class PelriTecAlipayResult {
	private String result;
	private Map<String, String> sResultStatus;
	private String resultStatus;

	public PelriTecAlipayResult(String result) {
		this.result = result;
		sResultStatus = new HashMap<String, String>();
		sResultStatus.put("9000", "支付成功");
		sResultStatus.put("4000", "系统异常");
		sResultStatus.put("4001", "订单参数错误");
		sResultStatus.put("6001", "用户取消支付");
		sResultStatus.put("6002", "网络连接异常");
	}

	public void parseResult(IPelriTecCallBack lc) {
		try {
			result = result.replace("{", "");
			result = result.replace("}", "");
			String start = "resultStatus=";
			String end = ";memo";
			// For example, {resultStatus={9000};memo={}} becomes resultStatus=9000;memo= once the
			// braces are removed, so the text between the two tags is 9000.
			String code = getContent(result, start, end);
			if (sResultStatus.containsKey(code)) {
				resultStatus = sResultStatus.get(code).toString();
			} else {
				resultStatus = "未知错误";
			}
			if (lc != null) {
				if ("9000".equals(code)) {
					lc.callBack(4, resultStatus);
				} else {
					lc.callBack(-4, resultStatus);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (lc != null) {
				lc.callBack(-4, resultStatus);
			}
		}
	}

	private String getContent(String src, String startTag, String endTag) {
		String content = src;
		int start = src.indexOf(startTag);
		start += startTag.length();
		try {
			if (endTag != null) {
				int end = src.indexOf(endTag);
				// If endTag is missing, end is -1 and substring throws. The exception is caught
				// and the whole source string is returned.
				content = src.substring(start, end);
			} else
				content = src.substring(start);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}
}
