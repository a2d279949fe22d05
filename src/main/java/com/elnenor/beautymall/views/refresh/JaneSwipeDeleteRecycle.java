/*
 * SwipeMenuRecyclerView that tells the refresh container whether it is at its top, using the
 * layout manager kept from setLayoutManager. isAtTop assumes a LinearLayoutManager has been set
 * and does no null checks. isAtBottom always returns false, so only pull-down refresh is possible.
 */
package com.elnenor.beautymall.views.refresh;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.elnenor.beautymall.views.swiprecyclerview.SwipeMenuRecyclerView;

public class JaneSwipeDeleteRecycle extends SwipeMenuRecyclerView implements Pullable{
	private static final String TAG = JaneSwipeDeleteRecycle.class.getSimpleName();
	private RecyclerView.LayoutManager layoutManager;

	public JaneSwipeDeleteRecycle(Context context) {
		this(context, null);
	}

	public JaneSwipeDeleteRecycle(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public JaneSwipeDeleteRecycle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	public void setLayoutManager(RecyclerView.LayoutManager layout) {
		super.setLayoutManager(layout);
		layoutManager = layout;
	}
	@Override
	public boolean isAtTop() {
		//数据为空时是可以刷新的
		if(layoutManager.getItemCount()==0){
			return true;
		}
		// At position 0, the view counts as at the top only when the first child's top is not
		// above the view's top edge.
		if (((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() == 0) {
			return getChildAt(0).getTop() >= 0;
		}
		return false;
	}
	@Override
	public boolean isAtBottom() {
		return false;
	}
}
