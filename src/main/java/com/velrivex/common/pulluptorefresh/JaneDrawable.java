/*
 * Pull-to-refresh indicator that draws a faint full-circle track of radius 22 dp with a red
 * progress arc over it, both centred horizontally. During a pull, the accumulated offset sets
 * progress, which both lowers the ring (arcTop) and grows the arc's sweep. start fixes the sweep
 * at 40 degrees, and each draw then spins the start angle and invalidates itself until stop.
 * setColor repaints both paints; the track colour is passed through Utils.adjustColorAlpha with
 * 0.1.
 */
package com.velrivex.common.pulluptorefresh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.velrivex.utils.Utils;

public class JaneDrawable extends RefreshDrawable
{
	private Paint progressPaint;
	private Paint trackPaint;
	private RectF arcBounds;
	private RectF secondArcBounds;
	private float startAngle = -90;
	private float sweepAngle;
	private int radius;
	private float arcTop = 0;
	private boolean firstDraw = true;

	private int pullOffset;
	private float progress = 1.0f;
	private boolean running = false;
	private int finalOffset;
	private int lastOffset, cachedOffset;
	
	private int frame;
	private final int MAX_FRAMES = 200;
	private int offset;

	public JaneDrawable(Context context, PullRefreshLayout layout)
	{
		super(context, layout);
		this.context = context;
		
		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setFilterBitmap(true);
		progressPaint.setColor(0xffff0000);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(Utils.scaleDp(5));
		progressPaint.setStrokeJoin(Paint.Join.ROUND);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		
		trackPaint = new Paint();
		trackPaint.setAntiAlias(true);
		trackPaint.setFilterBitmap(true);
		trackPaint.setColor(0x50ff0000);
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(Utils.scaleDp(5));
		
		finalOffset = layout.getFinalOffset();
		
		matrix = new Matrix();
		
		radius = Utils.scaleDp(22);
	}
	
	@Override
	public void setOffset(int offset)
	{
		super.setOffset(offset);
		this.offset = offset;
	}

	@Override
	public void setPercent(float percent) {}

	@Override
	public void setColorSchemeColors(int[] ints) {}

	@Override
	public void onPull(int offset)
	{
		pullOffset += offset;
		progress = pullOffset * 1.0f / finalOffset;
		// arcTop uses this.offset from setOffset, not the onPull argument. With offset 0,
		// finalOffset 200 and radius 44, progress 1 gives 56, which centres the ring. Progress 0.5
		// gives 56 - (50 + 44) = -38, and progress 0 gives about -132, so the ring sits entirely
		// above offset.
		arcTop = (this.offset + (finalOffset / 2 - radius)) - (finalOffset * (1 - progress) / 2 + radius * 2 * (1 - progress));
		
		// While running, a pull still moves the ring but leaves the sweep at the spinner's 40
		// degrees.
		if(!running) sweepAngle = 360 * progress;
		
		invalidateSelf();
	}

	@Override
	public void start()
	{
		frame = 0;
		sweepAngle = 40;
		startAngle = -90;
		running = true;
		invalidateSelf();
	}

	@Override
	protected void onBoundsChange(Rect bounds)
	{
		super.onBoundsChange(bounds);
	}

	@Override
	public void stop()
	{
		startAngle = -90;
		running = false;
	}

	@Override
	public boolean isRunning()
	{
		return running;
	}

	@Override
	public void draw(Canvas canvas)
	{
		// The bounds rectangles are created on the first draw and reused for every later one.
		if(firstDraw)
		{
			firstDraw = false;
			arcBounds = new RectF();
			secondArcBounds = new RectF();
		}
		
		arcBounds.left = canvas.getWidth() / 2 - radius;
		arcBounds.top = arcTop;
		arcBounds.right = arcBounds.left + radius * 2;
		arcBounds.bottom = arcBounds.top + radius * 2;
		
		secondArcBounds.left = canvas.getWidth() / 2 - radius;
		secondArcBounds.top = arcTop;
		secondArcBounds.right = secondArcBounds.left + radius * 2;
		secondArcBounds.bottom = secondArcBounds.top + radius * 2;
		
		// The track is a full 360-degree circle, so its start angle does not change what appears.
		canvas.drawArc(arcBounds, 90, 360, false, trackPaint);
		
        canvas.drawArc(secondArcBounds, startAngle, sweepAngle, false, progressPaint);
        
		if(running)
		{
			// frame wraps after MAX_FRAMES, and startAngle repeats every 50 frames; for example,
			// frame 25 gives 180 degrees.
			frame = frame < MAX_FRAMES ? frame + 1 : 0;
			startAngle = frame % 50 / 50.0f * 360;
			
			invalidateSelf();
		}
	}
	
	@Override
	public void setColor(int color)
	{
		super.setColor(color);
		progressPaint.setColor(color);
		trackPaint.setColor(Utils.adjustColorAlpha(color,0.1f));
		invalidateSelf();
	}
	
	private Matrix matrix;
	private Bitmap bitmap;
	private Context context;
}
