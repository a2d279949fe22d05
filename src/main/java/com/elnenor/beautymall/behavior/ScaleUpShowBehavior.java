package com.elnenor.beautymall.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the button on a downward nested scroll and hides it on an upward one. Only vertical
 * scrolls are followed.
 */
public class ScaleUpShowBehavior extends FloatingActionButton.Behavior {
	/**
	 * Only animationListener sets this, and only the hide call receives that listener. It stops a
	 * second hide from starting mid-animation.
	 */
	private boolean animating = false;

	@Override
	public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
		handleNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
	}

	@Override
	public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int axes) {
		return acceptNestedScroll(coordinatorLayout, child, directTargetChild, target, axes);
	}

	private ViewPropertyAnimatorListener animationListener = new ViewPropertyAnimatorListener() {
		@Override
		public void onAnimationStart(View view) {
			animating = true;
		}

		@Override
		public void onAnimationEnd(View view) {
			animating = false;
			// The button becomes INVISIBLE only once the hide finishes, so it keeps receiving
			// nested scroll events. A cancel leaves visibility
			// unchanged, so the next upward scroll can try to hide it again.
			view.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onAnimationCancel(View view) {
			animating = false;
		}
	};

	public ScaleUpShowBehavior(Context context, AttributeSet attrs) {//注意一定要有该构造方法，否则在xml布局文件中使用时会引发异常
		super();
	}

	/**
	 * This is an equality check, not a bit test. An axes value with both vertical and horizontal
	 * bits set returns false.
	 */
	public boolean acceptNestedScroll(final CoordinatorLayout coordinatorLayout, final FloatingActionButton fab, final View directTargetChild, final View target, final int nestedScrollAxes) {
		//实现 onStartNestedScroll 方法, 返回 true 表示要监听竖直方向的滚动
		return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
	}

	public void handleNestedScroll(final CoordinatorLayout coordinatorLayout, final FloatingActionButton fab, final View target, final int dxConsumed, final int dyConsumed,
								   final int dxUnconsumed, final int dyUnconsumed) {
		// Exactly one of dyConsumed and dyUnconsumed must be non-zero. For example, 5,0 or 0,5
		// shows the button, 0,-3 hides it, and 5,3 matches neither branch.
		if ((dyConsumed > 0 && dyUnconsumed == 0 || dyConsumed == 0 && dyUnconsumed > 0) && fab.getVisibility() != View.VISIBLE) {
			//向下滚动且 fab 不可见时, 显示 fab
            FabAnimator.show(fab, null);
		} else if ((dyConsumed < 0 && dyUnconsumed == 0 || dyConsumed == 0 && dyUnconsumed < 0) && fab.getVisibility() == View.VISIBLE) {
			//向上滚动且 fab 未隐藏时, 若没有正在进行的动画则隐藏 fab
			if (!animating) FabAnimator.hide(fab, animationListener);
		}
	}

}
