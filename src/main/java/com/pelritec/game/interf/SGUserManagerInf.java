package com.pelritec.game.interf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.pelritec.game.model.SGRoleParam;
import com.pelritec.sdk.interfaces.IPelriTecShareCallBack;

import java.util.Map;

/**
 * 渠道的用户接口
 */
public interface SGUserManagerInf {

	void accountInformation(Activity activity, Map<String, String> map);

	void changeAccount(Activity activity, Bundle bundle);

	void hideFloatMenu(Activity activity);

	boolean isHasUserCenter();

	boolean isSupportChangeAccount();

	void login(Activity activity, Bundle bundle);

	void logout(Activity activity, Bundle bundle);

	void reportOptData(Activity activity, SGRoleParam sgRoleParam);

	void roleCreate(Activity activity, SGRoleParam sgRoleParam);

	void roleCreate(Activity activity, SGRoleParam sgRoleParam, Map map);

	void roleUpgrade(Activity activity, SGRoleParam sgRoleParam);

	void roleUpgrade(Activity activity, SGRoleParam sgRoleParam, Map<String, String> map);

	void setUserListener(Activity activity, SGUserListenerInf userListener);

	void showFloatMenu(Activity activity);

	void showProhibit(Activity activity);

	void userCenter(Activity activity);

	void submitExtendData(Activity activity, Bundle bundle);

	void shareFaceBookWithImageUrl(Activity activity, Bitmap bitmap, IPelriTecShareCallBack back);
}
