// Stand-in for the Facebook Android SDK's LoginManager (not served by any registry here). A login starts an activity
// for result (request code LOGIN_REQUEST_CODE) whose Intent carries the outcome in its extras; handing that Intent back
// with RESULT_OK to onActivityResult -> CallbackManager.onActivityResult delivers it to the registered callback.
// The outcome is decided by a test: setNextResult(userId, token) or setNextError(message) for the next login only;
// by default a login is cancelled. Any result code other than RESULT_OK, or no Intent, is a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

public class LoginManager {

    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.stub.LOGIN";
    public static final String EXTRA_OUTCOME = "com.facebook.stub.outcome";   // "success", "cancel" or "error"
    public static final String EXTRA_USER_ID = "com.facebook.stub.user_id";
    public static final String EXTRA_TOKEN = "com.facebook.stub.token";
    public static final String EXTRA_ERROR = "com.facebook.stub.error";
    public static final String EXTRA_PERMISSIONS = "com.facebook.stub.permissions";

    private static LoginManager instance;
    private static String nextOutcome = "cancel";
    private static String nextUserId;
    private static String nextToken;
    private static String nextError;
    private static int loginCount;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Test hook: the next login succeeds as this Facebook user; a null token is generated from the request. */
    public static synchronized void setNextResult(String userId, String token) {
        nextOutcome = "success";
        nextUserId = userId;
        nextToken = token;
        nextError = null;
    }

    /** Test hook: the next login fails with a FacebookException carrying this message. */
    public static synchronized void setNextError(String message) {
        nextOutcome = "error";
        nextUserId = null;
        nextToken = null;
        nextError = message;
    }

    /** Test hook: back to the default (logins are cancelled) and no current access token. */
    public static synchronized void resetTestHooks() {
        nextOutcome = "cancel";
        nextUserId = null;
        nextToken = null;
        nextError = null;
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                deliver(resultCode, data, callback);
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(createLoginIntent(permissions), LOGIN_REQUEST_CODE);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(createLoginIntent(permissions), LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static synchronized Intent createLoginIntent(Collection<String> permissions) {
        ArrayList<String> perms = permissions == null ? new ArrayList<String>() : new ArrayList<>(permissions);
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, perms);
        intent.putExtra(EXTRA_OUTCOME, nextOutcome);
        if ("success".equals(nextOutcome)) {
            loginCount++;
            String token = nextToken != null ? nextToken
                    : "EAA" + sha256(FacebookSdk.getApplicationId() + "|" + nextUserId + "|" + perms + "|"
                    + loginCount + "|" + System.nanoTime()).substring(0, 40);
            intent.putExtra(EXTRA_USER_ID, nextUserId);
            intent.putExtra(EXTRA_TOKEN, token);
        } else if ("error".equals(nextOutcome)) {
            intent.putExtra(EXTRA_ERROR, nextError);
        }
        // the test's choice holds for one login only
        nextOutcome = "cancel";
        nextUserId = null;
        nextToken = null;
        nextError = null;
        return intent;
    }

    private static void deliver(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String outcome = data == null ? null : data.getStringExtra(EXTRA_OUTCOME);
        if (resultCode != Activity.RESULT_OK || outcome == null || "cancel".equals(outcome)) {
            callback.onCancel();
        } else if ("error".equals(outcome)) {
            callback.onError(new FacebookException(String.valueOf(data.getStringExtra(EXTRA_ERROR))));
        } else {
            ArrayList<String> perms = data.getStringArrayListExtra(EXTRA_PERMISSIONS);
            AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN), FacebookSdk.getApplicationId(),
                    data.getStringExtra(EXTRA_USER_ID), perms);
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token, new LinkedHashSet<>(token.getPermissions())));
        }
    }

    private static String sha256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
