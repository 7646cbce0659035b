package com.pelritec.game.interf;

import com.pelritec.game.model.SGResult;

/**
 * 角色操作（创建、升级）回调
 */
public interface SGRoleOptCallBackInf {
	void onCreate(SGResult result);

	void onUpgrade(SGResult result);
}
