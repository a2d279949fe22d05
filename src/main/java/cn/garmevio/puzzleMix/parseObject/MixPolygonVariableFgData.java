/*
 * Stores one foreground region: its corner points, a colour and a file path string, each behind a
 * getter and setter.
 */
package cn.garmevio.puzzleMix.parseObject;

import android.graphics.PointF;

import java.io.Serializable;

public class MixPolygonVariableFgData implements Serializable {

    private PointF[] rect_point = null;
    /**
     * Defaults to 0xffffffff, opaque white as an Android ARGB int. rect_point and filePath start
     * null.
     */
    private int colorInt = 0xffffffff;
	 private String filePath;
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
