// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions (Google Play services
// auth, not available here): the builder calls the app makes; the stand-in sign-in reads none of them.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        /**
         * The server client ID is ignored here; Play services records it so that the account
         * carries an ID token.
         */
        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
