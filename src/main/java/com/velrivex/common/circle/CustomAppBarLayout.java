package com.velrivex.common.circle;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;

/** The collapsing header of the circle and topic pages; the pages use AppBarLayout's own members. */
public class CustomAppBarLayout extends AppBarLayout {
    public CustomAppBarLayout(Context context) {
        super(context);
    }

    public CustomAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
