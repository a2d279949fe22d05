/*
 * Shows one bitmap for cropping, lets the user pan with one finger and pinch-zoom with two, and
 * renders the chosen region into a new bitmap. Two modes share the same state: MODE_VIEW_SIZE fits
 * the whole image inside the view on a grey background, while MODE_REQUEST_SIZE centers a
 * rectangle of the requested aspect ratio, clips drawing to it and scales the image to cover it.
 * onMeasure and layoutShape derive the draw and fit sizes and a Shape holding the bitmap's base
 * placement. Touch handling changes only clipParams (scale, and offsets in view pixels). onDraw
 * and renderClip both combine the two through one Matrix, so exports depend on layout having run
 * with the current view size.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.communitylib.R;

import com.velrivex.common.statistics.CircleShenCeStat;

/*
	图片裁剪  
  	功能：1、双指缩放和拖动
		 2、支持多种显示模式（裁剪/填充）
		 3、支持模式间切换

 */

public class OpusClipView extends View {
    /**
     * Mode value that fits the whole bitmap inside the view; also the mode every new ClipParams
     * starts with.
     */
    public static final int MODE_VIEW_SIZE = 1;
    /**
     * Mode value that crops to the requestWidth:requestHeight ratio, with the bitmap covering that
     * rectangle.
     */
    public static final int MODE_REQUEST_SIZE = 0;

    /**
     * Receives the current zoom factor after each two-finger move and after setClipParams.
     */
    public static interface onStateChangedListener {
        void onScaleChanged(float scale);
    }

    private onStateChangedListener stateListener;

    private Bitmap sourceBitmap;    //资源图
    private int viewWidth;          //控件宽度
    private int viewHeight;         //控件高度

    /**
     * Size of the drawing area set by layoutShape: the fitted bitmap size in view mode, or the
     * largest rectangle of the requested ratio that fits the view in request mode.
     */
    private int drawWidth;          //填满后的宽
    private int drawHeight;         //填满后的高

    /**
     * Area that limits panning and maps offsets when exporting; starts equal to
     * drawWidth/drawHeight and, in view mode only, grows with the zoom during a pinch up to the
     * view size.
     */
    private int fitWidth;           //适应容器的宽高
    private int fitHeight;

    /**
     * Aspect ratio for request mode; onMeasure fills either value with the view dimension while it
     * is still zero, so the ratio defaults to the view's own shape.
     */
    private int requestWidth;       //要求比例
    private int requestHeight;

    private Shape shape;

    /**
     * Baseline that hasChanged compares against; only setClipParams updates it.
     */
    private ClipParams defaultParams;   //目标对象副本
    /**
     * Live offsets (view pixels from the centered position), zoom factor and mode, edited by
     * touches and read by onDraw and renderClip.
     */
    private ClipParams clipParams;      //当前调整对象

    /**
     * Bounds each pinch clamps clipParams.scale into; a scale of 1 is the base layout, so the user
     * cannot zoom out past it.
     */
    private float maxScale = 10;        //最大放大倍数
    private float minScale = 1;         //最小缩小倍数

