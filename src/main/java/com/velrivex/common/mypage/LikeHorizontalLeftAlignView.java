package com.velrivex.common.mypage;

import android.content.Context;

/**
 * The liked-tags row: the same one-row layout as IMHorizontalLeftAlignView.
 */
public class LikeHorizontalLeftAlignView extends IMHorizontalLeftAlignView {
	public LikeHorizontalLeftAlignView(Context context) {
		super(context);
	}

	public int getLikeVisiableNum() {
		return getIMVisiableNum();
	}
}
