package com.elnenor.beautymall.views.swiprecyclerview;

import android.content.Context;

/**
 * One button of a swipe menu; its setters chain.
 */
public class SwipeMenuItem extends com.yanzhenjie.recyclerview.swipe.SwipeMenuItem {
	public SwipeMenuItem(Context context) {
		super(context);
	}

	@Override
	public SwipeMenuItem setText(String text) {
		super.setText(text);
		return this;
	}

	@Override
	public SwipeMenuItem setTextColor(int value) {
		super.setTextColor(value);
		return this;
	}

	@Override
	public SwipeMenuItem setBackgroundColor(int value) {
		super.setBackgroundColor(value);
		return this;
	}

	@Override
	public SwipeMenuItem setWidth(int value) {
		super.setWidth(value);
		return this;
	}

	@Override
	public SwipeMenuItem setHeight(int value) {
		super.setHeight(value);
		return this;
	}
}
