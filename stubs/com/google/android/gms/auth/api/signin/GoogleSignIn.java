// Stand-in for Google Play services' GoogleSignIn (not served by any registry here). The sign-in Intent from
// GoogleSignInClient.getSignInIntent() carries the outcome in its extras; a test hands that Intent back to
// onActivityResult and getSignedInAccountFromIntent(intent) reads it. The outcome is decided by a test:
// setNextAccount(id, name, email) for the next sign-in only; by default a sign-in is cancelled (ApiException
// SIGN_IN_CANCELLED 12501). A null Intent is cancelled too. When an ID token is requested (requestIdToken), it is an
// unsigned JWT-shaped token made from the request: aud = server client id, sub = id, plus the e-mail and name that
// the options ask for.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class GoogleSignIn {

    private static final int SIGN_IN_CANCELLED = 12501;

    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final String EXTRA_SIGNED_IN = "com.google.stub.signed_in";
    private static final String EXTRA_ID = "com.google.stub.id";
    private static final String EXTRA_ID_TOKEN = "com.google.stub.id_token";

    private static boolean nextSignIn;
    private static String nextId;
    private static String nextName;
    private static String nextEmail;
    private static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {}

    /** Test hook: the next sign-in succeeds as this Google user. */
    public static synchronized void setNextAccount(String id, String displayName, String email) {
        nextSignIn = true;
        nextId = id;
        nextName = displayName;
        nextEmail = email;
    }

    /** Test hook: back to the default (sign-ins are cancelled) and no signed-in account. */
    public static synchronized void resetTestHooks() {
        nextSignIn = false;
        lastAccount = null;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.getBooleanExtra(EXTRA_SIGNED_IN, false)) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED, "sign-in cancelled"));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_ID_TOKEN));
        synchronized (GoogleSignIn.class) {
            lastAccount = account;
        }
        return Tasks.forResult(account);
    }

    static synchronized Intent createSignInIntent(GoogleSignInOptions options) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        if (nextSignIn) {
            intent.putExtra(EXTRA_SIGNED_IN, true);
            if (options.idRequested) {
                intent.putExtra(EXTRA_ID, nextId);
            }
            if (options.serverClientId != null) {
                intent.putExtra(EXTRA_ID_TOKEN, idToken(options, nextId, nextName, nextEmail));
            }
        }
        // the test's choice holds for one sign-in only
        nextSignIn = false;
        return intent;
    }

    static synchronized void forgetLastAccount() {
        lastAccount = null;
    }

    private static String idToken(GoogleSignInOptions options, String id, String name, String email) {
        try {
            long now = System.currentTimeMillis() / 1000;
            JSONObject payload = new JSONObject()
                    .put("iss", "https://accounts.google.com")
                    .put("aud", options.serverClientId)
                    .put("sub", id)
                    .put("iat", now)
                    .put("exp", now + 3600);
            if (options.emailRequested && email != null) {
                payload.put("email", email);
            }
            if (options.profileRequested && name != null) {
                payload.put("name", name);
            }
            return b64("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + b64(payload.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
