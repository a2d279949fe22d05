package cn.garmevio.tianutils;

import android.graphics.PointF;

/**
 * Image helpers of the touch views.
 */
public class ImageUtils
{
	/** The length of the vector (dx, dy), e.g. the distance between two fingers. */
	public static float getDistance(float dx, float dy)
	{
		return PointF.length(dx, dy);
	}
}
