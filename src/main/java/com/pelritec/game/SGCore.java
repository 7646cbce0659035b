package com.pelritec.game;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.pelritec.game.config.SGConfig;
import com.pelritec.game.interf.SGCommonResult;
import com.pelritec.game.interf.SGHttpRequestDelegate;
import com.pelritec.game.model.SGConst;
import com.pelritec.game.model.SGResult;
import com.pelritec.game.model.SGUser;
import com.pelritec.game.model.SGVar;
import com.pelritec.game.utils.SGLog;
import com.pelritec.sdk.PelriTecConstant;
import com.pelritec.sdk.net.SGDataJson;
import com.pelritec.sdk.net.SGHttpClient;
import com.pelritec.sdk.net.SGResponseJson;
import com.pelritec.sdk.storage.SGDataCenter;
import com.pelritec.sdk.utils.SGDeviceUtils;
import com.pelritec.sdk.utils.SGJson;
import com.pelritec.sdk.utils.SGUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class SGCore {

    private static final String TAG = "SGCore";

    private Context mContext;

    private String payExt = "";
    private double moneyToCoinRetio = 1.0;	//充值比
    private double giftCoinRetio = 0.0;
    private static final int MAX_RETRY_COUNT = 5;
    private HashMap<String,Integer> retryCounts = new HashMap<String, Integer>();

    private static final int RETRY_DELAY = 3000;


    private SGCore() {

    }

    private static class SGCoreHolder {
        private final static SGCore instance = new SGCore();
    }

    public static SGCore instance() {
        return SGCoreHolder.instance;
    }

    Context getContext() {
        return mContext;
    }

    public double getMoneyToCoinRetio() {
        return moneyToCoinRetio;
    }

    public double getGiftCoinRetio() {
        return giftCoinRetio;
    }

    public String getPayExt() {
        return payExt;
    }

    public void setPayExt(String payExt) {
        this.payExt = payExt;
    }

    public boolean init(final Context cxt, SGCommonResult result) {

        SGLog.i("#### SANDGLASS SDK Version:","V2.2.2 @2020-12-07 by vendor");

        this.mContext = cxt;

        if (null == mContext) {
            SGLog.i(TAG,"Context should not be null.");
            if(null != result){
                result.onComplete(new SGResult(PelriTecConstant.CODE_SDK_NOT_INIT), new Bundle());
            }
            return false;
        }

        if (SGUtils.isNullOrEmpty(SGVar.productId)) {
            SGLog.i(TAG,"productId should not be null.");
            if(null != result){
                result.onComplete(new SGResult(PelriTecConstant.CODE_SDK_NOT_INIT), new Bundle());
            }
            return false;
        }
        if (!SGConfig.instance().updateProductLocation(SGVar.location)) {
            if (null != result) {
                result.onComplete(new SGResult(PelriTecConstant.CODE_SDK_NOT_INIT));
            }
            return false;
        }
        // 初始化静态信息
        SGUtils.initStaticInfo(cxt);

        //延时激活
        SGDataCenter.getInstance().init( cxt, 50, 10000);
        final ScheduledExecutorService exec = Executors.newScheduledThreadPool(1);
        exec.schedule(new Runnable() {
            public void run() {
                SGDataCenter.getInstance().logActive2(cxt);
                SGDataCenter.getInstance().logActive(cxt);
            }
        }, 1000, TimeUnit.MILLISECONDS);
        exec.shutdown();

        SGVar.platformHasInit = true;
        return true;
    }

    private void addCommonInfo(Bundle bundle){
        bundle.putString("timestamp", SGUtils.timestamp());
        bundle.putString("adChannelId", SGVar.advertiseId);
        bundle.putString("productId", SGVar.productId);
        bundle.putString("ip", SGDeviceUtils.getIPAddress(true));
        bundle.putString("deviceId", SGDeviceUtils.getOpenUDID(mContext));
        bundle.putString("deviceType", "1");
        bundle.putString("deviceModel", SGDeviceUtils.getDeviceModel());
        bundle.putString("macAdress", SGDeviceUtils.getMACAddress(mContext));
        bundle.putString("osVersion", SGDeviceUtils.getDeviceVersion());
        bundle.putString("sdkVersion", PelriTecConstant.SDK_VERSION);
        bundle.putString("gameVersion", SGUtils.getGameVersion(mContext));
        bundle.putString("bundleId", SGUtils.getGamePkgName());

        bundle.putString("wifiSsid", SGDeviceUtils.getWifiSSID(mContext));
    }

    public void logActive(final Context cxt) {
        Bundle bundle = new Bundle();
        addCommonInfo(bundle);
        SGHttpClient client = new SGHttpClient();
        client.postAsync(SGConfig.logActiveURL, bundle, new SGHttpRequestDelegate() {
            @Override
            public void onComplete(SGResponseJson r) {
                SGLog.i(TAG,r.bodyString());
                SGDataJson mresult = new SGDataJson().init(r.bodyString(),true);
                if(!mresult.isOK()){
                    int retryCount = 1;
                    if(retryCounts.containsKey("logActive") && retryCounts.get("logActive") != null){
                        retryCount += retryCounts.get("logActive");
                    }
                    retryCounts.put("logActive", retryCount);
                    if(retryCount <= MAX_RETRY_COUNT){
                        final Timer timer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                logActive(cxt);
                            }
                        };
                        timer.schedule(task, RETRY_DELAY);
                    }
                }
            }
        });
    }

    public void logCancelOrder(final String orderId){
        Bundle bundle = new Bundle();
        bundle.putString("kx_token", SGVar.meUser.getToken());
        bundle.putString("orderId", orderId);
        bundle.putString( "extendInfo", "{}");

        SGUtils.addVersionInfo(bundle);

        SGHttpClient client = new SGHttpClient();
        client.postAsync(SGConfig.cancelOrderURL, bundle, new SGHttpRequestDelegate() {
            @Override
            public void onComplete(SGResponseJson r) {
                SGLog.i(TAG,r.bodyString());
                SGDataJson mresult = new SGDataJson().init(r.bodyString(),true);
                if(!mresult.isOK()){
                    int retryCount = 1;
                    if(retryCounts.containsKey("logCancelOrder" + orderId) && retryCounts.get("logCancelOrder" + orderId) != null){
                        retryCount += retryCounts.get("logCancelOrder" + orderId);
                    }
                    retryCounts.put("logCancelOrder" + orderId, retryCount);
                    if(retryCount <= MAX_RETRY_COUNT){
                        final Timer timer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                logCancelOrder(orderId);
                            }
                        };
                        timer.schedule(task, RETRY_DELAY);
                    }
                }
            }
        });
    }

    // 公共请求参数
    private static Bundle getBundle() {
        return new Bundle();
    }

    /**
     * 更新用户实体
     */
    public void updateUserEntity(SGDataJson result) {
        SGVar.meUser.update(result);
    }

    /**
     * 更新用户实体委托
     */
    public SGHttpRequestDelegate updateUserEntityDelegate(final SGCommonResult delegate) {
        return new SGHttpRequestDelegate() {
            @Override
            public void onComplete(SGResponseJson r) {
                SGLog.i(TAG,r.bodyString());

                SGDataJson mresult = new SGDataJson().init(r.bodyString(), true);

                instance().updateUserEntity(mresult);

                if (null != delegate) {

                    delegate.onComplete(mresult.getResult());
                }
            }
        };
    }

    private void login(String userName, String userPass, SGCommonResult delegate) {

        loginWithPasswordEncrypted(userName, SGUtils.md5(userPass), delegate);
    }

    /**
     * 密码已经过加密
     */
    private void loginWithPasswordEncrypted(String userName, String userPass, SGCommonResult delegate) {

        Bundle params = getBundle();
        params.putString("username", userName);
        params.putString("password", userPass);
        //额外参数
        addCommonInfo( params);

        SGHttpClient client = new SGHttpClient();
        client.postAsync(SGConfig.loginURL, params, updateUserEntityDelegate(delegate));
    }

    /**
     * 注册
     */
    public void regist(String userName, String userPass, SGCommonResult delegate) {

        registWithPasswordEncrypted(userName, "", SGUtils.md5(userPass), delegate);
    }

    /**
     * 密码已加密的注册
     */
    public void registWithPasswordEncrypted(String userName,String mobile, String userPass, SGCommonResult delegate) {

        String ip = SGDeviceUtils.getIPAddress(true);

        Bundle params = getBundle();
        params.putString("username", userName);
        params.putString("password", userPass);
        params.putString("email", "");
        params.putString("mobile", mobile);
        params.putString("gender", "");
        addCommonInfo(params);

        //userChannel
        Bundle bundle = getBundle();
        bundle.putString("oauthId", SGVar.meUser.getOpenId());
        bundle.putString("oauthName", SGVar.meUser.getThirdPartyUserName());
        params.putString("userChannel", SGJson.jsonString(bundle));

        String sign =   "APP_SECRET" + ip + "1" + (!SGUtils.isNullOrEmpty(userName) ? userName : mobile) + userPass + params.getString("timestamp") ;
        params.putString("sign", SGUtils.md5(sign).toUpperCase(Locale.ENGLISH));

        SGUtils.addVersionInfo(params);

        SGHttpClient client = new SGHttpClient();
        client.postAsync(SGConfig.registURL, params, updateUserEntityDelegate(delegate));
    }

    /**
     * 手机号注册+登录
     */
    public void mobileRegist(String mobile, String userPass, SGCommonResult delegate){
        registWithPasswordEncrypted("",mobile, SGUtils.md5(userPass), delegate);
    }

    /**
     * 试玩
     */
    public void trialAccount(Context cxt, final SGCommonResult delegate) {

        Bundle params = getBundle();

        SGLog.i(TAG,"udid:" + SGDeviceUtils.getOpenUDID(cxt));

        String ip = SGDeviceUtils.getIPAddress(true);
        addCommonInfo( params);
        String sign = "APP_SECRET" + ip + "1" + params.getString("timestamp");
        sign = SGUtils.md5(sign).toUpperCase(Locale.ENGLISH);

        params.putString("sign", sign);


        SGHttpClient client = new SGHttpClient();
        client.postAsync(SGConfig.tryURL, params, new SGHttpRequestDelegate() {
            @Override
            public void onComplete(SGResponseJson r) {
                SGLog.i(TAG, r.bodyString());

                SGDataJson mresult = new SGDataJson().init(r.bodyString(), true);

                if (!mresult.isOK()) {
                    if (null != delegate) {
                        delegate.onComplete(mresult.getResult());
                    }
                    return;
                }

                String userName = mresult.getString("username");
                String userPass = mresult.getString("password");

                SGLog.i(TAG,"username:" + userName);

                //自动登录
                instance().autoRegistLoginWithPasswordEncrypted(userName, userPass, delegate);
            }
        });
    }

    /**
     * 快速注册
     */
    public void fastSign(Context context, String userPass, final SGCommonResult delegate){

        Bundle params = getBundle();

        params.putString("password", SGUtils.md5(userPass));

        String ip = SGDeviceUtils.getIPAddress(true);
        addCommonInfo( params);
        String sign = "APP_SECRET" + ip + "1" + params.getString("timestamp");
        sign = SGUtils.md5(sign).toUpperCase(Locale.ENGLISH);

        params.putString("sign", sign);

        SGHttpClient client = new SGHttpClient();
        client.postAsync(SGConfig.fastSignURL, params, new SGHttpRequestDelegate() {
            @Override
            public void onComplete(SGResponseJson r) {
                SGDataJson mresult = new SGDataJson().init(r.bodyString(), true);

                if(delegate != null){
                    Bundle bundle = new Bundle();
                    bundle.putString("username", mresult.getString("username"));
                    delegate.onComplete(mresult.getResult(),bundle);
                }
            }
        });
    }

    /**
     * 为试玩账号绑定账号与密码
     */
    public void bind(Context cxt, final String userName, final String userPass,
                     final SGCommonResult delegate) {

        Bundle params = getBundle();

        params.putString("username", userName);
        params.putString("password", SGUtils.md5(userPass));
        params.putString("ip", SGDeviceUtils.getIPAddress(true));
        params.putString("me_sso", SGVar.meUser.getToken());
        SGUtils.addVersionInfo(params);


        SGHttpClient client = new SGHttpClient();
        client.postAsync(SGConfig.bindURL, params, new SGHttpRequestDelegate() {
            @Override
            public void onComplete(SGResponseJson r) {

                SGDataJson mresult = new SGDataJson().init(r.bodyString());

                if (!mresult.isOK()) {
                    if (null != delegate) {
                        delegate.onComplete(mresult.getResult());
                    }
                } else {

                    //登录
                    instance().login(userName, userPass, delegate);
                }

            }
        });
    }

    public void autoRegistLoginWithPasswordEncrypted(final String userName,
                                                     final String userPass, final SGCommonResult delegate) {


        loginWithPasswordEncrypted(userName, userPass, new SGCommonResult() {
            @Override
            public void onComplete(SGResult result, Bundle bundle) {
                bundle.putString("password", userPass);
                if (result.getCode() == 100203) {// user doesn't exist
                    instance().registWithPasswordEncrypted(userName, "",userPass, delegate);
                } else {
                    if (null != delegate) {
                        delegate.onComplete(result,bundle);
                    }
                }
            }
        });
    }

    /**
     * 自动注册登录
     */
    private void autoRegistLogin(final String userName, final String userPass, final SGCommonResult delegate) {

        autoRegistLoginWithPasswordEncrypted(userName, SGUtils.md5(userPass), delegate);
    }

    public void initServer(Context cxt, String serverId, final SGCommonResult delegate) {

        SGVar.serverId = serverId;
        Bundle params = getBundle();

        params.putString("serverId", SGVar.serverId);
        params.putString("me_sso", SGVar.meUser.getToken());
        SGCore.instance().addCommonInfo(params);

        SGHttpClient client = new SGHttpClient();
        client.postAsync(SGConfig.initServerURL, params, new SGHttpRequestDelegate() {
            @Override
            public void onComplete(SGResponseJson r) {

                SGLog.i(TAG,r.bodyString());

                SGDataJson mresult = new SGDataJson().init(r.bodyString(), true);

                if (mresult.isOK()) {
                    SGVar.serverHasInit = true;

                    SGVar.productName = mresult.getString("productName");
                    SGVar.serverName = mresult.getString("serverName");
                    SGVar.coinName = mresult.getString("coinName","GameCoin");
                    if(SGUtils.isNullOrEmpty(SGVar.coinName)){
                        SGVar.coinName = "游戏币";
                    }

                    moneyToCoinRetio = mresult.getDouble("moneyToCoinRetio", 1.0);
                    if(SGUtils.floatEqual((float) moneyToCoinRetio, 0.0f)){
                        moneyToCoinRetio = 1.0;
                    }

                    giftCoinRetio = mresult.getDouble("giftCoinRetio", 0.0);

                } else {
                    SGVar.serverHasInit = false;
                }

                SGResult result = mresult.getResult();
                if( null != delegate ){
                    delegate.onComplete(result);
                }
            }
        });
    }

    private void thirdPartyLogin(final String oauthId, final String channelName, final SGCommonResult delegate) {

        autoRegistLogin(oauthId + "@" + channelName, oauthId + "@" + channelName, delegate);
    }

    /**
     * Oauth签名校验
     */
    public void checkSign(final String channelId, final String channelParam, final String channelName, final SGCommonResult delegate) {

        Bundle params = getBundle();

        params.putString("channelId", channelId);
        params.putString("channelParam", channelParam);
        params.putString("productId", SGVar.productId);

        if(SGVar.enableDebug){
            params.putInt(SGConst.IS_DEBUG, 1);
        }
        SGUtils.addVersionInfo(params);


        SGHttpClient client = new SGHttpClient();
        client.postAsync(SGConfig.oauthTokenURL, params, new SGHttpRequestDelegate() {
            @Override
            public void onComplete(SGResponseJson r) {

                SGDataJson mresult = new SGDataJson().init(r.bodyString(), true);

                if (!mresult.isOK()) {
                    if (null != delegate) {
                        delegate.onComplete(mresult.getResult());
                    }
                    return;
                }


                final String openId = mresult.getString("oauthId");
                SGVar.meUser.setOpenId(openId);

                //获取用户三方名称
                String oauthName = mresult.getString("oauthName");
                if(oauthName != null && !oauthName.equals("")){
                    SGVar.meUser.setThirdPartyUserName(oauthName);
                }

                instance().thirdPartyLogin(openId, channelName, new SGCommonResult() {
                    @Override
                    public void onComplete(SGResult result, Bundle bundle) {
                        if (result.isOK()) {
                            SGVar.meUser.setOpenId(openId);
                        }
                        if (null != delegate) {
                            delegate.onComplete(result,bundle);
                        }
                    }
                });
            }
        });
    }

    /**
     *获取邀请人
     */
    public void getInviterByChannelId(final String channelId, final SGCommonResult delegate){
        if (SGUtils.isNullOrEmpty(channelId)){
            getInviter(delegate);
        }else {
            getInviter(new SGCommonResult() {
                @Override
                public void onComplete(SGResult result, Bundle bundle) {
                    Bundle retBund = new Bundle();
                    if(result.isOK()){
                        JSONArray array = SGJson.parseAsArray(bundle.getString("friend_inviters"));
                        JSONArray filtered = new JSONArray();
                        for (int i = array.length() - 1; i >= 0; i--) {
                            JSONObject obj = SGJson.getAsObject(array, i);
                            if (obj == null) {
                                continue;
                            }
                            String inviterChannelId = SGJson.queryAsString(obj, "channelId");
                            if(channelId.equalsIgnoreCase(inviterChannelId)){
                                filtered.put(obj);
                            }
                        }
                        retBund.putString("friend_inviters",filtered.toString());
                    }
                    if(delegate != null){
                        delegate.onComplete(result,retBund);
                    }
                }
            });
        }
    }
    /**
     *获取邀请人
     */
    private void getInviter(final SGCommonResult delegate){
        Bundle params = new Bundle();

        params.putString("productId", SGVar.productId);
        params.putString("me_sso", SGVar.meUser.getToken());

        SGHttpClient client = new SGHttpClient();
        client.postAsync(SGConfig.getInviterUrl, params, new SGHttpRequestDelegate() {
            @Override
            public void onComplete(SGResponseJson r) {
                SGLog.i("CORE", "response:" + r.bodyString());
                SGDataJson mResult = new SGDataJson().init(r.bodyString(), true);
                Bundle bundle = new Bundle();
                if(mResult.isOK()){
                    JSONArray array = SGJson.queryAsArray(mResult.infoJO(),"userInvites");
                    if(array != null){
                        bundle.putString("friend_inviters",array.toString());
                    }
                }
                if(delegate != null){
                    delegate.onComplete(mResult.getResult(),bundle);
                }
            }
        });
    }

    /**
     * 邀请好友
     * @param channelId 渠道id
     * @param channelUids  渠道Id列表
     */
    public void inivteFriend(String channelId,ArrayList<String> channelUids, final SGCommonResult delegate){
        Bundle params = new Bundle();

        params.putString("channelId", channelId);
        params.putString("productId", SGVar.productId);
        params.putString("me_sso", SGVar.meUser.getToken());
        if (channelUids != null && channelUids.size() > 0){
            for (int i = 0; i < channelUids.size(); i++){
                params.putString("invitedChannelUids["+i+"]", channelUids.get(i));
            }
        }

        SGHttpClient client = new SGHttpClient();
        client.postAsync(SGConfig.inviteFriendUrl, params, new SGHttpRequestDelegate() {
            @Override
            public void onComplete(SGResponseJson r) {
                SGLog.i("CORE", "response:" + r.bodyString());
                SGDataJson mResult = new SGDataJson().init(r.bodyString(), true);
                if(delegate != null){
                   delegate.onComplete(mResult.getResult());
                }
            }
        });
    }

    /**
     * 绑定账号
     * @param channelId 渠道id
     */
    public void otherBind(String channelId,Bundle params,final SGCommonResult delegate){
        Bundle newParams = new Bundle();

        newParams.putString("channelId", channelId);
        newParams.putString("productId", SGVar.productId);
        newParams.putString("me_sso", SGVar.meUser.getToken());
        newParams.putString("channelParam", SGJson.jsonString(params));

        SGHttpClient client = new SGHttpClient();
        client.postAsync(SGConfig.otherBindUrl, newParams, new SGHttpRequestDelegate() {
            @Override
            public void onComplete(SGResponseJson r) {
                SGLog.i("CORE", "response:" + r.bodyString());
                SGDataJson mResult = new SGDataJson().init(r.bodyString(), true);
                if(delegate != null){
                    delegate.onComplete(mResult.getResult());
                }
            }
        });
    }


    /**
     * 充值提交
     *
     * @param channelId    渠道ID
     * @param orderId      SDK创建订单ID
     * @param params       渠道充值附加参数
     */
    public void rechargeSubmit(final String channelId, final String orderId, Bundle params, final SGCommonResult delegate) {

        SGLog.i("PAYPAL ORDERID rechargeSubmit", orderId);

        Bundle bundle = getBundle();
        bundle.putString("channelId", channelId);
        bundle.putString("orderId", orderId);
        bundle.putAll(params);

        SGUtils.addVersionInfo(bundle);

        SGLog.i(TAG, "rechargeSubmit");
        SGHttpClient client = new SGHttpClient();
        client.postAsync(SGConfig.rechargeURL, bundle,new SGHttpRequestDelegate() {
            @Override
            public void onComplete(SGResponseJson r) {
                SGLog.i(TAG, r.bodyString());
                SGDataJson mresult = new SGDataJson().init(r.bodyString());
                mresult.isOK();
                if ( null != delegate){
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("deleteOrder", Integer.parseInt(mresult.getString("deleteOrder","0")) == 1);
                    delegate.onComplete(mresult.getResult(),bundle);
                }

            }
        });
    }

    public void pay(Context cxt, String amount, String payExt, final SGCommonResult delegate) {

        Bundle params = getBundle();
        params.putString("me_sso", SGVar.meUser.getToken());
        params.putString("productId", SGVar.productId);
        params.putString("serverId", SGVar.serverId);
        params.putString("amount", amount);
        params.putString( "payExt", payExt);
        params.putString("gameVersion", SGUtils.getGameVersion(null));
        params.putString("sdkVersion", PelriTecConstant.SDK_VERSION);
        params.putString("deviceType", "1");
        params.putString("deviceId", SGDeviceUtils.getOpenUDID(null));
        params.putString("deviceModel", SGUtils.getDeviceModel());
        params.putString("os_version", SGUtils.getOSVersion());
        params.putString("adChannelId", SGVar.advertiseId);



        SGHttpClient client = new SGHttpClient();
        client.postAsync(SGConfig.payUrl, params, new SGHttpRequestDelegate() {
            @Override
            public void onComplete(SGResponseJson r) {
                SGLog.i(TAG,r.bodyString());
                SGDataJson mresult = new SGDataJson().init(r.bodyString(),true);
                if(null != delegate){
                    if(mresult.isOK() || 130101 == mresult.getCode()){
                        if(!SGUtils.isNullOrEmpty(mresult.getString("amount"))){
                            Bundle bundle = new Bundle();
                            bundle.putString("amount", mresult.getString("amount"));
                            delegate.onComplete(mresult.getResult(),bundle);
                        }else{
                            delegate.onComplete(mresult.getResult());
                        }
                    }else{
                        delegate.onComplete(mresult.getResult());
                    }
                }
            }
        });
    }


    public int getCachedUserEntityCount(Context cxt) {
        return 0;
    }

    public SGUser getLastAnyUserEntity(Context cxt) {
        return null;
    }

    public SGUser getLastAccountUserEntity(Context cxt) {
        return null;
    }


    /**
     * 绑定手机号
     */
    public void bindPhone(Context context, String mobile,int authCode, SGCommonResult delegate){
        bindPhoneGuest(context, mobile,authCode,null, delegate);
    }

    /**
     * 绑定手机号，可附带新密码
     */
    private void bindPhoneGuest(Context context, String mobile,int authCode,String password, final SGCommonResult delegate){

        Bundle params = getBundle();
        params.putString("me_sso", SGVar.meUser.getToken());
        params.putString("mobile", mobile);
        params.putInt("authCode", authCode);
        if(!SGUtils.isNullOrEmpty(password)){
            params.putString("password", SGUtils.md5(password));
        }

        SGHttpClient client = new SGHttpClient();
        client.postAsync(SGConfig.mobileBindUrl, params, new SGHttpRequestDelegate() {
            @Override
            public void onComplete(SGResponseJson r) {
            SGLog.i(TAG,r.bodyString());
            SGDataJson mresult = new SGDataJson().init(r.bodyString(),true);
            Log.i(TAG,r.bodyString());
                if(null != delegate){
                    delegate.onComplete(mresult.getResult());
                }
            }
        });
    }

    /**
     * 获取验证码
     */
    public void sendAuthCode(Context context, String mobile, int authType, SGCommonResult delegate){

        Bundle params = getBundle();
        if(1 == authType){//authType为1时附带token
            params.putString("me_sso", SGVar.meUser.getToken());
        }
        params.putString("mobile", mobile);

        String timestamp = SGUtils.timestamp();

        params.putInt("authType", authType);
        params.putString("timestamp",timestamp);
        params.putString("sign",
                SGUtils.md5("APP_SECRET" + mobile + 1 + timestamp)
                        .toUpperCase(Locale.ENGLISH));
        params.putString("productId", SGVar.productId);
        params.putString("gameVersion", SGUtils.getGameVersion(null));
        params.putString("sdkVersion", PelriTecConstant.SDK_VERSION);
        params.putString("deviceType", "1");
        params.putString("deviceId", SGDeviceUtils.getOpenUDID(null));
        params.putString("deviceModel", SGUtils.getDeviceModel());
        SGHttpClient client = new SGHttpClient();
        client.postAsync(SGConfig.sendAuthCodeUrl, params, new SGHttpRequestDelegate() {
            @Override
            public void onComplete(SGResponseJson r) {
                Log.i(TAG,r.bodyString());
                SGDataJson mresult = new SGDataJson().init(r.bodyString(),true);
                if(null != delegate){
                    delegate.onComplete(mresult.getResult());
                }
            }
        });
    }

    /**
     * 修改密码（非忘记密码）
     */
    public void reSetPwd(Context context,String password,String newPassword, SGCommonResult delegate){
        Bundle params = getBundle();
        params.putString("me_sso", SGVar.meUser.getToken());
        params.putString("password", SGUtils.md5(password));
        params.putString("newPassword", SGUtils.md5(newPassword));
        SGHttpClient client = new SGHttpClient();
        client.postAsync(SGConfig.resetPwdByOldUrl, params, new SGHttpRequestDelegate() {
            @Override
            public void onComplete(SGResponseJson r) {
                SGLog.i(TAG,r.bodyString());
                SGDataJson mresult = new SGDataJson().init(r.bodyString(),true);
                Log.i(TAG,r.bodyString());
                if(null != delegate){
                    delegate.onComplete(mresult.getResult());
                }
            }
        });
    }

    /**
     * 校验验证码
     */
    public void verVerCode(Context context, String mobile,String authCode,int authType, SGCommonResult delegate){
        Bundle params = getBundle();
        params.putString( "mobile",mobile);
        String timestamp = SGUtils.timestamp();

        params.putInt("authType", authType);
        params.putString("timestamp",timestamp);
        params.putString("sign",
                SGUtils.md5("APP_SECRET" + mobile + authCode + authType + 1 + timestamp)
                        .toUpperCase(Locale.ENGLISH));

        params.putString("authCode", authCode);
        params.putString("productId", SGVar.productId);
        params.putString("gameVersion", SGUtils.getGameVersion(null));
        params.putString("sdkVersion", PelriTecConstant.SDK_VERSION);
        params.putString("deviceType", "1");
        params.putString("deviceId", SGDeviceUtils.getOpenUDID(null));
        params.putString("deviceModel", SGUtils.getDeviceModel());
        SGHttpClient client = new SGHttpClient();
        client.postAsync(SGConfig.checkAuthCodeUrl, params, new SGHttpRequestDelegate() {
            @Override
            public void onComplete(SGResponseJson r) {
                Log.i(TAG,r.bodyString());
                SGDataJson mresult = new SGDataJson().init(r.bodyString(),true);
                if(null != delegate){
                    delegate.onComplete(mresult.getResult());
                }
            }
        });
    }

    /**
     * 忘记密码
     */
    public void forgetResetPwd(Context context,String mobile,String authCode,String newPassword, SGCommonResult delegate){
        Bundle params = getBundle();
        params.putString( "mobile",mobile);
        params.putString("authCode",authCode);
        params.putString("newPassword",SGUtils.md5(newPassword));
        SGHttpClient client = new SGHttpClient();
        client.postAsync(SGConfig.resetPwdByCodeUrl, params, new SGHttpRequestDelegate() {
            @Override
            public void onComplete(SGResponseJson r) {
                SGLog.i(TAG,r.bodyString());
                SGDataJson mresult = new SGDataJson().init(r.bodyString(),true);
                if(null != delegate){
                    delegate.onComplete(mresult.getResult());
                }
            }
        });
    }

    public void askOrderInfo(String orderId, SGCommonResult delegate){
        Bundle params = getBundle();
        String timestamp = SGUtils.timestamp();
        params.putString("orderId",orderId);
        params.putString("timestamp",timestamp);
        params.putString("sign",
                SGUtils.md5("ORDER_SECRET" + orderId + timestamp)
                        .toUpperCase(Locale.ENGLISH));

        SGHttpClient client = new SGHttpClient();
        client.postAsync(SGConfig.orderInfoUrl, params, new SGHttpRequestDelegate() {
            @Override
            public void onComplete(SGResponseJson r) {
                SGLog.i(TAG,r.bodyString());
                SGDataJson mresult = new SGDataJson().init(r.bodyString(),true);
                if(null != delegate){
                    if(mresult.isOK()){
                        Bundle bundle = new Bundle();
                        bundle.putString("status",mresult.getString("status"));
                        bundle.putString("errorMessage",mresult.getString("errorMessage"));
                        delegate.onComplete(mresult.getResult(),bundle);
                    }else{
                        delegate.onComplete(mresult.getResult());
                    }
                }
            }
        });

    }
    public void userInfo(final SGCommonResult delegate){
        Bundle params = getBundle();
        params.putString("me_sso", SGVar.meUser.getToken());
        SGHttpClient client = new SGHttpClient();
        client.postAsync(SGConfig.userInfoUrl, params, new SGHttpRequestDelegate() {
            @Override
            public void onComplete(SGResponseJson r) {
                SGLog.i(TAG,r.bodyString());
                SGDataJson mresult = new SGDataJson().init(r.bodyString(),true);
                Bundle bundle = new Bundle();
                bundle.putString("amount", mresult.getString("amount"));
                if(null != delegate){
                    delegate.onComplete(mresult.getResult(),bundle);
                }
            }
        });

    }
}
