// Stand-in for Google Play services' GoogleSignInAccount (not served by any registry here): the signed-in user's id
// and ID token; fields that the sign-in options did not ask for are null.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String id;
    private final String idToken;

    GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
