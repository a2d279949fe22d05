/*
 * Holds three switchable base addresses, the endpoint URLs built on them, and a fixed set of
 * absolute member API URLs. The endpoint fields are built by concatenation when the class is
 * initialised, using the normal bases. Each string copies its base at that moment and does not
 * follow later changes to BASE_URL. setModel therefore reassigns the bases, rebuilds the endpoint
 * strings with the same paths, and passes the same flag to three key holders and the logger. It
 * has to run before any caller reads or keeps an endpoint string.
 */
package com.elnenor.missionhall.Constant;

import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.gz_Iutil.MissionHallEntryTip;
import com.elnenor.missionhall.utils.gz_Iutil.StoreTime;
import com.elnenor.missionhall.utils.http.UrlEncryption;

/**
 * All members are static, so the whole app shares one set of URLs.
 */
public class HttpConstant {
    /**
     * This is final, unlike the other bases, so setModel can only choose between it and the debug
     * base and never replace it.
     */
    public static final String BASE_URL_NORMAL = "http://mission.openapi.example";
    public static String BASE_WALLET_URL_NORMAL = "http://account.example";
    public static String BASE_COUPON_URL_NORMAL = "http://credit.openapi.example";

    /**
     * The debug bases are used only when setModel(true) copies them into the active bases.
     */
    public static String BASE_URL_DEBUG = "http://203.0.113.10:5000";
    public static String BASE_WALLET_URL_DEBUG = "http://203.0.113.10:443";
    public static String BASE_COUPON_URL_DEBUG = "http://203.0.113.10:22001";
    /**
     * The active bases start as the normal ones. Every switchable endpoint below is derived from
     * one of these three.
     */
    public static String BASE_URL = BASE_URL_NORMAL;
    public static String BASE_WALLET_URL = BASE_WALLET_URL_NORMAL;
    public static String BASE_COUPON_URL = BASE_COUPON_URL_NORMAL;

