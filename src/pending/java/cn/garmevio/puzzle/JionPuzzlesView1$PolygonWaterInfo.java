package cn.garmevio.puzzle;

import android.graphics.PointF;

import cn.garmevio.bmp.cache.XqBitmap;

/**
 * Holds a bitmap with its points and an untyped tag.
 */
class JionPuzzlesView1$PolygonWaterInfo {
	JionPuzzlesView1$PolygonWaterInfo(JionPuzzlesView1 view) {
		this.view = view;
	}

	final JionPuzzlesView1 view;

	XqBitmap bitmap;

	PointF[] points;

	Object tag;
}
