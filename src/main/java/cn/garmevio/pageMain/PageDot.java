/*
 * Shows a row or column of page-indicator dots. Callers set the dot drawables, margin and count
 * first. The first valid setSelection call creates one ImageView per dot. Later calls only swap
 * the normal and selected images between the old and new positions.
 */
package cn.garmevio.pageMain;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class PageDot extends LinearLayout {
	private int margin = 5;
	private int normalRes;
	private int selectedRes;
	private int max;
	/**
	 * -1 means no dot is selected yet, so the first selection has no previous dot to reset.
	 */
	private int selection = -1;
	private boolean initialized;

	private ImageView dot;

	public PageDot(Context context) {
		super(context);
	}

	public void setDotRes(int normal, int selected) {
		this.normalRes = normal;
		this.selectedRes = selected;
	}

	public void setDotMargin(int margin) {
		this.margin = margin;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setSelection(int pos) {
		// Calls with max of zero or a position outside 0..max-1 do nothing. Calling setMax or
		// setDotRes after the dots exist does not rebuild them.
		if (max > 0 && pos >= 0 && pos < max) {
			if (initialized) {
				if (pos != selection) {
					if (selection >= 0) {
						dot = (ImageView) getChildAt(selection);
						if (dot != null) {
							dot.setImageResource(normalRes);
						}
					}

					dot = (ImageView) getChildAt(pos);
					if (dot != null) {
						dot.setImageResource(selectedRes);
					}
					selection = pos;
				}
			} else {
				int orientation = getOrientation();
				LayoutParams params = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				if (orientation == HORIZONTAL) {
					params.setMargins(margin, 0, margin, 0);
				} else {
					params.setMargins(0, margin, 0, margin);
				}

				for (int i = 0; i < max; i++) {
					dot = new ImageView(getContext());
					dot.setImageResource(normalRes);
					addView(dot, params);
				}

				initialized = true;
				// This recursion runs once: initialized is now true, so the call takes the update
				// branch and marks the selected dot.
				setSelection(pos);
			}
		}
	}

}
