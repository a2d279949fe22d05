package com.elnenor.beautymall.bean;

/**
 * One goods line of an after-sale request, its numbers kept as text as the order detail gave them;
 * tempNum is how many of it the user returns.
 */
public class RequestRefundGoodsListBean {
    public String canRefundNum;
    public String goodsId;
    public String goodsName;
    public String itemId;
    public String num;
    public String pic;
    public String realCostCredit;
    public String realCostMoney;
    public String skuId;
    public String skuName;
    public String totalDiscount;
    public int tempNum;

    public RequestRefundGoodsListBean(String canRefundNum, String goodsId, String goodsName, String itemId, String num,
                                      String pic, String realCostCredit, String realCostMoney, String skuId,
                                      String skuName, String totalDiscount) {
        this.canRefundNum = canRefundNum;
        this.goodsId = goodsId;
        this.goodsName = goodsName;
        this.itemId = itemId;
        this.num = num;
        this.pic = pic;
        this.realCostCredit = realCostCredit;
        this.realCostMoney = realCostMoney;
        this.skuId = skuId;
        this.skuName = skuName;
        this.totalDiscount = totalDiscount;
    }

    public String getItemId() {
        return itemId;
    }

    public String getNum() {
        return num;
    }

    public String getPic() {
        return pic;
    }

    public String getRealCostCredit() {
        return realCostCredit;
    }

    public String getRealCostMoney() {
        return realCostMoney;
    }

    public String getTotalDiscount() {
        return totalDiscount;
    }
}
