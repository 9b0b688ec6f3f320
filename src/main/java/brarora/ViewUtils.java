/*
 * Maps a point from a view's coordinates up to an ancestor's and checks network connectivity.
 * mapPointsAcrossViews calls mapPointsToParent once per level, climbing one parent at a time until
 * it reaches the ancestor.
 */
package brarora;

import android.content.Context;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewUtils {
    /**
     * Only the first two entries are used. If parent already equals ancestor, the point comes back
     * unchanged in a new array.
     */
    public static float[] mapPointsAcrossViews(float[] points, View parent, final View ancestor) throws Exception {
        while (parent != ancestor) {
            points = mapPointsToParent(points, parent);
            // Reaching the root, or a parent that is not a ViewGroup, before meeting the ancestor
            // means the ancestor is not above the start view.
            if (parent.getParent() == null || !(parent.getParent() instanceof ViewGroup)) {
                throw new Exception("To View Not In From Views Hierarchy");
            }
            parent = (ViewGroup) parent.getParent();
        }
        return new float[]{points[0], points[1]};
    }

    // Applies the view's scale and rotation about its pivot, then offsets by its position.
    public static float[] mapPointsToParent(final float[] points, final View view) {
        final float pointX = points[0];
        final float pointY = points[1];
        final float x = view.getX();
        final float y = view.getY();
        final float scaleX = view.getScaleX();
        final float scaleY = view.getScaleY();
        final float rotation = view.getRotation();
        final float pivotX = view.getPivotX();
        final float pivotY = view.getPivotY();
        final float[] mapped = {pointX, pointY};
        final Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY, pivotX, pivotY);
        matrix.postRotate(rotation, pivotX, pivotY);
        matrix.mapPoints(mapped);
        // Example: point (10,0) with scale 2 about pivot (0,0), rotation 90 and position (100,50)
        // goes to (20,0), then (0,20), then (100,70). The result is truncated toward zero but
        // still returned as floats.
        return new float[]{(int) (x + mapped[0]), (int) (y + mapped[1])};
    }

    /**
     * Returns false when there is no active network, and true only when that network reports a
     * connection.
     */
    public static boolean isNetworkAvailable(final Context context) {
        final NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
