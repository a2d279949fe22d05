/*
 * Shows an image file under a centred square dashed frame, lets the user drag it with one finger
 * and pinch-zoom it with two, and returns the framed part as a bitmap. On the first onDraw it
 * reads the canvas's maximum bitmap size and starts a thread. That thread decodes, rotates and
 * lays out the image against the size recorded in onLayout, then messages the Handler, which marks
 * the image loaded, notifies the listener and redraws. A single Matrix, always rebuilt as scale by
 * currentScale then translate by offsetX and offsetY, is shared by drawing, touch handling and
 * getClipBitmap. setImage must be called before the first draw, since the loader reads imagePath
 * only once.
 */
package cn.garmevio.clipImagePage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.util.Utils;

import java.lang.reflect.Method;

public class ClipView extends View {
    private Bitmap image;
    private Paint maskPaint;
    private Paint bitmapPaint;
    private Paint borderPaint;
    private Paint dashPaint;
    private Path clipPath;
    private Rect clipRect;
    /**
     * Ratio of the current finger spacing to the spacing at pinch start; it multiplies startScale.
     */
    private float scale = 1.0f;
    /**
     * Scale applied to the decoded bitmap by the matrix, kept between minScale and maxScale while
     * pinching.
     */
    private float currentScale = 1.0f;
    /**
     * Both bounds are replaced by layoutImage once the image size is known.
     */
    private float minScale =1.0f;
    private float maxScale = 20.0f;
    /**
     * Screen position of the image's top-left corner, which is the translation part of the matrix.
     */
    private float offsetX = 0.0f;
    private float offsetY = 0.0f;
    private float startScale;
    /**
     *偏移量
     */
    private float disX = 0.0f,disY = 0.0f;
    /**
     * 第二个手指按下时中视图图片的宽高。
     */
    private float zoomStartW,zoomStartH;
    /**
     * 图片原始宽高
     */
    private int imageWidthInt,imageHeightInt;
    /**
     *上次滑动偏移量
     */
    private float preDisX,preDisY;
    /**
     * 两指中点在图片上对应的水平和竖直方向比例。
     */
    private float ratioX,ratioY;
    /**
     * Set in onLayout and 0 until the first layout; layoutImage does nothing while viewHeight is
     * 0.
     */
    private int viewWidth,viewHeight;
    /**
     * Top-left corner of the square frame in view coordinates.
     */
    private int clipLeft,clipTop;
    private int clipSize;
    /**
     * Canvas limits from queryMaxBitmapSize; 0 means unknown and disables capping in loadBitmap.
     */
    private int maxBitmapWidth,maxBitmapHeight;
    /**
     * Displayed size of the image on screen, that is, the decoded size times currentScale.
     */
    private float imageWidth,imageHeight;
    private String imagePath;
    private float downX,downY;

