/*
 * Holds the display data for one goods cell in the home goods grid. Only cutSize and the two
 * position indexes are set by the constructor and cannot change. The other fields are filled
 * through setters after construction. GoodsSectionProvider reads these values to fill the cell,
 * pick its column spacing and report taps.
 */
package com.elnenor.beautymall.ui.activities.homepage.items;

import me.drakeet.multitype.Item;

/**
 * Section item
 */
public class GoodsItem implements Item {
    /**
     * Only written through the setter and printed by toString; no getter is shown.
     */
    private long goodsId;//商品id
    private String name;
    /**
     * Amount of money shown. Zero means no money part, so the price text may show credits only.
     */
    private double showMoney;
    /**
     * Shown as the original price when non-zero; zero hides it.
     */
    private double marketPrice;
    /**
     * Credits shown with or alongside the money; zero omits them.
     */
    private int showCredit;
    private String imageUrl;
    /**
     * Badge text; empty or null hides the badge.
     */
    private String cornerText;
    /**
     * Badge background as #RRGGBB or #AARRGGBB. Anything else falls back to white.
     */
    private String cornerColor;
    /**
     * A value of 5 shows the sold-out overlay in GoodsSectionProvider.
     */
    private int goodsStatus;
    /**
     * Offset subtracted from the list position before the even/odd test that decides left or right
     * column spacing.
     */
    private int cutSize;
    /**
     * First value passed to ItemClickListener.onItemClick when the cell is tapped.
     */
    private int levelOnePosition;
    /**
     * Second value passed to ItemClickListener.onItemClick alongside levelOnePosition.
     */
    private int levelTwoPosition;

    /**
     * constructor
     */
    public GoodsItem(int cutSize, int levelOnePosition, int levelTwoPosition) {
        this.cutSize = cutSize;
        this.levelOnePosition = levelOnePosition;
        this.levelTwoPosition = levelTwoPosition;
    }

    public int getLevelTwoPosition() {
        return levelTwoPosition;
    }
    public int getLevelOnePosition() {
        return levelOnePosition;
    }


    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }
    public String getCornerText() {
        return cornerText;
    }

    public void setCornerText(String cornerText) {
        this.cornerText = cornerText;
    }

    public String getCornerColor() {
        return cornerColor;
    }

    public void setCornerColor(String cornerColor) {
        this.cornerColor = cornerColor;
    }

    public int getGoodsStatus() {
        return goodsStatus;
    }

    public void setGoodsStatus(int goodsStatus) {
        this.goodsStatus = goodsStatus;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getCutSize() {
        return cutSize;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getShowMoney() {
        return showMoney;
    }

    public void setShowMoney(double showMoney) {
        this.showMoney = showMoney;
    }

    public double getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(double marketPrice) {
        this.marketPrice = marketPrice;
    }

    public int getShowCredit() {
        return showCredit;
    }

    public void setShowCredit(int showCredit) {
        this.showCredit = showCredit;
    }

    /**
     * Logged on each tap of the cell, so all fields appear in that log line.
     */
    @Override
    public String toString() {
        return "SectionGoods{" +
                "goodsId=" + goodsId +
                ", name='" + name + '\'' +
                ", showMoney=" + showMoney +
                ", marketPrice=" + marketPrice +
                ", showCredit=" + showCredit +
                ", imageUrl='" + imageUrl + '\'' +
                ", cornerText='" + cornerText + '\'' +
                ", cornerColor='" + cornerColor + '\'' +
                ", goodsStatus=" + goodsStatus +
                ", cutSize=" + cutSize +
                ", levelOnePosition=" + levelOnePosition +
                ", levelTwoPosition=" + levelTwoPosition +
                '}';
    }
}
