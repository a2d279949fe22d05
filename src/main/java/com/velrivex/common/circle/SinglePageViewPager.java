package com.velrivex.common.circle;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping a page can switch off (setNotToScroll(true)), for example while a
 * list inside it scrolls; pages then change only through setCurrentItem.
 */
public class SinglePageViewPager extends ViewPager {
    private boolean notToScroll = false;

    public SinglePageViewPager(Context context) {
        super(context);
    }

    public SinglePageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNotToScroll(boolean notToScroll) {
        this.notToScroll = notToScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !notToScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !notToScroll && super.onTouchEvent(ev);
    }
}
