package com.pelritec.game.interf;

/**
 * 退出回调
 */
public interface SGExitCallbackInf {

	// 渠道没有退出界面，由游戏显示自己的退出界面
	void onNo3rdExiterProvide();
}
