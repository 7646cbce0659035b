package com.pelritec.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.pelritec.game.interf.SGCommonResult;
import com.pelritec.game.model.SGResult;
import com.pelritec.game.model.SGVar;
import com.pelritec.sdk.net.SGHttpClient;
import com.pelritec.sdk.utils.SGUtils;
import com.pelritec.server.PelriTecGameServer;
import com.zenlanor.tsyl.GameTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** SGCore's server calls, as a game calls them after SdkInit, against the stand-in. */
public class SGCoreJobsTest extends GameTestBase {

    private final SGCore core = SGCore.instance();
    private final String u = "sgj" + System.nanoTime() % 100000000L;
    private volatile Bundle out;

    @Test
    public void accountCallsLogInAndFillTheUser() throws Exception {
        sdkInit();
        assertTrue(sg(d -> core.regist(u, "pw1234", d)).isOK());
        assertEquals(u, SGVar.meUser.getName());
        assertEquals(SGUtils.md5("pw1234"), server.lastRequest("sg/osea/regist").param("password"));
        assertEquals(100202, sg(d -> core.regist(u, "pw1234", d)).getCode());
        String mobile = "138" + u.substring(3);
        assertTrue(sg(d -> core.mobileRegist(mobile, "pw", d)).isOK());
        assertEquals(mobile, SGVar.meUser.getMobile());
        assertTrue(sg(d -> core.inivteFriend("google", list("g" + u), d)).isOK());
        assertTrue(sg(d -> core.inivteFriend("facebook", list("g" + u), d)).isOK());

        assertTrue(sg(d -> core.trialAccount(game, d)).isOK());
        assertTrue(SGVar.meUser.getIsTrial());
        assertTrue(sg(d -> core.bind(game, "b" + u, "pw5678", d)).isOK());
        assertEquals("b" + u, SGVar.meUser.getName());
        assertFalse(SGVar.meUser.getIsTrial());
        assertTrue(sg(d -> core.fastSign(game, "pw", d)).isOK());
        assertTrue(out.getString("username").startsWith("sg"));
        // 100203 (no such user) -> registration with the same encrypted password
        assertTrue(sg(d -> core.autoRegistLoginWithPasswordEncrypted("a" + u, SGUtils.md5("pw"), d)).isOK());
        assertEquals("a" + u, SGVar.meUser.getName());
        assertEquals(SGUtils.md5("pw"), server.lastRequest("regist").param("password"));

        server.setCoin("Gem", 8.0, 0.5);
        assertTrue(sg(d -> core.initServer(game, "s7", d)).isOK());
        assertEquals("Server s7", SGVar.serverName);
        assertEquals("Gem", SGVar.coinName);
        assertEquals(8.0, core.getMoneyToCoinRetio(), 0);
        assertEquals(0.5, core.getGiftCoinRetio(), 0);
        server.setCoin("GameCoin", 0, 0);
        assertTrue(sg(d -> core.initServer(game, "s7", d)).isOK());
        assertEquals(1.0, core.getMoneyToCoinRetio(), 0);
        server.setCoin("GameCoin", 10.0, 0);

        // third-party sign-in: oauthId@channel account, then the invitations of that channel only
        assertTrue(sg(d -> core.checkSign("google", "{\"uid\":\"g" + u + "\",\"name\":\"Gina\"}", "google", d)).isOK());
        assertEquals("g" + u + "@google", SGVar.meUser.getName());
        assertEquals("g" + u, SGVar.meUser.getOpenId());
        assertEquals("Gina", SGVar.meUser.getThirdPartyUserName());
        assertTrue(sg(d -> core.getInviterByChannelId("google", d)).isOK());
        JSONArray inviters = new JSONArray(out.getString("friend_inviters"));
        assertEquals(1, inviters.length());
        assertEquals(mobile, inviters.getJSONObject(0).getString("inviterName"));
        Bundle fb = new Bundle();
        fb.putString("uid", "fb" + u);
        assertTrue(sg(d -> core.otherBind("facebook", fb, d)).isOK());
        assertEquals("fb" + u, server.sgAccountByToken(SGVar.meUser.getToken()).channels.get("facebook"));
    }

