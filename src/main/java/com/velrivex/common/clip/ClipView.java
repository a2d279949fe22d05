package com.velrivex.common.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.velrivex.utils.Utils;

/**
 * Shows a picture under a crop frame that the subclass draws and places: the picture is dragged,
 * pinched (between the scale that fills the frame and six times it) and flung, and the subclass
 * keeps it covering the frame. createClipBitmap renders what lies in the frame.
 */
public abstract class ClipView extends View {

	public interface OnLoadFinished {
		void onFinished();

		/** The picture could not be read. */
		void onBitmapInvalid();
	}

	protected int viewWidth;
	protected int viewHeight;
	protected int clipWidth;
	protected int clipHeight;
	/** The height of the page's bottom bar, which covers the view's bottom. */
	protected int bottomBarHeight;
	protected Bitmap bitmap;
	protected boolean bitmapLoaded;
	/** The picture's size as shown (scaled). */
	protected float bitmapWidth;
	protected float bitmapHeight;
	protected int originalWidth;
	protected int originalHeight;
	protected float currentScale;
	protected float minScale;
	protected float maxScale;
	protected float translateX;
	protected float translateY;
	protected Matrix matrix = new Matrix();
	protected Paint clipPaint = new Paint();
	protected Paint shadowPaint = new Paint();
	protected Paint borderPaint = new Paint();
	protected Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	protected int layerFlags = Canvas.ALL_SAVE_FLAG;
	protected PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	private OnLoadFinished loadListener;
	private GestureDetector gestures;
	private ScaleGestureDetector scaleGestures;
	private final Handler main = new Handler(Looper.getMainLooper());
	private Fling fling;

	public ClipView(Context context) {
		super(context);
		init(context);
	}

	public ClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		initSize();
		shadowPaint.setColor(0x99000000);
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(0xffffffff);
		borderPaint.setStrokeWidth(Math.max(1, Utils.scaleDp(2)));
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!bitmapLoaded || scaleGestures.isInProgress()) return false;
				translateX -= distanceX;
				translateY -= distanceY;
				constrainPosition(bitmapWidth, bitmapHeight);
				applyMatrix();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (!bitmapLoaded) return false;
				fling = new Fling(velocityX, velocityY);
				post(fling);
				return true;
			}
		});
		scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				if (!bitmapLoaded) return false;
				float to = Math.max(minScale, Math.min(maxScale, currentScale * detector.getScaleFactor()));
				float f = to / currentScale;
				// Scales about the fingers' focus.
				translateX = detector.getFocusX() - (detector.getFocusX() - translateX) * f;
				translateY = detector.getFocusY() - (detector.getFocusY() - translateY) * f;
				currentScale = to;
				bitmapWidth = originalWidth * currentScale;
				bitmapHeight = originalHeight * currentScale;
				constrainPosition(bitmapWidth, bitmapHeight);
				applyMatrix();
				return true;
			}
		});
	}

	/** Sets the default sizes; subclasses set their frame's here. */
	protected void initSize() {
		bottomBarHeight = Utils.scaleDp(120);
	}

	/** Fits the loaded picture to the frame and centres it; called once the view has a size. */
	protected abstract void initMatrix();

	/** The part of the picture within the frame, outputSize pixels wide. */
	public abstract Bitmap createClipBitmap(int outputSize);

	/** Keeps the picture, dx by dy as shown, covering the frame. */
	public abstract void constrainPosition(float dx, float dy);

	/** As constrainPosition during a fling; a clamp calls resetFling. */
	public abstract void constrainFlingPosition(float xv, float yv, float left, float right, float top, float bottom,
			double max, float dx, float dy);

	/** Ends the running fling, the picture having reached the frame's edge. */
	protected void resetFling(float xv, float yv, float left, float right, float top, float bottom, double max) {
		if (fling != null) {
			fling.stopped = true;
			fling = null;
		}
	}

	private void applyMatrix() {
		matrix.reset();
		matrix.postScale(currentScale, currentScale);
		matrix.postTranslate(translateX, translateY);
		invalidate();
	}

	/** Moves the picture with the fling's speed, slowing down, until it stops or reaches an edge. */
	private class Fling implements Runnable {
		float vx, vy;
		boolean stopped;

		Fling(float vx, float vy) {
			this.vx = vx;
			this.vy = vy;
		}

		@Override
		public void run() {
			if (stopped || !bitmapLoaded) return;
			translateX += vx / 60f;
			translateY += vy / 60f;
			constrainFlingPosition(vx, vy, translateX, translateX + bitmapWidth, translateY, translateY + bitmapHeight,
					Math.hypot(vx, vy), bitmapWidth, bitmapHeight);
			applyMatrix();
			vx *= 0.9f;
			vy *= 0.9f;
			if (!stopped && Math.hypot(vx, vy) > 50) postOnAnimation(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && fling != null) {
			fling.stopped = true;
			fling = null;
		}
		scaleGestures.onTouchEvent(event);
		gestures.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		boolean resized = viewWidth != right - left || viewHeight != bottom - top;
		viewWidth = right - left;
		viewHeight = bottom - top;
		if (resized && bitmapLoaded) {
			initMatrix();
			invalidate();
		}
	}

	public void setOnBitmapLoadFinishedListener(OnLoadFinished listener) {
		loadListener = listener;
	}

	/** Reads the picture on a background thread, turned upright; the listener hears the outcome. */
	public void setImage(final String path) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap b = path == null ? null : Utils.decodeSampledBitmap(path, 2048);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (b == null) {
							if (loadListener != null) loadListener.onBitmapInvalid();
							return;
						}
						bitmap = b;
						bitmapLoaded = true;
						initMatrix();
						invalidate();
						if (loadListener != null) loadListener.onFinished();
					}
				});
			}
		}).start();
	}

	/** Frees the picture. */
	public void release() {
		bitmapLoaded = false;
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
