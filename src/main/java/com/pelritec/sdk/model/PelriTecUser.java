/*
 * Session record for the logged-in account, filled from server JSON responses. update copies the
 * account fields only when the result is OK and a uid is present. On failure it can log the user
 * out, which clears the identity fields and the shared PelriTecConfig.isLogin flag. Trial status
 * and the displayed user name both come from a "ly" prefix on the user name.
 */
package com.pelritec.sdk.model;

import android.text.TextUtils;

import com.pelritec.sdk.PelriTecGameSDK;
import com.pelritec.sdk.engine.PelriTecDataJson;
import com.pelritec.sdk.utils.PelriTecResourceUtil;
import com.pelritec.sdk.utils.PelriTecUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class PelriTecUser implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts at "0" and logout resets it to "0"; update replaces it only with a non-empty value.
	 */
	private String identify = "0";

	private String uid;
	private List<String> bindChannel;
	private String indexUid;
	private String userName;//用户名
	private String mobile;
	private String token;
	private String password;

	private int flag;//标识是否新用户

	private String updateTime;//上次更新时间

	private String roleGameUid = "";//游戏角色id
	private String roleGameName = "";//游戏角色name
	private String roleGameLevel;//游戏角色等级

	private String vToken;

	private int balance = 0;

	private int isTrial = 0;

	/**
	 * Created once with no setter, so getUserLimit always hands out this same instance.
	 */
	private PelriTecUserLimit userLimit = new PelriTecUserLimit();

	public void update(PelriTecDataJson json) {
		// Never logs out when the response fails; the user's fields are left untouched.
		update(json, false);
	}

	public void updateToken(PelriTecDataJson json, boolean bCancelIfFail) {
		// When the result is not OK the current token is kept; the cancel flag has no effect here.
		if (json.getResult().isOK()) {
			token = json.getString("token");
		}
	}

	public void update(PelriTecDataJson json, boolean bCancelIfFail) {
		// Needs both a successful result and a non-empty uid. Otherwise no field changes, and only
		// bCancelIfFail decides whether the session is cleared.
		if (json.getResult().isOK() && !PelriTecUtils.isNullOrEmpty(json.getString("uid"))) {
			JSONArray bindChannels = json.getJsonArray("channel");
			// The list is rebuilt on each successful update. With no "channel" array it holds the
			// single string "null", and an entry that cannot be read is skipped while the rest are
			// kept.
			bindChannel = new ArrayList<String>();
			if (bindChannels != null) {
				for(int i = 0; i < bindChannels.length(); i++) {
					try {
						bindChannel.add(bindChannels.getString(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				bindChannel.add("null");
			}
			uid = json.getString("uid");
			userName = json.getString("uname");
			// The prefix is the localized "cx_userid_hint" resource, read through
			// PelriTecGameSDK.activity. That field must be set before update runs, or this line
			// throws NullPointerException.
			indexUid = PelriTecGameSDK.activity.getString(PelriTecResourceUtil.getString(
					PelriTecGameSDK.activity, "cx_userid_hint")) + uid;
			mobile = json.getString("mobile");
			// An empty flag keeps the previous value. A non-numeric one throws
			// NumberFormatException out of update.
			if (!PelriTecUtils.isNullOrEmpty(json.getString("flag"))) {
				flag = Integer.parseInt(json.getString("flag"));
			}
			// A response without a token keeps the token from an earlier login or updateToken
			// call.
			token = !PelriTecUtils.isNullOrEmpty(json.getString("token")) ? json.getString("token") : token;
			String identifyStr = json.getString("identify");
			if(!TextUtils.isEmpty(identifyStr)) {
				identify = identifyStr;
			}
			try {
				// Any failure to parse, including a missing or non-numeric balance, sets it to 0.
				balance = Integer.parseInt(json.getString("balance"));
			}catch (Exception e) {
				balance = 0;
			}
			// A missing is_trial becomes "0"; a non-numeric value is not caught and leaves update
			// after the earlier fields are already written.
			isTrial = Integer.parseInt(json.getString("is_trial", "0"));
			updateTime = PelriTecUtils.timestamp();
			// Role fields are cleared so a refreshed account never carries a role chosen under the
			// previous data.
			setRoleGameUid("");
			setRoleGameName("");
		} else {
			if (bCancelIfFail) {
				logout();
			}
		}
	}

	/**
	 * 是否绑定手机
	 */
	public boolean hasBindMobile() {
		return !PelriTecUtils.isNullOrEmpty(mobile);
	}

	/**
	 * 是否试玩帐号
	 */
	public boolean isTrial() {
		// Checks the user name prefix case-insensitively ("LYabc" is a trial) and does not read
		// the isTrial field filled from is_trial. Before any update or logout userName is null, so
		// this throws NullPointerException.
		return userName.toLowerCase(Locale.ENGLISH).startsWith("ly");
	}

	/**
	 * 注销
	 */
	public void logout() {
		// Clears the identity fields but leaves bindChannel, balance, updateTime, password, vToken
		// and roleGameLevel as they were.
		uid = "";
		indexUid = "";
		userName = "";
		mobile = "";
		token = "";
		roleGameUid = "";
		roleGameName = "";
		isTrial = 0;
		flag = 0;
		identify = "0";
		PelriTecConfig.isLogin = false;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public List<String> getBindChannel() {
		return bindChannel;
	}

	public void setBindChannel(List<String> bindChannel) {
		this.bindChannel = bindChannel;
	}

	public String getIndexUid() {
		return indexUid;
	}

	public void setIndexUid(String indexUid) {
		this.indexUid = indexUid;
	}

	public String getUserName() {
		// Drops the two-character prefix for trial names, e.g. "LYabc" becomes "abc"; other names
		// are returned unchanged.
		if (userName.toLowerCase(Locale.ENGLISH).startsWith("ly")) {
			return userName.substring(2, userName.length());
		} else {
			return userName;
		}
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getRoleGameUid() {
		return roleGameUid;
	}

	public void setRoleGameUid(String roleGameUid) {
		this.roleGameUid = roleGameUid;
	}

	public String getRoleGameName() {
		return roleGameName;
	}

	public void setRoleGameName(String roleGameName) {
		this.roleGameName = roleGameName;
	}

	public String getRoleGameLevel() {
		return roleGameLevel;
	}

	public void setRoleGameLevel(String roleGameLevel) {
		this.roleGameLevel = roleGameLevel;
	}

	public PelriTecUserLimit getUserLimit() {
		return userLimit;
	}

	public String getvToken() {
		return vToken;
	}

	public void setvToken(String vToken) {
		this.vToken = vToken;
	}

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public int getIsTrial() {
		return isTrial;
	}

	public void setIsTrial(int isTrial) {
		this.isTrial = isTrial;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getIdentify() {
		return identify;
	}

	public void setIdentify(String identify) {
		this.identify = identify;
	}

	@Override
	public String toString() {
		// Prints the raw userName, prefix included, unlike getUserName.
		return "LinYouUser [uid=" + uid + ", userName=" + userName
				+ ", mobile=" + mobile + ", token=" + token + ", password="
				+ password + ", updateTime=" + updateTime + ", roleGameUid="
				+ roleGameUid + ", roleGameName=" + roleGameName
				+ ", roleGameLevel=" + roleGameLevel + ", vToken=" + vToken
				+ ", balance=" + balance + ", isTrial=" + isTrial + ", userLimit="
				+ userLimit + "]";
	}
}
