/*
 * A button built from an icon and a text label inside an inner LinearLayout, laid out horizontally
 * by default. The setters adjust the icon, the label and their layout params, and the orientation
 * and gravity overrides act on the inner layout rather than on this view. On touch it swaps the
 * icon between the normal and pressed bitmaps and, where set, the background and text colours;
 * this view's own onTouchEvent then handles the touch.
 */
package com.velrivex.common.chatpage;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IconButton extends LinearLayout {
	private LinearLayout container;
	private ImageView icon;
	private TextView label;
	/**
	 * Either bitmap may be null, in which case the icon shows nothing in that state.
	 */
	private Bitmap normalImage = null, pressedImage = null;
	/**
	 * -1 for a background colour and 0 for a text colour mean not set, and dispatchTouchEvent then
	 * leaves that colour unchanged.
	 */
	private int pressedBgColor = -1, normalBgColor = -1;
	private int pressedTextColor = 0, normalTextColor = 0;

	public IconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public IconButton(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		rlp.gravity = Gravity.CENTER;
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container, rlp);
		
		LayoutParams ivLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		ivLp.gravity = Gravity.CENTER;
		icon = new ImageView(context);
		container.addView(icon, ivLp);
		icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		LayoutParams tvLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		tvLp.gravity = Gravity.CENTER;
		label = new TextView(context);
		container.addView(label, tvLp);
	}

	/**
	 * Shows the normal image at once; the pressed image appears only during a touch.
	 */
	public void setButtonImage(Bitmap normal, Bitmap pressed) {
		this.normalImage = normal;
		this.pressedImage = pressed;
		icon.setImageBitmap(normal);
	}

	/**
	 * Decodes both resources on each call.
	 */
	public void setButtonImage(int normalResId, int pressedResId) {
		this.normalImage = BitmapFactory.decodeResource(getResources(), normalResId);
		this.pressedImage = BitmapFactory.decodeResource(getResources(), pressedResId);
		icon.setImageBitmap(normalImage);
	}

	public void setText(String text) {
		label.setText(text);
	}
	
	/**
	 * 设置文字在控件中的偏左的位置
	 */
	public void setTextMarginLeft(int margin_left) {
		// The cast to LinearLayout.LayoutParams holds because label was added to container, which
		// is a LinearLayout.
		LayoutParams lp = (LayoutParams) label.getLayoutParams();
		lp.leftMargin = margin_left;
		label.setLayoutParams(lp);
		label.invalidate();
	}
	
	/**
	 * 设置图标在控件中的偏左的位置
	 */
	public void setIconMarginLeft(int margin_left) {
		LayoutParams lp = (LayoutParams) icon.getLayoutParams();
		lp.leftMargin = margin_left;
		icon.setLayoutParams(lp);
		icon.invalidate();
	}
	
	/**
	 * 设置图标和文字的排版方式，默认水平方向
	 */
	@Override
	public void setOrientation(int orientation) {
		// The null check matters because LinearLayout's constructor can call this from layout
		// attributes before initView has created container.
		if (container != null) {
			container.setOrientation(orientation);
		}
	}
	
	@Override
	public void setGravity(int gravity) {
		if (container != null) {
			container.setGravity(gravity);
			container.requestLayout();
		}
	}
	
	@Override
	public void setMinimumWidth(int size) {
		container.setMinimumWidth(size);
	}
	
	/**
	 * 设置图标和文字的间距为space（单位：像素）
	 */
	public void setSpace(int space) {
		// Replaces the icon's layout params with fresh wrap-content ones, which drops the centre
		// gravity and any size or left margin set earlier. Call it before setIconSize or
		// setIconMarginLeft.
		LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp.rightMargin = space;
		icon.setLayoutParams(lp);
	}

	public void setTextColor(int color) {
		label.setTextColor(color);
	}
	
	public void setTextColor(ColorStateList color) {
		label.setTextColor(color);
	}
	
	/**
	 * 设置文字相对自身控件的位置
	 */
	public void setTextGravity(int gravity){
		label.setGravity(gravity);
	}
	
	/**
	 * 设置文字的上边距
	 */
	public void setTextMarginTop(int margin_top) {
		if(label != null){
			LayoutParams lp = (LayoutParams) label.getLayoutParams();
			lp.topMargin = margin_top;
			label.setLayoutParams(lp);
			label.invalidate();
		}
		
	}

	/**
	 * 单位是SP
	 */
	public void setTextSize(int sp) {
		label.setTextSize(sp);
	}
	
	/**
	 * 按指定单位设置文字大小
	 */
	public void setTextSize(int unit, int size) {
		label.setTextSize(unit, size);
	}

	public void setOnTouchColor(int pressedColor, int normalColor) {
		pressedBgColor = pressedColor;
		normalBgColor = normalColor;
	}

	public void setOnTouchTextColor(int pressedColor, int normalColor) {
		pressedTextColor = pressedColor;
		normalTextColor = normalColor;
	}
	
	public void setIconBackgroundDrawable(Drawable drawable) {
		icon.setBackgroundDrawable(drawable);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Down shows the pressed state, and up or cancel restores the normal one; moves in between
		// change nothing.
		if (action == MotionEvent.ACTION_DOWN) {
			icon.setImageBitmap(pressedImage);
			if (pressedBgColor != -1) {
				this.setBackgroundColor(pressedBgColor);
			}
			if (pressedTextColor != 0) {
				label.setTextColor(pressedTextColor);
			}
		}if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			icon.setImageBitmap(normalImage);
			if (normalBgColor != -1) {
				this.setBackgroundColor(normalBgColor);
			}
			if (normalTextColor != 0) {
				label.setTextColor(normalTextColor);
			}
		}
		// Because the result comes from this view's own onTouchEvent, the event is not dispatched
		// to the icon or label, and the whole button handles the click itself.
		return super.onTouchEvent(event);

	}
	
	/**
	 * Gives the icon an explicit size, and the CENTER_INSIDE scale type set in initView then fits
	 * the bitmap within it.
	 */
	public void setIconSize(int width, int height) {
		LayoutParams lp = (LayoutParams) icon.getLayoutParams();
		lp.width = width;
		lp.height = height;
		icon.setLayoutParams(lp);
		icon.invalidate();
	}
	
}
