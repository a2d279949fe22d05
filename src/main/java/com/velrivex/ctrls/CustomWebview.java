/*
 * A WebView that can cap its measured height and reports each scroll change to an optional
 * listener. On each scroll it also works out whether the page bottom has been reached.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class CustomWebview extends WebView
{
	/**
	 * The default -2, like any value of 0 or less, means no cap; onMeasure trims the height only
	 * when maxHeight is positive.
	 */
	private int maxHeight = -2;
	
	private float lastTouchX = 0;
	private float lastTouchY = 0;
	
	private boolean canScrollDown = true;
	
	private CustomOnScrollListener scrollListener;
	
	public CustomTouchListener touchListener;
	
	public CustomWebview(Context context)
	{
		super(context);
		this.initWebView(context);
	}
	
	public CustomWebview(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.initWebView(context);
	}
	
	public CustomWebview(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.initWebView(context);
	}
	
	private void initWebView(Context context)
	{
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Runs after the normal measure, so the cap can only shorten the view. For example, a
		// measured height of 1500 px with maxHeight 600 becomes 600, and the width is unchanged.
		if(this.maxHeight > 0 && this.getMeasuredHeight() > this.maxHeight)
		{
			this.setMeasuredDimension(this.getMeasuredWidth(), this.maxHeight);
		}
	}
	
	public void setMaxHeight(int maxHeight)
	{
		this.maxHeight = maxHeight;
	}
	
	public interface CustomOnScrollListener
	{
		void onScroll(int x, int y, int oldX, int oldY);
	}
	
	public void setCustomOnScrollListener(CustomOnScrollListener scrollListener)
	{
		this.scrollListener = scrollListener;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		
		if(this.scrollListener != null)
		{
			this.scrollListener.onScroll(l, t, oldl, oldt);
		}
		
		// Pixels left below the visible area: the content height scaled to pixels, minus the
		// viewport's bottom edge. For example, content 1000 at scale 2.0 gives 2000; a height of
		// 800 plus a scroll top of 1200 leaves 0, so canScrollDown becomes false.
		float v = this.getContentHeight() * this.getScale() - (this.getHeight() + t);
		
		// 到底了
		if(v == 0)
		{
			this.canScrollDown = false;
		}
		else if(v != 0)
		{
			// 还没到底
			this.canScrollDown = true;
		}
	}
	
	public interface CustomTouchListener
	{
		void onTouch(MotionEvent ev,float x,float y);
	}
	
	public void setCustomTouchListener(CustomTouchListener touchListener)
	{
		this.touchListener = touchListener;
	}
	
	/**
	 * Passes each event to WebView's own handling unchanged.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		return super.onTouchEvent(ev);
	}
}
