/*
 * Plays an animated image by cycling the frames of a GifResource on a background thread and
 * redrawing the view for each frame. Images load asynchronously through GifLoader, and
 * setGifResource stores the result, records its size for onMeasure and starts the draw thread once
 * the view is attached and not paused. Attach, visibility, detach, pause and resume start or stop
 * that thread. The thread advances frameIndex under the lock of the resource's frame list, stores
 * the bitmap in currentFrame, posts an invalidate and sleeps for the frame's delay, and onDraw
 * stretches currentFrame over the whole view.
 */
package com.velrivex.common.gifview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.velrivex.utils.Utils;

public class GifView extends View {

	/**
	 * Written by the draw thread and read by onDraw on the UI thread; while null, nothing is
	 * drawn.
	 */
	private Bitmap currentFrame = null;
	
	/**
	 * Cleared by release(); the draw loop exits when it is false, and no code here sets it back to
	 * true.
	 */
	private boolean active = true;
	private boolean paused = false;
	private GifResource gifResource = null;
	/**
	 * Guards startThread; cleared by stopThread, or by the draw thread itself when it ends without
	 * having been stopped.
	 */
	private boolean threadRunning = false;
	private Rect drawRect = new Rect();
	/**
	 * Turns on anti-aliasing and bitmap filtering, since onDraw scales the frame to the view's
	 * size.
	 */
	private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	/**
	 * nextFrame increments before reading, so with 3 frames the order shown is 1, 2, 0, 1 and so
	 * on.
	 */
	private int frameIndex = 0;
	private boolean attached = false;
	/**
	 * Stays -1 until a valid resource arrives; the gif-based branches of onMeasure need both
	 * values above 0.
	 */
	private int gifWidth = -1;
	private int gifHeight = -1;
	
	private GifView.DrawRunnable drawRunnable = null;
	
	///////////////////
	
	public GifView(Context context)
	{
		super(context);
	}
	
	public GifView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public GifView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	///////////////////
	
	public void setImageResource(int id)
	{
		// Clearing first blanks the view and stops the thread while the new image loads.
		this.setGifResource(null);
		GifLoader loader = new GifLoader();
		loader.load(this.getResources(), id, 2, new GifLoader.GifLoaderListener() {
			@Override public void onLoaded(final GifResource res)
			{
				GifView.this.setGifResource(res);
			}
			@Override public void onUpdated(GifResource res)
			{
			}
		});
	}
	
	public void setImageFile(String file)
	{
		this.setGifResource(null);
		GifLoader loader = new GifLoader();
		loader.load(file, 2, new GifLoader.GifLoaderListener() {
			@Override public void onLoaded(final GifResource res)
			{
				GifView.this.setGifResource(res);
			}
			@Override public void onUpdated(GifResource res)
			{
			}
		});
	}
	
	public void setGifResource(GifResource res)
	{
		this.gifResource = res;
		
		if(this.gifResource != null && this.gifResource.isValid())
		{
			// Only asks for a new layout when the image's size differs from the last valid
			// resource's.
			if(gifWidth != res.width || gifHeight != res.height)
			{
				gifWidth = res.width;
				gifHeight = res.height;
				requestLayout(); //View will only request a layout when the size of the View is changed
			}
			
			// When paused or not attached, the thread is started later by resume() or
			// onAttachedToWindow().
			if(!paused)
			{
				if(attached)
				{
					this.startThread();
				}
			}
		}
		else
		{
			// A null or invalid resource blanks the view and stops animation.
			currentFrame = null;
			invalidate();
			this.stopThread();
		}
	}
	
	public GifResource getGifResource()
	{
		return this.gifResource;
	}
	
	///////////////////
	
	@Override protected void onAttachedToWindow()
	{
		attached = true;
		
		// Starts only when not released, not paused and a resource is set; validity is not checked
		// here.
		if (this.active)
		{
			if (!this.paused)
			{
				if(this.gifResource != null)
				{
					this.startThread();
				}
			}
		}
		
		super.onAttachedToWindow();
	}
	
	@Override protected void onVisibilityChanged (View changedView, int visibility)
	{
		// Any state other than VISIBLE stops the thread; becoming visible restarts it under the
		// same conditions as attaching.
		if(visibility != View.VISIBLE)
		{
			this.stopThread();
		}
		else
		{
			if (this.active)
			{
				if (!this.paused)
				{
					if(this.gifResource != null)
					{
						this.startThread();
					}
				}
			}
		}
		super.onVisibilityChanged(changedView, visibility);
	}
	
	@Override protected void onDetachedFromWindow()
	{
		this.stopThread();
		attached = false;
		super.onDetachedFromWindow();
	}
	
	////////////////////
	
