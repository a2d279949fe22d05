package com.elnenor.beautymall.bean.homepage;

import android.text.TextUtils;

/**
 * One goods of the home page's flash sale section. Prices come as text and are kept as numbers;
 * a missing price is 0.
 */
public class FlashSaleBean {
    private String imageUrl;
    private double price;
    private double oldPrice;
    private long goodsId;
    private int credit;
    private Integer goodsStatus;

    private static double parse(String money) {
        if (TextUtils.isEmpty(money)) {
            return 0;
        }
        try {
            return Double.parseDouble(money);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = parse(price);
    }

    public double getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = parse(oldPrice);
    }

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public int getCredit() {
        return credit;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public Integer getGoodsStatus() {
        return goodsStatus;
    }

    public void setGoodsStatus(int goodsStatus) {
        this.goodsStatus = goodsStatus;
    }
}
