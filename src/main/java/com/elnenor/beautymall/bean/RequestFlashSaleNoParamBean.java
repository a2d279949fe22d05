package com.elnenor.beautymall.bean;

/**
 * A flash sale page request without a session type, sent as JSON with the sign made over the same
 * values.
 */
public class RequestFlashSaleNoParamBean {
    private final String pageSize;
    private final String pageNum;
    private final String sign;
    private final String timestamp;

    public RequestFlashSaleNoParamBean(String pageSize, String pageNum, String sign, String timestamp) {
        this.pageSize = pageSize;
        this.pageNum = pageNum;
        this.sign = sign;
        this.timestamp = timestamp;
    }
}
