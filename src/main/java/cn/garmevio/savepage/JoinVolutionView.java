/*
 * Draws one bitmap, scaled to fit inside a fixed size, through an offscreen RGB_565 buffer.
 * setShapeBitmap wraps the bitmap in a ShapeEx and picks the fit scale, and createBuffer allocates
 * the buffer. requestRedraw marks the buffer dirty, so the next onDraw renders the shape into it
 * before copying it to the screen. The view's size is fixed by the constructor and every touch is
 * consumed.
 */
package cn.garmevio.savepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.puzzle.ShapeEx;

public class JoinVolutionView  extends View {

    /**
     * Set by requestRedraw and cleared by onDraw after rendering, so repeated draws reuse the
     * buffer without rendering the shape again.
     */
    protected boolean dirty = true;
    protected ShapeEx shape;
    protected Bitmap bitmap;
    protected int    width;
    protected int    height;
    Matrix matrix = new Matrix();
    protected PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected Paint paint = new Paint();

    /**
     * Only this constructor sets width and height; the XML constructors leave them 0, which makes
     * the view measure 0x0 and createBuffer allocate nothing.
     */
    public JoinVolutionView(Context context,int width,int height)
    {
        super(context);
        this.width = width;
        this.height = height;
    }

    public JoinVolutionView(Context context,AttributeSet attrs)
    {
        super(context, attrs);
    }

    public JoinVolutionView(Context context,AttributeSet attrs,int defStyle)
    {
        super(context, attrs, defStyle);
    }
    public void setShapeBitmap(Object path, Bitmap bmp)
    {
        shape = new ShapeEx();
        if(bmp != null)
        {
            shape.bmp = bmp;
        }
        // savedX and savedY hold the bitmap size and savedWidth and savedHeight half of it;
        // computeMatrix uses the halves to find the pivot.
        shape.savedX = shape.bmp.getWidth();
        shape.savedY = shape.bmp.getHeight();
        shape.savedWidth = shape.savedX / 2f;
        shape.savedHeight = shape.savedY / 2f;
        shape.x = 0;
        shape.y = 0;
        float scaleW = width / shape.savedX;
        float scaleH = height / shape.savedY;
        // fit inside the view: take the smaller scale
        float scaleFactor = scaleW > scaleH ? scaleH : scaleW;
        shape.scaleX = (shape.scaleY = scaleFactor);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until createBuffer has run, or after recycleBuffer.
        if(bitmap != null)
        {
            if(dirty)
            {
                renderToBitmap(bitmap);
                dirty = false;
            }


            canvas.save();
            canvas.setDrawFilter(drawFilter);
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            canvas.drawBitmap(bitmap,0,0,paint);
            canvas.restore();
        }
    }
    protected void renderToBitmap(Bitmap dst)
    {
        Canvas c = new Canvas(dst);
        c.setDrawFilter(drawFilter);
        // The buffer is filled black and then cleared before each render, so nothing from the
        // previous frame remains.
        c.drawColor(0xff000000);
        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if(shape != null)
        {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            computeMatrix(matrix, shape);
            c.drawBitmap(shape.bmp, matrix, paint);

        }
    }

    /**
     * Consuming every event keeps the gesture on this view, so a touch listener set on it receives
     * the later move and up events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
    /**
     * Builds the shape transform: move the bitmap to (x, y), then scale and rotate it about its
     * centre pos. Example: a 1080x1620 bitmap at x = y = 0 pivots on (540, 810); scale 0.5 shrinks
     * it toward that point to span (270, 405) to (810, 1215).
     */
    protected void computeMatrix(Matrix matrix, ShapeEx s)
    {
        float[] pos = new float[] {s.x + s.savedWidth, s.y + s.savedHeight};
        matrix.reset();
        matrix.postTranslate(pos[0] - s.savedWidth, pos[1] - s.savedHeight);
        matrix.postScale(s.scaleX, s.scaleY, pos[0], pos[1]);
        matrix.postRotate(s.degree, pos[0], pos[1]);
    }

    public void createBuffer()
    {
        // Any previous buffer is recycled first, so calling this again replaces the old buffer; a
        // zero or negative size leaves bitmap null.
        recycleBuffer();
        if(width > 0 && height > 0)
        {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        }
    }

    public void recycleBuffer()
    {
        if(bitmap != null && !bitmap.isRecycled())
        {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void requestRedraw()
    {
        dirty = true;
        this.invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // The parent's spec is ignored; the view always takes the size given to its constructor.
        setMeasuredDimension(width, height);
    }
}
