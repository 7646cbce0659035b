/*
 * Process-wide state kept in mutable static fields, so every reader and writer in the SDK shares
 * one copy: game identity and signing values, init and login flags, screen orientation, the
 * current Activity and the single logged-in user.
 */
package com.pelritec.sdk.model;

import android.app.Activity;
import com.pelritec.sdk.PelriTecConstant;

public class PelriTecConfig {

	public static String serverId = "";
	public static String serverName = "";
	
	public static boolean isDebug = false;
	public static boolean isInit = false;
	public static boolean isLogin = false;
	public static boolean isShowFloat = false;
	
	public static String gameId = "";
	public static String signKey = "";
	public static String advertiseId = "";
	public static String advertise_Child_Id = "";
	public static String channel = "pelritec";
	public static String partner = "";
	
	public static int orientation = PelriTecConstant.ORIENTATION_PORTRAIT;
	
	public static Activity s_Activity = null;

	/**
	 * PelriTecUser.logout clears this object's identity fields and also resets isLogin above, so
	 * the two stay in step.
	 */
	public static PelriTecUser user = new PelriTecUser();
	public static boolean isSupportLogout = true;

	public static boolean isIdentify = false;
}
