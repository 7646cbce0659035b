// Stand-in for Google Play services' GoogleSignInClient (not served by any registry here): getSignInIntent builds the
// sign-in request, whose Intent carries the outcome (see GoogleSignIn); signOut / revokeAccess forget the last account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return GoogleSignIn.createSignInIntent(options);
    }

    public Task<Void> signOut() {
        GoogleSignIn.forgetLastAccount();
        return Tasks.forResult(null);
    }

    public Task<Void> revokeAccess() {
        GoogleSignIn.forgetLastAccount();
        return Tasks.forResult(null);
    }
}
