package com.pelritec.sdk.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.pelritec.sdk.PelriTecDelegate;
import com.pelritec.sdk.model.PelriTecConfig;
import com.pelritec.sdk.model.PelriTecResult;
import com.pelritec.sdk.net.SGHttpClient;
import com.pelritec.server.PelriTecGameServer;
import com.zenlanor.tsyl.GameTestBase;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

/** The server setting: PelriTecCore reaches the stand-in that pelritec.server points at; the forms both clients send. */
public class PelriTecCoreTest extends GameTestBase {

    private static PelriTecResult call(java.util.function.Consumer<PelriTecDelegate.CommonResult> request) {
        final AtomicReference<PelriTecResult> result = new AtomicReference<>();
        request.accept(new PelriTecDelegate.CommonResult() {
            @Override
            public void onComplete(PelriTecResult r, Bundle bundle) {
                result.set(r);
            }
        });
        waitFor("server answer", () -> result.get() != null);
        return result.get();
    }

    @Test
    public void loginThenAccountInfoWithTheIssuedToken() throws Exception {
        sdkInit();
        server.addAccount("player1", "secret");
        assertTrue(call(cb -> PelriTecCore.instance().login("player1", "secret", cb)).isOK());
        String token = PelriTecConfig.user.getToken();
        assertNotNull(server.accountByToken(token));

        PelriTecConfig.user = new com.pelritec.sdk.model.PelriTecUser();
        PelriTecConfig.user.setToken(token);
        assertTrue(call(cb -> PelriTecCore.instance().getAccountInfo(cb)).isOK());
        assertEquals("player1", PelriTecConfig.user.getUserName());
        assertEquals(server.account("player1").uid, PelriTecConfig.user.getUid());
    }

    @Test
    public void formsCarryNestedFieldsUnderTheirFullNamesAndMayBeEmpty() throws Exception {
        Bundle deeper = new Bundle();
        deeper.putString("c", "3");
        Bundle inner = new Bundle();
        inner.putString("b", "2");
        inner.putBundle("d", deeper);
        Bundle form = new Bundle();
        form.putString("a", "1");
        form.putBundle("n", inner);
        String url = server.baseUrl() + "user/checkLogin";
        new SGHttpClient().post(url, form);
        assertEquals("1 2 3", fields(server.lastRequest("checkLogin")));
        new PelriTecHttpClient().post(url, form);
        assertEquals("1 2 3", fields(server.lastRequest("checkLogin")));

        final AtomicReference<PelriTecResponseJson> answer = new AtomicReference<>();
        new PelriTecHttpClient().postAsync(url, new Bundle(), new PelriTecDelegate.HttpRequestDelegate() {
            @Override
            public void onComplete(PelriTecResponseJson response) {
                answer.set(response);
            }
        });
        waitFor("the empty form's answer", () -> answer.get() != null);
        assertEquals(1004, new PelriTecDataJson().init(answer.get().bodyString()).getResult().getCode());
    }

    private static String fields(PelriTecGameServer.Received request) {
        return request.param("a") + " " + request.param("n[b]") + " " + request.param("n[d][c]");
    }

    @Test
    public void wrongPasswordFails() throws Exception {
        sdkInit();
        server.addAccount("player2", "secret");
        PelriTecResult result = call(cb -> PelriTecCore.instance().login("player2", "wrong", cb));
        assertFalse(result.isOK());
        assertEquals(1003, result.getCode());
        assertEquals(null, PelriTecConfig.user.getUid());
    }
}
