package com.elnenor.beautymall.views.swiprecyclerview;

/**
 * Told of a click on a menu item. position is the row's adapter position, swipeDirection is
 * SwipeMenuRecyclerView.RIGHT_DIRECTION or LEFT_DIRECTION, menuPosition the item's index in its menu.
 */
public interface OnSwipeMenuItemClickListener {
	void onSwipeMenuItemClick(SwipeMenuBridge menuBridge, int position, int swipeDirection, int menuPosition);
}
