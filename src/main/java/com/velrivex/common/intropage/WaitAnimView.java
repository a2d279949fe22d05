package com.velrivex.common.intropage;

import android.content.Context;
import android.view.View;

/**
 * The loading view of the intro pager; release stops what it shows.
 */
public class WaitAnimView extends View {
	public WaitAnimView(Context context) {
		super(context);
	}

	public void release() {
		clearAnimation();
		setVisibility(GONE);
	}
}
