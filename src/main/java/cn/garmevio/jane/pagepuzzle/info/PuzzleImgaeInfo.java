/*
 * Manages one photo cell of a puzzle template: it turns normalized corner points into an on-screen
 * polygon, decodes, rotates and fits the cell's picture, builds filter and alpha layers, draws the
 * cell, and handles drag, pinch zoom, selection and swap gestures. The expected order is setRect
 * and setImgPoint, then init (which sets imgRect, drawPoint and path), then initBitmap (which
 * calls prepareBitmap, makeMixAndEffect and makeEffectAlph), and then draw and dispatchTouchEvent.
 * The touch code and startAnim both change the shared matrix that draw uses. Results go out
 * through puzzleClickListener and callBack. The flags needMixAndEffect, needAlphaEffect and
 * reloadImg decide which of the costly bitmap steps run again.
 */
package cn.garmevio.jane.pagepuzzle.info;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.pagepuzzle.constant.PuzzleConstant;
import cn.garmevio.jane.pagepuzzle.puzzleinterface.PuzzleInvalidateCallBack;
import cn.garmevio.jane.pagepuzzle.puzzleinterface.PuzzleViewClickListener;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.puzzle.utils.ShapeUtils;
import cn.garmevio.puzzleVideo.info.TepFilterInfo;
import cn.garmevio.puzzleVideo.info.UserVideoInfo;
import cn.garmevio.renderScript.RsFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 手机画中模板，图片信息
 */

public class PuzzleImgaeInfo implements Serializable {
    //矩阵点
    private float[] matrixValues;

    /**
     * This is the cell's own key. An ACTION_UP swap reports it as the first of {id, target key},
     * and ACTION_MOVE logs it.
     */
    public int id;
    //是否保存模板
    private boolean isSave=false;
    //画中顶点数
    private PointF[] imgPoint;
    /**
     * This is the polygon in view coordinates, used for hit tests and matched by reference against
     * PuzzleConstant.pointsCache entries.
     */
    private Point[] drawPoint;
    //图片绘制区域
    private transient Rect imgRect;
    /**
     * This is the area given through setRect. init scales imgPoint to its width and height plus
     * one, and shifts the result down by its top.
     */
    private transient Rect rect;
    //滤镜和透明度
    private TepFilterInfo tepFilterInfo;

    /**
     * makeMixAndEffect clears this after each run. setTepFilterInfo leaves it false only when the
     * new filter has the same name as the current one, so the existing filter layer is kept.
     */
    private transient boolean needMixAndEffect=true;

    /**
     * makeEffectAlph clears this after each run. setTepFilterInfo and initBitmap set it again, so
     * the alpha blend is rebuilt on every filter change, even when the filter name stays the same.
     */
    private transient boolean needAlphaEffect=true;
    //图片对象
    private RotationImg rotationImg;

    private transient PuzzleViewClickListener puzzleClickListener;
    private transient PuzzleInvalidateCallBack callBack;

    /**
     * This paint is only created in init's polygon branch. It is reused both for the selection
     * stroke and for the grey placeholder fill.
     */
    private transient Paint borderPaint;
    private transient boolean selected;

    //图片绘制路径
    private transient Path path;
    /**
     * This holds the result of Path.isRect on the polygon path built by init. It is false when
     * pointsToRect yields no bounds.
     */
    private boolean isRect;

    /**
     * The animator is built here because it is transient and reused by startAnim, which stops it
     * and replaces its listener on each run.
     */
    public PuzzleImgaeInfo() {
        //动画
        animator=ValueAnimator.ofFloat(0, 1);
        animator.setInterpolator(new DecelerateInterpolator());
    }

    /**
     * This is the live bitmap-to-view transform used by draw. The touch handlers, setZoomIn and
     * startAnim add translations and scales to it.
     */
    private transient Matrix matrix=new Matrix();
    /**
     * This is a snapshot of matrix right after prepareBitmap fits the bitmap. startAnim uses it to
     * move a pic-mix video back to its starting position.
     */
    private transient Matrix baseMatrix=new Matrix();
    private transient boolean moved;
    /**
     * This is the last finger position. Each accepted move updates it, so translations are applied
     * as small increments rather than from the start of the drag.
     */
    private PointF startPoint;
    /**
     * This is the distance between the two fingers at the last zoom step. Each step compares
     * against it and then replaces it.
     */
    private float startDis;
    private transient boolean zooming;

    /**
     * This is the zoom pivot. prepareBitmap sets it to the centre of imgRect, and
     * ACTION_POINTER_DOWN replaces it with the midpoint between the fingers.
     */
    private PointF centerPoint;
    /**
     * This starts at 0. prepareBitmap raises it to twice the fit scale whenever it is below the
     * fit scale, so the first fit allows zooming in up to 2x.
     */
    private transient float maxScale;
    private float minScale;
    /**
     * These are the sizes of the bitmap after prepareBitmap. The save path uses them as the base
     * for its output size, and startAnim uses them for edge limits.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * This is extra rotation in degrees, added on top of rotationImg.getRotation() and taken
     * modulo 360 when the bitmap is prepared.
     */
    private float rotation;

    /**
     * There are three layers. imgBitmap is the decoded picture, filterBitmap is the picture with
     * the filter applied, and alphaBitmap blends the two. draw uses the first usable one, checking
     * alphaBitmap, then filterBitmap, then imgBitmap.
     */
    private transient XqBitmap imgBitmap;
    private transient XqBitmap filterBitmap;
    private transient XqBitmap alphaBitmap;

