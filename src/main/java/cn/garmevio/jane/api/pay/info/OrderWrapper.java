package cn.garmevio.jane.api.pay.info;

import com.google.gson.annotations.SerializedName;

/**
 * 订单查询（Order/GetOrderInfo）的返回
 */
public class OrderWrapper {
    @SerializedName("order_info")
    private Order order;

    public Order getOrder() {
        return order;
    }
}
