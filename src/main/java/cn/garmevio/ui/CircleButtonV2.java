/*
 * Wraps one centered ImageView that swaps between two image resources to show a checked or
 * unchecked state. A tap never changes the flag. It only reports the current value to the
 * listener, so the listener must call setCheck itself to toggle. Reading and setting the id both
 * act on the inner image.
 */
package cn.garmevio.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class CircleButtonV2 extends LinearLayout
{
	CircleButtonV2$OnCkickInterface clickListener;
	private ImageView image;
	private int normalResId;
	private int checkedResId;
	private int viewId;
	boolean checked = false;

	public CircleButtonV2(Context context, int _normalResId, int _checkedResId)
	{
		super(context);
		this.normalResId = _normalResId;
		this.checkedResId = _checkedResId;

		setGravity(Gravity.CENTER);
		addImage(normalResId, checkedResId);
	}

	private void addImage(int _normalResId, int _checkedResId)
	{
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		image = new ImageView(getContext());
		image.setImageResource(_normalResId);
		addView(image, params);
	}

	public void setClickListener(final CircleButtonV2$OnCkickInterface _clickListener)
	{
		this.clickListener = _clickListener;
		// The listener is attached to the inner image, so taps on the surrounding layout are not
		// reported.
		if(image != null)
		{
			image.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(clickListener != null)
					{
						clickListener.onCheckChanged(CircleButtonV2.this, checked);
					}
				}
			});
		}
	}

	public boolean isChecked()
	{
		return checked;
	}

	@Override
	public int getId()
	{
		// Returns the inner image's id, which is where setId stores it.
		return image.getId();
	}

	public void setCheck(boolean _checked)
	{
		if(_checked)
		{
			image.setImageResource(checkedResId);
			this.checked = _checked;
		}
		else
		{
			image.setImageResource(normalResId);
			this.checked = _checked;
		}
	}

	public void setChildMargin(int left, int top, int right, int bottom)
	{
		if(image != null)
		{
			// The cast holds because addImage added the image with LinearLayout params.
			LinearLayout.LayoutParams layoutParams = (LayoutParams)image.getLayoutParams();
			if(layoutParams != null)
			{
				// Zero means "leave this margin as is", so no margin can be reset to 0 here; for
				// example (0, 10, 0, 0) changes only the top margin.
				if(left != 0)
				{
					layoutParams.leftMargin = left;
				}
				if(top != 0)
				{
					layoutParams.topMargin = top;
				}
				if(right != 0)
				{
					layoutParams.rightMargin = right;
				}
				if(bottom != 0)
				{
					layoutParams.bottomMargin = bottom;
				}
				// Setting the params again requests a new layout, so the margin changes take
				// effect.
				image.setLayoutParams(layoutParams);
			}
		}
	}

	@Override
	public void setId(int id)
	{
		// super.setId is not called, so the id goes only to the inner image.
		this.viewId = id;
		image.setId(viewId);
	}

	public void setRes(int resId)
	{
		// The checked flag is left alone, so the next setCheck replaces this image.
		image.setImageResource(resId);
	}
}
