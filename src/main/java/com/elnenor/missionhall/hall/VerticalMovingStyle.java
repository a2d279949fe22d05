package com.elnenor.missionhall.hall;

import android.graphics.Canvas;
import android.widget.ImageView;

public class VerticalMovingStyle implements ScrollParallaxImageView.ParallaxStyle {

    private static final String TAG = VerticalMovingStyle.class.getSimpleName();

    @Override
    public void setupView(ScrollParallaxImageView view) {
        // The parallax below only runs for CENTER_CROP, so the style forces that scale type.
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    public void release(ScrollParallaxImageView view) {

    }

    @Override
    public void applyVerticalParallax(ScrollParallaxImageView view, Canvas canvas, int width, int dy) {
        if (view.getScaleType() == ImageView.ScaleType.CENTER_CROP){
            int dw = view.getDrawable().getIntrinsicWidth();
            int dh = view.getDrawable().getIntrinsicHeight();
            if (dw <= 0 || dh <= 0) return;// can't handle if bitmap size unknown.

            int vw = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
            int vh = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
            int heightPixels = view.getResources().getDisplayMetrics().heightPixels;
            // only when the scaled drawable is taller than the view
            if (dw * vh < dh * vw){
                // constrain offset is in [-vh, deviceHeight]
                if (dy < -vh) dy = -vh;
                else if (dy > heightPixels) dy = heightPixels;
                // Y offset moves linearly from +overflow/2 to -overflow/2 as dy goes from -vh to deviceHeight
                float tx = 0F;
                // Example: vw=1000, dw=1000, dh=2000, vh=1000, heightPixels=2000. The overflow is
                // 1000 and half of it is 500. At dy=-1000, ty=-(500*-1000+1000*-1000)/3000=500. At
                // dy=2000, ty=-500.
                float ty = -(Math.abs(((float)vw/dw*dh - vh) * 0.5F) * (vh - heightPixels) + 2F * Math.abs(((float) vw / dw * dh - vh) * 0.5F) * (dy) ) / (heightPixels + vh);
                canvas.translate(tx, ty);
            }
        }
    }
}
