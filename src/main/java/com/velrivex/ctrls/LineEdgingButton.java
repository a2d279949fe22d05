/*
 * A bordered button built from two rounded backgrounds. The frame's own background uses the line
 * colors, and padding equal to the line width lets it show as a ring around the inner label, whose
 * background uses the inside colors. Both layers are state drawables built from GradientDrawables
 * with the current radius. setRadius rebuilds both layers, while each color setter rebuilds only
 * its own. Every field starts at 0, so until a setter runs, any layer built uses color 0 and
 * radius 0.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velrivex.utils.Utils;

public class LineEdgingButton extends FrameLayout
{
	private TextView label;
	private int lineColor;
	private int lineColorPressed;
	private float radius;
	private int insideColor;
	private int insideColorPressed;
	private int lineWidth;

	public LineEdgingButton(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public LineEdgingButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	public LineEdgingButton(Context context)
	{
		super(context);
		initView(context);
	}

	private void initView(Context context)
	{
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		addView(label, params);
	}

	public void setLineColor(int lineColor, int lineColorPressed)
	{
		this.lineColor = lineColor;
		this.lineColorPressed = lineColorPressed;
		// Uses the radius stored at the time of the call. A later setRadius rebuilds this layer
		// with the stored colors.
		setBackgroundDrawable(Utils.createStateDrawable2(getContext(), createCornerDrawable(this.lineColor, radius), createCornerDrawable(this.lineColorPressed, radius)));
	}

	/**
	 * Pads all four sides equally so the label is inset and the line-colored background shows
	 * around it; a width of 3 leaves a 3 px ring.
	 */
	public void setLineWitdth(int width)
	{
		lineWidth = width;
		setPadding(lineWidth, lineWidth, lineWidth, lineWidth);
	}

	public void setRadius(float radius)
	{
		this.radius = radius;
		setBackgroundDrawable(Utils.createStateDrawable2(getContext(), createCornerDrawable(lineColor, radius), createCornerDrawable(lineColorPressed, radius)));
		// The inner layer is rebuilt with the same radius, so its corners follow the outer ones.
		label.setBackgroundDrawable(Utils.createStateDrawable2(getContext(), createCornerDrawable(insideColor, radius), createCornerDrawable(insideColorPressed, radius)));
	}

	/**
	 * Sets the pressed color equal to the normal one, so the inner layer does not change when
	 * pressed.
	 */
	public void setInsideColor(int normal)
	{
		insideColor = normal;
		insideColorPressed = normal;
		label.setBackgroundDrawable(Utils.createStateDrawable2(getContext(), createCornerDrawable(insideColor, radius), createCornerDrawable(insideColor, radius)));
	}

	public void setInsideColor(int normal, int pressed)
	{
		insideColor = normal;
		insideColorPressed = pressed;
		label.setBackgroundDrawable(Utils.createStateDrawable2(getContext(), createCornerDrawable(insideColor, radius), createCornerDrawable(insideColorPressed, radius)));
	}

	public void setText(String text)
	{
		label.setText(text);
		label.invalidate();
	}

	public void setSingleLine()
	{
		label.setSingleLine();
		label.setEllipsize(TextUtils.TruncateAt.END);
	}

	public CharSequence getText()
	{
		return label.getText();
	}

	public void setTextLeftRightPadding(int padding)
	{
		label.setPadding(padding, 0, padding, 0);
	}

	public void setTextGravity(int textGravity)
	{
		label.setGravity(textGravity);
		label.invalidate();
	}

	/**
	 * Utils.createColorStateList2 builds a normal/pressed color list from the two values.
	 */
	public void setTextColor(int normal, int pressed)
	{
		label.setTextColor(Utils.createColorStateList2(normal, pressed));
	}

	/**
	 * The size is read as dp.
	 */
	public void setTextSize(float size)
	{
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}

	/**
	 * Builds a new drawable on every call, so no two state lists or views share one instance.
	 */
	private GradientDrawable createCornerDrawable(int color, float radius)
	{
		GradientDrawable normal = new GradientDrawable();
		normal.setCornerRadius(radius);
		normal.setColor(color);
		return normal;
	}
}
