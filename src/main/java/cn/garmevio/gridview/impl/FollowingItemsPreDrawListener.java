/*
 * One-shot pre-draw hook that removes itself and then calls
 * gridView.animateFollowingItems(position); observer, position and gridView must be set
 * beforehand.
 */
package cn.garmevio.gridview.impl;

import android.view.ViewTreeObserver;

class FollowingItemsPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

	ViewTreeObserver observer;
	int position;
	AnimGridView gridView;
	
	@Override
	public boolean onPreDraw() {
		observer.removeOnPreDrawListener(this);
		gridView.animateFollowingItems(position);
		// Returning true lets the pending frame draw.
		return true;
	}

}
