/*
 * Draws a bitmap scaled to the view's width with its aspect kept, and sizes its own height to
 * match. Setting an image requests a new layout and a redraw, and onMeasure derives the height
 * from the width it is given. onDraw then scales the whole bitmap into that width from the
 * top-left corner. With no image it behaves as a plain View.
 */
package cn.garmevio.savepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class SaveScaleImgView  extends View {
    private Bitmap image;

    public SaveScaleImgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SaveScaleImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SaveScaleImgView(Context context) {
        super(context);
    }

    /**
     * Layout is requested because the measured height depends on the bitmap; postInvalidate also
     * works when called off the UI thread.
     */
    public void setImageBitmap(Bitmap bitmap) {
        image=bitmap;
        requestLayout();
        postInvalidate();
    }

    public void setImageResource(int id) {
        // Like setImageBitmap, this requests layout and a redraw.
        image=BitmapFactory.decodeResource(getResources(), id);
        requestLayout();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(image==null){
            super.onDraw(canvas);
        }
        else {
            int w=getWidth();
            // Example: a 720x240 image in a 1080-wide view draws 1080x360; multiplying before
            // dividing keeps integer truncation to one step.
            int h=image.getHeight()*w/image.getWidth();

            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG|Paint.ANTI_ALIAS_FLAG));

            Rect src=new Rect(0,0,image.getWidth(),image.getHeight());
            Rect dst=new Rect(0,0,w,h);
            canvas.drawBitmap(image,src,dst,null);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(image==null){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int measureWidth=MeasureSpec.getSize(widthMeasureSpec);
        // The width comes from the spec size whatever its mode, and the height follows the image
        // aspect.
        int measureHeight=image.getHeight()*measureWidth/image.getWidth();

        int minw=getSuggestedMinimumWidth();
        int minh=getSuggestedMinimumHeight();

        final int width=getPaddingLeft()+measureWidth+getPaddingRight();
        final int height=getPaddingTop()+measureHeight+getPaddingBottom();

        // Padding is added on each axis only when the padded size is above the suggested minimum;
        // otherwise the bare image size is used. Example: minimums of 0 with 10 px padding on both
        // sides of a 1080 width give 1100 wide.
        setMeasuredDimension(width>minw?measureWidth+getPaddingLeft()+getPaddingRight():measureWidth, height>minh?measureHeight+getPaddingTop()+getPaddingBottom():measureHeight);
    }


}
