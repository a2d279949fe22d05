package cn.garmevio.jane.api.pay.info;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 商品列表（Goods/GetGoodsList）
 */
public class GoodsList {
    @SerializedName("list")
    private List<Goods> goodsList;

    public List<Goods> getGoodsList() {
        return goodsList;
    }
}
