package cn.garmevio.jane.api.pay.info;

import com.google.gson.annotations.SerializedName;

/**
 * 用户购买过的商品及其订单状态
 */
public class PurchasedGoods {
    @SerializedName("goods_id")
    private String goodsId;
    @SerializedName("order_info")
    private PurchasedOrder orderInfo;

    public String getGoodsId() {
        return goodsId;
    }

    public PurchasedOrder getOrderInfo() {
        return orderInfo;
    }

    public static class PurchasedOrder {
        @SerializedName("pay_status")
        private String payStatus;

        public String getPayStatus() {
            return payStatus;
        }
    }
}
