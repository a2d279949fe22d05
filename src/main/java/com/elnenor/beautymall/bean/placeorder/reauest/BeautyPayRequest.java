package com.elnenor.beautymall.bean.placeorder.reauest;

/**
 * Asks for the state of paying an order; sent as JSON with the sign made over the same values.
 */
public class BeautyPayRequest {
    private final String sign;
    private final String timestamp;
    private final String userId;
    private final String orderId;

    public BeautyPayRequest(String sign, String timestamp, String userId, String orderId) {
        this.sign = sign;
        this.timestamp = timestamp;
        this.userId = userId;
        this.orderId = orderId;
    }
}
