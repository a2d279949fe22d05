/*
 * Swaps the image at one index. It drops the cached render, releases the source and effect
 * bitmaps, reprocesses the new image, renders it again when caching is on, and asks the UI handler
 * to redraw.
 */
package cn.garmevio.puzzle;

import android.graphics.Bitmap;

import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.puzzle.info.PolygonImageInfo;

class ReplaceImageRunnable implements Runnable {
	
	final PolygonPuzzlesView view;
	
	final int index;
	final RotationImg image;
	
	ReplaceImageRunnable(PolygonPuzzlesView polygonPuzzlesView, int index, RotationImg image) {
		view = polygonPuzzlesView;
		this.index = index;
		this.image = image;
	}
	
	public void run()
	{
		Bitmap bitmap = view.bitmapCache.get(index);
		// This first removal happens only when caching is on and is done outside the cache lock.
		if ((this.view.useBitmapCache) && (bitmap != null) && (!bitmap.isRecycled())){
			bitmap.recycle();
			view.bitmapCache.remove(index);
		}
		PolygonImageInfo info = this.view.imageInfos[index];
		if (info != null) {
			info.img = image;

			XqBitmapManager.release(info.bmp);
			info.bmp = null;

			XqBitmapManager.release(info.bmpEff);
			info.bmpEff = null;

			// The cache is checked again under its own lock, whatever the caching flag, so no
			// recycled bitmap stays mapped to this index.
			synchronized (view.bitmapCache) {
				Bitmap bmp = view.bitmapCache.get(index);
				if ((bmp != null) && (!bmp.isRecycled()))
				{
					bmp.recycle();
					view.bitmapCache.remove(index);
				}
			}

			view.processImage(info, true, true);
			if (view.useBitmapCache){
				view.startRenderThread(index);
			}
			if (view.uiHandler != null){
				// Message 25 makes UiHandler drop pending duplicates and invalidate once.
				view.uiHandler.obtainMessage(25).sendToTarget();
			}
		}
		// This is cleared even when the slot's info is null.
		view.replaceThread = null;
	}
}
