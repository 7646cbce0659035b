/*
 * Process-wide static settings and session state shared across the SDK: channel, product and
 * server identifiers, init flags, the current user, game config and signing values. clear resets
 * only the session subset. advertiseId, platformHasInit, orderID, gameConfig, signKey and the
 * other unlisted fields keep their values.
 */
package com.pelritec.game.model;

import android.os.Bundle;
import com.pelritec.sdk.PelriTecConstant;

public class SGVar {
	public static Bundle extBundle = new Bundle();
	public static String location = "";
	public static String productId = "";
	public static String advertiseId = "0";
	public static String adChannelChildId = "0";
	public static String serverId = "";
	public static String channel = "";
	public static Bundle snsChannelParameter = new Bundle();
	public static boolean platformHasInit = false; // 平台是否已经初始化
	public static boolean serverHasInit = false; // 区服是否已经初始化
	public static SGUser meUser = new SGUser();
	public static boolean enableDebug = false; // 是否写入调试日志文件
	public static String dataAnaChannel = "";
	public static String orderID = "";
	public static String productName = "";
	public static String serverName = "";
	public static String coinName = "";
	public static String facebookAppId = "";
	public static int orientation= PelriTecConstant.ORIENTATION_PORTRAIT;

	public static SGGameConfig gameConfig = new SGGameConfig();

	public static String signKey = "";
	public static String version = "";
	public static String partner = "";
	public static boolean isSupportLogout = true;

	public static void clear() {
		location = "";
		productId = "";
		serverId = "";
		// Replaced with a new Bundle, while extBundle is emptied in place. Code holding the old
		// snsChannelParameter reference keeps the old values, but holders of extBundle see it
		// empty.
		snsChannelParameter = new Bundle();
		serverHasInit = false;
		meUser = new SGUser();
		enableDebug = false;
		channel = "";
		extBundle.clear();
	}
}
