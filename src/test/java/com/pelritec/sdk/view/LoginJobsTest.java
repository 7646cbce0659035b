package com.pelritec.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.pelritec.game.SGGameProxy;
import com.pelritec.sdk.PelriTecConstant;
import com.pelritec.sdk.engine.PelriTecHttpClient;
import com.pelritec.sdk.utils.PelriTecDeviceUtils;
import com.pelritec.sdk.utils.PelriTecResourceUtil;
import com.pelritec.sdk.utils.PelriTecSharedPUtils;
import com.pelritec.sdk.view.activity.PelriTecAccountInfoActivity;
import com.pelritec.sdk.view.activity.PelriTecCustomerServiceActivity;
import com.pelritec.sdk.view.activity.PelriTecMainActivity;
import com.pelritec.sdk.view.fragment.PelriTecAgreementFragment;
import com.pelritec.server.PelriTecGameServer;
import com.unity3d.player.UnityPlayer;
import com.zenlanor.tsyl.GameTestBase;
import com.zenlanor.tsyl.SDKProxy.Core.Utility.SdkDataManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** Login, other login and bind, account centre, logout and change account, from Unity's calls. */
public class LoginJobsTest extends GameTestBase {

    /** The guest account stays on the shared stand-in: leave it unbound. */
    @After
    public void unbindGuest() {
        server.setSupportMsg(null);
        PelriTecGameServer.Account guest = guest();
        if (guest != null) {
            guest.channels.clear();
        }
    }

    /** the join dialog's "yes" opens a visitor account, kept; the next Login goes through checkLogin, no screen. */
    @Test
    public void loginThroughJoinDialogThenStoredToken() throws Exception {
        JSONObject data = loginAsVisitor();
        String token = data.getString("access_token");
        assertEquals(guest().uid, data.getString("uid"));
        assertEquals(token, SdkDataManager.getInstance().getUserInfo().getString("token"));
        assertEquals(token, PelriTecSharedPUtils.getString(game, "token", ""));

        int visitors = server.requests("visitor").size();
        UnityPlayer.clearMessages();
        unity("Login", "{}");
        launchStarted(PelriTecMainActivity.class);
        assertEquals(token, answer("Login").getJSONObject("data").getString("token"));
        assertEquals(token, server.lastRequest("checkLogin").param("token"));
        assertEquals(visitors, server.requests("visitor").size());
    }

    /** a failed login tells no success and leaves a login screen: account info refused, then visitor refused. */
    @Test
    public void failedLoginLeavesALoginScreen() throws Exception {
        sdkInit();
        server.refuseNext("user/checkLogin", 1004);
        unity("Login", "{}");
        PelriTecMainActivity main = launchStarted(PelriTecMainActivity.class);
        tap(main, "cx_fragment_join_ok");
        waitFor("the refusal shown", () -> "refused".equals(lastToast()));
        assertNull(lastMessage("Login"));
        assertFalse(main.isFinishing());

        // visitor mode is on now: with no stored token the next Login asks for the visitor account at once
        PelriTecSharedPUtils.remove(game, "token");
        server.refuseNext("user/visitor", 1001);
        unity("Login", "{}");
        PelriTecMainActivity again = launchStarted(PelriTecMainActivity.class);
        waitFor("the join screen", () -> view(again, "cx_fragment_join_ok") != null);
        assertEquals(text(again, "cx_visitor_hint_01"), lastToast());
        assertNull(lastMessage("Login"));
    }

    /** "no" leads to the reconfirm screen: its link opens the agreement, its button a visitor account. */
    @Test
    public void joinNoShowsReconfirmWithAgreementThenVisitor() throws Exception {
        sdkInit();
        unity("Login", "{}");
        PelriTecMainActivity main = launchStarted(PelriTecMainActivity.class);
        tap(main, "cx_fragment_join_cancel");
        clickLink(main, "cx_fragment_reconfirm_messages");
        Dialog agreement = PelriTecAgreementFragment.getInstance().getDialog();
        assertEquals(text(main, "cx_agreement_content"),
                ((TextView) agreement.findViewById(id(main, "cx_dialog_agreement_content"))).getText().toString());
        agreement.findViewById(id(main, "cx_dialog_agreement_close")).performClick();
        idle();
        tap(main, "cx_fragment_reconfirm_ok");
        assertEquals(guest().uid, answer("Login").getJSONObject("data").getString("uid"));
    }

