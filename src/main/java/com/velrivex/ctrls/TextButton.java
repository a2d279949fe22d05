/*
 * Stacks a centered TextView label over a centered ImageButton from this package inside a
 * FrameLayout, so one image and one text act as a single control. Every constructor runs init, so
 * both children exist before any setter is used. Setters pass each property to the child that owns
 * it, and clicks on the inner button are re-reported with this TextButton as the source view.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class TextButton extends FrameLayout
{
	private ImageButton button;
	private TextView label;

	public TextButton(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public TextButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public TextButton(Context context)
	{
		super(context);
		init(context);
	}

	/**
	 * The button is added first and the label second, so the label draws on top of it. The label
	 * is kept non-clickable so taps fall through to the button.
	 */
	private void init(Context context)
	{
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		button = new ImageButton(context);
		addView(button, layoutParams);

		layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		label = new TextView(context);
		addView(label, layoutParams);
		label.setClickable(false);
	}
	
	@Override
	public void setOnClickListener(final OnClickListener listener)
	{
		// A null listener is ignored, so any listener set earlier stays on the button.
		if(listener != null)
		{
			button.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					listener.onClick(TextButton.this);
				}
			});
		}
	}
	
	/**
	 * Applies the same width and height to the inner button, whose image is stretched with FIT_XY,
	 * and to this view. This view's own params stay null until it has a parent, and in that case
	 * only the button changes.
	 */
	public void setSize(int width, int height)
	{
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)button.getLayoutParams();
		if(layoutParams != null)
		{
			layoutParams.width = width;
			layoutParams.height = height;
			button.setLayoutParams(layoutParams);
			button.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		
		ViewGroup.LayoutParams fp = this.getLayoutParams();
		if(fp != null)
		{
			fp.width = width;
			fp.height = height;
			this.setLayoutParams(fp);
		}
	}
	
	public void setButtonImage(int resource, int pressedResource)
	{
		button.setButtonImage(resource, pressedResource);
	}
	
	public void setTextSize(int size)
	{
		label.setTextSize(size);
	}
	
	public void setTextColor(int color)
	{
		label.setTextColor(color);
	}
	
	public void setText(String text)
	{
		label.setText(text);
	}
}
