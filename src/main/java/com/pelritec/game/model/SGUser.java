/*
 * Holds the signed-in account's state: identity, token, balance, trial flag, third-party data and
 * in-game role info. update copies fields from a server response only when it reports OK, then
 * stamps updateTime and resets the third-party name and the role uid and name. The private
 * overload can instead clear the identity through logout when the response fails. isValid,
 * couldLogin, hasBindMobile and isThirdParty each depend only on whether certain strings are
 * non-empty.
 */
package com.pelritec.game.model;

import com.pelritec.sdk.net.SGDataJson;
import com.pelritec.sdk.utils.SGUtils;

public class SGUser {
	private String uid = "";
	private String userName = "";
	private String mobile = "";

	private String meSso = "";

	private int isTrial = 0;

	private String thirdPartyName = "";
	private String openId = "";
	private String thirdPartyUserName = "";

	// 游戏角色uid
	private String roleGameUid = "";

	// 游戏角色游戏名称
	private String roleGameName = "";

	// 游戏角色游戏等级
	private String roleGameLevel = "";

	private String password = "";
	private String updateTime;
	private float balance = 0.0f;
	

	public SGUser() {
		// Stamped at construction so getUpdateTime has a value before any update.
		updateTime = SGUtils.timestamp();
	}

	/**
	 * 获取用户余额
	 */
	public float getBalance() {
		return balance;
	}

	/**
	 * 设置用户余额
	 */
	public void setBalance(float balance) {
		this.balance = balance;
	}

	public void update(SGDataJson dt) {
		// The public path never logs out, so a failed response leaves every field unchanged.
		update(dt, false);
	}

	private void update(SGDataJson dt, boolean logoutOnFail) {
		if (!dt.isOK()) {
			if (logoutOnFail) {
				logout();
			}
			return;
		}

		uid = dt.getString("uid");
		userName = dt.getString("username");
		mobile = dt.getString("mobile");
		meSso = dt.getString("me_sso");
		try {
			// A missing or unparseable amount gives 0; a null string throws NullPointerException,
			// which is also caught. For example, "12.5" gives 12.5f and "abc" gives 0.0f.
			balance = Float.parseFloat(dt.getString("amount"));
		} catch (Exception e) {
			balance = 0.0f;
		}
		// Not guarded: a non-numeric is_trial throws NumberFormatException out of update after
		// uid, name, mobile, token and balance are already overwritten.
		isTrial = Integer.parseInt(dt.getString("is_trial", "0"));
		updateTime = SGUtils.timestamp();

		// Cleared on every successful update, so callers must set the third-party name and role
		// again afterwards; openId, thirdPartyUserName, password and roleGameLevel are kept.
		thirdPartyName = "";

		setRoleGameUid("");
		setRoleGameName("");
	}

	public void updateUserRoleInfo(String roleGameUid, String roleGameName,
			String roleGameLevel) {
		this.roleGameUid = roleGameUid;
		this.roleGameName = roleGameName;
		this.roleGameLevel = roleGameLevel;
	}

	public boolean isValid() {
		// Needs a non-empty uid plus either a username or a token; for example, uid "7", userName
		// "" and meSso "abc" gives true.
		return !SGUtils.isNullOrEmpty(uid)
				&& (!SGUtils.isNullOrEmpty(userName) || !SGUtils
						.isNullOrEmpty(meSso));
	}

	public boolean couldLogin() {
		// Reads the stored password through getPass; both it and the name must be non-empty.
		return !SGUtils.isNullOrEmpty(getName())
				&& !SGUtils.isNullOrEmpty(getPass());
	}

	public boolean hasBindMobile() {
		return !SGUtils.isNullOrEmpty(mobile);
	}

	/**
	 * Resets identity, token, trial and role uid and name only; balance, password, openId and
	 * roleGameLevel keep their values.
	 */
	private void logout() {
		uid = "";
		userName = "";
		mobile = "";
		meSso = "";
		isTrial = 0;
		thirdPartyName = "";

		setRoleGameUid("");
		setRoleGameName("");
	}

	/**
	 * 获取meSso
	 */
	public String getToken() {
		return meSso;
	}

	/**
	 * 获取用户名
	 */
	public String getName() {
		return userName;
	}

	public void setName(String name) {
		this.userName = name;
	}

	/**
	 * 获取uid
	 */
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * @return 是否为试玩用户
	 */
	public boolean getIsTrial() {
		// Only the value 1 counts as trial; 0, 2 or any other value gives false.
		return isTrial == 1;
	}

	/**
	 * 设置第三方名称
	 */
	public void setThirdPartyName(String name) {
		thirdPartyName = name;
	}

	/**
	 * 获取第三方来源名称
	 */
	public String getThirdPartyName() {
		return thirdPartyName;
	}

	/**
	 * @return 是否为从第三方平台过来的用户
	 */
	public boolean isThirdParty() {
		// Becomes false after any successful update, because update empties thirdPartyName.
		return !SGUtils.isNullOrEmpty(thirdPartyName);
	}

	private String getPass() {
		return password;
	}

	/**
	 * 设置密码
	 */
	public void setPass(String pass) {
		this.password = pass;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * 获取用户手机号
	 */
	public String getMobile() {
		return mobile;
	}

	/**
	 * 设置用户手机号
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * 设置用户试玩
	 * 
	 * @param isTrail
	 *            ；1：是；0：否
	 */
	public void setIsTrial(int isTrail) {
		this.isTrial = isTrail;
	}

	/**
	 * @return 获取openID
	 */
	public String getOpenId() {
		return openId;
	}

	/**
	 * 设置openID
	 */
	public void setOpenId(String openId) {
		this.openId = openId;
	}

	/**
	 * 获取用户在游戏中角色的uid
	 * 
	 * @return 未获取时为：""
	 */
	public String getRoleGameUid() {
		return roleGameUid;
	}

	/**
	 * 设置用户在游戏中角色的uid
	 */
	public void setRoleGameUid(String roleGameUid) {
		this.roleGameUid = roleGameUid;
	}

	/**
	 * 获取用户在游戏中角色的昵称
	 * 
	 * @return 未获取时为：""
	 */
	public String getRoleGameName() {
		return roleGameName;
	}

	/**
	 * 设置用户在游戏中角色的昵称
	 */
	public void setRoleGameName(String roleGameName) {
		this.roleGameName = roleGameName;
	}

	/**
	 * 获取用户在游戏中角色的等级
	 * 
	 * @return 未获取时为：""
	 */
	public String getRoleGameLevel() {
		return roleGameLevel;
	}

	/**
	 * 设置用户在游戏中角色的等级
	 */
	public void setRoleGameLevel(String roleGameLevel) {
		this.roleGameLevel = roleGameLevel;
	}

	/**
	 * 获取第三方用户名称
	 * 
	 * @return 未获取时为：""
	 */
	public String getThirdPartyUserName() {
		return thirdPartyUserName;
	}

	/**
	 * 设置第三方用户名称
	 */
	public void setThirdPartyUserName(String thirdPartyUserName) {
		this.thirdPartyUserName = thirdPartyUserName;
	}

}