    /**
     * This is computed once, at class initialisation, from the normal base. Reassigning BASE_URL
     * by itself leaves this string and every following endpoint unchanged, which is why setModel
     * repeats each assignment. A new endpoint must be added both here and in setModel; otherwise
     * it keeps the normal host in debug mode.
     */
    public static String UserInfoUrl_HZ = BASE_URL + "/services/sms/getUserInfo";
    public static String MISSIONS = BASE_URL + "/services/mission/getAllAvailable";
    public static String MISSION_ISCNACHHOLBAR = BASE_URL + "/services/mission/whetherReceiveReward";
    public static String MISSION_CONTENT = BASE_URL + "/services/mission/getMissionDefineDetail";
    public static String MISSION_RED = BASE_URL + "/services/appLog/hasUnreadLog";
    public static String MISSSION_RECOMMEND_AWARD_TIP = BASE_URL + "/services/appLog/getTitleInfo";
    public static String MISSION_RED_COUNT = BASE_URL + "/services/appLog/getUnreadLogByType";//任务页小红点
    public static String MISSIONHALL_TIPS = BASE_URL + "/services/appLog/getUnreadLogByTypeAndAppName";//任务大厅提醒
    public static String MISSION_READ = BASE_URL + "/services/appLog/readLogByLayer";//设置已读状态
    public static String MISSIONHALL_READ = BASE_URL + "/services/appLog/readLogByLayerNew";//任务大厅，推荐，全部已读
    public static String MISSIONRECORD_RED = BASE_URL + "/services/appLog/readMissionLog";//任务记录页面已读
    public static String GETMISSION_RULES = BASE_URL + "/services/mission/getAgreement";
    public static String MISSION_INFO_CREATE_MISSION_INSTANCE = BASE_URL + "/services/mission/createMissionInstance";
    public static String MISSION_INFO_BIND_MOBILE = BASE_URL + "/services/walletAccountBinds/hasBindMobile";
    public static String MISSION_INFO_APPEND_CHEAT_TO_INSTANCE = BASE_URL + "/services/mission/appendCheatToInstance";
    public static String MISSION_INFO_ADVERTISE = BASE_URL + "/services/mission/invokeVideoMission";
    public static String MISSION_INFO_PUTPHOTO = BASE_URL + "/services/mission/uploadCredentials";
    public static String MISSION_RECORDURL = BASE_URL + "/services/mission/searchMissionInstanceGroupByDay";
    public static String INFO_MISSION_SHARE_ALL_PAGE = BASE_URL + "/services/mission/getMissionDetailView";
    public static String INFO_TYPE_MISSION_MATERIAL = BASE_URL + "/services/mission/whetherRewardTimely";
    public static String INFO_CLICK_TASK = BASE_URL + "/services/mission/clickFinish";
    /**
     * The coupon endpoints hang off the third base, so they follow BASE_COUPON_URL rather than
     * BASE_URL.
     */
    public static String WALLET_CONPOUS_COUNT = BASE_COUPON_URL + "/services/coupon/cash/findCouponNumInCash";
    public static String WALLET_COUPON_LIST = BASE_COUPON_URL + "/services/coupon/cash/findCouponListInCash";
    public static String WALLET_COUPON_LIST_DELETE = BASE_COUPON_URL + "/services/coupon/cash/deleteCouponListInCash";
    public static String WALLET_COUPON_CONVERT = BASE_COUPON_URL + "/services/coupon/receiveCoupon";
    public static String WALLET_COUPON_RULE_PAGE = BASE_COUPON_URL + "/services/coupon/agreement";
    /**
     * These use the wallet base. The WALLET_INFO group further down is built on BASE_URL despite
     * its prefix, so it switches with the mission base instead.
     */
    public static String WALLET_AGREEMENT = BASE_WALLET_URL + "/services/wallet/agreement";
    public static String WALLET_IS_BIND_PHONE = BASE_WALLET_URL + "/services/account/transactionPassword/checkBindPhone";
    public static String WALLET_IS_BIND_ACCOUNT = BASE_WALLET_URL + "/services/wallet/withdrawAccount/find";
    public static String WALLET_REMAIN_MONEY = BASE_WALLET_URL + "/services/wallet/balance";
    public static String WALLET_WITHDRAW_RULES = BASE_WALLET_URL + "/services/wallet/getWithdrawRule";
    public static String WALLET_WITHDRAW = BASE_WALLET_URL + "/services/wallet/withdraw";
    public static String WALLET_CREATE_ACCOUNT = BASE_WALLET_URL + "/services/wallet/withdrawAccount/create";
    public static String WALLET_DELETE_ACCOUNT = BASE_WALLET_URL + "/services/wallet/withdrawAccount/delete";
    public static String WALLET_BILL_DETAIL = BASE_WALLET_URL + "/services/wallet/traceDetail";
    public static String WALLET_BILL = BASE_WALLET_URL + "/services/wallet/pageTrace";
    public static String WALLET_GET_PHONE_CODE = BASE_WALLET_URL + "/services/account/transactionPassword/sendVerifyCode";
    public static String WALLET_VERTIFY_PHONE_CODE = BASE_WALLET_URL + "/services/account/transactionPassword/validateVerifyCode";
    public static String WALLET_INFO = BASE_URL + "/services/wallet/findWalletByUserId";
    public static String WALLET_TRACE = BASE_URL + "/services/walletTrace/getWalletTrace";
    public static String WALLET_WITH_DRAW = BASE_URL + "/services/walletOrder/applyWithDrawMoney";
    public static String WALLET_WITH_FINDWALLETACCOUNT = BASE_URL + "/services/walletAccountBinds/findWalletAccount";
    public static String WALLET_WITH_DRAW_DETAILS = BASE_URL + "/services/walletTrace/findWalletTraceDetail";
    public static String WALLET_WITH_DELETEWALLETACCOUNT = BASE_URL + "/services/walletAccountBinds/deleteWalletAccount";
    public static String WALLET_SENDSMS = BASE_URL + "/services/sms/sendSms";
    public static String WALLET_VERFICATION_CONFIRM = BASE_URL + "/services/sms/verifySms";
    public static String WALLET_CREATACCOUNTS = BASE_URL + "/services/walletAccountBind/createAccounts";
    public static String WALLET_WITHDRAWACCOUNT_TEXT = BASE_URL + "/services/walletAccountBinds/createWalletAccount";
    public static String WALLET_ADVERTISE = BASE_URL + "/services/banner/getBanner";
    public static String UPLOAD_USER_ACTION = BASE_URL + "/services/elasticserach/acceptUserActionData";


