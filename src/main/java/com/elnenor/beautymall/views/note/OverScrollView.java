package com.elnenor.beautymall.views.note;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.elnenor.beautymall.R;

/**
 * A horizontal strip that can be dragged on past its right end. While it is dragged there the
 * state listener is told the drag distance and whether a release would open more (past R.dimen.x132)
 * or cancel; a release past that distance calls the slide listener. The content springs back on
 * every release.
 */
public class OverScrollView extends HorizontalScrollView {

    public enum ScrollTips {
        HIDE, SHOW_JUMPCANCLE, SHOW_JUMPABLE
    }

    public interface OnSlideListener {
        void onSlide();
    }

    public interface OnSlideStateListener {
        /**
         * @param dx       how far the content is dragged past its end, in px
         * @param fraction dx as a percentage of the distance that opens more
         */
        void onSlideStateChanged(ScrollTips scrollTips, int dx, int fraction);
    }

    private OnSlideListener slideListener;
    private OnSlideStateListener slideStateListener;
    private float downX = -1;
    private int overDx;

    public OverScrollView(Context context) {
        super(context);
    }

    public OverScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlideListener(OnSlideListener slideListener) {
        this.slideListener = slideListener;
    }

    public void setSlideStateListener(OnSlideStateListener slideStateListener) {
        this.slideStateListener = slideStateListener;
    }

    private float jumpDistance() {
        return getResources().getDimension(R.dimen.x132);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!canScrollHorizontally(1)) {
                    if (downX < 0) {
                        downX = ev.getX();
                    }
                    int dx = (int) (downX - ev.getX());
                    if (dx > 0 || overDx > 0) {
                        setOverDx(Math.max(dx, 0));
                        return true;
                    }
                } else {
                    downX = -1;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downX = -1;
                if (overDx > 0) {
                    if (overDx >= jumpDistance() && slideListener != null) {
                        slideListener.onSlide();
                    }
                    springBack();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setOverDx(int dx) {
        overDx = dx;
        View child = getChildAt(0);
        if (child != null) {
            child.setTranslationX(-dx / 2f);
        }
        if (slideStateListener != null) {
            ScrollTips tips = dx == 0 ? ScrollTips.HIDE
                    : dx >= jumpDistance() ? ScrollTips.SHOW_JUMPABLE : ScrollTips.SHOW_JUMPCANCLE;
            slideStateListener.onSlideStateChanged(tips, dx, (int) (dx * 100 / jumpDistance()));
        }
    }

    private void springBack() {
        ValueAnimator animator = ValueAnimator.ofInt(overDx, 0);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOverDx((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
