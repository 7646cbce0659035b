/*
 * Integer status codes for SDK results: failures are zero or negative and successes are positive.
 */
package com.pelritec.sdk;

public class PelriTecGameSDKStatusCode{

    public static final int CODE_ERR = 0;
    /**
     * Each negative code has the same magnitude as its success counterpart, such as -1 and 1 for
     * init.
     */
    public static final int CODE_INIT_ERR = -1;
    public static final int CODE_LOGOUT_ERR = -3;
    public static final int CODE_PAY_ERR = -4;

    public static final int CODE_INIT_SUCC = 1;
    public static final int CODE_LOGIN_SUCC = 2;
    public static final int CODE_LOGOUT_SUCC = 3;
    public static final int CODE_PAY_SUCC = 4;
    public static final int CODE_PAY_SCAN = 5;

}
