/*
 * Collects string keys and names shared by other classes, plus a few static flags and a default
 * message. Fields without final are ordinary static variables, so any class can reassign them at
 * run time, and every reader then sees the new value. Fields marked final are compile-time
 * constants and cannot change.
 */
package com.elnenor.missionhall.Constant;

public class KeyConstant {

    public static  String SHOW_HALL="SHOW_HALL";
    public static  String SHOW_MALL="SHOW_MALL";
    public static final String GAUSS_PICTURE="background";
    /**
     * The POST_ names are not final, so a request built after some code reassigns one would use
     * the new key.
     */
    public static String POST_SIGN="sign";
    public static String POST_USERID="userId";
    public static String POST_WITHDRAWTYPE="withdrawType";
    public static String POST_APPNAME="appName";
    public static String POST_COUNT="count";
    public static String POST_VERIFVCODE="verifyCode";
    public static String POST_APPCHANNEL="appChannel";

    public static String POST_WITHDRAWACCOUNT="withdrawAccount";
    public static String POST_WITHDRAWUSERNAME="withdrawUserName";
    public static String AGREEMENT="agreement";
    public static final String USER_ID_TRANS = "user_ID";
    public static final String SECRETKEY="YOUR_SECRET_KEY";
    public static final String MISSION_SP_SHARE="missionSPShare";
    /**
     * USER_SP_ID, USER_ID_TRANS and RECEIVER_ID are three different strings, so storing under one
     * and reading under another finds nothing.
     */
    public static final String USER_SP_ID="user_id";  // sp
    public static final String APPNAME_SP="appName";

    public static final String USER_DATA = "share_data";
    public static final String RECEIVER_ID="userId";
    public static final String HASLOG="hasLog";
    public static final String SCORE="score";
    public static String SYSTEM="ANDROID";
    public static final String APP_VERSION="appVersion";
    public static final String APP_CHANNEL="appChannel";
    public static final String APP_NAME="appName";
    /**
     * This is not final, so the default failure text can be replaced at run time for all readers.
     */
    public static String message="获取数据失败";//错误信息
    public static final String BASE_DATA="data";//json返回的基本数据
    public static final String MISSION_ID="missionId";//任务id
    public static final String MISSIONINSTANCE_ID="missionInstanceId";//任务实例Id
    public static final String QQAPPID="qqAppId";
    public static final String QQAPPKEY="qqAppKey";
    public static final String SHARESDKKEY="shareSdkKey";
    public static final String SINAWEIBOAPPKEY="sinaWeiboAppKey";
    public static final String SINAWEIBOAPPSECRET="sinaWeiboAppSecret";
    public static final String WECHEATAPPID="WeCheatAppId";
    public static final String WECHEATAPPSECRET="WeCheatAppSecret";
    public static String appVersion="appVersion";
    /**
     * These three process-wide flags start false and keep whatever value was last set until some
     * code resets them.
     */
    public static boolean wecheatShareIsFail=false;//微信分享是否失败
    public static boolean wecheatShareIsCancel=false;//微信分享是否取消
    public static boolean isWecheatShare=false;//是否为微信分享
    public static final String WALLET_TO_HALL="wallet_to_hall";//钱包跳转
    public static final String BILL_TO_HALL="bill_to_hall";//账单跳转
    public static final String CASH="mh_cash";
    /**
     * Debug and normal modes get two distinct key strings.
     */
    public static String RECENT_STORE_TIME_DEBUG = "TIME_DEBUG";
    public static String RECENT_STORE_TIME_NORMAL = "TIME_NARMAL";
    public static String video_url_info = "video_url_info";
    public static String finish_video = "finish_video";
    public static String jane_inner_ad = "jane_inner_ad";
    public static String COUPON_IDS ="ids";


}
