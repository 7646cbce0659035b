package com.pelritec.game.interf;

import com.pelritec.game.model.SGResult;

/**
 * 支付回调
 */
public interface SGPayCallBackInf {
	void onPay(SGResult result);
}
