package com.elnenor.beautymall.bean;

/**
 * A page request for the goods a coupon applies to, sent as JSON with the sign made over the same
 * values.
 */
public class RequestDiscountGoodsBean {
    private final String userId;
    private final String couponInstanceId;
    private final String page;
    private final String size;
    private final String timestamp;
    private final String sign;

    public RequestDiscountGoodsBean(String userId, String couponInstanceId, String page, String size, String timestamp, String sign) {
        this.userId = userId;
        this.couponInstanceId = couponInstanceId;
        this.page = page;
        this.size = size;
        this.timestamp = timestamp;
        this.sign = sign;
    }
}
