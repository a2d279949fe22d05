/*
 * GridView that reports the full height of all its rows and swallows drag moves, so it can sit
 * inside a scrolling parent that does the scrolling.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class MyGridView extends GridView
{
	public MyGridView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public MyGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MyGridView(Context context)
	{
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// A measure spec keeps its mode in the top two bits, so the size is shifted into 30 bits;
		// AT_MOST with that bound lets the grid measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Consuming ACTION_MOVE stops the grid from scrolling, while down and up still pass
		// through so item taps work.
		if(ev.getAction() == MotionEvent.ACTION_MOVE)
		{
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
