/*
 * Keeps one delivery address for the whole process in static fields, so every caller reads and
 * writes the same values without holding an instance. Getters and setters cover the text fields
 * and defaultFlag. addressId and isHaveAddress have no accessors and are used as public fields.
 * clearAddressData returns every field to the state it has at class load.
 */
package com.elnenor.beautymall.bean.placeorder;

public class DeliverUser {
    public static String mLable;
    /**
     * The field starts at -1 and clearAddressData puts it back to -1, so -1 marks the cleared
     * state. It has no setter; callers assign it directly.
     */
    public static long addressId = -1;
    public static boolean defaultFlag;
    public static String mDeliverUserName;
    public static String mDeliverUserPhone;
    public static String mDeliverProvienceName;
    public static String mDeliverCityName;
    public static String mDeliverDisticName;
    public static String mDeliverDetailsAddress;
    /**
     * Within this class the field is only ever reset to false, so any true value comes from
     * callers assigning it directly.
     */
    public static boolean isHaveAddress;

    public static String getmLable() {
        return mLable;
    }

    public static void setmLable(String mLable) {
        DeliverUser.mLable = mLable;
    }

    public static boolean isDefaultFlag() {
        return defaultFlag;
    }

    public static void setDefaultFlag(boolean defaultFlag) {
        DeliverUser.defaultFlag = defaultFlag;
    }

    public static String getmDeliverUserName() {
        return mDeliverUserName;
    }

    public static void setmDeliverUserName(String mDeliverUserName) {
        DeliverUser.mDeliverUserName = mDeliverUserName;
    }

    public static String getmDeliverUserPhone() {
        return mDeliverUserPhone;
    }

    public static void setmDeliverUserPhone(String mDeliverUserPhone) {
        DeliverUser.mDeliverUserPhone = mDeliverUserPhone;
    }

    public static String getmDeliverProvienceName() {
        return mDeliverProvienceName;
    }

    public static void setmDeliverProvienceName(String mDeliverProvienceName) {
        DeliverUser.mDeliverProvienceName = mDeliverProvienceName;
    }

    public static String getmDeliverCityName() {
        return mDeliverCityName;
    }

    public static void setmDeliverCityName(String mDeliverCityName) {
        DeliverUser.mDeliverCityName = mDeliverCityName;
    }

    public static String getmDeliverDisticName() {
        return mDeliverDisticName;
    }

    public static void setmDeliverDisticName(String mDeliverDisticName) {
        DeliverUser.mDeliverDisticName = mDeliverDisticName;
    }

    public static String getmDeliverDetailsAddress() {
        return mDeliverDetailsAddress;
    }

    public static void setmDeliverDetailsAddress(String mDeliverDetailsAddress) {
        DeliverUser.mDeliverDetailsAddress = mDeliverDetailsAddress;
    }

    /**
     * Resets all ten static fields to their class-load values: strings to null, both flags to
     * false and addressId to -1. Because the data is shared, every reader sees the cleared values
     * from then on.
     */
    public static void clearAddressData() {
        isHaveAddress=false;
        addressId = -1;
        mDeliverUserName = null;
        mDeliverUserPhone = null;
        mDeliverProvienceName = null;
        mDeliverCityName = null;
        mDeliverDisticName = null;
        mDeliverDetailsAddress = null;
        mLable = null;
        defaultFlag = false;
    }
}
