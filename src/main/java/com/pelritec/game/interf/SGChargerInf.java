package com.pelritec.game.interf;

import android.content.Context;

import com.pelritec.game.model.SGPayParam;

/**
 * 渠道的支付接口
 */
public interface SGChargerInf {

	// 定额支付
	void payFixed(Context ctx, SGPayParam payParams);

	// 不定额支付
	void payUnFixed(Context ctx, SGPayParam payParams);
}
