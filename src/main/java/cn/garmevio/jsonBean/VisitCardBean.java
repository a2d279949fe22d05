package cn.garmevio.jsonBean;

import cn.garmevio.cardpage.CardInfo;

import java.util.List;

/**
 * The business-card area of a template page: where it goes, how many lines it takes, its picture
 * type and colours, and the card fields it fills in by itself.
 */
public class VisitCardBean {
    public String rect;
    public int maxOptionCount;
    public String thumbImageColor;
    public String thumbImageType;
    public String textColor;
    public List<CardInfo> autoOptionKey;
}
