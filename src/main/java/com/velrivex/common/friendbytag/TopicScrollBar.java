/*
 * A LinearLayout that won't intercept gestures moving more sideways than up or down, so its
 * children get them; any other gesture gets the default interception.
 */
package com.velrivex.common.friendbytag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class TopicScrollBar extends LinearLayout {

	float downX, downY;
	float deltaX, deltaY;
	public TopicScrollBar(Context context) {
		super(context);
	}

	public TopicScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()){

			case MotionEvent.ACTION_DOWN:{
				// Each new gesture resets the deltas and records its start point.
				deltaX = deltaY = 0;
				downX = ev.getX();
				downY = ev.getY();
			}break;

			case MotionEvent.ACTION_MOVE:{
				float x = ev.getX();
				float y = ev.getY();
				deltaX = Math.abs(x - downX);
				deltaY = Math.abs(y - downY);
				// mostly horizontal moves are left to the children
				if(deltaX > deltaY){
					return false;
				}
			}break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
