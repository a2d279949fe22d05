/*
 * Collects analytics identifiers for the mall screens as static strings: coded event names,
 * lowercase named events, keys and event names that begin with $, and paired STAT label and ID
 * entries for each tracked action. The class has no methods and no state of its own. It only
 * supplies values to other code. The final fields are compile-time constants that are inlined into
 * callers, while the STAT_ pairs are plain static fields that can be reassigned at runtime.
 */
package com.elnenor.hzbeautycommonlib.Statistics.BeautyMall;

public class IMallStatistics {

    /**
     * Names without an M part map to the prefix P210_B01_M80_, so MALL_EVENT_P02_L1_F01 becomes
     * P210_B01_M80_P02_L1_F01. Names that carry M81 or M84 put that part in the value instead.
     */
    public static final String MALL_EVENT_P02_L1_F01 = "P210_B01_M80_P02_L1_F01";
    /**
     * A plain word rather than an event code; it and MALL_TEXT_GOODS share no prefix with the
     * codes around them.
     */
    public static final String MALL_TEXT_TOPIC = "专题";

    public static final String MALL_EVENT_P03_L1 = "P210_B01_M80_P03_L1";
    public static final String MALL_EVENT_P03_L1_F00 = "P210_B01_M80_P03_L1_F00";
    public static final String MALL_EVENT_P03_L1_F01 = "P210_B01_M80_P03_L1_F01";
    public static final String MALL_EVENT_P03_L1_F02 = "P210_B01_M80_P03_L1_F02";
    public static final String MALL_EVENT_P03_L1_F03 = "P210_B01_M80_P03_L1_F03";
    public static final String MALL_EVENT_P03_L1_F04 = "P210_B01_M80_P03_L1_F04";

    public static final String MALL_TEXT_GOODS = "商品";

    public static final String MALL_EVENT_P04_L1 = "P210_B01_M80_P04_L1";
    public static final String MALL_EVENT_P04_L1_F00 = "P210_B01_M80_P04_L1_F00";

    public static final String MALL_EVENT_P05_L1 = "P210_B01_M80_P05_L1";
    public static final String MALL_EVENT_P05_L1_F00 = "P210_B01_M80_P05_L1_F00";
    public static final String MALL_EVENT_P05_L1_F01 = "P210_B01_M80_P05_L1_F01";
    public static final String MALL_EVENT_P05_L1_F02 = "P210_B01_M80_P05_L1_F02";
    public static final String MALL_EVENT_P05_L1_F03 = "P210_B01_M80_P05_L1_F03";
    public static final String MALL_EVENT_P05_L1_F04 = "P210_B01_M80_P05_L1_F04";
    /**
     * The only P06 code and the only one with L12 instead of L1, and it sits inside the P05 group.
     */
    public static final String MALL_EVENT_P06_L12_F05 = "P210_B01_M80_P06_L12_F05";

    public static final String MALL_EVENT_P07_L1 = "P210_B01_M80_P07_L1";

    public static final String MALL_EVENT_P08_L1 = "P210_B01_M80_P08_L1";

    public static final String MALL_EVENT_P09_L1 = "P210_B01_M80_P09_L1";
    public static final String MALL_EVENT_P09_L1_F00 = "P210_B01_M80_P09_L1_F00";
    public static final String MALL_EVENT_P09_L1_F01 = "P210_B01_M80_P09_L1_F01";

    public static final String MALL_EVENT_P10_L1 = "P210_B01_M80_P10_L1";
    public static final String MALL_EVENT_P10_L1_F00 = "P210_B01_M80_P10_L1_F00";
    public static final String MALL_EVENT_P10_L1_F01 = "P210_B01_M80_P10_L1_F01";

