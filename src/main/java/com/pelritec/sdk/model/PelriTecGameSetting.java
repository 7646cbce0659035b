/*
 * Serializable bean that carries a game's SDK settings as plain getters and setters. Its fields
 * match PelriTecConfig's static ones by name; orientation and logout support have the same
 * defaults there, but channel differs. Here it stays null until set, while the config starts at
 * "pelritec".
 */
package com.pelritec.sdk.model;

import java.io.Serializable;
import com.pelritec.sdk.PelriTecConstant;

public class PelriTecGameSetting implements Serializable {

	/**
	 * Changing this value stops previously serialized settings from deserializing into this class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * String fields left unset stay null, unlike the matching config statics, which start as empty
	 * strings.
	 */
	private String channel;
	private String gameId;
	private String signKey;
	private String advertiseId;
	private String advertise_Child_Id;
	private String partner;
	private int orientation = PelriTecConstant.ORIENTATION_PORTRAIT;
	private boolean debug;
	/**
	 * Defaults to true, so logout counts as supported unless a caller turns it off.
	 */
	private boolean isSupportLogout = true;
	public PelriTecGameSetting() {
	}

	public String getAdvertise_Child_Id() {
		return advertise_Child_Id;
	}

	public void setAdvertise_Child_Id(String advertise_Child_Id) {
		this.advertise_Child_Id = advertise_Child_Id;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getSignKey() {
		return signKey;
	}

	public void setSignKey(String signKey) {
		this.signKey = signKey;
	}

	public String getAdvertiseId() {
		return advertiseId;
	}

	public void setAdvertiseId(String advertiseId) {
		this.advertiseId = advertiseId;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * 是否支持应用注销
	 */
	public boolean isSupportLogout() {
		return isSupportLogout;
	}

	/**
	 * 设置是否支持应用注销
	 */
	public void setSupportLogout(boolean isSupportLogout) {
		this.isSupportLogout = isSupportLogout;
	}

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}
}
