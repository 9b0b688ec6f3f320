/*
 * One method handles both outcomes, so callers must check for null.
 */
package callback;

import android.net.Uri;

/**
 * Receives the image Uri picked from the camera or the gallery; null when no image was obtained.
 */
public interface UriCallback {
    void onResult(Uri selectedUri);
}
