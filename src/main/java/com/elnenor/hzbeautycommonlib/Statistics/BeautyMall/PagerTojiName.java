/*
 * Stores the Chinese page titles of the mall screens, covering points, bag, order, after-sale,
 * payment and address pages. They are compile-time string constants, so their values are inlined
 * into any code that reads them.
 */
package com.elnenor.hzbeautycommonlib.Statistics.BeautyMall;

public class PagerTojiName {
    public static final String PAGE_TITLE_MY_POINTS = "我的积分";
    public static final String PAGE_TITLE_WELFARE = "福利社";
    public static final String PAGE_TITLE_MY_BAG = "我的购物袋";
    public static final String PAGE_TITLE_CONFIRM_ORDER = "确认下单";
    public static final String PAGE_TITLE_AFTER_SALE_HANDLE = "售后处理";
    public static final String PAGE_TITLE_POINTS_DETAIL = "积分明细";
    public static final String PAGE_TITLE_SERVICE_AGREEMENT = "福利社服务协议";
    public static final String PAGE_TITLE_FILL_ADDRESS = "填写收货地址";
    /**
     * The only title with parentheses, and they are ASCII, so text comparisons must match them
     * exactly.
     */
    public static final String PAGE_TITLE_AFTER_SALE_SELECT_GOODS = "申请售后(选择售后商品)";
    public static final String PAGE_TITLE_TOPIC_DETAIL = "专题详情";
    public static final String PAGE_TITLE_FILL_VERIFY_CODE = "填写验证码";
    public static final String PAGE_TITLE_PAY_RESULT = "支付结果";
    public static final String PAGE_TITLE_APPLY_AFTER_SALE = "申请售后";
    public static final String PAGE_TITLE_POINTS_RULE = "积分规则";
    public static final String PAGE_TITLE_POINTS_INFO = "积分详情";
    public static final String PAGE_TITLE_SET_PAY_PASSWORD = "设置支付密码";
    public static final String PAGE_TITLE_ORDER_DETAIL = "订单详情";
    public static final String PAGE_TITLE_MY_ORDER = "我的订单";
}
