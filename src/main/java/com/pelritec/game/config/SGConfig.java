package com.pelritec.game.config;

import com.pelritec.sdk.utils.PelriTecNativeMethod;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The SG framework's server URLs.
 *
 * <p>Every URL is {@code <server>sg/<location prefix><name>}, where {@code <server>} is the one server setting
 * ({@link PelriTecNativeMethod#getServerUrl()}, the system property {@code pelritec.server}) and the location
 * prefix is picked by {@link #updateProductLocation(String)} from the game's configured location
 * ({@code SGVar.location}, set from SGGameConfig by SGGameProxy.initWithConfig and used by SGCore.init).
 * The fields start with the URLs of the default location, so they are valid before SGCore.init runs.
 */
public class SGConfig {

    /** The location used when the game configures none (null or empty). */
    public static final String DEFAULT_LOCATION = "osea";

    /** The known locations and their path prefixes under {@code sg/}. */
    private static final Map<String, String> LOCATION_PREFIXES;

    static {
        Map<String, String> prefixes = new LinkedHashMap<String, String>();
        prefixes.put("osea", "osea/");   // overseas (the pay-channel list is asked for with type "osea")
        prefixes.put("cn", "cn/");       // mainland China
        prefixes.put("tw", "tw/");       // Taiwan, Hong Kong, Macau
        LOCATION_PREFIXES = Collections.unmodifiableMap(prefixes);
    }

    // ---- SGCore: accounts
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
    public static String resetpwdbyCodeUrl;
    public static String userInfoUrl;
    // ---- SGCore: game server, friends
    public static String initServerURL;
    public static String getInviterUrl;
    public static String inviteFriendUrl;
    // ---- SGCore: pay
    public static String rechargeURL;
    public static String payUrl;
    public static String orderInfoUrl;
    public static String cancelOrderURL;
    // ---- logs and notices
    public static String logActiveURL;
    public static String getLoginMsg;
    public static String reportOnlineTime;
    private static String uploadLogURL;
    private static String logUpdateURL;

    private static String currentLocation;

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
     * Picks the URL set of a location and rebuilds every URL from the current server setting.
     *
     * @param location the game's location ("osea", "cn" or "tw", any case); null or empty means
     *                 {@link #DEFAULT_LOCATION}
     * @return false (and nothing changed) for an unknown location
     */
    public boolean updateProductLocation(String location) {
        String key = normalize(location);
        if (!LOCATION_PREFIXES.containsKey(key)) {
            return false;
        }
        applyLocation(key);
        return true;
    }

    /** The location whose URLs are in use. */
    public String getLocation() {
        return currentLocation;
    }

    /** Where SGDataCenter and SGGameProxy post their event logs ({@code data} = JSON array of log lines). */
    public String getUploadLogURL() {
        return uploadLogURL;
    }

    /** Where SGUpdateLogPost posts its update logs (url-encoded {@code data=}). */
    public String getLogUpdateURL() {
        return logUpdateURL;
    }

    /** True when the location is one SGConfig has a URL set for (null or empty counts as the default). */
    public static boolean isKnownLocation(String location) {
        return LOCATION_PREFIXES.containsKey(normalize(location));
    }

    private static String normalize(String location) {
        if (location == null || location.trim().isEmpty()) {
            return DEFAULT_LOCATION;
        }
        return location.trim().toLowerCase(Locale.ENGLISH);
    }

    private static synchronized void applyLocation(String key) {
        String base = PelriTecNativeMethod.getServerUrl() + "sg/" + LOCATION_PREFIXES.get(key);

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
        resetpwdbyCodeUrl = base + "resetPwdByCode";
        userInfoUrl = base + "userInfo";

        initServerURL = base + "initServer";
        getInviterUrl = base + "getInviter";
        inviteFriendUrl = base + "inviteFriend";

        rechargeURL = base + "recharge";
        payUrl = base + "pay";
        orderInfoUrl = base + "orderInfo";
        cancelOrderURL = base + "cancelOrder";

        logActiveURL = base + "logActive";
        getLoginMsg = base + "getLoginMsg";
        reportOnlineTime = base + "reportOnlineTime";
        uploadLogURL = base + "uploadLog";
        logUpdateURL = base + "logUpdate";

        currentLocation = key;
    }
}
