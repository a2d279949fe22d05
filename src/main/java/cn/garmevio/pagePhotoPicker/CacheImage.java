/*
 * Holds one folder row's cache entry: three thumbnail slots, plus a flag set once a loader claims
 * it.
 */
package cn.garmevio.pagePhotoPicker;

import android.graphics.Bitmap;

class CacheImage {
	final FolderPage owner;
	public ListItemInfo info;
	public Bitmap[] bitmaps;
	public boolean decoded;
	
	CacheImage(FolderPage owner){
		this.owner = owner;
		bitmaps = new Bitmap[3];
		decoded = false;
	}
}
