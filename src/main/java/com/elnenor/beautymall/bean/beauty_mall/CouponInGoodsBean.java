package com.elnenor.beautymall.bean.beauty_mall;

import java.util.List;

/**
 * A mall server reply (CouponInGoodsBean), as Gson fills it from the JSON the server sends.
 */
public class CouponInGoodsBean {
    private DataBean data;
    private int code;

    public DataBean getData() {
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
            private int couponDefineId;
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

            public void setOpen(boolean open) {
                this.open = open;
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

            public int getCouponDefineId() {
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
