/*
 * Stateless helpers that read the context's DisplayMetrics: one turns dp into pixels, the other
 * builds a three-line device summary from Build and the screen metrics.
 */
package utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Screen-density conversions and a short description of the device for support mails.
 */
public class DensityUtils {

    /**
     * Converts density-independent pixels to whole pixels for this device, rounding to nearest.
     */
    public static int dpToPx(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // density is the scale factor, so 16 dp on a device with density 2.75 gives 44 px.
        return Math.round(dp * metrics.density);
    }

    /**
     * Maker, model, Android version and screen size, one per line.
     */
    public static String getDeviceInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                + "Android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n"
                + "Screen: " + metrics.widthPixels + "x" + metrics.heightPixels + " @ " + metrics.densityDpi + "dpi";
    }
}
