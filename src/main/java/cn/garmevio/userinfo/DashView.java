/*
 * Draws a white, dashed, anti-aliased rectangle outline over the view's full bounds; each
 * constructor sets up the paint once, and onDraw strokes it on every draw.
 */
package cn.garmevio.userinfo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import cn.garmevio.jane.util.Utils;

public class DashView extends View {

	public DashView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}

	/**
	 * Field initializers run before the constructor body, so initPaint sees this width.
	 */
	private int strokeWidth = Utils.dpToPxFloat(2.0F);
	private int color = 0xffffffff;

	protected Paint paint;
	protected PathEffect pathEffect;

	public DashView(Context context) {
		super(context);
		initPaint();
	}

	public DashView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(color);
		// Dashes and gaps are 8 pixels each, with the pattern shifted by 1.
		pathEffect = new DashPathEffect(new float[] { 8, 8 }, 1);
		paint.setPathEffect(pathEffect);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
	}

}
