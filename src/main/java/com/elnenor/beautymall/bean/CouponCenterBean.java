/*
 * Holds a coupon listing as a three-level object tree. The outer holder has a status code, a
 * success flag and an untyped error, plus one DataBean. That DataBean has a count, a credit value
 * and a list of CouponListBean entries. Every field is private and read or written only through
 * its own getter and setter, with no validation, defaults or derived values, so whatever a caller
 * sets comes back unchanged. Until set, numbers read 0, success reads false, and objects and
 * strings read null.
 */
package com.elnenor.beautymall.bean;

import java.util.List;

public class CouponCenterBean {

    /**
     * Holds a single nested object rather than a list, and stays null until setData is called, so
     * a chain like getData().getCouponList() needs a null check at both levels.
     */
    private DataBean data;
    /**
     * Typed as Object, so any value can be stored here and callers must check its runtime type
     * before using it.
     */
    private Object      error;
    /**
     * code and success are independent fields; nothing here keeps them consistent with each other.
     */
    private int         code;
    private boolean     success;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public Object getError() {
        return error;
    }

    public void setError(Object error) {
        this.error = error;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Static nested class, so it can be created as new CouponCenterBean.DataBean() without an
     * outer instance.
     */
    public static class DataBean {

        /**
         * Set separately from couponList, so nothing here ties num to couponList.size() and the
         * two can disagree.
         */
        private int                  num;
        /**
         * Kept as a String rather than a number, so any arithmetic needs the caller to parse it
         * and to handle null or non-numeric text.
         */
        private String               freeCredit;
        private List<CouponListBean> couponList;

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public String getFreeCredit() {
            return freeCredit;
        }

        public void setFreeCredit(String freeCredit) {
            this.freeCredit = freeCredit;
        }

        /**
         * Returns the stored list reference itself, so changes made through it show up in this
         * bean; it is null until setCouponList runs.
         */
        public List<CouponListBean> getCouponList() {
            return couponList;
        }

        public void setCouponList(List<CouponListBean> couponList) {
            this.couponList = couponList;
        }

        /**
         * One entry of couponList; also static, so an instance needs no surrounding DataBean or
         * CouponCenterBean.
         */
        public static class CouponListBean {

            /**
             * Both ids are int here, while CouponFromCouponCenter stores them as long, so moving
             * ids from that class into this one needs a narrowing cast.
             */
            private int    couponInstanceId;
            private int    couponDefineId;
            private String couponName;
            private String summary;
            /**
             * denomination and amountLimit are double, so decimal amounts such as 0.1 are held as
             * binary approximations and equality checks may need a tolerance.
             */
            private double denomination;
            private double amountLimit;
            /**
             * A single String, where CouponFromCouponCenter keeps separate beginTime and endTime;
             * no parsing happens here.
             */
            private String datetime;
            private int    leftDay;
            /**
             * The int codes from status through receivedNum have no constants or checks here, so
             * any value is accepted as set.
             */
            private int    status;
            private int    couponType;
            private int    canuse;
            private int    receiveType;
            private int    receiveCondition;
            private int    receiveStatus;
            private int    leftNum;
            private int    receivedNum;

            public int getCouponInstanceId() {
                return couponInstanceId;
            }

            public void setCouponInstanceId(int couponInstanceId) {
                this.couponInstanceId = couponInstanceId;
            }

            public int getCouponDefineId() {
                return couponDefineId;
            }

            public void setCouponDefineId(int couponDefineId) {
                this.couponDefineId = couponDefineId;
            }

            public String getCouponName() {
                return couponName;
            }

            public void setCouponName(String couponName) {
                this.couponName = couponName;
            }

            public String getSummary() {
                return summary;
            }

            public void setSummary(String summary) {
                this.summary = summary;
            }

            public double getDenomination() {
                return denomination;
            }

            public void setDenomination(double denomination) {
                this.denomination = denomination;
            }

            public double getAmountLimit() {
                return amountLimit;
            }

            public void setAmountLimit(double amountLimit) {
                this.amountLimit = amountLimit;
            }

            public String getDatetime() {
                return datetime;
            }

            public void setDatetime(String datetime) {
                this.datetime = datetime;
            }

            public int getLeftDay() {
                return leftDay;
            }

            public void setLeftDay(int leftDay) {
                this.leftDay = leftDay;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public int getCouponType() {
                return couponType;
            }

            public void setCouponType(int couponType) {
                this.couponType = couponType;
            }

            public int getCanuse() {
                return canuse;
            }

            public void setCanuse(int canuse) {
                this.canuse = canuse;
            }

            public int getReceiveType() {
                return receiveType;
            }

            public void setReceiveType(int receiveType) {
                this.receiveType = receiveType;
            }

            public int getReceiveCondition() {
                return receiveCondition;
            }

            public void setReceiveCondition(int receiveCondition) {
                this.receiveCondition = receiveCondition;
            }

            public int getReceiveStatus() {
                return receiveStatus;
            }

            public void setReceiveStatus(int receiveStatus) {
                this.receiveStatus = receiveStatus;
            }

            public int getLeftNum() {
                return leftNum;
            }

            public void setLeftNum(int leftNum) {
                this.leftNum = leftNum;
            }

            public int getReceivedNum() {
                return receivedNum;
            }

            public void setReceivedNum(int receivedNum) {
                this.receivedNum = receivedNum;
            }
        }
    }
}
