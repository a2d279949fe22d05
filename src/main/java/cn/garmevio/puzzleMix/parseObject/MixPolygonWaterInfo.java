/*
 * Stores one watermark placement: the polygon points that bound it and the image string drawn
 * there. Both are kept by reference with no checks.
 */
package cn.garmevio.puzzleMix.parseObject;

import android.graphics.PointF;

import java.io.Serializable;

public class MixPolygonWaterInfo implements Serializable {

    private PointF[] polygonPts;
    private String pic_img;
	public PointF[] getPolygonPts() {
		return polygonPts;
	}
	public void setPolygonPts(PointF[] polygonPts) {
		this.polygonPts = polygonPts;
	}
	public String getPic_img() {
		return pic_img;
	}
	public void setPic_img(String pic_img) {
		this.pic_img = pic_img;
	}
}
