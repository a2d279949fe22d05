/*
 * Holds the settings of one card: its corner points, how many items it may take, its colors, two
 * lists of CardInfo options, a check count, an image type, a list of strings for shown info, and a
 * reference width and height. The class is Serializable and Cloneable, and clone gives a shallow
 * copy, so a copy shares the point array and the lists with its source.
 */
package cn.garmevio.puzzle;

import android.graphics.PointF;

import cn.garmevio.cardpage.CardInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**卡片参数*/
public class PolygonCardData implements Serializable, Cloneable{
    public PointF[] card_point = null; //卡片坐标点
    public int card_maxCount = -1; //卡片可添加的数量
    public int thumberColor = 0;   //底板颜色
    public int textColor = 0;      //文字颜色
    /**
     * Starts as an empty list, while selOptionKey starts as null, so code that reads selOptionKey
     * must check for null until a list is set.
     */
    public List<CardInfo> autoOptionKey = new ArrayList<>();
    public List<CardInfo> selOptionKey = null;
    public int checkCount = 0;
    public String thumbImageType;

    public List<String> cardInfoIsShow = new ArrayList<>();


    public int standWidth;
    public int standHeight;


    /**
     * Object.clone copies each field as it is, so card_point, both lists and thumbImageType are
     * the same objects in both copies, and changing a point or a list entry through one copy shows
     * in the other. The class implements Cloneable, so the catch branch is not reached; if it
     * were, the method would return null.
     */
    public Object clone() {
        PolygonCardData o = null;
        try
        {
            o =  (PolygonCardData) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return o;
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

    public List<String> getCardInfoIsShow() {
        return cardInfoIsShow;
    }

    public void setCardInfoIsShow(List<String> cardInfoIsShow) {
        this.cardInfoIsShow = cardInfoIsShow;
    }
}
