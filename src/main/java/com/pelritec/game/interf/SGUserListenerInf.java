package com.pelritec.game.interf;

import com.pelritec.game.model.SGResult;

/**
 * 用户登录、注销的监听
 */
public interface SGUserListenerInf {
	void onLogin(SGResult result);

	void onLogout(SGResult result);
}
