package cn.garmevio.puzzle;

import android.graphics.Rect;

/**
 * Receives an index together with its template and a rect.
 */
public interface JionPuzzlesView$OnTextClickListener {
	public abstract void onTextClick(int index, PolygonTemplate template, Rect rect);
}
