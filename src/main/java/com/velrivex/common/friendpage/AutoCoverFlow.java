/*
 * A Gallery that reports each touch event to an optional listener before normal handling, and
 * turns any fling into a one-item step by sending a DPAD key press instead of scrolling with
 * momentum. scrollNext and scrollPrevious use the same key path, so callers can step the gallery
 * the same way a fling does.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class AutoCoverFlow extends Gallery {
    /**
     * Null until setOntouchListener is called; onTouchEvent checks it before each call.
     */
    OntouchListener touchListener;

    public AutoCoverFlow(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public AutoCoverFlow(Context context) {
        super(context);
    }

    /** Checks whether the fling moved to the right. */
    private boolean isSwipeRight(MotionEvent e1, MotionEvent e2)
    {
        // Compares only the x positions; equal x counts as not right, so such a fling steps to the
        // next item.
        return e2.getX() > e1.getX();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(touchListener != null )
            touchListener.onTouch(event);
        return super.onTouchEvent(event);
    }
    public interface OntouchListener{
        void onTouch(MotionEvent event);
    }

    public void setOntouchListener(OntouchListener listener){
        touchListener = listener;
    }


    /** Simulates an onKeyDown event with KEYCODE_DPAD_RIGHT or KEYCODE_DPAD_LEFT. */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY)
    {
        // A right swipe maps to DPAD_LEFT, which shows the previous item, and any other swipe maps
        // to DPAD_RIGHT. super.onFling is never called, so there is no momentum scroll.
        onKeyDown(isSwipeRight(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT
                : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return false;
    }

    public void scrollNext() {
        onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
    }
    public void scrollPrevious() {
        onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
    }
}
