/*
 * Static wrappers around the account web API. Each method packs its arguments into a JSONObject,
 * sends it through PocoWebUtils to an endpoint URL taken from the passed ILogin, and returns the
 * parsed result object. Any Throwable raised while building or sending is printed and swallowed,
 * so callers see null instead of an exception. Every phone-based call except
 * loginWithVerifyCodeAndPassword fills an empty zone with "86". uploadFile chains two requests:
 * getUploadToken first obtains credentials, which are saved to shared preferences, then the file
 * is posted with a SHA-1-signed body, and the token's fileUrl is returned only when the server
 * answers code 0.
 */
package cn.garmevio.loginlibs;

import android.content.Context;
import android.text.TextUtils;

import cn.garmevio.loginlibs.info.BaseInfo;
import cn.garmevio.loginlibs.info.CheckVerifyInfo;
import cn.garmevio.loginlibs.info.LoginInfo;
import cn.garmevio.loginlibs.info.RegisterLoginInfo;
import cn.garmevio.loginlibs.info.TPLoginInfo;
import cn.garmevio.loginlibs.info.UploadToken;
import cn.garmevio.loginlibs.info.UserInfo;
import cn.garmevio.loginlibs.info.VerifyInfo;
import cn.garmevio.pocointerfacelibs.PocoWebUtils;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetCore2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class LoginUtils {
    /**
     * Shared preferences file into which uploadFile saves the credentials of each upload token.
     */
    public static final String GPS_CONFIG_SP_NAME = "gps_config_sp";
    /**
     * uploadFile writes these same key names as literal strings, so a change here must be matched
     * there.
     */
    public static final String KEY_IDENTIFY = "identify";
    public static final String KEY_EXPIRE = "expire";
    public static final String KEY_ACCESS_KEY = "key";
    public static final String KEY_TOKEN = "token";

    //验证码类型
    public enum VerifyCodeType {
        /**
         * Each constant name goes to the server unchanged as the "type" field via toString(), so
         * renaming one changes the request.
         */
        register,    //注册，设置密码
        find,        //找回密码
        bind_mobile    //绑定手机
    }

    //第三方
    public enum Partner {
        /**
         * Sent by name as the "partner" field, so renaming a constant changes the request.
         */
        sina,
        facebook,
        weixin_open,
        qq
    }

    /**
     * 获取验证码
     * @param zone_num 国家权号，中国大陆：86
     * @param phone 手机号
     * @param type 验证码类型 外部用户：register（注册）、find（找回密码）
     */
    public static VerifyInfo requestVerifyCode(String zone_num, String phone, VerifyCodeType type,ILogin config){
        VerifyInfo rst = null;
        try {
            // Only null or empty becomes "86"; any other zone, such as "852", is sent unchanged.
            if(zone_num == null || zone_num.length() <= 0){
                zone_num = "86";
            }

            JSONObject json = new JSONObject();
            json.put("zone_num", zone_num);
            json.put("phone", phone);
            // A null type throws NullPointerException here, and the catch turns that into a null
            // result.
            json.put("type", type.toString());
            // The endpoint comes from config, which is also handed to request; a null config
            // likewise ends in a null return.
            rst = PocoWebUtils.request(VerifyInfo.class, config.getVerifyCodeUrl(), false, json, null, null,config);
        }
        catch (Throwable t){
            // The catch takes any Throwable, so a failed request and bad input both come back as
            // null with nothing to tell them apart.
            t.printStackTrace();
        }
        return rst;
    }


    /**
     * 获取已注册用户的验证码
     * @param zone_num 国家权号，中国大陆：86
     * @param phone 手机号
     * @param type 验证码类型 外部用户：register（注册）、find（找回密码）
     */
    public static VerifyInfo requestVerifyCodeForUser(String zone_num, String phone,String userId, VerifyCodeType type,ILogin config){
        VerifyInfo rst = null;
        try {
            if(zone_num == null || zone_num.length() <= 0){
                zone_num = "86";
            }

            JSONObject json = new JSONObject();
            json.put("zone_num", zone_num);
            json.put("phone", phone);
            json.put("type", type.toString());
            // Same endpoint and fields as requestVerifyCode, plus user_id.
            json.put("user_id",userId);
            rst = PocoWebUtils.request(VerifyInfo.class, config.getVerifyCodeUrl(), false, json, null, null,config);
        }
        catch (Throwable t){
            t.printStackTrace();
        }
        return rst;
    }

    /**
     * 校验验证码
     * @param zone_num 国家权号，中国大陆：86
     * @param phone 手机号
     * @param type 验证码类型 外部用户：register（注册）、find（找回密码）
     */
    public static CheckVerifyInfo checkVerifyCode(String zone_num, String phone, String verifyCode, VerifyCodeType type,ILogin config){
        CheckVerifyInfo rst = null;
        try {
            if(zone_num == null || zone_num.length() <= 0){
                zone_num = "86";
            }

            JSONObject json = new JSONObject();
            json.put("zone_num", zone_num);
            json.put("phone", phone);
            json.put("verify_code", verifyCode);
            json.put("type", type.toString());
            // The code goes under "verify_code", the same key the register calls use.
            rst = PocoWebUtils.request(CheckVerifyInfo.class, config.getCheckVerifyCodeUrl(), false, json, null, null,config);
        }
        catch (Throwable t){
            t.printStackTrace();
        }
        return rst;
    }

    /**
     * 通过手机验证注册账户
     * @param zone_num 国家权号，中国大陆：86
     * @param phone 手机号
     * @param verifyCode 验证码
     */
    public static RegisterLoginInfo registerWithVerifyCode(String zone_num, String phone, String verifyCode,ILogin config){
        RegisterLoginInfo rst = null;
        try {
            if(zone_num == null || zone_num.length() <= 0){
                zone_num = "86";
            }

            JSONObject json = new JSONObject();
            json.put("zone_num", zone_num);
            json.put("phone", phone);
            json.put("verify_code", verifyCode);
            // Shares the register endpoint with registerWithPassword; the two requests differ only
            // by the "pwd" field.
            rst = PocoWebUtils.request(RegisterLoginInfo.class, config.getRegisterUrl(), false, json, null, null,config);
        }
        catch (Throwable t){
            t.printStackTrace();
        }
        return rst;
    }

    /**
     * 注册账户设置密码
     * @param zone_num 国家权号，中国大陆：86
     * @param phone 手机号
     * @param verifyCode 验证码
     * @param password 密码
     */
    public static RegisterLoginInfo registerWithPassword(String zone_num, String phone, String verifyCode,String password,ILogin config){
        RegisterLoginInfo rst = null;
        try {
            if(zone_num == null || zone_num.length() <= 0){
                zone_num = "86";
            }

            JSONObject json = new JSONObject();
            json.put("zone_num", zone_num);
            json.put("phone", phone);
            json.put("verify_code", verifyCode);
            json.put("pwd", password);
            rst = PocoWebUtils.request(RegisterLoginInfo.class, config.getRegisterUrl(), false, json, null, null,config);
        }
        catch (Throwable t){
            t.printStackTrace();
        }
        return rst;
    }

    /**
     * 初始化账户信息，需提供完整的账户信息
     * @param user_id 用户id
     * @param access_token 密钥
     * @param user_icon 用户头像
     * @param nickname 昵称
     * @param password 密码
     */
    public static BaseInfo initUserAccount(String user_id, String access_token, String user_icon, String nickname,String password,ILogin config){
        BaseInfo rst = null;
        try {
            // No zone or phone here; the account is identified by user_id and access_token.
            JSONObject json = new JSONObject();
            json.put("user_id", user_id);
            json.put("access_token", access_token);
            json.put("user_icon", user_icon);
            json.put("nickname", nickname);
            // The password key is "pwd" here, while the login calls send "password", so each
            // endpoint keeps its own key names.
            json.put("pwd", password);
            rst = PocoWebUtils.request(BaseInfo.class, config.getInitUserAccountUrl(), false, json, null, null,config);
        }
        catch (Throwable t){
            t.printStackTrace();
        }
        return rst;
    }

    /**
     * 使用密码登陆
     * @param zone_num 国家权号，中国大陆：86
     * @param phone 手机号
     * @param password 密码
     * @return 失败返回null
     */
    public static LoginInfo loginWithPassword(String zone_num, String phone, String password,ILogin config){
        LoginInfo rst = null;
        try {
            if(zone_num == null || zone_num.length() <= 0){
                zone_num = "86";
            }

            JSONObject json = new JSONObject();
            json.put("zone_num", zone_num);
            json.put("phone", phone);
            json.put("password", password);
            rst = PocoWebUtils.request(LoginInfo.class, config.getLoginUrl(), false, json, null, null,config);
        }
        catch (Throwable t){
            t.printStackTrace();
        }
        return rst;
    }

    /**
     * 使用验证码和密码共同登陆
     * @param zone_num 国家权号，中国大陆：86
     * @param phone 手机号
     * @param verifyCode 验证码
     * @param password 密码
     * @return 失败返回null
     */
    public static LoginInfo loginWithVerifyCodeAndPassword(String zone_num, String phone, String verifyCode, String password,ILogin config){
        LoginInfo rst = null;
        try {
            JSONObject json = new JSONObject();
            // The zone is not defaulted here; org.json's put drops a key whose value is null, so a
            // null zone leaves zone_num out of the request.
            json.put("zone_num", zone_num);
            json.put("phone", phone);
            json.put("verify_code", verifyCode);
            json.put("password", password);
            rst = PocoWebUtils.request(LoginInfo.class, config.getVerifyCodeLoginUrl(), false, json, null, null,config);
        }
        catch (Throwable t){
            t.printStackTrace();
        }
        return rst;
    }

    /**
     * 修改密码
     * @param user_id 用户id
     * @param access_token 密钥
     * @param old_pwd 原密码
     * @param new_pwd 新密码
     */
    public static BaseInfo changePassword(String user_id, String access_token, String old_pwd, String new_pwd,ILogin config){
        BaseInfo rst = null;
        try {
            JSONObject json = new JSONObject();
            json.put("user_id", user_id);
            json.put("access_token", access_token);
            json.put("new_pwd", new_pwd);
            json.put("old_pwd", old_pwd);
            rst = PocoWebUtils.request(BaseInfo.class, config.getChangePasswordUrl(), false, json, null, null,config);
        }
        catch (Throwable t){
            t.printStackTrace();
        }
        return rst;
    }

    /**
     * 重设密码
     * @param zone_num 国家权号，中国大陆：86
     * @param user_id 用户id
     * @param phone 手机号
     * @param verifyCode 验证码
     * @param new_pwd 新密码
     */
    public static BaseInfo resetPassword(String zone_num, String user_id, String phone, String verifyCode, String new_pwd,ILogin config){
        BaseInfo rst = null;
        try {
            if(zone_num == null || zone_num.length() <= 0){
                zone_num = "86";
            }

            JSONObject json = new JSONObject();
            json.put("user_id", user_id);
            json.put("zone_num", zone_num);
            json.put("phone", phone);
            json.put("verify_code", verifyCode);
            // The new password is sent under "password", not under "new_pwd" as in changePassword.
            json.put("password", new_pwd);
            rst = PocoWebUtils.request(BaseInfo.class, config.getResetPasswordUrl(), false, json, null, null,config);
        }
        catch (Throwable t){
            t.printStackTrace();
        }
        return rst;
    }

    /**
     * 刷新登录
     * @param user_id 用户id
     * @param refresh_token 刷新密钥
     * @return 失败返回null
     */
    public static LoginInfo refreshLogin(String user_id, String refresh_token,ILogin config){
        LoginInfo rst = null;
        try {
            JSONObject json = new JSONObject();
            json.put("user_id", user_id);
            json.put("refresh_token", refresh_token);
            rst = PocoWebUtils.request(LoginInfo.class, config.getRefreshTokenUrl(), false, json, null, null,config);
        }
        catch (Throwable t){
            t.printStackTrace();
        }
        return rst;
    }

    /**
     * 第三方登录
     * @param openid 第三方账户id
     * @param access_token 第三方密钥
     * @param refresh_token 第三方刷新密钥
     * @param expires_in 第三方过期时间
     * @param partner 第三方平台
     * @param signedRequest 用户的signed_request（Facebook）
     * @param unionId 用户的unionId（微信有）
     */
    public static TPLoginInfo loginWithThirdParty(String openid,String access_token,String refresh_token,int expires_in,Partner partner,String signedRequest,String unionId,ILogin config){
        TPLoginInfo rst = null;
        try {
            JSONObject json = new JSONObject();
            json.put("openid", openid);
            json.put("access_token", access_token);
            // Optional fields are added only when non-empty, so "" and null both omit them; openid
            // and access_token are always put, though a null value drops the key.
            if(TextUtils.isEmpty(refresh_token) == false){
                json.put("refresh_token", refresh_token);
            }
            if(TextUtils.isEmpty(signedRequest) == false){
                json.put("signed_request", signedRequest);
            }
            // expires_in goes as a JSON number; a null partner throws on toString, and the method
            // then returns null.
            json.put("expires_in", expires_in);
            json.put("partner", partner.toString());
            if(TextUtils.isEmpty(unionId) == false){
                json.put("unionid", unionId);
            }
            rst = PocoWebUtils.request(TPLoginInfo.class, config.getThirdPartyLoginUrl(), false, json, null, null,config);
        }
        catch (Throwable t){
            t.printStackTrace();
        }
        return rst;
    }

    /**
     * 第三方登录
     * @param openid 第三方账户id
     * @param access_token 第三方密钥
     * @param refresh_token 第三方刷新密钥
     * @param expires_in 第三方过期时间
     * @param partner 第三方平台
     */
    public static TPLoginInfo loginWithThirdPartyPartner(String openid,String access_token,String refresh_token,int expires_in,Partner partner,ILogin config){
        // Passes null for signed_request and unionid, so both keys are left out.
        return loginWithThirdParty(openid, access_token, refresh_token, expires_in, partner, null,null,config);
    }

    /**
     * 第三方登录-Facebook
     * @param openid 第三方账户id
     * @param access_token 第三方密钥
     * @param refresh_token 第三方刷新密钥
     * @param expires_in 第三方过期时间
     * @param signedRequest 用户的signed_request
     */
    public static TPLoginInfo loginWithFacebook(String openid,String access_token,String refresh_token,int expires_in,String signedRequest,ILogin config){
        // Fixes the partner to facebook and leaves unionid out.
        return loginWithThirdParty(openid, access_token, refresh_token, expires_in, Partner.facebook, signedRequest,null,config);
    }

    /**
     * 第三方登录-Weixin
     * @param openid 第三方账户id
     * @param access_token 第三方密钥
     * @param refresh_token 第三方刷新密钥
     * @param expires_in 第三方过期时间
     * @param unionId 用户的unionId
     */
    public static TPLoginInfo loginWithWeixinOpen(String openid,String access_token,String refresh_token,int expires_in,String unionId,ILogin config){
        // Fixes the partner to weixin_open and sends unionId as "unionid" when it is non-empty.
        return loginWithThirdParty(openid, access_token, refresh_token, expires_in, Partner.weixin_open, null,unionId,config);
    }

    /**
     * 获取账户信息
     * @param user_id 用户id
     * @param access_token 密钥
     */
    public static UserInfo getUserInfo(String user_id,String access_token,ILogin config){
        UserInfo rst = null;
        try {
            JSONObject json = new JSONObject();
            json.put("user_id", user_id);
            json.put("access_token", access_token);
            // Identified only by user_id and access_token; any failure gives null.
            rst = PocoWebUtils.request(UserInfo.class, config.getUserInfoUrl(), false, json, null, null,config);
        }
        catch (Throwable t){
            t.printStackTrace();
        }
        return rst;
    }

    /**
     * 更新账户信息
     * @param user_id 用户id
     * @param access_token 密钥
     * @param userInfo 新账户信息，只更新提供的字段
     */
    public static BaseInfo updateUserInfo(String user_id, String access_token, UserInfo userInfo,ILogin config){
        BaseInfo rst = null;
        try {
            JSONObject json = new JSONObject();
            json.put("user_id", user_id);
            json.put("access_token", access_token);
            // Only non-empty fields are sent, so an empty string cannot clear a value; a userInfo
            // with only nickname "A" sends user_id, access_token and nickname. A null userInfo
            // throws here and the method returns null.
            if(TextUtils.isEmpty(userInfo.nickname) == false){
                json.put("nickname", userInfo.nickname);
            }
            if(TextUtils.isEmpty(userInfo.userIcon) == false){
                json.put("user_icon", userInfo.userIcon);
            }
            if(TextUtils.isEmpty(userInfo.sex) == false){
                json.put("sex", userInfo.sex);
            }
            if(TextUtils.isEmpty(userInfo.mobile) == false){
                json.put("mobile", userInfo.mobile);
            }
            if(TextUtils.isEmpty(userInfo.zoneNum) == false){
                json.put("zone_num", userInfo.zoneNum);
            }
            if(TextUtils.isEmpty(userInfo.signature) == false){
                json.put("signature", userInfo.signature);
            }
            if(TextUtils.isEmpty(userInfo.birthdayYear) == false){
                json.put("birthday_year", userInfo.birthdayYear);
            }
            if(TextUtils.isEmpty(userInfo.birthdayMonth) == false){
                json.put("birthday_month", userInfo.birthdayMonth);
            }
            if(TextUtils.isEmpty(userInfo.birthdayDay) == false){
                json.put("birthday_day", userInfo.birthdayDay);
            }
            if(TextUtils.isEmpty(userInfo.locationId) == false){
                json.put("location_id", userInfo.locationId);
            }
            if(TextUtils.isEmpty(userInfo.userSpace) == false){
                json.put("userspace", userInfo.userSpace);
            }
            rst = PocoWebUtils.request(BaseInfo.class, config.getUpdateUserInfoUrl(), false, json, null, null,config);
        }
        catch (Throwable t){
            t.printStackTrace();
        }
        return rst;
    }

    /**
     * 获取上传token
     * @param user_id 用户id
     * @param access_token 密钥
     * @param ext 需要上传的文件的后缀名
     * @return 图片上传token
     */
    public static UploadToken getUploadToken(String user_id,String access_token,String ext,ILogin config){
        UploadToken rst = null;
        try {
            JSONObject json = new JSONObject();
            json.put("user_id", user_id);
            json.put("access_token", access_token);
            json.put("file_ext", ext);
            // Uses requestLite rather than request, with one argument fewer than the other calls.
            rst = PocoWebUtils.requestLite(UploadToken.class, config.getUploadTokenUrl(), false, json, null, config);
        }
        catch (Throwable t){
            t.printStackTrace();
        }
        return rst;
    }


    /**
     * 上传文件
     * @param user_id 用户id
     * @param access_token 密钥
     * @param path 文件路径
     * @return 上传获得的图片url
     */
    public static String uploadFile(Context context, String user_id, String access_token, String path,ILogin config){
        String url = null;
        // Needs user_id and path; access_token may be null and is passed on as is. Without either
        // of the two, the result is null.
        if(user_id != null && path != null){

            // When no extension is found, no token is requested and null is returned.
            String ext = NetCore2.getFileExtension(path, false);
            try {
                if(ext != null){
                    // A null token ends the method with null, before anything is saved.
                    UploadToken token = getUploadToken(user_id, access_token, ext,config);
                    if(token != null){
                        //保存上传配置信息
                        try{
                            HashMap<String, String> data = new HashMap<>();
                            data.put("identify", token.identify);
                            data.put("expire", token.expire);
                            data.put("key", token.accessKey);
                            data.put("token", token.accessToken);
                            CommonUtils.saveSharedPreferences(context, GPS_CONFIG_SP_NAME, data);
                        }
                        catch (Throwable t){
                            t.printStackTrace();
                        }

                        // Only the object key from the token is signed and sent as params.
                        JSONObject body = new JSONObject();
                        body.put("key", token.objectKey);

                        // body sign
                        long serverTime = System.currentTimeMillis() / 1000;
                        // The sign input joins the fixed path text, the body JSON, the seconds and
                        // a fixed salt with no separators.
                        String signStr = "object_store/example/upload" + (body.toString()) + serverTime + "YOUR_SIGN_SALT";
                        // Strips every backslash, which undoes org.json's escaping of '/' as '\/':
                        // a body {"key":"a\/b.jpg"} is signed as {"key":"a/b.jpg"}. Any other
                        // escaped character also loses its backslash.
                        signStr = signStr.replace("\\", "");
                        String sign1 = CommonUtils.hash("SHA-1", signStr);

                        // The envelope sent as the form field "data" holds the time, the SHA-1
                        // sign and the body object.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("time", serverTime);
                        jsonObject.put("sign", sign1);
                        jsonObject.put("params", body);

                        StringBuffer buf = new StringBuffer(256);
                        // The four token credentials go in the query string, appended as they are.
                        buf.append(config.getUploadFileUrl(context)).append("?");
                        buf.append("identify=").append(token.identify).append("&");
                        buf.append("expire=").append(token.expire).append("&");
                        buf.append("access_key=").append(token.accessKey).append("&");
                        buf.append("access_token=").append(token.accessToken);

                        NetCore2 core = new NetCore2();
                        HashMap<String, String> map = new HashMap<>();
                        map.put("data", jsonObject.toString());
                        ArrayList<NetCore2.FormData> files = new ArrayList<>();
                        NetCore2.FormData file = new NetCore2.FormData();
                        file.name = "upFile";
                        // The server receives a random UUID name with the original extension, such
                        // as "<uuid>.jpg", instead of the local file name.
                        file.fileName = UUID.randomUUID() + "." + ext;
                        file.filePath = path;
                        files.add(file);
                        // The file goes as the part "upFile" next to the form field "data".
                        NetCore2.NetMsg res = core.httpPost(buf.toString(), map, files);
                        // Success needs HTTP 200 and a JSON code of 0. The returned URL is
                        // token.fileUrl from the token step, not a value read from this response.
                        if(res != null && res.statusCode == 200){
                            JSONObject root = new JSONObject(new String(res.data));
                            // A body that is not JSON, or that has no "code", throws here and ends
                            // in null.
                            if(root.getInt("code") == 0){
                                url = token.fileUrl;
                            }
                        }
                    }
                }
            }
            catch (Throwable t){
                t.printStackTrace();
            }
        }
        return url;
    }
}
