/*
 * Holds process-wide login settings as static fields. setFullUrl turns a dotted version name into
 * an integer, and that integer chooses which set of endpoint URLs to build on the debug or
 * production base. The URL fields stay null until setFullUrl runs, which LoginConfig's constructor
 * does. HttpRequest then compares request URLs against USER_LOGIN_ACTION and GET_USER_INFO_URL and
 * checks INT_VERSION against PHONE_ENCRYPTION_VERSION. Every field is mutable global state, so a
 * later setFullUrl call overwrites all URLs.
 */
package com.elnenor.beautyaccount;

import android.text.TextUtils;

public class LoginConstant {

    /**
     * The version name with its dots removed, parsed as an integer; it is 0 until setFullUrl runs.
     */
    public static int INT_VERSION;
    public static final int PASSWORD_ENCRYPTION_VERSION = 102;
    public static final int PHONE_ENCRYPTION_VERSION = 103;
    /**
     * Envelope key holding the payload that HttpRequest hands to listeners.
     */
    public static final String BASE_DATA = "data";

    public static final String FLAG_REGISTER = "register";
    public static final String FLAG_BIND = "bind_mobile";
    public static final String FLAG_FIND = "find";
    public static final String GAUSS_PICTURE = "background";
    /**
     * Starts as the production base and is replaced by setFullUrl with BASE_URL_DEV or
     * BASE_URL_PROD.
     */
    public static String loginBaseUrl = "https://openapi.account.example/services";

    public static String LOGIN_URL;

    public static String REGISTER_USERINFO_URL;
    public static String FORGET_PWD_URL;

    public static String BIND_PHONE_URL;
    public static String UPDATE_USER_INFO_URL;
    public static String SEND_SMS_VERIFYCODE;
    public static String CHECK_SMS_VERIFYCODE;
    public static String REGISTER_URL;
    public static String GET_USER_INFO_URL;
    public static String THIRD_LOGIN_URL;
    public static String UPLOAD_PIC_LIMIT_ONE;

    public static boolean isDebug;
    public static final String BASE_URL_PROD = "https://openapi.account.example/services";
    public static final String BASE_URL_DEV = "http://member.dev.account.example/services";
    public static String REFRESH_TOKEN_URL;
    /**
     * HttpRequest compares request URLs with this value; a reply to a matching request is
     * delivered whole rather than as its "data" object.
     */
    public static String USER_LOGIN_ACTION;
    public static String CHANGE_PASSWORD_URL;
    public static String SEND_SMS_VERIFYCODE_FOR_BIND_PHONE;
    public static String appName;
    public static String version;
    public static String deviceId;

