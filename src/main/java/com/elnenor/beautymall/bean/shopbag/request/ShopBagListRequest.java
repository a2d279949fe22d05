package com.elnenor.beautymall.bean.shopbag.request;

/**
 * Asks for a user's shopping bag; sent as JSON with the sign made over the same values.
 */
public class ShopBagListRequest {
    private final int userId;
    private final long timestamp;
    private final String sign;
    private final String appChannel;

    public ShopBagListRequest(int userId, long timestamp, String sign, String appChannel) {
        this.userId = userId;
        this.timestamp = timestamp;
        this.sign = sign;
        this.appChannel = appChannel;
    }
}
