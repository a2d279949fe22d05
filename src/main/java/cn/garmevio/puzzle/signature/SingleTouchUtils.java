package cn.garmevio.puzzle.signature;

import android.graphics.PointF;

/**
 * Angle and distance helpers for one-finger rotating and scaling.
 */
public class SingleTouchUtils {
    public static double toRadians(double degrees) {
        return Math.toRadians(degrees);
    }

    public static double degreesToRadians(double degrees) {
        return Math.toRadians(degrees);
    }

    public static double radiansToDegrees(double radians) {
        return Math.toDegrees(radians);
    }

    public static double calcDistance(PointF p1, PointF p2) {
        return Math.hypot(p1.x - p2.x, p1.y - p2.y);
    }
}
