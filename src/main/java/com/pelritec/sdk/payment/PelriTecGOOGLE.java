/*
 * Starts a Google Play purchase. It first asks PelriTecCore to create a server order, then opens
 * PelriTecGooglePayActivity for the goods. The activity, pay info and callback from the latest pay
 * call are kept in fields, and the Handler and order callback read them later. Results flow
 * through mHandler: what 0 launches the pay activity, and what -1 reports a goods error. Failures
 * go to the callback with code -4.
 */
package com.pelritec.sdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelritec.sdk.PelriTecDelegate;
import com.pelritec.sdk.engine.PelriTecCore;
import com.pelritec.sdk.interfaces.IPelriTecCallBack;
import com.pelritec.sdk.interfaces.IPelriTecPayment;
import com.pelritec.sdk.model.PelriTecPayInfo;
import com.pelritec.sdk.model.PelriTecResult;
import com.pelritec.sdk.utils.PelriTecResourceUtil;
import com.pelritec.sdk.view.activity.PelriTecGooglePayActivity;

public class PelriTecGOOGLE implements IPelriTecPayment {
    private Activity mActivity;
    private PelriTecPayInfo mPayInfo;
    private IPelriTecCallBack mPelriTecCallBack;

    @Override
    public void pay(Activity activity, PelriTecPayInfo payInfo, Bundle bundle, IPelriTecCallBack callBack) {
        mActivity = activity;
        mPayInfo = payInfo;
        mPelriTecCallBack = callBack;
        String payChannel = bundle.getString("payChannel");
        String orderType = bundle.getString("orderType");
        String payChannelType = bundle.getString("payChannelType");
        //创建订单
        PelriTecCore.instance().getOrder(payChannel, payChannelType, orderType, payInfo, new PelriTecDelegate.CommonResult() {
            @Override
            public void onComplete(PelriTecResult pelriTecResult, Bundle extras) {
                if (pelriTecResult.isOK()) {
                    //后台创建订单成功 ,获取google goodid
                    String goodsId = mPayInfo.getGoodsId();
                    Message message = Message.obtain();
                    // Only an empty goods id takes the error branch. A null id fails "".equals and
                    // is sent as what 0, so it still launches the pay activity.
                    if (!"".equals(goodsId)) {
                        message.what = 0;
                        mHandler.sendMessage(message);
                    } else {
                        message.what = -1;
                        mHandler.sendMessage(message);
                    }
                } else {
                    // 创建订单失败
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mPelriTecCallBack.callBack(-4, pelriTecResult.getMsg());
                        }
                    });
                }
            }
        });
    }
    /**
     * Field initializers run during construction, so this Handler binds to the constructing
     * thread's Looper. The object must be created on a thread that has one, such as the main
     * thread, or the Handler constructor fails.
     */
    private Handler mHandler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                Intent intent = new Intent(mActivity, PelriTecGooglePayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("payinfo", mPayInfo);
                intent.putExtras(bundle);
                // The result comes back in mActivity's onActivityResult under
                // PelriTecGooglePayActivity.REQUESTCODE, not through this class.
                mActivity.startActivityForResult(intent, PelriTecGooglePayActivity.REQUESTCODE);
            } else {
                mPelriTecCallBack.callBack(-4, mActivity.getString(PelriTecResourceUtil.getString(mActivity, "cx_pay_gg_result_goods_error")));
            }
        }
    };
}
