package com.pelritec.game.interf;

import com.pelritec.game.model.SGResult;

/**
 * 上报数据回调
 */
public interface SGReportDataBackInf {
	void onCallBack(SGResult result);
}
