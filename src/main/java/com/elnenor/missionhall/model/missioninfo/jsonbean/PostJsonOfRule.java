package com.elnenor.missionhall.model.missioninfo.jsonbean;

/** Request body of a mission's rules. */
public class PostJsonOfRule {
    private String paramType;
    private String sign;
    private String timestamp;

    public PostJsonOfRule() {
    }

    public PostJsonOfRule(String paramType, String sign, String timestamp) {
        this.paramType = paramType;
        this.sign = sign;
        this.timestamp = timestamp;
    }

    public String getParamType() {
        return paramType;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
