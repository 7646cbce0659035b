/*
 * Sends app events to Facebook through one AppEventsLogger created when the class is first loaded.
 * The static initializer reads PelriTecGameSDK.activity at that moment, so that field must be set
 * before any method here runs, and later changes to it never reach the logger. Most custom events
 * attach the same five role fields from PelriTecConfig, which must hold a user by then.
 * reportFaceBookData maps the numeric type passed on by PelriTecAdjustUtils to a standard event
 * or, for any other type, to a custom event named by the caller.
 */
package com.pelritec.sdk.utils;

import android.app.Activity;
import android.os.Bundle;

import com.pelritec.sdk.PelriTecGameSDK;
import com.pelritec.sdk.model.PelriTecConfig;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * 脸书上报工具类
 */
public class PelriTecFaceBookReportUtils {

    private static Activity mActivity;
    private static AppEventsLogger logger;

    static {
        mActivity = PelriTecGameSDK.activity;
        logger = AppEventsLogger.newLogger(mActivity);
    }

    /**
     * 创建角色事件
     */
    public static void logCreateRoleEvent() {
        Bundle params = new Bundle();
        params.putString("uid", PelriTecConfig.user.getIndexUid());
        params.putString("roleId", PelriTecConfig.user.getRoleGameUid());
        params.putString("roleName", PelriTecConfig.user.getRoleGameName());
        params.putString("serverId", PelriTecConfig.serverId);
        params.putString("serverName", PelriTecConfig.serverName);

        logger.logEvent("fb_mobile_custom_create_role", params);
    }

    /**
     * 上报支付事件
     * @param money
     */
    public static void logPurchaseEvent(float money) {
        // Building the BigDecimal from String.valueOf keeps the float's short decimal text, so
        // 9.99f becomes exactly 9.99 rather than the long binary expansion that new
        // BigDecimal(float) would give.
        BigDecimal decimal = new BigDecimal(String.valueOf(money));
        Currency currency = Currency.getInstance("USD");
        logger.logPurchase(decimal, currency);
    }

    public static void logLevelAchievedEvent(String level) {
        Bundle params = new Bundle();
        // Sends the same event and parameter as the private logAchieveLevelEvent, which handles
        // type 3.
        params.putString("fb_level", level);
        logger.logEvent("fb_mobile_level_achieved", params);
    }

    /**
     * 50级事件
     */
    public static void logLevel50Event() {
        Bundle params = new Bundle();
        params.putString("uid", PelriTecConfig.user.getIndexUid());
        params.putString("roleId", PelriTecConfig.user.getRoleGameUid());
        params.putString("roleName", PelriTecConfig.user.getRoleGameName());
        params.putString("serverId", PelriTecConfig.serverId);
        params.putString("serverName", PelriTecConfig.serverName);

        logger.logEvent("fb_mobile_custom_50_level", params);
    }

    /**
     * 注册事件
     */
    public static void logRegistrationEvent() {
        Bundle params = new Bundle();
        // The registration-method parameter holds the user's index uid.
        params.putString("fb_registration_method", PelriTecConfig.user.getIndexUid());
        logger.logEvent("fb_mobile_complete_registration", params);
    }

    /**
     * 30分钟事件
     */
    public static void logOnline30Event() {
        Bundle params = new Bundle();
        params.putString("uid", PelriTecConfig.user.getIndexUid());
        params.putString("roleId", PelriTecConfig.user.getRoleGameUid());
        params.putString("roleName", PelriTecConfig.user.getRoleGameName());
        params.putString("serverId", PelriTecConfig.serverId);
        params.putString("serverName", PelriTecConfig.serverName);

        logger.logEvent("fb_mobile_custom_play_for_30mins", params);
    }

    public static void reportFaceBookData(int type, final String name) {
        // Example: type 2 with name "x" sends an achievement-unlocked event whose description is
        // "x", while type 7 with the same name sends a custom event called "x" carrying the role
        // fields.
        switch (type) {
            case 1:
                logCompleteTutorialEvent();
                break;
            case 2:
                logUnlockAchievementEvent(name);
                break;
            case 3:
                logAchieveLevelEvent(name);
                break;
            default:
                Bundle params = new Bundle();
                params.putString("uid", PelriTecConfig.user.getIndexUid());
                params.putString("roleId", PelriTecConfig.user.getRoleGameUid());
                params.putString("roleName", PelriTecConfig.user.getRoleGameName());
                params.putString("serverId", PelriTecConfig.serverId);
                params.putString("serverName", PelriTecConfig.serverName);
                // In this branch name is the event name itself, not a parameter value.
                logger.logEvent(name, params);
                break;
        }
    }

    /**
     * 首次支付，激活
     */
    public static void logInitiateCheckoutEvent(double amount) {
        Bundle params = new Bundle();
        // The content fields are fixed; only the amount changes, and it is passed to logEvent as
        // the event's value with a USD currency tag.
        params.putString("fb_content", "0");
        params.putString("fb_content_id", "0");
        params.putString("fb_content_type", "product");
        params.putInt("fb_num_items", 1);
        params.putInt("fb_payment_info_available", 1);
        params.putString("fb_currency", "USD");

        logger.logEvent("fb_mobile_initiated_checkout", amount, params);
    }

    // 引导事件，又叫新手指导事件
    private static void logCompleteTutorialEvent() {
        Bundle params = new Bundle();
        params.putString("fb_content", "0");
        params.putString("fb_content_id", "0");
        // fb_success set to 1 records the tutorial as finished successfully.
        params.putInt("fb_success", 1);
        logger.logEvent("fb_mobile_tutorial_completion", params);
    }

    // 成就事件
    private static void logUnlockAchievementEvent(String name) {
        Bundle params = new Bundle();
        params.putString("fb_description", name);
        logger.logEvent("fb_mobile_achievement_unlocked", params);
    }

    // 等级达成事件
    private static void logAchieveLevelEvent(String level) {
        Bundle params = new Bundle();
        params.putString("fb_level", level);
        logger.logEvent("fb_mobile_level_achieved", params);
    }
}
