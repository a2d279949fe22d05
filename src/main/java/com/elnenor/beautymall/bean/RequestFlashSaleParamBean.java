package com.elnenor.beautymall.bean;

/**
 * A flash sale page request for one session type, sent as JSON with the sign made over the same
 * values.
 */
public class RequestFlashSaleParamBean {
    private final String pageSize;
    private final String pageNum;
    private final String sign;
    private final String timestamp;
    private final String type;

    public RequestFlashSaleParamBean(String pageSize, String pageNum, String sign, String timestamp, String type) {
        this.pageSize = pageSize;
        this.pageNum = pageNum;
        this.sign = sign;
        this.timestamp = timestamp;
        this.type = type;
    }
}
