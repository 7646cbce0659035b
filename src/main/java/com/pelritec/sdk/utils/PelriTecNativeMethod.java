package com.pelritec.sdk.utils;

/**
 * 游戏服务器地址，由唯一的设置给出：
 * Java系统属性 pelritec.server（如 http://127.0.0.1:18686/），只在 getServerUrl 中读取，
 * 未设置时为本机上服务器替身的默认端口。PelriTecConstant 与 SGConfig 的地址都由它拼成，
 * 因此须在这些类加载之前设置。
 */
public final class PelriTecNativeMethod {

    private PelriTecNativeMethod() {
    }

    public static String getServerUrl() {
        String url = System.getProperty("pelritec.server");
        if (url == null || url.trim().isEmpty()) {
            url = "http://127.0.0.1:18686/";
        }
        url = url.trim();
        return url.endsWith("/") ? url : url + "/";
    }

    // 用户接口：login、logout、checkLogin、visitor、bindThirdOauth、Oauth
    public static String getUserBaseUrl() {
        return getServerUrl() + "user/";
    }

    // 支付接口：createOrder、payChannels、gNotify
    public static String getPayBaseUrl() {
        return getServerUrl() + "pay/";
    }
}
