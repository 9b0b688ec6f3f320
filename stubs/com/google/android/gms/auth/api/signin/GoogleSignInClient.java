// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (Google Play services
// auth, not available here): silent sign-in answers with the last account, or fails.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    public Task<GoogleSignInAccount> silentSignIn() {
        // No network refresh happens here; the task is already complete when it is returned.
        GoogleSignInAccount account = GoogleSignIn.lastAccount;
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(4)));
        }
        return Tasks.forResult(account);
    }
}
