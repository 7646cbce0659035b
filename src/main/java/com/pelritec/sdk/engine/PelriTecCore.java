/*
 * Builds request parameters for the account, login, order and binding endpoints, posts them
 * asynchronously, and turns each reply into a PelriTecDataJson. Most requests share a block of
 * device, game and session fields added by addCommonInfo. That method reads the context stored by
 * init, so init must run before those requests. Account replies update the shared user held in
 * PelriTecConfig before the caller's callback runs. Order replies store the server order id in a
 * static field on PelriTecPayActivity, and the next order request sends it back.
 */
package com.pelritec.sdk.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelritec.sdk.PelriTecConstant;
import com.pelritec.sdk.PelriTecDelegate;
import com.pelritec.sdk.PelriTecDelegate.CommonResult;
import com.pelritec.sdk.model.PelriTecConfig;
import com.pelritec.sdk.model.PelriTecPayInfo;
import com.pelritec.sdk.utils.PelriTecDeviceUtils;
import com.pelritec.sdk.utils.PelriTecUtils;
import com.pelritec.sdk.view.activity.PelriTecPayActivity;

public class PelriTecCore {
    /**
     * Holder class: the single instance is created when instance() first touches it, and class
     * initialization makes that creation thread-safe.
     */
    private static class PelriTecCoreHolder {
        private static final PelriTecCore instance = new PelriTecCore();
    }

    private PelriTecCore() {
    }

    public static PelriTecCore instance() {
        return PelriTecCoreHolder.instance;
    }

    /**
     * Set by init and read by addCommonInfo for device and package details; it is null until init
     * is called.
     */
    private Context context;
    private static PelriTecCore instance;

    public void init(Context context) {
        this.context = context;
    }

    private static Bundle getBundle() {
        Bundle rs = new Bundle();
        return rs;
    }

    /**
     * Adds the fields shared by most requests and overwrites any same-named key already in the
     * bundle. The token is sent only when the user holds a non-empty one, so requests made without
     * one carry no token.
     */
    private void addCommonInfo(Bundle bundle) {
        bundle.putString("src", PelriTecConfig.gameId);
        bundle.putString("timestamp", PelriTecUtils.timestamp());
        bundle.putString("adChannelId", PelriTecConfig.advertiseId);
        bundle.putString("ip", PelriTecDeviceUtils.getIPAddress(true));
        bundle.putString("deviceId", PelriTecDeviceUtils.getOpenUDID(context));
        bundle.putString("deviceType", "1");
        bundle.putString("deviceModel", PelriTecDeviceUtils.getDeviceModel());
        bundle.putString("macAdress", PelriTecDeviceUtils.getMACAddress(context));
        bundle.putString("osVersion", PelriTecDeviceUtils.getDeviceVersion());
        bundle.putString("sdkVersion", PelriTecConstant.SDK_VERSION);
        bundle.putString("gameVersion", PelriTecUtils.getGameVersion(context));
        bundle.putString("bundleId", PelriTecUtils.getGamePkgName(context));
        bundle.putString("wifiSsid", PelriTecDeviceUtils.getWifiSSID(context));

        if (!PelriTecUtils.isNullOrEmpty(PelriTecConfig.user.getToken())) {
            bundle.putString("token", PelriTecConfig.user.getToken());
        }
    }

    /*
     * 更新用户可变的信息
     */
    private void updateUserEntity(PelriTecDataJson dataInfo) {
        PelriTecConfig.user.update(dataInfo);
    }

    /**
     * The user record is updated from every reply, whatever its result code, before the callback
     * receives that result; callers may pass a null callback.
     */
    private PelriTecDelegate.HttpRequestDelegate updateUserEntityDelegate(final CommonResult callback) {
        return new PelriTecDelegate.HttpRequestDelegate() {

            @Override
            public void onComplete(PelriTecResponseJson response) {
                PelriTecDataJson dataInfo = new PelriTecDataJson().init(response.bodyString());
                updateUserEntity(dataInfo);

                if (callback != null) {
                    callback.onComplete(dataInfo.getResult());
                }
            }
        };
    }

    /*
     * 清空用户可变的信息
     */
    private PelriTecDelegate.HttpRequestDelegate logoutUserEntityDelegate(final CommonResult callback) {
        // Same flow as updateUserEntityDelegate, but it calls the two-argument update with true;
        // the logout request uses this form.
        return new PelriTecDelegate.HttpRequestDelegate() {

            @Override
            public void onComplete(PelriTecResponseJson response) {
                PelriTecDataJson dataInfo = new PelriTecDataJson().init(response.bodyString());
                PelriTecConfig.user.update(dataInfo, true);

                if (callback != null) {
                    callback.onComplete(dataInfo.getResult());
                }
            }
        };
    }

    /**
     * 获取账号信息
     */
    public void getAccountInfo(CommonResult callback) {
        Bundle params = getBundle();
        addCommonInfo(params);

        // Unlike the trial, login and order requests, this one also carries the version fields
        // from addVersionInfo.
        PelriTecUtils.addVersionInfo(params);

        PelriTecHttpClient httpClient = new PelriTecHttpClient();
        httpClient.postAsync(PelriTecConstant.CX_USERINFO_URL, params, updateUserEntityDelegate(callback));
    }

    public void trialAccount(Context context, CommonResult callback) {
        Bundle params = getBundle();
        addCommonInfo(params);

        params.putString("deviceType", "1");

        PelriTecHttpClient httpClient = new PelriTecHttpClient();
        httpClient.postAsync(PelriTecConstant.CX_TRY_URL, params, updateUserEntityDelegate(callback));
    }

