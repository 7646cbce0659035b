package com.pelritec.sdk.view;

import static org.junit.Assert.*;

import android.app.*;
import android.content.*;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.*;

import com.pelritec.game.view.CustomDialog;
import com.pelritec.sdk.PelriTecGameSDK;
import com.pelritec.sdk.adapter.PelriTecPaySwitchListAdapter;
import com.pelritec.sdk.engine.PelriTecDataJson;
import com.pelritec.sdk.model.*;
import com.pelritec.sdk.utils.PelriTecResourceUtil;
import com.pelritec.sdk.view.activity.*;
import com.pelritec.sdk.view.fragment.*;
import com.pelritec.sdk.view.fragment.pay.PelriTecPayFragment;
import com.pelritec.sdk.view.fragment.user.PelriTecProhibitFragment;
import com.zenlanor.tsyl.GameTestBase;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.text.SimpleDateFormat;
import java.util.*;

/** Every screen and dialog opens with the views, texts and link marks its code looks up by name. */
public class ScreensTest extends GameTestBase {

    @Test
    public void everyScreenAndDialogOpens() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
                .putString("supportMsg", "mail: kf@pelritec.test").putString("prohibit", "banned<br>ask us").commit();
        user("null");
        for (DialogFragment f : new DialogFragment[]{PelriTecAgreementFragment.getInstance(),
                PelriTecProhibitFragment.getInstance()}) {
            if (f.isAdded()) { // a singleton left open by an earlier test would not show again
                f.dismissAllowingStateLoss();
                f.getFragmentManager().executePendingTransactions();
            }
        }

        // join -> agreement link; "no" -> reconfirm -> agreement link
        PelriTecMainActivity main = open(PelriTecMainActivity.class, new Intent());
        views(main, "cx_fragment_join_ok", "cx_fragment_join_cancel");
        assertEquals("用户协议", link(main, "cx_fragment_join_messages"));
        agreementOpensFrom(main, "cx_fragment_join_messages");
        tap(main, "cx_fragment_join_cancel");
        views(main, "cx_fragment_reconfirm_ok", "cx_fragment_reconfirm_cancel");
        assertEquals("用户协议", link(main, "cx_fragment_reconfirm_messages"));
        agreementOpensFrom(main, "cx_fragment_reconfirm_messages");

        // other login -> customer service link -> support text
        main = open(PelriTecMainActivity.class, new Intent().putExtra("action", 101));
        views(main, "otherlogin_title", "cx_fragment_otherLogin_facebook", "cx_fragment_otherLogin_google");
        assertEquals("联系客服", link(main, "cx_fragment_otherLogin_services"));
        clickLink(main, "cx_fragment_otherLogin_services");
        PelriTecCustomerServiceActivity cs = launchStarted(PelriTecCustomerServiceActivity.class);
        views(cs, "customer_service_title");
        assertEquals("mail: kf@pelritec.test", txt(view(cs, "official_email_tv")));

