package com.elnenor.missionhall.hall;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * An ImageView whose picture moves with the view's place on the screen while a list around it
 * scrolls. A ParallaxStyle sets the view up and shifts the canvas before the picture is drawn.
 */
public class ScrollParallaxImageView extends ImageView implements ViewTreeObserver.OnScrollChangedListener {

    /** How the picture moves: dx and dy are the view's left and top on the screen. */
    public interface ParallaxStyle {
        void setupView(ScrollParallaxImageView view);

        void release(ScrollParallaxImageView view);

        void applyVerticalParallax(ScrollParallaxImageView view, Canvas canvas, int dx, int dy);
    }

    private final int[] location = new int[2];
    private ParallaxStyle parallaxStyle;

    public ScrollParallaxImageView(Context context) {
        super(context);
    }

    public ScrollParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParallaxStyle(ParallaxStyle style) {
        if (parallaxStyle != null) {
            parallaxStyle.release(this);
        }
        parallaxStyle = style;
        if (parallaxStyle != null) {
            parallaxStyle.setupView(this);
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onScrollChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (parallaxStyle != null && getDrawable() != null) {
            getLocationInWindow(location);
            parallaxStyle.applyVerticalParallax(this, canvas, location[0], location[1]);
        }
        super.onDraw(canvas);
    }
}