    public void trialAccount(Context context, String deviceId, CommonResult callback) {
        Bundle params = getBundle();
        // Common info goes in first, so a non-empty deviceId given here replaces the one
        // addCommonInfo derived from the context; an empty or null one keeps the derived value.
        addCommonInfo(params);
        if (!TextUtils.isEmpty(deviceId)) {
            params.putString("deviceId", deviceId);
        }
        params.putString("deviceType", "1");

        PelriTecHttpClient httpClient = new PelriTecHttpClient();
        httpClient.postAsync(PelriTecConstant.CX_TRY_URL, params, updateUserEntityDelegate(callback));
    }

    /**
     * 登录
     */
    public void login(String userName, String password, CommonResult callback) {
        // The password is hashed with md5 here, so loginWithPasswordEncrypted must be given a
        // value already in that form.
        loginWithPasswordEncrypted(userName, PelriTecUtils.md5(password), callback);
    }

    /**
     * 登出
     */
    public void logout(CommonResult callback) {
        Bundle params = getBundle();
        addCommonInfo(params);

        PelriTecUtils.addVersionInfo(params);

        PelriTecHttpClient httpClient = new PelriTecHttpClient();
        httpClient.postAsync(PelriTecConstant.CX_LOGOUT_URL, params, logoutUserEntityDelegate(callback));
    }

    private void loginWithPasswordEncrypted(String userName, String passWord, CommonResult callback) {
        Bundle params = getBundle();
        params.putString("uname", userName);
        params.putString("password", passWord);
        addCommonInfo(params);

        PelriTecHttpClient httpClient = new PelriTecHttpClient();
        httpClient.postAsync(PelriTecConstant.CX_LOGIN_URL, params, updateUserEntityDelegate(callback));

    }

    /**
     * Sends the money value as both amount and quantity with coinPay fixed at 0, and returns
     * orderId and payParam to the callback in a Bundle.
     */
    public void getOrder(String payChannel, String channelId, String orderType, PelriTecPayInfo payInfo, final
    CommonResult callback) {

        Bundle params = getBundle();

        params.putString("partner", PelriTecConfig.partner);
        params.putString("orderType", orderType);
        params.putString("payChannel", payChannel);
        params.putString("channelId", channelId);

        params.putString("ext", payInfo.getCallbackInfo());
        params.putString("currency", "11");

        params.putString("product", "game_" + PelriTecConfig.gameId);
        params.putString("orderId", payInfo.getOrderId());

        params.putInt("amount", payInfo.getMoney());
        params.putInt("coinPay", 0);
        params.putInt("quantity", payInfo.getMoney());

        params.putString("serverId", PelriTecConfig.serverId);

        params.putString("notify", payInfo.getCallbackUrl());
        params.putString("return", payInfo.getReturnUrl());

        // Sends back the order id kept from the last successful getOrder; when none has been kept,
        // the key is omitted.
        if (!PelriTecUtils.isNullOrEmpty(PelriTecPayActivity.mLastLyOrderId))
            params.putString("lyOrderId", PelriTecPayActivity.mLastLyOrderId);

        if (!PelriTecUtils.isNullOrEmpty(payInfo.getGoodsId())) {
            params.putString("goodsId", payInfo.getGoodsId());
        }

        params.putString("goodsName", payInfo.getGoodsName());


        // Added after the order fields; none of its keys collide with them, and platform is set
        // afterwards.
        addCommonInfo(params);

        params.putString("platform", PelriTecConfig.channel);

        PelriTecHttpClient httpClient = new PelriTecHttpClient();
        httpClient.postAsync(PelriTecConstant.CX_GETORDER_URL, params,
                new PelriTecDelegate.HttpRequestDelegate() {

                    @Override
                    public void onComplete(PelriTecResponseJson response) {
                        PelriTecDataJson dataInfo = new PelriTecDataJson()
                                .init(response.bodyString());
                        // On a failed result the bundle stays empty, yet the callback still
                        // receives it along with the result.
                        Bundle data = new Bundle();
                        if (dataInfo.getResult().isOK()) {

                            // Kept in a static field, so the next getOrder sends it as lyOrderId.
                            // For example, an order answered with id A makes the following request
                            // carry lyOrderId A.
                            PelriTecPayActivity.mLastLyOrderId = dataInfo
                                    .getString("orderId");

                            data.putString("orderId",
                                    dataInfo.getString("orderId"));

                            data.putString("payParam",
                                    dataInfo.getString("payParam"));

                        }
                        if (callback != null)
                            callback.onComplete(dataInfo.getResult(), data);
                    }

                });
    }

    /**
     * 绑定其它平台的账号
     */
    public void bindOther(Context context, Bundle params, final CommonResult callback) {
        // The caller's bundle is posted as given, with no common info added, and the reply updates
        // the user the same way a login reply does.
        PelriTecHttpClient httpClient = new PelriTecHttpClient();
        httpClient.postAsync(PelriTecConstant.CX_BINDUSER_HW, params, updateUserEntityDelegate(callback));
    }

    /**
     * 第三方账号登录
     */
    public void otherLogin(Context context, Bundle params, final CommonResult callback) {
        PelriTecHttpClient httpClient = new PelriTecHttpClient();
        httpClient.postAsync(PelriTecConstant.CX_OAUTH_HW, params, updateUserEntityDelegate(callback));
    }

    /**
     * The caller's delegate handles the reply directly, and no user update happens here.
     */
    public void reportGoogleState(Bundle params, PelriTecDelegate.HttpRequestDelegate httpRequestDelegate) {
        PelriTecHttpClient httpClient = new PelriTecHttpClient();
        httpClient.postAsync(PelriTecConstant.CX_PAYGOOGLE_STATE_URL, params, httpRequestDelegate);
    }
}
