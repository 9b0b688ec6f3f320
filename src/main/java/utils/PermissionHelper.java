/*
 * Maps the two permission kinds to Android permission names and wraps the grant check, the
 * rationale check and the launch around an ActivityResultLauncher. A caller checks hasPermission,
 * and when it is false either launches requestPermission or, when shouldShowRationale is true,
 * calls showRationale, whose button either asks again or opens the app's settings. Nothing is
 * stored here; which state the dialog is in is passed in as alreadyShown.
 */
package utils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixmezo.photoblender.R;

/**
 * Runtime permissions for reading images and for the camera.
 */
public class PermissionHelper {

    public enum PermissionType {
        IMAGE, CAMERA;

        /**
         * IMAGE uses READ_MEDIA_IMAGES from API 33 (TIRAMISU) on and READ_EXTERNAL_STORAGE before
         * it, since API 33 splits media reads by type.
         */
        String[] permissions() {
            if (this == CAMERA) {
                return new String[]{Manifest.permission.CAMERA};
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
            }
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
    }

    public static boolean hasPermission(Activity activity, PermissionType type) {
        for (String permission : type.permissions()) {
            // Every permission of the type must be granted; a single missing one makes the result
            // false.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean shouldShowRationale(Activity activity, PermissionType type) {
        for (String permission : type.permissions()) {
            // True as soon as the system wants an explanation for any one of the permissions.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static void requestPermission(ActivityResultLauncher<String[]> launcher, PermissionType type) {
        // The grant result goes to the callback the caller registered with the launcher; nothing
        // here waits for it.
        launcher.launch(type.permissions());
    }

    /**
     * Explains the permission. The first time its button asks again; once the explanation was
     * already shown, the button opens the app's settings instead, so a permanent denial does not
     * loop.
     */
    public static void showRationale(final Activity activity, String message, final boolean alreadyShown,
                                     final PermissionType type, final ActivityResultLauncher<String[]> launcher) {
        // Built on the activity, so it must be called on the main thread while the activity is
        // showing.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(alreadyShown ? R.string.permission_settings : R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // alreadyShown is captured when the dialog is built, so the
                                // button's action is fixed once the dialog opens.
                                if (alreadyShown) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.fromParts("package", activity.getPackageName(), null));
                                    activity.startActivity(intent);
                                } else {
                                    requestPermission(launcher, type);
                                }
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
