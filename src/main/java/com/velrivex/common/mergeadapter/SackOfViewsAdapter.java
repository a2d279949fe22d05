package com.velrivex.common.mergeadapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over given views, one row each, shown as they are. Its rows are not enabled
 * (not clickable); each row has its own view type, so a list never recycles one into another.
 */
public class SackOfViewsAdapter extends BaseAdapter {

	private final List<View> views;

	public SackOfViewsAdapter(List<View> views) {
		this.views = new ArrayList<View>(views);
	}

	public boolean hasView(View view) {
		return views.contains(view);
	}

	public void removeView(int position) {
		views.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object getItem(int position) {
		return views.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return Math.max(1, views.size());
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return views.get(position);
	}
}
