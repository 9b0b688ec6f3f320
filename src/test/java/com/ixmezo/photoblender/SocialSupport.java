/*
 * Shared helpers that every Social test calls statically. startServer starts WebServiceStandIn on
 * a free port and points the JVM's HTTP and HTTPS proxy properties at it, so requests to BASE
 * reach that server; stopServer undoes this and clears the sign-in properties. signIn sets those
 * properties and runs SigninActivity through the account picker until it finishes. api, upload and
 * feed send the same form requests the app sends, so tests can seed data and check results. await
 * idles the main looper and polls a condition, which is how tests wait for background loads.
 */
package com.ixmezo.photoblender;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import webservice.WebServiceStandIn;

import static org.robolectric.Shadows.shadowOf;

/** Starts the web-service stand-in for a test and drives the sign-in the app's way. */
final class SocialSupport {
    /**
     * Every request targets this host; the proxy properties set in startServer send it to the
     * local port.
     */
    static final String BASE = "https://demo.example/ads/webservices/BraroRa/";

    static void startServer() throws Exception {
        // Port 0 lets the server pick a free port, which it returns.
        int port = WebServiceStandIn.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        // Signing out of both Firebase and Google here makes every test start with no user.
        FirebaseAuth.getInstance().signOut();
        Auth.GoogleSignInApi.signOut(null);
    }

    static void stopServer() {
        WebServiceStandIn.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        // Clears the account properties so a later test's picker does not answer with this test's
        // account.
        for (String key : new String[]{"id", "email", "name"}) System.clearProperty("signin.account." + key);
    }

    static void await(BooleanSupplier condition) {
        // 20 seconds overall; each pass idles the main looper so posted callbacks run, then sleeps
        // 10 ms so network threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static GoogleSignInAccount account(String id, String name) {
        // The email is always derived from the id, and no photo URL is set.
        return new GoogleSignInAccount(id, id + "@example.test", name, null);
    }

    /** Runs SigninActivity; its account picker (the sign-in stand-in) answers with the account set, if any. */
    static SigninActivity startSignIn() {
        SigninActivity screen = Robolectric.buildActivity(SigninActivity.class).setup().get();
        // Takes the picker intent that SigninActivity started for a result, runs SignInHubActivity
        // with it, and passes that activity's result code and intent back, as the system would.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, picker).setup().get();
        shadowOf(screen).receiveResult(picker, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        return screen;
    }

    /** Signs in through SigninActivity with the stand-in account id/name; returns the finished activity. */
    static SigninActivity signIn(String id, String name) {
        // The picker reads these properties when it answers.
        System.setProperty("signin.account.id", id);
        System.setProperty("signin.account.email", id + "@example.test");
        System.setProperty("signin.account.name", name);
        SigninActivity screen = startSignIn();
        // The activity finishes only once sign-in and registration are done.
        await(screen::isFinishing);
        return screen;
    }

    static JSONObject api(String file, String... keyValues) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // keyValues holds key then value, so an odd count throws at i + 1.
        for (int i = 0; i < keyValues.length; i += 2) form.add(keyValues[i], keyValues[i + 1]);
        Request request = new Request.Builder().url(BASE + file).post(form.build()).build();
        // The whole response body is parsed as one JSON object; a reply that is not JSON throws.
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    /** Uploads a post as the given (registered) user, the way PostActivity does. */
    static void upload(String id, String name, String text, String remixFrom, long timestamp) throws Exception {
        // Width and Height match the 40 by 30 bitmap from pngBytes, and the idToken is the one
        // account() makes for this user.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("image", "p.png", RequestBody.create(MediaType.parse("image/png"), pngBytes()))
                .addFormDataPart("name", name).addFormDataPart("text", text)
                .addFormDataPart("remixFrom", remixFrom).addFormDataPart("timestamp", String.valueOf(timestamp))
                .addFormDataPart("Width", "40").addFormDataPart("Height", "30")
                .addFormDataPart("idToken", account(id, name).getIdToken()).build();
        Request request = new Request.Builder().url(BASE + "UploadPostData.php").post(body).build();
        // Only the request's effect matters, so the response is closed unread.
        new OkHttpClient().newCall(request).execute().close();
    }

    static JSONObject feed(String type, String userId, String requestingUser) throws Exception {
        // offset 0 and limit 50 return every post these tests create in one page.
        return api("GetPostsData.php", "requestType", type, "userId", userId, "requestingUser", requestingUser,
                "timeStamp", String.valueOf(System.currentTimeMillis()), "offset", "0", "limit", "50");
    }

    static byte[] pngBytes() {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3F51B5);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static File pngFile() throws Exception {
        // A fixed name in the app's cache dir, overwritten on every call.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "social.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(pngBytes());
        }
        return file;
    }
}
