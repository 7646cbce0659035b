package com.pelritec.sdk.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.ShareApi;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.pelritec.game.SGGameProxy;
import com.pelritec.game.model.SGVar;
import com.pelritec.sdk.interfaces.IPelriTecShareCallBack;
import com.pelritec.sdk.model.DCBean;
import com.pelritec.sdk.net.SGUpdateLogPost;
import com.pelritec.sdk.service.PelriTecFloatService;
import com.pelritec.sdk.utils.PelriTecResourceUtil;
import com.pelritec.sdk.view.activity.PelriTecAccountInfoActivity;
import com.pelritec.sdk.view.activity.PelriTecMainActivity;
import com.pelritec.sdk.view.fragment.user.PelriTecProhibitFragment;
import com.pelritec.sdk.weight.FloatView;
import com.unity3d.player.UnityPlayer;
import com.zenlanor.tsyl.GameTestBase;
import com.zenlanor.tsyl.SDKProxy.Core.Utility.SdkDataManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Role and server events, float menu, reports, prohibit notice and share, from Unity's calls. */
public class EventJobsTest extends GameTestBase {

    private static final String ROLE = "{\"serverid\":\"ev9\",\"serverName\":\"Nine\",\"roleid\":\"r1\","
            + "\"rolename\":\"Ann\",\"roleLevel\":\"1\",\"partyname\":\"Guild\"}";
    private long initedAt;

    @Test
    public void roleAndServerEventsAreAnsweredKeptAndUploaded() throws Exception {
        String uid = login();
        unity("SelectServer", "{\"serverid\":\"ev9\",\"serverName\":\"Nine\"}");
        unity("CreateRole", ROLE);
        assertEquals(1, answer("CreateRole").getInt("status"));
        unity("SelectRole", ROLE);
        assertEquals(1, answer("SelectRole").getInt("status"));
        unity("EnterGame", ROLE);
        assertEquals(1, answer("EnterGame").getInt("status"));
        unity("LevelUp", "{\"roleid\":\"r1\",\"rolename\":\"Ann\",\"roleLevel\":\"2\"}");
        assertEquals(1, answer("LevelUp").getInt("status"));
        assertEquals("ev9", SdkDataManager.getInstance().getServerInfo().getString("serverid"));
        JSONObject role = SdkDataManager.getInstance().getRoleInfo();
        assertEquals("2", role.getString("roleLevel"));
        assertEquals("Guild", role.getString("partyname"));
        // the online-time report for the logged-in user: the schedule's first run (5 s after SdkInit) may come
        // before the login and the next 5 minutes later, so the test runs it as the schedule does
        Method report = SGDataCenter.class.getDeclaredMethod("postOnlineTimeData");
        report.setAccessible(true);
        report.invoke(SGDataCenter.getInstance());
        waitFor("online time", () -> server.onlineTimeReports().stream().anyMatch(r -> uid.equals(r.get("uid"))));
        // an event recorded while an upload is on its way (the stand-in held) is kept for the next upload
        waitFor("the first online-time run over", () -> System.currentTimeMillis() > initedAt + 5500);
        synchronized (server) {
            unity("LevelUp", "{\"roleid\":\"r1\",\"rolename\":\"Ann\",\"roleLevel\":\"3\"}");
            waitFor("an upload on its way", EventJobsTest::serverHoldsARequest);
            unity("LevelUp", "{\"roleid\":\"r1\",\"rolename\":\"Ann\",\"roleLevel\":\"4\"}");
        }
        waitFor("accepted records deleted", () -> uploadedLevel("3") && stored("level=3").isEmpty());
        assertEquals(uid, uploaded("initServer").get(0).get("uid"));
        Map<String, String> created = uploaded("logRoleCreate").get(0);
        assertEquals("Ann|r1|Nine|" + uid, created.get("roleName") + "|" + created.get("roleId") + "|"
                + created.get("serverName") + "|" + created.get("uid"));
        assertTrue(uploadedLevel("2"));
        assertTrue(!stored("level=4").isEmpty() || uploadedLevel("4"));
    }

