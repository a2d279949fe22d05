package cn.garmevio.jane.api.pay.info;

import com.google.gson.annotations.SerializedName;

/**
 * 支付单：pay_info 为交给支付宝 SDK 的订单串。
 */
public class Pay {
    @SerializedName("pay_info")
    private String payInfo;

    public String getPayInfo() {
        return payInfo;
    }
}
