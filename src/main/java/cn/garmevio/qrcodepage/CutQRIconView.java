/*
 * Lets the user position an image in a preview and turns what is shown into a framed icon.
 * setImage or loadIcon hands the image to the parent preview and caps zoom at 4x. onMeasure
 * records the view size, which both snapshot methods use to capture the view: a white fill with
 * the image drawn through the parent's current matrix and paint. createCutBitmap passes that
 * snapshot to composeQrIcon, which masks it with a drawable background and centres it with a 10 px
 * margin on a canvas of the requested size.
 */
package cn.garmevio.qrcodepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;

import cn.garmevio.ImageBrowserPage.SimplePreviewV2;
import cn.garmevio.image.filter;
import cn.garmevio.jane.R;

public class CutQRIconView extends SimplePreviewV2
{
    private Context context;
    private Bitmap iconBitmap;
    private Bitmap bgBitmap;

    private int measuredWidth, measuredHeight;
    private DrawFilter drawFilter;


    public CutQRIconView(Context context)
    {
        super(context);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // These sizes set the snapshot bitmap's size, so they stay 0 until the first measure pass,
        // and Bitmap.createBitmap rejects a zero size.
        measuredWidth = measureDimension(widthMeasureSpec);
        measuredHeight = measureDimension(heightMeasureSpec);

    }

    /**
     * EXACTLY and AT_MOST return the spec size; UNSPECIFIED returns 0.
     */
    private int measureDimension(int measureSpec)
    {
        int result = 0;

        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        switch(mode){
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                result = size;
                break;
            default:
                break;
        }

        return result;
    }

    @Override
    public void setImage(Object res)
    {
        super.setMode(3);
        super.setGifAsJpgOrPng(true);
        super.setImage(res);

        // curImage is checked after loading; when it is null, no zoom cap is applied.
        if(curImage != null)
        {
            curImage.maxScale = 4.0f;
        }
    }

    public void loadIcon(Object res)
    {
        super.setMode(3);
        super.setImage(res);

        if(curImage != null)
        {
            curImage.maxScale = 4.0f;
        }
    }

    public Bitmap createCutBitmap(int width, int height)
    {
        Bitmap backBitmap = null;
        // A snapshot is taken only when a live bitmap is shown; otherwise null goes on and
        // composeQrIcon draws the background alone.
        if(curImage != null && curImage.bmp != null && curImage.bmp.isRecycled() == false)
        {
            backBitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(backBitmap);

            canvas.drawColor(0xffffffff);
            canvas.drawBitmap(curImage.bmp, imageMatrix, imagePaint);

        }
        return composeQrIcon(backBitmap, width, height);
    }

    public Bitmap createPreviewBitmap(int width, int height)
    {
        Bitmap backBitmap = null;
        if(curImage != null && curImage.bmp != null && curImage.bmp.isRecycled() == false)
        {
            backBitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(backBitmap);

            canvas.drawColor(0xffffffff);
            canvas.drawBitmap(curImage.bmp, imageMatrix, imagePaint);

        }
        return backBitmap;
    }

    /**
     * Example: for width = height = 200 and a 180x180 background, both scales are (200 - 20) / 180
     * = 1, so the masked image covers 10..190 on each axis inside a 10 px rim of stretched
     * background.
     */
    private Bitmap composeQrIcon(Bitmap self, int width, int height)
    {
        Bitmap out = null;

        if(self != null && self.isRecycled() == false)
        {
            recycleBitmap(bgBitmap);
            // The background is decoded fresh on each call because it is recycled at the end of
            // this method.
            bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qr_img_bg);

            if(bgBitmap != null && bgBitmap.isRecycled() == false)
            {
                // The snapshot is resized to the background only when both its width and its
                // height differ.
                if((self.getWidth() != bgBitmap.getWidth()) && (self.getHeight() != bgBitmap.getHeight()))
                {
                    self = Bitmap.createScaledBitmap(self, bgBitmap.getWidth(), bgBitmap.getHeight(), true);
                }
                out = filter.applyMask(self, bgBitmap);
                // A mutable copy of the masked result is kept, and the snapshot is recycled once
                // masking is done.
                out = out.copy(Bitmap.Config.ARGB_8888, true);
                recycleBitmap(self);
            }
        }

        // This covers the no-snapshot path: bgBitmap may be null or recycled from an earlier call,
        // and its size is needed for the scales below.
        if(bgBitmap == null || bgBitmap.isRecycled() == true)
        {
            bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qr_img_bg);
        }

        float xScale = (width - 20) *  1.0f / bgBitmap.getWidth();
        float yScale = (height - 20) * 1.0f / bgBitmap.getHeight();

        if(drawFilter == null)
        {
            drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }

        Matrix matrix = new Matrix();
        matrix.postScale(xScale, yScale);
        matrix.postTranslate(10, 10);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Bitmap backBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(backBitmap);
        canvas.setDrawFilter(drawFilter);

        canvas.drawARGB(0x00, 0x00, 0x00, 0x00);

        if(out != null)
        {
            canvas.drawBitmap(bgBitmap, null, new RectF(0, 0, width, height), paint);
            canvas.drawBitmap(out, matrix, paint);
        }
        else
        {
            canvas.drawBitmap(bgBitmap, null, new RectF(0, 0, width, height), paint);
        }

        // The returned bitmap belongs to the caller; only the background is freed here.
        recycleBitmap(bgBitmap);

        return backBitmap;
    }

    /**
     * Recycling is guarded, so repeated calls do nothing more.
     */
    public void releaseBitmaps()
    {
        recycleBitmap(iconBitmap);
        recycleBitmap(bgBitmap);
    }

    private void recycleBitmap(Bitmap bitmap)
    {
        if(bitmap != null && bitmap.isRecycled() == false)
        {
            bitmap.recycle();
        }
    }
}
