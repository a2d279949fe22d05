package com.velrivex.common.friendpage;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/** The vertical list layout of the community feeds. */
public class WrapperLinearLayoutManager extends LinearLayoutManager {
	public WrapperLinearLayoutManager(Context context) {
		super(context);
	}
}