    /**
     * Offsets captured when a drag or pinch starts; new offsets are computed relative to them.
     */
    private float preOffsetX,preOffsetY;
    /**
     * Ensures the size query and the loader thread run only on the first onDraw.
     */
    private boolean initialized = false;
    private boolean touching = false;
    private boolean moved = false;
    private boolean zooming = false;
    private boolean imageLoaded = false;
    private int layerFlags;
    private PorterDuffXfermode xfermode;
    private PaintFlagsDrawFilter drawFilter;
    private Matrix matrix;
    private double startSpacing;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view, so the
     * flag change, listener call and invalidate run there rather than on the loader thread.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(msg.what == 1)
            {
                // Set only after layoutImage has filled matrix and clipPath, so onDraw never draws
                // a half-initialised image.
                imageLoaded = true;
                if(loadListener != null) {
                    loadListener.onLoadFinished();
                }
                invalidate();
            }
            super.handleMessage(msg);
        }
    };

    private Runnable loadRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Allows decoding to use up to 40% of the maximum heap.
            image = loadBitmap(imagePath,0.4f);
            // If decoding fails no message is sent, so imageLoaded stays false and getClipBitmap
            // keeps returning null.
            if(image == null)
                return;
            // Runs on this background thread and uses the view size recorded by onLayout.
            layoutImage();
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    };

    private final int zeroValue = 0;

    public ClipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ClipView(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints()
    {
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(Color.BLACK);
        maskPaint.setAlpha(150);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);


        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);

        dashPaint = new Paint();
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(Color.WHITE);
        dashPaint.setStrokeWidth(4);
        // Dashes of 5 px drawn with 5 px gaps, starting at phase 1.
        DashPathEffect pathEffect = new DashPathEffect(new float[]{5, 5, 5, 5},1);
        dashPaint.setPathEffect(pathEffect);

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        layerFlags = Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG;

        matrix = new Matrix();
        // Clears no flags and adds bitmap filtering and anti-aliasing to everything drawn on a
        // canvas that uses this filter.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG |
                Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.save();


        // The size query needs a Canvas, so loading waits until the first draw provides one.
        if(!initialized)
        {
            initialized = true;
            queryMaxBitmapSize(canvas);
            new Thread(loadRunnable).start();
        }

        if(imageLoaded) {

            canvas.setDrawFilter(drawFilter);
            // Reset on every draw so that no leftover paint state affects the bitmap.
            bitmapPaint.reset();
            bitmapPaint.setAntiAlias(true);
            canvas.drawBitmap(image, matrix, bitmapPaint);
            // Outlines the frame over the image.
            canvas.drawPath(clipPath, dashPaint);




            canvas.restore();
            super.onDraw(canvas);
        }

    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // ACTION_MASK strips the pointer-index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // match for any finger.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        // These are the first pointer's coordinates, truncated to whole pixels for the hit test.
        int currentX = (int)event.getX();
        int currentY = (int)event.getY();

        PLog.debug("ClipView","X==>" + currentX);
        PLog.debug("ClipView","Y==>" + currentY);

        switch(action)
        {
            /**
             * 手指按下时，只有当前坐标位于裁剪框内才可认为按下了图片，才可进行拖动。
             */
            case MotionEvent.ACTION_DOWN:
                PLog.debug("ClipView","MotionEvent==>ACTION_DOWN");
            // ACTION_DOWN falls through to here. getX() reads pointer 0 even when a second finger
            // lands, so it is the first finger's position that must lie inside the frame. Clearing
            // moved and zooming makes the next move record a fresh baseline.
            case MotionEvent.ACTION_POINTER_DOWN:
                if(containsPoint(currentX,currentY))
                {
                    touching = true;
                    downX = event.getX();
                    downY = event.getY();
                    moved = false;
                    zooming = false;
                    PLog.debug("ClipView","downX==>" + downX);
                    PLog.debug("ClipView","downY==>" + downY);
                }

                break;
            case MotionEvent.ACTION_UP:
                PLog.debug("ClipView","MotionEvent.ACTION_UP");
            // ACTION_UP falls through to here. Lifting any finger ends the whole gesture, so a
            // finger that remains is ignored until a new down event inside the frame.
            case MotionEvent.ACTION_POINTER_UP:
                PLog.debug("ClipView","MotionEvent.ACTION_POINTER_UP");
                moved = false;
                zooming = false;
                touching = false;
                // Stops the image's left or top edge from resting right of or below the frame's
                // edge. For example, with clipLeft at 135 an offsetX of 200 becomes 135.
                if(offsetX > clipLeft)
                    offsetX = clipLeft;
                if(offsetY > clipTop)
                    offsetY = clipTop;
                matrix.reset();
                matrix.postScale(currentScale, currentScale);
                matrix.postTranslate(offsetX, offsetY);
                postInvalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                /**
                 * 只有touching才可移动
                 */
                if (touching)
                {
                    float tempCurrentX = event.getX();
                    float tempCurrentY = event.getY();

                    PLog.debug("ClipView","currentX==>" + tempCurrentX);
                    PLog.debug("ClipView","currentY==>" + tempCurrentY);

                    /**
                     * 单点触控的情况下
                     */
                    if(event.getPointerCount() == 1)
                    {
                        // Total finger displacement since the down event.
                        disX = tempCurrentX - downX;
                        disY = tempCurrentY - downY;

                        PLog.debug("ClipView","disX==>" + disX);
                        PLog.debug("ClipView","disY==>" + disY);


                        // The first move only records a baseline and does not shift the image. For
                        // example, with a down event at x=100 and a first move at 104, preDisX is
                        // 4; a move to 130 then gives diffX 26 and offsetX = preOffsetX + 26.
                        if(!moved)
                        {
                            moved = true;
                            preDisX = disX;
                            preDisY = disY;
                            preOffsetX = offsetX;
                            preOffsetY = offsetY;
                            PLog.debug("ClipView","preStartX==>" + preOffsetX);
                            PLog.debug("ClipView","preStartY==>" + preOffsetY);
                        }
                        else
                        {
                            matrix.reset();
                            float diffX = disX - preDisX;
                            float diffY = disY - preDisY;
                            offsetX = preOffsetX + diffX;
                            offsetY = preOffsetY + diffY;
                            matrix.postScale(currentScale, currentScale);
                            matrix.postTranslate(offsetX, offsetY);
                            invalidate();
                        }

                    }
                    /**
                     *双指触控的情况下,需要计算当前的缩放大小
                     */
                    else if(event.getPointerCount() == 2)
                    {
                        // The int casts drop the fractional part of each pointer position.
                        float x1 = (int)(event.getX(0));
                        float x2 = (int)(event.getX(1));
                        float y1 = (int)(event.getY(0));
                        float y2 = (int)(event.getY(1));
                        float width = Math.abs(x1 - x2);
                        float height = Math.abs(y1 - y2);

                        //求出连个手指之间的距离。
                        double spacing = getSpacing(event);
                        // The first two-finger move only records the pinch baseline; zooming
                        // starts with the next move.
                        if(!zooming)
                        {
                            /**
                             * 手指头一次按下时为一次放大的开始，需要记录初始的参数，便于后续使用
                             */
                            zooming = true;
                            startZoom(x1, x2, y1, y2, width, height, spacing);
                        }
                        else
                        {
                            // For example, a start spacing of 200 px and a current spacing of 300
                            // px give 1.5; with startScale 0.5, currentScale becomes 0.75 before
                            // clamping.
                            scale = (float)(spacing / startSpacing);
                            /**
                             * 设置两个手势控制缩放的最大最小值。
                             */
                            currentScale = startScale * scale;
                            if (currentScale > maxScale)
                            {
                                currentScale = maxScale;
                            }
                            else if (currentScale < minScale)
                            {
                                currentScale = minScale;
                            }
                            /**
                             * 根据图片原始的大小，和缩放比算出当前的图片大小。
                             */
                            imageHeight = imageHeightInt * currentScale;
                            imageWidth = imageWidthInt * currentScale;
                            /**
                             * 计算中视图图片的偏移量。
                             */
                            offsetX = preOffsetX
                                    + (int) ((zoomStartW - imageWidth) * ratioX);
                            offsetY = preOffsetY
                                    + (int) ((zoomStartH - imageHeight) * ratioY);
                            // 对Matrix进行缩放和偏移
                            matrix.reset();
                            matrix.postScale(currentScale, currentScale);
                            matrix.postTranslate(offsetX, offsetY);

                            invalidate();
                        }

                    }

                }

                break;
        }

        // The event is never passed to super, so onTouchEvent and any click listeners on this view
        // never receive it.
        return true;
    }

    private boolean containsPoint(int x,int y)
    {
        // Both are null until layoutImage runs, so no gesture can start before the image is laid
        // out.
        if(clipRect == null || clipPath == null)
            return false;
        Region region = new Region();
        region.set(clipRect);
        // Restricts the region to the path's area inside clipRect; because the path traces the
        // same square, the result is the frame.
        region.setPath(clipPath, region);
        return region.contains(x,y);
    }

    /**
     * 第二个手指刚按下时调用，算出两个手指中点在图片上对应的比例。
     */
    private void startZoom(float x1,float x2,float y1,float y2,float width,float height,double spacing)
    {
        // 第二个手指按下时，需要把图片的偏移量保存，以确保在后面两个手指移动过程中，第一个手指还是在图片上进行偏移。
        preOffsetX = offsetX;
        preOffsetY = offsetY;
        // 记录图片的初始宽高，后面会经常用到
        float initialW = imageWidth;
        float initialH = imageHeight;
        // 通过判断x1和x2的大小，以及y1和y2的大小，来确定两个手指中点的坐标。
        float initialX = (x1 < x2 ? x1 : x2) + width / 2;
        float initialY = (y1 < y2 ? y1 : y2) + height / 2;
        // 计算中点坐标对于当前图片的比例。
        ratioX = (initialX - offsetX) / initialW;
        ratioY = (initialY - offsetY) / initialH;
        // 手指按下时的距离，通过此距离可以算出手指拖动时图片将要放大或缩小的比例。
        startSpacing = spacing;
        startScale = currentScale;
        // 记录此时图片的宽和高
        zoomStartH = imageHeight;
        zoomStartW = imageWidth;
    }

    /**
     * Only stores the path; the file is read by the loader thread started on the first draw, and
     * calling this later does not reload it.
     */
    public void setImage(String filepath)
    {
        imagePath = filepath;
    }



    /**
     * Called on the Handler's thread once the image is decoded and laid out.
     */
    public interface OnLoadFinished{
        public void onLoadFinished();
    }

    private OnLoadFinished loadListener;

    /**
     * Does nothing until onLayout has set a non-zero viewHeight.
     */
    private void layoutImage()
    {
        if(viewHeight != 0)
        {
            imageHeight = image.getHeight();
            imageWidth = image.getWidth();
            imageWidthInt = (int)imageWidth;
            imageHeightInt = (int)imageHeight;

            // The frame is 75% of the shorter view side, for example 810 px for a 1080×1920 view.
            clipSize = (int)((viewWidth < viewHeight ? viewWidth : viewHeight) * 0.75f);
            // Fits the image so that its shorter side equals clipSize. For a 3000×2000 image the
            // ratio is 1.5, giving scaledWidth 1215 and scaledHeight 810.
            float ratio = image.getWidth() / (float) image.getHeight();

            int scaledWidth = clipSize;
            int scaledHeight = clipSize;
            if (ratio < 1.0f)
            {
                scaledHeight = (int) (clipSize / ratio);
            }
            else
            {
                scaledWidth = (int) (clipSize * ratio);
            }


            // Centres the frame; for the example above, clipLeft is 135 and clipTop is 555.
            clipLeft = (viewWidth - clipSize) / 2;
            clipTop = (viewHeight - clipSize) / 2;
            // Closed square path used both to draw the dashed outline and for the touch hit test.
            clipPath = new Path();
            clipPath.moveTo(clipLeft,clipTop);
            clipPath.lineTo(clipLeft + clipSize,clipTop);
            clipPath.lineTo(clipLeft + clipSize,clipTop + clipSize);
            clipPath.lineTo(clipLeft,clipTop + clipSize);
            clipPath.lineTo(clipLeft,clipTop);

            clipRect = new Rect(clipLeft,clipTop,clipLeft + clipSize,clipTop + clipSize);

            // Minimum zoom makes the image just cover the frame, for example 1215/3000 = 0.405.
            minScale = scaledWidth / (float)(image.getWidth());
            currentScale = scaledWidth / (float)(image.getWidth());
            imageHeight = imageHeightInt * currentScale;
            imageWidth = imageWidthInt * currentScale;
            // Centres the image in the view at that starting scale.
            offsetY = (viewHeight - imageHeight) / 2.0f;
            offsetX = viewWidth / 2 - imageWidth / 2.0f;
            // Allows zooming in up to six times the fitted scale.
            maxScale = minScale * 6.0f;
            matrix.reset();
            matrix.postScale(currentScale,currentScale);
            matrix.postTranslate(offsetX,offsetY);
        }

    }

    /**
     * 计算两个手指之间的距离。
     *
     * @return 两个手指之间的距离
     */
    private double getSpacing(MotionEvent event) {
        // Straight-line distance between pointer 0 and pointer 1.
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(x * x + y * y);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Recorded here for layoutImage, which reads them from the loader thread.
        viewWidth = getWidth();
        viewHeight = getHeight();

    }



    /**
     * If either method is missing or fails, the exception skips both field assignments, so the
     * fields stay at their previous values, 0 by default.
     */
    private void queryMaxBitmapSize(Canvas c)
    {
        // zero is used as default or "don't care" value
        int maximumBitmapHeight = 0;
        int maximumBitmapWidth = 0;

        // Canvas exposes the maximum drawable bitmap size through methods looked up by reflection.
        try
        {
            Method getMaximumBitmapHeightMethod = Canvas.class.getMethod("getMaximumBitmapHeight");
            Method getMaximumBitmapWidthMethod = Canvas.class.getMethod("getMaximumBitmapWidth");
            Object height = getMaximumBitmapHeightMethod != null?getMaximumBitmapHeightMethod.invoke(c):null;
            if (height != null) {
                maximumBitmapHeight = (Integer) height;
            }

            Object width = getMaximumBitmapWidthMethod != null?getMaximumBitmapWidthMethod.invoke(c):null;
            if (width != null) {
                maximumBitmapWidth = (Integer) width;
            }
            maxBitmapWidth = maximumBitmapWidth;
            maxBitmapHeight = maximumBitmapHeight;
        }
        catch (Exception ignored)
        {
        }
    }

    public Bitmap loadBitmap(String filePath,float memoryRatio)
    {
        Bitmap img = null;
        int needSize = 0;
        long maxMemoryCost = Runtime.getRuntime().maxMemory();
        BitmapFactory.Options opt = null;
        // The share of the maximum heap that this decode may use.
        long needMem = (int)(maxMemoryCost * memoryRatio);
        // 按每像素4字节估算可解码的边长
        needSize = (int)(Math.sqrt(needMem / 4) / 2);
        // Uses the smaller canvas limit; it is 0 when unknown, which turns off the cap.
        int maxSize = (maxBitmapWidth < maxBitmapHeight)?maxBitmapWidth:maxBitmapHeight;
        if(maxSize > 0 && needSize > maxSize) {
            needSize = maxSize;
        }
        System.out.println("maxSize:" + needSize);

        opt = new BitmapFactory.Options();
        // This pass reads only the image's dimensions and MIME type, without allocating pixels.
        opt.inJustDecodeBounds = true;
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(filePath, opt);
        opt.inJustDecodeBounds = false;
        int imgSize = opt.outWidth > opt.outHeight?opt.outWidth:opt.outHeight;
        // The integer ratio of the longer side to the target, for example 6000/2590 = 2. It is 0
        // for images below the target, so it is replaced by 1.
        int inSampleSize = imgSize / needSize;
        opt.inSampleSize = inSampleSize == 0?1:inSampleSize;
        // Up to three decode attempts, each OutOfMemoryError raising inSampleSize by one; if all
        // three fail, img stays null.
        for(int i = 0; i < 3; ++i) {
            try {
                img = BitmapFactory.decodeFile(filePath, opt);
                break;
            } catch (OutOfMemoryError e) {
                ++opt.inSampleSize;
            }
        }

        if(img != null) {
            int w = img.getWidth();
            int h = img.getHeight();
            System.out.println("bitmap width:" + w);
            System.out.println("bitmap height:" + h);
            imgSize = w > h?w:h;
            // If the result still exceeds the canvas limit, it is scaled down to maxSize, which is
            // halved after an OutOfMemoryError.
            if(maxSize > 0 && imgSize > maxSize) {
                for(int i = 0; i < 3; ++i) {
                    try {
                        img = Utils.scaleBitmap(img, maxSize);
                    } catch (OutOfMemoryError e) {
                        maxSize /= 2;
                    }
                }
            }
        }

        if(img != null) {
            String mimeType = opt.outMimeType;
            // EXIF rotation is applied to JPEGs and to files of unknown type; the unrotated bitmap
            // is recycled once the rotated copy exists.
            if(mimeType == null || mimeType.equals("image/jpeg")) {
                int rotate = Utils.getExifRotation(filePath);
                if(rotate != 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate((float)rotate);
                    Bitmap bmp = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, false);
                    img.recycle();
                    img = bmp;
                }
            }
        }

        return img;
    }

    /**
     * Requires a loaded image, since image is dereferenced directly; afterwards getClipBitmap
     * returns null because image is null.
     */
    public void recycleImage()
    {
        image.recycle();
        image = null;
    }

    /**
     * The part of the image inside the frame, as the user placed it, at the frame's size on
     * screen; null before the image is loaded.
     */
    public Bitmap getClipBitmap()
    {
        if(!imageLoaded || image == null || image.isRecycled() || clipRect == null)
        {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(clipRect.width(), clipRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // Moving the frame's top-left corner to the output origin and drawing with the on-screen
        // matrix reproduces exactly what the frame shows. For example, a frame at (135,555) of
        // size 810 gives an 810×810 result.
        canvas.translate(-clipRect.left, -clipRect.top);
        canvas.drawBitmap(image, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        return out;
    }

    /**
     * The listener is read when the load message arrives, so it must be set before then to be
     * notified.
     */
    public void setOnBitmapLoadFinishedListener(OnLoadFinished listener)
    {
        loadListener = listener;
    }
}
