package com.velrivex.common.mypage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right in one row. A child that does not fit in the width is not
 * shown; getIMVisiableNum tells how many are shown.
 */
public class IMHorizontalLeftAlignView extends ViewGroup {
	private int visibleNum;

	public IMHorizontalLeftAlignView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = getPaddingLeft();
		int right = r - l - getPaddingRight();
		visibleNum = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			if (visibleNum == i && x + w <= right) {
				child.layout(x, getPaddingTop(), x + w, getPaddingTop() + child.getMeasuredHeight());
				x += w;
				visibleNum++;
			} else {
				child.layout(0, 0, 0, 0);
			}
		}
	}

	public int getIMVisiableNum() {
		return visibleNum;
	}
}
