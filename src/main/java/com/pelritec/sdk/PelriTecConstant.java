/*
 * Holds the SDK's shared constants: server endpoint addresses, result codes, field-name strings,
 * stored-data keys and orientation values. The two base addresses come from PelriTecNativeMethod
 * when the class is first loaded. Each endpoint field is built once, at that moment, by appending
 * a path to one of the bases. Everything else is fixed in the source.
 */
package com.pelritec.sdk;

import com.pelritec.sdk.utils.PelriTecNativeMethod;

@SuppressWarnings({"WeakerAccess", "unused"})
public class PelriTecConstant {

    // ------ 服务器地址start
    private static String CX_USER_BASE_URL = PelriTecNativeMethod.getUserBaseUrl();
    // Static fields initialize in source order, so both base fields must stay above the endpoint
    // fields. If they were moved below, the endpoints would be built while the bases are still
    // null and would become strings such as "nulllogin".
    private static String CX_PAY_BASE_URL = PelriTecNativeMethod.getPayBaseUrl();
    // The path is appended with no separator, so a base must end in one; a base ending in "/"
    // gives ".../login". These fields are not final, and a later change to a base does not update
    // endpoints that were already built.
    public static String CX_LOGIN_URL = CX_USER_BASE_URL + "login";
    public static String CX_LOGOUT_URL = CX_USER_BASE_URL + "logout";
    public static String CX_USERINFO_URL = CX_USER_BASE_URL + "checkLogin";
    public static String CX_TRY_URL = CX_USER_BASE_URL + "visitor";
    public static String CX_BINDUSER_HW = CX_USER_BASE_URL + "bindThirdOauth";
    public static String CX_OAUTH_HW = CX_USER_BASE_URL + "Oauth";

    // Payment endpoints are built from the pay base, not the user base.
    public static String CX_GETORDER_URL = CX_PAY_BASE_URL + "createOrder";

    public static String CX_PAYCHANNELS_URL = CX_PAY_BASE_URL + "payChannels";
    // 上传支付订单状态（Google Play 验证）
    public static String CX_PAYGOOGLE_STATE_URL = CX_PAY_BASE_URL + "gNotify";

    // ------ 服务器地址end

    // ------ 重要参数配置start

    public static final String SDK_VERSION = "2.2.2";

    public static final String SDK_DATE = "2020-12-07";

    public static final String SDK_AUTHOR = "devteam";

    // Evaluated at compile time from the three fields above: "V2.2.2 @" followed by SDK_DATE, then
    // " by ", then the author.
    public static final String SDK_VERSION_DES = "V" + SDK_VERSION + " @" + SDK_DATE + " by " + SDK_AUTHOR;

    public static final int N_HTTP_TIME_OUT = 20;

    public static final String S_HTTP_POST_BOUNDARY = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";


    // The only positive code. Every failure code in this class is negative, so a sign check tells
    // success apart from these errors.
    public static final int CODE_SUCC = 1000;
    // General errors run from -990000 to -990010, one step apart, so the next general code would
    // be -990011.
    public static final int CODE_UNKNOWN_ERR = -990000;
    public static final int CODE_DATA_NOT_JSON = -990001;
    public static final int CODE_DATA_LOST_INFO = -990002;

    public static final int CODE_UNKNOWN_HOST = -990003;

    public static final int CODE_NET_IO_ERR = -990004;

    public static final int CODE_NET_UNKNOWN_ERR = -990005;
    public static final int CODE_NET_TIMEOUT = -990006;

    public static final int CODE_SDK_NOT_INIT = -990007;

    public static final int CODE_SERVER_INIT_FAIL = -990008;

    public static final int CODE_NO_VALID_USER_LOGIN = -990009;

    public static final int CODE_ACCOUNT_PAGE_CLOSE = -990010;

    // The base of the store range, not a result itself. Each store code is this value minus a
    // step; for example, CODE_STORE_GET_ORDER_ERR is -991000 - 1 = -991001, and the range ends at
    // -991019 for CODE_STORE_IN_PROCESS.
    private static final int _CODE_STORE_ = -991000;

    public static final int CODE_STORE_GET_ORDER_ERR = -991001;

    public static final int CODE_STORE_PAGE_CLOSE = -991002;

    public static final int CODE_STORE_USER_CANCEL = -991003;

    public static final int CODE_STORE_OTHER_IN_ACTION = -991004;

    public static final int CODE_STORE_RECEIPT_UP_FAILED = -991005;

    public static final int CODE_STORE_GOOGLEPLAY_IN_INIT = -991006;
    public static final int CODE_STORE_GOOGLEPLAY_NO_SERVICE = -991007;

    public static final int CODE_STORE_GOOGLEPLAY_KEY_EMPTY = -991008;
    public static final int CODE_STORE_GOOGLEPLAY_SKU_INVALID = -991009;
    public static final int CODE_STORE_GOOGLEPLAY_INTERRUPT = -991010;
    public static final int CODE_STORE_GOOGLEPLAY_INTERRUPT_LOCAL = -991011;

