package com.elnenor.beautymall.bean;

/**
 * The coupon center's page request, sent as JSON with the sign made over the same values.
 */
public class RequestCouponCentetBean {
    private final String userId;
    private final String appChannel;
    private final String pageNum;
    private final String pageSize;
    private final String timestamp;
    private final String sign;

    public RequestCouponCentetBean(String userId, String appChannel, String pageNum, String pageSize, String timestamp, String sign) {
        this.userId = userId;
        this.appChannel = appChannel;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.timestamp = timestamp;
        this.sign = sign;
    }
}