    public static void setFullUrl(String versionName, boolean isDebug) {
        // isDebug here is the parameter, which LoginConfig passes from LoginConstant.isDebug after
        // setting that field.
        loginBaseUrl = isDebug ? BASE_URL_DEV : BASE_URL_PROD;
        // Dots are dropped, not used to split: "1.0.3" becomes 103, "1.0.4" becomes 104 and
        // "1.10.0" becomes 1100. A name with anything but digits left, such as "1.0.3-beta", makes
        // Integer.valueOf throw NumberFormatException.
        String version = versionName.replace(".","");
        INT_VERSION = Integer.valueOf(version);
        // The two app names listed here skip the version check and always get the encryption
        // endpoints of the final else. INT_VERSION is still parsed for them and still decides
        // phone handling in HttpRequest.
        if (!TextUtils.equals(appName, "jianpin_app_android") && !TextUtils.equals(appName, "beauty_camera_android")) {
            // The bounds equal PASSWORD_ENCRYPTION_VERSION and PHONE_ENCRYPTION_VERSION, so only
            // exactly 103 lands here. It gets "Security" endpoints for login, registration info,
            // password reset, phone binding and profile update, while SMS, registration and user
            // info keep their plain paths.
            if (INT_VERSION > 102 && INT_VERSION <= 103) {
                LOGIN_URL = loginBaseUrl + "/member/product/doLoginByPhoneSecurity";
                REGISTER_USERINFO_URL = loginBaseUrl + "/member/product/registerUserInfoSecurity";
                FORGET_PWD_URL = loginBaseUrl + "/member/product/forgetPasswordSecurity";
                BIND_PHONE_URL = loginBaseUrl + "/member/product/bindPhoneSecurity";
                UPDATE_USER_INFO_URL = loginBaseUrl + "/member/product/updateUserInfoSecurity";
                SEND_SMS_VERIFYCODE = loginBaseUrl + "/member/product/sendSmsVerifyCode";
                CHECK_SMS_VERIFYCODE = loginBaseUrl + "/member/product/checkSmsVerifyCode";
                REGISTER_URL = loginBaseUrl + "/member/product/doRegisterByPhone";
                GET_USER_INFO_URL = loginBaseUrl + "/member/product/getUserInfo";
                // This URL and the five after it are the same in every branch.
                LoginConstant.THIRD_LOGIN_URL = loginBaseUrl + "/member/product/partnerDoLogin";
                LoginConstant.UPLOAD_PIC_LIMIT_ONE = loginBaseUrl + "/member/file/uploadPicLimitOne";
                LoginConstant.REFRESH_TOKEN_URL = loginBaseUrl + "/member/product/refreshToken";
                LoginConstant.USER_LOGIN_ACTION = loginBaseUrl + "/member/product/userLoginAction";
                LoginConstant.CHANGE_PASSWORD_URL = loginBaseUrl + "/member/product/changePassword";
                LoginConstant.SEND_SMS_VERIFYCODE_FOR_BIND_PHONE = loginBaseUrl + "/member/product/sendSmsVerifyCodeForBindPhone";
            } else if (INT_VERSION > 103) {
                LOGIN_URL = loginBaseUrl + "/member/product/doLoginByPhoneEncryption";
                REGISTER_USERINFO_URL = loginBaseUrl + "/member/product/registerUserInfoSecurity";
                FORGET_PWD_URL = loginBaseUrl + "/member/product/forgetPasswordEncryption";
                BIND_PHONE_URL = loginBaseUrl + "/member/product/bindPhoneEncryption";
                UPDATE_USER_INFO_URL = loginBaseUrl + "/member/product/updateUserInfoSecurity";
                SEND_SMS_VERIFYCODE = loginBaseUrl + "/member/product/sendSmsVerifyCodeEncryption";
                CHECK_SMS_VERIFYCODE = loginBaseUrl + "/member/product/checkSmsVerifyCodeEncryption";
                REGISTER_URL = loginBaseUrl + "/member/product/doRegisterByPhoneEncryption";
                GET_USER_INFO_URL = loginBaseUrl + "/member/product/getUserInfoEncryption";
                LoginConstant.THIRD_LOGIN_URL = loginBaseUrl + "/member/product/partnerDoLogin";
                LoginConstant.UPLOAD_PIC_LIMIT_ONE = loginBaseUrl + "/member/file/uploadPicLimitOne";
                LoginConstant.REFRESH_TOKEN_URL = loginBaseUrl + "/member/product/refreshToken";
                LoginConstant.USER_LOGIN_ACTION = loginBaseUrl + "/member/product/userLoginAction";
                LoginConstant.CHANGE_PASSWORD_URL = loginBaseUrl + "/member/product/changePassword";
                LoginConstant.SEND_SMS_VERIFYCODE_FOR_BIND_PHONE = loginBaseUrl + "/member/product/sendSmsVerifyCodeForBindPhone";
            } else {
                LOGIN_URL = loginBaseUrl + "/member/product/doLoginByPhone";
                REGISTER_USERINFO_URL = loginBaseUrl + "/member/product/registerUserInfo";
                FORGET_PWD_URL = loginBaseUrl + "/member/product/forgetPassword";
                BIND_PHONE_URL = loginBaseUrl + "/member/product/bindPhone";
                UPDATE_USER_INFO_URL = loginBaseUrl + "/member/product/updateUserInfo";
                SEND_SMS_VERIFYCODE = loginBaseUrl + "/member/product/sendSmsVerifyCode";
                CHECK_SMS_VERIFYCODE = loginBaseUrl + "/member/product/checkSmsVerifyCode";
                REGISTER_URL = loginBaseUrl + "/member/product/doRegisterByPhone";
                GET_USER_INFO_URL = loginBaseUrl + "/member/product/getUserInfo";
                LoginConstant.THIRD_LOGIN_URL = loginBaseUrl + "/member/product/partnerDoLogin";
                LoginConstant.UPLOAD_PIC_LIMIT_ONE = loginBaseUrl + "/member/file/uploadPicLimitOne";
                LoginConstant.REFRESH_TOKEN_URL = loginBaseUrl + "/member/product/refreshToken";
                LoginConstant.USER_LOGIN_ACTION = loginBaseUrl + "/member/product/userLoginAction";
                LoginConstant.CHANGE_PASSWORD_URL = loginBaseUrl + "/member/product/changePassword";
                LoginConstant.SEND_SMS_VERIFYCODE_FOR_BIND_PHONE = loginBaseUrl + "/member/product/sendSmsVerifyCodeForBindPhone";
            }

        } else {
            // Same URL set as the INT_VERSION > 103 branch.
            LOGIN_URL = loginBaseUrl + "/member/product/doLoginByPhoneEncryption";
            REGISTER_USERINFO_URL = loginBaseUrl + "/member/product/registerUserInfoSecurity";
            FORGET_PWD_URL = loginBaseUrl + "/member/product/forgetPasswordEncryption";
            BIND_PHONE_URL = loginBaseUrl + "/member/product/bindPhoneEncryption";
            UPDATE_USER_INFO_URL = loginBaseUrl + "/member/product/updateUserInfoSecurity";
            SEND_SMS_VERIFYCODE = loginBaseUrl + "/member/product/sendSmsVerifyCodeEncryption";
            CHECK_SMS_VERIFYCODE = loginBaseUrl + "/member/product/checkSmsVerifyCodeEncryption";
            REGISTER_URL = loginBaseUrl + "/member/product/doRegisterByPhoneEncryption";
            GET_USER_INFO_URL = loginBaseUrl + "/member/product/getUserInfoEncryption";
            LoginConstant.THIRD_LOGIN_URL = loginBaseUrl + "/member/product/partnerDoLogin";
            LoginConstant.UPLOAD_PIC_LIMIT_ONE = loginBaseUrl + "/member/file/uploadPicLimitOne";
            LoginConstant.REFRESH_TOKEN_URL = loginBaseUrl + "/member/product/refreshToken";
            LoginConstant.USER_LOGIN_ACTION = loginBaseUrl + "/member/product/userLoginAction";
            LoginConstant.CHANGE_PASSWORD_URL = loginBaseUrl + "/member/product/changePassword";
            LoginConstant.SEND_SMS_VERIFYCODE_FOR_BIND_PHONE = loginBaseUrl + "/member/product/sendSmsVerifyCodeForBindPhone";
        }
    }
}
