/*
 * Wraps android.util.Log so that each call is dropped unless the static isDebug flag is true. The
 * one-argument methods log under a fixed tag, and the two-argument i() logs under the caller's
 * tag.
 */
package com.pelritec.game.utils;

import android.util.Log;

public class SGLog {
	private static final String TAG = "SGFramework";

	public static final String DATA_TAG = "database";
	public static final String HTTP_TAG = "QWHttpClient";

	/**
	 * Starts as false, so nothing is logged until a caller sets it.
	 */
	public static boolean isDebug = false;

	public static void i(String msg) {
		if (isDebug) {
			Log.i(TAG, msg);
		}
	}

	public static void e(String msg) {
		if (isDebug) {
			Log.e(TAG, msg);
		}
	}

	public static void w(String msg) {
		if (isDebug) {
			Log.w(TAG, msg);
		}
	}

	public static void d(String msg) {
		if (isDebug) {
			Log.d(TAG, msg);
		}
	}

	public static void v(String msg) {
		if (isDebug) {
			Log.v(TAG, msg);
		}
	}

	/**
	 * 
	 * @param tag
	 *            Log标签
	 * @param msg
	 *            Log内容
	 */
	public static void i(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, msg);
		}
	}

}
