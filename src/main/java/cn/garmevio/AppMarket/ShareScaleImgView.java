/*
 * Shows a bitmap at the view's full width, with its height derived from the bitmap's aspect ratio.
 * Without a bitmap, View's default measuring and drawing apply. setBitmap and setImageResource
 * replace the shared bitmap and request a layout, because the measured height depends on it.
 */
package cn.garmevio.AppMarket;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.view.View;

import cn.garmevio.apiManage.utils.log.PLog;

public class ShareScaleImgView extends View {
	private Bitmap bitmap;
	public ShareScaleImgView(Context context) {
		super(context);
	}
	public void setBitmap(Bitmap b)
	{
		PLog.log("setImageBitmap");
		bitmap = b;
		requestLayout();
	}
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(bitmap == null)
		{
			super.onDraw(canvas);
		}
		else
		{
			int w = getWidth();
			// Multiplying before dividing keeps integer precision. A 300x200 bitmap in a 600-wide
			// view gives 200*600/300 = 400.
			int h = bitmap.getHeight() * w / bitmap.getWidth();

			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			// Drawn from the origin, so padding is not applied when drawing, only when measuring.
			Rect dst = new Rect(0, 0, w, h);
			canvas.drawBitmap(bitmap, src, dst, null);
    	}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
    	if(bitmap == null)
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    	else
    	{
	        // The spec size less the horizontal padding is used whatever the spec mode is.
	        final int w = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
    	    final int h = bitmap.getHeight() * w / bitmap.getWidth();

			int minw = getSuggestedMinimumWidth();
			int minh = getSuggestedMinimumHeight();

			int pw = getPaddingLeft() + w + getPaddingRight();
			int ph = getPaddingTop() + h + getPaddingBottom();

			// Uses the padded size when it exceeds the suggested minimum; otherwise it falls back
			// to the unpadded content size rather than the minimum.
			if(pw > minw)
			{
				minw = pw;
			}
			else
			{
				minw = w;
			}

			if(ph > minh)
			{
				minh = ph;
			}
			else
			{
				minh = h;
			}

        	setMeasuredDimension(minw, minh);
		}
	}

	public void setImageResource(int res_id)
	{
		// Sets the field directly, so unlike setBitmap nothing is logged.
		bitmap = BitmapFactory.decodeResource(getResources(), res_id);
		requestLayout();
	}
}
