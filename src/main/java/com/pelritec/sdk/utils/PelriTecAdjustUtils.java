/*
 * Reports app lifecycle, registration and payment events to Adjust and passes several of them on
 * to the Facebook reporting class. initAdjustApplication stores the context in a static field and
 * records the first-launch day in the LastLoginTime preferences file. paymentReport and its
 * helpers read that same file, so initAdjustApplication must run before any payment is reported. A
 * payment sends one revenue event and then up to three more Adjust events, each gated by a date or
 * flag kept in those preferences. Session tracking relies on lifecycle callbacks that forward each
 * activity's resume and pause to Adjust.
 */
package com.pelritec.sdk.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PelriTecAdjustUtils {

    /**
     * Adjust初始化
     */
    private static final String INIT_ADJUST_CODE = "YOUR_ADJUST_APP_TOKEN";
    private static final boolean IS_ADJUST_ON = true;

    // adjust - 支付
    private static final String PAYMENT_CODE = "yu22rj";

    // adjust - 注册
    private static final String REGISTER_CODE = "fjsvwr";

    // 付费用户数
    private static final String PAY_PEOPLE_CODE = "1i7r2j";
    // 新付费用户数
    private static final String PAY_NEW_PEOPLE_CODE = "idcx2j";
    // 付费率 - 首次付费 (激活)
    private static final String PAY_FIRST_CODE = "hr6q2d";

    /**
     * Name of the preferences file that holds every date and flag read or written below.
     */
    private static final String SP_FILE_FLAG = "LastLoginTime";

    /**
     * Only initAdjustApplication sets this field, and the payment helpers use it, so a payment
     * reported before that call fails with a NullPointerException.
     */
    private static Context mContext;

    public static void initAdjustApplication(final Context context) {
        mContext = context;

        AdjustConfig config = new AdjustConfig(context, INIT_ADJUST_CODE, IS_ADJUST_ON ? AdjustConfig.ENVIRONMENT_PRODUCTION : AdjustConfig.ENVIRONMENT_SANDBOX);
        Adjust.onCreate(config);

        // setDayTime writes isSetTodayTime as true together with todayTime, so the launch date is
        // stored on the first run only and later runs keep it.
        SharedPreferences preferences = mContext.getSharedPreferences(SP_FILE_FLAG, Context.MODE_PRIVATE);
        boolean isSetTodayTime = preferences.getBoolean("isSetTodayTime", false);

        if (!isSetTodayTime) {
            setDayTime();
        }
    }

    /**
     * Once registered, these callbacks send every activity's resume and pause to Adjust.onResume
     * and Adjust.onPause, which Adjust session tracking needs.
     */
    public static void setAdjustCallbacks(final Application application) {
        application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    /**
     * adjust上报
     */
    public static void reportAdjustData(int type, final String eventToken, final String name) {
        // Adjust gets only the token here; type and name are used only to pick the Facebook event
        // in reportFaceBookData.
        Adjust.trackEvent(new AdjustEvent(eventToken));

        PelriTecFaceBookReportUtils.reportFaceBookData(type, name);
    }

    /**
     * adjust注册上报
     */
    public static void registerReport() {
        Adjust.trackEvent(new AdjustEvent(REGISTER_CODE));

        PelriTecFaceBookReportUtils.logRegistrationEvent();
    }

    /**
     * adjust支付上报
     */
    public static void paymentReport(float price) {
        AdjustEvent adjustEvent = new AdjustEvent(PAYMENT_CODE);
        // The float price is reported as revenue in US dollars, and the same value later goes to
        // the Facebook purchase and first-checkout events.
        adjustEvent.setRevenue(price, "USD");
        Adjust.trackEvent(adjustEvent);

        // 付费用户数
        payPeopleReport();

        // 新用户支付
        payNewPeopleReport();

        // 首次支付
        payFirstReport(price);

        PelriTecFaceBookReportUtils.logPurchaseEvent(price);
    }

    /**
     * 付费用户数
     */
    private static void payPeopleReport() {
        // Sends at most one paying-user event per calendar day, because isTodayFirstPay saves
        // today's date the first time it returns true.
        if (isTodayFirstPay()) {
            Adjust.trackEvent(new AdjustEvent(PAY_PEOPLE_CODE));
        }
    }

    /**
     * 新付费用户数
     */
    private static void payNewPeopleReport() {
        // 当天登陆的用户并且当天首次支付
        if (checkDayTime()) {
            // Nothing in this file clears the todayPayTime flag, so this event is sent at most
            // once while the flag stays true, and only on the day saved by setDayTime.
            SharedPreferences preferences = mContext.getSharedPreferences(SP_FILE_FLAG, Context.MODE_PRIVATE);
            boolean todayPayTime = preferences.getBoolean("todayPayTime", false);
            if (!todayPayTime) {
                Adjust.trackEvent(new AdjustEvent(PAY_NEW_PEOPLE_CODE));
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("todayPayTime", true);
                editor.apply();
            }
        }
    }

    /**
     * 首次支付统计
     */
    private static void payFirstReport(float price) {
        SharedPreferences preferences = mContext.getSharedPreferences(SP_FILE_FLAG, Context.MODE_PRIVATE);
        // payNewTime acts as a one-time latch: the first payment sends the first-payment Adjust
        // event and the Facebook initiated-checkout event with its price, and later payments skip
        // both.
        boolean payNewTime = preferences.getBoolean("payNewTime", false);
        if (!payNewTime) {
            Adjust.trackEvent(new AdjustEvent(PAY_FIRST_CODE));

            PelriTecFaceBookReportUtils.logInitiateCheckoutEvent(price);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("payNewTime", true);
            editor.apply();
        }
    }

    /**
     * 是否是今天首次支付（并记录今天的支付日期）
     * @return TRUE：是，FALSE：否
     */
    private static boolean isTodayFirstPay() {
        SharedPreferences preferences = mContext.getSharedPreferences(SP_FILE_FLAG, Context.MODE_PRIVATE);
        // If payTime was never saved, a fixed fallback string is compared instead, so the first
        // payment counts as a new day unless the fallback matches today.
        String payTime = preferences.getString("payTime", "2020-05-05");
        // Days are compared as yyyy-MM-dd strings in the device's default time zone, with
        // Locale.US so the digits stay ASCII. For example, a stored value from the previous day
        // differs from today, so today's string is saved and the method returns true.
        String todayTime = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        boolean result = false;
        if (!payTime.equals(todayTime)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("payTime", todayTime);
            editor.apply();
            result = true;
        }

        return result;
    }

    /**
     * 保存当天的时间
     */
    private static void setDayTime() {
        // Runs only while isSetTodayTime is false, so todayTime keeps the day of the first launch.
        String todayTime = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        SharedPreferences preferences = mContext.getSharedPreferences(SP_FILE_FLAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("todayTime", todayTime);
        editor.putBoolean("isSetTodayTime", true);
        editor.apply();
    }

    /**
     * 判断当天
     */
    private static boolean checkDayTime() {
        SharedPreferences preferences = mContext.getSharedPreferences(SP_FILE_FLAG, Context.MODE_PRIVATE);
        // Returns true only on the day saved by setDayTime, which is the day of the first
        // initAdjustApplication run; on any later day payNewPeopleReport sends nothing.
        String date = preferences.getString("todayTime", "2020-05-05");
        String todayTime = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // 判断当天和记录的时间是否相同
        return date.equals(todayTime);
    }

    /**
     * 需要单独实现ActivityLifecycleCallbacks 。onResume()和onPause()以跟踪会话生命周期
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityResumed(Activity activity) {
            // Only resume and pause are forwarded; the other overrides are empty because the
            // interface requires them.
            PelriTecAdjustUtils.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            PelriTecAdjustUtils.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityDestroyed(Activity activity) {}
    }

    /**
     * Public, so code that does not register setAdjustCallbacks can also forward resume and pause
     * to Adjust itself.
     */
    public static void onResume() {
        Adjust.onResume();
    }

    public static void onPause() {
        Adjust.onPause();
    }
}
