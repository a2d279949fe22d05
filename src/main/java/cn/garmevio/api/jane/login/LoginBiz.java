/*
 * Sends account requests to a remote service and turns the replies into LoginInfo, UserInfo,
 * BaseResponseInfo, CreditInfo, AliyunInfo or BeautyIdToPocoIdInfo objects. Blocking methods take
 * one of two paths: build a JSONObject and post it with ServerJsonUtil.requestPost, then decode
 * the reply with the entity's decode method; or build a string with RequestParam, run an OkHttp
 * Call from HttpRequestSync against a LoginConstant URL, and convert the body through HzLoginInfo
 * or HzUserInfo. Short overloads read url, version and appKey from the APIConfig singleton and
 * delegate. Asynchronous variants either run the blocking overload on a new thread and deliver
 * through an optional Handler, or pass a CallbackListener wrapped by CallbackListenerProxy to
 * HttpRequest. The class has no fields, so calls share no state.
 */
package cn.garmevio.api.jane.login;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.garmevio.api.jane.login.entity.AliyunInfo;
import cn.garmevio.api.jane.login.entity.BeautyIdToPocoIdInfo;
import cn.garmevio.api.jane.login.entity.CreditInfo;
import cn.garmevio.api.jane.login.entity.LoginInfo;
import cn.garmevio.api.jane.login.entity.UserInfo;
import cn.garmevio.api.jane.login.hangzhou.CallbackListenerProxy;
import cn.garmevio.api.jane.login.hangzhou.HzLoginInfo;
import cn.garmevio.api.jane.login.hangzhou.HzUserInfo;
import cn.garmevio.api.jane.v1.APIConfig;
import cn.garmevio.api.jane.v1.BaseResponseInfo;
import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.api.jane.v1.RequestTask;
import cn.garmevio.api.jane.v1.util.ServerJsonUtil;
import cn.garmevio.api.jane.v1.util.Utils;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetCore2;
import cn.garmevio.tianutils.NetState;

import com.elnenor.beautyaccount.CallbackListener;
import com.elnenor.beautyaccount.HttpRequest;
import com.elnenor.beautyaccount.HttpRequestSync;
import com.elnenor.beautyaccount.LoginConstant;
import com.elnenor.beautyaccount.RequestParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Every member is static and the class declares no fields, so callers never create or configure an
 * instance; endpoints and keys come from APIConfig or LoginConstant on each call.
 */
public class LoginBiz
{
    /***************************************************** 同步方法 *****************************************************/

    /**
     * 杭州用户注册接口
     * @param zoneNum 国家区号
     * @param phone 手机号
     * @param verifyCode 注册验证码
     * @return
     * @see LoginInfo
     */
    public static LoginInfo register(String zoneNum, String phone, String verifyCode)
    {
        // Reads the registration URL, version and appKey from the APIConfig singleton at call
        // time, so a config change takes effect on the next call without restarting anything.
        APIConfig config = APIConfig.getInstance();
        return register(config.getRegisterUrl(), config.getVersion(), config.getAppKey(), zoneNum, phone, verifyCode);
    }

