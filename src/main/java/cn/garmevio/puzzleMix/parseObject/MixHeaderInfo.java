/*
 * Pairs a header image string with the polygon points that place it. The array passed to
 * setPolygonPts is kept by reference, not copied.
 */
package cn.garmevio.puzzleMix.parseObject;

import android.graphics.PointF;

import java.io.Serializable;

public class MixHeaderInfo implements Serializable{
	 private PointF[] polygonPts;
	 private String header_img;
	public PointF[] getPolygonPts() {
		return polygonPts;
	}
	public void setPolygonPts(PointF[] polygonPts) {
		this.polygonPts = polygonPts;
	}
	public String getHeader_img() {
		return header_img;
	}
	public void setHeader_img(String header_img) {
		this.header_img = header_img;
	}
	 
	 
}
