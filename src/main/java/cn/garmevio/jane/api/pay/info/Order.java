package cn.garmevio.jane.api.pay.info;

import com.google.gson.annotations.SerializedName;

/**
 * 订单：pay_status 取值见 Javpay.PAY_STATE（"0" 未支付，"2" 已支付）。
 */
public class Order {
    @SerializedName("order_code")
    private String orderId;
    @SerializedName("goods_id")
    private String goodsId;
    @SerializedName("pay_status")
    private String payStatus;

    public String getOrderId() {
        return orderId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getPayStatus() {
        return payStatus;
    }
}
