/*
 * Holds a saved copy of one added text item so it can be rebuilt later: its content and style
 * (text, color, font size, font name, enabled flag) and its placement (corner points, center,
 * bounds, matrix, scale, rotation, mirror flag). PuzzleBackManager.loadAddTextInfos creates one
 * per PuzzleAddTextInfo. Every setter stores the reference it is given, so the point array,
 * Matrix, center and Rect are the same objects the supplier passed in.
 */
package cn.garmevio.jane.pagepuzzle.back;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;

public class BackAddTextInfo {
    private PointF[] points;          //文字的四个角的坐标
    private float scale;              //文字当前缩放比例
    /**
     * Kept as the int the source item returns from getColor(); no conversion happens here.
     */
    private int color;
    private int fontSize;
    private String text;
    private boolean enabled;   //文字状态
    private String fontName;
    private Matrix matrix;            //文字区域的Matrix
    private PointF center;			//文字区域的中心点
    private Rect bounds;			//文字区域的范围
    /**
     * Filled from the source item's getDegree() value by loadAddTextInfos.
     */
    private float rotation;
    /**
     * Copied from the source item's isMirror() next to the matrix, not derived from it.
     */
    private boolean mirror;

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public PointF[] getPoints() {
        return points;
    }

    public void setPoints(PointF[] points) {
        this.points = points;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public PointF getCenter() {
        return center;
    }

    public void setCenter(PointF center) {
        this.center = center;
    }

    public Rect getBounds() {
        return bounds;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }
}