    private PorterDuffXfermode srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private PorterDuffXfermode dstOutMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    private PorterDuffXfermode dstOverMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);

    private PathEffect dashEffect = new DashPathEffect(new float[]{10, 10}, 1);

    private Matrix matrix = new Matrix();
    private Paint paint = new Paint();

    /**
     * Snapshot of clip state and pointer positions taken at ACTION_POINTER_DOWN; each two-finger
     * move is computed from this snapshot, not incrementally.
     */
    private int startOffsetX;
    private int startOffsetY;
    private float startScale;

    float firstPointerX;
    float firstPointerY;
    float secondPointerX;
    float secondPointerY;
    float midPointX;
    float midPointY;

    /**
     * Set by ACTION_DOWN and cleared when any finger lifts; single-finger panning happens only
     * while it is set, so after a pinch the remaining finger does not pan until the gesture
     * restarts.
     */
    boolean isTouching = false;
    float touchX;
    float touchY;

    /**
     * Value holder for clip state; copy and assignFrom move all four fields so snapshots can be
     * stored and restored without sharing the live instance.
     */
    public class ClipParams {
        int offsetX = 0;
        int offsetY = 0;
        float scale = 1;
        int mode = MODE_VIEW_SIZE;

        public ClipParams copy() {
            ClipParams params = new ClipParams();
            params.offsetX = offsetX;
            params.offsetY = offsetY;
            params.scale = scale;
            params.mode = mode;
            return params;
        }

        public void assignFrom(ClipParams params) {
            offsetX = params.offsetX;
            offsetY = params.offsetY;
            scale = params.scale;
            mode = params.mode;
        }

        /**
         * Exact comparison, including the float scale, so a pinch that leaves scale at any value
         * not equal to the baseline counts as a change.
         */
        public boolean equalsParams(ClipParams params) {
            return offsetX == params.offsetX && offsetY == params.offsetY && scale == params.scale && mode == params.mode;
        }
    }

    public OpusClipView(Context context) {
        super(context);
        init();
    }

    public OpusClipView(Context context, int allPageType, int type) {
        super(context);
        init();
    }

    public OpusClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OpusClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Renders this view in software and creates separate live and baseline params, both at scale
     * 1, zero offset and view mode.
     */
    private void init() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        defaultParams = new ClipParams();
        clipParams = new ClipParams();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Saved so the request-mode clip rectangle is undone by restore at the end.
        canvas.save();
        if (clipParams.mode == MODE_VIEW_SIZE) {
            // View mode paints a light grey backdrop over the whole view behind the fitted image.
            canvas.drawColor(0xfff0f0f0, PorterDuff.Mode.SRC_OVER);
        } else {
            // Request mode limits drawing to the centered drawWidth×drawHeight crop rectangle, so
            // only the part that would be exported shows.
            canvas.clipRect((viewWidth - drawWidth) / 2.0f, (viewHeight - drawHeight) / 2.0f, (viewWidth - drawWidth) / 2.0f + drawWidth, (viewHeight - drawHeight) / 2.0f + drawHeight);
        }


        if (shape != null && shape.bitmap != null && !shape.bitmap.isRecycled()) {
            // Matrix steps run in order: Shape offsets center the raw bitmap on the draw area's
            // center, the base and user scales are applied around that center, then the area moves
            // to the view's center plus the user offset. Example: a 2000×1000 bitmap in a
            // 1080×1080 view gives offsets (-460, -231) and scale 0.54, landing in a 1080×540 band
            // centered vertically.
            matrix.reset();
            matrix.postTranslate(shape.offsetX, shape.offsetY);
            matrix.postScale(clipParams.scale * shape.scale, clipParams.scale * shape.scale, drawWidth / 2f, drawHeight / 2f);
            matrix.postTranslate((viewWidth - drawWidth) / 2.0f + clipParams.offsetX, (viewHeight - drawHeight) / 2.0f + clipParams.offsetY);

            paint.reset();
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            canvas.drawBitmap(shape.bitmap, matrix, paint);
        }
        canvas.restore();
    }

    /*
 设置资源图片
  */
    public void setImageBitmap(Bitmap bmp) {
        // A null bitmap is ignored and the current image stays; otherwise zoom and offset are
        // reset for the new image.
        if (bmp != null) {
            sourceBitmap = bmp;

            resetClip();
        }
    }

    /*
 设置显示模式   MODE_VIEW_SIZE 显示模式     MODE_REQUEST_SIZE  要求模式
  */
    public void setMode(int mode) {
        // Changes only the mode; the baseline is untouched, so switching makes hasChanged report
        // true unless setClipParams set a baseline with that mode.
        clipParams.mode = mode;

        resetClip();
    }

    /*
 设置要求比例
  */
    public void setRequestSize(int requestWidth, int requestHeight) {
        // Zoom and offset are reset because the crop rectangle, and so every offset limit, depends
        // on this ratio.
        this.requestWidth = requestWidth;
        this.requestHeight = requestHeight;

        resetClip();
    }

    /**
     * Returns the zoom to 1 and offsets to zero, rebuilds the Shape and redraws; the state
     * listener is not told of the new scale.
     */
    public void resetClip() {
        clipParams.scale = 1;
        clipParams.offsetX = 0;
        clipParams.offsetY = 0;

        layoutShape();

        invalidate();
    }

    /*
 定位图形参数
  */
    private void layoutShape() {

        // Without a usable bitmap nothing is laid out and previous sizes stay. Before the first
        // measure viewWidth and viewHeight are zero, so onMeasure redoes this work.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            if (clipParams.mode == MODE_VIEW_SIZE)     //当前显示模式为控件模式
            {
                shape = new Shape();
                shape.bitmap = sourceBitmap;
                shape.bitmapWidth = shape.bitmap.getWidth();
                shape.bitmapHeight = shape.bitmap.getHeight();
                shape.halfWidth = shape.bitmapWidth / 2;
                shape.halfHeight = shape.bitmapHeight / 2;
                // The long side fills the view and the other follows the bitmap ratio; if that
                // side then overflows, the other dimension is fitted instead. Example: 2000×1000
                // in a 1080×400 view first gives 1080×540, too tall, so it becomes 800×400.
                if (shape.bitmapWidth >= shape.bitmapHeight)     //宽图
                {
                    drawWidth = viewWidth;
                    drawHeight = (int) (drawWidth * 1.0f * shape.bitmapHeight / shape.bitmapWidth);
                    if (drawHeight > viewHeight) {
                        drawHeight = viewHeight;
                        drawWidth = (int) (drawHeight * 1.0f * shape.bitmapWidth / shape.bitmapHeight);
                    }
                } else       //高图
                {
                    drawHeight = viewHeight;
                    drawWidth = (int) (drawHeight * 1.0f * shape.bitmapWidth / shape.bitmapHeight);
                    if (drawWidth > viewWidth) {
                        drawWidth = viewWidth;
                        drawHeight = (int) (drawWidth * 1.0f * shape.bitmapHeight / shape.bitmapWidth);
                    }
                }
                fitWidth = drawWidth;
                fitHeight = drawHeight;

                // The smaller of the two ratios keeps the whole bitmap inside the draw area.
                float scaleX = drawWidth * 1.0f / shape.bitmapWidth;
                float scaleY = drawHeight * 1.0f / shape.bitmapHeight;
                shape.scale = scaleX < scaleY ? scaleX : scaleY;

                // Negative for bitmaps larger than the area; they put the unscaled bitmap's center
                // on the draw area's center so the later scale around that center keeps it there.
                shape.offsetX = (int) ((drawWidth - shape.bitmapWidth) / 2f);
                shape.offsetY = (int) ((drawHeight - shape.bitmapHeight - 2) / 2f);        //这里-2像素，为了全部包含，防止因为image的线性比例缩放导致的边缘残缺

            } else      //当前模式为要求模式
            {
                shape = new Shape();
                shape.bitmap = sourceBitmap;
                shape.bitmapWidth = shape.bitmap.getWidth();
                shape.bitmapHeight = shape.bitmap.getHeight();
                shape.halfWidth = shape.bitmapWidth / 2;
                shape.halfHeight = shape.bitmapHeight / 2;

                // Scales the requested ratio up until one side meets the view. Example: a
                // 1080×1920 view with 4:3 gives min(270, 640)×4 = 1080 wide and 810 high.
                drawWidth = (int) (Math.min(viewWidth * 1.0f / requestWidth, viewHeight * 1.0f / requestHeight) * requestWidth);     //获得要求比例最大边界
                drawHeight = (int) (drawWidth * 1.0f * requestHeight / requestWidth);

                fitWidth = drawWidth;
                fitHeight = drawHeight;

                float scaleX = drawWidth * 1.0f / shape.bitmapWidth;
                float scaleY = drawHeight * 1.0f / shape.bitmapHeight;
                // The larger ratio makes the bitmap cover the crop rectangle, cropping the
                // overflowing direction; a 2000×1000 bitmap in 1080×810 gets 0.81.
                shape.scale = Math.max(scaleX, scaleY);

                shape.offsetX = (int) ((drawWidth - shape.bitmapWidth) / 2f);
                shape.offsetY = (int) ((drawHeight - shape.bitmapHeight - 2) / 2f);
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touches are consumed but ignored while there is no drawable bitmap.
        if (shape == null || shape.bitmap == null || shape.bitmap.isRecycled())      //没有shape 或者bitmap已被回收
        {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                isTouching = true;
                // Each first finger down sends an analytics event through the statistics helper
                // with this string resource.
                CircleShenCeStat.trackEventRes(R.string.秀发布_编辑图片页面_缩放图片);
                break;
            case MotionEvent.ACTION_UP:
                isTouching = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Two or more fingers zoom and move relative to the ACTION_POINTER_DOWN snapshot,
                // using only the first two pointers.
                if (event.getPointerCount() > 1) {
                    float pinchScale = getPinchScale(event.getX(0), event.getY(0), event.getX(1), event.getY(1));

                    clipParams.scale = startScale * pinchScale;    //缩放触摸比例
                    if (clipParams.scale < minScale) {
                        clipParams.scale = minScale;
                    }
                    if (clipParams.scale > maxScale) {
                        clipParams.scale = maxScale;
                    }
                    Log.d("clipView", "scale--->" + clipParams.scale);

                    // In view mode the allowed area grows with the zoom but never past the view,
                    // so a zoomed image can be panned across the whole view. Example: drawHeight
                    // 540 at scale 1.5 in a 1080-high view gives fitHeight 810; at scale 3 it caps
                    // at 1080.
                    if (clipParams.mode == MODE_VIEW_SIZE)     //放大后宽图或高图会超出原有drawWidth 或drawHeight，需要限制显示
                    {
                        fitWidth = drawWidth * clipParams.scale > viewWidth ? viewWidth : (int) (drawWidth * clipParams.scale);           //防止int转换后超出原有比例
                        fitHeight = drawHeight * clipParams.scale > viewHeight ? viewHeight : (int) (drawHeight * clipParams.scale);
                    }
                    //求中点是否需要变化
                    float tmpOffsetX = ((startOffsetX + (viewWidth / 2f) - midPointX) * (pinchScale - 1));
                    float tmpOffsetY = ((startOffsetY + (viewHeight / 2f) - midPointY) * (pinchScale - 1));

                    // Adds how far the finger midpoint itself has moved since the second finger
                    // went down, so two fingers can also drag.
                    clipParams.offsetX = (int) (tmpOffsetX + (startOffsetX + (event.getX(0) + event.getX(1)) / 2 - midPointX));            //这儿也要加上前次偏移
                    clipParams.offsetY = (int) (tmpOffsetY + (startOffsetY + (event.getY(0) + event.getY(1)) / 2 - midPointY));

                    //限制偏移
                    int limitOffsetX = (int) Math.abs((fitWidth - shape.bitmapWidth * shape.scale * clipParams.scale) / 2f);           //注意要加上abs，防止差小于0
                    int limitOffsetY = (int) Math.abs((fitHeight - shape.bitmapHeight * shape.scale * clipParams.scale) / 2f);
                    if (clipParams.offsetX < -limitOffsetX) {
                        clipParams.offsetX = -limitOffsetX;
                    }
                    if (clipParams.offsetX > limitOffsetX) {
                        clipParams.offsetX = limitOffsetX;
                    }
                    if (clipParams.offsetY < -limitOffsetY) {
                        clipParams.offsetY = -limitOffsetY;
                    }
                    if (clipParams.offsetY > limitOffsetY) {
                        clipParams.offsetY = limitOffsetY;
                    }
                    // Called on every two-finger move, even when the clamped scale did not change.
                    if (stateListener != null) {
                        stateListener.onScaleChanged(clipParams.scale);
                    }
                    invalidate();
                } else if (isTouching) {
                    // One finger pans by the distance moved since the previous event; the compound
                    // assignment truncates the sum to int.
                    clipParams.offsetX += (event.getX() - touchX);
                    clipParams.offsetY += (event.getY() - touchY);

                    //限制偏移
                    int limitOffsetX = (int) Math.abs((fitWidth - shape.bitmapWidth * shape.scale * clipParams.scale) / 2f);
                    int limitOffsetY = (int) Math.abs((fitHeight - shape.bitmapHeight * shape.scale * clipParams.scale) / 2f);
                    if (clipParams.offsetX < -limitOffsetX) {
                        clipParams.offsetX = -limitOffsetX;
                    }
                    if (clipParams.offsetX > limitOffsetX) {
                        clipParams.offsetX = limitOffsetX;
                    }
                    if (clipParams.offsetY < -limitOffsetY) {
                        clipParams.offsetY = -limitOffsetY;
                    }
                    if (clipParams.offsetY > limitOffsetY) {
                        clipParams.offsetY = limitOffsetY;
                    }
                    // Position updated after each step so the next move adds only the new delta.
                    touchX = event.getX();
                    touchY = event.getY();
                    invalidate();
                }
                break;
            // Each extra finger down takes a new snapshot from pointers 0 and 1 for getPinchScale
            // and the two-finger move.
            case MotionEvent.ACTION_POINTER_DOWN:
                firstPointerX = event.getX(0);
                firstPointerY = event.getY(0);
                secondPointerX = event.getX(1);
                secondPointerY = event.getY(1);
                midPointX = (firstPointerX + secondPointerX) / 2f;
                midPointY = (firstPointerY + secondPointerY) / 2f;
                startScale = clipParams.scale;        //记录开始时候的初始值
                startOffsetX = clipParams.offsetX;
                startOffsetY = clipParams.offsetY;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                isTouching = false;
                break;

        }
        return true;
    }

    /**
     * The ratio is the current distance between the two given points over the distance recorded at
     * ACTION_POINTER_DOWN, not the previous move. Example: fingers 200 px apart at start and 300
     * px now give 1.5.
     */
    public float getPinchScale(float x0, float y0, float x1, float y1) {

        float distance = (float) Math.sqrt((firstPointerX - secondPointerX) * (firstPointerX - secondPointerX) + (firstPointerY - secondPointerY) * (firstPointerY - secondPointerY));
        float tempDistance = (float) Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));

        return tempDistance / distance;
    }


    /**
     * True once the live params differ in any field from the baseline set by setClipParams, or
     * from the defaults if it was never called.
     */
    public boolean hasChanged() {
        return !clipParams.equalsParams(defaultParams);
    }

    /**
     * Base placement of the bitmap computed by layoutShape: offsets that center it on the draw
     * area and the fit or cover scale; the user's clip params apply on top.
     */
    public class Shape {
        private Bitmap bitmap;
        private int bitmapWidth;
        private int bitmapHeight;
        private int halfWidth;
        private int halfHeight;
        private int offsetX;
        private int offsetY;
        private float scale = 1;
    }

    /**
     * Draws the current crop into a new ARGB bitmap with size on its longer side, rebuilding the
     * on-screen layout at output size. Reads shape and the fit/draw sizes, so layoutShape must
     * have run; in request mode it returns null when every allocation fails.
     */
    private Bitmap renderClip(int size) {
        Bitmap bmp = null;

        if (shape.bitmap != null && !shape.bitmap.isRecycled()) {
            if (clipParams.mode == MODE_VIEW_SIZE) {
                int width;
                int height;
                // View mode keeps the fitWidth:fitHeight ratio, which is the enlarged area after a
                // pinch has grown it. Example: fit 1080×540 and size 1000 give 1000×500.
                if (shape.bitmapWidth < shape.bitmapHeight)      //高图    宽等于比例宽，高等于高
                {
                    width = fitWidth * size / (fitHeight);
                    height = size;
                } else         //宽图
                {
                    height = fitHeight * size / (fitWidth);
                    width = size;
                }

                bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bmp);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

                // Same centering and fit scale as layoutShape, rebuilt for the output size; ceil
                // rounds the odd half-pixel up.
                int offsetX = (int) Math.ceil((width - shape.bitmapWidth) / 2.0f);
                int offsetY = (int) Math.ceil((height - shape.bitmapHeight) / 2.0f);
                float scaleX = width * 1.0f / shape.bitmapWidth;
                float scaleY = height * 1.0f / shape.bitmapHeight;
                float scale = scaleX < scaleY ? scaleX : scaleY;


                matrix.reset();
                matrix.postTranslate(offsetX, offsetY);
                matrix.postScale(scale * clipParams.scale, scale * clipParams.scale, width / 2, height / 2);
                // On-screen offsets are in view pixels, so they are scaled by output size over
                // fitWidth/fitHeight. Example: offset 100 with fitWidth 1080 and width 1000 moves
                // the output about 92.6 px.
                matrix.postTranslate(width * (clipParams.offsetX * 1.0f) / fitWidth, clipParams.offsetY * 1.0f * height / fitHeight);

                paint.reset();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                canvas.drawBitmap(shape.bitmap, matrix, paint);
            } else {
                // Output keeps the request ratio with size on the longer side; 4:3 and size 1000
                // give 1000×750.
                float ratio = requestWidth * 1.0f / requestHeight;
                int width;
                int height;
                if (ratio > 1.0f) {
                    width = size;
                    height = (int) (size / ratio);
                } else {
                    width = (int) (size * ratio);
                    height = size;
                }

                bmp = null;
                boolean createSuccess;
                // Each OutOfMemoryError halves both sides and retries; the loop ends on success or
                // once either side reaches zero, leaving bmp null.
                do          //防止内存溢出
                {
                    createSuccess = true;
                    try {
                        bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    } catch (OutOfMemoryError e) {
                        width /= 2;
                        height /= 2;
                        e.printStackTrace();
                        createSuccess = false;
                    }
                }
                while (!createSuccess && width > 0 && height > 0);

                if (bmp != null) {
                    Canvas canvas = new Canvas(bmp);
                    canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

                    int offsetX = (width - shape.bitmapWidth) / 2;
                    int offsetY = (height - shape.bitmapHeight) / 2;
                    // Two extra pixels in the cover scale make the scaled image slightly larger
                    // than the output, so rounding leaves no empty edge, like the -2 used in
                    // layoutShape.
                    float scaleX = (width + 2) * 1.0f / shape.bitmapWidth;
                    float scaleY = (height + 2) * 1.0f / shape.bitmapHeight;
                    float scale = scaleX > scaleY ? scaleX : scaleY;

                    matrix.reset();
                    matrix.postTranslate(offsetX, offsetY);
                    matrix.postScale(scale * clipParams.scale, scale * clipParams.scale, width / 2, height / 2);
                    // Offsets map through drawWidth/drawHeight here, since in request mode the
                    // crop rectangle never grows with the zoom.
                    matrix.postTranslate((clipParams.offsetX * 1.0f) * width / drawWidth, clipParams.offsetY * 1.0f * height / drawHeight);

                    paint.reset();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    canvas.drawBitmap(shape.bitmap, matrix, paint);
                }
            }

        }

        return bmp;
    }

    /*
 获得个人中心页头像
  */
    public Bitmap getProfileBmp() {
        // A missing or recycled source yields null.
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return null;
        }

        // The source's shorter side becomes the output's longer side, e.g. 1000 for a 2000×1000
        // image.
        return renderClip(Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight()));     //获得资源图较小的边
    }


    /*
 获得要求比例图片
  */
    public Bitmap getBitmapByArea(int planerArea) {
        Bitmap bmp = null;
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            int size;
            if (clipParams.mode == MODE_VIEW_SIZE) {
                // Solves width×height = planerArea² at the fit ratio: ratio = planerArea /
                // sqrt(fitWidth×fitHeight). Example: planerArea 1000 and fit 1080×540 give 1.309,
                // so 1414×707 and size 1414.
                float ratio = (float) Math.sqrt(planerArea * 1.0f * planerArea / fitWidth / fitHeight);

                int width = (int) (ratio * fitWidth);     //计算出比例后的要求宽高
                int height = (int) (ratio * fitHeight);

                size = width > height ? width : height;

                int realWidth;
                int realHeight;
                int realSize;
                // Largest crop of this ratio at the source's own resolution: the bitmap's shorter
                // side is kept and the other follows the ratio, so a 2000×1000 bitmap with fit
                // 1080×540 gives 2000×1000.
                if (shape.bitmapWidth < shape.bitmapHeight)      //高图
                {
                    realWidth = shape.bitmapWidth;
                    realHeight = (int) (realWidth * 1.0f * fitHeight / fitWidth);
                    realSize = realWidth > realHeight ? realWidth : realHeight;
                } else      //宽图或方图
                {
                    realHeight = shape.bitmapHeight;
                    realWidth = (int) (realHeight * 1.0f * fitWidth / fitHeight);
                    realSize = realWidth > realHeight ? realWidth : realHeight;
                }

                // When the request needs at least as many pixels as that crop, size falls back to
                // the crop's longer side; in the example 999,698 < 2,000,000, so 1414 is kept.
                if ((width * height) >= (realWidth * realHeight)) {
                    size = realSize;           //取小值
                }

            } else {

                // Same calculation with the requested ratio in place of the fit area.
                float ratio = (float) Math.sqrt(planerArea * 1.0f * planerArea / requestWidth / requestHeight);

                int width = (int) (ratio * requestWidth);     //计算出比例后的要求宽高
                int height = (int) (ratio * requestHeight);

                size = width > height ? width : height;

                int realWidth;
                int realHeight;
                int realSize;
                if (shape.bitmapWidth < shape.bitmapHeight)      //高图
                {
                    realWidth = shape.bitmapWidth;
                    realHeight = (int) (realWidth * 1.0f * requestHeight / requestWidth);
                    realSize = realWidth > realHeight ? realWidth : realHeight;
                } else      //宽图或方图
                {
                    realHeight = shape.bitmapHeight;
                    realWidth = (int) (realHeight * 1.0f * requestWidth / requestHeight);
                    realSize = realWidth > realHeight ? realWidth : realHeight;
                }
                if ((width * height) >= (realWidth * realHeight)) {
                    size = realSize;           //取小值
                }
            }
            // Reached only with a usable source bitmap; otherwise null is returned.
            bmp = renderClip(size);

        }

        return bmp;
    }

    /**
     * Recycles the shared bitmap, which is also sourceBitmap, so afterwards drawing, touches,
     * export and measuring all treat the view as empty until a new image is set.
     */
    public void recycleBitmap() {
        if (shape != null && shape.bitmap != null) {
            shape.bitmap.recycle();
            shape.bitmap = null;

            invalidate();
        }
    }

    /**
     * Returns a copy, so callers can keep it as a snapshot that later gestures do not change.
     */
    public ClipParams getClipParams() {
        return clipParams.copy();
    }

    /**
     * Sets both live and baseline params, so hasChanged is false right after, then relayouts and
     * reports the restored scale.
     */
    public void setClipParams(ClipParams params) {
        clipParams.assignFrom(params);

        defaultParams.assignFrom(params);

        layoutShape();
        invalidate();

        if (stateListener != null) {
            stateListener.onScaleChanged(clipParams.scale);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Records the view size before layout, since every draw-area calculation in layoutShape
        // reads viewWidth and viewHeight.
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);

        viewWidth = width;
        viewHeight = height;
        // Zero means no ratio was requested, so the view's own proportions are used.
        if (requestWidth == 0) {
            requestWidth = viewWidth;
        }
        if (requestHeight == 0) {
            requestHeight = viewHeight;
        }

        layoutShape();
        setMeasuredDimension(width, height);
    }

    /**
     * EXACTLY uses the given size; otherwise the bitmap width plus padding, capped by the given
     * size under AT_MOST. With no usable bitmap only the padding is returned.
     */
    private int measureWidth(int widthMeasureSpec) {

        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);

        int result = 0;
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                result = sourceBitmap.getWidth();
            }
            result += getPaddingLeft() + getPaddingRight();

            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Same rules as measureWidth, applied to the bitmap height and vertical padding.
     */
    private int measureHeight(int heightMeasureSpec) {

        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);

        int result = 0;
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                result = sourceBitmap.getHeight();
            }
            result += getPaddingTop() + getPaddingBottom();

            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }


    /**
     * Passing null stops notifications; only pinch moves and setClipParams notify.
     */
    public void setOnStateChangedListener(onStateChangedListener listener) {
        stateListener = listener;
    }

}