    /**
     * 杭州用户注册接口
     * @param url url链接
     * @param version 版本
     * @param appKey appKey
     * @param zoneNum 国家区号
     * @param phone 手机号
     * @param verifyCode 注册验证码
     * @return
     * @see LoginInfo
     */
    public static LoginInfo register(String url, String version, String appKey, String zoneNum, String phone, String verifyCode)
    {
        // Stays null when the HTTP status is not successful. The caller then gets null, as
        // distinct from the mCode -1 object built when an exception is thrown.
        LoginInfo info = null;
        // The RequestParam string is built from zone, phone and verify code, with null passed in
        // the third position; only these values reach the request body.
        String param = RequestParam.registerParam(zoneNum,phone, null, verifyCode);
        // The request goes to LoginConstant.REGISTER_URL through the shared HttpRequestSync
        // instance, and execute() below blocks the calling thread, so this overload must not run
        // on the main thread.
        Call requestCall = HttpRequestSync.getInstance().postRequest(LoginConstant.REGISTER_URL, param);
        try {
            Response response = requestCall.execute();
            if(response.isSuccessful()) {
                // The body can be read only once, so it is converted right away by
                // HzLoginInfo.transformProtocol into the common LoginInfo shape.
                String result = response.body().string();
                info = HzLoginInfo.transformProtocol(result);
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception (network, body read or conversion) becomes a LoginInfo with mCode -1,
            // so the caller can tell a thrown failure from a plain non-success status, which
            // returns null.
            info = new LoginInfo();
            info.mCode = -1;
        }
        return info;
    }

    /**
     * 注册用户信息
     * @param user_id 用户ID
     * @param access_token 用户access_token
     * @param user_icon 用户头像地址(可空)
     * @param nickname 用户昵称
     * @param pwd 密码
     * @return
     * @see BaseResponseInfo
     */
    public static BaseResponseInfo registerUserInfo(String user_id, String access_token, String user_icon, String nickname, String pwd)
    {
        APIConfig config = APIConfig.getInstance();
        return registerUserInfo(config.getRegisterUserInfoUrl(), config.getVersion(), config.getAppKey(), user_id, access_token, user_icon, nickname, pwd);
    }

    /**
     * 注册用户信息
     * @param url url链接
     * @param version 版本
     * @param appKey appKey
     * @param user_id 用户ID
     * @param access_token 用户access_token
     * @param user_icon 用户头像地址(可空)
     * @param nickname 用户昵称
     * @param pwd 密码
     * @return
     * @see BaseResponseInfo
     */
    public static BaseResponseInfo registerUserInfo(String url, String version, String appKey, String user_id, String access_token, String user_icon, String nickname, String pwd)
    {
        // Fields are put one at a time inside the try. If a put throws, the keys added before it
        // are still posted, because requestPost runs after the catch either way.
        JSONObject jo = new JSONObject();
        try
        {
            jo.put("user_id", user_id);
            jo.put("access_token", access_token);
            jo.put("user_icon", user_icon);
            jo.put("nickname", nickname);
            jo.put("pwd", pwd);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        // The blocking post goes to the url passed in, signed with version and appKey. The raw
        // reply string goes straight to decodeBaseResponseInfo, with no null check here.
        String json = ServerJsonUtil.requestPost(url, version, appKey, jo);
        return BaseResponseInfo.decodeBaseResponseInfo(json);
    }

    /**
     * 美人ID登录接口
     * @param zoneNum
     * @param phone
     * @param password
     * @return
     * @see LoginInfo
     */
    public static LoginInfo login(String zoneNum, String phone, String password)
    {
        APIConfig config = APIConfig.getInstance();
        return login(config.getLoginUrl(), config.getVersion(), config.getAppKey(), zoneNum, phone, password);
    }

    /**
     * 美人ID登录接口
     * @param url
     * @param version
     * @param appKey
     * @param zoneNum
     * @param phone
     * @param password
     * @return
     * @see LoginInfo
     */
    public static LoginInfo login(String url, String version, String appKey, String zoneNum, String phone, String password)
    {
        //登录
        JSONObject jo = new JSONObject();
        try
        {
            // An empty or null zone code defaults to "86". For example, null or "" sends "86",
            // while "852" is sent unchanged.
            jo.put("zone_num", (zoneNum == null || zoneNum.length() <= 0)? "86" : zoneNum);
            jo.put("phone", phone);
            jo.put("password", password);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        // LoginInfo.decodeLoginInfo gets the raw reply, so how a null or malformed reply is
        // handled depends entirely on that decoder.
        String json = ServerJsonUtil.requestPost(url, version, appKey, jo);
        return LoginInfo.decodeLoginInfo(json);
    }

    /**
     * 用户忘记密码后重置密码
     * @param zoneNum
     * @param phone
     * @param verifyCode
     * @param password
     * @return
     * @see LoginInfo
     */
    public static LoginInfo resetPwdByVCode(String zoneNum, String phone, String verifyCode, String password)
    {
        APIConfig config = APIConfig.getInstance();
        return resetPwdByVCode(config.getForgetUrl(), config.getVersion(), config.getAppKey(), zoneNum, phone, verifyCode, password);
    }

    /**
     * 用户忘记密码后重置密码
     * @param url
     * @param version
     * @param appKey
     * @param zoneNum
     * @param phone
     * @param verifyCode
     * @param password
     * @return
     * @see LoginInfo
     */
    public static LoginInfo resetPwdByVCode(String url, String version, String appKey, String zoneNum, String phone, String verifyCode, String password)
    {
        JSONObject jo = new JSONObject();
        try
        {
            // Same zone default as login: a null or empty zoneNum becomes "86" before the reset
            // request is built.
            jo.put("zone_num", (zoneNum == null || zoneNum.length() <= 0)? "86" : zoneNum);
            jo.put("phone", phone);
            jo.put("verify_code", verifyCode);
            jo.put("password", password);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        String json = ServerJsonUtil.requestPost(url, version, appKey, jo);
        return LoginInfo.decodeLoginInfo(json);
    }

    /**
     * 修改用户美人ID登录密码（已登录状态）
     * @param user_id
     * @param access_token
     * @param oldPwd
     * @param newPwd
     * @return
     * @see BaseResponseInfo
     */
    public static BaseResponseInfo resetPwd(String user_id, String access_token, String oldPwd, String newPwd)
    {
        APIConfig config = APIConfig.getInstance();
        return resetPwd(config.getChangePasswordUrl(), config.getVersion(), config.getAppKey(), user_id, access_token, oldPwd, newPwd);
    }

    /**
     * 修改用户美人ID登录密码（已登录状态）
     * @param url
     * @param version
     * @param appKey
     * @param user_id
     * @param access_token
     * @param oldPwd
     * @param newPwd
     * @return
     * @see BaseResponseInfo
     */
    public static BaseResponseInfo resetPwd(String url, String version, String appKey, String user_id, String access_token, String oldPwd, String newPwd)
    {
        // Starts as null and is returned unchanged when the post yields no reply or decoding
        // throws, so callers must null-check the result.
        BaseResponseInfo info = null;

        JSONObject jo = new JSONObject();
        try
        {
            jo.put("user_id", user_id);
            jo.put("access_token", access_token);
            // The JSON keys are new_pwd and old_pwd, not the parameter names. Putting new before
            // old has no effect on the JSON object.
            jo.put("new_pwd", newPwd);
            jo.put("old_pwd", oldPwd);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        String json = ServerJsonUtil.requestPost(url, version, appKey, jo);
        // The null check and the try around decoding make this overload return null instead of
        // throwing. The register and verify overloads pass the reply to the decoder unguarded.
        if(json != null)
        {
            try
            {
                info = BaseResponseInfo.decodeBaseResponseInfo(json);
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }

        return info;
    }

    /**
     * 用户绑定手机号
     * @param url
     * @param version
     * @param appKey
     * @param user_id
     * @param zoneNum
     * @param phone
     * @param verifyCode
     * @param password
     * @return
     * @see BaseResponseInfo
     */
    public static BaseResponseInfo bindPhone(String url, String version, String appKey, String user_id, String zoneNum, String phone, String verifyCode, String password)
    {
        BaseResponseInfo info = null;

        JSONObject jo = new JSONObject();
        try
        {
            // The parameter itself is overwritten with the "86" default, so the value put under
            // zone_num is the defaulted one.
            zoneNum = (zoneNum == null || zoneNum.length() <= 0)? "86" : zoneNum;
            jo.put("user_id", user_id);
            jo.put("zone_num", zoneNum);
            jo.put("phone", phone);
            jo.put("verify_code", verifyCode);
            jo.put("password", password);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        // The reply is decoded only when not null, and decode errors are swallowed, so the result
        // is null on a missing or unreadable reply.
        String json = ServerJsonUtil.requestPost(url, version, appKey, jo);
        if(json != null)
        {
            try
            {
                info = BaseResponseInfo.decodeBaseResponseInfo(json);
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }

        return info;
    }

    /**
     * 更新access_token
     * @param user_id
     * @param access_token
     * @return
     */
    public static LoginInfo refreshAccessToken(String user_id, String access_token)
    {
        APIConfig config = APIConfig.getInstance();
        return refreshAccessToken(config.getRefreshTokenUrl(), config.getVersion(), config.getAppKey(), user_id, access_token);
    }

    /**
     * 更新access_token
     * @param user_id
     * @param access_token
     * @return
     */
    public static LoginInfo refreshAccessToken(String url, String version, String appKey, String user_id, String access_token) {
        // Long.valueOf runs outside the try, so a null or non-numeric user_id throws
        // NumberFormatException to the caller instead of returning null.
        String param = RequestParam.refreshTokenParam(Long.valueOf(user_id), access_token);
        Call requestCall = HttpRequestSync.getInstance().postRequest(LoginConstant.REFRESH_TOKEN_URL, param);
        // A null Call skips the request and falls through to return null.
        if (null != requestCall) {
            try {
                Response response = requestCall.execute();
                // On a successful status, the converted body is returned directly from inside the
                // try. Any other status falls to close() and then null.
                if(response.isSuccessful()) {
                    String result = response.body().string();
                    return HzLoginInfo.transformProtocol(result);
                }
                response.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Null covers three cases: a null Call, a non-success status, and any exception during
        // execute or conversion. No error object is built here, unlike the register overload.
        return null;
    }

    /**
     * 获取用户基本信息
     * @param user_id
     * @param access_token
     * @return
     */
    public static UserInfo getUserInfo(String user_id, String access_token)
    {
        APIConfig config = APIConfig.getInstance();
        return getUserInfo(config.getUserInfoUrl(),config.getVersion(),config.getAppKey(),user_id,access_token);
    }
    /**
     * 获取用户基本信息
     * @param url
     * @param version
     * @param appKey
     * @param user_id
     * @param access_token
     * @return
     */
    public static UserInfo getUserInfo(String url, String version, String appKey, String user_id, String access_token) {
        UserInfo info = null;
        // An empty id or token returns null at once, with no request made. The asynchronous
        // overload answers this case with an mCode -1 object instead.
        if(TextUtils.isEmpty(user_id) || TextUtils.isEmpty(access_token)) {
            return info;
        }
        // Same numeric precondition as the token refresh: user_id must parse as a long, or
        // NumberFormatException escapes this method.
        String param = RequestParam.getUserInfoParam(Long.valueOf(user_id), access_token);
        Call requestCall = HttpRequestSync.getInstance().postRequest(LoginConstant.GET_USER_INFO_URL, param);
        if(requestCall != null) {
            try {
                Response response = requestCall.execute();
                if(response.isSuccessful()) {
                    String result = response.body().string();
                    // The raw profile reply is written to the log under the HangzhouAccount tag
                    // before conversion, including whatever the service returns in the body.
                    PLog.tag("HangzhouAccount").print(result);
                    // transformData converts the body into UserInfo. If it throws, the catch below
                    // replaces the result with an mCode -1 object.
                    info = HzUserInfo.transformData(result);
                }
                response.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Exceptions map to mCode -1, while a non-success status leaves info null. Callers
                // therefore see null, a -1 object, or the converted profile.
                info = new UserInfo();
                info.mCode = -1;
            }
        }
        return info;
    }

    /**
     * 修改用户基本信息
     * @param user_id
     * @param access_token
     * @param info
     * @return
     */
    public static BaseResponseInfo updateUserInfo(String user_id, String access_token, UserInfo info) {
        APIConfig config = APIConfig.getInstance();
        return updateUserInfo(config.getHzUserInfoUrl(), config.getVersion(), config.getAppKey(), user_id, access_token, info);
    }

    /**
     * Builds the update body as a map. The token and id are always included, under accessToken and
     * userId. Each profile field is added only when TextUtils.isEmpty reports it non-empty, so
     * null or "" fields are left out of the request. info must not be null, because its fields are
     * read directly.
     */
    private static Map<String, Object> getUpdateUserInfoMap(String user_id, String access_token, UserInfo info) {
        Map<String, Object> map = new HashMap<>();
        map.put("accessToken", access_token);
        map.put("userId", user_id);
        // Map keys differ from the UserInfo field names: mAvatarUrl goes out as userIcon, mPhone
        // as mobile, and mIntroduce as signature.
        if (!TextUtils.isEmpty(info.mNickName))     map.put("nickname", info.mNickName);
        if (!TextUtils.isEmpty(info.mAvatarUrl))    map.put("userIcon", info.mAvatarUrl);
        if (!TextUtils.isEmpty(info.mSex))          map.put("sex", info.mSex);
        if (!TextUtils.isEmpty(info.mPhone))        map.put("mobile", info.mPhone);
        if (!TextUtils.isEmpty(info.mZoneNum))      map.put("zoneNum", info.mZoneNum);
        if (!TextUtils.isEmpty(info.mIntroduce))    map.put("signature", info.mIntroduce);
        // The birthday is sent as three separate keys, each omitted on its own. A UserInfo with
        // only mBirthdayYear set sends only birthdayYear.
        if (!TextUtils.isEmpty(info.mBirthdayYear))    map.put("birthdayYear", info.mBirthdayYear);
        if (!TextUtils.isEmpty(info.mBirthdayMonth)) map.put("birthdayMonth", info.mBirthdayMonth);
        if (!TextUtils.isEmpty(info.mBirthdayDay))      map.put("birthdayDay", info.mBirthdayDay);
        if (!TextUtils.isEmpty(info.mLocationId))      map.put("locationId", info.mLocationId);
        if (!TextUtils.isEmpty(info.mUserSpace))      map.put("userSpace", info.mUserSpace);
        return map;
    }

    /**
     * 修改用户基本信息
     * @param url
     * @param version
     * @param appKey
     * @param user_id
     * @param access_token
     * @return
     */
    public static BaseResponseInfo updateUserInfo(String url, String version, String appKey, String user_id, String access_token, UserInfo info) {
        // The map from getUpdateUserInfoMap is turned into the request string by
        // RequestParam.updateUserInfoParam. The same helper feeds the asynchronous overload, so
        // both send identical bodies.
        String param = RequestParam.updateUserInfoParam(getUpdateUserInfoMap(user_id, access_token, info));
        Call requestCall = HttpRequestSync.getInstance().postRequest(LoginConstant.UPDATE_USER_INFO_URL, param);
        if(null != requestCall) {
            try {
                Response response = requestCall.execute();
                // The response is closed before its status is checked. isSuccessful reads only the
                // status code already received, and the body is never parsed.
                response.close();
                if(response.isSuccessful()) {
                   // Success is judged from the HTTP status alone; any server-side result code in
                   // the body is not inspected.
                   return BaseResponseInfo.create(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A null Call, a non-success status and an exception all give create(false), so this
        // overload never returns null.
        return BaseResponseInfo.create(false);
    }


    /**
     * 触发积分接口
     * @param userId
     * @param actionId // 动作id
     * @param accessToken
     * @return
     */
    public static CreditInfo creditTrigger(String userId, String actionId, String accessToken)
    {
        APIConfig config = APIConfig.getInstance();
        return creditTrigger(config.getCreditTriggerUrl(), config.getVersion(), config.getAppKey(), userId, actionId, accessToken);
    }

    /**
     * 触发积分接口
     * @param url
     * @param version
     * @param appKey
     * @param userId
     * @param actionId // 动作id
     * @param accessToken
     * @return
     */
    public static CreditInfo creditTrigger(String url, String version, String appKey, String userId, String actionId, String accessToken)
    {
        // The credit body carries user_id, action_id and access_token. Reply handling, including a
        // null reply, is left to CreditInfo.decodeCreditInfo.
        JSONObject jo = new JSONObject();
        try
        {
            jo.put("user_id", userId);
            jo.put("action_id", actionId);
            jo.put("access_token", accessToken);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        String json = ServerJsonUtil.requestPost(url, version, appKey, jo);
        return CreditInfo.decodeCreditInfo(json);
    }

    //获取已安装的可触发积分的App
    public static String getInstalledCredit(Context context, String packageName2)
    {
        // Returns null when context is null or when no listed package is installed, never an empty
        // string.
        String credit = null;
        if(context != null)
        {
            ArrayList<String> credits = new ArrayList<String>();

            // A null packageName2 becomes "" so the equals checks below can run. With "" no
            // package is skipped, because none of the listed names equals "".
            if(packageName2 == null)
            {
                packageName2 = "";
            }

            // Each block checks one fixed package name, skips it when it matches packageName2, and
            // otherwise appends that package's code if Utils.isPackageInstalled reports it
            // present. The caller's own package therefore never appears in the result.
            if(!"my.beautyCamera".equals(packageName2))
            {
                if(Utils.isPackageInstalled(context, "my.beautyCamera"))
                {
                    credits.add("1008");
                }
            }
            if(!"cn.garmevio.jane".equals(packageName2))
            {
                if(Utils.isPackageInstalled(context, "cn.garmevio.jane"))
                {
                    credits.add("1009");
                }
            }
            if(!"cn.garmevio.janeplus".equals(packageName2))
            {
                if(Utils.isPackageInstalled(context, "cn.garmevio.janeplus"))
                {
                    credits.add("1012");
                }
            }
            if(!"my.PCamera".equals(packageName2))
            {
                if(Utils.isPackageInstalled(context, "my.PCamera"))
                {
                    credits.add("1013");
                }
            }
            if(!"cn.garmevio.pMix".equals(packageName2))
            {
                if(Utils.isPackageInstalled(context, "cn.garmevio.pMix"))
                {
                    credits.add("1014");
                }
            }
            if(!"cn.garmevio.BabyCamera".equals(packageName2))
            {
                if(Utils.isPackageInstalled(context, "cn.garmevio.BabyCamera"))
                {
                    credits.add("1015");
                }
            }
            if(!"cn.garmevio.interphoto2".equals(packageName2))
            {
                if(Utils.isPackageInstalled(context, "cn.garmevio.interphoto2"))
                {
                    credits.add("1053");
                }
            }
            if(!"com.garnefen.circle".equals(packageName2))
            {
                if(Utils.isPackageInstalled(context, "com.garnefen.circle"))
                {
                    credits.add("1054");
                }
            }

            // Codes are joined with commas in the order of the checks. For example, if only the
            // first and fourth checks succeed, credits is ["1008", "1013"] and the result is
            // "1008,1013".
            int count = credits.size();
            if(count > 0)
            {
                credit = credits.get(0);
                for (int i = 1; i < count; i++)
                {
                    // Builds the string by repeated concatenation starting from element 0, so no
                    // leading or trailing comma appears. A single match gives just that code.
                    credit = credit + "," + credits.get(i);
                }
            }
        }
        return credit;
    }
    /**
     * Uses APIConfig.getPackageName2() as the package to exclude, so the configured caller package
     * is left out of its own credit list.
     */
    public static String getInstalledCredit(Context context)
    {
        APIConfig config = APIConfig.getInstance();
        return getInstalledCredit(context, config.getPackageName2());
    }

    /**上传用户头像返回头像缩略图链接
     * @param context
     * @param userId //用户id
     * @param accessToken //token
     * @param filePath // 头像文件
     * @return  thumbUrl // 头像缩略图url
     */
    public static String uploadAvatarThumb(Context context, String userId, String accessToken, String filePath)
    {
        APIConfig config = APIConfig.getInstance();
        // Passes the token URL for this upload from config. The upload endpoint itself is chosen
        // inside the long overload from the network type.
        return uploadAvatarThumb(context, config.getBeautyOssTokenUrl(), config.getVersion(), config.getAppKey(), userId, accessToken, filePath);
    }

    /**上传用户头像返回头像缩略图链接
     * @param context
     * @param userId //用户id
     * @param accessToken //token
     * @param filePath // 头像文件
     * @return  thumbUrl // 头像缩略图url
     */
    public static String uploadAvatarThumb(Context context, String url, String version, String appKey, String userId, String accessToken, String filePath)
    {
        // Returns null unless every step succeeds: a null userId or filePath, a missing extension,
        // a non-200 code, a non-zero ret_code, a failed upload or any thrown exception all leave
        // it null.
        String thumbUrl = null;
        if(userId != null && filePath != null)
        {
            //get suffix of the file
            String end = NetCore2.getFileExtension(filePath, false);
            // With no extension, the method returns before any request. The extension is needed
            // both for file_ext and for the uploaded file name.
            if(end == null)
            {
                return null;
            }

            JSONObject jo = new JSONObject();
            try
            {
                jo.put("user_id", userId);
                jo.put("access_token", accessToken);
                jo.put("file_ext", end);

                // Step one posts the user id, token and extension to url to obtain upload
                // credentials. requestPost runs inside the try, so a null or non-JSON reply ends
                // in the catch and the result stays null.
                String json = ServerJsonUtil.requestPost(url, version, appKey, jo);
                JSONObject data = new JSONObject(json);
                int naCode = data.getInt("code");
                // Two result codes are checked in turn. The outer code must be 200 and the inner
                // data.ret_code must be 0; for example, code 200 with ret_code 5 stops here and
                // returns null.
                if(naCode == 200)
                {
                    JSONObject jobd = data.getJSONObject("data"); //这里返回有两个code 取"网络请求"之外的code
                    int ret_code = jobd.getInt("ret_code");
                    if(ret_code == 0)
                    {
                        JSONObject ret_data = jobd.getJSONObject("ret_data");

                        PLog.debug("uploadAvatarThumb: the avatar result json -> ret_data ==>> ");

                        // All six ret_data values are read with getString, which throws if any is
                        // missing. That jumps to the catch, so a partial credential set never
                        // leads to an upload.
                        String access_token = ret_data.getString("access_token");
                        String access_key = ret_data.getString("access_key");
                        String expire_in = ret_data.getString("expire_in");
                        String identify = ret_data.getString("identify");
                        String file_name = ret_data.getString("file_name"); //file name on the server
                        // file_url is what the method finally returns. It comes from this first
                        // reply, not from the upload response, which is checked only for its code.
                        String file_url = ret_data.getString("file_url"); //file url after upload

                        //upload avatar
                        JSONObject params1 = new JSONObject();
                        params1.put("key", file_name);
                        // The timestamp is in seconds, not milliseconds, and the same value is put
                        // under time below, so the signed string and the sent time use one number.
                        long timeMillis1 = System.currentTimeMillis() / 1000;
                        String storeName = "object_store/poco/upload";
                        String signKey = "<SIGN_KEY>";
                        // The signed string is the store name, then the params JSON text, then the
                        // seconds timestamp, then signKey, in that order. Changing the order or
                        // the JSON text changes the SHA-1 result.
                        String s = storeName + params1.toString() + timeMillis1 + signKey;
                        // Backslashes are removed before hashing, so any escape characters that
                        // JSONObject.toString puts into the params text are not part of the
                        // digested string.
                        String sign = CommonUtils.digest("SHA-1", s.replace("\\", ""));
                        JSONObject data1 = new JSONObject();
                        data1.put("time", timeMillis1);
                        data1.put("sign", sign);
                        data1.put("params", params1);
                        StringBuffer unionUrl = new StringBuffer(256);
                        // 1 表示 wifi 网络
                        if(1 == NetState.getNetworkType(context))
                        {
                            // The two upload hosts differ only by network type.
                            // NetState.getNetworkType returning 1 selects the first, and any other
                            // value selects the second.
                            unionUrl.append("https://os-upload-wifi.example/store/upload");
                        }
                        else
                        {
                            unionUrl.append("https://os-upload.example/store/upload");
                        }
                        // The credentials from step one (identify, expire_in, access_key,
                        // access_token) travel as query parameters on the upload URL and are
                        // appended without URL encoding.
                        unionUrl.append("?identify=").append(identify).append("&expire=").append(expire_in)
                                .append("&access_key=").append(access_key).append("&access_token=").append(access_token);
                        NetCore2 netWork = new NetCore2();
                        HashMap<String, String> param = new HashMap<String, String>();
                        // The signed envelope of time, sign and params goes in the single form
                        // field named data, next to the file part.
                        param.put("data", data1.toString());
                        ArrayList<NetCore2.FormData> fdatas = new ArrayList<NetCore2.FormData>();
                        NetCore2.FormData temp = new NetCore2.FormData();
                        temp.name = "upFile";
                        // The uploaded name is a random UUID plus the original extension, so two
                        // uploads of the same local file get different names.
                        temp.fileName = UUID.randomUUID() + "." + end;
                        temp.filePath = filePath;
                        fdatas.add(temp);

                        // Step two is a blocking multipart POST through a fresh NetCore2 instance;
                        // msg may be null, which the next check handles.
                        NetCore2.NetMsg msg = netWork.httpPost(unionUrl.toString(), param, fdatas);

                        // The upload counts only when the HTTP status is 200 and the JSON body's
                        // code is 0. Any other status or code leaves thumbUrl null.
                        if(msg != null && msg.statusCode == 200)
                        {
                                JSONObject data2 = new JSONObject(new String(msg.data));
                                int code = data2.getInt("code");
                                if(code == 0)
                                {
                                    thumbUrl = file_url;
                                }
                        }
                    }
                }
            }
            catch (Throwable e)
            {
                // Any Throwable from JSON parsing, the key lookups, digesting or the upload is
                // printed and swallowed, and null is returned.
                e.printStackTrace();
            }
        }

        return thumbUrl;
    }

    /**
     *  获取阿里云的token
     * @param user_id 用户id
     * @param access_token  token
     * @param file_base_name_count basename的个数
     * @return
     */
    public static AliyunInfo getAliyunToken(String user_id, String access_token, String file_base_name_count, boolean isUseCloudPhotos)
    {
        APIConfig config = APIConfig.getInstance();
        return getAliyunToken(config.getOssTokenUrl(), config.getVersion(), config.getAppKey(), user_id, access_token, file_base_name_count, isUseCloudPhotos);
    }

    /**
     *  获取阿里云的token
     * @param user_id 用户id
     * @param access_token  token
     * @param file_base_name_count basename的个数
     * @param isUseCloudPhotos 是否使用云相册接口
     * @return
     */
    public static AliyunInfo getAliyunToken(String url, String version, String appKey, String user_id, String access_token, String file_base_name_count, boolean isUseCloudPhotos)
    {
        // The Aliyun token request sends file_base_name_count exactly as the string the caller
        // passed; no number check is done here.
        JSONObject jo = new JSONObject();
        try
        {
            jo.put("user_id", user_id);
            jo.put("access_token", access_token);
            jo.put("file_base_name_count", file_base_name_count);
            // The flag is sent as the strings "true" or "false", while changeBindPhone puts its
            // boolean as a JSON boolean.
            jo.put("b_beauty_space", isUseCloudPhotos?"true":"false");
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        String json = ServerJsonUtil.requestPost(url, version, appKey, jo);
        return AliyunInfo.decodeAliyunInfo(json);
    }

    /**
     * 修改用户绑定手机
     * @param user_id
     * @param access_token
     * @param new_zone_num
     * @param new_phone
     * @param old_zone_num
     * @param old_phone
     * @param checkMobileOld 是否验证旧手机号
     * @return
     */
    public static BaseResponseInfo changeBindPhone(String user_id, String access_token, String new_zone_num, String new_phone, String old_zone_num, String old_phone, boolean checkMobileOld) {
        APIConfig config = APIConfig.getInstance();
        return changeBindPhone(config.getChangeBindPhoneUrl(), config.getVersion(), config.getAppKey(), user_id, access_token, new_zone_num, new_phone, old_zone_num, old_phone, checkMobileOld);
    }
    /**
     * 修改用户绑定手机
     * @param url
     * @param version
     * @param appKey
     * @param user_id
     * @param access_token
     * @param new_zone_num
     * @param new_phone
     * @param old_zone_num
     * @param old_phone
     * @param checkMobileOld 是否验证旧手机号
     * @return
     */
    public static BaseResponseInfo changeBindPhone(String url, String version, String appKey, String user_id, String access_token, String new_zone_num, String new_phone, String old_zone_num, String old_phone, boolean checkMobileOld) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("user_id", user_id);
            jo.put("access_token", access_token);
            jo.put("new_zone_num", new_zone_num);
            jo.put("new_phone", new_phone);
            jo.put("old_zone_num", old_zone_num);
            jo.put("old_phone", old_phone);
            // b_check_mobile_old is put as a JSON boolean, unlike the string-valued flag in
            // getAliyunToken.
            jo.put("b_check_mobile_old", checkMobileOld);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        String json = ServerJsonUtil.requestPost(url, version, appKey, jo);
        return BaseResponseInfo.decodeBaseResponseInfo(json);
    }

    /**
     * 校验用户的密码
     * @param user_id
     * @param access_token
     * @param pwd
     * @return
     */
    public static BaseResponseInfo verifyPassword(String user_id, String access_token, String pwd)
    {
        APIConfig config = APIConfig.getInstance();
        return verifyPassword(config.getVerifyPasswordUrl(), config.getVersion(), config.getAppKey(), user_id, access_token, pwd);
    }
    /**
     * 校验用户的密码
     * @param url
     * @param version
     * @param appKey
     * @param user_id
     * @param access_token
     * @param pwd
     * @return
     */
    public static BaseResponseInfo verifyPassword(String url, String version, String appKey, String user_id, String access_token, String pwd)
    {
        JSONObject jo = new JSONObject();
        try
        {
            jo.put("user_id", user_id);
            jo.put("access_token", access_token);
            jo.put("pwd", pwd);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        String json = ServerJsonUtil.requestPost(url, version, appKey, jo);
        return BaseResponseInfo.decodeBaseResponseInfo(json);
    }

    /**
     * beauty userId 转换pocoId
     * @param user_id
     * @param access_token
     * @return
     */
    public static BeautyIdToPocoIdInfo changeToPocoID(String url, String version, String appKey, String user_id, String access_token)
    {
        // Only user_id and access_token are sent. The reply is decoded into a
        // BeautyIdToPocoIdInfo, which the short overload below returns typed as BaseResponseInfo.
        JSONObject jo = new JSONObject();
        try
        {
            jo.put("user_id", user_id);
            jo.put("access_token", access_token);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        String json = ServerJsonUtil.requestPost(url, version, appKey, jo);
        return BeautyIdToPocoIdInfo.decodeBeautyIdToPocoIdInfo(json);
    }
    /**
     * Returns BaseResponseInfo even though it delegates to the overload returning
     * BeautyIdToPocoIdInfo; callers who need the subtype fields must cast or call the long
     * overload.
     */
    public static BaseResponseInfo changeToPocoID(String user_id, String access_token)
    {
        APIConfig config = APIConfig.getInstance();
        return changeToPocoID(config.getChangeToPocoIdUrl(), config.getVersion(), config.getAppKey(), user_id, access_token);
    }

    /***************************************************** 异步方法 *****************************************************/

    /**
     * 杭州用户注册接口
     * @param zoneNum 国家区号
     * @param phone 手机号
     * @param verifyCode 注册验证码
     * @param handler 回调所在线程的hanlder，不传默认在子线程回调
     * @param callback 回调
     */
    public static void register(final String zoneNum, final String phone, final String verifyCode, final Handler handler, final RequestCallback<LoginInfo> callback)
    {
        // Nothing happens when callback is null; no thread is started and no request is sent.
        if(callback != null)
        {
            // The config is read on the calling thread, and the worker thread uses that same
            // instance's values.
            final APIConfig loginBizConfig = APIConfig.getInstance();
            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    // The blocking overload runs on the new thread, so its null result
                    // (non-success status) or mCode -1 result (exception) reaches the callback as
                    // is.
                    final LoginInfo info = register(loginBizConfig.getRegisterUrl(), loginBizConfig.getVersion(), loginBizConfig.getAppKey(), zoneNum, phone, verifyCode);
                    // With a Handler, the callback is posted to that Handler's thread. Without
                    // one, it runs directly on the worker thread, so UI code must pass a
                    // main-thread Handler.
                    if(handler != null)
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                callback.callback(info);
                            }
                        });
                    }
                    else
                    {
                        callback.callback(info);
                    }
                }
            };
            // A new raw Thread is started for every call, with no pool or cancel handle returned.
            new Thread(runnable).start();
        }
    }

    /**
     * 注册用户信息
     * @param user_id 用户ID
     * @param access_token 用户access_token
     * @param user_icon 用户头像地址(可空)
     * @param nickname 用户昵称
     * @param pwd 密码
     * @param handler 未使用
     * @param callback 回调
     */
    public static void registerUserInfo(String user_id, String access_token, String user_icon, String nickname, String pwd,  Handler handler, RequestCallback<BaseResponseInfo> callback){
        // The Handler is ignored. Delivery is left to HttpRequest and CallbackListenerProxy, so
        // which thread runs the callback is not decided here.
        if(callback != null){

            // Long.parseLong runs on the caller's thread before the request, so a null or
            // non-numeric user_id throws here and the callback is never called.
            String userInfoParam = RequestParam.userInfoParam(Long.parseLong(user_id),access_token,user_icon,nickname,pwd);
            HttpRequest.getInstance().postRequest(LoginConstant.REGISTER_USERINFO_URL, userInfoParam, CallbackListenerProxy.proxy(new CallbackListener() {
                @Override
                public void success(com.alibaba.fastjson.JSONObject object, String extra) {
                    // Success and failure are reduced to create(true) or create(false); the
                    // service's code and notice are dropped.
                    callback.callback(BaseResponseInfo.create(true));
                }

                @Override
                public void failure(int code, String notice, String extra) {
                    callback.callback(BaseResponseInfo.create(false));
                }
            }), null);
        }


    }

    /**
     * 美人ID登录接口
     * @param zoneNum
     * @param phone
     * @param password
     * @param handler 未使用
     * @param callback 回调
     */
    public static void login(final String zoneNum, final String phone, final String password, final Handler handler, final RequestCallback<LoginInfo> callback)
    {
        // Unlike the blocking login, this path sends the RequestParam login string to
        // LoginConstant.LOGIN_URL and applies no "86" default here.
        if(callback != null)
        {
            String param = RequestParam.loginParam(zoneNum, phone, password);
            HttpRequest.getInstance().postRequest(LoginConstant.LOGIN_URL, param, CallbackListenerProxy.proxy(new CallbackListener() {
                @Override
                public void success(com.alibaba.fastjson.JSONObject object, String extra) {
                        // The fastjson object is serialised back to text and converted by
                        // HzLoginInfo.transform. No try guards this call, unlike resetPwdByVCode
                        // and refreshAccessToken.
                        callback.callback(HzLoginInfo.transform(object.toJSONString()));
                }

                // Service failure codes are rewritten to local ones before delivery. For example,
                // 55004 reaches the callback as 10004 and 0 becomes -1, while any other code, such
                // as 40001, passes through unchanged together with the notice.
                @Override
                public void failure(int mCode, String mNotice, String extra) {
                    // 将账号服务的错误码转换为本地错误码
                    if (mCode == 55003) {
                        mCode = 10003;
                    } else if (mCode == 55005) {
                        mCode = 10005;
                    } else if (mCode == 55004) {
                        mCode = 10004;
                    } else if (mCode == 0) {
                        mCode = -1;
                    }
                    // A failure always yields a fresh LoginInfo carrying only mCode and mNotice,
                    // so other fields keep their defaults.
                    LoginInfo info = new LoginInfo();
                    info.mCode = mCode;
                    info.mNotice = mNotice;
                    callback.callback(info);
                }
            }), null);
        }
    }

    /**
     * 用户忘记密码后重置密码
     * @param zoneNum
     * @param phone
     * @param verifyCode
     * @param password
     * @param handler 未使用
     * @param callback 回调
     */
    public static void resetPwdByVCode(String zoneNum, String phone, String verifyCode, String password, final Handler handler, final RequestCallback<LoginInfo> callback)
    {
        // The Handler is not used here either; the callback runs wherever HttpRequest and
        // CallbackListenerProxy deliver it.
        if(callback != null) {
            String param = RequestParam.resetPwdParam(zoneNum, phone, verifyCode, password);
            HttpRequest.getInstance().postRequest(LoginConstant.FORGET_PWD_URL, param, CallbackListenerProxy.proxy(new CallbackListener() {
                @Override
                public void success(com.alibaba.fastjson.JSONObject object, String extra) {
                    // A conversion error in the success branch becomes an mCode -1 LoginInfo, so
                    // the callback is still called exactly once.
                    try {
                        callback.callback(HzLoginInfo.transform(object.toJSONString()));
                    } catch (Exception e) {
                        LoginInfo info = new LoginInfo();
                        info.mCode = -1;
                        callback.callback(info);
                    }
                }

                @Override
                public void failure(int mCode, String mNotice, String extra) {
                    // Every service failure maps to mCode -1 whatever its code, while the notice
                    // text is kept for display.
                    LoginInfo info = new LoginInfo();
                    info.mCode = -1;
                    info.mNotice = mNotice;
                    callback.callback(info);
                }
            }), null);
        }
    }

    /**
     * 修改用户美人ID登录密码（已登录状态）
     * @param user_id
     * @param access_token
     * @param oldPwd
     * @param newPwd
     * @param handler 回调所在线程的hanlder，不传默认在子线程回调
     * @param callback 回调
     */
    public static void resetPwd(final String user_id, final String access_token, final String oldPwd, final String newPwd, final Handler handler, final RequestCallback<BaseResponseInfo> callback)
    {
        // Unlike the other password calls, this one uses the worker-thread path. The Handler is
        // honoured, and the blocking resetPwd can hand null to the callback.
        if(callback != null)
        {
            final APIConfig loginBizConfig = APIConfig.getInstance();
            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    // info may be null when the reply is missing or undecodable, and the callback
                    // receives that null.
                    final BaseResponseInfo info = resetPwd(loginBizConfig.getChangePasswordUrl(), loginBizConfig.getVersion(), loginBizConfig.getAppKey(), user_id, access_token, oldPwd, newPwd);
                    if(handler != null)
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                callback.callback(info);
                            }
                        });
                    }
                    else
                    {
                        callback.callback(info);
                    }
                }
            };
            new Thread(runnable).start();
        }
    }

    /**
     * 绑定手机号
     * @param user_id
     * @param accessToken
     * @param zoneNum
     * @param phone
     * @param vcode
     * @param handler 未使用
     * @param callback 回调
     */
    public static void bindPhone(String user_id, String accessToken, String zoneNum, String phone, String vcode, final Handler handler, final RequestCallback<BaseResponseInfo> callback) {
        // The Handler is unused; success and failure are reduced to create(true) or create(false).
        if(callback != null){
            // bindPhoneParam takes its arguments in a different order from this method's
            // parameters: accessToken, zoneNum, phone, user_id, vcode.
            String
                    bindparam = RequestParam.bindPhoneParam(accessToken, zoneNum, phone, user_id, vcode);
            HttpRequest.getInstance().postRequest(LoginConstant.BIND_PHONE_URL, bindparam, CallbackListenerProxy.proxy(new CallbackListener() {
                @Override
                public void success(com.alibaba.fastjson.JSONObject object, String extra) {
                    callback.callback(BaseResponseInfo.create(true));
                }

                @Override
                public void failure(int code, String notice, String extra) {
                    callback.callback(BaseResponseInfo.create(false));
                }
            }), null);
        }
    }


    /**
     * Asynchronous token refresh through HttpRequest; the Handler is unused. Long.valueOf runs
     * before the request, so a non-numeric user_id throws on the caller's thread and the callback
     * is not called.
     */
    public static void refreshAccessToken(final String user_id, final String access_token, final Handler handler, final RequestCallback<LoginInfo> callback)
    {
        if(callback != null) {
            String param = RequestParam.refreshTokenParam(Long.valueOf(user_id), access_token);
            HttpRequest.getInstance().postRequest(LoginConstant.REFRESH_TOKEN_URL, param, CallbackListenerProxy.proxy(new CallbackListener() {
                @Override
                public void success(com.alibaba.fastjson.JSONObject object, String extra) {
                    try {
                        // Conversion errors become mCode -1, matching what failure delivers, so
                        // callers see one error shape for both cases.
                        callback.callback(HzLoginInfo.transform(object.toJSONString()));
                    } catch (Exception e) {
                        LoginInfo info = new LoginInfo();
                        info.mCode = -1;
                        callback.callback(info);
                    }
                }

                @Override
                public void failure(int mCode, String mNotice, String extra) {
                    // Any failure code collapses to -1 and only the notice is kept.
                    LoginInfo info = new LoginInfo();
                    info.mCode = -1;
                    info.mNotice = mNotice;
                    callback.callback(info);
                }
            }), null);
        }
    }

    /**
     * 获取用户基本信息
     * @param user_id
     * @param access_token
     * @param handler 未使用
     * @param callback 回调
     */
    public static void getUserInfo(final String user_id, final String access_token, final Handler handler, final RequestCallback<UserInfo> callback)
    {
        // With a callback present, an empty id or token is answered right away on the calling
        // thread with mCode -1, and no request is made.
        if(callback != null) {
            if(TextUtils.isEmpty(user_id) || TextUtils.isEmpty(access_token)) {
                UserInfo info = new UserInfo();
                info.mCode = -1;
                callback.callback(info);
            } else {
                // Only reached with both values non-empty; user_id must still parse as a long or
                // the exception escapes before the request.
                String param = RequestParam.getUserInfoParam(Long.valueOf(user_id), access_token);
                HttpRequest.getInstance().postRequest(LoginConstant.GET_USER_INFO_URL, param, CallbackListenerProxy.proxy(new CallbackListener() {
                    @Override
                    public void success(com.alibaba.fastjson.JSONObject object, String extra) {
                        try {
                            // Uses HzUserInfo.transform on the re-serialised fastjson object,
                            // while the blocking overload uses transformData on the raw body text.
                            callback.callback(HzUserInfo.transform(object.toJSONString()));
                        } catch (Exception e) {
                            UserInfo info = new UserInfo();
                            info.mCode = -1;
                            callback.callback(info);
                        }
                    }

                    @Override
                    public void failure(int mCode, String mNotice, String extra) {
                        // All failures give mCode -1 plus the service notice, the same shape as
                        // the empty-argument case above.
                        UserInfo info = new UserInfo();
                        info.mCode = -1;
                        info.mNotice = mNotice;
                        callback.callback(info);
                    }
                }), null);
            }
        }
    }

    /**
     * 修改用户基本信息
     * @param user_id
     * @param access_token
     * @param userInfo
     * @param handler
     * @param callback
     */
    public static void updateUserInfo(final String user_id, final String access_token, final UserInfo userInfo, final Handler handler, final RequestCallback<BaseResponseInfo> callback)
    {
        if(callback != null) {
            // Builds the same body as the blocking overload through getUpdateUserInfoMap, so
            // userInfo must not be null and empty fields are left out of the request.
            String param = RequestParam.updateUserInfoParam(getUpdateUserInfoMap(user_id, access_token, userInfo));
            HttpRequest.getInstance().postRequest(LoginConstant.UPDATE_USER_INFO_URL, param, CallbackListenerProxy.proxy(new CallbackListener() {
                @Override
                public void success(com.alibaba.fastjson.JSONObject object, String extra) {
                    callback.callback(BaseResponseInfo.create(true));
                }

                @Override
                public void failure(int code, String mNotice, String extra) {
                    // The failure code and notice are dropped, and only create(false) reaches the
                    // caller.
                    callback.callback(BaseResponseInfo.create(false));
                }
            }), null);
        }
    }

    /**
     * 触发积分接口
     * @param userId
     * @param actionId // 动作id
     * @param accessToken
     * @param handler 回调所在线程的hanlder，不传默认在子线程回调
     * @param callback 回调
     */
    public static void creditTrigger(final String userId, final String actionId, final String accessToken, final Handler handler, final RequestCallback<CreditInfo> callback)
    {
        // Uses the worker-thread pattern: the blocking creditTrigger runs on a new thread and the
        // result goes through the Handler when one is given.
        if(callback != null)
        {
            final APIConfig loginBizConfig = APIConfig.getInstance();
            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    final CreditInfo info = creditTrigger(loginBizConfig.getCreditTriggerUrl(), loginBizConfig.getVersion(), loginBizConfig.getAppKey(), userId, actionId, accessToken);
                    if(handler != null)
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                callback.callback(info);
                            }
                        });
                    }
                    else
                    {
                        callback.callback(info);
                    }
                }
            };
            new Thread(runnable).start();
        }
    }

    /**
     * 获取阿里云token
     * @param userId
     * @param accessToken
     * @param fileBaseNameCount
     * @param isUseCloudPhotos
     * @param handler
     * @param callback
     */
    public static void getAliyunToken(final String userId, final String accessToken, final String fileBaseNameCount, final boolean isUseCloudPhotos, final Handler handler, final RequestCallback<AliyunInfo> callback)
    {
        // Same worker-thread pattern; isUseCloudPhotos reaches the request as the string "true" or
        // "false".
        if(callback != null)
        {
            final APIConfig loginBizConfig = APIConfig.getInstance();
            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    final AliyunInfo info = getAliyunToken(loginBizConfig.getOssTokenUrl(), loginBizConfig.getVersion(), loginBizConfig.getAppKey(), userId, accessToken, fileBaseNameCount, isUseCloudPhotos);
                    if(handler != null)
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                callback.callback(info);
                            }
                        });
                    }
                    else
                    {
                        callback.callback(info);
                    }
                }
            };
            new Thread(runnable).start();
        }
    }

    /**
     * changeBindPhone 更换手机号(根据用户ID)
     * @param user_id
     * @param access_token
     * @param new_zone_num
     * @param new_phone
     * @param old_zone_num
     * @param old_phone
     * @param b_check_mobile_old
     * @param handler 回调所在线程的hanlder，不传默认在子线程回调
     * @param callback 回调
     */
    public static void changeBindPhone(final String user_id, final String access_token, final String new_zone_num, final String new_phone, final String old_zone_num, final String old_phone, final boolean b_check_mobile_old, final Handler handler, final RequestCallback<BaseResponseInfo> callback)
    {
        // Same worker-thread pattern; the config values are read on the worker thread from the
        // instance captured here.
        if(callback != null)
        {
            final APIConfig loginBizConfig = APIConfig.getInstance();
            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    final BaseResponseInfo info = changeBindPhone(loginBizConfig.getChangeBindPhoneUrl(), loginBizConfig.getVersion(), loginBizConfig.getAppKey(), user_id, access_token, new_zone_num, new_phone, old_zone_num, old_phone, b_check_mobile_old);
                    if(handler != null)
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                callback.callback(info);
                            }
                        });
                    }
                    else
                    {
                        callback.callback(info);
                    }
                }
            };
            new Thread(runnable).start();
        }
    }

    /**
     * 校验用户的密码
     * @param user_id
     * @param access_token
     * @param pwd
     * @param handler
     * @param callback
     */
    public static void verifyPassword(final String user_id, final String access_token, final String pwd, final Handler handler, final RequestCallback<BaseResponseInfo> callback)
    {
        // Same worker-thread pattern; a null or undecodable reply is passed on exactly as
        // verifyPassword's decoder returns it.
        if(callback != null)
        {
            final APIConfig loginBizConfig = APIConfig.getInstance();
            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    final BaseResponseInfo info = verifyPassword(loginBizConfig.getVerifyPasswordUrl(), loginBizConfig.getVersion(), loginBizConfig.getAppKey(), user_id, access_token, pwd);
                    if(handler != null)
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                callback.callback(info);
                            }
                        });
                    }
                    else
                    {
                        callback.callback(info);
                    }
                }
            };
            new Thread(runnable).start();
        }
    }

    /**
     * Like the other worker-thread calls, but returns the RequestTask so the caller can stop it.
     * When callback is null the method returns null and starts nothing.
     */
    public static RequestTask changeToPocoID(final String user_id, final String access_token, final Handler handler, final RequestCallback<BeautyIdToPocoIdInfo> callback)
    {
        RequestTask task = null;
        if(callback != null)
        {
            final APIConfig loginBizConfig = APIConfig.getInstance();
            task = new RequestTask()
            {
                @Override
                public void run()
                {
                    // isStop is checked before the request, so a task stopped before its thread
                    // runs sends nothing.
                    if(!isStop())
                    {
                        //同步入口
                        final BeautyIdToPocoIdInfo info = changeToPocoID(loginBizConfig.getChangeToPocoIdUrl(), loginBizConfig.getVersion(), loginBizConfig.getAppKey(), user_id, access_token);

                        // Stopping after the request has started does not cancel it; it only stops
                        // delivery through the checks below.
                        if(handler != null)
                        {
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Checked again on the Handler's thread, because the task may
                                    // be stopped between posting and running; once stopped, the
                                    // result is dropped.
                                    if(!isStop())
                                    {
                                        callback.callback(info);
                                    }
                                }
                            });
                        }
                        else if(!isStop())
                        {
                            // Without a Handler, delivery happens on the worker thread, and only
                            // if the task was not stopped while the request ran.
                            callback.callback(info);
                        }
                    }
                }
            };
            // The returned task is the same Runnable that runs on the new thread, so stopping it
            // affects the checks in run().
            new Thread(task).start();
        }
        return task;
    }

    /**
     * 发布世界文章
     * @param url
     * @param version
     * @param appKey
     * @param user_id
     * @param access_token
     * @param poco_id pocoID
     * @param img_url 文章图片
     * @param content 文章描述
     * @return
     */
    public static BaseResponseInfo publishWorldArticle(String url, String version, String appKey, String user_id, String access_token, String poco_id, String img_url, String content)
    {
        // The article body carries user_id, access_token, poco_id, img_url and content, and the
        // reply is decoded with decodeBaseResponseInfo.
        JSONObject jo = new JSONObject();
        try
        {
            jo.put("user_id", user_id);
            jo.put("access_token", access_token);
            jo.put("poco_id", poco_id);
            jo.put("img_url", img_url);
            jo.put("content", content);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        String json = ServerJsonUtil.requestPost(url, version, appKey, jo);
        return BaseResponseInfo.decodeBaseResponseInfo(json);
    }
    /**
     * Reads the publish URL, version and appKey from APIConfig and delegates to the long overload.
     */
    public static BaseResponseInfo publishWorldArticle(String user_id, String access_token, String poco_id, String img_url, String content)
    {
        APIConfig config = APIConfig.getInstance();
        return publishWorldArticle(config.getPublishWorldArticleUrl(), config.getVersion(), config.getAppKey(), user_id, access_token, poco_id, img_url, content);
    }

    /**
     * 发布世界文章(异步)
     * @param user_id //用户id
     * @param access_token token
     * @param poco_id pocoID
     * @param img_url 文章图片
     * @param content  文章描述
     * @param handler 回调所在线程的hanlder，不传默认在子线程回调
     * @param callback 回调
     * @return
     */
    public static RequestTask publishWorldArticle(final String user_id, final String access_token, final String poco_id, final String img_url, final String content, final Handler handler, final RequestCallback<BaseResponseInfo> callback)
    {
        // Returns null when callback is null; otherwise the started task, which the caller can
        // stop before delivery.
        RequestTask task = null;
        if(callback != null)
        {
            final APIConfig config = APIConfig.getInstance();
            task = new RequestTask()
            {
                @Override
                public void run()
                {
                    // Skips the request entirely when the task has already been stopped.
                    if(!isStop())
                    {
                        final BaseResponseInfo info = publishWorldArticle(config.getPublishWorldArticleUrl(), config.getVersion(), config.getAppKey(), user_id, access_token, poco_id, img_url, content);
                        if(handler != null)
                        {
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // The stop check is repeated on the Handler's thread so a
                                    // result posted before a stop is still dropped.
                                    if(!isStop())
                                    {
                                        callback.callback(info);
                                    }
                                }
                            });
                        }
                        else if(!isStop())
                        {
                            callback.callback(info);
                        }
                    }
                }
            };
            // Each call starts its own thread for the blocking publish. Stopping the task does not
            // interrupt the request; only delivery is suppressed.
            new Thread(task).start();
        }

        return task;
    }
}
