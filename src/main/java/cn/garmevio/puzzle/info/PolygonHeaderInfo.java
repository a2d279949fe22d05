/*
 * Draws a user header picture clipped to a polygon on a puzzle page and reports taps on it. The
 * caller sets headerPots and rect, then calls init, which derives the screen points, the screen
 * box bounds and the zero-based box hearRect. initBitmap and setCutBitmap both need hearRect to
 * size and clip a picture into headerBitmap. draw paints headerBitmap into bounds, and
 * dispatchTouchEvent tests the same bounds, carrying isDown from the down event to the up event.
 * saveHearBitmap writes the current header to a file on a background thread.
 */
package cn.garmevio.puzzle.info;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;

import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.jane.R;
import cn.garmevio.imagecore.ImageUtils2Java;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.pagepuzzle.puzzleinterface.PuzzleViewClickListener;
import cn.garmevio.jane.util.BitmapFactoryUtils;
import cn.garmevio.puzzle.utils.BitmapUtils;
import cn.garmevio.puzzle.utils.ShapeUtils;

import java.io.File;
import java.io.Serializable;

public class PolygonHeaderInfo implements Serializable,Cloneable{


    /**
     * Path of the header picture. When it is empty, initBitmap loads a bundled default drawable
     * instead; saveHearBitmap does nothing while it is null.
     */
    private String headerPic;
    /** The picture as the older collage view gives it: a drawable id (Integer) or a path. */
    public Object res;
    /**
     * Polygon corners as the template gives them; init scales them by rect's width and height to
     * get screen points.
     */
    public PointF[] headerPots;
    private Rect rect ;
    /**
     * Screen bounding box of the scaled polygon. It is transient, so after deserialization init
     * must run again before draw or touch handling can do anything.
     */
    private transient Rect bounds;
    /**
     * The same box moved to start at 0,0. Its width and height set the size the picture is scaled
     * to before clipping.
     */
    private Rect hearRect;
    private Point[] headPoint;
    public transient XqBitmap headerBitmap;
    private PuzzleViewClickListener mPuzzleClickListener;
    private boolean isDown = false;


    public String getHeaderPic() {
        return headerPic;
    }

    public void setHeaderPic(String headerPic) {
        this.headerPic = headerPic;
    }

    public PointF[] getHeaderPots() {
        return headerPots;
    }

    public void setHeaderPots(PointF[] headerPots) {
        this.headerPots = headerPots;
    }

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public void setPuzzleClickListener(PuzzleViewClickListener listener){
        this.mPuzzleClickListener = listener;
    }



    public void init(){
        if(headerPots != null && rect != null){
            // Kept in headPoint because initBitmap and setCutBitmap both clip with these screen
            // points.
            headPoint = ShapeUtils.scalePointsToScreen(headerPots,rect.width(),rect.height());
            bounds = ShapeUtils.pointsToRect(headPoint);
            // Starting minimums, which the loop lowers to the smallest x and the smallest y among
            // the points.
            int left = 134217727;
            int top = 134217727;
            Point[] points = new Point[headPoint.length];
            for(int i = 0;i<headPoint.length; i++){
                if( headPoint[i].x < left){
                    left = headPoint[i].x;
                }
                if(headPoint[i].y < top){
                    top = headPoint[i].y;
                }
            }
            // shift the polygon so that its bounding box starts at the origin
            for (int i = 0;i<headPoint.length; i++){
                points[i] = new Point(headPoint[i].x - left,headPoint[i].y-top);
            }
            // Example: the points (40,60), (140,60) and (90,160) give left 40 and top 60, and
            // shift to (0,0), (100,0) and (50,100). hearRect is built from these shifted points.
            hearRect = ShapeUtils.pointsToRect(points);
        }
    }

