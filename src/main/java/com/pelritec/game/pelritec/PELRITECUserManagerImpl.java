/*
 * Implements the framework's user-management interface on top of the PelriTec SDK singleton.
 * Account actions such as login, logout, account switching, the float menu, the prohibit notice,
 * account information and Facebook sharing are forwarded to the SDK. Login and logout results come
 * back through PELRITECWrapper's callback, which calls the static userListener stored by
 * setUserListener. The role methods make no SDK call and report success to the role parameter's
 * callback immediately. userCenter and submitExtendData do nothing, which matches isHasUserCenter
 * returning false.
 */
package com.pelritec.game.pelritec;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.pelritec.game.interf.SGUserListenerInf;
import com.pelritec.game.interf.SGUserManagerInf;
import com.pelritec.game.model.SGResult;
import com.pelritec.game.model.SGRoleParam;
import com.pelritec.sdk.PelriTecConstant;
import com.pelritec.sdk.PelriTecGameSDK;
import com.pelritec.sdk.interfaces.IPelriTecShareCallBack;

import java.util.Map;

public class PELRITECUserManagerImpl implements SGUserManagerInf {

	/**
	 * The holder class gives lazy, thread-safe creation of the singleton on the first getInstance
	 * call.
	 */
	private static class PELRITECUserManagerImplHolder {
		private static final PELRITECUserManagerImpl instance = new PELRITECUserManagerImpl();
	}

	private static PELRITECUserManagerImpl uniqueInstance;

	private PELRITECUserManagerImpl() {
	};

	public static PELRITECUserManagerImpl getInstance() {
		return PELRITECUserManagerImplHolder.instance;
	}

	/**
	 * This field is public static so PELRITECWrapper can call onLogin and onLogout on it.
	 * setUserListener must run before any login or logout result arrives, because the wrapper uses
	 * this field without a null check.
	 */
	public static SGUserListenerInf userListener;

	@Override
	public void accountInformation(Activity activity, Map<String, String> map) {
		PelriTecGameSDK.getInstance().showAccountInformation(activity,map);
	}

	@Override
	public void changeAccount(Activity activity, Bundle bundle) {
	
		// An account switch is a logout followed by a login. The listener can therefore see a
		// logout result and then a fresh login result.
		PelriTecGameSDK.getInstance().logout(activity);
		PelriTecGameSDK.getInstance().login(activity);
	}

	@Override
	public void hideFloatMenu(Activity activity) {
		PelriTecGameSDK.getInstance().hideFloat(activity);
	}

	@Override
	public boolean isHasUserCenter() {
		// Returning false reports that there is no user center, consistent with the empty
		// userCenter method.
		return false;
	}

	@Override
	public boolean isSupportChangeAccount() {
		return true;
	}

	@Override
	public void login(Activity activity, Bundle bundle) {
		PelriTecGameSDK.getInstance().login(activity);

	}

	@Override
	public void logout(Activity activity, Bundle bundle) {
		PelriTecGameSDK.getInstance().logout(activity);

	}

	/**
	 * Nothing is sent to the SDK. Success is reported immediately, and a null report callback is
	 * skipped.
	 */
	@Override
	public void reportOptData(Activity activity, SGRoleParam sgRoleParam) {
		if (sgRoleParam.getReportDataBack() != null) {
			sgRoleParam.getReportDataBack().onCallBack(SGResult.withCode(PelriTecConstant.CODE_SUCC));
		}
	}

	@Override
	public void roleCreate(Activity activity, SGRoleParam sgRoleParam) {
		if (sgRoleParam.getCallBack() != null) {
			sgRoleParam.getCallBack().onCreate(SGResult.withCode(PelriTecConstant.CODE_SUCC));
		}
	}

	/**
	 * The extra map is ignored, so this overload behaves exactly like the two-argument version.
	 */
	@Override
	public void roleCreate(Activity activity, SGRoleParam sgRoleParam,
			Map map) {
		if (sgRoleParam.getCallBack() != null) {
			sgRoleParam.getCallBack().onCreate(SGResult.withCode(PelriTecConstant.CODE_SUCC));
		}
	}

	@Override
	public void roleUpgrade(Activity activity, SGRoleParam sgRoleParam) {
		if (sgRoleParam.getCallBack() != null) {
			sgRoleParam.getCallBack().onUpgrade(SGResult.withCode(PelriTecConstant.CODE_SUCC));
		}
	}

	@Override
	public void roleUpgrade(Activity activity, SGRoleParam sgRoleParam,
			Map<String, String> map) {
		if (sgRoleParam.getCallBack() != null) {
			sgRoleParam.getCallBack().onUpgrade(SGResult.withCode(PelriTecConstant.CODE_SUCC));
		}
	}

	@Override
	public void setUserListener(Activity activity, SGUserListenerInf userListener) {
		// Because the field is static, each call replaces the previous listener and only the last
		// one is notified.
		PELRITECUserManagerImpl.userListener = userListener;
	}

	@Override
	public void showFloatMenu(Activity activity) {
		PelriTecGameSDK.getInstance().showFloat(activity);

	}

	@Override
	public void showProhibit(Activity activity) {
		PelriTecGameSDK.getInstance().showProhibitMessages(activity);

	}

	@Override
	public void userCenter(Activity activity) {
		
	}

	@Override
	public void submitExtendData(Activity activity, Bundle bundle) {
		
	}

	@Override
	public void shareFaceBookWithImageUrl(Activity activity, Bitmap bitmap,
			IPelriTecShareCallBack back) {
		// The bitmap and share callback are passed to the SDK unchanged, and the share result is
		// delivered to back.
		PelriTecGameSDK.getInstance().shareFaceBookWithImageUrl(activity, bitmap, back);
	}

}
