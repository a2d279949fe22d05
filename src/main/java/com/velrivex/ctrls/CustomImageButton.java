/*
 * Composes a button from an image and a text label, both centered on top of each other in a frame.
 * Several View methods are redirected: setBackgroundResource sets the icon's image, and setAlpha
 * fades only the two children.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivex.utils.Utils;

public class CustomImageButton extends FrameLayout
{
	private ImageView icon;
	private TextView label;

	public CustomImageButton(@NonNull Context context)
	{
		this(context, null);
	}

	public CustomImageButton(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CustomImageButton(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	private void initViews(Context context)
	{
		icon = new ImageView(context);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.CENTER;
		// The theme filter is applied once here, so images set later go through the same
		// ImageView.
		Utils.applyThemeFilter(context, icon);
		addView(icon, flp);

		label = new TextView(context);
		flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.CENTER;
		addView(label, flp);
	}

	public void setText(String string)
	{
		label.setText(string);
	}

	/**
	 * The superclass constructor may call setAlpha before initViews has created the children; the
	 * null check skips that call. The frame's own alpha is never changed.
	 */
	@Override
	public void setAlpha(float value)
	{
		if (icon == null || label == null)
			return;
		icon.setAlpha(value);
		label.setAlpha(value);
	}

	public void setTextSize(int unit, float size)
	{
		label.setTextSize(unit, size);
	}

	/**
	 * Without a unit, TextView treats the size as sp.
	 */
	public void setTextSize(float size)
	{
		label.setTextSize(size);
	}

	public void setTextColor(int color)
	{
		label.setTextColor(color);
	}

	public void setTextColor(ColorStateList colorStateList)
	{
		label.setTextColor(colorStateList);
	}

	/**
	 * The image goes to the icon, so the frame itself gets no background.
	 */
	@Override
	public void setBackgroundResource(int resId)
	{
		icon.setImageResource(resId);
	}

	public void setGravity(int gravity)
	{
		label.setGravity(gravity);
	}
}