    public void initBitmap(Context context){
        // Requires init to have run. Without hearRect nothing is loaded and headerBitmap keeps its
        // previous value.
        if(hearRect != null){
            XqBitmap headerPicBmpBitmap;
            if(!TextUtils.isEmpty(headerPic)){
                headerPicBmpBitmap = XqBitmapManager.decodeFile("PuzzlesPage",headerPic, hearRect.width(), hearRect.height());
            }else {
                headerPicBmpBitmap = XqBitmapManager.decodeResource("PuzzlesPage", context, R.drawable.default_user_header, hearRect.width(), hearRect.height());
            }
            // Scales the decoded picture to exactly hearRect's size in RGB_565, releases the
            // decoded wrapper, and wraps the scaled copy as recyclable.
            if(headerPicBmpBitmap != null && headerPicBmpBitmap.bitmap != null && !headerPicBmpBitmap.bitmap.isRecycled()){
                Bitmap curBitmap = BitmapFactoryUtils.scaleBitmap(headerPicBmpBitmap.bitmap, hearRect.width(), hearRect.height(), Bitmap.Config.RGB_565);
                XqBitmapManager.release(headerPicBmpBitmap);
                headerPicBmpBitmap  = XqBitmapManager.wrapBitmap("PuzzlesPage", curBitmap);
                if(headerPicBmpBitmap != null){
                    headerPicBmpBitmap.setRecyclable(true);
                }
            }
            if(headerPicBmpBitmap != null && headerPicBmpBitmap.bitmap != null){
                // Cuts the sized picture to the polygon given by headPoint and wraps the result as
                // the bitmap that draw paints.
                headerBitmap = XqBitmapManager.wrapBitmap("PuzzlesPage", BitmapUtils.clipBitmapByPoints(headerPicBmpBitmap.bitmap, headPoint, 0, 0, 0, 1));
            }

        }
    }

    public void saveHearBitmap() {
        // srcBitmap is captured before the thread starts, so a later change to headerBitmap does
        // not change which bitmap gets saved. Copying to ARGB_8888 and writing on a new thread
        // keeps the caller from waiting on file I/O.
        if (headerPic != null && headerBitmap != null && headerBitmap.bitmap != null && !headerBitmap.bitmap.isRecycled()) {
            final Bitmap srcBitmap = headerBitmap.bitmap;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap saveBitmap = srcBitmap.copy(Bitmap.Config.ARGB_8888, false);
                    // Fixed file name under the sdcard path. Missing parent folders are created
                    // first; the copy is then written at quality 100 and recycled.
                    File headFile = new File(FileUtils.getSdcardPath()+"PocoJane/appdata/Resource/ShareHead/pocouser.img");
                    if (!headFile.getParentFile().exists()) {
                        headFile.getParentFile().mkdirs();
                    }
                    if(saveBitmap!=null && !saveBitmap.isRecycled()){
                        ImageUtils2Java.writeImage(saveBitmap, 100, headFile.getPath());
                        saveBitmap.recycle();
                    }
                }
            }).start();
        }
    }

    /** Shows a cropped picture as the header, clipped to the header's shape. */
    public void setCutBitmap(Bitmap bitmap) {
        // Follows the same scale-then-clip steps as initBitmap, but on a bitmap the caller
        // supplies.
        if (hearRect != null && bitmap != null) {
            Bitmap scaled = BitmapFactoryUtils.scaleBitmap(bitmap, hearRect.width(), hearRect.height(), Bitmap.Config.RGB_565);
            headerBitmap = XqBitmapManager.wrapBitmap("PuzzlesPage", BitmapUtils.clipBitmapByPoints(scaled, headPoint, 0, 0, 0, 1));
        }
    }

    public void draw(Canvas canvas, Paint paint){
        // The bounds check means nothing is drawn before init has run. The whole bitmap is
        // stretched into bounds.
        if(headerBitmap != null && headerBitmap.bitmap != null  && !headerBitmap.bitmap.isRecycled()&& bounds != null){
            canvas.drawBitmap(headerBitmap.bitmap,null,bounds,null);
        }
    }

    public void recycle(){
        // Only drops the reference; nothing is released here.
        headerBitmap = null;
    }

    /**
     * A click needs a down event and an up event that both fall strictly inside bounds. The down
     * sets isDown, and every up clears it, so an up on its own never counts as a click.
     */
    public boolean dispatchTouchEvent(MotionEvent ev){
        boolean state = false;
        int action = ev.getAction();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (bounds != null && x > bounds.left && x < bounds.right && y > bounds.top && y < bounds.bottom) {
                    isDown = true;
                    state = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            // getAction returns the raw value including pointer-index bits, so these two constants
            // match only the pointer indexes they encode.
            case MotionEvent.ACTION_POINTER_2_UP:
                if (isDown && bounds != null && x > bounds.left && x < bounds.right && y > bounds.top && y < bounds.bottom) {
                    isDown = false;
                    if (mPuzzleClickListener != null) {
                        //点击事件监听拼图View
                        mPuzzleClickListener.onViewClick("HeadChange", null);
                    }
                    state = true;
                }
                isDown = false;
                break;
        }

        return state;
    }

}
