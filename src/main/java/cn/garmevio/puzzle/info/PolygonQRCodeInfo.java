/*
 * Shows a QR code picture in a polygon's bounding box on a puzzle page and reports taps on it.
 * init scales qcodePoint by rect's size and stores the resulting screen box as drawRect.
 * initBitmap decodes qcodePic, or a bundled default, and rescales it to that box; setQRCodeBitmap
 * can swap in a ready bitmap instead. draw and dispatchTouchEvent both use drawRect, so neither
 * does anything until init has run.
 */
package cn.garmevio.puzzle.info;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.jane.R;
import cn.garmevio.jane.pagepuzzle.puzzleinterface.PuzzleViewClickListener;
import cn.garmevio.jane.util.BitmapFactoryUtils;
import cn.garmevio.puzzle.utils.ShapeUtils;

import java.io.Serializable;

public class PolygonQRCodeInfo implements Serializable, Cloneable{

    private String qcodePic;
    /** The picture as the older collage view gives it: a drawable id (Integer) or a path. */
    public Object res;
    public PointF[] qcodePoint;
    public transient XqBitmap qcodeBitmap;
    /**
     * rect, drawRect and the listener are transient, so after deserialization setRect, init and
     * setPuzzleClickListener must all be called again.
     */
    private transient Rect rect ;
    private transient Rect drawRect;

    private transient PuzzleViewClickListener clickListener;
    private boolean isDown = false;

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public String getQcodePic() {
        return qcodePic;
    }



    public PuzzleViewClickListener getPuzzleClickListener() {
        return clickListener;
    }

    public void setPuzzleClickListener(PuzzleViewClickListener listener) {
        this.clickListener = listener;
    }

    public void setQcodePic(String qcodePic) {
        this.qcodePic = qcodePic;
    }

    public PointF[] getQcodePoint() {
        return qcodePoint;
    }

    public void setQcodePoint(PointF[] qcodePoint) {
        this.qcodePoint = qcodePoint;
    }
    public void init() {
        if (qcodePoint != null && rect != null) {
            drawRect = ShapeUtils.pointsToRect(ShapeUtils.scalePointsToScreen(qcodePoint, rect.width(), rect.height()));
        }
    }

    public void initBitmap(Context context) {
        if (qcodePoint != null) {
            // The decode size is rect's longer side; for example, 720x1280 gives 1280. rect must
            // be set before this call.
            int size = (rect.height() > rect.width() ? rect.height() : rect.width()) / 1;
            if (qcodePic != null) {
                qcodeBitmap = XqBitmapManager.decodeFile("PuzzlesPage",qcodePic, size);
            } else {
                qcodeBitmap = XqBitmapManager.decodeResource("PuzzlesPage", context, R.drawable.defauqrcode, size);
            }
            if(qcodeBitmap != null){
                qcodeBitmap.setRecyclable(true);
            }
            // Recomputes the box that init stores in drawRect, so the picture can be rescaled to
            // that box's exact width and height.
            Rect tmpRect = ShapeUtils.pointsToRect(ShapeUtils.scalePointsToScreen(qcodePoint, rect.width(), rect.height()));

            if(qcodeBitmap != null && qcodeBitmap.bitmap != null && !qcodeBitmap.bitmap.isRecycled() && tmpRect != null){
                Bitmap curBitmap =  BitmapFactoryUtils.scaleBitmap(qcodeBitmap.bitmap, tmpRect.width(),tmpRect.height(), Bitmap.Config.RGB_565);
                // The decoded wrapper is released once its pixels have been copied into the scaled
                // bitmap, which becomes the recyclable qcodeBitmap.
                XqBitmapManager.release(qcodeBitmap);
                qcodeBitmap  = XqBitmapManager.wrapBitmap("PuzzlesPage", curBitmap);
                if(qcodeBitmap != null){
                    qcodeBitmap.setRecyclable(true);
                }
            }

        }
    }

    /** Shows a QR code made elsewhere; filePath is where it was saved. */
    public void setQRCodeBitmap(int id, String filePath, Bitmap bmp) {
        // Stores the path and wraps bmp without rescaling it; draw stretches it into drawRect
        // anyway.
        qcodePic = filePath;
        qcodeBitmap = XqBitmapManager.wrapBitmap("PuzzlesPage", bmp);
    }

    public void draw(Canvas canvas) {
        if (qcodeBitmap != null && qcodeBitmap.getBitmap() != null && drawRect != null ) {
            canvas.drawBitmap(qcodeBitmap.getBitmap(), null, drawRect, null);
        }
    }

    public void recycle(){
        // Only drops the reference; the wrapper is not released here.
        qcodeBitmap = null;
    }

    /**
     * A click needs a down event and an up event both strictly inside drawRect. Only an up inside
     * drawRect clears isDown, so isDown stays set after an up outside.
     */
    public boolean dispatchTouchEvent(MotionEvent ev){
        boolean state = false;
        int action = ev.getAction();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                if (drawRect != null && x > drawRect.left && x < drawRect.right && y > drawRect.top && y < drawRect.bottom) {
                    isDown = true;
                    state = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_2_UP:
                if (isDown && drawRect != null && x > drawRect.left && x < drawRect.right && y > drawRect.top && y < drawRect.bottom) {
                    isDown = false;
                    if (clickListener != null) {
                        //点击事件监听拼图View
                        clickListener.onViewClick("QrCodeChange", null);
                    }
                    state = true;
                }
                break;
        }

        return state;
    }
}
