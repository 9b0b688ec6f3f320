/*
 * Used for two-finger rotation: x and y hold the span vector, and getAngle subtracts the atan2
 * directions.
 */
package brarora;

import android.graphics.PointF;

/**
 * A two-finger span vector. getAngle gives the signed angle in degrees between two such vectors,
 * positive clockwise on screen (y points down), so it can be added to View.getRotation().
 */
public class AngleTracker extends PointF {

    public AngleTracker() {
        super();
    }

    /**
     * From (1,0) to (0,1) gives 90; the difference is not wrapped, so it can go beyond ±180.
     */
    public static float getAngle(AngleTracker from, AngleTracker to) {
        double fromAngle = Math.atan2(from.y, from.x);
        double toAngle = Math.atan2(to.y, to.x);
        return (float) Math.toDegrees(toAngle - fromAngle);
    }
}
