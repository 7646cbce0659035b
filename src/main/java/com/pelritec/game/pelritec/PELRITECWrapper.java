/*
 * Initializes the PelriTec SDK from the SGVar settings and routes the SDK's status events into the
 * framework. init stores the activity, builds a PelriTecGameSetting and registers callBack.
 * callBack sends init results to SGGameProxy.initCallBack, login and logout results to
 * PELRITECUserManagerImpl.userListener, and pay results to PELRITECCharger.payCallBack. Those
 * static fields therefore have to be set before the SDK reports. An exception thrown during setup
 * is turned into an init failure.
 */
package com.pelritec.game.pelritec;

import android.app.Activity;
import android.os.Bundle;

import com.pelritec.game.SGGameProxy;
import com.pelritec.game.model.SGResult;
import com.pelritec.game.model.SGVar;
import com.pelritec.sdk.PelriTecConstant;
import com.pelritec.sdk.PelriTecGameSDK;
import com.pelritec.sdk.PelriTecGameSDKStatusCode;
import com.pelritec.sdk.interfaces.IPelriTecCallBack;
import com.pelritec.sdk.model.PelriTecGameSetting;
import com.pelritec.sdk.model.PelriTecUser;

class PELRITECWrapper {

	/**
	 * 楚新SDK的回调
	 */
	private IPelriTecCallBack callBack = new IPelriTecCallBack() {

		// The meaning of object depends on type: it is a PelriTecUser on login success and an
		// optional String message on errors. A null message becomes the "未知错误" fallback. Unmatched
		// types are ignored.
		@Override
		public void callBack(int type, Object object) {
			String failedString = "未知错误";
			switch (type) {
			case PelriTecGameSDKStatusCode.CODE_INIT_SUCC: // 初始化成功
				SGGameProxy.instance().initCallBack(SGResult.withCode(PelriTecConstant.CODE_SUCC));
				break;
			case PelriTecGameSDKStatusCode.CODE_LOGIN_SUCC: // 登录成功
				// The user's token is wrapped in a Bundle under "token". SGGameProxy turns it into
				// a JSON string, which becomes the message of the success result.
				PelriTecUser user = (PelriTecUser) object;
				Bundle tokenBundle = new Bundle();
				tokenBundle.putString("token", user.getToken());
				String json = SGGameProxy.instance().getLoginSuccString(tokenBundle);
				
				PELRITECUserManagerImpl.userListener.onLogin(SGResult.withCodeMsg(PelriTecConstant.CODE_SUCC,json));
				
				break;

			case PelriTecGameSDKStatusCode.CODE_LOGOUT_SUCC:// 注销
				PELRITECUserManagerImpl.userListener.onLogout(SGResult.withCode(PelriTecConstant.CODE_SUCC));
				break;
				
			case PelriTecGameSDKStatusCode.CODE_PAY_SUCC: // 支付成功
				PELRITECCharger.payCallBack.onPay(SGResult.withCode(PelriTecConstant.CODE_SUCC));
				
				// The log line prints only when init has stored an activity and the last payFixed
				// amount is above zero. For example, an amount of 600 logs and an amount of 0 does
				// not.
				if(mActivity != null && PELRITECCharger.amount > 0){
					System.out.println("payTest SGFramework GDT pay report success");
				}
				break;
			case PelriTecGameSDKStatusCode.CODE_INIT_ERR: // 初始化失败
				SGGameProxy.instance().initCallBack(SGResult.withCodeMsg(PelriTecConstant.CODE_UNKNOWN_ERR, object == null ? failedString
						: (String) object));
				break;
			case PelriTecGameSDKStatusCode.CODE_LOGOUT_ERR: // 注销失败
				PELRITECUserManagerImpl.userListener.onLogout(SGResult.withCode(PelriTecConstant.CODE_UNKNOWN_ERR));
				break;
			case PelriTecGameSDKStatusCode.CODE_PAY_ERR: // 支付失败
			// Type 5 shares the pay-failure branch, so it also reports CODE_UNKNOWN_ERR with the
			// SDK message or the fallback text.
			case 5:
				PELRITECCharger.payCallBack.onPay(SGResult.withCodeMsg(PelriTecConstant.CODE_UNKNOWN_ERR, object == null ? failedString
						: (String) object));
				break;
			}

		}
	};

	private PELRITECWrapper() {
	};

	private static PELRITECWrapper uniqueInstance;

	public static PELRITECWrapper getInstance() {
		return PELRITECWrapperHolder.instance;
	}
	
	/**
	 * Set by init and read only by the pay-success check.
	 */
	private Activity mActivity = null;
	
	private static class PELRITECWrapperHolder {
		private static final PELRITECWrapper instance = new PELRITECWrapper();
	}

	void init(Activity activity){
		
		mActivity = activity;
		
		try {
			// 应用通过init接口初始化SDK
			
			PelriTecGameSetting setting = new PelriTecGameSetting();
			setting.setGameId(SGVar.productId);
			setting.setSignKey(SGVar.signKey);
			setting.setSupportLogout(SGVar.isSupportLogout);
			// Any orientation other than landscape is sent to the SDK as portrait.
			if(SGVar.orientation==PelriTecConstant.ORIENTATION_LANDSCAPE)
				setting.setOrientation(PelriTecConstant.ORIENTATION_LANDSCAPE);
			else
				setting.setOrientation(PelriTecConstant.ORIENTATION_PORTRAIT);
			setting.setChannel(SGVar.channel);
			setting.setAdvertiseId(SGVar.advertiseId);
			setting.setAdvertise_Child_Id(SGVar.adChannelChildId);
   			PelriTecGameSDK.getInstance().init(activity,setting,callBack);
		} catch (Exception e) {
			// Any exception while building the settings or calling init is reported as an init
			// failure without a message, so the game's init flow still receives a result.
			SGGameProxy.instance().initCallBack(SGResult.withCode(PelriTecConstant.CODE_UNKNOWN_ERR));
		}
	
	}
	
	
	
}