        // account info, unbound (today's bind reminder already shown) -> change account dialog
        app.getSharedPreferences("LastLoginTime", Context.MODE_PRIVATE).edit()
                .putString("LoginTime", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())).commit();
        PelriTecAccountInfoActivity info = open(PelriTecAccountInfoActivity.class, new Intent().putExtra("type", 1));
        views(info, "title_bt", "account_unbind_tv", "account_id_tv", "palyer_name_tv", "player_id_tv", "device_id_tv",
                "account_bind_state_layout", "goto_bind_layout");
        assertEquals("123", txt(view(info, "account_tv")));
        assertEquals("立即绑定账号", link(info, "remind_first_tv"));
        assertEquals("联系客服", link(info, "goto_customer_service_tv"));
        tap(info, "change_account_tv");
        closeDialogWith("dialog_cancel_img", "dialog_change_account_tv", "dialog_bind_account_tv");

        // account info, bound: bound platforms greyed out
        user("google", "facebook");
        info = open(PelriTecAccountInfoActivity.class, new Intent().putExtra("type", 2));
        for (String img : new String[]{"google_bind_state_img", "fb_bind_state_img"}) {
            assertNotNull(((ImageView) view(info, img)).getDrawable());
            assertFalse(view(info, img).isClickable());
        }

        // pay list with two channels, details arrow, switch list icons
        PelriTecPayInfo pay = new PelriTecPayInfo();
        pay.setMoney(600);
        pay.setGoodsId("g1");
        Bundle extras = new Bundle();
        extras.putSerializable("info", pay);
        PelriTecPayFragment.DATAJSON = new PelriTecDataJson().init("{\"errno\":1000,\"errmsg\":\"\",\"data\":{\"payChannels\":["
                + "{\"name\":\"Google\",\"payChannel\":\"google\",\"childChannel\":\"g\",\"status\":true},"
                + "{\"name\":\"Card\",\"payChannel\":\"card\",\"childChannel\":\"c\",\"status\":true}]}}");
        PelriTecPayActivity payScreen = open(PelriTecPayActivity.class, new Intent().putExtras(extras));
        assertEquals("6.0", txt(view(payScreen, "ly_pay_sum_money")));
        GridView grid = (GridView) view(payScreen, "ly_pay_cp_list");
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Card", txt(view(grid.getAdapter().getView(1, null, grid), "ly_pay_type")));
        views(payScreen, "ly_pay_close", "ly_pay_more_text");
        tap(payScreen, "ly_pay_more_btn");
        switchItem(payScreen, grid);

        // Google pay screen
        Bundle gp = new Bundle();
        gp.putSerializable("payinfo", pay);
        views(open(PelriTecGooglePayActivity.class, new Intent().putExtras(gp)), "cx_button_googlepay_close");

        // notice, prohibit and CustomDialog over the game
        PelriTecNoticeFragment notice = PelriTecNoticeFragment.getInstance("news");
        notice.show(game.getFragmentManager(), null);
        assertEquals("news", txt(dialogView(notice, "cx_dialog_notice_msg")));
        closeFragment(notice, "cx_dialog_notice_agree");
        PelriTecGameSDK.getInstance().showProhibitMessages(game);
        assertEquals("banned\nask us", txt(dialogView(PelriTecProhibitFragment.getInstance(), "ly_prohibit_body")));
        closeFragment(PelriTecProhibitFragment.getInstance(), "ly_prohibit_agree");
        boolean[] pressed = {false};
        CustomDialog custom = new CustomDialog.Builder(game).setTitle("t").setMessage("m")
                .setPositiveButton("ok", (d, w) -> pressed[0] = true).setNegativeButton("no", null).create();
        custom.show();
        View root = custom.getWindow().getDecorView();
        assertEquals("m", txt(view(root, "ly_tv_message")));
        views(root, "ly_tv_title", "ly_view_bar", "ly_btn_cancel");
        view(root, "ly_btn_sure").performClick();
        assertTrue(pressed[0]);

        // bind screen in landscape: hint links to the account info; unbound "change" -> change account dialog
        RuntimeEnvironment.setQualifiers("+land");
        user("null");
        main = open(PelriTecMainActivity.class, new Intent().putExtra("action", 102));
        views(main, "bind_title", "bind_fblogin", "bind_google", "bind_showMessage", "bind_account_layout",
                "change_account_dialog_layout", "dialog_no_tv", "dialog_yes_tv");
        assertEquals("查看账号信息", link(main, "cx_bind_hint_tv"));
        tap(main, "bind_change");
        closeDialogWith("dialog_cancel_img", "dialog_change_account_tv", "dialog_bind_account_tv");
        switchItem(main, grid);
    }

    private static void user(String... channels) {
        PelriTecConfig.user.setUserName("ly123");
        PelriTecConfig.user.setIndexUid("7");
        PelriTecConfig.user.setRoleGameName("role");
        PelriTecConfig.user.setRoleGameUid("r1");
        PelriTecConfig.user.setBindChannel(Arrays.asList(channels));
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static View view(Object where, String name) {
        View root = where instanceof Activity ? ((Activity) where).getWindow().getDecorView() : (View) where;
        View v = root.findViewById(PelriTecResourceUtil.getId(RuntimeEnvironment.getApplication(), name));
        assertNotNull("no view " + name, v);
        return v;
    }

    private static String txt(View v) {
        return ((TextView) v).getText().toString();
    }

    private static void views(Object where, String... names) {
        for (String n : names) view(where, n);
    }

    /** The text of the one link the code placed in the text view. */
    private static String link(Activity a, String name) {
        Spanned s = (Spanned) ((TextView) view(a, name)).getText();
        ClickableSpan[] spans = s.getSpans(0, s.length(), ClickableSpan.class);
        assertEquals(name, 1, spans.length);
        return s.subSequence(s.getSpanStart(spans[0]), s.getSpanEnd(spans[0])).toString();
    }

    private static void clickLink(Activity a, String name) {
        TextView tv = (TextView) view(a, name);
        ((Spanned) tv.getText()).getSpans(0, tv.length(), ClickableSpan.class)[0].onClick(tv);
        ShadowLooper.idleMainLooper();
    }

    private static void agreementOpensFrom(Activity a, String name) {
        clickLink(a, name);
        PelriTecAgreementFragment f = PelriTecAgreementFragment.getInstance();
        assertEquals(a.getString(PelriTecResourceUtil.getString(a, "cx_agreement_content")),
                txt(dialogView(f, "cx_dialog_agreement_content")));
        closeFragment(f, "cx_dialog_agreement_close");
    }

    private static View dialogView(DialogFragment f, String name) {
        f.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        assertTrue(f.getDialog().isShowing());
        return view(f.getDialog().getWindow().getDecorView(), name);
    }

    private static void closeFragment(DialogFragment f, String button) {
        dialogView(f, button).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(f.isAdded());
    }

    private static void closeDialogWith(String close, String... others) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        View root = d.getWindow().getDecorView();
        views(root, others);
        view(root, close).performClick();
        assertFalse(d.isShowing());
    }

    /** The pay switch list item with its icon from the orientation's array. */
    private static void switchItem(Activity a, GridView parent) {
        View item = new PelriTecPaySwitchListAdapter(a, new String[]{"Google", "Card"}, 8).getView(1, null, parent);
        assertNotNull(((ImageView) view(item, "ly_pay_icon")).getDrawable());
        assertEquals("8折", txt(view(item, "ly_pay_discount")));
    }
}
