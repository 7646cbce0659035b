package com.pelritec.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;

import com.adjust.sdk.Adjust;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.facebook.appevents.AppEventsLogger;
import com.pelritec.game.utils.SGMoneyUtils;
import com.pelritec.sdk.model.PelriTecMoney;
import com.pelritec.sdk.model.PelriTecGoogleBean;
import com.pelritec.sdk.utils.PelriTecDaoManager;
import com.pelritec.sdk.utils.PelriTecResourceUtil;
import com.pelritec.sdk.view.activity.PelriTecGooglePayActivity;
import com.pelritec.sdk.view.activity.PelriTecPayActivity;
import com.pelritec.server.PelriTecGameServer.Order;
import com.pelritec.server.PelriTecGameServer.PayChannel;
import com.unity3d.player.UnityPlayer;
import com.zenlanor.tsyl.GameTestBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Pay and the stored-purchase re-check, from Unity's calls. */
public class PayJobsTest extends GameTestBase {

    private static final String PAY = "{\"count\":1,\"productName\":\"gem_60\",\"price\":0.99,"
            + "\"callbackURL\":\"https://game.example/notify\",\"addInfo\":\"role-7\",\"serverid\":\"s1\","
            + "\"serverName\":\"One\",\"roleid\":\"r7\",\"rolename\":\"Ann\"}";

    @Before
    public void forgetRequests() {
        server.clearRequests();
    }

    @After
    public void defaultPayAnswers() {
        server.setPayChannels(PayChannel.google());
        server.setCertification("2");
        server.setPayable("1");
    }

    @Test
    public void paidGooglePurchaseIsStoredReportedConsumedAndAnswered() throws Exception {
        loginAsVisitor();
        BillingClient.allowNextPurchase();
        unity("Pay", PAY);
        PelriTecGooglePayActivity pay = opened(PelriTecGooglePayActivity.class);
        waitFor("gNotify", () -> !server.requests("gNotify").isEmpty());
        // a visitor's first pay of the day: the bind offer, declined
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.findViewById(PelriTecResourceUtil.getId(pay, "dialog_pay_bind_cancel")).performClick();
        JSONObject answer = answer("Pay");
        assertEquals(1, answer.getInt("status"));
        assertEquals("0", answer.getJSONObject("data").getString("result"));

        Order order = server.orders().get(server.orders().size() - 1);
        assertEquals("gem_60 99 https://game.example/notify role-7 s1 paid", order.goodsId + " " + order.amount
                + " " + order.notifyUrl + " " + order.ext + " " + order.serverId + " " + order.status);
        assertTrue(server.lastRequest("gNotify").param("pelritec").contains(order.orderId));
        waitFor("stored purchase deleted", () -> storedPurchases().isEmpty());
        assertEquals("gem_60", BillingClient.getConsumedPurchases().get(0).getSku());
        assertTrue(Adjust.getTrackedEvents().toString().contains("yu22rj 0.99"));
        assertTrue(AppEventsLogger.getLoggedEvents().toString().contains("fb_mobile_purchase 0.99"));
    }

    @Test
    public void channelListTapOpensGooglePlayWhichAnswersUnpaid() throws Exception {
        loginAsVisitor();
        server.setPayChannels(PayChannel.google(), PayChannel.of("Card", "card", "2", true));
        unity("Pay", PAY);
        PelriTecPayActivity list = opened(PelriTecPayActivity.class);
        GridView grid = list.findViewById(PelriTecResourceUtil.getId(list, "ly_pay_cp_list"));
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        PelriTecGooglePayActivity google = opened(PelriTecGooglePayActivity.class);
        waitFor("Play's answer", () -> google.isFinishing());
        shadowOf(list).receiveResult(google.getIntent(), shadowOf(google).getResultCode(),
                shadowOf(google).getResultIntent());
        JSONObject data = answer("Pay").getJSONObject("data");
        assertEquals("1", data.getString("result"));
        assertEquals(text(list, "cx_pay_gg_result_cancel"), data.getString("msg"));
        assertTrue(storedPurchases().isEmpty());
        assertTrue(server.requests("gNotify").isEmpty());
    }

    @Test
    public void payIsRefusedBeforeAnyPurchase() throws Exception {
        sdkInit();
        unity("Pay", PAY);
        assertEquals(text(game, "ly_code_no_login"), lastToast());
        loginAsVisitor();
        unity("Pay", PAY.replace("https://game.example/notify", ""));
        assertEquals(text(game, "ly_code_param_err"), lastToast());
        assertTrue(server.requests("payChannels").isEmpty());

        server.setPayChannels(PayChannel.of("Card", "card", "2", false));
        assertEquals("支付列表获取失败", refusal(false));
        server.refuseNext("pay/payChannels", 1004);
        assertEquals("支付列表获取失败", refusal(false));
        server.setPayChannels(PayChannel.google(), PayChannel.of("Card", "card", "2", true));
        server.setCertification("0");
        assertEquals("未绑定账户", refusal(true));
        server.setCertification("1");
        server.setPayable("0");
        assertEquals("未成年不能支付", refusal(true));
        assertTrue(server.requests("createOrder").isEmpty());

        server.setPayChannels(PayChannel.google());
        server.setPayable("1");
        server.refuseNext("pay/createOrder", 1002);
        assertEquals("refused", refusal(false));
    }

