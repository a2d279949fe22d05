package cn.garmevio.PickImages;

import android.graphics.Bitmap;

/**
 * A loaded picture with the path (or address) it was loaded under.
 */
public class ImgAndPath {
	private String path;
	private Bitmap bitmap;

	public ImgAndPath(String path, Bitmap bitmap) {
		this.path = path;
		this.bitmap = bitmap;
	}

	public String getPath() {
		return path;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