    /**
     * When set, the next initBitmap releases all three layers and decodes the picture again.
     * initBitmap clears it right after.
     */
    private transient boolean reloadImg=true;
    /**
     * These record which axes the current snap-back animation moves. The animator listener reads
     * them on every frame.
     */
    private transient boolean animateX;
    private transient boolean animateY;
    private transient ValueAnimator animator;
    /**
     * This is where the add-photo icon is drawn when the cell has no usable picture file. It is
     * centred in imgRect.
     */
    private transient Rect placeholderRect;
    /**
     * Both effect passes run only while this is true. setTepFilterInfo and setAlphaReload set it
     * back to true.
     */
    private boolean isAutomation=true;

    /**
     * This is imgRect shrunk by Utils.getRealPixel(20) on each side.
     */
    private transient Rect innerRect;
    private transient boolean showFrame;

    /**
     * This selects the selection behaviour. Under modes 16387 and 16388, selection toggles on tap
     * and a border is drawn; under other modes, selection lasts only from press to release.
     */
    private transient int puzzleMode;
    /**
     * prepareBitmap writes the fit scale here. During a pinch, each step overwrites it with that
     * step's zoom ratio, so getScale returns whichever was written last.
     */
    private transient float scale;

    public void setTepFilterInfo(TepFilterInfo tepFilterInfo ) {
        isAutomation=true;
        // For example, if the current filter is named "A" and the new one is also "A", only the
        // alpha layer is rebuilt. A null filter or a null name on either side takes the else
        // branch and rebuilds both layers.
        if(tepFilterInfo!=null&&tepFilterInfo.getName()!=null&&
                this.tepFilterInfo!=null&&this.tepFilterInfo.getName()!=null
                &&this.tepFilterInfo.getName().equals(tepFilterInfo.getName())){
            needMixAndEffect=false;
            needAlphaEffect=true;
        }else {
            needMixAndEffect=true;
            needAlphaEffect=true;
        }

        this.tepFilterInfo = tepFilterInfo;
    }

    public void init() {
        // If imgPoint is set, rect must already be set, because its width and height are read here
        // without a null check.
        if (imgPoint != null) {
            // This converts the normalized shape points to pixel points inside a box one pixel
            // wider and taller than rect.
            Point[] points = ShapeUtils.scalePointsToScreen(imgPoint, rect.width() + 1, rect.height() + 1);
            if (points != null) {
                // This local rect hides the rect field. When pointsToRect returns null, the else
                // branch copies that null into imgRect and returns early, so drawPoint and path
                // stay unset.
                Rect rect = ShapeUtils.pointsToRect(points);
                if (rect != null) {
                    //有值
                } else {
                    imgRect = rect;
                    isRect=false;
                    return;
                }
                // The search for the smallest x and y starts from Integer.MAX_VALUE / 16. Any real
                // coordinate below that value replaces it.
                int offsetX = Integer.MAX_VALUE / 16;
                int offsetY = Integer.MAX_VALUE / 16;
                for (int i = 0; i < points.length; i++) {
                    if (points[i].x < offsetX) {
                        offsetX = points[i].x;
                    }
                    if (points[i].y < offsetY) {
                        offsetY = points[i].y;
                    }
                }

                imgRect = rect;
                // Only the vertical position is shifted, by the top of the rect field. The left
                // and right edges stay where pointsToRect put them.
                imgRect.set(imgRect.left, this.rect.top + imgRect.top, imgRect.right, this.rect.top + imgRect.bottom);

                // This is inset on each side by Utils.getRealPixel(20) and used as the clip instead of
                // imgRect while showFrame is set.
                innerRect=new Rect(imgRect.left+ Utils.getRealPixel(20),imgRect.top+ Utils.getRealPixel(20),imgRect.right- Utils.getRealPixel(20),imgRect.bottom- Utils.getRealPixel(20));

                borderPaint = new Paint();
                drawPoint = new Point[points.length];
                for (int i = 0; i < points.length; i++) {
                    // Each point is moved so that the smallest x and y land on the top-left of
                    // imgRect. For example, point (30,50) with minimum (10,20) and imgRect
                    // top-left (10,120) becomes (30,150).
                    drawPoint[i] = new Point(points[i].x - offsetX + imgRect.left, points[i].y - offsetY + imgRect.top);
                }

                // This path is used three ways: as the mask for cells without four points, as the
                // outline for the selection stroke, and as the placeholder fill.
                path= ShapeUtils.pointsToPath(drawPoint);
                RectF rectF=new RectF();
                isRect=path.isRect(rectF);
            }
        }
    }

