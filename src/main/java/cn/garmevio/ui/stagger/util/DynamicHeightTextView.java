/*
 * A text view whose measured height follows its width times heightRatio. While the ratio is
 * positive, onMeasure takes the width from the width spec and ignores the height spec.
 * setHeightRatio asks for a new layout only when the ratio actually changes.
 */
package cn.garmevio.ui.stagger.util;

import android.widget.TextView;

public class DynamicHeightTextView extends TextView {
    private double heightRatio;

    public double getHeightRatio() {
        return heightRatio;
    }

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (heightRatio > 0.0) {

            // set the textviews size
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The cast truncates toward zero. For example, width 200 and ratio 0.75 give 150, and
            // width 10 and ratio 0.25 give 2.
            int height = (int) (width * heightRatio);
            setMeasuredDimension(width, height);

        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    public void setHeightRatio(double ratio) {
        if (ratio != heightRatio) {
            heightRatio = ratio;
            requestLayout();
        }
    }

    protected DynamicHeightTextView() {
        super(null);
    }
}