    @Test
    public void stoppedUploadsKeepLaterEventsStored() throws Exception {
        SGDataCenter center = SGDataCenter.getInstance();
        SGVar.serverId = "ev9";
        center.init(game, 50, 1000);
        center.logRoleUpgrade(game, "Ann", "71");
        waitFor("the upload each second", () -> uploadedLevel("71"));
        center.stopPost();
        long stoppedAt = System.currentTimeMillis();
        waitFor("a run under way over", () -> System.currentTimeMillis() > stoppedAt + 200);
        center.logRoleUpgrade(game, "Ann", "72");
        waitFor("two more seconds", () -> System.currentTimeMillis() > stoppedAt + 2500);
        assertFalse(uploadedLevel("72"));
        assertEquals(1, stored("level=72").size());
    }

    @Test
    public void floatShowsForALoggedInPlayerWithOverlayPermissionOpensTheAccountCentreAndHides() throws Exception {
        sdkInit();
        ShadowSettings.setCanDrawOverlays(true);
        unity("ShowFloat", "{}");
        assertTrue("no player logged in, no float", floatViews().isEmpty());
        ShadowSettings.setCanDrawOverlays(false);
        visitorLogin();
        unity("ShowFloat", "{}");
        assertTrue("no overlay permission, no float", floatViews().isEmpty());
        ShadowSettings.setCanDrawOverlays(true);
        unity("ShowFloat", "{}");
        FloatView shown = floatViews().get(0);
        assertTrue(shown.isAttachedToWindow());
        shown.performClick();
        // the tap opens the account centre of the unbound visitor, and no second login
        assertTrue(launchStarted(PelriTecMainActivity.class).isFinishing());
        assertEquals(1, launchStarted(PelriTecAccountInfoActivity.class).getIntent().getIntExtra("type", 0));
        assertEquals(1, UnityPlayer.getMessages().stream().filter(m -> m.message.contains("\"funcName\":\"Login\"")).count());
        unity("HideFloat", "{}");
        assertFalse(shown.isAttachedToWindow());
        // the float service shows its own, whose click opens the same screen
        Robolectric.setupService(PelriTecFloatService.class);
        FloatView own = floatViews().get(floatViews().size() - 1);
        assertTrue(own.isAttachedToWindow());
        own.performClick();
        assertEquals(PelriTecMainActivity.FLAG_FLOATCLICK, startedMain().getIntExtra("action", 0));
    }

    @Test
    public void reportsGoToAdjustFacebookAndTheUpdateLog() throws Exception {
        sdkInit();
        unity("ReportADjust", "{\"type\":3,\"adjust\":\"lv10tk\",\"name\":\"10\"}");
        assertEquals(1, answer("ReportADjust").getInt("status"));
        unity("ReportADjust", "{\"type\":0,\"adjust\":\"evtk\",\"name\":\"fb_open_chest\"}");
        List<AdjustEvent> adjust = Adjust.getTrackedEvents();
        assertEquals("[lv10tk, evtk]", adjust.stream().map(AdjustEvent::getEventToken).collect(Collectors.toList()).toString());
        List<AppEventsLogger.LoggedEvent> fb = AppEventsLogger.getLoggedEvents();
        assertTrue(fb.toString(), fb.stream().anyMatch(e -> "fb_mobile_level_achieved".equals(e.name)
                && "10".equals(e.params.getString("fb_level"))));
        assertTrue(fb.toString(), fb.stream().anyMatch(e -> "fb_open_chest".equals(e.name)));
        SGUpdateLogPost.instance().logUpdateStart(game);
        waitFor("update start", () -> updateLogged("logUpdateStart"));
        SGUpdateLogPost.instance().logUpdateEnd(game);
        waitFor("update end", () -> updateLogged("logUpdateEnd"));
    }

