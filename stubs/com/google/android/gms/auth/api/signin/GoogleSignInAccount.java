// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (Google Play services
// auth, not available here). The ID token is an unsigned JWT whose payload carries sub, email, name
// and picture, so the Firebase stand-in and the web-service stand-in can read who signed in.
package com.google.android.gms.auth.api.signin;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

public class GoogleSignInAccount implements Serializable {
    private final String id;
    private final String email;
    private final String displayName;
    private final String photoUrl;

    public GoogleSignInAccount(String id, String email, String displayName, String photoUrl) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public boolean isExpired() {
        // Always false here; in Play services the account reports expired once its token has
        // expired.
        return false;
    }

    public String getIdToken() {
        try {
            JSONObject payload = new JSONObject();
            payload.put("sub", id);
            payload.put("email", email);
            payload.put("name", displayName);
            payload.put("picture", photoUrl);
            // Always built here, unsigned, from the fields. Play services returns a Google-signed
            // token, and null unless requestIdToken was called.
            return encode("{\"alg\":\"none\"}") + "." + encode(payload.toString()) + ".";
        } catch (JSONException e) {
            return null;
        }
    }

    /** Reads the payload of a token made by getIdToken(); null when it is not one. */
    public static JSONObject decodeIdToken(String idToken) {
        if (idToken == null) {
            return null;
        }
        String[] parts = idToken.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }

    private static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
