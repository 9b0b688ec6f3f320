package com.ixmezo.photoblender;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import app.model.Author;

abstract class FirebaseUserHelper {
    /**
     * Returns null when no user is signed in.
     */
    public static Author getCurrentUserInfo(){
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser currnetUser= mAuth.getCurrentUser();
        if (currnetUser == null){
            return null;
        }else{
            return new Author(currnetUser.getDisplayName(),currnetUser.getPhotoUrl() != null ? currnetUser.getPhotoUrl().toString() : null,currnetUser.getUid());
        }
    }

    /**
     * Returns null when signed out, else the Firebase uid.
     */
    public static String getCurrentUserId(){
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser currnetUser= mAuth.getCurrentUser();
        if (currnetUser != null){
            return currnetUser.getUid();
        }else return null;
    }

}
