package cn.garmevio.puzzleMix.parseObject;

import android.graphics.PointF;

import java.io.Serializable;

/**
 * The signature of a mix job: its picture file and size, its area, and the scale, rotation and
 * offset it was given on screen.
 */
public class MixSignatureInfo implements Serializable {
	private String path;
	private int width;
	private int height;
	private PointF[] pointFs;
	private float mScale;
	private float mDegree;
	private float mDrawableWidth;
	private float mDrawableHeight;
	private float offsetX;
	private float offsetY;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public PointF[] getPointFs() {
		return pointFs;
	}

	public void setPointFs(PointF[] pointFs) {
		this.pointFs = pointFs;
	}

	public float getmScale() {
		return mScale;
	}

	public void setmScale(float mScale) {
		this.mScale = mScale;
	}

	public float getmDegree() {
		return mDegree;
	}

	public void setmDegree(float mDegree) {
		this.mDegree = mDegree;
	}

	public float getmDrawableWidth() {
		return mDrawableWidth;
	}

	public void setmDrawableWidth(float mDrawableWidth) {
		this.mDrawableWidth = mDrawableWidth;
	}

	public float getmDrawableHeight() {
		return mDrawableHeight;
	}

	public void setmDrawableHeight(float mDrawableHeight) {
		this.mDrawableHeight = mDrawableHeight;
	}

	public float getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(float offsetX) {
		this.offsetX = offsetX;
	}

	public float getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}
}
