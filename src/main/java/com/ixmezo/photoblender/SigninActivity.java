/*
 * Runs a Google sign-in as soon as the screen opens, trades the Google ID token for a Firebase
 * sign-in, then posts the user's profile and device token to the user-data service. It finishes
 * with RESULT_OK once the server answers "success". Control moves in one chain: onCreate builds
 * the sign-in client and calls signIn, and onActivityResult hands the result to
 * handleSignInResult. That calls firebaseAuthWithGoogle, whose listeners lead to
 * handleFirebaseAuthResult and then showSignedInUi. Failures along the chain, including a lost
 * connection to the sign-in service, lead to showSignInErrorDialog.
 */
package com.ixmezo.photoblender;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.json.JSONException;
import org.json.JSONObject;

import brarora.CrashReporter;
import brarora.LayoutIds;
import brarora.ServiceUrls;
import brarora.StringIds;
import brarora.ViewIds;

public class SigninActivity extends DialogHostActivity implements
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "SigninActivity";
    /**
     * Request code given to startActivityForResult in signIn; onActivityResult parses a sign-in
     * result only when the returning request code equals it.
     */
    private static final int REQUEST_CODE_G_SIGN_IN = 103;
    /**
     * Set in onCreate before signIn runs, so it is ready when the sign-in result reaches
     * firebaseAuthWithGoogle.
     */
    private FirebaseAuth auth;
    /**
     * Built in onCreate before signIn is called, because signIn reads it to get the account-picker
     * intent.
     */
    private GoogleApiClient googleApiClient;


    /**
     * Both listeners lead into handleFirebaseAuthResult, with null passed on failure, so that
     * method holds the single success-or-failure switch.
     */
    private void firebaseAuthWithGoogle(final GoogleSignInAccount signInAccount) {
        Log.d(TAG, "firebaseAuthWithGooogle:" + signInAccount.getId());
        // The ID token exists only because onCreate asked for it with requestIdToken; the
        // access-token argument is left null.
        AuthCredential firAuthCredential =
                GoogleAuthProvider.getCredential(signInAccount.getIdToken(), null);
        // The dialog opened here is closed by dismissDialog at the start of
        // handleFirebaseAuthResult, on both the success and the failure path.
        showDialog(getString(StringIds.signingInProgress));
        // Passing this activity scopes the listeners to its lifecycle, so the Tasks API removes
        // them when the activity stops.
        auth.signInWithCredential(firAuthCredential)
                .addOnSuccessListener(this, new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {
                        handleFirebaseAuthResult(authResult);
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        FirebaseCrash.logcat(Log.ERROR, TAG, "auth:onFailure:" + e.getMessage());
                        handleFirebaseAuthResult(null);
                    }
                });
    }

    /**
     * A null result means Firebase sign-in failed; a non-null one moves on to saving the user on
     * the server through showSignedInUi.
     */
    private void handleFirebaseAuthResult(@Nullable AuthResult authResult) {
        dismissDialog();
        if (authResult != null) {
            Log.d(TAG, "handleFirebaseAuthResult:SUCCESS");
            showSignedInUi(authResult.getUser());
        } else {
            Log.d(TAG, "Google Sign-In failed.");
            showSignInErrorDialog();
        }
    }

    /**
     * A failed Google result stops here at the error dialog; only a successful one goes on to the
     * Firebase step.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.getStatus());
        if (result.isSuccess()) {
            firebaseAuthWithGoogle(result.getSignInAccount());
        } else {
            Log.d(TAG, "Google Sign-In failed.");
            showSignInErrorDialog();
        }
    }

    /**
     * Opens the Google account picker; its answer returns through onActivityResult tagged with
     * REQUEST_CODE_G_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, REQUEST_CODE_G_SIGN_IN);
    }


    /* Called once both Google and Firebase sign-in have succeeded; sends the
     * user's profile and device token to the server.
     */
    private void showSignedInUi(final FirebaseUser signedInUser) {
        Log.d(TAG, "Showing signed in UI");
        // The server request is built only after the instance ID task succeeds, so every payload
        // carries a deviceToken; a failed task ends at the error dialog.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(this, new OnCompleteListener() {

                    @Override
                    public void onComplete(@NonNull Task task) {
                        if (!task.isSuccessful()) {
                            showSignInErrorDialog();
                            return;
                        }
                        // The listener is raw-typed, so the result must be cast to
                        // InstanceIdResult before the token can be read.
                        String deviceToken = ((InstanceIdResult) task.getResult()).getToken();
                        try {
                            JSONObject jsObject = new JSONObject();
                            // Optional fields are added only when non-null, so for a user without
                            // a photo URL the object holds uId, displayName, emailId, deviceToken
                            // and timestamp, with no photoURL key.
                            String uId = FirebaseUserHelper.getCurrentUserId();
                            if (uId != null) {
                                jsObject.put("uId", uId);
                            }
                            if (signedInUser.getDisplayName() != null) {
                                jsObject.put("displayName", signedInUser.getDisplayName());
                            }
                            if (signedInUser.getPhotoUrl() != null) {
                                jsObject.put("photoURL", signedInUser.getPhotoUrl());
                            }
                            if (signedInUser.getEmail() != null) {
                                jsObject.put("emailId", signedInUser.getEmail());
                            }
                            jsObject.put("deviceToken", deviceToken);
                            jsObject.put("timestamp", System.currentTimeMillis());

                            // The request task gets the target URL and the field object together,
                            // under baseUrl and queryParamsData.
                            JSONObject jsObjectParam = new JSONObject();
                            jsObjectParam.put("baseUrl", ServiceUrls.userDataUrl);
                            jsObjectParam.put("queryParamsData", jsObject);
                            JsonRequestTask
                                    jsonRequestTask =
                                    new JsonRequestTask(SigninActivity.this, jsObjectParam, true);
                            jsonRequestTask
                                    .setCallback(new JsonRequestTask.JsonResponseCallback() {
                                        @Override
                                        public void onResponse(JSONObject responseJson) {
                                            // If the reply has no string under "response",
                                            // getString throws and status stays null;
                                            // "success".equals(null) is false, so such a reply
                                            // also shows the error dialog.
                                            String status = null;
                                            try {
                                                status = responseJson.getString("response");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                new CrashReporter().reportError(e, "Exception");
                                            }
                                            if ("success".equals(status)) {
                                                // RESULT_OK is set only here, after both sign-in and
                                                // the server save succeed; the error dialog path
                                                // finishes without setting a result.
                                                setResult(RESULT_OK);
                                                finish();
                                            } else {
                                                Log.d(TAG, "Couldn't save user data.");
                                                showSignInErrorDialog();
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable throwable) {
                                            Log.d(TAG, "Couldn't save user data.");
                                            showSignInErrorDialog();
                                        }
                                    }).execute();

                        } catch (JSONException e) {
                            // A failure while building the payload is logged and reported, and no
                            // request is sent.
                            e.printStackTrace();
                            new CrashReporter().reportError(e, "Exception");
                        }
                    }
                });
    }

    /**
     * Closing the dialog with its button also finishes the activity and returns to whatever
     * launched sign-in. Because the dialog is cancelable, a back press dismisses only the dialog
     * and leaves this activity open.
     */
    private void showSignInErrorDialog() {
        try {
            final Dialog dialog = new Dialog(SigninActivity.this, android.R
                    .style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            dialog.setContentView(LayoutIds.messageDialog);
            dialog.setCancelable(true);

            TextView titleTxt = dialog.findViewById(ViewIds.dialogTitle);
            TextView messageTxt = dialog.findViewById(ViewIds.dialogMessage);
            TextView ok = dialog.findViewById(ViewIds.dialogLeftButton);
            TextView cancel = dialog.findViewById(ViewIds.dialogRightButton);

            Resources res = getResources();

            titleTxt.setText(res.getString(StringIds.signInErrorTitle));
            messageTxt.setText(getResources().getString(StringIds.signInErrorMessage));
            cancel.setText(res.getString(StringIds.closeLabel));

            // The left button is hidden, so the right one, labelled with closeLabel, is the only
            // action.
            ok.setVisibility(View.GONE);

            cancel.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    SigninActivity.this.finish();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            new CrashReporter().reportError(e, "Exception");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result goes straight to the error dialog whatever the request code; for
        // example, a RESULT_CANCELED return shows it. An OK result is parsed only for
        // REQUEST_CODE_G_SIGN_IN.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_G_SIGN_IN) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
            }
        } else {
            Log.w(TAG, "SignIn not successful.");
            showSignInErrorDialog();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.w(TAG, "onConnectionFailed:" + connectionResult);
        showSignInErrorDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activitySignin);

        auth = FirebaseAuth.getInstance();


        // Passed to requestIdToken so the chosen account carries an ID token for this server
        // client ID, which firebaseAuthWithGoogle turns into a credential.
        String serverClientId = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
        GoogleSignInOptions
                gso =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestIdToken(serverClientId)
                        .build();

        // enableAutoManage ties connecting and disconnecting to this activity's lifecycle and
        // sends connection failures to onConnectionFailed on this activity.
        googleApiClient =
                new GoogleApiClient.Builder(this)
                        .enableAutoManage(this, this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();

        // Called last, once auth and googleApiClient are set, because both are used further down
        // the sign-in chain.
        signIn();


    }


}
