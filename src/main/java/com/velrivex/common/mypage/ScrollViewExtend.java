/*
 * A ScrollView that leaves mostly horizontal drags to its children. On each touch-down,
 * onInterceptTouchEvent stores the touch point. On each move it compares the absolute horizontal
 * and vertical distance from that point. A move that is more horizontal than vertical is not
 * intercepted, and every other case is left to ScrollView's own rule.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 防止ScrollView 与子view 左右滑动冲突
 *
 */
public class ScrollViewExtend extends ScrollView {

	public ScrollViewExtend(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public ScrollViewExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewExtend(Context context) {
		super(context);
	}

	private float downX = 0;
	private float downY = 0;//记录按下的X,Y坐标
	private float deltaX= 0;
	private float deltaY= 0;//移动多少

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				deltaY = 0;
				deltaX = 0;//重设deltaX,以便判断刚按下的方向
				downX = ev.getX();
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float moveX = ev.getX();
				float moveY = ev.getY();
				deltaX = Math.abs(moveX - downX);
				deltaY = Math.abs(moveY - downY);
				// Ties go to ScrollView. For example, a move 10 right and 10 down gives deltaX 10
				// and deltaY 10, so ScrollView decides. A move 30 right and 5 down returns false,
				// and the child keeps the gesture.
				if (deltaX > deltaY) {
					//左右滑动时不拦截
					return false;
				}
				break;
			default:
				break;
		}
		return super.onInterceptTouchEvent(ev);

	}


}
