/*
 * Describes a parsed template. It holds background and 3:4 image strings, lists of watermark and
 * QR code images, and separate lists of their point arrays. It also holds a signature image and
 * position, header image and points, card regions, and settings for the mask overlay, texture,
 * background colour, resource type, blend alpha and string. The list fields start as empty
 * ArrayLists, so a fresh template can be iterated or appended to without a null check, while the
 * string and array fields start null. Nothing in this class ties the size of an image list to its
 * point list.
 */
package cn.garmevio.puzzleMix.parseObject;

import android.graphics.PointF;

import java.io.Serializable;
import java.util.ArrayList;

public class MixTemplate implements Serializable {
	  private String background; // 背景图
	  private String pic3_4; // 3:4图
	  /**
	   * pic_water and water_point are kept as two lists. Adding to one does not add to the other.
	   */
	  private ArrayList<String> pic_water = new ArrayList<String>(); // 水印图（多张）
	  private ArrayList<String> qrcode_pic = new ArrayList<String>(); // 二维码图（多张）
	  private String waterColor; // 着色
	  private String signaturePic;//签名图片
	  private PointF[] signaturePointF;//签名位置
	  private float pic_Size;
	  /**
	   * Typed Object, so getHeader_pic returns Object and callers must check or cast it
	   * themselves.
	   */
	  private Object header_pic;
	  private PointF[] header_point;
	  
	/**
	 * A setter replaces the list object rather than copying into it. Passing null through
	 * setCardDatas makes getCardDatas return null, not an empty list.
	 */
	private ArrayList<MixPolygonCardData> cardDatas = new ArrayList<MixPolygonCardData>();
	  private ArrayList<PointF[]> water_point = new ArrayList<PointF[]>(); //水印点
	  private ArrayList<PointF[]> qrcode_point = new ArrayList<PointF[]>(); //二维码位置

	  /*
	   * 添加轧膜信息
	   */
	  private int effDefaultIndex = -1;
	  /**
	   * Starts true while effDefaultIndex starts at -1. The two are set separately, so the flag
	   * can be true while the index is still -1.
	   */
	  private boolean isEffDefault = true;
	  private int effAlph; // 添加轧膜信息
	  /**
	   * Null until setMaskFgPic gives it a value.
	   */
	  private String maskFgPic = null; // 模板轧轧膜
	  private int offsetWenli = 0;

	  private int res_type; // 资源类型

	  /*
	   * 长图拼接
	   */
	  private int clrBackground = 0xffffffff; // 背景颜色

	  private int wenliIndex; // 纹理索引

	  private int type;
	  
	  private float mixAlpha;
	  private String mixStr;

	public int getRes_type() {
		return res_type;
	}

	public void setRes_type(int res_type) {
		this.res_type = res_type;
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

	public float getPic_Size() {
		return pic_Size;
	}

	public void setPic_Size(float pic_Size) {
		this.pic_Size = pic_Size;
	}

	public ArrayList<PointF[]> getWater_point() {
		return water_point;
	}

	public void setWater_point(ArrayList<PointF[]> water_point) {
		this.water_point = water_point;
	}

	public String getWaterColor() {
		return waterColor;
	}

	public void setWaterColor(String waterColor) {
		this.waterColor = waterColor;
	}

	public ArrayList<PointF[]> getQrcode_point() {
		return qrcode_point;
	}

	public void setQrcode_point(ArrayList<PointF[]> qrcode_point) {
		this.qrcode_point = qrcode_point;
	}
	
	public String getSignaturePic() {
		return signaturePic;
	}

	public void setSignaturePic(String signaturePic) {
		this.signaturePic = signaturePic;
	}

	public PointF[] getSignaturePointF() {
		return signaturePointF;
	}

	public void setSignaturePointF(PointF[] signaturePointF) {
		this.signaturePointF = signaturePointF;
	}

	/**
	 * Returns the live list, so card data appended through it becomes part of this template.
	 */
	public ArrayList<MixPolygonCardData> getCardDatas() {
		return cardDatas;
	}

	public void setCardDatas(ArrayList<MixPolygonCardData> cardDatas) {
		this.cardDatas = cardDatas;
	}

	public Object getHeader_pic() {
		return header_pic;
	}

	public void setHeader_pic(Object header_pic) {
		this.header_pic = header_pic;
	}

	public PointF[] getHeader_point() {
		return header_point;
	}

	public void setHeader_point(PointF[] header_point) {
		this.header_point = header_point;
	}

	public boolean isEffDefault() {
		return isEffDefault;
	}

	public void setEffDefault(boolean isEffDefault) {
		this.isEffDefault = isEffDefault;
	}

	public int getEffDefaultIndex() {
		return effDefaultIndex;
	}

	public void setEffDefaultIndex(int effDefaultIndex) {
		this.effDefaultIndex = effDefaultIndex;
	}

	public int getEffAlph() {
		return effAlph;
	}

	public void setEffAlph(int effAlph) {
		this.effAlph = effAlph;
	}

	public String getMaskFgPic() {
		return maskFgPic;
	}

	public void setMaskFgPic(String maskFgPic) {
		this.maskFgPic = maskFgPic;
	}
	public void setBackground(String background) {
		this.background = background;
	}
	public String getPic3_4() {
		return pic3_4;
	}
	public void setPic3_4(String pic3_4) {
		this.pic3_4 = pic3_4;
	}
	 /**
	  * Returns the internal list, so images added through the returned reference change this
	  * template.
	  */
	 public ArrayList<String> getQrcode_pic() {
		return qrcode_pic;
	}

	public void setQrcode_pic(ArrayList<String> qrcode_pic) {
		this.qrcode_pic = qrcode_pic;
	}

	public ArrayList<String> getPic_water() {
		return pic_water;
	}

	public void setPic_water(ArrayList<String> pic_water) {
		this.pic_water = pic_water;
	}

	public String getBackground() {
		return background;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setOffsetWenli(int offsetWenli)
	{
	  this.offsetWenli = offsetWenli;
	}
	public int getOffsetWenli()
	{
	  return this.offsetWenli;
	}

}
