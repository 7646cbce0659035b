package com.pelritec.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.pelritec.game.interf.SGActivityStubInf;
import com.pelritec.game.interf.SGChargerInf;
import com.pelritec.game.interf.SGCommonResult;
import com.pelritec.game.interf.SGExitCallbackInf;
import com.pelritec.game.interf.SGExiterInf;
import com.pelritec.game.interf.SGUserListenerInf;
import com.pelritec.game.interf.SGUserManagerInf;
import com.pelritec.game.model.SGPayParam;
import com.pelritec.game.model.SGResult;
import com.pelritec.game.model.SGRoleParam;
import com.pelritec.game.model.SGVar;
import com.pelritec.game.pelritec.PELRITECActivityStubImpl;
import com.pelritec.game.pelritec.PELRITECCharger;
import com.pelritec.game.pelritec.PELRITECExiter;
import com.pelritec.game.pelritec.PELRITECUserManagerImpl;
import com.pelritec.sdk.interfaces.IPelriTecShareCallBack;
import com.pelritec.sdk.model.PelriTecConfig;
import com.pelritec.sdk.storage.SGDataCenter;
import com.pelritec.sdk.utils.SGJson;

import java.util.HashMap;
import java.util.Map;

/**
 * 持有渠道的用户、支付、生命周期、退出四个管理器，游戏的调用经由它们转给渠道
 */
public class SGGameProxyCommon {

	protected SGUserManagerInf userMgr;
	protected SGChargerInf chargeMgr;
	protected SGActivityStubInf stubMgr;
	protected SGExiterInf exitMgr;
	private SGCommonResult initResult;

	SGGameProxyCommon() {
		this(PELRITECUserManagerImpl.getInstance(), PELRITECCharger.getInstance(),
				PELRITECActivityStubImpl.getInstance(), PELRITECExiter.getInstance());
	}

	SGGameProxyCommon(SGUserManagerInf userMgr, SGChargerInf chargeMgr, SGActivityStubInf stubMgr, SGExiterInf exitMgr) {
		this.userMgr = userMgr;
		this.chargeMgr = chargeMgr;
		this.stubMgr = stubMgr;
		this.exitMgr = exitMgr;
	}

	// ------ 初始化
	public void setInitCallBack(SGCommonResult result) {
		initResult = result;
	}

	public void initCallBack(SGResult result) {
		if (initResult != null) {
			initResult.onComplete(result);
		}
	}

	/**
	 * 登录成功后交给游戏的信息，同时让SG框架知道当前登录的用户
	 */
	public String getLoginSuccString(Bundle bundle) {
		SGVar.meUser.setUid(PelriTecConfig.user.getUid());
		SGVar.meUser.setName(PelriTecConfig.user.getUserName());
		Bundle result = new Bundle(bundle);
		result.putString("uid", PelriTecConfig.user.getUid());
		result.putString("channel", SGVar.channel);
		result.putString("productId", SGVar.productId);
		return SGJson.jsonString(result);
	}

	// ------ 用户
	public void setUserListener(Activity activity, SGUserListenerInf listener) {
		userMgr.setUserListener(activity, listener);
	}

	public void login(Activity activity) {
		userMgr.login(activity, new Bundle());
	}

	public void logout(Activity activity) {
		userMgr.logout(activity, new Bundle());
	}

	public void changeAccount(Activity activity) {
		if (userMgr.isSupportChangeAccount()) {
			userMgr.changeAccount(activity, new Bundle());
		}
	}

	public void accountInformation(Activity activity, Map<String, String> map) {
		userMgr.accountInformation(activity, map);
	}

	public void showFloatMenu(Activity activity) {
		userMgr.showFloatMenu(activity);
	}

	public void hideFloatMenu(Activity activity) {
		userMgr.hideFloatMenu(activity);
	}

	public void showProhibit(Activity activity) {
		userMgr.showProhibit(activity);
	}

	public void shareFaceBookWithImageUrl(Activity activity, Bitmap bitmap, IPelriTecShareCallBack back) {
		userMgr.shareFaceBookWithImageUrl(activity, bitmap, back);
	}

	// ------ 角色，区服：记入数据中心后交给渠道
	public void initServer(Activity activity, String serverId, String serverName) {
		SGVar.serverId = serverId;
		SGVar.serverName = serverName;
		SGDataCenter.getInstance().initServer(activity);
	}

	public void roleCreate(Activity activity, SGRoleParam roleParam) {
		SGVar.meUser.updateUserRoleInfo(roleParam.getRoleId(), roleParam.getRoleName(), roleParam.getLevel());
		Map<String, String> map = new HashMap<String, String>();
		map.put("roleName", roleParam.getRoleName());
		map.put("roleId", roleParam.getRoleId());
		map.put("serverId", SGVar.serverId);
		map.put("serverName", SGVar.serverName);
		SGDataCenter.getInstance().logRoleCreate(activity, map);
		userMgr.roleCreate(activity, roleParam, map);
	}

	public void roleUpgrade(Activity activity, SGRoleParam roleParam) {
		SGVar.meUser.updateUserRoleInfo(roleParam.getRoleId(), roleParam.getRoleName(), roleParam.getLevel());
		SGDataCenter.getInstance().logRoleUpgrade(activity, roleParam.getRoleName(), roleParam.getLevel());
		userMgr.roleUpgrade(activity, roleParam);
	}

	public void reportOptData(Activity activity, SGRoleParam roleParam) {
		SGVar.meUser.updateUserRoleInfo(roleParam.getRoleId(), roleParam.getRoleName(), roleParam.getLevel());
		userMgr.reportOptData(activity, roleParam);
	}

	// ------ 支付
	public void payFixed(Context ctx, SGPayParam payParam) {
		chargeMgr.payFixed(ctx, payParam);
	}

	// ------ 退出
	public void exit(Activity activity, SGExitCallbackInf back) {
		exitMgr.exit(activity, back);
	}

	// ------ 生命周期
	public void onCreate(Activity activity) {
		stubMgr.onCreate(activity);
	}

	public void onStart(Activity activity) {
		stubMgr.onStart(activity);
	}

	public void onResume(Activity activity) {
		stubMgr.onResume(activity);
	}

	public void onPause(Activity activity) {
		stubMgr.onPause(activity);
	}

	public void onStop(Activity activity) {
		stubMgr.onStop(activity);
	}

	public void onRestart(Activity activity) {
		stubMgr.onRestart(activity);
	}

	public void onDestroy(Activity activity) {
		stubMgr.onDestroy(activity);
	}

	public void onNewIntent(Activity activity, Intent intent) {
		stubMgr.onNewIntent(activity, intent);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		stubMgr.onActivityResult(activity, requestCode, resultCode, data);
	}
}
