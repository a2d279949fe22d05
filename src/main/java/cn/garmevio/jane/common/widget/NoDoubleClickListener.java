/*
 * Click listener that passes clicks to onDebouncedClick, dropping repeat clicks on the same view
 * that come within one second of the last accepted one.
 */
package cn.garmevio.jane.common.widget;

import android.view.View;

import java.util.Calendar;

public abstract class NoDoubleClickListener implements View.OnClickListener {
	private static final long CLICK_INTERVAL = 1000;      // 拒绝重复点击时长
	private long lastClickTime = 0l;
	private View lastView;

	@Override
	public void onClick(View view) {
		//限制多次重复点击
		long currentTime = Calendar.getInstance().getTimeInMillis();

		// A click on a different view always goes through; lastView is updated even when a click
		// is dropped.
		if (this.lastView != null && !this.lastView.equals(view)) {
			lastClickTime = currentTime;
			onDebouncedClick(view);
		} else if (currentTime - lastClickTime > CLICK_INTERVAL) {
			lastClickTime = currentTime;
			onDebouncedClick(view);
		}

		lastView = view;
	}

	/**
	 * 回调方法
	 */
	public abstract void onDebouncedClick(View view);
}
