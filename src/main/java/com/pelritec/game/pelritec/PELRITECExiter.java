/*
 * Exit handler that reports no custom exit screen and hands exiting back to the caller's default
 * path through the callback. One shared instance is obtained through getInstance.
 */
package com.pelritec.game.pelritec;

import android.app.Activity;

import com.pelritec.game.interf.SGExitCallbackInf;
import com.pelritec.game.interf.SGExiterInf;

public class PELRITECExiter implements SGExiterInf {

	
	private static class PELRITECExiterHolder {
		private static final PELRITECExiter instance = new PELRITECExiter();
	}

	private static PELRITECExiter exiter;

	private PELRITECExiter() {
	};

	public static PELRITECExiter getInstance() {
		return PELRITECExiterHolder.instance;
	}

	@Override
	public boolean has3rdExitView(Activity activity) {
		return false;
	}

	/**
	 * A null callback makes this a no-op.
	 */
	@Override
	public void exit(Activity activity, SGExitCallbackInf back) {

		/**
		 * 无退出界面，调用默认的退出方法
		 */
		if (back != null)
			back.onNo3rdExiterProvide();
	}

}