    @Test
    public void prohibitNoticeShowsTheTextStoredAtInit() throws Exception {
        server.setProhibit("账号已被封禁<br>请联系客服");
        try {
            sdkInit();
            waitFor("prohibit stored", () -> !game.getSharedPreferences("userinfo", 0).getString("prohibit", "").isEmpty());
            SGGameProxy.instance().showProhibit(game);
            shadowOf(Looper.getMainLooper()).idle();
            View body = PelriTecProhibitFragment.getInstance().getDialog().findViewById(
                    PelriTecResourceUtil.getId(game, "ly_prohibit_body"));
            assertEquals("账号已被封禁\n请联系客服", ((TextView) body).getText().toString());
        } finally {
            server.setProhibit("");
        }
    }

    @Test
    public void shareHandsThePictureToFacebookAndReportsTheResult() throws Exception {
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        List<String> results = new ArrayList<>();
        IPelriTecShareCallBack back = new IPelriTecShareCallBack() {
            public void onStart() { }
            public void onResult() { results.add("ok"); }
            public void onCancel() { results.add("cancel"); }
            public void onError(Throwable t) { results.add("error"); }
        };
        ShareApi.setNextResult("post-1");
        SGGameProxy.instance().shareFaceBookWithImageUrl(game, picture, back);
        waitFor("share result", () -> results.size() == 1);
        assertEquals("ok", results.get(0));
        assertEquals(picture, ((SharePhotoContent) ShareApi.getSharedContents().get(0)).getPhotos().get(0).getBitmap());
        // no share dialog and no Facebook user: log in first, then share
        ShareDialog.setCanShow(false);
        try {
            LoginManager.setNextResult("fb-7", null);
            ShareApi.setNextResult("post-2");
            SGGameProxy.instance().shareFaceBookWithImageUrl(game, picture, back);
            Intent login = shadowOf(game).getNextStartedActivityForResult().intent;
            shadowOf(game).receiveResult(login, Activity.RESULT_OK, login);
            waitFor("share after login", () -> results.size() == 2);
            assertEquals("ok", results.get(1));
        } finally {
            ShareDialog.setCanShow(true);
        }
    }

    private String login() throws Exception {
        sdkInit();
        initedAt = System.currentTimeMillis();
        return visitorLogin().getString("uid");
    }

    private static boolean updateLogged(String func) {
        return server.logUpdates().stream().anyMatch(m -> func.equals(m.get("func")) && "1001".equals(m.get("game")));
    }

    private Intent startedMain() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent != null && !PelriTecMainActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return intent;
    }

    private static List<FloatView> floatViews() {
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<FloatView> list = new ArrayList<>();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof FloatView) {
                list.add((FloatView) v);
            }
        }
        return list;
    }

    /** The uploaded event lines of this test's server. */
    private static List<Map<String, String>> uploaded(String func) {
        List<Map<String, String>> list = server.uploadedLogs(func);
        list.removeIf(m -> !"ev9".equals(m.get("serverId")));
        return list;
    }

    private static boolean uploadedLevel(String level) {
        return uploaded("logRoleUpgrade").stream().anyMatch(m -> level.equals(m.get("level")));
    }

    /** This test's stored event records whose line contains part. */
    private List<String> stored(String part) {
        List<String> list = new ArrayList<>();
        for (DCBean bean : SGDBDataCenter.getInstance(game).queryRecent(50)) {
            if (bean.getInfo().contains(part) && bean.getInfo().contains("serverId=ev9")) {
                list.add(bean.getInfo());
            }
        }
        return list;
    }

    /** A request has reached the stand-in and waits for it (the test holds its lock). */
    private static boolean serverHoldsARequest() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("pelritec-game-server".equals(t.getName()) && t.getState() == Thread.State.BLOCKED) {
                return true;
            }
        }
        return false;
    }
}
