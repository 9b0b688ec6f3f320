// Stand-in for com.google.firebase.crash.FirebaseCrash (old Firebase Crash Reporting, not
// available here): logcat() writes to the Android log only.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    public static void logcat(int priority, String tag, String message) {
        Log.println(priority, tag, String.valueOf(message));
    }
}
