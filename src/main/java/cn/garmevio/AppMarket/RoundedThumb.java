/*
 * Draws a fixed 72-unit square thumbnail, converted to pixels by Utils.toPixel, with rounded
 * corners. onDraw first fills a white rounded background. If a bitmap is set, it then scales the
 * bitmap so it covers the whole view, crops it from the bottom-right corner, and paints it through
 * a shader into a slightly inset rounded path. setBitmap and setImageBitmap both store the bitmap
 * in the shared field and trigger a redraw.
 */
package cn.garmevio.AppMarket;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import cn.garmevio.jane.util.Utils;

public class RoundedThumb extends View
{
	public RoundedThumb(Context context)
	{
		super(context);
	}

    /**
     * Read on every draw; null means only the white background is drawn.
     */
    protected Bitmap bitmap;

    public void setBitmap(Bitmap b)
    {
        bitmap = b;
        // A redraw is enough here because onMeasure never depends on the bitmap.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        //去锯齿
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        //算出宽高
        int w = getWidth();
        int h = getHeight();
		//画个背景
        {
            Paint bgPaint = new Paint();
            bgPaint.setColor(0xffffffff);
            bgPaint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(new RectF(0, 0, w, h), 10, 10, bgPaint);
        }
		//画图片
        if(bitmap != null)
        {
            float scale = 1.0f;
            // Picks the larger of the width and height ratios so the scaled bitmap covers the
            // view. For a 144x144 view and a 200x100 bitmap, the width ratio is 0.72, which gives
            // a height of 72, below 144. The height ratio of 1.44 is used instead.
            scale = w / (float)bitmap.getWidth();
            if(bitmap.getHeight() * scale < h)
            {
                scale = h / (float)bitmap.getHeight();
            }

            // Counts the source pixels needed to fill the view at this scale, then clamps them to
            // the bitmap's bounds. In the 1.44 example this is ceil(100) = 100 by 100.
            int srcWidth = (int)Math.ceil(w / scale);
            int srcHeight = (int)Math.ceil(h / scale);
            if(srcWidth < 0) srcWidth = 0;
            if(srcWidth > bitmap.getWidth()) srcWidth = bitmap.getWidth();
            if(srcHeight < 0) srcHeight = 0;
            if(srcHeight > bitmap.getHeight()) srcHeight = bitmap.getHeight();

            //从右下角截取
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // Source offsets of width minus srcWidth and height minus srcHeight anchor the crop at
            // the bottom-right corner.
            Bitmap temp = Bitmap.createBitmap(bitmap, bitmap.getWidth() - srcWidth, bitmap.getHeight() - srcHeight, srcWidth, srcHeight, matrix, true);

			Path path = new Path();
			// The one-pixel inset leaves a rim of the white background visible.
			path.addRoundRect(new RectF(1, 1, w - 1, h - 1), 10, 10, Path.Direction.CW);

			Paint p = new Paint();
            // CLAMP repeats the edge pixels of temp if the path extends past the scaled crop.
            p.setShader(new BitmapShader(temp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			canvas.drawPath(path, p);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(Utils.toPixel(72), Utils.toPixel(72));
    }

	public void setImageBitmap(int res_id)
	{
		setBitmap(BitmapFactory.decodeResource(getResources(), res_id));
	}
}