    public static final int CODE_STORE_MOL_ERR = -991012;
    public static final int CODE_STORE_GASH_URL_DATA_EMPTY = -991013;
    public static final int CODE_STORE_KX_TOKEN_ERROR = -991014;

    public static final int CODE_STORE_PAYPAL_ERROR = -991015;
    public static final int CODE_STORE_MOL_PAYOUT_URL_EMPTY = -991016;

    public static final int CODE_STORE_QIHOO_TOKEN_EXPIRED = -991017;
    
    public static final int CODE_STORE_FAIL = -991018;
    public static final int CODE_STORE_IN_PROCESS = -991019;

    public static final String LY_USER_LIMIT = "ly_user_limit";

    public static final String IS_GO_TO_USER_CENTER = "is_go_to_user_center";

    // The constant names do not always match their text, so search by value when tracing a field.
    // For example, S_USER_NAME is "uname" and S_BIND_MOBILE is "phone".
    public static final String S_DATA = "data";
    public static final String S_ERRNO = "errno";
    public static final String S_ERRMSG = "errmsg";
    public static final String S_RETURN = "return";
    public static final String S_MSG = "msg";
    public static final String S_FLAG = "flag";
    public static final String S_NOTIFY = "notify";
    public static final String S_BALANCE = "balance";
    public static final String S_ORDER_ID = "orderId";
    public static final String S_AMOUNT = "amount";
    public static final String S_LENGTH = "length";
    public static final String S_TOKEN = "token";
    public static final String S_ORDER_TYPE = "orderType";
    public static final String S_IS_TRIAL = "is_trial";
    public static final String S_PAY_PARAM = "payParam";
    public static final String S_GAME = "game";
    public static final String S_USER_NAME = "uname";
    // S_USER_PASS and S_PASSWORD hold the same text, so either one produces the same key.
    public static final String S_USER_PASS = "password";
    public static final String S_USER_OLD_PASS = "oldpwd";
    public static final String S_USER_NEW_PASS = "newpwd";
    public static final String S_GOODS_ID = "goodsId";
    public static final String S_DEVICE_ID = "deviceId";
    public static final String S_BIND_MOBILE = "phone";
    public static final String S_V_TOKEN = "vtoken";
    public static final String S_EMAIL = "email";
    public static final String S_STATUS = "status";
    public static final String S_GENDER = "gender";
    public static final String S_PASSWORD = "password";
    public static final String S_MOBILE = "mobile";
    public static final String S_USERNAME = "username";
    public static final String S_SRC = "src";
    public static final String S_PLATFORM = "platform";
    public static final String S_SMSCODE = "smscode";
    public static final String S_SDK_PLATFORM = "sdk_platform";
    public static final String S_SDK_VERSION = "sdkVersion";
    public static final String S_DEVICE_TYPE = "deviceType";
    public static final String S_AD_CHANNEL_ID = "adChannelId";
    public static final String S_AD_CHANNEL_CHILD_ID = "adChannelChildId";
    public static final String S_GAME_VERSION = "gameVersion";
    public static final String S_SERVER_ID = "serverId";
    public static final String S_DEVICE_MODEL = "deviceModel";
    public static final String S_WIFI_SSID = "wifiSsid";
    public static final String S_TIMESTAMP = "timestamp";
    public static final String S_EMPTY = "";
    public static final String S_ORIGINAL_DATA = "_original_data_";

    // These key strings also differ from their constant names; for example,
    // CX_SP_USERINFO_NOTICE_KEY is "announcement" and CX_SP_USERINFO_ISSHOWNOTICE_KEY is
    // "display".
    public static final String CX_SP_USERINFO = "userinfo";
    public static final String CX_SP_USERINFO_MSG_KEY = "wechatMsg";
    public static final String CX_SP_USERINFO_PROHIBIT_KEY = "prohibit";
    public static final String CX_SP_USERINFO_SERVICES_KEY = "supportMsg";
    public static final String CX_SP_USERINFO_NOTICE_KEY = "announcement";
    public static final String CX_SP_USERINFO_ISSHOWNOTICE_KEY = "display";
    public static final String CX_SP_USERINFO_EXT1_KEY = "ext1";
    public static final String CX_SP_USERINFO_EXT2_KEY = "ext2";
    public static final String CX_SP_USERINFO_EXT3_KEY = "ext3";

    // The string "1", not an int, so compare it with equals and not with a number.
    public static final String PT_REGIST_ANDROID = "1";

    public static final String PT_REGIST_SRC_NAME = "Android";

    // ------ 重要参数配置end

    public enum SIM_TYPE {CMCC, CUCC, CTCC, UNKNOWN, NONE}

    /**
     * 游戏orientation
     */
    public static final int ORIENTATION_LANDSCAPE = 1;   //横屏
    // CustomDialog compares SGVar.orientation only with ORIENTATION_LANDSCAPE, so this value and
    // any other value that is not 1 get the portrait window size there.
    public static final int ORIENTATION_PORTRAIT = 2;     //竖屏
}
