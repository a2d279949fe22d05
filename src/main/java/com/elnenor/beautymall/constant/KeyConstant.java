/*
 * Collects the string keys, codes and flags shared across the app in one static holder with no
 * methods. Most entries are static final constants, but the rest are plain static fields that any
 * code can reassign, so they act as process-wide mutable state, such as the flash-sale fields and
 * the integration and web-origin flags. ISBIND_PHONE and CHECK_PWD are relative server paths, and
 * BeautyUser.isBindPhone appends ISBIND_PHONE to its base host.
 */
package com.elnenor.beautymall.constant;

public class KeyConstant {
    public static final String IS_NEED_FINISH_PAGE_FOR_YES_DELIVER_GOODS = "IS_NEED_FINISH_PAGE_FOR_YES_DELIVER_GOODS";
    /**
     * Not final, unlike many of its neighbours: its value can be reassigned at runtime, and other
     * classes read the field each time instead of having it inlined at compile time as happens for
     * static final String constants.
     */
    public static String MY_INTEGRATION = "myintergation";
    public static String CONFIRMCODE = "ConfirmCode";
    public static final String SIGNEDPARAM = "signedParam";

    public static final String TOPIC_ID = "topicId";
    public static String TOPIC_ID_ISWEB = "topicId_isFromWeb";
    public static final String TOPIC_NAME = "topicName";
    public static final String GOODS_ID = "goodsId";
    public static String GOODS_ID_ISWEB = "goodsId_isFromWeb";

    /**
     * The stored string differs from the constant's name, so anything written outside this class
     * has to use the value isfromintegration, not JUMP_WAY.
     */
    public static final String JUMP_WAY = "isfromintegration";
    public static final String JUMP_ORDER_ID = "jump_order_id";
    public static String RESULT_JUMP = "jump_way";
    public static String COUPONINSTANCE_ID = "COUPONINSTANCE_ID";

    public static String COME_FROM_WEB = "come_from_web";
    public static final String LAST_TOPIC = "lastTopic";
    public static final String BASE_DATA = "data";
    public static final String IS_DELIVER_GOODS = "IS_DELIVER_GOODS";
    public static final String YES_DELIVER_GOODS = "YES_DELIVER_GOODS";
    public static final String NOT_DELIVER_GOODS = "NOT_DELIVER_GOODS";
    public static final String GOODS_DETAIL_GOODS_FROM_LOCAL = "goodsDetailGoods_local";
    public static final String GOODS_DETAIL_GOODS_FROM_NET = "goodsDetailGoods_net";
    public static final String IMGS_ARRAY = "imgs";
    public static final String GOODS_NAME = "goodsName";
    public static final String PLACE_SOURCE_SHOPBAG = "ShoppingBagActivity";
    public static final String PLACE_SOURCE_GOODSDETAILS = "GoodsDetailFragment";
    /**
     * Mutable flag starting false; every reader sees whatever was last assigned, so a true value
     * persists until some code sets it back.
     */
    public static boolean ISFROMINTEGRATION = false;

    /**
     * Credit type codes are strings and are declared out of numeric order: income is 1, defray is
     * 2, expire is 3, so they are compared as strings rather than as numbers.
     */
    public static String CREDITTYPE_INCOME = "1";
    public static String CREDITTYPE_EXPIRE = "3";
    public static String CREDITTYPE_DEFRAY = "2";
    /**
     * Starts true, unlike ISFROMINTEGRATION, and keeps whatever value was last assigned.
     */
    public static boolean isFromWeb = true;

    public static final String SHOP_BAG_GOODS = "shopBagGoods";
    public static final String SHOP_BAG_ADDRESS = "shopBagAddress";
    public static final String PLACE_ORDER_GOODS = "placeOrderGoods";
    public static final String PAID_ORDER_GOODS = "paidOrderGoods";
    public static final String PAID_ORDERID = "paidOrderId";
    public static final String UNPAID_ORDER_GOODS = "unpaidOrderGoods";

    public static final String DERLUVER_ID = "deliverId";
    public static final String DELIVRE_GOPAY = "goPayJson";

    /**
     * Share outcome codes are 1001 for success and 1002 for failure, separate from the 1000x
     * request codes below.
     */
    public static final int SHARE_SUCCESS_RESULT_CODE = 1001;
    public static final int SHARE_FAIL_RESULT_CODE = 1002;

    public static final String GAUSS_PICTURE = "background";

