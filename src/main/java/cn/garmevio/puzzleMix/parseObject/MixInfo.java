/*
 * Describes one page of a mix. It holds its template, standard side size, per-image sizes, and
 * arrays of foreground, watermark, image, QR code and card regions. It also holds text, labels, a
 * header, a signature, and text and shape items added while drawing. Each member is a plain field
 * with a getter and setter, and no method derives or checks anything. Arrays and lists are held by
 * reference, so changes made through a returned collection are seen by every holder of this
 * object. LongMixInfo keeps a list of these pages.
 */
package cn.garmevio.puzzleMix.parseObject;

import android.graphics.Point;
import android.graphics.Rect;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Every array and list field starts null. Only lastHeight is given an explicit start value, 0, so
 * callers must null-check any collection they read before a setter has run.
 */
public class MixInfo implements Serializable {

	/**
	 * 模板Type
	 */
	private MixTemplate template;
	 
	/**
	 * 标准图的边大小
	 */
	private int standSize;	 
	
	/**
	 * 各图的大小 
	 */
	private ArrayList<Point> bmpSizes;	
	
	/**
	 * 荫版数据
	 */
	private MixPolygonVariableFgData[] mPolygonVarFgInfos;  
	 
	/**
	 * 水印 数据
	 */
	private MixPolygonWaterInfo [] mPolygonWaterInfos;
	 
	/*
	 * 图片
	 * */
	private MixPolygonImageInfo[] PolygonImageInfos;
	
	
	/**
	 * 签名 数据
	 */
	private MixSignatureInfo mSignatureInfo;

	
	  /*
	   * 文字
	   * */
	  private ArrayList<MixTextInfo> textInfos;
	  
	   /*
	   * 动态新增字条信息
	   * */
	  private ArrayList<MixTextInfo> mDrawAddTextInfo; 
	  
	  
	   /**
	    * 模板 顶部头图
	    */
	  private MixHeaderInfo mixHeaderInfo;
	 
	  /**
	     * 动态新增shape信息
	     */
	    private ArrayList<MixShapeEx> mDrawAddShapeInfo;

	/**
	 * 二维码
	 */
	private MixQRCodeInfo[] mPolygonQrcodeInfos;

		/**
	    * 标签信息
	    */
	  private ArrayList<MixLabel> labels;
	  
	  /**
	   * 最后更新的图高度
	   */
	  private int lastHeight = 0;
	  
	/**
	 * 卡片
	 */
	private MixCardInfo[] mPolygonCardInfos;	
	
	 /**
	  * size, mRect and standSize are independent fields. Setting one does not update the others or
	  * bmpSizes.
	  */
	 private int size;
	 private Rect mRect;
	 
	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * Returns the live Rect, so calling offset or set on it changes this page's bounds directly.
	 */
	public Rect getmRect() {
		return mRect;
	}

	public void setmRect(Rect mRect) {
		this.mRect = mRect;
	}
	/**
	 * 底图size
	 */
	 public int getStandSize() {
		return standSize;
	}

	public void setStandSize(int standSize) {
		this.standSize = standSize;
	}
	
	public MixTemplate getTemplate() {
		return template;
	}

	public void setTemplate(MixTemplate template) {
		this.template = template;
	}
	
	public ArrayList<Point> getBmpSizes() {
		return bmpSizes;
	}

	public void setBmpSizes(ArrayList<Point> bmpSizes) {
		this.bmpSizes = bmpSizes;
	}
	
	/**
	 * Returns the internal array, so replacing an element through it changes this page's
	 * foreground data.
	 */
	public MixPolygonVariableFgData[] getmPolygonVarFgInfos() {
		return mPolygonVarFgInfos;
	}

	public void setmPolygonVarFgInfos(
			MixPolygonVariableFgData[] mPolygonVarFgInfos) {
		this.mPolygonVarFgInfos = mPolygonVarFgInfos;
	}

	public MixPolygonWaterInfo[] getmPolygonWaterInfos() {
		return mPolygonWaterInfos;
	}

	public void setmPolygonWaterInfos(MixPolygonWaterInfo[] mPolygonWaterInfos) {
		this.mPolygonWaterInfos = mPolygonWaterInfos;
	}
	
	public MixSignatureInfo getmSignatureInfo() {
		return mSignatureInfo;
	}

	public void setmSignatureInfo(MixSignatureInfo mSignatureInfo) {
		this.mSignatureInfo = mSignatureInfo;
	}
	
	public MixPolygonImageInfo[] getPolygonImageInfos() {
		return PolygonImageInfos;
	}

	/**
	 * The parameter name differs from the capitalised field PolygonImageInfos only in case, so the
	 * assignment reaches the field without a this prefix.
	 */
	public void setPolygonImageInfos(MixPolygonImageInfo[] polygonImageInfos) {
		PolygonImageInfos = polygonImageInfos;
	}
	
	/**
	 * Returns the list of template text items. Items added while drawing are kept separately in
	 * mDrawAddTextInfo, and neither list is merged into the other here.
	 */
	public ArrayList<MixTextInfo> getTextInfos() {
		return textInfos;
	}

	public void setTextInfos(ArrayList<MixTextInfo> textInfos) {
		this.textInfos = textInfos;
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

    public MixHeaderInfo getMixHeaderInfo() {
		return mixHeaderInfo;
	}

	public void setMixHeaderInfo(MixHeaderInfo mixHeaderInfo) {
		this.mixHeaderInfo = mixHeaderInfo;
	}	
	
	public MixQRCodeInfo[] getmPolygonQrcodeInfos() {
		return mPolygonQrcodeInfos;
	}

	public void setmPolygonQrcodeInfos(MixQRCodeInfo[] mPolygonQrcodeInfos) {
		this.mPolygonQrcodeInfos = mPolygonQrcodeInfos;
	}

	public MixCardInfo[] getmPolygonCardInfos() {
		return mPolygonCardInfos;
	}

	public void setmPolygonCardInfos(MixCardInfo[] mPolygonCardInfos) {
		this.mPolygonCardInfos = mPolygonCardInfos;
	}
	public void clearn()
	{
		
	}
	
	public void setLabels(ArrayList<MixLabel> labels) {
		this.labels = labels;
	}

	public ArrayList<MixLabel> getLabels() {
		return labels;
	}

	/**
	 * Starts at 0 and changes only through setLastHeight; no method in this class updates it.
	 */
	public int getLastHeight() {
		return lastHeight;
	}

	public void setLastHeight(int lastHeight) {
		this.lastHeight = lastHeight;
	}
	 
}
