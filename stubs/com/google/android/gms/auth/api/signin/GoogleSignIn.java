// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Google Play services auth, not
// available here): remembers the last account returned by the sign-in stand-in, in memory.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public final class GoogleSignIn {
    static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        // Held only in memory and static here, so it is lost when the process ends; Play services
        // keeps the last signed-in account stored on the device.
        return lastAccount;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }
}
