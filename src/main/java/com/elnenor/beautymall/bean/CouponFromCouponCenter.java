/*
 * Holds the fields of one coupon as a flat object with a getter and setter per field, and no
 * nested types, validation or derived values. It covers much the same fields as
 * CouponCenterBean.DataBean.CouponListBean, but with different types. Here the ids are long,
 * amountLimit is int, and a begin and end time replace the single datetime string.
 */
package com.elnenor.beautymall.bean;

public class CouponFromCouponCenter {

    /**
     * An int here, unlike the double amountLimit in CouponListBean, so a fractional value cast
     * from there loses its fraction; for example, 99.5 becomes 99.
     */
    private int    amountLimit;
    /**
     * beginTime and endTime are plain Strings; nothing here parses them or checks that the begin
     * time comes before the end time.
     */
    private String beginTime;
    private int    canuse;
    /**
     * Both ids are long, wide enough to take any int id from CouponListBean without loss.
     */
    private long   couponDefineId;
    private long   couponInstanceId;
    private String couponName;
    private int    couponType;
    /**
     * A double, matching denomination in CouponListBean, so the value copies across without
     * conversion.
     */
    private double denomination;
    private String endTime;
    /**
     * Stored apart from endTime and never recomputed, so leftDay and endTime can drift apart once
     * set.
     */
    private int    leftDay;
    private int    leftNum;
    private int    receiveCondition;
    private int    receiveStatus;
    private int    receiveType;
    /**
     * status and the receive fields are bare int codes with no named constants or range checks
     * here.
     */
    private int    status;
    private String summary;

    public int getAmountLimit() {
        return amountLimit;
    }

    public void setAmountLimit(int amountLimit) {
        this.amountLimit = amountLimit;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public int getCanuse() {
        return canuse;
    }

    public void setCanuse(int canuse) {
        this.canuse = canuse;
    }

    public long getCouponDefineId() {
        return couponDefineId;
    }

    public void setCouponDefineId(long couponDefineId) {
        this.couponDefineId = couponDefineId;
    }

    public long getCouponInstanceId() {
        return couponInstanceId;
    }

    public void setCouponInstanceId(long couponInstanceId) {
        this.couponInstanceId = couponInstanceId;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public int getCouponType() {
        return couponType;
    }

    public void setCouponType(int couponType) {
        this.couponType = couponType;
    }

    public double getDenomination() {
        return denomination;
    }

    public void setDenomination(double denomination) {
        this.denomination = denomination;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getLeftDay() {
        return leftDay;
    }

    public void setLeftDay(int leftDay) {
        this.leftDay = leftDay;
    }

    public int getLeftNum() {
        return leftNum;
    }

    public void setLeftNum(int leftNum) {
        this.leftNum = leftNum;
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

    public int getReceiveType() {
        return receiveType;
    }

    public void setReceiveType(int receiveType) {
        this.receiveType = receiveType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
