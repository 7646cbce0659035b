/*
 * Process-wide singleton that maps error codes to messages: the int lookup turns the code into its
 * decimal string and returns an empty string when the map holds no entry for it.
 */
package com.pelritec.sdk.model;

import java.util.HashMap;

public class PelriTecBase {
	private static PelriTecBase instance;
	private HashMap<String, String> msgMap = new HashMap<>();

	private PelriTecBase() {
	}

	public static PelriTecBase getInstance() {
		return PelriTecBaseHolder.INSTANCE;
	}

	/**
	 * Holder idiom: the instance is created when this nested class is first loaded, which the JVM
	 * does once, on the first getInstance call.
	 */
	private static class PelriTecBaseHolder {
		private static final PelriTecBase INSTANCE = new PelriTecBase();
	}


	private String code2msg(String code) {
		if (msgMap.containsKey(code)) {
			return msgMap.get(code);
		} else {
			return "";
		}
	}

	public String code2msg(int code) {
		return code2msg(Integer.toString(code));
	}

}
