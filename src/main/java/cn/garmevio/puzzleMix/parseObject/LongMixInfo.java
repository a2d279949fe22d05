/*
 * Holds the settings for one long stitched image. These are its bounds, size, background colour,
 * texture index, blend alpha and string, labels and signature. It also holds the list of MixInfo
 * pages it joins and the text and shape items added while drawing. Every member is a plain field
 * behind a getter and setter, so nothing here is checked or computed. Lists are stored and
 * returned by reference, so a caller editing a returned list changes this object.
 */
package cn.garmevio.puzzleMix.parseObject;

import android.graphics.Rect;

import java.io.Serializable;
import java.util.ArrayList;

public class LongMixInfo implements Serializable{

	    private Rect rect;

	    private float mixAlpha;
	    private String mixStr;
		  
		private int size;
		
		private ArrayList<MixLabel> labels;
		
		private MixSignatureInfo mSignatureInfo;
			  
		private int clrBackground; //背景颜色

	    private int wenliIndex; // 纹理索引
	    /**
	     * The pages this long image is built from. It stays null until setMixInfos runs, because
	     * the constructor does not create it.
	     */
	    private ArrayList<MixInfo> mixInfos;

		     /*
		   * 动态新增字条信息
		   * */
		  private ArrayList<MixTextInfo> mDrawAddTextInfo; 	   
		  
	    /**
	     * 动态新增shape信息
	     */
	    private ArrayList<MixShapeEx> mDrawAddShapeInfo;

	    
	    /**
	     * The constructor only sets the background to 0xffffffff, which is opaque white as an
	     * Android ARGB int. Every other field keeps Java's default of null, 0 or 0.0f, so labels,
	     * mixInfos and the added text and shape lists are null until a setter supplies them.
	     */
	    public LongMixInfo()
	    {
	    	this.clrBackground = 0xffffffff;
	    }

	    public ArrayList<MixInfo> getMixInfos() {
			return mixInfos;
		}



		public void setMixInfos(ArrayList<MixInfo> mixInfos) {
			this.mixInfos = mixInfos;
		}



		public MixSignatureInfo getmSignatureInfo() {
			return mSignatureInfo;
		}



		public void setmSignatureInfo(MixSignatureInfo mSignatureInfo) {
			this.mSignatureInfo = mSignatureInfo;
		}



		public ArrayList<MixTextInfo> getmDrawAddTextInfo() {
			return mDrawAddTextInfo;
		}



		public void setmDrawAddTextInfo(ArrayList<MixTextInfo> mDrawAddTextInfo) {
			this.mDrawAddTextInfo = mDrawAddTextInfo;
		}



		public ArrayList<MixShapeEx> getmDrawAddShapeInfo() {
			return mDrawAddShapeInfo;
		}



		public void setmDrawAddShapeInfo(ArrayList<MixShapeEx> mDrawAddShapeInfo) {
			this.mDrawAddShapeInfo = mDrawAddShapeInfo;
		}



		public ArrayList<MixLabel> getLabels() {
			return labels;
		}



		public void setLabels(ArrayList<MixLabel> labels) {
			this.labels = labels;
		}



		public int getSize() {
			return size;
		}



		public void setSize(int size) {
			this.size = size;
		}



		/**
		 * Returns the stored Rect itself rather than a copy. Moving it in place, for example with
		 * offset, changes this object's bounds.
		 */
		public Rect getRect() {
			return rect;
		}



		public void setRect(Rect rect) {
			this.rect = rect;
		}



		public int getClrBackground() {
			return clrBackground;
		}



		public void setClrBackground(int clrBackground) {
			this.clrBackground = clrBackground;
		}



		public int getWenliIndex() {
			return wenliIndex;
		}



		public void setWenliIndex(int wenliIndex) {
			this.wenliIndex = wenliIndex;
		}


		public float getMixAlpha() {
			return mixAlpha;
		}

		public void setMixAlpha(float mixAlpha) {
			this.mixAlpha = mixAlpha;
		}

		public String getMixStr() {
			return mixStr;
		}

		public void setMixStr(String mixStr) {
			this.mixStr = mixStr;
		}
		
}
