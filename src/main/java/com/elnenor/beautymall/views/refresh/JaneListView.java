/*
 * ListView that tells the pull-to-refresh container whether it is scrolled to its top, using
 * values it records from its own scroll callbacks. setAdapter registers the view as its own scroll
 * listener and keeps the adapter, so isAtTop needs setAdapter to have run first. isAtBottom always
 * answers false, so a pull-up never starts from this list.
 */
package com.elnenor.beautymall.views.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class JaneListView extends ListView implements AbsListView.OnScrollListener,Pullable{
	private BaseAdapter adapter;
	private int firstVisibleItem;
	private int visibleItemCount;
	private int totalItemCount;

	public JaneListView(Context context) {
		super(context);
	}

	public JaneListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JaneListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		setOnScrollListener(this);
		// The adapter must be a BaseAdapter, or this cast throws.
		this.adapter = (BaseAdapter) adapter;
	}
	@Override
	public boolean isAtTop() {
		// An empty list counts as being at the top, so pull-down still works with no rows.
		if(adapter.getCount() == 0){
			return true;
		}else if(firstVisibleItem == 0&&getChildAt(0)!=null){
			// firstVisibleItem is the value from the last onScroll call, and the first row must be
			// fully in view (top at or below 0).
			return getChildAt(0).getTop() >= 0;
		}
		return false;    // 没滑到ListView顶部  
	}
	@Override
	public boolean isAtBottom() {
		return false;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		this.totalItemCount = totalItemCount;
	}
}
