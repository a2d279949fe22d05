/*
 * Pull-to-refresh indicator that steps through the frames of an AnimationDrawable resource itself,
 * instead of running the drawable's own animation. The first frame is rendered to a bitmap only to
 * learn the frame size. onPull turns the pull into a clamped progress and a vertical draw
 * position, and draw paints the current frame centred horizontally there. While running, each draw
 * posts frameAdvance to a Handler 30 ms later; that moves to the next frame and invalidates, so
 * frames keep cycling until stop clears running. release frees the cached bitmap and drops the
 * animation.
 */
package com.velrivex.common.pulluptorefresh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.Utils;

public class PMixDrawable extends RefreshDrawable
{
	private Paint paint;
	private RectF arcBounds;
	private RectF secondArcBounds;
	private float frameWidth;
	private float startAngle = 180;
	private float sweepAngle;
	private int color = 0xFF96A8D0;
	private int offset;
	
	private AnimationDrawable animation;
    private int frameIndex;
    private int frameCount;
    private Bitmap frameBitmap;
    private Handler handler;
    /**
     * Runs on the looper of the thread that created the Handler, which is the thread that built
     * this drawable. It wraps frameIndex to 0 after the last frame, so with 10 frames it goes 8,
     * 9, 0.
     */
    private final Runnable frameAdvance = new Runnable() {
		@Override
		public void run() 
		{
			frameIndex++;
			if(frameIndex >= frameCount) frameIndex = 0;
			invalidateSelf();
		}
	};

	private int pullOffset;
	private float progress = 1.0f;
	private boolean running = false;
	private boolean hidden = false;
	private int finalOffset;
	private float drawX;
	private float drawY;
	private int frameHeight;
	private int unusedCount;
	private float unusedScale;
	private float unusedAngle;
	private float unusedRadius;
	private Matrix matrix;

	private final int MAX_FRAMES = 100;
	private int unusedTick;

	public PMixDrawable(Context context, PullRefreshLayout layout)
	{
		super(context, layout);
		
		handler = new Handler();
		finalOffset = layout.getFinalOffset();
		arcBounds = new RectF();
		secondArcBounds = new RectF();
		offset = toDp(0);
        frameWidth = toDp(16);
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		
		animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.pmix_loading_anim);
		frameBitmap = toBitmap(animation.getFrame(0));
		frameBitmap = toBitmap(animation.getFrame(0));
		frameCount = animation.getNumberOfFrames();
		frameIndex = 0;
		
		// The real frame width replaces the 16 dp set above, and both onPull and draw use it.
		frameWidth = frameBitmap.getWidth();
		frameHeight = frameBitmap.getHeight();
	}
	
	/**
	 * Renders a drawable at its intrinsic size into a new ARGB bitmap. setBounds must come before
	 * draw, or the drawable paints with whatever bounds it had. A drawable with no intrinsic size
	 * (-1) makes createBitmap throw.
	 */
	private Bitmap toBitmap(Drawable drawable)
	{
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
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
		// This uses the same threshold mapping as the other indicators. Example: finalOffset 200
		// and frameWidth 40 put the threshold at 80, so pullOffset 140 gives 60 / 120 = 0.5.
		progress = (pullOffset - (finalOffset - frameWidth) / 2.0f) * 1.0f / (finalOffset - (finalOffset - frameWidth) / 2.0f);
		if(progress < 0) progress = 0;
		if(progress > 1) progress = 1;
		
		// At progress 1 the frame is vertically centred within finalOffset below offset. At
		// progress 0, drawY is offset - frameHeight, so the frame sits just above offset.
		drawY = (this.offset + (finalOffset / 2 - frameHeight / 2)) - (finalOffset + frameHeight) * (1 - progress) / 2;

		invalidateSelf();
	}

	@Override
	public void start()
	{
		hidden = false;
		running = true;
		invalidateSelf();
	}

	@Override
	public void stop()
	{
		running = false;
		startAngle = 180;
		sweepAngle = 0;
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
			drawX = canvas.getWidth() / 2 - frameWidth / 2;
			// Each frame drawable is positioned again before drawing, because drawX follows the
			// canvas width and drawY follows the pull.
			animation.getFrame(frameIndex).setBounds((int) drawX, (int) drawY, (int) (drawX + frameBitmap.getWidth()), (int) (drawY + frameBitmap.getHeight()));
			animation.getFrame(frameIndex).draw(canvas);
		}

        canvas.restore();
        
		if(running)
		{
			// advance to the next animation frame after a short delay
			handler.removeCallbacks(frameAdvance);
			// Removing the pending callback first keeps at most one advance queued, so several
			// draws within 30 ms cannot skip frames. After stop, an advance already posted still
			// runs once and invalidates.
			handler.postDelayed(frameAdvance, 30);
		}
	}

	@Override
	public void setColor(int color)
	{
	}

	private int toDp(int d)
	{
		return Utils.scaleDp(d);
	}
	
	/**
	 * draw reads both animation and frameBitmap, so call this only once the drawable is no longer
	 * drawn.
	 */
	public void release()
	{
		if(frameBitmap != null)
		{
			frameBitmap.recycle();
			frameBitmap = null;
		}
		
		if(animation != null)
		{
			animation.stop();
			animation = null;
		}
	}
}
