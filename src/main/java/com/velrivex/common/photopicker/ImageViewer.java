package com.velrivex.common.photopicker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.velrivex.common.circle.AnimImageViewer;

/**
 * The photo browsers' viewer: AnimImageViewer's paging and zooming, telling a load listener when
 * the picture shown changes (start) and when its bitmap is there (complete) or did not come
 * within 15 seconds (failed).
 */
public class ImageViewer extends AnimImageViewer {

	/** The browsers use either name for the completion and for the download progress. */
	public interface OnLoadListener {
		default void onLoadStart(ImageStore.ImageInfo image) {
		}

		default void onLoadProgress(int current, int total) {
		}

		default void onProgress(int current, int total) {
		}

		default void onLoadComplete(ImageStore.ImageInfo image, boolean success) {
		}

		default void onLoadFinish(ImageStore.ImageInfo image, boolean success) {
		}
	}

	private static final int POLL_MS = 50;
	private static final int TIMEOUT_MS = 15000;

	private final Handler main = new Handler(Looper.getMainLooper());
	private OnLoadListener imageLoadListener;
	private OnSwitchListener outerSwitchListener;
	/** Raised on each switch, so a poll of an earlier picture ends. */
	private int loadGeneration;

	public ImageViewer(Context context) {
		super(context);
		super.setSwitchListener(bridge);
	}

	public ImageViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setSwitchListener(bridge);
	}

	/** Whether the pictures are drawn in a circle. */
	public void init(boolean drawCircle) {
		setIsDrawCircle(drawCircle);
	}

	/** The browsers turn off an option button; this viewer draws none, so it stays off. */
	public void setOptionEnabled(boolean enabled) {
	}

	private boolean interactive = true;

	/** With false, a touch does no swipe or zoom: lifting the finger only clicks the view. */
	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	@Override
	public boolean dispatchTouchEvent(android.view.MotionEvent event) {
		if (interactive) {
			return super.dispatchTouchEvent(event);
		}
		if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
			performClick();
		}
		return true;
	}

	/** The browsers draw their own page indicator; this viewer draws none. */
	public void setShowIndicator(boolean show) {
	}

	/** A video's picture is its cover, shown as a still like any other picture. */
	public void setIsVideo(boolean video) {
	}

	public void setLoadListener(OnLoadListener listener) {
		imageLoadListener = listener;
	}

	@Override
	public void setSwitchListener(OnSwitchListener listener) {
		outerSwitchListener = listener;
	}

	private final OnSwitchListener bridge = new OnSwitchListener() {
		@Override
		public void onSwitch(ImageStore.ImageInfo image, int index) {
			if (outerSwitchListener != null) outerSwitchListener.onSwitch(image, index);
			watchLoad(image);
		}
	};

	private void watchLoad(final ImageStore.ImageInfo image) {
		final int gen = ++loadGeneration;
		if (imageLoadListener != null) imageLoadListener.onLoadStart(image);
		main.post(new Runnable() {
			int waited;

			@Override
			public void run() {
				if (gen != loadGeneration || imageLoadListener == null) return;
				boolean loaded = getCurBitmap() != null;
				if (loaded || waited >= TIMEOUT_MS) {
					imageLoadListener.onLoadComplete(image, loaded);
					imageLoadListener.onLoadFinish(image, loaded);
				} else {
					waited += POLL_MS;
					main.postDelayed(this, POLL_MS);
				}
			}
		});
	}
}
