/*
 * Draws a recolourable foreground picture, placed by polygon points, on a puzzle page. init maps
 * varFgPoint through rect's size into imgRect. initBitmap loads varFgPic from a file or from the
 * app assets when no usable bitmap is held, then changeVarFgColor tints it with color. draw
 * stretches the result into imgRect. setColor uses reload to decide whether the next
 * changeVarFgColor call tints again.
 */
package cn.garmevio.puzzle.info;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.puzzle.utils.ShapeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class PolygonVarFgInfo implements Serializable, Cloneable{

    private transient Rect rect;
    private PointF[] varFgPoint = null;
    public transient Rect imgRect;
    private String varFgPic;
    /**
     * Opaque white by default. setColor compares each new value against this one to set reload.
     */
    private int color = 0xffffffff;
    /**
     * When true, changeVarFgColor tints the bitmap. It starts true so that the first initBitmap
     * applies color.
     */
    private boolean reload = true;

    public transient XqBitmap varFgXqBitmap = null;
    /** The template's data for this layer, as the older join-collage view keeps it. */
    public transient cn.garmevio.jsonBean.PolygonVariableFgData data;

    public PointF[] getVarFgPoint() {
        return varFgPoint;
    }

    public void setVarFgPoint(PointF[] pointFs) {
        this.varFgPoint = pointFs;
    }

    public String getVarFgPic() {
        return varFgPic;
    }

    public void setVarFgPic(String varFgPic) {
       this.varFgPic = varFgPic;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        // Setting the same colour again clears reload, so a repeated call does not tint a second
        // time; any different value sets reload.
        if(color==this.color){
            reload = false;
        }else {
            reload = true;
        }
        this.color = color;
    }

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }


    public void init(){
        if(varFgPoint != null && rect != null){
            // Passing true to pointsBounds gives the box in screen units. A zero-height or
            // zero-width box is widened by one pixel so that drawBitmap gets a non-empty target.
            imgRect = ShapeUtils.pointsBounds(ShapeUtils.scalePointsToScreen(varFgPoint, rect.width(),rect.height()),true);
            if(imgRect.bottom== imgRect.top){
                imgRect.bottom = imgRect.bottom + 1;
            }
            if(imgRect.right == imgRect.left){
                imgRect.right = imgRect.right + 1;
            }
            // Moves the box down by rect.top and leaves x unchanged; for example, a top of 40 with
            // rect.top 100 becomes 140.
            imgRect.set(imgRect.left,imgRect.top + rect.top,imgRect.right,imgRect.bottom + rect.top);
        }
    }

    public void initBitmap(Context context){
        if(varFgPoint != null){
            // Loads only when no usable bitmap is held, so a repeated call keeps the current,
            // possibly tinted, bitmap.
            if(varFgXqBitmap ==null || varFgXqBitmap.bitmap == null || varFgXqBitmap.bitmap.isRecycled()){
                XqBitmap tmpXqBitmap = null;
                if(varFgPic != null){
                    // Paths under the sdcard path or the app's data folder are read as files; any
                    // other value is treated as an asset name.
                    if(varFgPic.contains(FileUtils.getSdcardPath()) || varFgPic.contains("/data/data/cn.garmevio.jane")){
                        tmpXqBitmap = XqBitmapManager.decodeFile("PuzzlesPage",varFgPic, rect.width(), rect.height());
                    }else {
                        AssetManager asset = context.getAssets();
                        InputStream stream = null;
                        try{
                            stream = asset.open(varFgPic);
                            // Decoded at rect's size, so rect must already be set.
                            tmpXqBitmap = XqBitmapManager.decodeStream("PuzzlesPage",stream, rect.width(), rect.height());
                            if (stream != null) {
                                stream.close();
                            }
                        }catch (IOException e){
                            // A missing asset is only logged. tmpXqBitmap stays null, and
                            // varFgXqBitmap is then set to null.
                            e.printStackTrace();
                        }
                    }

                }
                varFgXqBitmap = tmpXqBitmap;
            }
        }
        // Called even when nothing was loaded, so a colour change on its own is still applied.
        changeVarFgColor();
    }

    public void changeVarFgColor() {
        if(reload){
            if(varFgXqBitmap != null && varFgXqBitmap.bitmap != null && !varFgXqBitmap.bitmap.isRecycled()){
                Bitmap curBitmap = MakeMixAndEffect.colorizeBitmap(varFgXqBitmap.bitmap, color);
                // Replaces the bitmap only when colorizeBitmap returns a new one. If it returns
                // the source, the old wrapper is kept and not released.
                if(curBitmap != null && !curBitmap.isRecycled() && !curBitmap.equals(varFgXqBitmap.bitmap)){
                    XqBitmapManager.release(varFgXqBitmap);
                    varFgXqBitmap = XqBitmapManager.wrapBitmap("PuzzlesPage", curBitmap);
                    if(varFgXqBitmap != null){
                        varFgXqBitmap.setRecyclable(true);
                    }
                }
            }
        }

    }

    public void draw(Canvas canvas, Paint paint){
        if(varFgXqBitmap != null && imgRect != null &&varFgXqBitmap.getBitmap()!=null && !varFgXqBitmap.getBitmap().isRecycled()){
            // Locks on the bitmap object while drawing, as PolygonWaterInfo.draw does.
            synchronized (varFgXqBitmap.getBitmap()){
                canvas.drawBitmap(varFgXqBitmap.getBitmap(),null, imgRect,null);
            }
        }
    }

    public void recycle(){
        // Only drops the reference; nothing is released here.
        varFgXqBitmap = null;
    }

}
