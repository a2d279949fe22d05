package com.velrivex.common.pulluptorefresh;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * The indicator a PullRefreshLayout shows above its content: told of each pull step and of where
 * the content stands, it animates between start and stop while refreshing.
 */
public abstract class RefreshDrawable extends Drawable implements Animatable {

	private final PullRefreshLayout refreshLayout;
	private final Context context;

	public RefreshDrawable(Context context, PullRefreshLayout layout) {
		this.context = context;
		this.refreshLayout = layout;
	}

	public Context getContext() {
		return context;
	}

	public PullRefreshLayout getRefreshLayout() {
		return refreshLayout;
	}

	/** How far the pull is, 0 to 1. */
	public abstract void setPercent(float percent);

	public abstract void setColorSchemeColors(int[] colors);

	/** The content moved by this many pixels (down positive). */
	public abstract void onPull(int offset);

	/** Where the indicator area starts, from the layout's top. */
	public void setOffset(int offset) {
		invalidateSelf();
	}

	/** The indicator's colour. */
	public void setColor(int color) {
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
