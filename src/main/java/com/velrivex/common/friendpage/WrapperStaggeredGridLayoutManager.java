package com.velrivex.common.friendpage;

import android.support.v7.widget.StaggeredGridLayoutManager;

/** The staggered grid layout of the topic pages. */
public class WrapperStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
	public WrapperStaggeredGridLayoutManager(int spanCount, int orientation) {
		super(spanCount, orientation);
	}
}
