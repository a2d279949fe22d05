/*
 * An image view whose measured height follows its width times heightRatio. While the ratio is
 * positive, onMeasure takes the width from the width spec and ignores the height spec.
 * setHeightRatio asks for a new layout only when the ratio actually changes.
 */
package cn.garmevio.ui.stagger.util;

import android.widget.ImageView;

public class DynamicHeightImageView extends ImageView {
    private double heightRatio;

    public double getHeightRatio() {
        return heightRatio;
    }

    @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (heightRatio > 0.0) {

            // set the image views size
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The cast truncates toward zero. For example, width 300 and ratio 1.5 give 450, and
            // width 100 and ratio 0.333 give 33.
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

    protected DynamicHeightImageView() {
        super(null);
    }
}
