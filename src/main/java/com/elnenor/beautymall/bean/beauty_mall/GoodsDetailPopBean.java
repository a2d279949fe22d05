/*
 * Carries the price, credit, stock and sku values of one goods item as a flat Serializable object,
 * with a getter and setter per field. It holds several independent price fields and computes none
 * of them from the others. So whichever one a caller reads is exactly the value last set.
 */
package com.elnenor.beautymall.bean.beauty_mall;

import java.io.Serializable;

/**
 * Every field is a primitive or a String, so instances serialize with no extra Serializable
 * members. With no serialVersionUID declared, the version is computed from the class shape and
 * changes whenever the fields change.
 */
public class GoodsDetailPopBean implements Serializable {

    /**
     * flashCredit and flashPrice sit beside costCredit and costMoney; nothing here chooses between
     * them, and costType is just an int stored alongside.
     */
    private int flashCredit;
    private double flashPrice;
    private int costType;
    /**
     * Set independently of costMoney; neither value is derived from the other.
     */
    private double costMoney_direct_buy;
    /**
     * goodsId is a long while skuId is an int, so the two ids cannot be passed to each other's
     * setter without conversion.
     */
    private long goodsId;
    private int skuId;
    private String specifition;
    private String name;
    private double marketPrice;
    private double costMoney;
    private int costCredit;
    /**
     * remainCount and buyCount are independent ints; nothing here relates one to the other or
     * rejects negative values.
     */
    private int remainCount;
    private int buyCount;
    private String url;

    public int getFlashCredit() {
        return flashCredit;
    }

    public void setFlashCredit(int flashCredit) {
        this.flashCredit = flashCredit;
    }

    public double getFlashPrice() {
        return flashPrice;
    }

    public void setFlashPrice(double flashPrice) {
        this.flashPrice = flashPrice;
    }

    public int getCostType() {
        return costType;
    }

    public void setCostType(int costType) {
        this.costType = costType;
    }

    public double getCostMoney_direct_buy() {
        return costMoney_direct_buy;
    }

    public void setCostMoney_direct_buy(double costMoney_direct_buy) {
        this.costMoney_direct_buy = costMoney_direct_buy;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public int getSkuId() {
        return skuId;
    }

    public void setSkuId(int skuId) {
        this.skuId = skuId;
    }

    public String getSpecifition() {
        return specifition;
    }

    public void setSpecifition(String specifition) {
        this.specifition = specifition;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(double marketPrice) {
        this.marketPrice = marketPrice;
    }

    public double getCostMoney() {
        return costMoney;
    }

    public void setCostMoney(double costMoney) {
        this.costMoney = costMoney;
    }

    public int getCostCredit() {
        return costCredit;
    }

    public void setCostCredit(int costCredit) {
        this.costCredit = costCredit;
    }

    public int getRemainCount() {
        return remainCount;
    }

    public void setRemainCount(int remainCount) {
        this.remainCount = remainCount;
    }

    public int getBuyCount() {
        return buyCount;
    }

    public void setBuyCount(int buyCount) {
        this.buyCount = buyCount;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
