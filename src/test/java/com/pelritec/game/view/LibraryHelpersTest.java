package com.pelritec.game.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelritec.sdk.adapter.PelriTecPayListAdapter;
import com.pelritec.sdk.adapter.PelriTecPaySwitchListAdapter;
import com.pelritec.sdk.model.PelriTecAlipayResult;
import com.pelritec.sdk.model.PelriTecUserLimit;
import com.pelritec.sdk.utils.PelriTecResourceUtil;
import com.zenlanor.tsyl.GameTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.ArrayList;
import java.util.List;

/** The library helpers, used as the game uses them. */
public class LibraryHelpersTest extends GameTestBase {

    private <T extends View> T view(View root, String id) {
        return root.findViewById(PelriTecResourceUtil.getId(game, id));
    }

    @Test
    public void customDialogShowsWhatWasSetAndHidesTheRest() {
        final int[] pressed = {0};
        CustomDialog.Builder builder = new CustomDialog.Builder(game).setTitle("Update").setMessage("New version")
                .setPositiveButton("OK", (d, which) -> pressed[0] = which);
        CustomDialog dialog = builder.create();
        dialog.show();
        View root = dialog.getWindow().getDecorView();
        assertEquals("Update", ((TextView) view(root, "ly_tv_title")).getText().toString());
        assertEquals("New version", ((TextView) view(root, "ly_tv_message")).getText().toString());
        assertEquals(View.GONE, view(root, "ly_btn_cancel").getVisibility());
        view(root, "ly_btn_sure").performClick();
        assertEquals(DialogInterface.BUTTON_POSITIVE, pressed[0]);
        builder.dismiss();
        assertFalse(dialog.isShowing());

        TextView own = new TextView(game);
        root = new CustomDialog.Builder(game).setContentView(own).setNegativeButton("No", null)
                .create().getWindow().getDecorView();
        assertEquals(View.GONE, view(root, "ly_tv_title").getVisibility());
        assertEquals(View.GONE, view(root, "ly_view_bar").getVisibility());
        assertEquals(View.GONE, view(root, "ly_btn_sure").getVisibility());
        assertEquals("No", ((TextView) view(root, "ly_btn_cancel")).getText().toString());
        LinearLayout content = view(root, "ly_ll_content");
        assertEquals(1, content.getChildCount());
        assertSame(own, content.getChildAt(0));
    }

    @Test
    public void downloadedApkOpensTheInstallerForThatFile() {
        DownloadCompleteReceiver.getInstance().downApk(game, "http://cdn.example/game/v2/game-2.0.apk");
        ShadowDownloadManager sdm = shadowOf((DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, sdm.getRequestCount());
        long id = sdm.getRequestCount() - 1; // the stand-in's first id
        assertEquals("game-2.0.apk", shadowOf(sdm.getRequest(id)).getTitle().toString());
        shadowOf(sdm.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("installer not opened", installer);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(shadowOf(sdm.getRequest(id)).getDestination().getPath(), installer.getData().getPath());
    }

    @Test
    public void payListsShowNamesIconAndRebateOnlyWhenGiven() {
        View row = new PelriTecPaySwitchListAdapter(game, new String[]{"Google", "Card"}, 8).getView(1, null, null);
        assertEquals("Card", ((TextView) view(row, "ly_pay_type")).getText().toString());
        assertNotNull(((ImageView) view(row, "ly_pay_icon")).getDrawable());
        assertEquals("8折", ((TextView) view(row, "ly_pay_discount")).getText().toString());
        row = new PelriTecPaySwitchListAdapter(game, new String[]{"Google"}, 0).getView(0, null, null);
        assertEquals(View.GONE, view(row, "ly_pay_discount").getVisibility());
        // the pay list made from names alone
        PelriTecPayListAdapter names = new PelriTecPayListAdapter(game, new String[]{"Google", "Card"});
        assertEquals(2, names.getCount());
        assertEquals("Card", ((TextView) view(names.getView(1, null, null), "ly_pay_type")).getText().toString());
    }

    @Test
    public void alipayResultIsPaidOnlyFor9000() {
        final List<String> got = new ArrayList<>();
        for (String code : new String[]{"9000", "6001", "1234"}) {
            new PelriTecAlipayResult("resultStatus={" + code + "};memo={};result={}")
                    .parseResult((funcCode, msg) -> got.add(funcCode + " " + msg));
        }
        assertEquals("[4 支付成功, -4 用户取消支付, -4 未知错误]", got.toString());
    }

    @Test
    public void userLimitTakesOnlySensibleLengths() {
        PelriTecUserLimit limit = new PelriTecUserLimit();
        limit.setNameLimit("{\"length\":\"4,12\",\"msg\":\"4-12 letters\"}");
        limit.setPwdLimit("{\"length\":\"8,6\",\"msg\":\"8+\"}");
        assertEquals("4 12 4-12 letters", limit.getUnameLenMin() + " " + limit.getUnameLenMax() + " " + limit.getUnameTip());
        assertEquals("8 20 8+", limit.getPwdLenMin() + " " + limit.getPwdLenMax() + " " + limit.getPwdTip());
        limit.setNameLimit("{\"length\":\"0,0\",\"msg\":\"\"}");
        limit.setPwdLimit("");
        assertEquals("4 12 8 20", limit.getUnameLenMin() + " " + limit.getUnameLenMax() + " "
                + limit.getPwdLenMin() + " " + limit.getPwdLenMax());
    }
}
