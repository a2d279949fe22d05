package cn.garmevio.graphics;

import android.graphics.Bitmap;

/**
 * A picture placed in a view: its top-left (x, y), its unscaled size, the centre it scales and
 * rotates about (relative to x, y), its scale, rotation in degrees and mirroring.
 */
public class Shape {

    public enum Flip {
        NONE, HORIZONTAL, VERTICAL
    }

    public float x;
    public float y;
    public int width;
    public int height;
    public float centerX;
    public float centerY;
    public float scaleX = 1f;
    public float scaleY = 1f;
    public float degree;
    public Flip flip = Flip.NONE;
    public Bitmap bmp;

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }
}
