/*
 * Holds a coupon query response as plain mutable data: an envelope with a success flag, a numeric
 * code, an untyped error and a DataBean payload. The payload carries three counters and three
 * lists, one per coupon group. Each list has its own item class, and the nineteen fields are
 * identical across the three classes. No method validates, parses or derives anything: every
 * getter returns its field and every setter overwrites it. Readers such as the used-coupons
 * fragment must check each level for null themselves, walking from response to data to list.
 */
package com.elnenor.missionhall.wallet.coupon.javabean.response;

import java.util.List;

/**
 * Fields start at Java defaults (null, 0, false) until set, so an instance that was never filled
 * reports success as false and code as 0.
 */
public class JBCoupons {

    /**
     * Null until setData is called; CouponUsedFragment.showCoupons tests it before asking for the
     * used list, and any other reader needs the same check.
     */
    private DataBean data;
    /**
     * Typed as Object, so callers must test its runtime type before use; this class never inspects
     * or converts it.
     */
    private Object error;
    /**
     * Stored as given; nothing here maps code values to outcomes or ties them to success.
     */
    private int code;
    /**
     * Independent of code and data: nothing stops a response from carrying success false together
     * with a non-null payload.
     */
    private boolean success;

    /**
     * Returns the stored DataBean itself, so changes made through it are seen by every holder of
     * this response.
     */
    public DataBean getData() {
        return data;
    }

    /**
     * Replaces the payload reference; passing null makes later getData calls return null.
     */
    public void setData(DataBean data) {
        this.data = data;
    }

    public Object getError() {
        return error;
    }

