/*
 * Draws a vertical A–Z plus '#' index and reports the letter under the finger while it is touched.
 * onSizeChanged fixes the drawing height at 75% of the view height, and onDraw splits that height
 * evenly among the 27 labels and colours the selected one. dispatchTouchEvent maps the touch y to
 * a label index, notifies the listener, mirrors the letter into an optional TextView and redraws.
 * Lifting the finger clears the selection and hides that TextView.
 */
package com.velrivex.common.chatpage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velrivex.utils.Utils;
import com.garnefen.circle.PLog;

public class SideBar extends View
{
	// 触摸事件
	private OnTouchingLetterChangedListener touchListener;
	/**
	 * Static array of 27 labels; its length drives both the row height in onDraw and the index
	 * math in dispatchTouchEvent.
	 */
	public static String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
	/**
	 * -1 means no label is selected.
	 */
	private int selectedIndex = -1;
	private Paint paint = new Paint();
	private float textSize = Utils.scaleWidthPx(25);

	private int width;

	private int initialHeight = 0;
	
	public SideBar(Context context)
	{
		super(context);
		
	}

	
	public SideBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}


	public SideBar(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Fallback for when onSizeChanged has not yet set height: the full view height is then
		// used instead of 75% of it.
		if(height < 1)
		{
			height = getHeight();
			width = getWidth();
		}
		// With h = 1000, height is 750 and singleHeight = 750 / 27 = 27 by integer division.
		int singleHeight = height / letters.length;// 获取每一个字母的高度

		for(int i = 0; i < letters.length; i++)
		{
			paint.setColor(Color.rgb(153, 153, 153));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(textSize);

			// 选中的状态
			if(i == selectedIndex)
			{
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setFakeBoldText(true);
			}
			// x坐标等于中间-字符串宽度的一半.
			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			// Baseline of row i: with height 750 it is 27*i + 27 + 850/8 = 27*i + 133, so 'A' sits
			// at 133.
			float yPos = singleHeight * i + singleHeight + ((height + 100) / 8);
			canvas.drawText(letters[i], xPos, yPos, paint);
			paint.reset();// 重置画笔
		}

	}
	
	private int height;

	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		

	}

	private float heightRatio = 0.75f;
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		if(initialHeight < 1)
		{
			initialHeight = h;
		}
		// Drawing and touch both use this reduced height, e.g. h = 1000 gives 750.
		height = (int)(h * heightRatio);
		width = w;
		PLog.println("height == " + height);
		PLog.println("h == " + h);
		PLog.println("getHeight == " + getHeight());
	}
	
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		final int action = event.getAction();
		final float y = event.getY();// 点击y坐标
		// The band is centred: with getHeight() = 1000 and height = 750 the offset is 125, so y =
		// 500 gives 375 / 750 * 27 = 13.5, truncated to 13, the letter N.
		final int oldSelect = selectedIndex;
		final OnTouchingLetterChangedListener listener = touchListener;
		final int touchIndex = (int)((y - (getHeight() - height) / 2) / height * letters.length);// 点击y坐标所占总高度的比例*字母数组的长度就等于点击的字母索引.

		switch(action)
		{
			case MotionEvent.ACTION_UP:
				setBackgroundDrawable(new ColorDrawable(0x00000000));
				selectedIndex = -1;
				invalidate();
				if(mTextView != null)
				{
					mTextView.setVisibility(View.INVISIBLE);
				}
				break;

			// Every action other than ACTION_UP lands here, including down and move; the listener
			// fires only when the index changes, and indices outside 0..26 are ignored.
			default:
				if(oldSelect != touchIndex)
				{
					if(touchIndex >= 0 && touchIndex < letters.length)
					{
						if(listener != null)
						{
							listener.onLetterChanged(letters[touchIndex]);
						}
						if(mTextView != null)
						{
							mTextView.setText(letters[touchIndex]);
							mTextView.setVisibility(VISIBLE);
						}
						selectedIndex = touchIndex;
						invalidate();
					}
				}
				break;

		}
		// Returns true for every event, so the whole gesture stays with this view.
		return true;
	}

	private TextView mTextView;
	public void setTextView(TextView view)
	{
		mTextView = view;
	}
	
	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener)
	{
		this.touchListener = listener;
	}

	public interface OnTouchingLetterChangedListener
	{
		public void onLetterChanged(String s);
	}

}