    public static final String REFUND_ORDER_ID = "REFUND_ORDER_ID";
    /**
     * int REQUESTCODE_HOMEPAGE = 10001
     * int REQUESTCODE_GOODS_DETAIL = 10002
     * int REQUESTCODE_PROJECT_DETAIL = 10003
     * <p>
     * 请求码
     */
    public static final int REQUESTCODE_HOMEPAGE = 10001;
    /**
     * The three request codes run 10001 to 10003 and must stay distinct, or results for home page,
     * goods detail and project detail could not be told apart.
     */
    public static final int REQUESTCODE_GOODS_DETAIL = 10002;
    public static final int REQUESTCODE_PROJECT_DETAIL = 10003;
    public static final int PAGERLENGTH = 7;

    public static final String ORDERID_TO_NOTE = "orderIdToNote";

    public static final String GOODS_ID_TO_NOTE = "goodsIdToNote";
    public static final String PACKAGEID_TO_NOTE = "packageid_to_note";
    public static final String GOODS_NOTE_CLICK_POS = "clickPosition";

    public static final String LAST_SLIDE = "lastSlide";
    public static final String PIC_POSITION = "picPosition";
    public static final String ORDER_DRTAIL_ORDER_TYPE = "orderDrtailHaitaoFlag";

    public static final String PACKAGEID = "PACKAGEID";
    public static final String ORDER_ID = "ORDER_ID";
    public static final String PACKAGE_ITEM_ID = "PACKAGE_ITEM_ID";
    public static final String PACKAGE_ITEM_LIST = "PACKAGE_ITEM_LIST";
    public static final String PACKAGE_ITEM_LIST_STRING = "PACKAGE_ITEM_LIST_STRING";
    public static final String REFUND_ORDER_ITEM_ID_AND_NUM = "REFUND_ORDER_ITEM_ID_AND_NUM";
    public static final String REFUND_ORDER_ITEM_TOTAL_PRICE = "refund_order_item_total_price";
    public static final String LOGISTICS_NUM = "LOGISTICS_NUM";
    public static final String RETURN_PHONE = "RETURN_PHONE";
    public static final String RETURN_ADRESS = "RETURN_ADRESS";
    public static final String RETURN_NAME = "RETURN_NAME";
    public static final String RETURN_SERVICE_PHONE = "RETURN_SERVICE_PHONE";
    public static final String ORDERITEM_ID = "orderItemId";

    public static final String EXTRA_START_POSITION = "extra_start_position";
    public static final String EXTRA_CURRENT_POSITION = "extra_current_position";

    /**
     * As with JUMP_WAY, the stored string is NEED_REFUND rather than the constant's name.
     */
    public static final String SALE_AFTER = "NEED_REFUND";
    public static final String SALE_AFTER_PCAKAGEID = "SALE_AFTER_PCAKAGEID";
    public static final String SALE_AFTER_ORDERID = "SALE_AFTER_ORDERID";

    public static final String CHANGE_PASSWORD_TYPE = "changepasswordstype";

    /**
     * A relative path with no leading slash: isBindPhone appends it to a base host ending in a
     * slash and then adds ?userId=...&sign=...&timestamp=..., so a leading slash here would give a
     * double slash in the URL.
     */
    public static final String ISBIND_PHONE = "services/account/transactionPassword/checkBindPhone";
    public static final String CHECK_PWD = "services/account/transactionPassword/checkExists";
    //marquee显示记录
    public static final String ISMARQUEESHOW = "is_marqueeshow";
    public static String MARQUEECONTROL = "marquee_control";
    public static String REMIND_VERSION = "remind_version";
    public static String REMIND_TEXT = "remind_text";
    public static String CACHE_REMINDVERSION = "cache_remindversion";
    public static String INTEGRATIONREMINDVERSION = "integration_remind_version";

    public static String KEY_BM_2TAOBAO = "key_bm_2taobao";
    public static String ACTIVITYID = "activityId";
    /**
     * Flash-sale page size starts at 0 and, like the fields after it, is not final and can be
     * reassigned at runtime.
     */
    public static int NOW_FLASH_SALE_PAGE_SIZE = 0;
    //闪购今天的时间
    public static long FLASH_SALE_TODAY_TIME;
    //闪购明天的时间
    public static long FLASH_SALE_TOMORROW_TIME;
    //闪购页面重复点击
    public static boolean FLASH_SALE_LOCK = true;
    //  时间路轮是否完成
    public static boolean FLASH_SALE_IS_TIME_OUT = true;
}
