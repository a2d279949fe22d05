/*
 * Holds one polygon foreground: its corner points, the path where the polygon is saved, and an
 * ARGB colour that starts as opaque white.
 */
package cn.garmevio.jsonBean;

import android.graphics.PointF;

import java.io.Serializable;

//多边形data
public class PolygonVariableFgData implements Serializable, Cloneable {
    public PointF[] rect_point = null;
    public String filePath;//保存多变形的路径
    public int colorInt = 0xffffffff;//默认白色

    @Override
    public Object clone() {
        PolygonVariableFgData o = null;
        try {
            o = (PolygonVariableFgData) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    public PointF[] getRect_point() {
        return rect_point;
    }

    public void setRect_point(PointF[] rect_point) {
        this.rect_point = rect_point;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getColorInt() {
        return colorInt;
    }

    public void setColorInt(int colorInt) {
        this.colorInt = colorInt;
    }
}
