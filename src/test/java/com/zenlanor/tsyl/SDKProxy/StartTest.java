package com.zenlanor.tsyl.SDKProxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.pelritec.sdk.view.fragment.PelriTecNoticeFragment;
import com.unity3d.player.UnityPlayer;
import com.zenlanor.tsyl.GameTestBase;
import com.zenlanor.tsyl.SDKProxy.Core.UnityBridge.UnityBridgeManager;

import org.json.JSONObject;
import org.junit.Test;

/** The start, SdkInit, ExitGame and device calls, from Unity's calls. */
public class StartTest extends GameTestBase {

    @Test
    public void sdkInitAnswersStoresAndShowsTheAnnouncement() throws Exception {
        server.setNotice("维护公告", true);
        try {
            sdkInit();
            waitFor("announcement stored", () -> "维护公告".equals(
                    game.getSharedPreferences("userinfo", 0).getString("announcement", "")));
            // a second SdkInit's notice over the first one, still open
            UnityPlayer.clearMessages();
            sdkInit();
            waitFor("two notices shown", () -> game.getFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof PelriTecNoticeFragment && f.isAdded()).count() == 2);
        } finally {
            server.setNotice(null, false);
        }
    }

    @Test
    public void sdkInitWithoutProductIdFails() throws Exception {
        unity("SdkInit", "{\"signKey\":\"k3y\",\"location\":\"osea\"}");
        assertEquals(0, answer("SdkInit").getInt("status"));
    }

    @Test
    public void exitGameLetsTheGameShowItsOwnExitView() throws Exception {
        sdkInit();
        unity("ExitGame", "{\"ExitGameForisFocus\":\"true\"}");
        JSONObject answer = answer("ExitGame");
        assertEquals(1, answer.getInt("status"));
        assertEquals("ShowGameExitView", answer.getString("data"));
    }

    @Test
    public void backKeyTellsUnity() {
        game.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFor("BackPressedEvent", () -> "false".equals(lastMessage("BackPressedEvent")));
    }

    @Test
    public void deviceCallAnswersTheDeviceFacts() throws Exception {
        UnityBridgeManager.getInstance().OnCallDevice("GetDeviceInfo", "{}");
        JSONObject info = answer("GetDeviceInfo");
        assertFalse(info.getString("deviceId").isEmpty());
        assertTrue(info.has("osVersion"));
    }
}
