/*
 * Static helpers that read the currently signed-in Firebase user; both return null when no one is
 * signed in.
 */
package com.ixmezo.photoblender;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import app.model.Author;

abstract class FirebaseUserHelper {
    public static Author getCurrentUserInfo(){
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null){
            return null;
        }else{
            // A missing photo URL is passed on as null instead of being converted to a string.
            return new Author(currentUser.getDisplayName(),currentUser.getPhotoUrl() != null ? currentUser.getPhotoUrl().toString() : null,currentUser.getUid());
        }
    }

    public static String getCurrentUserId(){
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null){
            return currentUser.getUid();
        }else return null;
    }

}
