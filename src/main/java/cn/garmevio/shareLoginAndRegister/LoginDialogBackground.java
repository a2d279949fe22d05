/*
 * Draws a vertically stretchable background from three bitmaps. The top bitmap goes at the padded
 * top, the bottom bitmap sits flush with the padded bottom, and the middle bitmap is stretched
 * between them at its own width. All three must be non-null before the view is measured or drawn.
 */
package cn.garmevio.shareLoginAndRegister;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class LoginDialogBackground extends View
{
	private Bitmap topBitmap = null;
	private Bitmap bottomBitmap = null;
	private Bitmap middleBitmap = null;

	public LoginDialogBackground(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialize(context);
	}

	public LoginDialogBackground(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize(context);
	}

	public LoginDialogBackground(Context context)
	{
		super(context);
		initialize(context);
	}

	protected void initialize(Context context)
	{
		//TODO:初始化
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		//绘制
		int pl = this.getPaddingLeft();
		int pt = this.getPaddingTop();
		int pb = this.getPaddingBottom();
		// Example: a height of 300 with top and bottom padding of 10 gives a bgHeight of 280. A
		// 40-high top and a 30-high bottom then put the bottom bitmap at y 260 and stretch the
		// middle from y 50 to 260.
		int bgHeight = getHeight() - pt - pb;
		//上
		canvas.drawBitmap(topBitmap, pl, pt, null);
		//下
		canvas.drawBitmap(bottomBitmap, pl, pt+bgHeight - bottomBitmap.getHeight(), null);
		//中
		int t = pt+this.topBitmap.getHeight();
		int b = pt+bgHeight - bottomBitmap.getHeight();
		canvas.drawBitmap(middleBitmap, new Rect(0, 0, middleBitmap.getWidth(), middleBitmap.getHeight()),
			new Rect(pl, t, pl + middleBitmap.getWidth(), b), null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int h = MeasureSpec.getSize(heightMeasureSpec);
		// The width is fixed by the middle bitmap plus the horizontal padding; the height takes
		// the spec size whatever its mode.
		setMeasuredDimension(this.getPaddingLeft() + this.middleBitmap.getWidth()+this.getPaddingRight(), h);
	}
}
