package com.elnenor.beautymall.bean.beauty_mall;

import java.util.List;

/**
 * A mall server reply (CouponInGoodsBean), as Gson fills it from the JSON the server sends.
 */
public class CouponInGoodsBean {
    private String data;
    private int code;

    public String getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public static class DataBean {
        private List<CouponListBean> couponList;
        private String freeCredit;

        public List<CouponListBean> getCouponList() {
            return couponList;
        }

        public String getFreeCredit() {
            return freeCredit;
        }

        public static class CouponListBean {
            private boolean open;
            private int canuse;
            private int receiveStatus;
            private int leftNum;
            private int receiveType;
            private long couponDefineId;
            private int receiveCondition;
            private long couponInstanceId;
            private int leftDay;
            private String couponName;
            private String datetime;
            private String summary;
            private String denomination;
            private int couponType;
            private String amountLimit;

            public boolean isOpen() {
                return open;
            }

            public int getCanuse() {
                return canuse;
            }

            public int getReceiveStatus() {
                return receiveStatus;
            }

            public int getLeftNum() {
                return leftNum;
            }

            public int getReceiveType() {
                return receiveType;
            }

            public long getCouponDefineId() {
                return couponDefineId;
            }

            public int getReceiveCondition() {
                return receiveCondition;
            }

            public long getCouponInstanceId() {
                return couponInstanceId;
            }

            public int getLeftDay() {
                return leftDay;
            }

            public String getCouponName() {
                return couponName;
            }

            public String getDatetime() {
                return datetime;
            }

            public String getSummary() {
                return summary;
            }

            public String getDenomination() {
                return denomination;
            }

            public int getCouponType() {
                return couponType;
            }

            public String getAmountLimit() {
                return amountLimit;
            }
        }
    }
}
