package cn.garmevio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc shown while a page loads. It spins from the start until stopSpinning is called;
 * spin starts it again.
 */
public class ProgressWheel extends View
{
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private boolean spinning = true;
	private float angle = 0;

	public ProgressWheel(Context context)
	{
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		paint.setColor(0xffffffff);
	}

	public boolean isSpinning()
	{
		return spinning;
	}

	public void spin()
	{
		spinning = true;
		invalidate();
	}

	public void stopSpinning()
	{
		spinning = false;
		angle = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float half = paint.getStrokeWidth() / 2;
		bounds.set(half, half, getWidth() - half, getHeight() - half);
		canvas.drawArc(bounds, angle - 90, 270, false, paint);
		if(spinning)
		{
			angle = (angle + 8) % 360;
			postInvalidateOnAnimation();
		}
	}
}
