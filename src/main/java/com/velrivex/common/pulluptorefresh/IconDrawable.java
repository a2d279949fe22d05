/*
 * Pull-to-refresh indicator drawn as two stroked circular arcs of radius 16 dp, placed side by
 * side and touching at the canvas centre. Pulling turns the accumulated offset into a clamped
 * progress that grows the first arc's sweep, and the second arc starts only after the halfway
 * point. Once start sets running, each draw advances a cycle counter, recomputes both arcs' angles
 * and invalidates itself, so the animation continues until stop. setOffset moves the pair
 * vertically.
 */
package com.velrivex.common.pulluptorefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.velrivex.utils.Utils;

public class IconDrawable extends RefreshDrawable
{
	private int pullOffset;
	private float progress = 1.0f;
	private boolean running = false;
	private boolean hidden = false;
	
	private int cycle;
	private final int MAX_CYCLE = 100;
	private int finalOffset;

	private Paint paint;
	private RectF arcBounds;
	private RectF secondArcBounds;
	private float strokeWidth;
	private float radius;
	private float startAngle = 180;
	private float secondStartAngle = 0;
	private float sweepAngle;
	private float secondSweepAngle;
	private int color = 0xFF96A8D0;
	private int offset;

	public IconDrawable(Context context, PullRefreshLayout layout)
	{
		super(context, layout);
		finalOffset = layout.getFinalOffset();
		arcBounds = new RectF();
		secondArcBounds = new RectF();
		offset = toDp(0);
        strokeWidth = toDp(7);
        radius = toDp(16);
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(color);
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
		// Progress stays 0 until pullOffset passes (finalOffset - radius)/2 and reaches 1 at
		// finalOffset. Example: finalOffset 200 and radius 40 give a threshold of 80, so
		// pullOffset 140 yields (140 - 80) / (200 - 80) = 0.5.
		progress = (pullOffset - (finalOffset - radius) / 2.0f) * 1.0f / (finalOffset - (finalOffset - radius) / 2.0f);
		if(progress < 0) progress = 0;
		if(progress > 1) progress = 1;
		if(!running)
		{
			sweepAngle = progress * 360 * 2;
			// At progress 0.5 the first sweep is a full 360 and the second is 0; at progress 1
			// they are 720 and 360.
			secondSweepAngle = Math.max(0, progress - 0.5f) * 360 * 2;
		}
		invalidateSelf();
	}

	@Override
	public void start()
	{
		cycle = 0;
		sweepAngle = 180;
		secondSweepAngle = 0;
		hidden = false;
		running = true;
		invalidateSelf();
	}

	@Override
	public void stop()
	{
		running = false;
		startAngle = 180;
		secondStartAngle = 0;
		invalidateSelf();
	}

	@Override
	public boolean isRunning()
	{
		return running;
	}

	@Override
	public void draw(Canvas canvas)
	{
		canvas.save();
		
		if(!hidden)
		{
			// The first arc's box begins at the horizontal centre and the second's ends there.
			arcBounds.left = canvas.getWidth() / 2;
			arcBounds.top = offset + (finalOffset / 2 - radius);
			arcBounds.right = arcBounds.left + radius * 2;
			arcBounds.bottom = arcBounds.top + radius * 2;
			
			secondArcBounds.left = canvas.getWidth() / 2 - radius * 2;
			secondArcBounds.top = offset + (finalOffset / 2 - radius);
			secondArcBounds.right = secondArcBounds.left + radius * 2;
			secondArcBounds.bottom = secondArcBounds.top + radius * 2;
			
	        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
	        // The negative sweep draws the second arc counter-clockwise.
	        canvas.drawArc(secondArcBounds, secondStartAngle, -secondSweepAngle, false, paint);
		}

        canvas.restore();
        
		if(running)
		{
			// cycle steps by 2 and resets after reaching 100, so progress runs 0.02 to 0.98 and
			// then stays 0 for two frames. At progress 0.5 the first arc starts at -(150 - 360) =
			// 210 degrees.
			cycle = cycle < MAX_CYCLE ? cycle + 2 : 0;
			progress = cycle % MAX_CYCLE / 100.0f;
	
			startAngle = -(180 - 30 - progress * 360 * 2);
			sweepAngle = progress >= 0.5f ? 360 : (360 - 60);
			
			secondStartAngle = -(progress >= 0.5 ? (progress / 0.5f - 1) * 360 : 0);
			secondSweepAngle = - (progress <= 0.5f ? 360 : (360 - 60));
			
			invalidateSelf();
		}
	}

	@Override
	public void setColor(int color)
	{
		paint.setColor(color);
		invalidateSelf();
	}

	private int toDp(int d)
	{
		return Utils.scaleDp(d);
	}
}
