/*
 * Wraps a single Google Play BillingClient, kept in a static field, for buying and consuming
 * in-app items. One of the two initGooglePay overloads must run first: each builds a new client
 * with a purchase listener, starts the connection and reports the outcome through a connection
 * callback. Once connected, the caller can query SKU details, which launches the billing flow
 * whose result lands in the listener. The caller can also query purchases or history and consume a
 * purchase by its token. Every later method reads mBillingClient, so each initGooglePay call
 * replaces the client all the others use.
 */
package com.pelritec.sdk.utils;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pelritec.sdk.interfaces.IPelriTecOnPurchasesGoogleCallBack;
import com.pelritec.sdk.interfaces.IPelriTecOnStartConnectionGoogleCallBack;
import com.pelritec.sdk.model.PelriTecGoogleBean;
import com.pelritec.sdk.model.PelriTecPayInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * GOOGLE支付和消耗
 */
public class PelriTecGooglePaymentUtils {

    /**
     * Null until either initGooglePay overload runs, and replaced on every later call to either
     * one, so all methods act on the most recently built client.
     */
    private static BillingClient mBillingClient;

    private PelriTecGooglePaymentUtils() {}

    /**
     * Returns the one instance, which the holder class creates on the first call.
     */
    public static PelriTecGooglePaymentUtils getInstance() {
        return PelriTecGooglePaymentUtilsHolder.INSTANCE;
    }

    private static class PelriTecGooglePaymentUtilsHolder {
        public static final PelriTecGooglePaymentUtils INSTANCE = new PelriTecGooglePaymentUtils();
    }

    /**
     * 初始化google支付
     * @param activity
     * @param payInfo
     * @param purchasesGoogleCallBack
     * @param startConnectionCallBack
     */
    public void initGooglePay(final Activity activity, final PelriTecPayInfo payInfo, final IPelriTecOnPurchasesGoogleCallBack purchasesGoogleCallBack, final IPelriTecOnStartConnectionGoogleCallBack startConnectionCallBack) {
        // 监听购买的流程
        PurchasesUpdatedListener listener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // Exactly one purchase callback fires per update; any response code other than the
                // three listed, whatever the cause, is reported as onFailed.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // 购买成功
                    purchasesGoogleCallBack.onPaySuccess(purchases);
                } else if (BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED == billingResult.getResponseCode()) {
                    // 已经拥有该商品
                    purchasesGoogleCallBack.onAlreadyOwned();
                } else if (BillingClient.BillingResponseCode.USER_CANCELED == billingResult.getResponseCode()) {
                    // 用户取消支付
                    purchasesGoogleCallBack.onUserCancel();
                } else {
                    //其余按支付失败处理
                    purchasesGoogleCallBack.onFailed();
                }
            }
        };

        // 创建实例
        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(listener).enablePendingPurchases()
                .build();

        // A freshly built client has not connected yet, so this check passes and the connection
        // starts at once; no callback fires until startConnection reports back.
        if (!mBillingClient.isReady()) {
            // 连接google支付
            startConnectGoogle(activity, payInfo, startConnectionCallBack);
        }
    }

    /**
     * 消耗商品时初始化google支付
     * @param activity
     * @param productId
     * @param listener
     * @param backCallBack
     */
    public void initGooglePay(final Activity activity, final String productId, PurchasesUpdatedListener listener, final IPelriTecOnStartConnectionGoogleCallBack backCallBack) {
        // 创建实例
        mBillingClient = BillingClient.newBuilder(activity).setListener(listener).enablePendingPurchases().build();

        // Works like the purchase overload, except that the caller's own listener receives
        // purchase updates and productId is only carried along for reconnects.
        if (!mBillingClient.isReady()) {
            // 连接google支付
            startConnectGoogle(productId, backCallBack);
        }
    }

    /**
     * 连接google支付
     * @param activity
     * @param payInfo
     */
    private void startConnectGoogle(final Activity activity, final PelriTecPayInfo payInfo, final IPelriTecOnStartConnectionGoogleCallBack startConnectionGoogleCallBack) {
        // The connection result arrives asynchronously on this listener; activity and payInfo are
        // used only to pass into the retry.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    startConnectionGoogleCallBack.onStartConnectionSuccess();
                } else {
                    startConnectionGoogleCallBack.onStartConnectionFailed();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect starts the same connection again with the same callback, so the
                // callback fires again after each reconnect attempt finishes.
                startConnectGoogle(activity, payInfo, startConnectionGoogleCallBack);
            }
        });
    }

    /**
     * 消耗商品所需的连接，对用户透明
     * @param productId
     * @param startConnectionGoogleCallBack
     */
    private void startConnectGoogle(final String productId, final IPelriTecOnStartConnectionGoogleCallBack startConnectionGoogleCallBack) {
        // Used by the consumption overload; it behaves like the purchase variant, passing
        // productId unchanged to each retry.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // 连接成功，让其他实现类处理消耗商品
                    startConnectionGoogleCallBack.onStartConnectionSuccess();
                } else {
                    // 连接失败
                    startConnectionGoogleCallBack.onStartConnectionFailed();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // 重连
                startConnectGoogle(productId, startConnectionGoogleCallBack);
            }
        });
    }

    /**
     * 获取商品详情，用其进行生成支付参数
     * @param activity
     * @param payInfo
     */
    public void querySkuDetailsAsync(final Activity activity, final PelriTecPayInfo payInfo) {
        // 创建SKU对象
        List<String> skuList = new ArrayList<>(1);
        // Needs a non-null payInfo and a connected client; the query asks for exactly one INAPP
        // SKU, the goods id.
        skuList.add(payInfo.getGoodsId());
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();

        //获取商品详情
        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // A failed query or a null list ends silently: no billing flow starts and no
                // callback fires.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    // Each returned SKU launches its own billing flow, and the outcome of each
                    // flow arrives later in the PurchasesUpdatedListener that initGooglePay set.
                    for (SkuDetails details : skuDetailsList) {
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(details).build();
                        mBillingClient.launchBillingFlow(activity, flowParams);
                    }
                }
            }
        });
    }

    /**
     * 查询购买记录
     * @param historyResponseListener
     */
    public void queryAndConsumePurchase(PurchaseHistoryResponseListener historyResponseListener) {
        // Only queries: INAPP purchase records go asynchronously to the given listener, and
        // consuming is done separately through consumptionGoods.
        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, historyResponseListener);
    }

    /**
     * 查询该用户下所有可消耗商品
     * 查询前一定要先确保连接好google支付实例
     */
    public List<Purchase> queryConsumePurchases() {
        // A synchronous query against the current client, so the connection must already have
        // finished; it covers INAPP items only.
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        return purchasesResult.getPurchasesList();
    }

    /**
     * 根据商品数据类型来消耗商品
     * @param googleBean
     * @param consumeResponseListener
     */
    public void consumptionGoods(PelriTecGoogleBean googleBean, ConsumeResponseListener consumeResponseListener) {
        // The purchase token picks which purchase to consume, and the bean's developer payload is
        // attached with it.
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(googleBean.getPurchaseToken()).setDeveloperPayload(googleBean.getDeveloperPayload()).build();
        // Consumption is asynchronous, and its result arrives on the supplied listener.
        mBillingClient.consumeAsync(params, consumeResponseListener);
    }
}
