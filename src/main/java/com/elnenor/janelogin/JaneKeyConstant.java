/*
 * Holds bundle keys, request flags and service URLs for the login module. The URL fields are built
 * by concatenating BASE_URL with fixed paths when the class loads, so they start out on the normal
 * base. setModel switches BASE_URL between the debug and normal bases and rebuilds every URL. It
 * must be called before a URL is read for the switch to affect that read.
 */
package com.elnenor.janelogin;

public class JaneKeyConstant {

    /**
     * Key under which launchers store their argument bundle; JaneBindActivity.actionStart uses it,
     * and the activities read the same "data" key.
     */
    public static final String BASE_DATA = "data";
    /**
     * Bundle key for the background bitmap passed by actionStart.
     */
    public static final String GAUSS_PICTURE = "background";
    /**
     * Not final, so setModel can switch it; it starts equal to BASE_URL_NORMAL.
     */
    public static String BASE_URL = "http://open.login-service.example/jane/biz/prod";
    public static final String BASE_URL_DEBUG = "http://beta.login-service.example/beauty/app/api/jane/biz/beta";//内网环境
    public static final String BASE_URL_NORMAL = "http://open.login-service.example/jane/biz/prod";//外网环境
    //登录
    public static String JANE_LOGIN_URL = BASE_URL + "/api/public/index.php?r=OAuth/Login";
    //手机短信
    public static String JANE_GET_AUTH_CODE_URL = BASE_URL + "/api/public/index.php?r=MessageVerify/SendSmsVerifyCode";
    //检验验证码
    public static String JANE_CHECK_AUTH_CODE_URL = BASE_URL + "/api/public/index.php?r=MessageVerify/CheckSmsVerifyCode";
    //注册
    public static String JANE_REGISTER_URL = BASE_URL + "/api/public/index.php?r=OAuth/Register";
    //重置密码
    public static String JANE_RESET_PWD_URL = BASE_URL + "/api/public/index.php?r=OAuth/Forget";
    //完善个人信息
    public static String JANE_COMPLETE_USER_INFO_URL = BASE_URL + "/api/public/index.php?r=OAuth/RegisterUserInfo";
    //绑定手机号码
    public static String JANE_LOGIN_BIND_PHONE_URL = BASE_URL + "/api/public/index.php?r=OAuth/BindMobile";
    //第三方登录
    public static String JANE_LOGIN_THIRD_LOGIN_URL = BASE_URL + "/api/public/index.php?r=TPOAuth/Auth";


    /**
     * Purpose flags sent with SMS requests; JANE_FLAG_BIND is the one the bind screens pass.
     */
    public static final String JANE_FLAG_REGISTER = "register";

    public static final String JANE_FLAG_BIND = "bind_mobile";

    public static final String JANE_FLAG_FIND = "find";
    public static final String WEBURL_USERDEAL = "http://www.login-service.example/jianpin/wap/user_agreement.php";

    /**
     * Every derived URL is reassigned because its first value was concatenated once at class load.
     * For debug true, JANE_LOGIN_URL becomes BASE_URL_DEBUG followed by the OAuth/Login path.
     */
    public static void setModel(boolean debug) {
        BASE_URL = debug ? BASE_URL_DEBUG : BASE_URL_NORMAL;
        JANE_LOGIN_URL = BASE_URL + "/api/public/index.php?r=OAuth/Login";
        JANE_GET_AUTH_CODE_URL = BASE_URL + "/api/public/index.php?r=MessageVerify/SendSmsVerifyCode";
        JANE_CHECK_AUTH_CODE_URL = BASE_URL + "/api/public/index.php?r=MessageVerify/CheckSmsVerifyCode";
        JANE_REGISTER_URL = BASE_URL + "/api/public/index.php?r=OAuth/Register";
        JANE_RESET_PWD_URL = BASE_URL + "/api/public/index.php?r=OAuth/Forget";
        JANE_COMPLETE_USER_INFO_URL = BASE_URL + "/api/public/index.php?r=OAuth/RegisterUserInfo";
        JANE_LOGIN_BIND_PHONE_URL = BASE_URL + "/api/public/index.php?r=OAuth/BindMobile";
        JANE_LOGIN_THIRD_LOGIN_URL = BASE_URL + "/api/public/index.php?r=TPOAuth/Auth";
    }
}
