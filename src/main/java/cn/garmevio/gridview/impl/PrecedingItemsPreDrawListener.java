/*
 * One-shot pre-draw hook that removes itself and then calls
 * gridView.animatePrecedingItems(position); observer, position and gridView must be set
 * beforehand.
 */
package cn.garmevio.gridview.impl;

import android.view.ViewTreeObserver;

class PrecedingItemsPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

	ViewTreeObserver observer;
	int position;
	AnimGridView gridView;
	
	@Override
	public boolean onPreDraw() {
		observer.removeOnPreDrawListener(this);
		gridView.animatePrecedingItems(position);
		// Returning true lets the pending frame draw.
		return true;
	}
}
