/*
 * Bundles one card's layout data with its drawing state: a draw counter, a logo width limit, and a
 * map from edited text fields to font info. It only stores values; nothing here increments
 * drawCount or fills the map.
 */
package cn.garmevio.puzzleMix.parseObject;

import cn.garmevio.puzzle.CardFontInfo;

import java.io.Serializable;
import java.util.HashMap;

public class MixCardInfo implements Serializable {
	  private MixPolygonCardData cardData;
	  private int drawCount;//绘制次数	 
	  private int logoBmpMaxW = 0; //logo的最大尺寸
	  /**
	   * Null until setSelTextLens is called. The map is kept by reference, so later puts by the
	   * caller show up here.
	   */
	  private HashMap<String,CardFontInfo> selTextLens; //包含用户编辑过的字段lengh
	  
	public MixPolygonCardData getCardData() {
		return cardData;
	}
	public void setCardData(MixPolygonCardData cardData) {
		this.cardData = cardData;
	}
	public int getDrawCount() {
		return drawCount;
	}
	public void setDrawCount(int drawCount) {
		this.drawCount = drawCount;
	}
	public int getLogoBmpMaxW() {
		return logoBmpMaxW;
	}
	public void setLogoBmpMaxW(int logoBmpMaxW) {
		this.logoBmpMaxW = logoBmpMaxW;
	}
	public HashMap<String, CardFontInfo> getSelTextLens() {
		return selTextLens;
	}
	public void setSelTextLens(HashMap<String, CardFontInfo> selTextLens) {
		this.selTextLens = selTextLens;
	}
	  
	  
	  
}
