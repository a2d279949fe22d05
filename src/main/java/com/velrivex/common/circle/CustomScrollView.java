/*
 * A ScrollView that reports scroll changes to one ScrollViewListener and can have touch scrolling
 * switched off. onTouchEvent records the view as touchedView, and onScrollChanged passes that
 * field to the listener. It is therefore null for any scroll before a touch event first reaches
 * this view.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
	private CustomScrollView touchedView;

	private boolean scrollable = true;
	private ScrollViewListener scrollListener;

	private Context context;

	public CustomScrollView(Context context) {
		super(context);
		this.context = context;
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		touchedView = this;
		return super.onTouchEvent(ev);
	}

	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		
		if(scrollListener != null){
			this.scrollListener.onScrollPositionChanged(touchedView, l, t, oldl, oldt);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
		// The listener returns true while scrolling is off, which consumes the touch before
		// onTouchEvent runs. Each call replaces the previous touch listener.
		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return !CustomScrollView.this.scrollable;
			}
		});
	}

	public interface ScrollViewListener {
		void onScrollPositionChanged(CustomScrollView scrollView, int x, int y,
				int oldx, int oldy);
	}

	public void setScrollViewListener(ScrollViewListener listener) {
		this.scrollListener = listener;
	}
}
