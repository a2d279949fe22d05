package cn.garmevio.jane.api.pay.info;

import com.google.gson.annotations.SerializedName;

/**
 * 可购买的商品（Goods/GetGoodsList 的一项）
 */
public class Goods {
    @SerializedName("goods_id")
    private String goodsId;

    public String getGoodsId() {
        return goodsId;
    }
}
