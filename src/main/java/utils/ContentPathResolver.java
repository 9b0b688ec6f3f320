/*
 * Stores and finds the app's saved photos as JPEG files in a folder under the public Pictures
 * directory, and hands each one out as a FileProvider content Uri whose authority is the package
 * name plus ".fileprovider". saveBitmap either overwrites a Uri it handed out earlier or creates a
 * new timestamped file and asks the media scanner to index it. getImages lists the folder, filters
 * by extension and can sort newest first, while deleteImage and getFileName work on any Uri
 * through the content resolver. No state is kept between calls, and every failure goes to the
 * given ErrorReporter instead of being thrown.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import callbacks.DeleteCallback;
import reporting.ErrorReporter;

/**
 * Saved photos live in Pictures/"Photo Overlays" and are handed around as content Uris of the
 * app's FileProvider, so other apps can read them when shared.
 */
public class ContentPathResolver {

    public enum PathType {
        IMAGE("image/*");

        final String mimeType;

        PathType(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    /**
     * Only DATE_DESC exists; getImages treats any other value, null included, as no sorting and
     * keeps the listing order.
     */
    public enum SortOrder {
        DATE_DESC
    }

    private static final String FOLDER = "Photo Overlays";

    /**
     * Used by both saveBitmap and getImages, and ImageSizeReader.captureFromCamera builds the same
     * string, so all the app's Uris share one authority.
     */
    private static String authority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    /** The public pictures folder, reached the way the FileProvider's external-path root is. */
    private static File folder(String name) {
        return new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES), name);
    }

    /**
     * Writes the bitmap over the existing Uri, or into a new JPEG in Pictures/"Photo Overlays" when
     * existing is null, and returns the Uri. On failure the error is reported and existing is
     * returned, so the caller keeps the previous Uri.
     */
    public static Uri saveBitmap(Context context, Bitmap bitmap, Uri existing, ErrorReporter reporter) {
        try {
            // Compressed first, so a bad bitmap never truncates the existing file.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            if (existing != null) {
                // Mode "wt" opens for writing with truncation, so a smaller new JPEG does not
                // leave bytes of the old one at the end of the file.
                OutputStream out = context.getContentResolver().openOutputStream(existing, "wt");
                out.write(bytes.toByteArray());
                out.close();
                // The Uri stays the same, so anything holding it sees the new picture under the
                // Uri it already has.
                return existing;
            }
            File dir = folder(FOLDER);
            // mkdirs returns false when the folder already exists; its result is not checked, and
            // a folder that could not be made shows up as an exception from FileOutputStream.
            dir.mkdirs();
            // The name is IMG_ followed by currentTimeMillis, e.g. IMG_1234567.jpg for a save at
            // 1234567 ms, which the date sort in getImages uses to break ties.
            File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            out.write(bytes.toByteArray());
            out.close();
            // Lets the system gallery see the new photo.
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
            // A content Uri rather than a file Uri is returned, so share can grant other apps read
            // access to it.
            return FileProvider.getUriForFile(context, authority(context), file);
        } catch (Exception e) {
            reporter.reportError(e, "Exception");
            // Returning existing means a failed first save gives null, while a failed overwrite
            // gives the unchanged old Uri.
            return existing;
        }
    }

    /**
     * The photos in Pictures/folder with one of the extensions, as a mutable list; empty when
     * there are none.
     */
    public static List<Uri> getImages(Context context, String folder, String[] extensions, SortOrder sortOrder, ErrorReporter reporter) {
        List<Uri> uris = new ArrayList<>();
        try {
            // listFiles returns null when the folder does not exist or cannot be read, for example
            // before the first save; the empty list is returned then.
            File[] files = folder(folder).listFiles();
            if (files == null) {
                return uris;
            }
            List<File> images = new ArrayList<>();
            for (File file : files) {
                for (String extension : extensions) {
                    // Matching is case-sensitive and needs the dot, so the extension "jpg" matches
                    // IMG_1.jpg but not IMG_1.JPG.
                    if (file.getName().endsWith("." + extension)) {
                        images.add(file);
                        // Stops at the first matching extension, so a file is added once even if
                        // extensions lists the same one twice.
                        break;
                    }
                }
            }
            if (sortOrder == SortOrder.DATE_DESC) {
                // The names carry the save time, so they order photos saved within the same second.
                File[] sorted = images.toArray(new File[0]);
                Arrays.sort(sorted, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        // Comparing b with a reverses the natural order, so newer files come
                        // first. On equal times the names also compare in reverse: IMG_1500.jpg
                        // comes before IMG_1200.jpg.
                        int byDate = Long.compare(b.lastModified(), a.lastModified());
                        return byDate != 0 ? byDate : b.getName().compareTo(a.getName());
                    }
                });
                // Arrays.asList gives a fixed-size list, but it is only iterated below; the
                // returned uris list is a separate ArrayList and stays mutable.
                images = Arrays.asList(sorted);
            }
            for (File file : images) {
                // Each file becomes a Uri of the same authority saveBitmap uses, so a Uri returned
                // by a save equals the one listed here for the same file.
                uris.add(FileProvider.getUriForFile(context, authority(context), file));
            }
        } catch (Exception e) {
            // An error part-way through still returns the Uris added before it.
            reporter.reportError(e, "Exception");
        }
        return uris;
    }

    /**
     * Deletes the photo behind the Uri and tells the callback how it went.
     */
    public static void deleteImage(Activity activity, Uri uri, DeleteCallback callback, ErrorReporter reporter) {
        try {
            // delete returns the number of rows removed; 0 means the provider removed nothing, and
            // that is reported as a failure rather than as success.
            if (activity.getContentResolver().delete(uri, null, null) > 0) {
                callback.onDeleted();
            } else {
                callback.onDeleteFailed("Not deleted");
            }
        } catch (Exception e) {
            reporter.reportError(e, "Exception");
            // getMessage may be null, so the callback can receive a null reason here.
            callback.onDeleteFailed(e.getMessage());
        }
    }

    /**
     * The app deletes only its own files, which needs no user consent, so no delete request is
     * ever pending and there is nothing to finish here.
     */
    public static void onDeleteResult(int requestCode, int resultCode, android.content.Intent data, ErrorReporter reporter) {
    }

    /**
     * The display name of the content, or the last path segment when it has none.
     */
    public static String getFileName(Context context, Uri uri, PathType pathType, ErrorReporter reporter) {
        String name = null;
        try {
            // Only DISPLAY_NAME is projected, so it is column 0 of the cursor.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            reporter.reportError(e, "Exception");
        }
        // The fallback covers a failed query, no row and a null name. For a FileProvider Uri the
        // last segment is the file name, e.g. IMG_123.jpg.
        return name != null ? name : uri.getLastPathSegment();
    }
}
