package com.velrivex.ctrls.wrapheightgallery;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** One page of the gallery: a picture filling the page. */
public class ItemPage extends FrameLayout {

	private final ImageView imageView;

	public ItemPage(Context context) {
		super(context);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ImageView getChildView() {
		return imageView;
	}
}
