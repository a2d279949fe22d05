/*
 * Stores one QR code placement: an image string and its polygon points. Both are kept by reference
 * with no checks.
 */
package cn.garmevio.puzzleMix.parseObject;

import android.graphics.PointF;

import java.io.Serializable;

public class MixQRCodeInfo implements Serializable{
	private String pic_img;
	private PointF[] polygonPts;
	public String getPic_img() {
		return pic_img;
	}
	public void setPic_img(String pic_img) {
		this.pic_img = pic_img;
	}
	public PointF[] getPolygonPts() {
		return polygonPts;
	}
	public void setPolygonPts(PointF[] polygonPts) {
		this.polygonPts = polygonPts;
	}
	
	
}
