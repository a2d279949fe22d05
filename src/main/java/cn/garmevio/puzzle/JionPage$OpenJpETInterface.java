/*
 * Listener for an open event and for polygon selection with index, template and Rect.
 */
package cn.garmevio.puzzle;

import android.graphics.Rect;

	public interface JionPage$OpenJpETInterface
	{
		public void onOpen();
		public void onPolygonSelected(int index, PolygonTemplate p, Rect r);
	}
