package cn.garmevio.PickImages;

import android.graphics.Bitmap;

/**
 * Holds the callback through which AsynImageLoader hands on each picture it has loaded.
 */
public class AsynImage {

	public interface ImageLoaderCallback {
		void onImageLoaded(String url, Bitmap bitmap);
		void onLoadFailed(String url, Throwable exception);
	}
}
