package com.elnenor.beautymall.bean;

/**
 * A mall server reply (IsBindPhoneBean), as Gson fills it from the JSON the server sends.
 */
public class IsBindPhoneBean {
    private int code;
    private DataBean data;
    private long goodsId;
    private long skuId;
    private String specifition;
    private String name;
    private String costMoney;
    private String costCredit;
    private int remainCount;
    private String url;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public long getSkuId() {
        return skuId;
    }

    public String getSpecifition() {
        return specifition;
    }

    public String getName() {
        return name;
    }

    public String getCostMoney() {
        return costMoney;
    }

    public String getCostCredit() {
        return costCredit;
    }

    public int getRemainCount() {
        return remainCount;
    }

    public String getUrl() {
        return url;
    }

    public static class DataBean {
        private String phone;

        public String getPhone() {
            return phone;
        }
    }
}
