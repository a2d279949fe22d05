package com.elnenor.beautymall.views.swiprecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter of a SwipeMenuRecyclerView: subclasses create each row's content view and its holder;
 * the list wraps the row with its menus. While swiping is disabled no row gets a menu.
 */
public abstract class SwipeMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private boolean swipeEnabled = true;

	public abstract View createContentView(ViewGroup parent, int viewType);

	public abstract RecyclerView.ViewHolder createContentViewHolder(View view, int viewType);

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createContentViewHolder(createContentView(parent, viewType), viewType);
	}

	public void setSwipeEnabled(boolean swipeEnabled) {
		this.swipeEnabled = swipeEnabled;
	}

	public boolean isSwipeEnabled() {
		return swipeEnabled;
	}
}
