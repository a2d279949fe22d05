/*
 * Pull-to-refresh indicator that draws one bitmap resource, centred on a transparent bitmap as
 * tall as the layout's final offset, and rotates it. While the user pulls, onPull turns the
 * accumulated offset into a progress ratio that both slides the image down and rotates it. start
 * switches draw into a self-repeating loop: each frame advances a tick and invalidates again until
 * stop clears running.
 */
package com.velrivex.common.pulluptorefresh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;

public class CircleDrawable extends RefreshDrawable
{
	private Paint paint;
	private Bitmap bitmap;
	private float rotation;
	private int tick;
	private Matrix matrix;
	
	private int pullOffset;
	private float progress = 1.0f;
	private boolean running = false;
	private int finalOffset;
	
	private final int MAX_TICK = 200;

	public CircleDrawable(Context context, PullRefreshLayout layout, int rid)
	{
		super(context, layout);
		Bitmap b = BitmapFactory.decodeResource(context.getResources(), rid);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		
		finalOffset = layout.getFinalOffset();
		matrix = new Matrix();
		
		bitmap = Bitmap.createBitmap(b.getWidth(), finalOffset, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		// Integer division centres the image vertically; an image taller than finalOffset gets a
		// negative top and is clipped. The rotation pivot used in draw then sits at the middle of
		// the refresh area.
		canvas.drawBitmap(b, 0, (finalOffset - b.getHeight()) / 2, paint);
	}

	@Override
	protected void onBoundsChange(Rect bounds)
	{
		super.onBoundsChange(bounds);
	}

	@Override
	public void setColorSchemeColors(int[] ints) {}

	@Override
	public void onPull(int offset)
	{
		pullOffset += offset;
		// Example: finalOffset 200 and an accumulated pullOffset of 100 give progress 0.5, so the
		// idle rotation is 180 degrees.
		progress = pullOffset * 1.0f / finalOffset;
		if(!running) rotation = progress * 360;
		invalidateSelf();
	}

	@Override
	public void setPercent(float percent) {}

	@Override
	public void start()
	{
		tick = 0;
		rotation = 0;
		running = true;
		invalidateSelf();
	}

	@Override
	public void stop()
	{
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
		if(null == bitmap) return;
		
		canvas.save();
		matrix.reset();
		matrix.postRotate(rotation, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
		
		// At progress 1 the bitmap's top is at 0; progress 0.5 with a 200-pixel-high bitmap moves
		// it up by 100. The running state adds 30 pixels downward.
		int offset = (int) (bitmap.getHeight() * (progress - 1.0f));
		if(running) offset += 30;
		
		matrix.postTranslate((canvas.getWidth() - bitmap.getWidth()) / 2.0f, offset);
		canvas.drawBitmap(bitmap, matrix, paint);
		canvas.restore();
		
		if(running)
		{
			// tick wraps after MAX_TICK, and rotation repeats every 50 ticks; for example, tick 25
			// gives 180 degrees.
			tick = tick >= MAX_TICK ? 0 : tick + 1;
			rotation = 360 * (tick % 50 / 50.0f);
			invalidateSelf();
		}
	}
}
