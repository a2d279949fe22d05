/*
 * Shared constants: two integer request codes, three string key names, and four source tags, one
 * per home-page or coupon-goods context.
 */
package com.elnenor.hzbeautycommonlib.Constant;

public class CommonConstant {

    /**
     * 请求码 第一个
     */
    public static final int REQUEST_CODE_FIRST = 1001;
    /**
     * 请求码 第二个
     */
    public static final int REQUEST_CODE_SECOND = 1002;

    /**
     * Final String literals are compile-time constants, so other modules copy the value into their
     * own code and must be rebuilt if it changes.
     */
    public static final String MH_TO_BM_USER_ID_KEY = "MH_TO_BM_USERID";
    public static final String MH_TO_BM_TEL_NUMBER_KEY = "MH_TO_BM_TELNUMBER";
    public static final String COUPON_INSTANCE_ID_KEY = "COUPONINSTANCE_ID";

    public static final String JANE_HOME_PAGE_SOURCE = "beautymallForJaneHomePage";
    public static final String BEAUTY_CAMERA_HOME_PAGE_SOURCE = "beautymallForBeautyCameraHomePage";

    public static final String JANE_AVAILABLE_COUPON_GOODS_SOURCE = "BeautyMallCouponsAvailableGoodsForJane";
    public static final String BEAUTY_CAMERA_AVAILABLE_COUPON_GOODS_SOURCE= "BeautyMallCouponsAvailableGoodsForBeautyCamera";

}
