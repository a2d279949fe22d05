package cn.garmevio.jane.api.pay.info;

import com.google.gson.annotations.SerializedName;

/**
 * 订单支付确认（Order/UpdateOrderPayConfirmStatus）的结果
 */
public class UpdateOrder {
    @SerializedName("result")
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
