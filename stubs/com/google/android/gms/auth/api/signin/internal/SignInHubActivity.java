// Stand-in for Google's account picker (com.google.android.gms.auth.api.signin.internal
// .SignInHubActivity, Google Play services, not available here): it answers at once with one local
// account, as a person picking the only account on the device would.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInAccount account =
                new GoogleSignInAccount("100000000000000000001", "local.user@localhost", "Local User", null);
        setResult(RESULT_OK, new Intent().putExtra(GoogleSignInApi.EXTRA_ACCOUNT, account));
        finish();
    }
}
