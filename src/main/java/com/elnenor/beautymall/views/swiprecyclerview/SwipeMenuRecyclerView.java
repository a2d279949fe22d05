package com.elnenor.beautymall.views.swiprecyclerview;

import android.content.Context;
import android.util.AttributeSet;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;

/**
 * RecyclerView whose rows open menus on a sideways swipe, built on the served recyclerview-swipe
 * library; this package's creator and click listener are handed on to it.
 */
public class SwipeMenuRecyclerView extends com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView {
	public static final int RIGHT_DIRECTION = 0;
	public static final int LEFT_DIRECTION = 1;

	public SwipeMenuRecyclerView(Context context) {
		this(context, null);
	}

	public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The served view takes its click listener only before setAdapter; this one forwards to
		// whatever listener is set later.
		super.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
			@Override
			public void onItemClick(com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge bridge) {
				if (itemClickListener == null) return;
				int direction = bridge.getDirection()
						== com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView.LEFT_DIRECTION
						? LEFT_DIRECTION : RIGHT_DIRECTION;
				itemClickListener.onSwipeMenuItemClick(new SwipeMenuBridge(bridge), bridge.getAdapterPosition(),
						direction, bridge.getPosition());
			}
		});
	}

	private OnSwipeMenuItemClickListener itemClickListener;

	public void setSwipeMenuCreator(final SwipeMenuCreator creator) {
		super.setSwipeMenuCreator(new com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator() {
			@Override
			public void onCreateMenu(com.yanzhenjie.recyclerview.swipe.SwipeMenu leftMenu,
					com.yanzhenjie.recyclerview.swipe.SwipeMenu rightMenu, int viewType) {
				if (getOriginAdapter() instanceof SwipeMenuAdapter
						&& !((SwipeMenuAdapter) getOriginAdapter()).isSwipeEnabled()) {
					return;
				}
				creator.createSwipeMenu(new SwipeMenu(leftMenu), new SwipeMenu(rightMenu), viewType);
			}
		});
	}

	public void setSwipeMenuItemClickListener(final OnSwipeMenuItemClickListener listener) {
		itemClickListener = listener;
	}

	public void closeOpenedMenu() {
		smoothCloseMenu();
	}
}