    /** a guest account bound elsewhere (1006) leads to the other-login screen; Google signs in there (Oauth). */
    @Test
    public void boundGuestLogsInWithGoogle() throws Exception {
        loginAsVisitor();
        guest().channels.put("facebook", "fb-guest");
        PelriTecSharedPUtils.remove(game, "token");
        UnityPlayer.clearMessages();
        unity("Login", "{}");
        final PelriTecMainActivity main = launchStarted(PelriTecMainActivity.class);
        waitFor("other-login screen", () -> view(main, "cx_fragment_otherLogin_google") != null);
        assertEquals(text(main, "cx_visitor_hint_06"), lastToast());
        GoogleSignIn.setNextAccount("g-login-1", "Player", "p@pelritec.com");
        tap(main, "cx_fragment_otherLogin_google");
        returnResult(main);
        String token = answer("Login").getJSONObject("data").getString("token");
        assertEquals("g-login-1", server.accountByToken(token).channels.get("google"));
    }

    /** binding Facebook from the account centre logs in again and greys the bound channel's buttons. */
    @Test
    public void bindFacebookGreysItsButtons() throws Exception {
        loginAsVisitor();
        PelriTecMainActivity bind = bindScreen();
        UnityPlayer.clearMessages();
        LoginManager.setNextResult("fb-bind-1", null);
        tap(bind, "bind_fblogin");
        returnResult(bind);
        assertEquals("fb-bind-1", server.account(answer("Login").getJSONObject("data").getString("uid"))
                .channels.get("facebook"));
        PelriTecAccountInfoActivity info = accountCentre();
        assertEquals(View.VISIBLE, view(info, "account_bind_state_layout").getVisibility());
        assertFalse(view(info, "fb_bind_state_img").isClickable());
        tap(info, "google_bind_state_img");
        bind = launchStarted(PelriTecMainActivity.class);
        assertFalse(view(bind, "bind_fblogin").isClickable());
        assertTrue(view(bind, "bind_google").isClickable());
    }

    /** server codes show their hints; 1006 on bind opens the tip dialog, whose "yes" goes to other login. */
    @Test
    public void errorCodesShowHints() throws Exception {
        loginAsVisitor();
        guest().channels.put("google", "g-mine");
        PelriTecMainActivity main = bindScreen();
        GoogleSignIn.setNextAccount("g-other", "Player", "p@pelritec.com");
        tap(main, "bind_google");
        returnResult(main);
        waitFor("1007 hint", () -> text(main, "cx_bind_third_hint_07").equals(lastToast()));

        oauth("g-taken");
        GoogleSignIn.setNextAccount("g-taken", "Player", "p@pelritec.com");
        tap(main, "bind_google");
        returnResult(main);
        waitFor("tip dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(id(main, "dialog_yes_tv")) != null);
        dialogTap(main, "dialog_yes_tv");

        LoginManager.setNextResult(null, "fb-token");
        tap(main, "cx_fragment_otherLogin_facebook");
        returnResult(main);
        // the hint is posted before the tip dialog: wait for both
        waitFor("1003 hint and tip dialog", () -> text(main, "cx_oauth_hint_03").equals(lastToast())
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id(main, "cx_tip_hint_tv")) != null);
    }