    /**
     * The groups are not in numeric order: P01 and P02 come after P10, so find a code by its name
     * rather than its position.
     */
    public static final String MALL_EVENT_P01_L1 = "P210_B01_M80_P01_L1";
    public static final String MALL_EVENT_P01_L1_F00 = "P210_B01_M80_P01_L1_F00";
    public static final String MALL_EVENT_P01_L1_F01 = "P210_B01_M80_P01_L1_F01";
    public static final String MALL_EVENT_P01_L1_F02 = "P210_B01_M80_P01_L1_F02";
    public static final String MALL_EVENT_P01_L1_F03 = "P210_B01_M80_P01_L1_F03";
    public static final String MALL_EVENT_P01_L1_F04 = "P210_B01_M80_P01_L1_F04";

    public static final String MALL_EVENT_P02_L1 = "P210_B01_M80_P02_L1";
    public static final String MALL_EVENT_P02_L1_F00 = "P210_B01_M80_P02_L1_F00";

    /**
     * These lowercase names carry no coded prefix; each is a snake_case word that starts with
     * mall_.
     */
    public static final String MALL_SUBMIT_ORDER_DETAIL_EVENT = "mall_submit_order_detail";
    public static final String MALL_ADS_CLICK_EVENT = "mall_ads_click";
    public static final String MALL_BANNER_CLICK_EVENT = "mall_banner_click";
    public static final String MALL_ICON_CLICK_EVENT = "mall_icon_click";

    /**
     * The leading $ is part of each value here and in the two $App event names below, so it must
     * be kept when matching these strings.
     */
    public static final String SENSORS_SCREEN_NAME_KEY = "$screen_name";
    public static final String SENSORS_ELEMENT_ID_KEY = "$element_id";
    /**
     * These P10 codes sit apart from the rest of the P10 group above, and F03 and F04 come before
     * F02.
     */
    public static final String MALL_EVENT_P10_L1_F03 = "P210_B01_M80_P10_L1_F03";
    public static final String MALL_EVENT_P10_L1_F04 = "P210_B01_M80_P10_L1_F04";
    public static final String MALL_EVENT_P10_L1_F02 = "P210_B01_M80_P10_L1_F02";

    public static final String MALL_EVENT_P11_L1 = "P210_B01_M80_P11_L1";
    public static final String MALL_EVENT_P11_L1_F00 = "P210_B01_M80_P11_L1_F00";
    public static final String MALL_EVENT_P11_L1_F01 = "P210_B01_M80_P11_L1_F01";
    /**
     * Defined among the P11 codes but, like the other mall_ names, it is a plain event name rather
     * than a coded one.
     */
    public static final String MALL_SHARE_EVENT = "mall_share";
    public static final String MALL_EVENT_P11_L1_F02 = "P210_B01_M80_P11_L1_F02";
    public static final String MALL_EVENT_P11_L1_F03 = "P210_B01_M80_P11_L1_F03";

    public static final String MALL_EVENT_M81_P01_L1 = "P210_B01_M81_P01_L1";
    public static final String MALL_EVENT_M81_P01_L1_F00 = "P210_B01_M81_P01_L1_F00";
    public static final String MALL_EVENT_M81_P01_L1_F01 = "P210_B01_M81_P01_L1_F01";
    public static final String MALL_EVENT_M81_P01_L1_F02 = "P210_B01_M81_P01_L1_F02";
    /**
     * The only value that starts with P110 instead of P210, so a check for the P210 prefix will
     * not match it.
     */
    public static final String MALL_EVENT_M84_P02_L1 = "P110_B01_M84_P02_L1";
    public static final String MALL_EVENT_M81_P02_L1 = "P210_B01_M81_P02_L1";
    public static final String MALL_EVENT_M81_P02_L1_F00 = "P210_B01_M81_P02_L1_F00";
    public static final String MALL_EVENT_M81_P02_L1_F01 = "P210_B01_M81_P02_L1_F01";
    public static final String MALL_EVENT_M81_P02_L1_F02 = "P210_B01_M81_P02_L1_F02";
    public static final String MALL_EVENT_M81_P02_L1_F03 = "P210_B01_M81_P02_L1_F03";
    public static final String MALL_EVENT_M81_P02_L1_F04 = "P210_B01_M81_P02_L1_F04";

