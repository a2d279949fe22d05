/*
 * A custom View that shows the frames held by a GifFrameMgr and can animate them on a background
 * thread. setGifData shows frame 0. play starts a DrawThread that asks the manager for each next
 * frame, posts a redraw and sleeps for that frame's delay. onDraw then decodes the current frame's
 * bytes, scales and centres it in the padded area, rotates it if needed and overlays an optional
 * photo-frame bitmap. The playing and paused flags are shared across threads, and drawThread is
 * set and cleared under the view's monitor so play can start a fresh thread once the old one ends.
 */
package cn.garmevio.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class GifEditor extends View
{
	public GifEditor(Context context) {super(context);init();}
	public GifEditor(Context context, AttributeSet attrs) {super(context, attrs);init();}
	public GifEditor(Context context, AttributeSet attrs, int defStyle) {super(context, attrs, defStyle);init();}
	
	/**
	 * provide a generic way to initialize these views
	 */
	public void init()
	{
	}
	
	private GifFrameMgr frameMgr = null;
	private GifFrame currentFrame = null;
	
	/**
	 * Volatile because the UI thread writes these flags while DrawThread reads them on each pass
	 * of its loop.
	 */
	private volatile boolean playing = false; 
	private volatile boolean paused = false;
	private DrawThread drawThread = null;
	
	public void setGifData(GifFrameMgr frameMgr)
	{
		this.frameMgr = frameMgr;
		
		if(frameMgr != null && frameMgr.getFrameCount() > 0)
		{
			this.currentFrame = frameMgr.getFrame(0);
			postInvalidate();
		}
	}
	
	public void advanceFrame()
	{
		if(frameMgr != null && frameMgr.getFrameCount() > 0)
		{
			// The frame comes from the manager's current index modulo the frame count, so an index
			// past the end wraps: index 7 with 5 frames shows frame 2. The index itself is not
			// advanced here.
			this.currentFrame = frameMgr.getFrame(frameMgr.getIndex() % frameMgr.getFrameCount());
			postInvalidate();
		}
	}
	
	private OnPlayProgress progressListener;
	
	public void setProgressListener(OnPlayProgress listener)
	{
		this.progressListener = listener;
	}
	
	private int width = 0;
	private int height = 0;
	
	public void setWidth(int width)
	{
		this.width = width;
	}
	
	public void setHeight(int height)
	{
		this.height = height;
	}
	
	public interface OnPlayProgress
	{
		void onProgress(int index);
	}
	
	public boolean isPlaying()
	{
		return playing && !paused;
	}
	
	/**
	 * Synchronized with keepDrawing, so checking and creating drawThread cannot interleave with
	 * the thread clearing itself. If a thread is still alive, only the flags change and that
	 * thread keeps running.
	 */
	public synchronized void play()
	{
		playing = true;
		paused = false;
		if(drawThread == null)
		{
			drawThread = new DrawThread();
			drawThread.start();
		}
	}
	
	/**
	 * DrawThread calls this before each pass. When playing is false it clears drawThread under the
	 * same lock as play before returning false, so a later play creates a new thread.
	 */
	private synchronized boolean keepDrawing()
	{
		if(playing)
			return true;
		drawThread = null;
		return false;
	}
	
	/**
	 * Only clears the flags; the draw thread ends at its next keepDrawing check, after any sleep
	 * in progress.
	 */
	public void stop()
	{
		playing = false;
		paused = false;
	}
	
	/**
	 * The thread stays alive while paused and polls every 10 ms without advancing frames.
	 */
	public void pause()
	{
		paused = true;
	}
	
	private boolean stopped = false;
	private boolean looping = true;
	private int lastIndex = -1;
	private int pendingCount = 0;
	
	public void reset()
	{
		playing = false;
		paused = false;
	}
	
	/**
	 * Swaps currentFrame for a copy with its own cloned byte array, so later edits to the copy's
	 * data leave the manager's frame untouched.
	 */
	public void copyCurrentFrame()
	{
		if(currentFrame != null)
		{
			GifFrame frame = new GifFrame();
			frame.data = currentFrame.data.clone();
			frame.delay = currentFrame.delay;
			frame.width = currentFrame.width;
			frame.height = currentFrame.height;
			
			this.currentFrame = frame;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(frameMgr == null)
		{
			super.onDraw(canvas);
		}
		else
		{
			// Progress is reported after each draw only while playing and not paused, using the
			// manager's index.
			if(currentFrame != null && currentFrame.data != null)
			{
				drawFrame(canvas, currentFrame);
				if(progressListener != null)
				{
					if(this.isPlaying())
						progressListener.onProgress(frameMgr.getIndex());
				}
			}
		}
	}
	
	public void drawFrame(Canvas canvas, GifFrame frame)
	{
		if(frame != null)
		{
			int gw = frameMgr.getWidth();
			int gh = frameMgr.getHeight();
			int index = frameMgr.getIndex();
			boolean pingPong = frameMgr.isPingPong();
			int pingPongDirection = frameMgr.getDirection();
			int degrees = frameMgr.getRotation();
			
			if(pingPong)
			{
				int count = frameMgr.getFrameCount();
				
				// During the backward pass of ping-pong, the index is mapped to its place in the
				// whole back-and-forth sequence: with count 5, index 3 becomes (5-3)+5-2 = 5.
				// Index 0 is left as 0. The result only selects the overlay bitmap.
				if(pingPongDirection == -1 && index != 0)
					index = (count-index) + count - 2;
			}
			
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

			int paddingL = this.getPaddingLeft();
			int paddingT = this.getPaddingTop();
			int paddingR = this.getPaddingRight();
			int paddingB = this.getPaddingBottom();

			int contentW = this.getWidth();
			int contentH = this.getHeight();

			int w = contentW - paddingR - paddingL;
			int h = contentH - paddingT - paddingB;
			
			if(w > 0 && h > 0)
			{
				// The frame is scaled by the ratio of the content area to the GIF canvas,
				// multiplying before dividing in integers. A 100x50 frame in a 200x100 GIF drawn
				// into 400x200 becomes 200x100, and fx/fy centre it.
				int fw = frame.width * w / gw;
				int fh = frame.height * h / gh;

				int fx = (w - fw) / 2 + paddingL;
				int fy = (h - fh) / 2 + paddingT;

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// Frames are stored as encoded image bytes and decoded again on every draw.
				Bitmap bmp = BitmapFactory.decodeByteArray(frame.data, 0, frame.data.length, options);

				if(degrees % 360 != 0)
				{
					Matrix matrix = new Matrix();
					matrix.setRotate(degrees);
					bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
				}

				// Clearing to opaque black keeps a smaller frame from showing the previous frame's
				// pixels around it.
				canvas.drawColor(0xff000000);
				canvas.drawBitmap(bmp, null, new Rect(fx, fy, fx + fw, fy + fh), null);

				GifPhotoFrame pf = frameMgr.getPhotoFrame();
				if (pf!=null)
				{
					int size = pf.bitmaps.size();
					// Overlays cycle by index modulo the overlay count, independently of the
					// number of frames.
					Bitmap pfBmp = pf.bitmaps.get(index %size); 
					// Overlays are scaled by the same view-to-GIF ratio as the frames.
					int pfWidth = pfBmp.getWidth()*w /gw;//根据传过来的大小做一次放缩
					int pfHeight = pfBmp.getHeight()*h /gh;
					//根据type绘图
					switch (pf.type)
					{
					// Type 0 stretches the overlay over the whole content area. Types 1 to 5 place
					// it at its scaled size in the centre or in one corner of the padded area.
					case 0: // fill
						canvas.drawBitmap(pfBmp, null, new Rect(paddingL, paddingT, paddingL + w, paddingT + h), null);
						break;
					case 1: // center
					{
						 int pfx = (w - pfWidth)/2 + paddingL;
						 int pfy = (h - pfHeight)/2 + paddingT;
						 canvas.drawBitmap(pfBmp, null, new Rect(pfx, pfy, pfx + pfWidth, pfy + pfHeight), null);
					}
						break;
					case 2: // left top
						 canvas.drawBitmap(pfBmp, null, new Rect(paddingL, paddingT, paddingL + pfWidth, paddingT + pfHeight), null);
						break;
					case 3: // right top
						canvas.drawBitmap(pfBmp, null, new Rect(paddingL + w - pfWidth, paddingT, paddingL + w, paddingT + pfHeight), null);
						break;
					case 4: // left bottom
						canvas.drawBitmap(pfBmp, null, new Rect(paddingL , paddingT + h -pfHeight , paddingL + pfWidth, paddingT + h), null);

						break;
					case 5: // right bottom
						canvas.drawBitmap(pfBmp, null, new Rect(paddingL+w-pfWidth, paddingT + h-pfHeight, paddingL + w, paddingT + h), null);

						break;

					default:
						break;
					}
			}
			}
			}
	}
	
	/**
	 * Converts a rectangle in the width/height coordinate space into GIF pixels. With a 400-wide
	 * GIF and width 200, px is 2, so a left edge of 10 becomes 20. onMeasure fills width/height
	 * from the manager when they are unset.
	 */
	private Rect toGifRect(Rect origin)
	{
		float px = 0.0F;
		float py = 0.0F;
		
		px = frameMgr.getWidth() / (float)this.width;
		py = frameMgr.getHeight() / (float)this.height;
		
		return new Rect((int)(origin.left * px), (int)(origin.top * py), (int)(origin.right * px), (int)(origin.bottom * py));
	}
	
	private Point toGifPoint(Point origin)
	{
		float px = 0.0F;
		float py = 0.0F;
		
		px = frameMgr.getWidth() / (float)this.width;
		py = frameMgr.getHeight() / (float)this.height;
		
		return new Point((int)(origin.x * px), (int)(origin.y * py));
	}
	
	protected Runnable resetTask = new Runnable()
	{
		@Override
		public void run()
		{
			pendingCount--;
			if(pendingCount == 0 && lastIndex != -1 && !stopped && !looping)
			{
			}
			pendingCount = 0;
		}
	};
	
	private class DrawThread extends Thread
	{
		@Override
		public void run()
		{
			// With no manager the thread clears its own reference under the lock and exits, so a
			// later play can start another.
			if(frameMgr != null)
			{
				while(keepDrawing())
				{
					if(!paused)
					{
						currentFrame = frameMgr.nextFrame();
						if(currentFrame != null)
						{
							// The frame delay is used directly as the sleep in milliseconds.
							// postInvalidate is needed because this runs off the UI thread.
							long delay = currentFrame.delay;
							postInvalidate();
							SystemClock.sleep(delay);
						}
					}
					else
					{
						SystemClock.sleep(10);
					}
				}
				
			}
			else
			{
				synchronized(GifEditor.this)
				{
					drawThread = null;
				}
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int paddingL = this.getPaddingLeft();
		int paddingR = this.getPaddingRight();
		int paddingT = this.getPaddingTop();
		int paddingB = this.getPaddingBottom();

		int specW = MeasureSpec.getSize(widthMeasureSpec);
		int specH = MeasureSpec.getSize(heightMeasureSpec);
		
		// Falls back to the GIF's size when either dimension is unset and stores it in the fields,
		// which later measures and the coordinate conversions read.
		if((width == 0 || height == 0) && frameMgr != null)
		{
			width = frameMgr.getWidth();
			height = frameMgr.getHeight();
		}
		
		int width = this.width;
		int height = this.height;
		
		// The desired size is the content plus padding, but no less than the suggested minimum.
		// resolveSize then applies the parent's spec, so AT_MOST 300 against a desired 420 gives
		// 300.
		int w = Math.max(paddingL + paddingR + width, this.getSuggestedMinimumWidth());
		int h = Math.max(paddingT + paddingB + height, this.getSuggestedMinimumHeight());
		
		int measuredW = resolveSize(w, widthMeasureSpec);
		int measuredH = resolveSize(h, heightMeasureSpec);

		this.setMeasuredDimension(measuredW, measuredH);
	}
}
