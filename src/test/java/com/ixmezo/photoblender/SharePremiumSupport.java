/*
 * Gathers the steps the share-premium tests share: resetting FileProvider's cached roots, building
 * and saving solid-colour photos, and capturing the intent PhotoEditor sends to ShareActivity. It
 * also switches the FirebaseAuth user, marks the in-app SKU as bought and replays activity
 * results. Result replay and waitFor both idle the main looper, since the screens post their
 * reactions back to it. freshStorage must run before anything in a test saves or shares a file.
 */
package com.ixmezo.photoblender;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import brarora.CrashReporter;
import utils.ContentPathResolver;

/** Shared steps of the share-premium tests: photos, sign-in, the billing stand-in, waiting. */
final class SharePremiumSupport {

    /**
     * FileProvider keeps the storage roots of the first test in a static cache, while Robolectric
     * gives every test a new storage folder: start each test with an empty cache.
     */
    static void freshStorage() throws Exception {
        // sCache is a private static field reached through reflection; getDeclaredField throws if
        // the field is absent.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    static Bitmap photo(int color) {
        // An opaque 400 by 300 bitmap filled with one colour, so any pixel that differs after a
        // save was changed by the app.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Saves a photo the way the app saves it (Pictures/Photo Overlays). */
    static Uri savePhoto(int color) {
        return ContentPathResolver.saveBitmap(RuntimeEnvironment.getApplication(), photo(color), null, new CrashReporter());
    }

    /** The intent PhotoEditor's save button starts ShareActivity with. */
    static Intent saveInEditor(int color) {
        // exportBitmap is the static field the editor reads, so it must be set before the activity
        // is built.
        MainActivity.exportBitmap = photo(color);
        PhotoEditor editor = Robolectric.buildActivity(PhotoEditor.class).setup().get();
        editor.findViewById(R.id.saveButton).performClick();
        Intent share = shadowOf(editor).getNextStartedActivity();
        // Clearing the queue keeps this intent out of later reads by the same editor; share is
        // null if the save started nothing.
        shadowOf(editor).clearNextStartedActivities();
        return share;
    }

    static void signIn() {
        // The payload is URL-safe Base64 without wrapping or padding, placed between two dotted
        // parts to give the three-part shape of a JSON Web Token, and passed as the Google ID
        // token.
        String payload = Base64.encodeToString("{\"sub\":\"user-1\",\"name\":\"Tester\"}".getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("h." + payload + ".s", null));
    }

    static void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    /** Only a test may mark a SKU as bought on the billing stand-in. */
    static void buyPremium() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        app.billingDataSource.setPurchased(app.getString(R.string.inAppSku), true);
    }

    /** Idles the main looper until the condition holds (worker threads post back to it). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 100 tries 50 ms apart, about five seconds in all; it returns silently when time
        // runs out, so callers assert the condition again afterwards.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String startedClass(Intent intent) {
        // Null for a missing intent or one without an explicit component, so comparisons fail
        // instead of throwing.
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    /** Clicks the view and answers the activity it started for a result. */
    static Intent clickAndReturn(Activity activity, int viewId, int resultCode, Intent data) {
        activity.findViewById(viewId).performClick();
        // Throws NullPointerException if the click started nothing for a result.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        returnResult(activity, request, resultCode, data);
        return request;
    }

    static void returnResult(Activity activity, Intent request, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(request, resultCode, data);
        // Idling runs what the result handler posted to the main looper before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
