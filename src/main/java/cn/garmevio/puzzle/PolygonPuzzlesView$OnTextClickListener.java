package cn.garmevio.puzzle;

import android.graphics.Rect;

/**
 * Callback that reports a tapped text index together with its template and bounds.
 */
public abstract interface PolygonPuzzlesView$OnTextClickListener
{
  public abstract void onTextClick(int index, PolygonTemplate template, Rect rect);
}
