// Stand-in for Google Play services' GoogleSignInOptions (not served by any registry here): what a sign-in asks for.
// DEFAULT_SIGN_IN asks for the user id and basic profile; requestEmail / requestIdToken add the e-mail and an ID token.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(true, true, false, null);

    final boolean idRequested;
    final boolean profileRequested;
    final boolean emailRequested;
    final String serverClientId;   // non-null when an ID token is requested

    private GoogleSignInOptions(boolean id, boolean profile, boolean email, String serverClientId) {
        this.idRequested = id;
        this.profileRequested = profile;
        this.emailRequested = email;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private boolean id;
        private boolean profile;
        private boolean email;
        private String serverClientId;

        public Builder(GoogleSignInOptions base) {
            id = base.idRequested;
            profile = base.profileRequested;
            email = base.emailRequested;
            serverClientId = base.serverClientId;
        }

        public Builder requestId() {
            id = true;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            this.id = true;
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(id, profile, email, serverClientId);
        }
    }
}
