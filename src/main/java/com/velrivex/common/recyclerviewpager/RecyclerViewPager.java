package com.velrivex.common.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * A RecyclerView that turns page by page, each item one page: a fling or drag settles on one
 * page, and the listeners hear the page change.
 */
public class RecyclerViewPager extends RecyclerView {

	public interface OnPageChangedListener {
		void onPageChanged(int oldPosition, int newPosition);
	}

	private final ArrayList<OnPageChangedListener> listeners = new ArrayList<OnPageChangedListener>();
	private final PagerSnapHelper snapHelper = new PagerSnapHelper();
	private int currentPosition;

	public RecyclerViewPager(Context context) {
		this(context, null);
	}

	public RecyclerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		snapHelper.attachToRecyclerView(this);
		addOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (newState == SCROLL_STATE_IDLE) pageShown();
			}
		});
	}

	public void addOnPageChangedListener(OnPageChangedListener listener) {
		listeners.add(listener);
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	@Override
	public void scrollToPosition(int position) {
		super.scrollToPosition(position);
		post(new Runnable() {
			@Override
			public void run() {
				pageShown();
			}
		});
	}

	private void pageShown() {
		if (getLayoutManager() == null) return;
		View snapped = snapHelper.findSnapView(getLayoutManager());
		if (snapped == null) return;
		int position = getChildAdapterPosition(snapped);
		if (position != NO_POSITION && position != currentPosition) {
			int old = currentPosition;
			currentPosition = position;
			for (OnPageChangedListener l : new ArrayList<OnPageChangedListener>(listeners)) {
				l.onPageChanged(old, position);
			}
		}
	}
}
