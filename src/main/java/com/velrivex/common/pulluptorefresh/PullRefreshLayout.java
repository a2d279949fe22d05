package com.velrivex.common.pulluptorefresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrivex.utils.Utils;

/**
 * Pull to refresh: when the content is at its top, pulling down moves it down (at half the finger's
 * distance) and uncovers a refresh indicator behind it; let go past the final offset, the content
 * rests there, the indicator spins and the listener is told to refresh until setRefreshing(false).
 */
public class PullRefreshLayout extends ViewGroup {

	public interface OnRefreshListener {
		void onRefresh();

		/** The content's distance from its rest, in pixels, while it moves. */
		default void onPull(float distance) {
		}
	}

	private static final float DRAG_RATE = 0.5f;
	private static final int ANIM_STEPS = 12;

	private final ImageView refreshView;
	private RefreshDrawable drawable;
	private View target;
	private RecyclerView scrollTarget;
	private OnRefreshListener listener;
	private int finalOffset;
	private int currentOffset;
	private int loadingMarginTop;
	private Integer loadColor;
	private final int touchSlop;
	private float downY;
	private float lastY;
	private boolean dragging;
	private boolean refreshing;
	private boolean pullDisabled;

	public PullRefreshLayout(Context context) {
		this(context, null);
	}

	public PullRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		finalOffset = Utils.scaleDp(120);
		refreshView = new ImageView(context);
		drawable = new JaneDrawable(context, this);
		refreshView.setImageDrawable(drawable);
		addView(refreshView);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** The content's distance from its rest while refreshing, in pixels. */
	public int getFinalOffset() {
		return finalOffset;
	}

	/** Sets the refresh distance in dp. */
	public void setSpinnerFinalOffset(int dp) {
		finalOffset = Math.round(dp * getResources().getDisplayMetrics().density);
		drawable = new JaneDrawable(getContext(), this);
		drawable.setOffset(loadingMarginTop);
		if (loadColor != null) drawable.setColor(loadColor);
		refreshView.setImageDrawable(drawable);
	}

	/** Moves the indicator down, below a bar that covers the layout's top. */
	public void setLoadingMarginTop(int px) {
		loadingMarginTop = px;
		drawable.setOffset(px);
	}

	public void setLoadColor(int color) {
		loadColor = color;
		drawable.setColor(color);
	}

	/** With true, pulling down does nothing. */
	public void setNotPullDownRefresh(boolean disabled) {
		pullDisabled = disabled;
	}

	/** The list whose scroll position decides whether the content is at its top. */
	public void setRecyclerView(RecyclerView view) {
		scrollTarget = view;
	}

	private View content() {
		if (target == null) {
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) != refreshView) {
					target = getChildAt(i);
					break;
				}
			}
		}
		return target;
	}

	private boolean canContentScrollUp() {
		View v = scrollTarget != null ? scrollTarget : content();
		return v != null && v.canScrollVertically(-1);
	}

	@Override
	public void onViewRemoved(View child) {
		super.onViewRemoved(child);
		if (child == target) target = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft(), top = getPaddingTop();
		int w = r - l - getPaddingLeft() - getPaddingRight();
		int h = b - t - getPaddingTop() - getPaddingBottom();
		refreshView.layout(left, top, left + w, top + h);
		View v = content();
		if (v != null) {
			v.layout(left, top + currentOffset, left + w, top + h + currentOffset);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled() || pullDisabled || refreshing || canContentScrollUp()) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = lastY = ev.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (ev.getY() - downY > touchSlop) {
					lastY = ev.getY();
					dragging = true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) {
			return ev.getActionMasked() == MotionEvent.ACTION_DOWN && !pullDisabled && !refreshing
					&& !canContentScrollUp() && markDown(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				int to = Math.max(0, currentOffset + Math.round((ev.getY() - lastY) * DRAG_RATE));
				lastY = ev.getY();
				moveTo(Math.min(to, finalOffset * 2));
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				if (currentOffset >= finalOffset) {
					beginRefresh(true);
				} else {
					animateTo(0);
				}
				return true;
		}
		return true;
	}

	private boolean markDown(MotionEvent ev) {
		downY = lastY = ev.getY();
		dragging = true;
		return true;
	}

	private void moveTo(int offset) {
		int delta = offset - currentOffset;
		if (delta == 0) return;
		currentOffset = offset;
		View v = content();
		if (v != null) v.offsetTopAndBottom(delta);
		drawable.onPull(delta);
		if (listener != null) listener.onPull(currentOffset);
		invalidate();
	}

	/** Moves the content to the offset over a few frames. */
	private void animateTo(final int offset) {
		final int from = currentOffset;
		post(new Runnable() {
			int step;

			@Override
			public void run() {
				step++;
				moveTo(from + (offset - from) * step / ANIM_STEPS);
				if (step < ANIM_STEPS) postOnAnimation(this);
			}
		});
	}

	private void beginRefresh(boolean notify) {
		refreshing = true;
		animateTo(finalOffset);
		drawable.start();
		if (notify && listener != null) listener.onRefresh();
	}

	/** true shows the indicator spinning without telling the listener; false ends a refresh. */
	public void setRefreshing(boolean refreshing) {
		if (refreshing && !this.refreshing) {
			beginRefresh(false);
		} else if (!refreshing && this.refreshing) {
			this.refreshing = false;
			drawable.stop();
			animateTo(0);
		}
	}

	/** Shows the indicator and tells the listener to refresh, as a pull would. */
	public void startRefresh() {
		if (!refreshing) beginRefresh(true);
	}

	public void autoRefresh() {
		startRefresh();
	}

	/** Stops the indicator; the layout is not used afterwards. */
	public void release() {
		refreshing = false;
		drawable.stop();
		listener = null;
	}
}