    public void initBitmap(Context context, PointF scaleScale) {
        // A picture is loaded only when rotationImg names a file that exists. Otherwise the cell
        // shows the placeholder icon, and imgRect must be non-null because its size is read below.
        if (rotationImg!=null&&!TextUtils.isEmpty(rotationImg.pic)&& FileUtils.isFileExists(rotationImg.pic)) {
            // The previous bitmaps are passed to XqBitmapManager.release, and both effect steps are
            // forced, only when a reload was requested.
            if (reloadImg) {


                needMixAndEffect=true;
                reloadImg=false;
                needAlphaEffect=true;
                XqBitmapManager.release(imgBitmap);
                XqBitmapManager.release(filterBitmap);
                XqBitmapManager.release(alphaBitmap);

                prepareBitmap(scaleScale);

            }


                // These two run on every call, but each checks its own flag first, so repeat calls
                // without a filter change or reload do no extra work.
                makeMixAndEffect(context);
                makeEffectAlph();

        } else {
            // The placeholder icon is wrapped in place of the photo. draw shows it only when there
            // is no picture file.
            Bitmap bitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.template_add_photo);
            XqBitmapManager.release(imgBitmap);
            imgBitmap = XqBitmapManager.wrap("PuzzlesPage" ,bitmap);
            //添加画中画占位图

            int placeHolderOffsetX;
            int placeHolderOffsetY;
            // These offsets centre the icon. For example, an imgRect of 300x200 and a 100x100 icon
            // give offsets 100 and 50, which is a 100x100 box in the middle. When the icon is
            // larger than the cell, the offset is set to 0 and the icon fills imgRect.
            placeHolderOffsetX=(imgRect.width()-bitmap.getWidth())/2 ;
            placeHolderOffsetY=(imgRect.height()-bitmap.getHeight())/2;
            if(placeHolderOffsetX<0){
                placeHolderOffsetX=0;
            }
            if(placeHolderOffsetY<0){
                placeHolderOffsetY=0;
            }
            placeholderRect=new Rect(imgRect.left+placeHolderOffsetX,imgRect.top+placeHolderOffsetY,imgRect.right-placeHolderOffsetX,imgRect.bottom-placeHolderOffsetY);
        }

    }

    private void prepareBitmap(PointF scaleScale) {
        if (imgRect != null) {

            //绘制区域最大的一边
            int maxLen=Math.max(imgRect.width(),imgRect.height());

            // The save path works out a fixed output size from the stored bitmap size times
            // scaleScale, rounded up. For example, a width of 800 at 1.5 gives 1200.
            if (isSave) {

                float width=(float)Math.ceil(bitmapWidth*scaleScale.x);
                float height=(float)Math.ceil(bitmapHeight*scaleScale.y);

                imgBitmap =  XqBitmapManager.decodeImage("PuzzlesPage" ,rotationImg.pic, maxLen, maxLen, Bitmap.Config.ARGB_8888);
                if (imgBitmap!=null&&imgBitmap.getBitmap() != null) {
                    Bitmap temp=MakeMixAndEffect.applyStandardFilter(imgBitmap.getBitmap());
                    if(temp!=null&&!temp.isRecycled()){
                        imgBitmap.bitmap = temp;
                    }
                }
                //处理旋转
                if (imgBitmap!=null&&imgBitmap.getBitmap() != null) {
                    // The bitmap is rotated only when the combined rotation modulo 360 is
                    // non-zero. The old wrapper is released after the rotated copy exists.
                    if(0!=(rotation+rotationImg.getRotation())%360) {

                        Matrix matrix = new Matrix();
                        float degrees = (rotation + rotationImg.getRotation()) % 360;
                        Log.e("jdoe", "rolate : " + degrees);
                        matrix.postRotate(degrees);
                        Bitmap bitmap = Bitmap.createBitmap(imgBitmap.getBitmap(), 0, 0, imgBitmap.getBitmap().getWidth(), imgBitmap.getBitmap().getHeight(), matrix, false);
                        XqBitmapManager.release(imgBitmap);
                        imgBitmap= XqBitmapManager.wrap("PuzzlesPage",bitmap);
                    }
                    //按比例缩放
                    int maxLen1 = Math.max(imgBitmap.getBitmap().getWidth(), imgBitmap.getBitmap().getHeight());
                    // When the longer side differs from maxLen, the bitmap is redrawn to exactly
                    // width by height using a filtering draw, without keeping its aspect ratio.
                    if (maxLen != maxLen1) {
                        Bitmap temp1 = imgBitmap.getBitmap();
                        Bitmap tempBitmap = Bitmap.createBitmap((int)width,(int)height, Bitmap.Config.ARGB_8888);
                        Canvas tempCanvas = new Canvas(tempBitmap);
                        tempCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                        tempCanvas.drawBitmap(temp1, null, new Rect(0, 0,(int) width,(int) height), null);
                        XqBitmapManager.release(imgBitmap);
                        imgBitmap = XqBitmapManager.wrap("PuzzlesPage",tempBitmap);
                    }
                }

            } else {
                imgBitmap =  XqBitmapManager.decodeImage("PuzzlesPage",rotationImg.pic, maxLen, maxLen, Bitmap.Config.ARGB_8888);

                if(imgBitmap!=null) {
                    imgBitmap.setKeep(true);
                }

                //宽高按照最大的矩形，纵横比匹配进行缩放
                if (imgBitmap != null && imgBitmap.getBitmap() != null&&!imgBitmap.getBitmap().isRecycled()) {

                    // In the live path, the bitmap is only scaled down, and only when a side is
                    // larger than maxLen. Smaller pictures keep their size and are scaled by the
                    // matrix later.
                    if(imgBitmap.getBitmap().getWidth()>maxLen||imgBitmap.getBitmap().getHeight()>maxLen){
                        Bitmap bitmap = null;
                        // This locks on the bitmap object that draw and the effect code also lock
                        // on, so scaling cannot overlap with drawing the same bitmap.
                        synchronized (imgBitmap.getBitmap()) {
                            bitmap = Utils.scaleBitmap(imgBitmap.getBitmap(), maxLen);
                        }

                        if (bitmap != null) {
                            XqBitmapManager.release(imgBitmap);
                            imgBitmap=null;
                            imgBitmap =  XqBitmapManager.wrap("PuzzlesPage",bitmap);
                        }

                    }
                }
                //处理旋转
                if (Math.abs((rotation +rotationImg.getRotation())%360)!=0) {
                    if (imgBitmap!=null&&imgBitmap.getBitmap() != null&&!imgBitmap.getBitmap().isRecycled()) {
                        Matrix matrix = new Matrix();
                        matrix.setRotate((rotation + rotationImg.getRotation())%360);
                        // The original is held until the rotated copy exists and is passed to
                        // XqBitmapManager.release only afterwards.
                        XqBitmap bitmap = imgBitmap;
                        imgBitmap =  XqBitmapManager.createBitmap("PuzzlesPage",bitmap.bitmap, 0, 0, bitmap.bitmap.getWidth(), bitmap.bitmap.getHeight(), matrix, false);
                        if (imgBitmap!=null) {
                            if (imgBitmap.getBitmap() != null) {
                                // In this path, applyStandardFilter runs only on the rotated copy.
                                // In the save path it runs on every decoded picture.
                                Bitmap temp=MakeMixAndEffect.applyStandardFilter(imgBitmap.getBitmap());
                                if(temp!=null&&!temp.isRecycled()){
                                    imgBitmap.bitmap = temp;
                                }
                            }
                            imgBitmap.setKeep(true);
                        }
                        XqBitmapManager.release(bitmap);
                    }
                }
                //适应绘制区域
                if(imgBitmap!=null&&imgBitmap.getBitmap()!=null) {
                    // This compares width/height ratios to fill the cell while keeping
                    // proportions, centring the overflow. For example, a 400x300 bitmap (1.33) in
                    // a 300x300 cell (1.0) takes the else branch: scale 300/300 = 1, width 400,
                    // moveWidth -50, so 50 px hang over each side.
                    float scaleXY = (float) imgBitmap.getBitmap().getWidth() / imgBitmap.getBitmap().getHeight();
                    float imgScaleXY = (float) imgRect.width() / imgRect.height();
                    int moveWidth = 0, moveHeight = 0;
                    if (scaleXY < imgScaleXY) {
                        //照片更窄，按宽度缩放
                        int width = imgRect.width();
                        int height = (int) (width / scaleXY);
                        moveHeight = (imgRect.height() - height) / 2;
                        scale = (float) width / imgBitmap.getBitmap().getWidth();
                    } else {
                        //照片更宽，按高度缩放
                        int height = imgRect.height();
                        int width = (int) (height * scaleXY);
                        moveWidth = (imgRect.width() - width) / 2;
                        scale = (float) height / imgBitmap.getBitmap().getHeight();
                    }

                    minScale = scale;
                    // maxScale is only raised, never lowered. A later fit with a smaller scale
                    // keeps the earlier upper limit.
                    if (maxScale < scale) {
                        maxScale = scale * 2;
                    }

                    bitmapWidth = imgBitmap.getBitmap().getWidth();
                    bitmapHeight = imgBitmap.getBitmap().getHeight();

                    matrix.reset();
                    matrix.postScale(scale, scale);
                    float centerX=moveWidth + imgRect.left;
                    float centerY=moveHeight + imgRect.top;
                    // The zoom pivot is reset to the centre of the cell, so setZoomIn scales
                    // around the middle until a pinch sets its own centre.
                    centerPoint=new PointF(imgRect.centerX(),imgRect.centerY());
                    matrix.postTranslate(centerX,centerY);


                    baseMatrix = new Matrix(matrix);
                }
            }
        }
    }


    /**
     * 交换照片数据
     * @param type
     * @param info
     */
    public void exChangeParams(int type,PuzzleImgaeInfo info){

        //视频交换
        if(type== 16389){
            // For type 16389, both rotationImg objects must be UserVideoInfo instances, or these
            // casts throw ClassCastException.
            UserVideoInfo videoInfo1= (UserVideoInfo) this.rotationImg;
            UserVideoInfo videoInfo2=(UserVideoInfo) info.getRotationImg();
            videoInfo1.clearAdjustParams();
            videoInfo2.clearAdjustParams();
            //恢复默认状态
            if(videoInfo1.isPicMixVideo()){
                // For a pic-mix video, the picture goes back to the first image in getImgs, so
                // that list must not be empty, and its rotation is read again from the file.
                videoInfo1.setPic(videoInfo1.getImgs().get(0));

                videoInfo1.setRotation(Utils.getImageRotation(videoInfo1.getImgs().get(0)));
            }
            if(videoInfo2.isPicMixVideo()){
                videoInfo2.setPic(videoInfo2.getImgs().get(0));

                videoInfo2.setRotation(Utils.getImageRotation(videoInfo2.getImgs().get(0)));
            }
        }
        // The picture and the filter are swapped between the two cells. setTepFilterInfo updates
        // the effect flags on both sides. The bitmap itself is only decoded again if reloadImg is
        // set before the next initBitmap.
        RotationImg rotationImg=this.rotationImg;
        setRotationImg(info.getRotationImg());
        info.setRotationImg(rotationImg);

        TepFilterInfo tepFilterInfo=this.tepFilterInfo;
        setTepFilterInfo(info.getTepFilterInfo());
        info.setTepFilterInfo(tepFilterInfo);
    }

    public void makeMixAndEffect(Context context) {

        // The flag is cleared before the work starts. If there is no usable source bitmap, this
        // filter is not attempted again until a reload or a filter change sets the flag.
        if (needMixAndEffect&&isAutomation) {
            needMixAndEffect=false;
            XqBitmapManager.release(filterBitmap);
            // A filter named "ORIGINAL" produces no filter layer, so draw falls back to imgBitmap.
            if (tepFilterInfo != null && tepFilterInfo.getName() != null&&!tepFilterInfo.getName().equals("ORIGINAL")) {

                if (imgBitmap != null && imgBitmap.getBitmap() != null&&!imgBitmap.getBitmap().isRecycled()) {
                    Bitmap mixBitmap = tepFilterInfo.getLookupBitmap(context);
                    Bitmap[] maskBmp = tepFilterInfo.getMaskBitmaps(context);
                    synchronized (imgBitmap.getBitmap()) {
                        // compositeLayers is given a mutable ARGB_8888 copy, so imgBitmap itself
                        // is left unfiltered and can still be used for the alpha blend.
                        filterBitmap = XqBitmapManager.wrap("PuzzlesPage",RsFilter.compositeLayers(context, imgBitmap.getBitmap().copy(Bitmap.Config.ARGB_8888, true), mixBitmap,
                                maskBmp, tepFilterInfo.getComOps(), tepFilterInfo.getSrcAlphas()));
                    }

                    if (mixBitmap != null && !mixBitmap.isRecycled()) {
                    }

                    if (maskBmp != null) {
                        for (Bitmap mask : maskBmp) {
                            if (mask != null && !mask.isRecycled()) {
                            }
                        }
                    }
                }

            }
        }
    }


    public void makeEffectAlph(){
        // The blend needs a live filterBitmap. Without one, alphaBitmap is released and only
        // rebuilt after needAlphaEffect is set again.
        if(needAlphaEffect&&isAutomation) {
            needAlphaEffect=false;
            XqBitmapManager.release(alphaBitmap);
            if (filterBitmap != null && filterBitmap.getBitmap() != null&&!filterBitmap.getBitmap().isRecycled() && imgBitmap != null && imgBitmap.getBitmap() != null) {
                synchronized (imgBitmap.getBitmap()) {
                    // The filter alpha from 0 to 1 becomes a 0–255 int by truncation. For example,
                    // 0.5 gives 127.
                    alphaBitmap = XqBitmapManager.wrap("PuzzlesPage",RsFilter.overlayWithAlpha(imgBitmap.getBitmap(), filterBitmap.getBitmap(), (int) (255 * tepFilterInfo.getAlpha())));
                }
            }
        }
    }

    //绘图
    public void draw(Canvas canvas, Paint paint) {
        if (canvas == null || imgRect == null) {
            return;
        }
        XqBitmap img = null;
        // The most processed layer that is still usable is drawn. A recycled or missing layer
        // falls through to the next one.
        if (alphaBitmap != null && alphaBitmap.getBitmap()!= null&&!alphaBitmap.getBitmap().isRecycled()) {
            img = alphaBitmap;
        } else if (filterBitmap != null && filterBitmap.getBitmap()!= null&&!filterBitmap.getBitmap().isRecycled()) {
            img = filterBitmap;
        } else if (imgBitmap != null && imgBitmap.getBitmap() != null&&!imgBitmap.getBitmap().isRecycled()) {
            img = imgBitmap;
        }

        if(img!=null&&img.getBitmap()!=null&&!img.getBitmap().isRecycled()){

            int saveCount=canvas.save();
            // Drawing into an offscreen layer lets the SRC_IN mode below combine only with the
            // path drawn in this layer, not with what is already on the canvas.
            int save=canvas.saveLayer(null, null, Canvas.CLIP_SAVE_FLAG |
                    Canvas.MATRIX_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                    Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            if(rotationImg!=null&&!TextUtils.isEmpty(rotationImg.pic)&&FileUtils.isFileExists(rotationImg.pic)) {
                // Cells without exactly four points are masked by their polygon: the path is
                // filled first, and SRC_IN then keeps the bitmap only where the path was painted.
                // Four-point cells are only clipped to a rectangle.
                if (imgPoint.length != 4) {
                    canvas.drawPath(path, paint);
                    if(showFrame){
                        canvas.clipRect(innerRect);
                    }else {
                        canvas.clipRect(imgRect);
                    }
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    if (img != null && img.getBitmap() != null&&!img.getBitmap().isRecycled()) {
                        synchronized (img.getBitmap()) {
                            canvas.drawBitmap(img.getBitmap(), matrix, paint);
                        }
                    }


                    //选中状态（视频模式 16387 / 16388）
                    if ((puzzleMode==16387||puzzleMode==16388)&&selected) {
                        borderPaint.reset();
                        borderPaint.setColor(0xFFF5808E);
                        borderPaint.setStrokeWidth(10);
                        borderPaint.setStyle(Paint.Style.STROKE);
                        canvas.drawPath(path, borderPaint);
                    }
                    // The caller's paint is reset to no xfermode, so later drawing with the same
                    // paint is not masked.
                    paint.setXfermode(null);
                } else {
                    if(showFrame){
                        canvas.clipRect(innerRect);
                    }else {
                        canvas.clipRect(imgRect);
                    }

                    if (img != null && img.getBitmap() != null&&!img.getBitmap().isRecycled()) {
                        synchronized (img.getBitmap()) {
                            canvas.drawBitmap(img.getBitmap(), matrix, null);
                        }
                    }


                    //选中状态（视频模式 16387 / 16388）
                    if ((puzzleMode==16387||puzzleMode==16388)&&selected) {
                        borderPaint.reset();
                        borderPaint.setColor(0xFFF5808E);
                        borderPaint.setStrokeWidth(10);
                        borderPaint.setStyle(Paint.Style.STROKE);
                        canvas.drawPath(path, borderPaint);
                    }
                }
            }else {
                //显示占位图
                if(!isSave) {
                    borderPaint.reset();
                    borderPaint.setAntiAlias(true);
                    borderPaint.setStyle(Paint.Style.FILL);
                    borderPaint.setColor(0x407D7D7D);
                    canvas.drawPath(path, borderPaint);


                    synchronized (imgBitmap.getBitmap()){
                        if(placeholderRect!=null) {
                            canvas.drawBitmap(imgBitmap.getBitmap(), null, placeholderRect, null);
                        }

                    }
                }
            }
            // This restores to the count taken before saveLayer, removing both the layer and the
            // clip in one call.
            canvas.restoreToCount(saveCount);



        }
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Masking out the pointer-index bits turns a secondary finger's action into the plain
        // ACTION_POINTER_DOWN or ACTION_POINTER_UP value.
        action &= MotionEvent.ACTION_MASK;

        int touchX = (int) event.getX();
        int touchY = (int) event.getY();

        if (startPoint == null) {
            startPoint = new PointF();
        }
        int pointerCount=event.getPointerCount();
        //判断是否在选中图片中
        List<Point> drawPoints=drawPoint!=null?Arrays.asList(drawPoint):new ArrayList<Point>();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A press selects this cell only when it lands inside its polygon. A press outside
                // clears selection and gesture state and falls through to return false.
                if(drawPoint!=null&& PuzzleUtils.isPointInPolygon(Arrays.asList(drawPoint),new Point(touchX,touchY))){
                    zooming=false;
                    moved=false;
                    startPoint.set(touchX, touchY);
                    // In modes 16387 and 16388, a press does not select the cell; selection is
                    // toggled on release instead. The return value is then the selection state
                    // left from before.
                    if(puzzleMode!=16387&&puzzleMode!=16388) {
                        selected=true;
                    }
                        return selected;
                }else {
                    selected=false;
                    moved=false;
                    zooming=false;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, startPoint moves to the finger that stays down,
                // so the next one-finger move does not jump. If pointer id 1 lifted, index 0
                // remains.
                if(selected&&event.getPointerCount()>=2){
                    if(event.getPointerId((event.getAction()&MotionEvent.ACTION_POINTER_INDEX_MASK)>>MotionEvent.ACTION_POINTER_INDEX_SHIFT)==1){
                       startPoint.set(event.getX(0),event.getY(0));
                    }else {
                        startPoint.set(event.getX(1),event.getY(1));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                //判断是否为单选点击
                //交换位置
                if(selected) {
                    // A drag released over another cell in PuzzleConstant.pointsCache, and outside this one,
                    // reports a swap as {own id, target id}. drawPoint is compared by reference to
                    // skip its own entry.
                    if (moved&&pointerCount==1) {
                        // The first cell found that is under the finger and is not this cell ends
                        // the gesture with a swap report and deselection. This happens only when a
                        // listener is set.
                        if(PuzzleConstant.pointsCache!=null){
                            List<Integer> key=new ArrayList<>();
                            key.addAll(PuzzleConstant.pointsCache.keySet());
                            for(int i=0;i<PuzzleConstant.pointsCache.size();i++){
                                Point[] points1=PuzzleConstant.pointsCache.get(key.get(i));
                                if(drawPoint!=points1&&PuzzleUtils.isPointInPolygon(Arrays.asList(points1),new Point(touchX,touchY))&& !PuzzleUtils.isPointInPolygon(drawPoints,new Point(touchX,touchY))){
                                    //交换id
                                    int[] ids={id,key.get(i)};
                                    if (puzzleClickListener != null) {
                                        puzzleClickListener.onViewClick("ImageChange", ids);
                                        setSelect(false);
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                    // After a drag that is not a swap, the image is animated back to cover the
                    // cell edges.
                    if(rotationImg!=null&&!TextUtils.isEmpty(rotationImg.pic)){
                        startAnim();
                    }
                    if(selected) {
                        if (puzzleClickListener != null) {
                            puzzleClickListener.onViewClick("ImageChange", this);
                        }
                    }
                }

                // In mode 16388, releasing inside an empty cell's imgRect reports the cell so the
                // listener can handle it.
                if(puzzleMode==16388&& (rotationImg==null||TextUtils.isEmpty(rotationImg.pic))){
                    if(imgRect!=null&&touchX>imgRect.left&&touchX<imgRect.right&&touchY>imgRect.top&&touchY<imgRect.bottom){
                        if (puzzleClickListener != null) {
                            puzzleClickListener.onViewClick("ImageChange", this);

                        }
                    }
                }

                if(puzzleMode==16387||puzzleMode==16388){
                    // A tap counts only with one finger and less than 5 px of movement from
                    // startPoint on each axis, and only inside imgRect.
                    if(event.getPointerCount()==1&&Math.abs(event.getY()-startPoint.y)<5&&Math.abs(event.getX()-startPoint.x)<5){
                        if(imgRect!=null&&touchX>imgRect.left&&touchX<imgRect.right&&touchY>imgRect.top&&touchY<imgRect.bottom) {
                            // An unmoved tap on an already selected cell deselects it. Any other
                            // tap selects it and reports it to the listener.
                            if (!moved&&!zooming&&selected) {
                                setSelect(false);
                                if(callBack!=null) {
                                    callBack.onInvalidate("ImageChange", imgRect);
                                }
                            } else {
                                setSelect(true);
                                if (puzzleClickListener != null) {
                                    puzzleClickListener.onViewClick("ImageChange", this);
                                }
                                if(callBack!=null) {
                                    callBack.onInvalidate("ImageChange", imgRect);
                                }
                            }
                        }
                    }

                }else {
                    // Outside modes 16387 and 16388, selection always ends when the finger lifts.
                    selected=false;
                }

                moved=false;
                zooming=false;

                break;
            case MotionEvent.ACTION_MOVE:
                if(selected) {
                    Log.d("ACTION_MOVE", "id = " + id);
                    if (zooming&&pointerCount==2) {

                        //画中画不支持缩放
                        if((rotationImg instanceof UserVideoInfo)&&((UserVideoInfo)rotationImg).isPicMixVideo()){
                            return  selected;
                        }
                        float dis = getDis(event);
                        // The zoom step is the ratio of the new finger distance to the previous
                        // one. For example, 200 px to 220 px gives 1.1.
                        scale = dis / startDis ;
                        // 不超过最大缩放比
                        if (scale *getMatrixScale(matrix) > maxScale || scale *getMatrixScale(matrix) < minScale) {
                            scale = 1;
                        }
                        startDis=dis;

                        matrix.postScale(scale, scale, centerPoint.x, centerPoint.y);
                        if(callBack!=null) {
                            callBack.onInvalidate("ImageChange", imgRect);
                        }
                        return selected;
                    }
                    if(pointerCount==1) {

                        // Movement under 5 px on both axes is ignored. That keeps taps from
                        // turning into drags and leaves startPoint in place.
                        if (Math.abs(touchX - startPoint.x) > 5 || Math.abs(touchY - startPoint.y) > 5) {
                            moved = true;


                            matrix.postTranslate((int) (touchX - startPoint.x), (int) (touchY - startPoint.y));
                            startPoint.set(touchX, touchY);
                            //判断移动图片
                            int key=-1;
                            if(PuzzleConstant.pointsCache!=null){
                                List<Integer> key1=new ArrayList<>();
                                key1.addAll(PuzzleConstant.pointsCache.keySet());
                                for(int i=0;i<PuzzleConstant.pointsCache.size();i++){
                                    Point[] points1=PuzzleConstant.pointsCache.get(key1.get(i));
                                    if(drawPoint!=points1&&PuzzleUtils.isPointInPolygon(Arrays.asList(points1),new Point(touchX,touchY))&& !PuzzleUtils.isPointInPolygon(drawPoints,new Point(touchX,touchY))){
                                        //目标位置id
                                         key=key1.get(i);
                                        break;
                                    }
                                }
                            }

                            if (puzzleClickListener != null) {
                                puzzleClickListener.onViewClick("ImageChange", key);

                            }


                            if (callBack != null) {
                                callBack.onInvalidate("ImageChange", imgRect);
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (selected) {
                    // A second finger on a selected cell starts zooming. The starting distance and
                    // the pivot are taken from the first two pointers.
                    startDis = getDis(event);
                    centerPoint=getCenterPoint(event);
                    zooming = true;
                    return selected;
                }
                break;

            default:


                break;
        }

        return selected;
    }

    public void startAnim() {
        float moveX = 0;
        float moveY = 0;

        float[] matrixValues=new float[9];
        matrix.getValues(matrixValues);
        // The current translation is the image's top-left corner in view coordinates. The X scale
        // is used for both axes.
        float currentX = matrixValues[Matrix.MTRANS_X];
        float currentY = matrixValues[Matrix.MTRANS_Y];
        float scaleX=matrixValues[Matrix.MSCALE_X];

        float[] baseMatrixValues=new float[9];
        baseMatrix.getValues(baseMatrixValues);
        float baseCurrentX = baseMatrixValues[Matrix.MTRANS_X];
        float baseCurrentY = baseMatrixValues[Matrix.MTRANS_Y];

        animateX=false;
        animateY=false;
        // A pic-mix video always goes back to its baseMatrix translation rather than to the
        // nearest cell edge.
        if((rotationImg instanceof UserVideoInfo)&&((UserVideoInfo)rotationImg).isPicMixVideo()){
            animateX=true;
            moveX=baseCurrentX-currentX;
        }else {
            // If the image's left edge is inside the cell, the image moves left by the gap. For
            // example, left 100 and currentX 130 give moveX -30.
            if (currentX - imgRect.left > 0) {
                moveX = -(currentX - imgRect.left);
                animateX = true;
            } else if (bitmapWidth * scaleX - imgRect.width() < imgRect.left - currentX) {
                moveX = imgRect.left - currentX - (bitmapWidth * scaleX - imgRect.width());
                animateX = true;
            }
        }


        if((rotationImg instanceof UserVideoInfo)&&((UserVideoInfo)rotationImg).isPicMixVideo()){
            moveY=baseCurrentY-currentY;
            animateY=true;
        }else {
            if (currentY - imgRect.top > 0) {
                moveY = -(currentY - imgRect.top);
                animateY = true;
            } else if (bitmapHeight * scaleX - imgRect.height() < imgRect.top - currentY) {
                moveY = imgRect.top - currentY - (bitmapHeight * scaleX - imgRect.height());
                animateY = true;
            }
        }
        if (animateX || animateY) {
            // A running animation is ended and its listener removed, so only one set of offsets is
            // applied to the matrix.
            animator.end();
            animator.removeAllUpdateListeners();
            final float transX = moveX;
            final float transY = moveY;

            // Each frame adds only the change since the previous frame, tracked in lastX and
            // lastY, so the total translation equals transX and transY.
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                float lastX = 0;
                float lastY = 0;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float cur = (float) animation.getAnimatedValue();
                    if (animateX) {
                        float dx = transX * cur - lastX;
                        matrix.postTranslate(dx, 0);
                        lastX = transX * cur;
                    }
                    if (animateY) {

                        float dy = transY * cur - lastY;
                        matrix.postTranslate(0, dy);
                        lastY = transY * cur;
                    }
                    if (callBack != null) {
                        callBack.onInvalidate("ImageChange", imgRect);
                    }
                }

            });
            animator.setDuration(150);
            animator.start();
        }
    }
    //获取两指间距离
    public float getDis(MotionEvent event) {
        // This uses pointer indices 0 and 1, so the event must have at least two pointers.
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    public PointF getCenterPoint(MotionEvent event) {
        float x = (event.getX(1) + event.getX(0)) / 2;
        float y = (event.getY(1) + event.getY(0)) / 2;
        return new PointF(x, y);
    }

    /**
     * Index 0 of the matrix values is MSCALE_X, which is the horizontal scale.
     */
    public float getMatrixScale(Matrix matrix) {
        return getMatrixValue(matrix, 0);
    }

    public float getMatrixValue(Matrix matrix, int id) {
        float[] valus = new float[9];
        matrix.getValues(valus);
        return valus[id];
    }

    /**
     * This only drops the three references; none is passed to XqBitmapManager.release here.
     */
    public void recycle(){
        imgBitmap=null;
        filterBitmap=null;
        alphaBitmap=null;
    }



/**************************************************set/get********************************************************/

    public float[] getMatrixValues() {
        return matrixValues;
    }

    public void setMatrixValues(float[] matrixValues) {
        // Only an array of exactly 9 values is kept. Anything else, including null, clears the
        // stored values.
        if(matrixValues!=null&&matrixValues.length==9){
            this.matrixValues = matrixValues;
        }else {
            this.matrixValues=null;
        }

    }

    /**
     * This sets the alpha flag and rebuilds the alpha layer right away, using the current
     * filterBitmap.
     */
    public void setAlphaReload( boolean needAlphaEffect ) {
        this.needAlphaEffect = needAlphaEffect;
        isAutomation=true;
        makeEffectAlph();
    }


    public XqBitmap getImgXqBitmap() {
        return imgBitmap;
    }



    public void setZoomIn(float zoomin){
        float scaleX = getMatrixScale(matrix) * zoomin;
        // The limits allow a 1e-5 tolerance. For example, with maxScale 2, a current scale of 1.8
        // and a zoomin of 1.2, the result 2.16 is too large, so zoomin becomes 1.
        if (maxScale - scaleX < Math.pow(10, -5) || scaleX  - minScale < -Math.pow(10, -5)) {
            zoomin = 1;
        }
        if(centerPoint!=null){
            matrix.postScale(zoomin, zoomin, centerPoint.x, centerPoint.y);
        }
        if (callBack != null) {
            // This passes null as the region to redraw, unlike the touch paths, which pass
            // imgRect.
            callBack.onInvalidate("ImageChange", null);
        }
    }
    /**
     * This adds to the stored angle instead of replacing it. For example, calling it with 90 twice
     * gives 180.
     */
    public void setRotation(float rotation) {
        this.rotation+= rotation;
    }

    public float getRotation() {
        return rotation;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public PointF[] getImgPoint() {
        return imgPoint;
    }

    public void setImgPoint(PointF[] imgPoint) {
        this.imgPoint = imgPoint;
    }


    public void setPuzzleClickListener(PuzzleViewClickListener list){
        this.puzzleClickListener=list;
    }
    public void setCallBack(PuzzleInvalidateCallBack list){
        this.callBack=list;
    }

    public PuzzleInvalidateCallBack getmCallBack() {
        return callBack;
    }

    public void setSave(boolean save) {
        isSave = save;
    }

    public Rect getRect() {
        return rect;
    }

    /**
     * This must be set before init, which reads its size and top.
     */
    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public RotationImg getRotationImg() {
        return rotationImg;
    }

    public void setRotationImg(RotationImg rotationImg) {
        this.rotationImg = rotationImg;
    }


    public void setSelect(boolean sel) {
        this.selected=sel;
    }

    public Rect getImgRect() {
        return imgRect;
    }


    /**
     * Setting this to true makes the next initBitmap release and decode the picture again.
     */
    public void setReloadImg(boolean reloadImg) {
        this.reloadImg = reloadImg;
    }

    public boolean isAutomation() {
        return isAutomation;
    }

    public void setAutomation(boolean automation) {
        isAutomation = automation;
    }

    public TepFilterInfo getTepFilterInfo() {
        return tepFilterInfo;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * The reference is replaced, not copied, so later gestures change the given Matrix object.
     */
    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public float getMinScale() {
        return minScale;
    }

    public void setIsSelect(boolean isSelect){
       this.selected=isSelect;
    }
    public boolean getIsSelect(){
        return this.selected;
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public void setBitmapWidth(int bitmapWidth) {
        this.bitmapWidth = bitmapWidth;
    }

    public int getBitmapHeight() {
        return bitmapHeight;
    }

    public void setBitmapHeight(int bitmapHeight) {
        this.bitmapHeight = bitmapHeight;
    }

    public float getScale() {
        return scale;
    }

    public Matrix getBaseMatrix() {
        return baseMatrix;
    }

    /**
     * This is read by draw for the border and by dispatchTouchEvent for its selection rules.
     */
    public void setPuzzleMode(int puzzleMode) {
        this.puzzleMode = puzzleMode;
    }

    public boolean isShowFrame() {
        return showFrame;
    }

    public void setShowFrame(boolean isShownFrame) {
        this.showFrame = isShownFrame;
    }

    /**
     * The array itself is returned. The swap checks compare it by reference with the
     * PuzzleConstant.pointsCache entries.
     */
    public Point[] getDrawPoint() {
        return drawPoint;
    }
}
