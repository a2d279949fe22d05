package com.elnenor.beautymall.views.swiprecyclerview;

/**
 * Builds the menus of one row when it is bound. Items added to leftMenu open on a swipe to the
 * right, items added to rightMenu on a swipe to the left; a menu left empty does not open.
 */
public interface SwipeMenuCreator {
	void createSwipeMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType);
}
