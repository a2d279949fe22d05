package cn.garmevio.puzzleMix.parseObject;

import android.graphics.PointF;

import java.io.Serializable;

/**
 * One photo slot of a mix job: the picture, its polygon, and the offset, rotation, scale, mirror
 * and effect the user gave it on screen.
 */
public class MixPolygonImageInfo implements Serializable {
	private String pic;
	private PointF[] polygonPts;
	private int effectIndex;
	private int effectAlph;
	private int xOffset;
	private int yOffset;
	private int img_rotation;
	private int rotation;
	private float scale;
	private float minScale;
	private float maxScale;
	private boolean xinvert;

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public PointF[] getPolygonPts() {
		return polygonPts;
	}

	public void setPolygonPts(PointF[] polygonPts) {
		this.polygonPts = polygonPts;
	}

	public int getEffectIndex() {
		return effectIndex;
	}

	public void setEffectIndex(int effectIndex) {
		this.effectIndex = effectIndex;
	}

	public int getEffectAlph() {
		return effectAlph;
	}

	public void setEffectAlph(int effectAlph) {
		this.effectAlph = effectAlph;
	}

	public int getxOffset() {
		return xOffset;
	}

	public void setxOffset(int xOffset) {
		this.xOffset = xOffset;
	}

	public int getyOffset() {
		return yOffset;
	}

	public void setyOffset(int yOffset) {
		this.yOffset = yOffset;
	}

	public int getImg_rotation() {
		return img_rotation;
	}

	public void setImg_rotation(int img_rotation) {
		this.img_rotation = img_rotation;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public float getMinScale() {
		return minScale;
	}

	public void setMinScale(float minScale) {
		this.minScale = minScale;
	}

	public float getMaxScale() {
		return maxScale;
	}

	public void setMaxScale(float maxScale) {
		this.maxScale = maxScale;
	}

	public boolean isXinvert() {
		return xinvert;
	}

	public void setXinvert(boolean xinvert) {
		this.xinvert = xinvert;
	}
}
