// Stand-in for Google's account picker (com.google.android.gms.auth.api.signin.internal
// .SignInHubActivity, Google Play services, not available here): it answers at once with the one local
// account set by the system properties signin.account.id, signin.account.email and signin.account.name,
// as a person picking the only account on the device would; with no account set, nobody is signed in.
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
        String id = System.getProperty("signin.account.id");
        if (id == null) {
            setResult(RESULT_CANCELED);
        } else {
            GoogleSignInAccount account = new GoogleSignInAccount(id, System.getProperty("signin.account.email"),
                    System.getProperty("signin.account.name"), null);
            setResult(RESULT_OK, new Intent().putExtra(GoogleSignInApi.EXTRA_ACCOUNT, account));
        }
        finish();
    }
}
