package cn.garmevio.jane.api.pay.info;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 用户购买过的商品列表
 */
public class PurchasedGoodsList {
    @SerializedName("list")
    private List<PurchasedGoods> purchasedGoods;

    public List<PurchasedGoods> getPurchasedGoods() {
        return purchasedGoods;
    }
}