	@Override protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(currentFrame != null)
		{
			int cW = this.getWidth();
			int cH = this.getHeight();
			// Fills the whole view, so the frame is stretched without keeping its aspect ratio.
			drawRect.set(0, 0, cW, cH);
			canvas.setDrawFilter(drawFilter);
			canvas.drawBitmap(currentFrame, null, drawRect, null);
		}
	}
	
	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		ViewGroup.LayoutParams lps = this.getLayoutParams();
		// With both sides WRAP_CONTENT the size comes from the gif size passed through
		// Utils.scaleWidthPx, raised to the suggested minimum, then limited by each measure spec
		// via resolveSize.
		if(lps.width == ViewGroup.LayoutParams.WRAP_CONTENT && lps.height == ViewGroup.LayoutParams.WRAP_CONTENT && gifWidth > 0 && gifHeight > 0)
		{
			//calculate size with gif size and suggested min size, then called resolveSize() to compare with one of meausre spec
			int lWidth = Utils.scaleWidthPx(gifWidth);
			int lHeight = Utils.scaleWidthPx(gifHeight);
			int w = Math.max(lWidth, getSuggestedMinimumWidth());
			int h = Math.max(lHeight, getSuggestedMinimumHeight());
			setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
		}
		else if(lps.width == ViewGroup.LayoutParams.WRAP_CONTENT && gifWidth > 0 && gifHeight > 0)
		{
			int h = resolveSize(lps.height, heightMeasureSpec);
			// Keeps the gif's aspect ratio: a 200x100 gif with height resolved to 300 gives width
			// 200 * 300 / 100 = 600.
			int w = gifWidth * h / gifHeight;
			w = Math.max(w, getSuggestedMinimumWidth());
			h = Math.max(h, getSuggestedMinimumHeight());
			setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
		}
		else if(lps.height == ViewGroup.LayoutParams.WRAP_CONTENT && gifWidth > 0 && gifHeight > 0)
		{
			int w = resolveSize(lps.width, widthMeasureSpec);
			// A 200x100 gif with width resolved to 400 gives height 100 * 400 / 200 = 200.
			int h = gifHeight * w / gifWidth;
			w = Math.max(w, getSuggestedMinimumWidth());
			h = Math.max(h, getSuggestedMinimumHeight());
			setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
		}
		else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	////////////////////
	
	public void pause()
	{
		this.paused = true;
		this.stopThread();
	}
	
	public void resume()
	{
		this.paused = false;
		// Restarts only when attached and holding a valid resource.
		if(this.attached && this.gifResource != null && this.gifResource.isValid())
		{
			this.startThread();
		}
	}
	
	public void release()
	{
		if(this.gifResource != null)
		{
			// Locks the same list that nextFrame locks and empties it in place, so the draw loop
			// finds no frames; clearing active then ends the loop.
			synchronized (this.gifResource.frames)
			{
				this.gifResource.frames.clear();
			}
		}
		this.active = false;
	}
	
	/**
	 * Returns the frame after frameIndex, wrapping with modulo, or null when there is no resource
	 * or the list is empty.
	 */
	private GifDecoderFrame nextFrame()
	{
		GifDecoderFrame frame = null;
		if(this.gifResource != null)
		{
			synchronized (this.gifResource.frames)
			{
				if (this.gifResource.frames.size() > 0)
				{
					this.frameIndex = (this.frameIndex + 1) % this.gifResource.frames.size();
					frame = this.gifResource.frames.get(this.frameIndex);
				}
			}
		}
		return frame;
	}
	
	private void startThread()
	{
		if(!threadRunning)
		{
			threadRunning = true;
			
			// stopThread nulls the runnable, so a start after a stop gets a fresh one whose
			// stopped flag is false.
			if(drawRunnable == null)
			{
				drawRunnable = new GifView.DrawRunnable();
			}
			Thread thread = new Thread(drawRunnable);
			thread.start();
		}
	}

	private void stopThread()
	{
		if (drawRunnable != null)
		{
			// Only sets the flag; the old thread ends when it next checks it, after any sleep in
			// progress.
			drawRunnable.stop();
			drawRunnable = null;
		}
		this.threadRunning = false;
	}
	
	///////////////////
	
	private class DrawRunnable implements Runnable
	{
		/**
		 * Volatile so the loop sees the write made on the UI thread.
		 */
		private volatile boolean stopped = false;
		
		public void stop()
		{
			this.stopped = true;
		}
		
		@Override public void run()
		{
			while (GifView.this.active && !stopped)
			{
				if (!GifView.this.paused)
				{
					GifDecoderFrame frame = GifView.this.nextFrame();
					// With no frame, the loop tries again at once without sleeping.
					if (frame == null) continue;
					
					GifView.this.currentFrame = frame.getBitmap();
					if (GifView.this.currentFrame == null) continue;
					
					// frame.delay is passed to Thread.sleep as milliseconds.
					long wait = frame.delay;
					
					// postInvalidate rather than invalidate, because this runs off the UI thread.
					GifView.this.postInvalidate();
					try
					{
						Thread.sleep(wait);
					}
					catch (InterruptedException e)
					{
						break;
					}
				}
				else
				{
					try
					{
						// While paused, polls the flag every 10 ms.
						Thread.sleep(10);
					}
					catch (InterruptedException e)
					{
						break;
					}
				}
			}
			// Clearing the flag lets a later startThread spawn a new thread. A stopped thread
			// leaves it alone, since stopThread already cleared it.
			if (!stopped)
			{
				GifView.this.threadRunning = false;
			}
		}
	}
}
