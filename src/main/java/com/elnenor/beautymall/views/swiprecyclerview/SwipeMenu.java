package com.elnenor.beautymall.views.swiprecyclerview;

/**
 * The left or right menu of one row, as handed to a SwipeMenuCreator.
 */
public class SwipeMenu {
	private final com.yanzhenjie.recyclerview.swipe.SwipeMenu menu;

	SwipeMenu(com.yanzhenjie.recyclerview.swipe.SwipeMenu menu) {
		this.menu = menu;
	}

	public void addMenuItem(com.yanzhenjie.recyclerview.swipe.SwipeMenuItem item) {
		menu.addMenuItem(item);
	}
}
