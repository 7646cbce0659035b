package com.pelritec.game.config;

import com.pelritec.sdk.utils.PelriTecNativeMethod;

import java.util.Locale;

/**
 * SG框架的服务器地址：<服务器>sg/<地区>/<接口名>
 * 服务器地址来自唯一的设置 pelritec.server（PelriTecNativeMethod.getServerUrl）；
 * 地区由游戏配置的 SGVar.location 决定（osea、cn、tw，为空时用 osea）。
 */
public class SGConfig {

    private static final String DEFAULT_LOCATION = "osea";
    private static final String[] LOCATIONS = {"osea", "cn", "tw"};

    // 账号
    public static String loginURL;
    public static String registURL;
    public static String tryURL;
    public static String fastSignURL;
    public static String bindURL;
    public static String oauthTokenURL;
    public static String otherBindUrl;
    public static String mobileBindUrl;
    public static String sendAuthCodeUrl;
    public static String checkAuthCodeUrl;
    public static String resetPwdByOldUrl;
    public static String resetPwdByCodeUrl;
    public static String userInfoUrl;
    // 区服、好友
    public static String initServerURL;
    public static String getInviterUrl;
    public static String inviteFriendUrl;
    // 支付
    public static String rechargeURL;
    public static String payUrl;
    public static String orderInfoUrl;
    public static String cancelOrderURL;
    // 日志、公告
    public static String logActiveURL;
    public static String loginMsgURL;
    public static String reportOnlineTimeURL;
    private static String uploadLogURL;
    private static String logUpdateURL;

    static {
        applyLocation(DEFAULT_LOCATION);
    }

    private SGConfig() {
    }

    private static class SGConfigHolder {
        private static final SGConfig instance = new SGConfig();
    }

    public static SGConfig instance() {
        return SGConfigHolder.instance;
    }

    /**
     * 按地区选用一组地址，未知的地区返回false
     */
    public boolean updateProductLocation(String location) {
        String key = (location == null || location.trim().isEmpty()) ? DEFAULT_LOCATION
                : location.trim().toLowerCase(Locale.ENGLISH);
        for (String known : LOCATIONS) {
            if (known.equals(key)) {
                applyLocation(key);
                return true;
            }
        }
        return false;
    }

    // 事件日志上传（data = 日志行的JSON数组）
    public String getUploadLogURL() {
        return uploadLogURL;
    }

    // 更新日志上传（SGUpdateLogPost）
    public String getLogUpdateURL() {
        return logUpdateURL;
    }

    private static synchronized void applyLocation(String location) {
        String base = PelriTecNativeMethod.getServerUrl() + "sg/" + location + "/";

        loginURL = base + "login";
        registURL = base + "regist";
        tryURL = base + "try";
        fastSignURL = base + "fastSign";
        bindURL = base + "bind";
        oauthTokenURL = base + "oauthToken";
        otherBindUrl = base + "otherBind";
        mobileBindUrl = base + "mobileBind";
        sendAuthCodeUrl = base + "sendAuthCode";
        checkAuthCodeUrl = base + "checkAuthCode";
        resetPwdByOldUrl = base + "resetPwdByOld";
        resetPwdByCodeUrl = base + "resetPwdByCode";
        userInfoUrl = base + "userInfo";

        initServerURL = base + "initServer";
        getInviterUrl = base + "getInviter";
        inviteFriendUrl = base + "inviteFriend";

        rechargeURL = base + "recharge";
        payUrl = base + "pay";
        orderInfoUrl = base + "orderInfo";
        cancelOrderURL = base + "cancelOrder";

        logActiveURL = base + "logActive";
        loginMsgURL = base + "getLoginMsg";
        reportOnlineTimeURL = base + "reportOnlineTime";
        uploadLogURL = base + "uploadLog";
        logUpdateURL = base + "logUpdate";
    }
}
