// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInApi (Google Play services auth,
// not available here). The sign-in intent opens the stand-in account picker
// (internal.SignInHubActivity); its result carries the chosen account under EXTRA_ACCOUNT.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInHubActivity.class);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInAccount account =
                data == null ? null : (GoogleSignInAccount) data.getSerializableExtra(EXTRA_ACCOUNT);
        if (account == null) {
            return new GoogleSignInResult(null, Status.RESULT_CANCELED);
        }
        GoogleSignIn.lastAccount = account;
        return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
    }

    public void signOut(GoogleApiClient client) {
        // Play services returns a PendingResult for sign-out; here it returns nothing and only
        // forgets the account held in memory.
        GoogleSignIn.lastAccount = null;
    }
}
