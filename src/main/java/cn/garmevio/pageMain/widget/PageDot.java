/*
 * Shows a row or column of page indicator dots, one ImageView per page, with one marked as
 * selected. Dots are created lazily on the first valid setSelection, so setMax and setDotRes must
 * be called before it; later count changes add no dots.
 */
package cn.garmevio.pageMain.widget;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class PageDot extends LinearLayout {

    private boolean initialized;
    private int count;
    private int selectedDotRes, normalDotRes;
    private ImageView dotView;
    /**
     * Margin in raw pixels, applied on both sides of each dot along the layout's orientation.
     */
    private int dotMargin = 5;
    /**
     * -1 means no dot has been selected yet, so there is no previous dot to reset.
     */
    private int selectedIndex = -1;

    public PageDot(Context context) {
        super(context);
    }

    public void setDotRes(int res, int resSelected) {
        this.normalDotRes = res;
        this.selectedDotRes = resSelected;
    }

    public void setDotMargin(int margin) {
        this.dotMargin = margin;
    }

    public void setMax(int count) {
        this.count = count;
    }

    public void setSelection(int position) {
        // Positions outside 0..count-1, or a count of zero, are ignored.
        if (count > 0 && position >= 0 && position < count) {
            if (initialized) {
                // Selecting the current dot again does nothing; otherwise only the old and new
                // dots are updated.
                if (position != selectedIndex) {
                    if (selectedIndex >= 0) {
                        dotView = (ImageView) getChildAt(selectedIndex);
                        if (dotView != null) {
                            dotView.setImageResource(normalDotRes);
                        }
                    }

                    dotView = (ImageView) getChildAt(position);
                    if (dotView != null) {
                        dotView.setImageResource(selectedDotRes);
                    }

                    selectedIndex = position;
                }

            } else {
                int orientation = getOrientation();
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                if (orientation == HORIZONTAL) {
                    params.setMargins(dotMargin, 0, dotMargin, 0);
                } else {
                    params.setMargins(0, dotMargin, 0, dotMargin);
                }
                // All dots share one LayoutParams instance.
                for (int i = 0; i < count; i++) {
                    dotView = new ImageView(getContext());
                    dotView.setImageResource(normalDotRes);
                    addView(dotView, params);
                }

                initialized = true;

                // Calls itself once more, now taking the initialized branch to mark the requested
                // dot.
                setSelection(position);
            }
        }
    }
}