    /** the account centre shows the unbound account; customer service, change account and go bind lead on. */
    @Test
    public void accountCentreForUnboundAccount() throws Exception {
        server.setSupportMsg("help@pelritec.com<br>QQ 10001");
        String uid = loginAsVisitor().getString("uid");
        waitFor("support text stored", () -> !game.getSharedPreferences("userinfo", 0)
                .getString("supportMsg", "").isEmpty());
        bindScreen(); // the first opening of the day asks to bind
        PelriTecAccountInfoActivity info = accountCentre();
        assertFalse(info.isFinishing());
        assertTrue(((TextView) view(info, "account_id_tv")).getText().toString().contains(uid));
        assertEquals("Hero", ((TextView) view(info, "palyer_name_tv")).getText().toString());
        assertEquals(View.GONE, view(info, "account_bind_state_layout").getVisibility());

        clickLink(info, "goto_customer_service_tv");
        PelriTecCustomerServiceActivity service = launchStarted(PelriTecCustomerServiceActivity.class);
        assertEquals("help@pelritec.com\nQQ 10001", ((TextView) view(service, "official_email_tv")).getText().toString());

        clickLink(info, "remind_first_tv");
        assertNotNull(view(launchStarted(PelriTecMainActivity.class), "bind_fblogin"));

        tap(info, "change_account_tv");
        dialogTap(info, "dialog_change_account_tv");
        assertNotNull(view(launchStarted(PelriTecMainActivity.class), "cx_fragment_otherLogin_facebook"));
    }

    /** ChangeAccount logs out and logs in again; Logout logs the token out, removes it and tells Unity. */
    @Test
    public void changeAccountThenLogout() throws Exception {
        String token = loginAsVisitor().getString("token");
        UnityPlayer.clearMessages();
        unity("ChangeAccount", "{}");
        assertEquals(1, answer("ChangeAccount").getInt("status"));
        assertNull(server.accountByToken(token));
        launchStarted(PelriTecMainActivity.class);
        token = answer("Login").getJSONObject("data").getString("token");
        assertEquals(guest().uid, server.accountByToken(token).uid);

        UnityPlayer.clearMessages();
        unity("Logout", "{}");
        assertEquals(1, answer("Logout").getInt("status"));
        waitFor("SdkLogoutEvent", () -> lastMessage("SdkLogoutEvent") != null);
        assertNull(server.accountByToken(token));
        assertEquals("", PelriTecSharedPUtils.getString(game, "token", ""));

        UnityPlayer.clearMessages();
        unity("Logout", "{}");
        assertEquals(text(game, "ly_code_no_login"), lastToast());
        assertNull(lastMessage("Logout"));
    }


    /** The game's account button: SGGameProxy.accountInformation. */
    private PelriTecAccountInfoActivity accountCentre() {
        Map<String, String> role = new HashMap<String, String>();
        role.put("roleName", "Hero");
        role.put("roleId", "r-1");
        SGGameProxy.instance().accountInformation(game, role);
        launchStarted(PelriTecMainActivity.class);
        return launchStarted(PelriTecAccountInfoActivity.class);
    }

    /** An unbound account's first visit of the day goes to the bind screen. */
    private PelriTecMainActivity bindScreen() {
        assertTrue(accountCentre().isFinishing());
        PelriTecMainActivity main = launchStarted(PelriTecMainActivity.class);
        assertNotNull(view(main, "bind_fblogin"));
        return main;
    }

    /** The sign-in's answer: the started Intent (with the stand-in's outcome) comes back. */
    private static void returnResult(Activity activity) {
        Intent sent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(sent, Activity.RESULT_OK, sent);
        idle();
    }

    private static void clickLink(Activity activity, String name) {
        TextView tv = (TextView) view(activity, name);
        Spanned s = (Spanned) tv.getText();
        s.getSpans(0, s.length(), ClickableSpan.class)[0].onClick(tv);
        idle();
    }

    /** Another account takes this Google id (a third-party login elsewhere). */
    private static void oauth(String openId) throws Exception {
        Bundle b = new Bundle();
        b.putString("data", new JSONObject().put("channel", "google").put("channelParam",
                new JSONObject().put("uid", openId).put("token", "t").toString()).toString());
        new PelriTecHttpClient().post(PelriTecConstant.CX_OAUTH_HW, b);
    }

    private PelriTecGameServer.Account guest() {
        return server.guestAccount(PelriTecDeviceUtils.getOpenUDID(game));
    }

    private static void dialogTap(Activity activity, String name) {
        ShadowDialog.getLatestDialog().findViewById(id(activity, name)).performClick();
        idle();
    }

    private static View view(Activity activity, String name) {
        return activity.findViewById(id(activity, name));
    }

    private static int id(Activity activity, String name) {
        return PelriTecResourceUtil.getId(activity, name);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