    /**
     * Accepts any object, null included, with no type check.
     */
    public void setError(Object error) {
        this.error = error;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Returns false until setSuccess(true) has run.
     */
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Payload of a response: an untyped count, three int totals and three lists, one per coupon
     * group. The totals and the lists are separate fields, so usedNum and usedList.size() can
     * differ; the number of rows actually shown comes from the list.
     */
    public static class DataBean {

        /**
         * Object rather than a number, so any arithmetic on it needs a cast or conversion chosen
         * by the caller.
         */
        private Object count;
        /**
         * Each total defaults to 0 when unset, which cannot be told apart from a real zero.
         */
        private int availableNum;
        private int usedNum;
        private int invalidNum;
        /**
         * Each list is null when unset, which differs from an empty list; the used-coupons
         * fragment shows its empty view in both cases.
         */
        private List<AvailableListBean> availableList;
        private List<UsedListBean> usedList;
        private List<InvalidListBean> invalidList;

        public Object getCount() {
            return count;
        }

        public void setCount(Object count) {
            this.count = count;
        }

        public int getAvailableNum() {
            return availableNum;
        }

        public void setAvailableNum(int availableNum) {
            this.availableNum = availableNum;
        }

        /**
         * Returns the stored total only; it is never recomputed from usedList.
         */
        public int getUsedNum() {
            return usedNum;
        }

        public void setUsedNum(int usedNum) {
            this.usedNum = usedNum;
        }

        public int getInvalidNum() {
            return invalidNum;
        }

        public void setInvalidNum(int invalidNum) {
            this.invalidNum = invalidNum;
        }

        public List<AvailableListBean> getAvailableList() {
            return availableList;
        }

        public void setAvailableList(List<AvailableListBean> availableList) {
            this.availableList = availableList;
        }

        /**
         * Read by CouponUsedFragment.showCoupons, which hands the returned list straight to its
         * adapter, so the adapter works on this same list object.
         */
        public List<UsedListBean> getUsedList() {
            return usedList;
        }

        /**
         * Keeps the given reference rather than a copy, so later changes to the caller's list also
         * change what getUsedList returns.
         */
        public void setUsedList(List<UsedListBean> usedList) {
            this.usedList = usedList;
        }

        public List<InvalidListBean> getInvalidList() {
            return invalidList;
        }

        public void setInvalidList(List<InvalidListBean> invalidList) {
            this.invalidList = invalidList;
        }

        /**
         * One coupon in the available group. Its fields and accessors match UsedListBean and
         * InvalidListBean one for one, but the three classes share no supertype. Code written for
         * one item type cannot take another without conversion, and a field added to one must be
         * added by hand to the others where needed.
         */
        public static class AvailableListBean {

            /**
             * Two separate int ids per item; this class never relates them, and an unset id reads
             * as 0.
             */
            private int couponInstanceId;
            private int couponDefineId;
            /**
             * Text fields are kept as given, possibly null; no trimming or length check happens
             * here.
             */
            private String couponName;
            private String summary;
            /**
             * Held as double, so values carry binary rounding: 0.1 + 0.2 gives
             * 0.30000000000000004, and any display must round or format them itself.
             */
            private double denomination;
            private double amountLimit;
            /**
             * Times are plain strings; nothing here parses them or checks that beginTime comes
             * before endTime.
             */
            private String beginTime;
            private String endTime;
            private String datetime;
            /**
             * Plain int, so a missing value reads as 0, the same as an explicit zero.
             */
            private int leftDay;
            /**
             * Int codes with no meaning assigned to any value in this class, and any int is
             * accepted.
             */
            private int status;
            private int couponType;
            private int canuse;
            /**
             * Untyped fields: whatever object is set comes back unchanged, so readers must check
             * for null and for the type they expect.
             */
            private Object receiveType;
            private Object receiveCondition;
            /**
             * receiveStatus is a primitive int and defaults to 0, while the neighbouring receive
             * fields are Object and default to null.
             */
            private int receiveStatus;
            private Object receivedNum;
            private Object receiveNumLimit;
            private Object leftNum;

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

            /**
             * Returns the raw double with no rounding or formatting.
             */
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

            public String getBeginTime() {
                return beginTime;
            }

            public void setBeginTime(String beginTime) {
                this.beginTime = beginTime;
            }

            public String getEndTime() {
                return endTime;
            }

            public void setEndTime(String endTime) {
                this.endTime = endTime;
            }

            /**
             * datetime is a third time string beside beginTime and endTime, returned as stored
             * like the other two.
             */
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

            /**
             * Returned as an int rather than a boolean, so any int that was set can appear here,
             * not just 0 and 1.
             */
            public int getCanuse() {
                return canuse;
            }

            public void setCanuse(int canuse) {
                this.canuse = canuse;
            }

            public Object getReceiveType() {
                return receiveType;
            }

            public void setReceiveType(Object receiveType) {
                this.receiveType = receiveType;
            }

            public Object getReceiveCondition() {
                return receiveCondition;
            }

            public void setReceiveCondition(Object receiveCondition) {
                this.receiveCondition = receiveCondition;
            }

            public int getReceiveStatus() {
                return receiveStatus;
            }

            public void setReceiveStatus(int receiveStatus) {
                this.receiveStatus = receiveStatus;
            }

            public Object getReceivedNum() {
                return receivedNum;
            }

            public void setReceivedNum(Object receivedNum) {
                this.receivedNum = receivedNum;
            }

            public Object getReceiveNumLimit() {
                return receiveNumLimit;
            }

            public void setReceiveNumLimit(Object receiveNumLimit) {
                this.receiveNumLimit = receiveNumLimit;
            }

            public Object getLeftNum() {
                return leftNum;
            }

            public void setLeftNum(Object leftNum) {
                this.leftNum = leftNum;
            }
        }

        /**
         * One coupon in the used group; CouponUsedFragment passes these rows to its adapter. The
         * field set repeats AvailableListBean exactly, and unset fields take the same Java
         * defaults.
         */
        public static class UsedListBean {

            /**
             * Int ids default to 0 when unset, so a 0 here cannot by itself show whether an id was
             * supplied.
             */
            private int couponInstanceId;
            private int couponDefineId;
            private String couponName;
            private String summary;
            /**
             * Same double fields as in the other item classes, with the same binary rounding.
             */
            private double denomination;
            private double amountLimit;
            private String beginTime;
            private String endTime;
            /**
             * Date and time values stay strings here, so comparing them as strings orders them by
             * text, not by time.
             */
            private String datetime;
            private int leftDay;
            private int status;
            private int couponType;
            private int canuse;
            /**
             * Object-typed fields accept and return any value without checks.
             */
            private Object receiveType;
            private Object receiveCondition;
            private int receiveStatus;
            private Object receivedNum;
            private Object receiveNumLimit;
            private Object leftNum;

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

            public String getBeginTime() {
                return beginTime;
            }

            public void setBeginTime(String beginTime) {
                this.beginTime = beginTime;
            }

            public String getEndTime() {
                return endTime;
            }

            public void setEndTime(String endTime) {
                this.endTime = endTime;
            }

            public String getDatetime() {
                return datetime;
            }

            public void setDatetime(String datetime) {
                this.datetime = datetime;
            }

            /**
             * Returns the stored count as is; it is not recomputed from endTime or the current
             * date.
             */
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

            public Object getReceiveType() {
                return receiveType;
            }

            public void setReceiveType(Object receiveType) {
                this.receiveType = receiveType;
            }

            public Object getReceiveCondition() {
                return receiveCondition;
            }

            public void setReceiveCondition(Object receiveCondition) {
                this.receiveCondition = receiveCondition;
            }

            public int getReceiveStatus() {
                return receiveStatus;
            }

            public void setReceiveStatus(int receiveStatus) {
                this.receiveStatus = receiveStatus;
            }

            public Object getReceivedNum() {
                return receivedNum;
            }

            public void setReceivedNum(Object receivedNum) {
                this.receivedNum = receivedNum;
            }

            public Object getReceiveNumLimit() {
                return receiveNumLimit;
            }

            public void setReceiveNumLimit(Object receiveNumLimit) {
                this.receiveNumLimit = receiveNumLimit;
            }

            public Object getLeftNum() {
                return leftNum;
            }

            public void setLeftNum(Object leftNum) {
                this.leftNum = leftNum;
            }
        }

        /**
         * One coupon in the invalid group, with the same fields as the other two item classes and
         * no behaviour of its own.
         */
        public static class InvalidListBean {

            /**
             * Ids are int, so values above Integer.MAX_VALUE (2147483647) cannot be held.
             */
            private int couponInstanceId;
            private int couponDefineId;
            private String couponName;
            private String summary;
            private double denomination;
            private double amountLimit;
            private String beginTime;
            private String endTime;
            private String datetime;
            private int leftDay;
            /**
             * Three int codes kept without range checks; any int, negative ones included, is
             * accepted.
             */
            private int status;
            private int couponType;
            private int canuse;
            private Object receiveType;
            private Object receiveCondition;
            private int receiveStatus;
            /**
             * receivedNum, receiveNumLimit and leftNum are Object, not numbers, so comparing them,
             * for example received against the limit, needs casts first.
             */
            private Object receivedNum;
            private Object receiveNumLimit;
            private Object leftNum;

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

            public String getBeginTime() {
                return beginTime;
            }

            public void setBeginTime(String beginTime) {
                this.beginTime = beginTime;
            }

            public String getEndTime() {
                return endTime;
            }

            public void setEndTime(String endTime) {
                this.endTime = endTime;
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

            public Object getReceiveType() {
                return receiveType;
            }

            public void setReceiveType(Object receiveType) {
                this.receiveType = receiveType;
            }

            public Object getReceiveCondition() {
                return receiveCondition;
            }

            public void setReceiveCondition(Object receiveCondition) {
                this.receiveCondition = receiveCondition;
            }

            public int getReceiveStatus() {
                return receiveStatus;
            }

            public void setReceiveStatus(int receiveStatus) {
                this.receiveStatus = receiveStatus;
            }

            public Object getReceivedNum() {
                return receivedNum;
            }

            public void setReceivedNum(Object receivedNum) {
                this.receivedNum = receivedNum;
            }

            public Object getReceiveNumLimit() {
                return receiveNumLimit;
            }

            public void setReceiveNumLimit(Object receiveNumLimit) {
                this.receiveNumLimit = receiveNumLimit;
            }

            /**
             * Returns whatever object was last set, or null when none was.
             */
            public Object getLeftNum() {
                return leftNum;
            }

            public void setLeftNum(Object leftNum) {
                this.leftNum = leftNum;
            }
        }
    }


}
