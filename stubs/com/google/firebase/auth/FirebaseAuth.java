// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth, not available here). Signing
// in with a Google credential reads the stand-in ID token (see GoogleSignInAccount) and makes that
// account the current user, with the Google account id as uid; the user is kept in memory only.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        JSONObject token = GoogleSignInAccount.decodeIdToken(credential.idToken);
        if (token == null || token.optString("sub", "").isEmpty()) {
            // This fails with IllegalArgumentException, where Firebase reports a malformed
            // credential with FirebaseAuthInvalidCredentialsException, so a check for that type
            // does not match.
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is malformed"));
        }
        currentUser = new FirebaseUser(token.optString("sub"),
                token.isNull("name") ? null : token.optString("name"),
                token.isNull("email") ? null : token.optString("email"),
                token.isNull("picture") ? null : token.optString("picture"));
        return Tasks.forResult(new AuthResult(currentUser));
    }

    public void signOut() {
        currentUser = null;
    }
}
