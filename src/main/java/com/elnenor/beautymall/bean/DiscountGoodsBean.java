package com.elnenor.beautymall.bean;

/**
 * One goods row of a coupon's goods list, as the list shows it (numbers kept as text).
 */
public class DiscountGoodsBean {
    public String goodsId;
    public String title;
    public String picUrl;
    public String marketPrice;
    public String price;
    public String credit;
    public String status;
    public String costType;

    public DiscountGoodsBean(long goodsId, String title, String picUrl, String marketPrice, String price,
                             String credit, int status, int costType) {
        this.goodsId = String.valueOf(goodsId);
        this.title = title;
        this.picUrl = picUrl;
        this.marketPrice = marketPrice;
        this.price = price;
        this.credit = credit;
        this.status = String.valueOf(status);
        this.costType = String.valueOf(costType);
    }
}
