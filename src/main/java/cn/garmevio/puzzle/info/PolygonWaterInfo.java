/*
 * Draws a watermark picture in a polygon's bounding box on a puzzle page, tints it, and reports
 * taps so the listener can change it. setWaterPic and setColor record what changed in reloadBitmap
 * and colorChanged. init computes the screen box bounds from waterPoint and rect. initBitmap loads
 * the picture when reloadBitmap is set and nothing usable is held, then tints it when colorChanged
 * is set. dispatchTouchEvent treats a down and an up inside bounds, with no move of more than 8
 * pixels in between, as a click, and allows at most one click every two seconds.
 */
package cn.garmevio.puzzle.info;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;

import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.pagepuzzle.constant.PuzzleConstant;
import cn.garmevio.jane.pagepuzzle.puzzleinterface.PuzzleViewClickListener;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.puzzle.utils.ShapeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class PolygonWaterInfo implements Serializable,Cloneable{

    private String waterPic;
    /** The picture as the older collage view gives it: a drawable id (Integer) or a path. */
    public Object res;
    public PointF[] waterPoint;
    private transient Rect rect;
    private transient Rect bounds;
    private int color = 0xffffffff;
    public transient XqBitmap waterBitmap;
    /**
     * Both flags start false, so initBitmap loads nothing until setWaterPic or
     * setReloadWateMarkBmp sets reloadBitmap.
     */
    private transient boolean reloadBitmap;
    private transient boolean colorChanged;

    /**
     * Position of the down event, which ACTION_MOVE uses to cancel the click once the finger
     * drifts.
     */
    private PointF startPoint = new PointF();
    private boolean isDown = false;

    public final static int TMP_TYPE = 0x0400;

    private transient PuzzleViewClickListener clickListener;

    public void setReloadWateMarkBmp(boolean reload){
        reloadBitmap = reload;
    }

    public PointF[] getWaterPoint() {
        return waterPoint;
    }

    public void setWaterPoint(PointF[] WaterPoints) {
        this.waterPoint = WaterPoints;
    }

    public String getWaterPic() {
        return waterPic;
    }

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public void setWaterPic(String denFgPic) {
        // reloadBitmap is set only for a non-empty name that differs from the current one. For
        // example, "a.png" then "b.png" sets it, and "b.png" again clears it. An empty name clears
        // the flag but still replaces waterPic.
        if(!TextUtils.isEmpty(denFgPic)){
            if(TextUtils.isEmpty(this.waterPic)){
                reloadBitmap = true;
            }else if(!this.waterPic.equals(denFgPic)){
                reloadBitmap = true;
            }else {
                reloadBitmap = false;
            }
        }else {
            reloadBitmap = false;
        }
        this.waterPic = denFgPic;
    }

    public int getColor() {
        return color;
    }

    public XqBitmap getWaterBitmap() {
        return waterBitmap;
    }

    public void setColor(int color) {
        // The same value clears colorChanged and any other value sets it, so changeColor tints
        // only after a real change.
        if(color==this.color){
            colorChanged = false;
        }else {
            colorChanged = true;
        }
        this.color = color;
    }

    @Override
    public Object clone() {
        PolygonWaterInfo info = null;
        try{
            info= (PolygonWaterInfo) super.clone();
        }catch (CloneNotSupportedException e){
            e.printStackTrace();
        }
        return info;
    }

    public void init(){
        if(waterPoint != null && rect != null){
            // Screen box used for both drawing and hit testing; it stays null until waterPoint and
            // rect are set.
            bounds = ShapeUtils.pointsToRect(ShapeUtils.scalePointsToScreen(waterPoint, rect.width(),rect.height()));
        }
    }
    public void initBitmap(Context context){
        if(reloadBitmap){
            if(waterPoint != null) {
                // Even with reloadBitmap set, a usable bitmap that is already held is kept.
                // waterBitmap must be cleared, for example through recyle, before a new picture is
                // loaded.
                if (waterBitmap == null || waterBitmap.bitmap == null || waterBitmap.bitmap.isRecycled()) {
                    // The decode size is rect's longer side, so rect must be set first.
                    int size = (rect.height() > rect.width() ? rect.height() : rect.width()) / 1;

                    XqBitmap curXqBitmap = null;
                    if (waterPic != null) {
                        if(waterPic.contains(FileUtils.getSdcardPath()) || waterPic.contains("/data/data/cn.garmevio.jane")){
                            curXqBitmap = XqBitmapManager.decodeFile("PuzzlesPage", waterPic, size);
                        }else {
                            //加载资源中的图片
                            AssetManager asset = context.getAssets();
                            try {
                                // The name is appended directly to resource/watermark, so it must
                                // bring its own separator; for example, "/w1.png" gives
                                // "resource/watermark/w1.png".
                                InputStream stream = asset.open("resource/watermark" + waterPic);
                                curXqBitmap = XqBitmapManager.decodeStream("PuzzlesPage", stream, size);
                                if (stream != null) {
                                    stream.close();
                                }
                            } catch (IOException e) {
                                // A failed open leaves curXqBitmap null, which then clears
                                // waterBitmap.
                                e.printStackTrace();
                            }
                        }
                    }
                    waterBitmap = curXqBitmap;
                }
            }
        }
        //change color
        changeColor();
    }

    /**
     * Tints with color and swaps in the result only when colorizeBitmap returns a different
     * bitmap, releasing the old wrapper first.
     */
    private void changeColor() {
        if(colorChanged){
            if(waterBitmap != null && waterBitmap.bitmap != null && !waterBitmap.bitmap.isRecycled()){
                Bitmap curBitmap = MakeMixAndEffect.colorizeBitmap(waterBitmap.bitmap, color);
                if(curBitmap != null && !curBitmap.isRecycled() && !curBitmap.equals(waterBitmap.bitmap)){
                    XqBitmapManager.release(waterBitmap);
                    waterBitmap = XqBitmapManager.wrapBitmap("PuzzlesPage", curBitmap);
                    if(waterBitmap != null){
                        waterBitmap.setRecyclable(true);
                    }
                }
            }
        }
    }

    public void draw(final Canvas canvas) {
        if (waterBitmap != null && waterBitmap.getBitmap() != null && bounds != null) {
            // Locks on the bitmap object while drawing, so other code that synchronizes on the
            // same bitmap waits until the draw finishes.
            synchronized (waterBitmap.getBitmap()){
                canvas.drawBitmap(waterBitmap.getBitmap(), null, bounds, null);
            }
        }
    }

    public void recyle(){
        // Only drops the reference. The next initBitmap call with reloadBitmap set will then
        // decode the picture again.
        waterBitmap = null;
    }

    public boolean dispatchTouchEvent(MotionEvent ev){
        boolean state = false;
        int action = ev.getAction();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A down outside bounds clears isDown, so a later up cannot count as a click.
                if (bounds != null && x > bounds.left && x < bounds.right && y > bounds.top && y < bounds.bottom) {
                    isDown = true;
                    state = true;
                    startPoint.set(x, y);
                } else {
                    isDown = false;
                }
                break;
            // Only ACTION_UP can click here; pointer-up actions are ignored, and isDown is left as
            // it is.
            case MotionEvent.ACTION_UP://1
                if (isDown) {
                    if (bounds != null) {
                        if (x > bounds.left && x < bounds.right && y > bounds.top && y < bounds.bottom) {
                            int tmp_h = (Utils.getScreenHeight() - rect.height()) / 2;
                            if(tmp_h <PuzzleUtils.getLargeSpacing()){
                                PuzzleUtils.getLargeSpacing();
                            }
                            if (clickListener != null) {
                                long nowTimestamp = System.currentTimeMillis();
                                // ignore repeated clicks within two seconds
                                if ((nowTimestamp - PuzzleConstant.timestamp) > 2000) {
                                    // Passes this object so the listener knows which watermark was
                                    // tapped. The static PuzzleConstant.timestamp is updated only
                                    // when a click is actually sent.
                                    clickListener.onViewClick("WaterChange", this);
                                    PuzzleConstant.timestamp = nowTimestamp;
                                }
                            }
                            state = true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A move of more than 8 pixels on either axis from the down point cancels the
                // click; for example, moving from (100,100) to (105,109) cancels it because dy is
                // 9.
                float distance_x = Math.abs(ev.getX() - startPoint.x);
                float distance_y = Math.abs(ev.getY() - startPoint.y);
                if (distance_x > 8 || distance_y > 8) {
                    isDown = false;
                }
                break;
        }
        return state;
    }

    public void setPuzzleClickListener(PuzzleViewClickListener listener) {
        this.clickListener = listener;
    }
}
