package com.elnenor.beautymall.bean.shopbag.request;

/**
 * Changes the quantity of one shopping bag line by one; sent as JSON with the sign made over the
 * same values.
 */
public class ShopBagAdd {
    private final long cartId;
    private final long timestamp;
    private final String sign;
    private final String appChannel;

    public ShopBagAdd(long cartId, long timestamp, String sign, String appChannel) {
        this.cartId = cartId;
        this.timestamp = timestamp;
        this.sign = sign;
        this.appChannel = appChannel;
    }
}
