/*
 * Image view that swaps between a normal and a selected image, each given as an Integer drawable
 * resource id or a String file path. HelpPager uses it for page indicators. selected tracks which
 * image is showing, so the show methods reload only on a change.
 */
package com.velrivex.common.intropage;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

public class StatusButton extends ImageView
{
	protected boolean selected;
	// Integer resource id or String file path
	protected Object normalImage;
	// Integer resource id or String file path
	protected Object selectedImage;

	public StatusButton(Context context)
	{
		super(context);
		initState();
	}

	public StatusButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initState();
	}

	public StatusButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initState();
	}

	protected void initState()
	{
		selected = false;
	}

	/**
	 * Shows the normal image and clears selected, whatever was shown before.
	 */
	public void setImages(Object normal, Object select, ScaleType st)
	{
		setScaleType(st);
		normalImage = normal;
		selectedImage = select;
		loadImage(normalImage);
		selected = false;
	}

	public void showNormal()
	{
		if (selected)
		{
			loadImage(normalImage);
			selected = false;
		}
	}

	public void showSelected()
	{
		if (!selected)
		{
			loadImage(selectedImage);
			selected = true;
		}
	}

	public boolean isActive()
	{
		return selected;
	}

	/**
	 * Returns false and leaves the image unchanged for null or any other type. A path is decoded
	 * with BitmapFactory on the calling thread.
	 */
	protected boolean loadImage(Object img)
	{
		boolean success = false;

		if (img != null)
		{
			if (img instanceof Integer)
			{
				setImageResource(((Integer) img).intValue());
				success = true;
			}
			else if (img instanceof String)
			{
				setImageBitmap(BitmapFactory.decodeFile((String) img));
				success = true;
			}
		}
		return success;
	}
}
