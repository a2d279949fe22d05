package com.elnenor.beautymall.views.swiprecyclerview;

/**
 * The clicked menu of one row: closes it again.
 */
public class SwipeMenuBridge {
	private final com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge bridge;

	SwipeMenuBridge(com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge bridge) {
		this.bridge = bridge;
	}

	public void closeMenu() {
		bridge.closeMenu();
	}
}
