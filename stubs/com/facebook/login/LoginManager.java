// Stand-in for the Facebook Android SDK's LoginManager (not served by any registry here). A login starts an activity
// for result whose Intent carries the outcome in its extras; handing that Intent back with RESULT_OK to
// onActivityResult -> CallbackManager.onActivityResult delivers it to the registered callback. The outcome is decided
// by a test: setNextResult(userId, token) for the next login only; by default a login is cancelled. Any result code
// other than RESULT_OK, or no Intent, is a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    private static final int LOGIN_REQUEST_CODE = 64206;
    private static final String ACTION_LOGIN = "com.facebook.stub.LOGIN";
    private static final String EXTRA_USER_ID = "com.facebook.stub.user_id";
    private static final String EXTRA_TOKEN = "com.facebook.stub.token";   // present only when the login succeeded

    private static LoginManager instance;
    private static boolean nextSuccess;
    private static String nextUserId;
    private static String nextToken;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Test hook: the next login succeeds as this Facebook user; a null token is generated. */
    public static synchronized void setNextResult(String userId, String token) {
        nextSuccess = true;
        nextUserId = userId;
        nextToken = token;
    }

    /** Test hook: back to the default (logins are cancelled) and no current access token. */
    public static synchronized void resetTestHooks() {
        nextSuccess = false;
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
            if (resultCode != Activity.RESULT_OK || token == null) {
                callback.onCancel();
                return;
            }
            AccessToken accessToken = new AccessToken(token, data.getStringExtra(EXTRA_USER_ID));
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken));
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(createLoginIntent(), LOGIN_REQUEST_CODE);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(createLoginIntent(), LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static synchronized Intent createLoginIntent() {
        Intent intent = new Intent(ACTION_LOGIN);
        if (nextSuccess) {
            intent.putExtra(EXTRA_USER_ID, nextUserId);
            intent.putExtra(EXTRA_TOKEN, nextToken != null ? nextToken : "EAA" + UUID.randomUUID().toString().replace("-", ""));
        }
        // the test's choice holds for one login only
        nextSuccess = false;
        return intent;
    }
}
