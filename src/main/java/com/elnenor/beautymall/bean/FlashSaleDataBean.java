package com.elnenor.beautymall.bean;

/**
 * One goods row of the flash sale lists, as the list shows it (numbers kept as the text it
 * prints).
 */
public class FlashSaleDataBean {
    public String img;
    public String goodsName;
    public String price;
    public String sourcePrice;
    public int stock;
    public String status;
    public String credit;
    public String goodsId;
    public int limitNum;

    public FlashSaleDataBean(String picUrl, String title, String price, String marketPrice, int stockNum,
                             int status, String credit, String goodsId, int limitNum) {
        this.img = picUrl;
        this.goodsName = title;
        this.price = price;
        this.sourcePrice = marketPrice;
        this.stock = stockNum;
        this.status = String.valueOf(status);
        this.credit = credit;
        this.goodsId = goodsId;
        this.limitNum = limitNum;
    }
}