    @Test
    public void amountsDividedByThreeAreRounded() {
        assertEquals(new BigDecimal("33.33333333333333"),
                SGMoneyUtils.createFromRMBFen(new BigDecimal(100)).divide(new BigDecimal(3)).valueOfRMBFen());
        assertEquals(new BigDecimal("33.33333333333333"),
                PelriTecMoney.createFromRMBFen(new BigDecimal(100)).divide(new BigDecimal(3)).valueOfRMBFen());
    }

    @Test
    public void orderRefusedByTheServerIsConsumedDeletedAndLogged() throws Exception {
        loginAsVisitor();
        // the player has paid today already: no bind offer
        game.getSharedPreferences("LastPayLoginTime", 0).edit()
                .putString("LoginTime", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())).apply();
        int before = server.orders().size();
        int logs = server.uploadedLogs("IAPLog").size();
        BillingClient.allowNextPurchase();
        unity("Pay", PAY);
        waitFor("order", () -> server.orders().size() > before);
        Order order = server.orders().get(before);
        order.status = Order.CANCELLED;
        opened(PelriTecGooglePayActivity.class);
        waitFor("IAPLog", () -> server.uploadedLogs("IAPLog").size() > logs);
        assertEquals(1004, server.lastRequest("gNotify").code);
        waitFor("stored purchase deleted", () -> storedPurchases().isEmpty());
        assertTrue(BillingClient.getOwnedPurchases().isEmpty());
        assertFalse(Adjust.getTrackedEvents().toString().contains("yu22rj"));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(order.orderId));
    }

    @Test
    public void storedPurchasesAreReReportedAtInit() throws Exception {
        loginAsVisitor();
        unity("Pay", PAY); // Play answers unpaid: the order stays open on the server
        opened(PelriTecGooglePayActivity.class);
        answer("Pay");
        Order order = server.orders().get(server.orders().size() - 1);
        Purchase paid = playPurchase("gem_60");
        // what a run that ended before its report left in the database: a known order and one the server lost
        store(paid.getOriginalJson(), paid.getPurchaseToken(), order.orderId);
        store("{}", "lost-token", "PT-lost");
        server.clearRequests();
        int logs = server.uploadedLogs("IAPLog").size();
        sdkInit();
        waitFor("both deleted", () -> storedPurchases().isEmpty());
        assertEquals(2, server.requests("gNotify").size());
        assertEquals(Order.PAID, order.status);
        assertEquals(paid.getPurchaseToken(), BillingClient.getConsumedPurchases().get(0).getPurchaseToken());
        waitFor("IAPLog", () -> server.uploadedLogs("IAPLog").size() > logs);
        List<Map<String, String>> sent = server.uploadedLogs("IAPLog");
        assertEquals(logs + 1, sent.size());
        assertEquals("lost-token", sent.get(logs).get("purchaseToken"));
    }

    /** A Pay refused on the way to the channel; its failure answer's msg. */
    private String refusal(boolean listScreen) throws Exception {
        UnityPlayer.clearMessages();
        unity("Pay", PAY);
        if (listScreen) {
            opened(PelriTecPayActivity.class);
        }
        JSONObject data = answer("Pay").getJSONObject("data");
        assertEquals("1", data.getString("result"));
        return data.getString("msg");
    }

    private List<PelriTecGoogleBean> storedPurchases() {
        return PelriTecDaoManager.getInstance(game).getDaoSession().loadAll(PelriTecGoogleBean.class);
    }

    private void store(String purchaseData, String token, String orderId) {
        String pelritec = "{\"orderid\":\"" + orderId + "\",\"goodsId\":\"gem_60\",\"amount\":99,\"game\":\"1001\"}";
        PelriTecDaoManager.getInstance(game).getDaoSession().insert(new PelriTecGoogleBean(purchaseData, "sig",
                "gem_60", pelritec, token, "", "GPA." + token));
    }

    /** A purchase the player made on Play and that nobody consumed. */
    private Purchase playPurchase(String sku) throws Exception {
        final Purchase[] bought = new Purchase[1];
        BillingClient client = BillingClient.newBuilder(game).setListener((r, list) -> bought[0] = list.get(0))
                .enablePendingPurchases().build();
        client.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult result) {
            }

            public void onBillingServiceDisconnected() {
            }
        });
        BillingClient.allowNextPurchase();
        client.launchBillingFlow(game, BillingFlowParams.newBuilder()
                .setSkuDetails(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"inapp\"}")).build());
        waitFor("Play purchase", () -> bought[0] != null);
        return bought[0];
    }

    /** The screen the code starts next, once it is started. */
    private <T extends Activity> T opened(Class<T> cls) {
        waitFor(cls.getSimpleName(), () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && cls.getName().equals(next.getComponent().getClassName());
        });
        return launchStarted(cls);
    }

}
