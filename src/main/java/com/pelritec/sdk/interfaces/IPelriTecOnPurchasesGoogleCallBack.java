/*
 * Outcome listener for a Google billing purchase: a success delivers the list of Purchase objects,
 * while the other outcomes carry no data.
 */
package com.pelritec.sdk.interfaces;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface IPelriTecOnPurchasesGoogleCallBack {

    /**
     * 正常支付成功
     * */
    void onPaySuccess(List<Purchase> purchases);

    /**
     * 支付失败
     * */
    void onFailed();

    /**
     * 已经拥有该商品
     * */
    void onAlreadyOwned();

    /**
     * 用户主动取消支付
     * */
    void onUserCancel();

}