    @Test
    public void phoneAndPasswordCallsCheckTheSentCode() throws Exception {
        sdkInit();
        assertTrue(sg(d -> core.regist(u, "old123", d)).isOK());
        String mobile = "139" + u.substring(3);
        assertTrue(sg(d -> core.sendAuthCode(game, mobile, 1, d)).isOK());
        String code = server.sentCode(mobile);
        assertEquals(100206, sg(d -> core.verVerCode(game, mobile, "000000", 1, d)).getCode());
        assertTrue(sg(d -> core.verVerCode(game, mobile, code, 1, d)).isOK());
        assertTrue(sg(d -> core.bindPhone(game, mobile, Integer.parseInt(code), d)).isOK());
        assertEquals(u, server.sgAccount(mobile).username);
        assertEquals(100204, sg(d -> core.reSetPwd(game, "bad", "new456", d)).getCode());
        assertTrue(sg(d -> core.reSetPwd(game, "old123", "new456", d)).isOK());
        assertTrue(sg(d -> core.sendAuthCode(game, mobile, 2, d)).isOK());
        String code2 = server.sentCode(mobile);
        assertTrue(sg(d -> core.forgetResetPwd(game, mobile, code2, "fresh789", d)).isOK());
        assertTrue(sg(d -> core.autoRegistLoginWithPasswordEncrypted(u, SGUtils.md5("fresh789"), d)).isOK());
        assertEquals(u, SGVar.meUser.getName());
    }

    @Test
    public void orderCallsPayRechargeAndCancel() throws Exception {
        sdkInit();
        assertTrue(sg(d -> core.regist(u, "pw", d)).isOK());
        server.setSgBalance(u, 100);
        assertTrue(sg(d -> core.pay(game, "30", "ext", d)).isOK());
        assertEquals("70", out.getString("amount"));
        assertEquals(130101, sg(d -> core.pay(game, "500", "ext", d)).getCode());
        assertEquals("70", out.getString("amount"));

        String paid = newOrder(6);
        assertTrue(sg(d -> core.askOrderInfo(paid, d)).isOK());
        assertEquals("0", out.getString("status"));
        Bundle extra = new Bundle();
        extra.putString("me_sso", SGVar.meUser.getToken());
        assertTrue(sg(d -> core.rechargeSubmit("google", paid, extra, d)).isOK());
        assertTrue(out.getBoolean("deleteOrder"));
        assertEquals(100201, sg(d -> core.rechargeSubmit("", paid, extra, d)).getCode());
        assertFalse(out.getBoolean("deleteOrder"));
        sg(d -> core.askOrderInfo(paid, d));
        assertEquals("1", out.getString("status"));
        assertTrue(sg(d -> core.userInfo(d)).isOK());
        assertEquals("130", out.getString("amount"));

        String cancelled = newOrder(3);
        core.logCancelOrder(cancelled);
        waitFor("order cancelled", () -> PelriTecGameServer.Order.CANCELLED.equals(server.order(cancelled).status));
        sg(d -> core.askOrderInfo(cancelled, d));
        assertEquals("2", out.getString("status"));
        assertEquals(130102, sg(d -> core.askOrderInfo("none" + u, d)).getCode());
    }

    /** Runs one SGCore call and waits for its result (the bundle goes to out). */
    private SGResult sg(Consumer<SGCommonResult> call) {
        final AtomicReference<SGResult> got = new AtomicReference<>();
        call.accept(new SGCommonResult() {
            @Override
            public void onComplete(SGResult result, Bundle bundle) {
                out = bundle;
                got.set(result);
            }
        });
        waitFor("SGCore answer", () -> got.get() != null);
        return got.get();
    }

    private static ArrayList<String> list(String s) {
        return new ArrayList<>(Collections.singletonList(s));
    }

    /** A PelriTec order (the pay screens' createOrder), made straight on the stand-in. */
    private String newOrder(int amount) throws Exception {
        server.addAccount("o" + u + amount, "pw");
        Bundle login = new Bundle();
        login.putString("uname", "o" + u + amount);
        login.putString("password", SGUtils.md5("pw"));
        String token = new JSONObject(new SGHttpClient().post(server.baseUrl() + "user/login", login).bodyString())
                .getJSONObject("data").getString("token");
        Bundle order = new Bundle();
        order.putString("token", token);
        order.putString("amount", String.valueOf(amount));
        order.putString("notify", "http://game.example/notify");
        order.putString("payChannel", "google");
        return new JSONObject(new SGHttpClient().post(server.baseUrl() + "pay/createOrder", order).bodyString())
                .getJSONObject("data").getString("orderId");
    }
}
