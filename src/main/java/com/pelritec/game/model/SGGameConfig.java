package com.pelritec.game.model;

import android.os.Bundle;
import com.pelritec.sdk.PelriTecConstant;

/**
 * 游戏的初始化配置
 */
public class SGGameConfig {

	private String productId = "";
	private String location = "";
	private String signKey = "";
	private int orientation = PelriTecConstant.ORIENTATION_PORTRAIT;
	private boolean debugState = false;
	private String channelAnaDataKey = "";
	private Bundle channelParameter = new Bundle();
	private boolean supportLogout = true;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getSignKey() {
		return signKey;
	}

	public void setSignKey(String signKey) {
		this.signKey = signKey;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public boolean isDebugState() {
		return debugState;
	}

	public void setDebugState(boolean debugState) {
		this.debugState = debugState;
	}

	public String getChannelAnaDataKey() {
		return channelAnaDataKey;
	}

	public void setChannelAnaDataKey(String channelAnaDataKey) {
		this.channelAnaDataKey = channelAnaDataKey;
	}

	public Bundle getChannelParameter() {
		return channelParameter;
	}

	public void setChannelParameter(Bundle channelParameter) {
		this.channelParameter = channelParameter;
	}

	public boolean isSupportLogout() {
		return supportLogout;
	}

	public void setSupportLogout(boolean supportLogout) {
		this.supportLogout = supportLogout;
	}
}
