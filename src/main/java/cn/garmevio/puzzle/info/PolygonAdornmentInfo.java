/*
 * Holds one decoration: a public bitmap plus a color, a rotation, an x/y offset and a paint. The
 * offsets and the paint have setters. Color and rotation have only getters, so they always return
 * their initial values.
 */
package cn.garmevio.puzzle.info;

import android.graphics.Paint;

import cn.garmevio.bmp.cache.XqBitmap;

//装饰-资源方式
public class PolygonAdornmentInfo {
    public XqBitmap bitmap;			//bitmap
    private int color = 0x1024;
    private int rotation = 0;		//旋转
    private int offsetX = 0;
    private int offsetY = 0;
    private Paint paint;

    public int getColor() {
        return color;
    }


    public int getRotation() {
        return rotation;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }
}
