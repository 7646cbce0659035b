package com.zenlanor.tsyl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.adjust.sdk.Adjust;
import com.android.billingclient.api.BillingClient;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.ShareApi;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.pelritec.game.model.SGVar;
import com.pelritec.sdk.model.PelriTecConfig;
import com.pelritec.sdk.model.PelriTecUser;
import com.pelritec.sdk.utils.PelriTecResourceUtil;
import com.pelritec.sdk.view.activity.PelriTecMainActivity;
import com.pelritec.server.PelriTecGameServer;
import com.unity3d.player.UnityPlayer;
import com.zenlanor.tsyl.SDKProxy.TOUnityPlayerActivity;
import com.zenlanor.tsyl.SDKProxy.Core.UnityBridge.UnityBridgeManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Runs the game as Unity does: the server stand-in on loopback (the pelritec.server setting points at it),
 * TOUnityPlayerActivity started, and Unity's calls sent through UnityBridgeManager.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    protected static PelriTecGameServer server;
    protected TOUnityPlayerActivity game;

    @Before
    public void startGame() throws Exception {
        if (server == null) {
            server = PelriTecGameServer.start(0);
            System.setProperty("pelritec.server", server.baseUrl());
        }
        UnityPlayer.clearMessages();
        BillingClient.reset();
        LoginManager.resetTestHooks();
        GoogleSignIn.resetTestHooks();
        ShareApi.resetTestHooks();
        Adjust.clearTrackedEvents();
        AppEventsLogger.clearLoggedEvents();
        SGVar.clear();
        PelriTecConfig.isInit = false;
        PelriTecConfig.isLogin = false;
        PelriTecConfig.isShowFloat = false;
        PelriTecConfig.user = new PelriTecUser();
        game = Robolectric.buildActivity(TOUnityPlayerActivity.class).setup().get();
    }

    /** Unity's OnCallSDK. */
    protected void unity(String funcName, String json) {
        UnityBridgeManager.getInstance().OnCallSDK(funcName, json);
    }

    /** The last answer Unity got for funcName, waiting for it. */
    protected JSONObject answer(final String funcName) throws Exception {
        waitFor(funcName + " answer", () -> lastMessage(funcName) != null);
        return new JSONObject(lastMessage(funcName));
    }

    /** strData of the last message Unity got under funcName, or null. */
    protected static String lastMessage(String funcName) {
        String found = null;
        for (UnityPlayer.Message m : UnityPlayer.getMessages()) {
            try {
                JSONObject o = new JSONObject(m.message);
                if (funcName.equals(o.getString("funcName"))) {
                    found = o.getString("strData");
                }
            } catch (Exception ignored) {
            }
        }
        return found;
    }

    /** Runs the main looper while the HTTP threads answer, until the condition holds (10 s at most). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** SdkInit as the game sends it, waiting for its success answer. */
    protected void sdkInit() throws Exception {
        unity("SdkInit", "{\"productId\":\"1001\",\"signKey\":\"k3y\",\"location\":\"osea\"}");
        if (answer("SdkInit").getInt("status") != 1) {
            fail("SdkInit failed: " + lastMessage("SdkInit"));
        }
    }

    /** SdkInit, then a first-run Login: the join dialog's "yes" opens a visitor account. Returns the login data. */
    protected JSONObject loginAsVisitor() throws Exception {
        sdkInit();
        return visitorLogin();
    }

    /** Unity's Login on a first run: the player taps the join dialog's "yes"; the login must succeed. */
    protected JSONObject visitorLogin() throws Exception {
        unity("Login", "{}");
        tap(launchStarted(PelriTecMainActivity.class), "cx_fragment_join_ok");
        JSONObject login = answer("Login");
        assertEquals(1, login.getInt("status"));
        return login.getJSONObject("data");
    }

    /** Android's part: the activity that the code started last, created and shown. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launchStarted(Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent != null && !cls.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null) {
            fail(cls.getSimpleName() + " was not started");
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The player's tap on the view named name. */
    protected static void tap(Activity activity, String name) {
        View view = activity.findViewById(PelriTecResourceUtil.getId(activity, name));
        if (view == null) {
            fail("no view " + name);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, String stringName) {
        return activity.getString(PelriTecResourceUtil.getString(activity, stringName));
    }

    protected static String lastToast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
