package com.elnenor.beautymall.bean.shopbag.request;

/**
 * Puts a quantity of one goods specification into the user's shopping bag; sent as JSON with the
 * sign made over the same values.
 */
public class ShopBagAddGoodsRequest {
    private final String userId;
    private final long timestamp;
    private final int skuId;
    private final int quantity;
    private final String sign;
    private final String appChannel;

    public ShopBagAddGoodsRequest(String userId, long timestamp, int skuId, int quantity, String sign, String appChannel) {
        this.userId = userId;
        this.timestamp = timestamp;
        this.skuId = skuId;
        this.quantity = quantity;
        this.sign = sign;
        this.appChannel = appChannel;
    }
}