    public static final String MALL_EVENT_M81_P02_L1_F05 = "P210_B01_M81_P02_L1_F05";

    public static final String SENSORS_APP_VIEW_SCREEN = "$AppViewScreen";
    public static final String SENSORS_APP_CLICK = "$AppClick";
    public static final String MALL_SPECIAL_SURF_EVENT = "mall_special_surf";
    public static final String MALL_THEME_CLICK_EVENT = "mall_theme_click";
    public static final String MALL_SUBMIT_ORDER_EVENT = "mall_submit_order";
    /**
     * From here on the fields are static but not final. Any code can reassign them, and they are
     * not compile-time constants. They are therefore read at runtime instead of being inlined, and
     * they cannot serve as switch case labels. Each STAT_LABEL_ is followed by its STAT_ID_, and
     * the label is a path of page and element names joined by ---.
     */
    public static String STAT_LABEL_POINTS_DETAIL = "福利社我的积分---积分明细";
    public static String STAT_ID_POINTS_DETAIL = "1200597";
    public static String STAT_LABEL_POINTS_WELFARE = "福利社我的积分---福利社";
    public static String STAT_ID_POINTS_WELFARE = "1202065";
    public static String STAT_LABEL_HOME_TOTAL = "主页面总次数";
    public static String STAT_ID_HOME_TOTAL = "1202027";
    public static String STAT_LABEL_POINTS_RULE = "福利社我的积分---积分规则";
    public static String STAT_ID_POINTS_RULE = "1202066";
    public static String STAT_LABEL_HOME_ORDER = "福利社主页---订单页";
    public static String STAT_ID_HOME_ORDER = "1202028";
    public static String STAT_LABEL_HOME_SERVICE_AGREEMENT = "福利社主页---福利社服务协议";
    public static String STAT_ID_HOME_SERVICE_AGREEMENT = "1202029";
    /**
     * Share entries give one per channel in this order: share button, moments, WeChat friends,
     * Weibo, Qzone, QQ, Facebook, SMS. Their IDs rise by one from 1202031 to 1202038.
     * ShareValueHZCommon.SocialNetwork has Twitter but no SMS, so the two lists do not map one to
     * one.
     */
    public static String STAT_LABEL_TOPIC_SHARE = "福利社专题详情---分享";
    public static String STAT_ID_TOPIC_SHARE = "1202031";
    public static String STAT_LABEL_TOPIC_SHARE_MOMENTS = "福利社专题详情---分享---朋友圈";
    public static String STAT_ID_TOPIC_SHARE_MOMENTS = "1202032";
    public static String STAT_LABEL_TOPIC_SHARE_WECHAT = "福利社专题详情---分享---微信好友";
    public static String STAT_ID_TOPIC_SHARE_WECHAT = "1202033";
    public static String STAT_LABEL_TOPIC_SHARE_WEIBO = "福利社专题详情---分享---微博";
    public static String STAT_ID_TOPIC_SHARE_WEIBO = "1202034";
    public static String STAT_LABEL_TOPIC_SHARE_QZONE = "福利社专题详情---分享---Qzone";
    public static String STAT_ID_TOPIC_SHARE_QZONE = "1202035";
    public static String STAT_LABEL_TOPIC_SHARE_QQ = "福利社专题详情---分享---QQ";
    public static String STAT_ID_TOPIC_SHARE_QQ = "1202036";
    public static String STAT_LABEL_TOPIC_SHARE_FACEBOOK = "福利社专题详情---分享---Facebook";
    public static String STAT_ID_TOPIC_SHARE_FACEBOOK = "1202037";
    public static String STAT_LABEL_TOPIC_SHARE_SMS = "福利社专题详情---分享---短信";
    public static String STAT_ID_TOPIC_SHARE_SMS = "1202038";
    public static String STAT_LABEL_TOPIC_BUY = "福利社专题详情---去购买";
    public static String STAT_ID_TOPIC_BUY = "1202039";
    public static String STAT_LABEL_TOPIC_BAG = "福利社专题详情---购物袋";
    public static String STAT_ID_TOPIC_BAG = "1202040";
    /**
     * Same channel order as the topic share block, with IDs 1202042 to 1202049.
     */
    public static String STAT_LABEL_GOODS_SHARE = "福利社商品情---分享";
    public static String STAT_ID_GOODS_SHARE = "1202042";
    public static String STAT_LABEL_GOODS_SHARE_MOMENTS = "福利社商品情---分享---朋友圈";
    public static String STAT_ID_GOODS_SHARE_MOMENTS = "1202043";
    public static String STAT_LABEL_GOODS_SHARE_WECHAT = "福利社商品情---分享---微信好友";
    public static String STAT_ID_GOODS_SHARE_WECHAT = "1202044";
    public static String STAT_LABEL_GOODS_SHARE_WEIBO = "福利社商品情---分享---微博";
    public static String STAT_ID_GOODS_SHARE_WEIBO = "1202045";
    public static String STAT_LABEL_GOODS_SHARE_QZONE = "福利社商品情---分享---Qzone";
    public static String STAT_ID_GOODS_SHARE_QZONE = "1202046";
    public static String STAT_LABEL_GOODS_SHARE_QQ = "福利社商品情---分享---QQ";
    public static String STAT_ID_GOODS_SHARE_QQ = "1202047";
    public static String STAT_LABEL_GOODS_SHARE_FACEBOOK = "福利社商品情---分享---Facebook";
    public static String STAT_ID_GOODS_SHARE_FACEBOOK = "1202048";
    public static String STAT_LABEL_GOODS_SHARE_SMS = "福利社商品情---分享---短信";
    public static String STAT_ID_GOODS_SHARE_SMS = "1202049";
    public static String STAT_LABEL_GOODS_ADD_TO_BAG = "福利社商品详情---加入购物袋";
    public static String STAT_ID_GOODS_ADD_TO_BAG = "1202050";
    public static String STAT_LABEL_GOODS_BUY_NOW = "福利社商品详情---立即购买";
    public static String STAT_ID_GOODS_BUY_NOW = "1202051";
    public static String STAT_LABEL_GOODS_BAG = "福利社商品详情---购物袋";
    public static String STAT_ID_GOODS_BAG = "1202052";
    /**
     * IDs are not contiguous across blocks: 1202053, 1202056 and 1202057 are not defined, and
     * 1202065 and 1202066 appear near the top. The next free number therefore cannot be found by
     * adding one to the last entry.
     */
    public static String STAT_LABEL_BAG_CHECKOUT = "福利社购物袋---去结算";
    public static String STAT_ID_BAG_CHECKOUT = "1202054";
    public static String STAT_LABEL_BAG_SELECT_ALL = "福利社购物袋---全选";
    public static String STAT_ID_BAG_SELECT_ALL = "1202055";
    /**
     * The order-confirmation entries run 1202058 to 1202063 in sequence, one per control on that
     * page.
     */
    public static String STAT_LABEL_ORDER_ADDRESS = "福利社确认下单---收货地址";
    public static String STAT_ID_ORDER_ADDRESS = "1202058";
    public static String STAT_LABEL_ORDER_USE_POINTS = "福利社确认下单---使用积分";
    public static String STAT_ID_ORDER_USE_POINTS = "1202059";
    public static String STAT_LABEL_ORDER_USE_BALANCE = "福利社确认下单---使用余额";
    public static String STAT_ID_ORDER_USE_BALANCE = "1202060";
    public static String STAT_LABEL_ORDER_ALIPAY = "福利社确认下单---支付宝";
    public static String STAT_ID_ORDER_ALIPAY = "1202061";
    public static String STAT_LABEL_ORDER_YIWANGTONG = "福利社确认下单---一网通";
    public static String STAT_ID_ORDER_YIWANGTONG = "1202062";
    public static String STAT_LABEL_ORDER_SUBMIT = "福利社确认下单---提交订单";
    public static String STAT_ID_ORDER_SUBMIT = "1202063";

}
