package com.velrivex.ctrls;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An image with rounded corners, an optional border, or drawn as an oval; the drawing is
 * makeramen's RoundedImageView's. Widths and radii are given in pixels.
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The border width in pixels (the library's int form takes a dimension resource). */
	@Override
	public void setBorderWidth(int px) {
		super.setBorderWidth((float) px);
	}
}
