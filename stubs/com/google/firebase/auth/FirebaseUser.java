// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth, not available here).
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {
    private final String uid;
    private final String displayName;
    private final String email;
    private final String photoUrl;

    FirebaseUser(String uid, String displayName, String email, String photoUrl) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    /**
     * This is always false here, where Firebase returns true for users signed in anonymously.
     */
    public boolean isAnonymous() {
        return false;
    }
}
