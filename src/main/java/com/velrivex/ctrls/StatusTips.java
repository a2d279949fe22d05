package com.velrivex.ctrls;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrivex.utils.Utils;

/**
 * The loading or failed state in the middle of a page: a spinner while loading; after a failure a
 * message that retries when tapped.
 */
public class StatusTips extends LinearLayout {

	public interface OnRetryListener {
		void onRetry();
	}

	public interface OnVisibleChangeListener {
		void onVisibleChange(boolean visible);
	}

	private final ProgressBar progress;
	private final TextView message;
	private OnRetryListener retryListener;
	private OnVisibleChangeListener visibleListener;

	public StatusTips(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		progress = new ProgressBar(context);
		addView(progress, new LayoutParams(Utils.scaleDp(60), Utils.scaleDp(60)));
		message = new TextView(context);
		message.setTextColor(0xff999999);
		message.setTextSize(14);
		message.setGravity(Gravity.CENTER);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = Utils.scaleDp(20);
		addView(message, lp);
		message.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (retryListener != null) {
					showLoading();
					retryListener.onRetry();
				}
			}
		});
		reset();
	}

	public void setOnRetryListener(OnRetryListener listener) {
		retryListener = listener;
	}

	public void setOnVisibleChangeListener(OnVisibleChangeListener listener) {
		visibleListener = listener;
	}

	@Override
	public void setVisibility(int visibility) {
		boolean changed = visibility != getVisibility();
		super.setVisibility(visibility);
		if (changed && visibleListener != null) visibleListener.onVisibleChange(visibility == VISIBLE);
	}

	public void showLoading() {
		progress.setVisibility(VISIBLE);
		message.setText("正在加载...");
		message.setClickable(false);
		setVisibility(VISIBLE);
	}

	public void showFail() {
		progress.setVisibility(GONE);
		message.setText("加载失败，点击重试");
		message.setClickable(true);
		setVisibility(VISIBLE);
	}

	/** Back to nothing shown. */
	public void reset() {
		progress.setVisibility(GONE);
		message.setText("");
		message.setClickable(false);
		setVisibility(GONE);
	}
}
