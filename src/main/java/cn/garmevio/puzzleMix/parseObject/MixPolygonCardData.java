/*
 * Holds one card region of a template. It records corner points, a maximum count, thumbnail colour
 * and image type, text colour, two CardInfo option lists, a default shown count, and a standard
 * width and height. The constructor sets defaults, and the accessors store and return values
 * unchanged.
 */
package cn.garmevio.puzzleMix.parseObject;

import android.graphics.PointF;

import cn.garmevio.cardpage.CardInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MixPolygonCardData implements Serializable {
	//coordinate
	private PointF[] card_point;
	/**
	 * Set to -1 by the constructor and changed only through setCard_maxCount. Nothing here
	 * compares it with checkCount.
	 */
	private int card_maxCount;
	private int thumberColor;
	private String thumbImageType;
	private int textColor;
	private List<CardInfo> autoOptionKey; //设置 用户可编辑option
	private List<CardInfo> selOptionKey; //设置默认可用选项
	private int checkCount; //默认显示的数量
	private int standWidth;//标准宽度
	private int standHeight;//标准高度
	
	/**
	 * Sets card_maxCount to -1 and gives autoOptionKey an empty ArrayList, while selOptionKey
	 * stays null. So callers can add to getAutoOptionKey() at once but must null-check
	 * getSelOptionKey(). thumbImageType, standWidth and standHeight keep Java's defaults of null
	 * and 0.
	 */
	public MixPolygonCardData()
	{
		this.card_point = null;
		this.card_maxCount = -1;
		this.thumberColor = 0;
		this.textColor = 0;
		this.autoOptionKey = new ArrayList<CardInfo>();
		this.selOptionKey = null;
		this.checkCount = 0;
	}
	public PointF[] getCard_point() {
		return card_point;
	}
	public void setCard_point(PointF[] card_point) {
		this.card_point = card_point;
	}
	public int getCard_maxCount() {
		return card_maxCount;
	}
	public void setCard_maxCount(int card_maxCount) {
		this.card_maxCount = card_maxCount;
	}
	public int getThumberColor() {
		return thumberColor;
	}
	public void setThumberColor(int thumberColor) {
		this.thumberColor = thumberColor;
	}
	public String getThumbImageType() {
		return thumbImageType;
	}
	public void setThumbImageType(String thumbImageType) {
		this.thumbImageType = thumbImageType;
	}
	public int getTextColor() {
		return textColor;
	}
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	/**
	 * Returns the live list, so options added through it become part of this card data.
	 */
	public List<CardInfo> getAutoOptionKey() {
		return autoOptionKey;
	}
	public void setAutoOptionKey(List<CardInfo> autoOptionKey) {
		this.autoOptionKey = autoOptionKey;
	}
	public List<CardInfo> getSelOptionKey() {
		return selOptionKey;
	}
	public void setSelOptionKey(List<CardInfo> selOptionKey) {
		this.selOptionKey = selOptionKey;
	}
	
	public int getCheckCount() {
		return checkCount;
	}
	public void setCheckCount(int checkCount) {
		this.checkCount = checkCount;
	}
	public int getStandWidth() {
		return standWidth;
	}
	public void setStandWidth(int standWidth) {
		this.standWidth = standWidth;
	}
	public int getStandHeight() {
		return standHeight;
	}
	public void setStandHeight(int standHeight) {
		this.standHeight = standHeight;
	}
}
