/*
 * Plain per-image state holder with package-visible fields and no behaviour: two bitmaps, polygon
 * points, bounds, and transform defaults including scale limits 0.1 to 4.
 */
package cn.garmevio.puzzle;

import android.graphics.PointF;
import android.graphics.Rect;

import cn.garmevio.bmp.cache.XqBitmap;

public class PolygonImageInfo
{
	XqBitmap bitmap;
	XqBitmap cropBitmap;
	RotationImg rotationImg;
	Rect bounds = null;
	PointF[] points;

	int imageIndex;
	int selectedIndex = -1;
	int rotation = 0;
	int flipMode = 0;
	int mode = 0;
	float scale = 1;
	float minScale = 0.1f;
	float maxScale = 4;
	boolean locked = false;
}