    /**
     * These are final and absolute, so setModel never touches them; they keep the same address in
     * debug and normal modes.
     */
    public static final String UserInfoUrl = "http://tw.example/modules/apps/task_platform/api/v1/member_get_user_info_by_user_id_api.php";
    public static final String CHANGEPW = "http://tw.example/modules/apps/task_platform/api/v1/member_change_user_password_api.php";
    public static final String ISCORRECT = "http://tw.example/modules/apps/task_platform/api/v1/member_check_account_pwd_api.php";
    public static final String INJECT = "http://tw.example/modules/apps/task_platform/api/v1/member_create_account_api.php";
    public static final String UPDATAUSERINFO = "http://tw.example/modules/apps/task_platform/api/v1/member_update_user_info_by_user_id_api.php";


    //============================================共同参数===================================
    public static String TIMESTAMP = "timestamp";
    /**
     * Mirrors the flag last passed to setModel; it stays false until setModel runs.
     */
    public static boolean isdebug;

    /**
     * Switches the active servers. For example, setModel(true) makes BASE_URL the debug base, and
     * MISSIONS then becomes that base plus /services/mission/getAllAvailable. Any string copied
     * elsewhere before the call keeps the old host. Calling it twice with the same flag just
     * rebuilds identical values.
     */
    public static void setModel(boolean isDebug) {
        // The bases are assigned first because the rebuilt endpoints below concatenate whatever
        // the bases hold at that moment; reversing the order would build URLs on the previous
        // host.
        BASE_URL = isDebug ? BASE_URL_DEBUG : BASE_URL_NORMAL;
        BASE_WALLET_URL = isDebug ? BASE_WALLET_URL_DEBUG : BASE_WALLET_URL_NORMAL;
        BASE_COUPON_URL = isDebug ? BASE_COUPON_URL_DEBUG : BASE_COUPON_URL_NORMAL;
        // The same flag goes to the setKey method of each of these classes, keeping them in step
        // with the chosen servers.
        UrlEncryption.setKey(isDebug);
        StoreTime.setKey(isDebug);
        MissionHallEntryTip.setKey(isDebug);

        // Rebuilds the BASE_URL endpoints with the paths used in the initialisers.
        UserInfoUrl_HZ = BASE_URL + "/services/sms/getUserInfo";
        MISSIONS = BASE_URL + "/services/mission/getAllAvailable";
        MISSION_ISCNACHHOLBAR = BASE_URL + "/services/mission/whetherReceiveReward";
        MISSION_CONTENT = BASE_URL + "/services/mission/getMissionDefineDetail";
        MISSION_RED = BASE_URL + "/services/appLog/hasUnreadLog";
        MISSSION_RECOMMEND_AWARD_TIP = BASE_URL + "/services/appLog/getTitleInfo";
        MISSIONHALL_TIPS = BASE_URL + "/services/appLog/getUnreadLogByTypeAndAppName";//任务大厅提醒
        MISSION_RED_COUNT = BASE_URL + "/services/appLog/getUnreadLogByType";//任务页小红点
        MISSION_READ = BASE_URL + "/services/appLog/readLogByLayer";
        MISSIONHALL_READ = BASE_URL + "/services/appLog/readLogByLayerNew";//任务大厅，推荐，全部，已读
        MISSIONRECORD_RED = BASE_URL + "/services/appLog/readMissionLog";//任务记录是否已读
        GETMISSION_RULES = BASE_URL + "/services/mission/getAgreement";
        MISSION_INFO_CREATE_MISSION_INSTANCE = BASE_URL + "/services/mission/createMissionInstance";
        MISSION_INFO_BIND_MOBILE = BASE_URL + "/services/walletAccountBinds/hasBindMobile";
        MISSION_INFO_APPEND_CHEAT_TO_INSTANCE = BASE_URL + "/services/mission/appendCheatToInstance";
        MISSION_INFO_ADVERTISE = BASE_URL + "/services/mission/invokeVideoMission";
        MISSION_RECORDURL = BASE_URL + "/services/mission/searchMissionInstanceGroupByDay";
        MISSION_INFO_PUTPHOTO = BASE_URL + "/services/mission/uploadCredentials";
        INFO_MISSION_SHARE_ALL_PAGE = BASE_URL + "/services/mission/getMissionDetailView";
        INFO_TYPE_MISSION_MATERIAL = BASE_URL + "/services/mission/whetherRewardTimely";
        INFO_CLICK_TASK = BASE_URL + "/services/mission/clickFinish";
        WALLET_INFO = BASE_URL + "/services/wallet/findWalletByUserId";
        WALLET_TRACE = BASE_URL + "/services/walletTrace/getWalletTrace";
        WALLET_WITH_DRAW = BASE_URL + "/services/walletOrder/applyWithDrawMoney";
        WALLET_WITH_FINDWALLETACCOUNT = BASE_URL + "/services/walletAccountBinds/findWalletAccount";
        WALLET_WITH_DRAW_DETAILS = BASE_URL + "/services/walletTrace/findWalletTraceDetail";
        WALLET_WITH_DELETEWALLETACCOUNT = BASE_URL + "/services/walletAccountBinds/deleteWalletAccount";
        WALLET_SENDSMS = BASE_URL + "/services/sms/sendSms";
        WALLET_VERFICATION_CONFIRM = BASE_URL + "/services/sms/verifySms";
        WALLET_CREATACCOUNTS = BASE_URL + "/services/walletAccountBind/createAccounts";
        WALLET_WITHDRAWACCOUNT_TEXT = BASE_URL + "/services/walletAccountBinds/createWalletAccount";
        WALLET_ADVERTISE = BASE_URL + "/services/banner/getBanner";
        UPLOAD_USER_ACTION = BASE_URL + "/services/elasticserach/acceptUserActionData";

//钱包相关

        WALLET_AGREEMENT = BASE_WALLET_URL + "/services/wallet/agreement";
        WALLET_IS_BIND_PHONE = BASE_WALLET_URL + "/services/account/transactionPassword/checkBindPhone";
        WALLET_IS_BIND_ACCOUNT = BASE_WALLET_URL + "/services/wallet/withdrawAccount/find";
        WALLET_REMAIN_MONEY = BASE_WALLET_URL + "/services/wallet/balance";
        WALLET_WITHDRAW_RULES = BASE_WALLET_URL + "/services/wallet/getWithdrawRule";
        WALLET_WITHDRAW = BASE_WALLET_URL + "/services/wallet/withdraw";
        WALLET_CREATE_ACCOUNT = BASE_WALLET_URL + "/services/wallet/withdrawAccount/create";
        WALLET_DELETE_ACCOUNT = BASE_WALLET_URL + "/services/wallet/withdrawAccount/delete";
        WALLET_BILL_DETAIL = BASE_WALLET_URL + "/services/wallet/traceDetail";
        WALLET_BILL = BASE_WALLET_URL + "/services/wallet/pageTrace";
        WALLET_GET_PHONE_CODE = BASE_WALLET_URL + "/services/account/transactionPassword/sendVerifyCode";
        WALLET_VERTIFY_PHONE_CODE = BASE_WALLET_URL + "/services/account/transactionPassword/validateVerifyCode";

        //钱包 现金券相关

        WALLET_CONPOUS_COUNT = BASE_COUPON_URL + "/services/coupon/cash/findCouponNumInCash";
        WALLET_COUPON_LIST = BASE_COUPON_URL + "/services/coupon/cash/findCouponListInCash";
        WALLET_COUPON_LIST_DELETE = BASE_COUPON_URL + "/services/coupon/cash/deleteCouponListInCash";
        WALLET_COUPON_CONVERT = BASE_COUPON_URL + "/services/coupon/receiveCoupon";
        WALLET_COUPON_RULE_PAGE = BASE_COUPON_URL + "/services/coupon/agreement";

        // The logger's flag and isdebug take the same value, so this one call sets the whole debug
        // mode.
        Logger.isDebug = isDebug;
        isdebug = isDebug;

    }


}
