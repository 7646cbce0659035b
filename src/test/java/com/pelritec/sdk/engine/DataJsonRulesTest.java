package com.pelritec.sdk.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelritec.game.model.SGUser;
import com.pelritec.sdk.net.SGDataJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The answer rules of both servers: PelriTecDataJson (errno/errmsg/data) and SGDataJson (status/message/info). */
@RunWith(RobolectricTestRunner.class)
public class DataJsonRulesTest {

    @Test
    public void pelriTecAnswers() {
        assertEquals(-990001, new PelriTecDataJson().init("<html>502</html>").getResult().getCode());

        PelriTecDataJson ok = new PelriTecDataJson().init("{\"errno\":1000,\"errmsg\":\"\",\"data\":{\"uid\":\"7\"}}");
        assertTrue(ok.getResult().isOK());
        assertEquals("7", ok.getString("uid"));

        PelriTecDataJson refused = new PelriTecDataJson().init("{\"errno\":1006,\"errmsg\":\"bound\",\"data\":{\"uid\":\"7\"}}");
        assertFalse(refused.getResult().isOK());
        assertEquals("bound", refused.getResult().getMsg());
        assertEquals("", refused.getString("uid"));
    }

    @Test
    public void sgAnswers() {
        assertEquals(-990001, new SGDataJson().init("not json", true).getCode());
        assertEquals(-990002, new SGDataJson().init("{\"status\":1000,\"message\":\"\"}", true).getCode());
        assertTrue(new SGDataJson().init("{\"status\":1000,\"message\":\"\"}", false).isOK());

        SGDataJson ok = new SGDataJson().init("{\"status\":1000,\"message\":\"\",\"lang\":\"\",\"info\":{\"coinName\":\"gold\",\"ratio\":2.5}}");
        assertTrue(ok.isOK());
        assertEquals("gold", ok.getString("coinName"));
        assertEquals(2.5, ok.getDouble("ratio"), 0.0001);
        assertEquals("dflt", ok.getString("missing", "dflt"));

        SGDataJson refused = new SGDataJson().init("{\"status\":100203,\"message\":\"no user\",\"lang\":\"\",\"info\":{}}");
        assertEquals(100203, refused.getCode());
        assertEquals("no user", refused.getMsgLocal());

        SGUser user = new SGUser();
        user.update(new SGDataJson().init("{\"status\":1000,\"message\":\"\",\"lang\":\"\",\"info\":{\"uid\":\"9\",\"me_sso\":\"s9\"}}"));
        assertTrue("a user with a session is valid without a name", user.isValid());
    }
}
