/*
 * Image helpers for screens: reading an image's pixel size without decoding its pixels, sending an
 * image to other apps, and starting camera or picker activities whose results come back through
 * the activity's onActivityResult. A caller starts captureFromCamera or pickFromGallery, then
 * later passes its results to handleCameraResult and handleGalleryResult, which each ignore
 * request codes other than their own. The camera's target Uri is held in a static field between
 * those two calls, so a second capture replaces the first one's Uri. Errors go to the given
 * ErrorReporter and end in null, the unchanged input or no action.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.InputStream;

import callback.UriCallback;
import reporting.ErrorReporter;

/**
 * Image helpers: the size of an image, sharing it, and taking one from the camera or the gallery.
 */
public class ImageSizeReader {

    /** Request codes of the camera and the picker; the callers use 5 to 8 for their own. */
    private static final int CAMERA_REQUEST = 3101;
    private static final int GALLERY_REQUEST = 3102;

    /** Where the camera writes the photo it is taking. */
    private static Uri cameraUri;

    /**
     * The width and height of the image, or null when it cannot be read.
     */
    public static int[] getImageSize(Context context, Uri uri, ErrorReporter reporter) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds, decodeStream fills outWidth and outHeight without
            // allocating pixels, so even a very large image costs little memory.
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            // A stream that is not a decodable image leaves the sizes not positive, so this check
            // turns such a file into null.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            // Width comes first, then height, e.g. {300, 150} for a 300 x 150 picture.
            return new int[]{options.outWidth, options.outHeight};
        } catch (Exception e) {
            reporter.reportError(e, "Exception");
            return null;
        }
    }

    /**
     * Offers the image to other apps. Users without premium also share the app's promotion text.
     */
    public static void share(Activity activity, Uri uri, String title, String text, boolean premiumUnlocked, ContentPathResolver.PathType pathType, ErrorReporter reporter) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(pathType.mimeType);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            if (!premiumUnlocked) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }
            // Grants the receiving app read access to the content Uri for this share.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The chooser lets the user pick the target app; title is also its heading.
            activity.startActivity(Intent.createChooser(intent, title));
        } catch (Exception e) {
            reporter.reportError(e, "Exception");
        }
    }

    /**
     * Starts the camera, which writes the photo into a file of the app's own pictures folder.
     */
    public static void captureFromCamera(Activity activity, ErrorReporter reporter) {
        try {
            // The file is only named here, as camera_ plus currentTimeMillis in the app's own
            // external pictures folder; the camera app writes it through the Uri.
            File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera_" + System.currentTimeMillis() + ".jpg");
            // Stored before launching because handleCameraResult ignores the result intent and
            // answers with this Uri.
            cameraUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            // The camera app writes the photo through the Uri, so it gets write permission as well
            // as read.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, CAMERA_REQUEST);
        } catch (Exception e) {
            reporter.reportError(e, "Exception");
        }
    }

    public static void pickFromGallery(Activity activity, String chooserTitle, ErrorReporter reporter) {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(intent, chooserTitle), GALLERY_REQUEST);
        } catch (Exception e) {
            reporter.reportError(e, "Exception");
        }
    }

    /**
     * Hands the camera's photo to the callback; other request codes are not its business.
     */
    public static void handleCameraResult(Activity activity, int requestCode, int resultCode, UriCallback callback, ErrorReporter reporter) {
        // Returning early on another code lets a caller forward all its activity results here; a
        // cancelled capture reaches the callback not at all.
        if (requestCode != CAMERA_REQUEST || callback == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        // This is the Uri made by the last captureFromCamera; it is null if none has run since the
        // class was loaded.
        callback.onResult(cameraUri);
    }

    public static void handleGalleryResult(Activity activity, int requestCode, int resultCode, Intent data, UriCallback callback, ErrorReporter reporter) {
        if (requestCode != GALLERY_REQUEST || callback == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        // A picker that answers OK without an intent gives the callback null, so callers receive a
        // null Uri in that case.
        callback.onResult(data != null ? data.getData() : null);
    }

    /**
     * The bitmap scaled to fit inside width x height, keeping its aspect ratio; the bitmap itself
     * when it cannot be scaled.
     */
    public static Bitmap scaleToSize(Bitmap bitmap, int width, int height, ErrorReporter reporter) {
        try {
            // A zero or negative target would give a zero scale and a zero-size bitmap, so the
            // original is returned unchanged.
            if (width <= 0 || height <= 0) {
                return bitmap;
            }
            // The smaller ratio makes the image fit both bounds: 1000 x 500 into 400 x 400 gives
            // min(0.4, 0.8) = 0.4, so 400 x 200. A smaller bitmap is scaled up the same way.
            float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            // max(1, ...) keeps a side of a very thin image from rounding to 0; the final true
            // turns on filtering for smoother scaling.
            return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        } catch (Exception e) {
            reporter.reportError(e, "Exception");
            return bitmap;
        }
    }
}
