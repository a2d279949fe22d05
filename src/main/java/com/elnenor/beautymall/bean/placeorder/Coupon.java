/*
 * Holds one coupon's data as plain fields with getters and setters, plus two flags and a sort
 * order. compareTo orders coupons by canuse from highest to lowest, so sorting a list puts coupons
 * with the larger canuse value first. No other field takes part in the comparison.
 */
package com.elnenor.beautymall.bean.placeorder;

import android.support.annotation.NonNull;

/**
 * The natural order depends only on canuse, so two different coupons with equal canuse compare as
 * 0 and keep their input order under a stable sort such as Collections.sort.
 */
public class Coupon implements Comparable<Coupon> {

    /**
     * Neither id takes part in compareTo, so coupons are not ordered or told apart by id inside
     * this class.
     */
    private long couponInstanceId;
    private long couponDefineId;
    private String couponName;
    private String summary;
    private double denomination;
    /**
     * 满
     */
    private double amountLimit;
    private String beginTime;
    private String endTime;
    private int status;
    private int couponType;
    private int leftDay;
    /**
     * This is the only sort key used by compareTo, so changing its value changes where a coupon
     * lands in a sorted list.
     */
    private int canuse;

    /**
     * 领取方式
     */
    private int receiveType;

    /**
     * 领取条件
     */
    private int receiveCondition;

    /**
     * 领取状态
     */
    private int receiveStatus;

    /**
     * 我领取的数量
     */
    private int receivedNum;

    /**
     * 领取数量上限
     */
    private int receiveNumLimit;

    /**
     * 可领取的剩余数量
     */
    private int leftNum;

    private String datetime;

    /**
     * This field has no access modifier, so classes in the same package can read and write it
     * directly as well as through isChoose and setChoose.
     */
    boolean isChoose;

    /**
     * Like isChoose, this field is package-visible, so same-package code can reach it without
     * isOpenInfo or setOpenInfo.
     */
    boolean isOpenInfo;

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
    }

    public boolean isOpenInfo() {
        return isOpenInfo;
    }

    public void setOpenInfo(boolean openInfo) {
        isOpenInfo = openInfo;
    }

    public long getCouponInstanceId() {
        return couponInstanceId;
    }

    public void setCouponInstanceId(long couponInstanceId) {
        this.couponInstanceId = couponInstanceId;
    }

    public long getCouponDefineId() {
        return couponDefineId;
    }

    public void setCouponDefineId(long couponDefineId) {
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

    public int getReceivedNum() {
        return receivedNum;
    }

    public void setReceivedNum(int receivedNum) {
        this.receivedNum = receivedNum;
    }

    public int getReceiveNumLimit() {
        return receiveNumLimit;
    }

    public void setReceiveNumLimit(int receiveNumLimit) {
        this.receiveNumLimit = receiveNumLimit;
    }

    public int getLeftNum() {
        return leftNum;
    }

    public void setLeftNum(int leftNum) {
        this.leftNum = leftNum;
    }

    /**
     * The argument is compared against this, which reverses the usual order. With this.canuse 0
     * and o.canuse 1 the result is positive, so this sorts after o. Boxing to Integer gives the
     * same result as Integer.compare on the two ints.
     */
    @Override
    public int compareTo(@NonNull Coupon o) {
        return Integer.valueOf(o.canuse).compareTo(Integer.valueOf(this.canuse));
    }
}
