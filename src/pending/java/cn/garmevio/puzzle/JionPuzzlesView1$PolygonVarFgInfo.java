package cn.garmevio.puzzle;

import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.jsonBean.PolygonVariableFgData;

/**
 * Pairs variable foreground data with its bitmap for one view.
 */
class JionPuzzlesView1$PolygonVarFgInfo {
	JionPuzzlesView1$PolygonVarFgInfo(JionPuzzlesView1 view) {
		this.view = view;
	}

	final JionPuzzlesView1 view;

	PolygonVariableFgData data;

	XqBitmap bitmap;
}
