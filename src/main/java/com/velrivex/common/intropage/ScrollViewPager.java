package com.velrivex.common.intropage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off (setScroll(false)) while the pages still move
 * under setCurrentItem.
 */
public class ScrollViewPager extends ViewPager {

    private boolean scroll = true;

    public ScrollViewPager(Context context) {
        super(context);
    }

    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scroll && super.onTouchEvent(ev);
    }
}
