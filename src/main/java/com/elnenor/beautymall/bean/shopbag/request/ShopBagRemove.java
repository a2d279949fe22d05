package com.elnenor.beautymall.bean.shopbag.request;

/**
 * Removes one shopping bag line; sent as JSON with the sign made over the same values.
 */
public class ShopBagRemove {
    private final long cartId;
    private final long timestamp;
    private final String sign;

    public ShopBagRemove(long cartId, long timestamp, String sign) {
        this.cartId = cartId;
        this.timestamp = timestamp;
        this.sign = sign;
    }
}
