/*
 * Bridges the game framework's payment requests to the PelriTec SDK. payFixed copies the order
 * fields from SGPayParam into a PelriTecPayInfo and hands it to the SDK's pay call. pay(ctx,
 * params, rebate) builds the same info, initializes the SDK with this class's own callback, and
 * then starts PelriTecPayActivity with the info and rebate. The static order fields and
 * payCallBack are written on each payment so that SDK callbacks, here and in PELRITECWrapper, can
 * reach the caller's listener. The passed Context must be an Activity.
 */
package com.pelritec.game.pelritec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelritec.game.SGChargerCommon;
import com.pelritec.game.interf.SGPayCallBackInf;
import com.pelritec.game.model.SGPayParam;
import com.pelritec.game.model.SGResult;
import com.pelritec.game.model.SGVar;
import com.pelritec.sdk.PelriTecConstant;
import com.pelritec.sdk.PelriTecGameSDK;
import com.pelritec.sdk.PelriTecGameSDKStatusCode;
import com.pelritec.sdk.interfaces.IPelriTecCallBack;
import com.pelritec.sdk.model.PelriTecGameSetting;
import com.pelritec.sdk.model.PelriTecPayInfo;
import com.pelritec.sdk.view.activity.PelriTecPayActivity;

public class PELRITECCharger extends SGChargerCommon {

	
	/**
	 * The JVM creates the instance lazily and thread-safely the first time getInstance touches
	 * this holder class.
	 */
	private static class PELRITECChargerHolder {
		private static final PELRITECCharger instance = new PELRITECCharger();
	}

	private static PELRITECCharger uniqueInstance;

	private PELRITECCharger() {
		
	};

	public static PELRITECCharger getInstance() {
		return PELRITECChargerHolder.instance;
	}
	
    /**
     * These are shared statics that PELRITECWrapper's callback reads. Each payment overwrites
     * them, so only the most recent order's listener receives a result.
     */
    static String orderId;
    static int amount;
    static SGPayCallBackInf payCallBack;
    
	/**
	 * Used only by pay(ctx, params, rebate). Success maps to CODE_SUCC. Failure maps to
	 * CODE_UNKNOWN_ERR, using the SDK's String message or the fixed fallback text when that
	 * message is null. All other status types are ignored.
	 */
	private IPelriTecCallBack callBack = new IPelriTecCallBack() {

		@Override
		public void callBack(int type, Object object) {
			switch (type) {
			case PelriTecGameSDKStatusCode.CODE_PAY_SUCC: // 支付成功
				payCallBack.onPay(SGResult.withCode(PelriTecConstant.CODE_SUCC));
				break;
			case PelriTecGameSDKStatusCode.CODE_PAY_ERR: // 支付失败
				payCallBack.onPay(SGResult.withCodeMsg(PelriTecConstant.CODE_UNKNOWN_ERR, object == null ? "未知错误"
						: (String) object));
				break;
			}

		}
	};
	
	@Override
	public void payFixed(Context ctx, SGPayParam payParams) {
		
		
		orderId = payParams.getOrderId();
		// The amount is narrowed to int with intValue before it is stored and sent.
		amount = payParams.getMoney().valueOfRMBFen().intValue();
		payCallBack = payParams.getPayCallback();
	
		PelriTecPayInfo info = new PelriTecPayInfo();
		info.setGoodsId(payParams.getItemId());
		info.setGoodsName(payParams.getItemName());
		info.setCount(payParams.getItemCount());
		info.setMoney(payParams.getMoney().valueOfRMBFen().intValue());
		info.setOrderId(payParams.getOrderId());
		info.setCallbackUrl(payParams.getCallbackUrl());
		info.setCallbackInfo(payParams.getCallbackInfo());
		
		// Casting ctx to Activity throws ClassCastException for any other Context. Nothing is
		// returned here; the outcome comes back through an SDK callback.
		PelriTecGameSDK.getInstance().pay((Activity) ctx,info);
	}

	/**
	 * Amounts that are not fixed are not supported. The callback is told SGResult.unknown at once,
	 * and a null callback is skipped.
	 */
	@Override
	public void payUnFixed(Context ctx, SGPayParam payParams) {
		if (payParams.getPayCallback() != null) {
			payParams.getPayCallback().onPay(SGResult.unknown);
		}

	}

	
	/**
	 * Unlike payFixed, this method leaves orderId and amount untouched, so they keep the values
	 * from the previous fixed payment.
	 */
	public void pay(Context ctx, SGPayParam payParams, int rebate){
	
		payCallBack = payParams.getPayCallback();
		
		PelriTecPayInfo info = new PelriTecPayInfo();
		info.setGoodsId(payParams.getItemId());
		info.setGoodsName(payParams.getItemName());
		info.setCount(payParams.getItemCount());
		info.setMoney(payParams.getMoney().valueOfRMBFen().intValue());
		info.setOrderId(payParams.getOrderId());
		info.setCallbackUrl(payParams.getCallbackUrl());
		info.setCallbackInfo(payParams.getCallbackInfo());
		
		
		PelriTecGameSetting setting = new PelriTecGameSetting();
		setting.setGameId(SGVar.productId);
		setting.setSignKey(SGVar.signKey);
		setting.setPartner("pelritec");
		// Any orientation value other than landscape falls back to portrait.
		if(SGVar.orientation==PelriTecConstant.ORIENTATION_LANDSCAPE)
			setting.setOrientation(PelriTecConstant.ORIENTATION_LANDSCAPE);
		else
			setting.setOrientation(PelriTecConstant.ORIENTATION_PORTRAIT);
		
		// Re-initializing the SDK before every payment registers this class's callback, so this
		// path's pay results arrive here.
		PelriTecGameSDK.getInstance().init((Activity) ctx, setting, callBack);
		
		// The Bundle carries the Serializable info under "info" and the rebate under "rebate". The
		// payChannel extra is set on the Intent itself.
		Intent intent = new Intent(ctx, PelriTecPayActivity.class);
		intent.putExtra("payChannel","tencent");
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", info);
		bundle.putInt("rebate",rebate);
		intent.putExtras(bundle);
		ctx.startActivity(intent);
	}
	
	
}
