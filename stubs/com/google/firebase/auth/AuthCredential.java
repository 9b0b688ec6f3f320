// Stand-in for com.google.firebase.auth.AuthCredential (Firebase Auth, not available here): holds
// the Google ID token it was made from.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
