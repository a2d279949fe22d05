/*
 * Names the JSON keys that FCRegisterInfo.parseRegisterInfo looks up, one public static String per
 * field. The fields are not final, so assigning one at runtime changes the key every later parse
 * reads.
 */
package cn.garmevio.FCLogin.entity;

public class FCRegisterInfo$FCRegisterInfoEntry {
    /**
     * These two match the literal "code" and "msg" keys the parser reads from data.status.
     */
    public static String codeKey = "code";
    public static String msgKey = "msg";
    /**
     * These six are read from data.result, each as a required key.
     */
    public static String userIdKey = "user_id";
    public static String accessTokenKey = "access_token";
    public static String expireTimeKey = "expire_time";
    public static String refreshTokenKey = "refresh_token";
    public static String appIdKey = "app_id";
    public static String addTimeKey = "add_time";
    /**
     * These five are read from data.result.sub.tencent_token, each only when the key is present.
     */
    public static String sigKey = "sig";
    /**
     * The key is "appid", distinct from the app_id key above, which lives in data.result.
     */
    public static String tencentAppIdKey = "appid";
    public static String accTypeKey = "acctype";
    public static String tencentAppId3rdKey = "appid3rd";
    public static String bucketNameKey = "bucket_name";
    /**
     * These four come from data.result.sub.user_info and are all required there.
     */
    public static String avatarKey = "avatar";//用户头像
    public static String nicknameKey = "nickname";// 用户昵称
    public static String sexKey = "sex";// 用户性别
    public static String isFirstLoginKey = "is_first_login";// 是否第一次登录
    /**
     * These three are read from bind_state.tp; the last two keys below come from
     * bind_state.mobile.
     */
    public static String isBindSinaKey = "is_bind_sina";
    public static String isBindQqKey = "is_bind_qq";
    public static String isBindWeixinOpenKey = "is_bind_weixin_open";
    public static String loginMobileKey = "login_mobile";// 已绑定的手机号
    public static String zoneNumKey = "zone_num";// 手机号对应的区号码
}
