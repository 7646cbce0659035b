package com.pelritec.game.interf;

import android.app.Activity;

/**
 * 渠道的退出接口
 */
public interface SGExiterInf {

	boolean has3rdExitView(Activity activity);

	void exit(Activity activity, SGExitCallbackInf back);
}
