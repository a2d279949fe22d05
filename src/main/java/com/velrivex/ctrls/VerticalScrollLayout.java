/*
 * Lets the user drag the whole layout vertically within a scroll range from minus its height up to
 * 0, then settles it at one of the two ends. dispatchTouchEvent moves it with the finger. On
 * release it either flings with a Scroller, which computeScroll advances frame by frame, or calls
 * snapTo, which picks an end by snapThreshold and animates there. The scrollTo and scrollBy
 * overrides clamp every move to the range, keep currentY and previousY in step, and report each
 * move to the scroll listener.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class VerticalScrollLayout extends RelativeLayout
{
	private VelocityTracker velocityTracker;
	private Scroller scroller;
	private onScrollListener scrollListener;

	//可拖动
	private boolean draggable = true;
	//可滑动
	private boolean flingEnabled = true;
	//动画时间
	private int animationDuration = 300;
	//界限函数
	private float snapThreshold = 0.5F;
	//滑动系数
	private float flingMultiplier = 1.0F;
	
	private int minFlingVelocity;
	private int maxFlingVelocity;
	/**
	 * Scroller Y already applied by computeScroll. It is set to the scroll position on release, so
	 * the first fling frame moves by the change from there.
	 */
	private int lastScrollY;
	/**
	 * Tracked scroll position, kept inside [-height, 0] by the scrollTo and scrollBy overrides.
	 */
	private int currentY;
	private int previousY;

	public VerticalScrollLayout(Context context)
	{
		super(context);
		init(context);
	}

	public VerticalScrollLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public VerticalScrollLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context)
	{
		scroller = new Scroller(context);

		ViewConfiguration configuration = ViewConfiguration.get(context);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	private void resetVelocityTracker()
	{
		if (velocityTracker == null)
		{
			velocityTracker = VelocityTracker.obtain();
		}
		else
		{
			velocityTracker.clear();
		}
	}

	private void recycleVelocityTracker()
	{
		if (velocityTracker != null)
		{
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		recycleVelocityTracker();
		super.onDetachedFromWindow();
	}

	private void ensureVelocityTracker()
	{
		if (velocityTracker == null)
		{
			velocityTracker = VelocityTracker.obtain();
		}
	}
	
	int lastTouchY = 0;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction()) 
		{
			case MotionEvent.ACTION_DOWN:
				// Raw screen Y is used, so the finger delta does not depend on this view's
				// position. Any fling still running is stopped.
				lastTouchY = (int)ev.getRawY();
				resetVelocityTracker();
				velocityTracker.addMovement(ev);
				scroller.forceFinished(true);
				break;
			case MotionEvent.ACTION_UP:
				if (draggable)
				{
					if (flingEnabled)
					{
						// Velocity is in pixels per second, capped at the system maximum and
						// negated to match the scroll direction. The multiplier only applies above
						// 300. Below 300 the release snaps from currentY; otherwise invalidate
						// lets computeScroll run the fling.
						velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
						float velocityY = -velocityTracker.getYVelocity() * (Math.abs(velocityTracker.getYVelocity()) > 300F ? flingMultiplier : 1.0F);
						scroller.fling(0, getScrollY(), 0, (int)velocityY, 0, 0, -2147483647, 2147483647);
						scroller.computeScrollOffset();

						if (Math.abs(velocityY) < 300F)
						{
							snapTo(currentY);
						}
						else
						{
							invalidate();
						}
					}
					else
					{
						snapTo(currentY);
					}
				}
				lastScrollY = getScrollY();
				lastTouchY = 0;
				recycleVelocityTracker();
				break;
			case MotionEvent.ACTION_CANCEL:
				recycleVelocityTracker();
				break;
			case MotionEvent.ACTION_MOVE:{
				ensureVelocityTracker();
				velocityTracker.addMovement(ev);
				// A finger moving down raises raw Y, so dy is negative and the scroll moves toward
				// -height. The tracker still records moves when dragging is off.
				int dy = lastTouchY - (int)ev.getRawY();
				lastTouchY = (int)ev.getRawY();
				if (draggable)
				{
					scrollBy(0, dy);
				}
				break;
			}	
		}
		// Events still reach the children, so they see the same touches that move the layout.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void computeScroll()
	{
		if (scroller.computeScrollOffset())
		{
			super.computeScroll();

			int scrollY = scroller.getCurrY();
			// Moves by the Scroller's change since the last frame instead of jumping to its Y, so
			// the clamp in scrollBy applies.
			scrollBy(0, scrollY - lastScrollY);
			lastScrollY = scrollY;

			// The fling target is clamped to [-height, 0].
			int scrollToY = scroller.getFinalY() >= -getHeight() ? Math.min(scroller.getFinalY(), 0) : -getHeight();
			// snap once the fling has reached its (clamped) end position
			if (((currentY <= scrollToY) || (scroller.getCurrY() <= scrollToY)) && scroller.getCurrY() != 0)
			{
				// Example with height 1000: a final Y of -1500 is clamped to -1000 and snapped to
				// the bottom, while a final Y of 200 becomes 0 and animates to the top.
				scroller.forceFinished(true);
				if (scrollToY == 0) animateToTop(currentY);
				else snapTo(scrollToY);
			}
		}
	}

	private void snapTo(int scrollToY) {
		// Fraction of the height pulled down. With height 1000 and the default 0.5, -400 gives 0.4
		// and returns to the top, and -600 gives 0.6 and goes to the bottom.
		float current = ((float) -scrollToY) / ((float) (getHeight()));
		if (current < snapThreshold) {
			animateToTop(scrollToY);
		} else {
			animateToBottom(scrollToY);
		}
	}

	private void animateToTop(int scrollTo)
	{
		Animation animation = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {

				super.applyTransformation(interpolatedTime, t);
				// Each frame scrolls by the starting distance to 0 times the interpolated time,
				// and scrollBy clamps the result at 0.
				int scroll = 0 - scrollTo;
				scrollBy(0, (int)(scroll * interpolatedTime));
			}
		};
		animation.setDuration(animationDuration);
		startAnimation(animation);
	}

	private void animateToBottom(int scrollTo)
	{
		Animation animation = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				super.applyTransformation(interpolatedTime, t);
				// Distance from the starting position to -height; scrollBy clamps each frame at
				// -height.
				int scroll = -(getHeight() + scrollTo);
				scrollBy(0, (int)(scroll * interpolatedTime));
			}
		};
		animation.setDuration(animationDuration);
		startAnimation(animation);
	}

	public void scrollToBottom()
	{
		if (currentY != -getHeight()) animateToBottom(currentY);
	}

	public void scrollToTop()
	{
		if (currentY != 0) animateToTop(currentY);
	}

	public void setYPosition(int y) { scrollTo(0, y); }

	private int difference(int a, int b) { return a - b; }

	/**
	 * 设置动画参数
	 * @param animationDuration 动画时间
	 * @param snapThreshold 界限函数(范围为0~1)，函数计算当前scroller.getFinalY()绝对值相对于控件高度的绝对值，
	 *                      当结果小于该参数值时，松手后还原到最初滑动状态，大于该参数值时，松手后滑动到底部
	 * @param flingMultiplier 滑动系数
	 */
	public void setAnimationParam(int animationDuration, float snapThreshold, float flingMultiplier) {
		this.animationDuration = animationDuration;
		this.snapThreshold = snapThreshold;
		this.flingMultiplier = flingMultiplier;
	}

	public void setDragable(boolean dragable) {
		draggable = dragable;
	}

	public void setHasFling(boolean hasFling) {
		flingEnabled = hasFling;
	}

	@Override
	public void scrollTo(int x, int y)
	{
		// Before layout the height is 0, so every y ends at 0 and the reported percent is 0/0,
		// which is NaN.
		if (y >= 0) y = 0;
		else if (y <= -getHeight())y = -getHeight();

		previousY = currentY;
		currentY = y;

		if(scrollListener != null) scrollListener.onScroll(currentY, previousY, Math.abs((float)currentY/ (float)getHeight()));

		super.scrollTo(x, y);
	}

	@Override
	public void scrollBy(int x, int y)
	{
		// Shrinks the step to stay in range. With height 1000, currentY -900 and y -300, the step
		// becomes -100 and currentY ends at -1000.
		if ((currentY + y) >= 0) y = 0 - currentY;
		else if ((currentY + y) <= -getHeight()) y = -getHeight() - currentY;
		
		previousY = currentY;
		currentY += y;
		
		if(scrollListener != null) scrollListener.onScroll(currentY, previousY, Math.abs((float)currentY/ (float)getHeight()));
		
		super.scrollBy(x, y);
	}
	
	public interface onScrollListener 
	{
		void onScroll(int currentYPos, int previousYPos, float scrollPercent);
	}

	public void setOnScrollListener(onScrollListener listener) 
	{
		scrollListener = listener;
	}
	
}
