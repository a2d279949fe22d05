/*
 * Turns a JSON reply string into an FCRegisterInfo whose public fields callers read directly.
 * parseRegisterInfo walks root, then data, then data.status, then data.result and its optional sub
 * object, naming each key through FCRegisterInfo$FCRegisterInfoEntry. The object is created as
 * soon as the root code is 200, so a later JSONException returns it with only the fields read
 * before the failure. A null result means the root code was not 200 or parsing failed before the
 * status object was found.
 */
package cn.garmevio.FCLogin.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class FCRegisterInfo extends FCBaseRespInfo {
    /**
     * Fields below stay at Java defaults (0 or null) unless the status code is 0 and the matching
     * key was read.
     */
    public long userId;
    public String accessToken;
    public long expireTime;
    public String refreshToken;
    public long appId;
    public long addTime;

    public String sig;// 腾讯登录签名
    public long tencentAppId;// 腾讯登录app_id
    public String accType;// 腾讯登录acc_type
    public String tencentAppId3rd;// 腾讯登录appid3rd
    public String bucketName;//bucket_name
    public String avatar;//用户头像
    public String nickname;// 用户昵称
    public String sex;// 用户性别
    public int isFirstLogin;// 是否第一次登录

    public String isBindSina;//新浪微博绑定状态
    public String isBindQq;// qq号绑定状态
    public String isBindWeixinOpen;// 微信绑定状态
    public String loginMobile;// 已绑定的手机号
    public String zoneNum;// 手机号对应的区号码

    /**
     * Returns null for a root code other than 200; otherwise returns an object whose code and msg
     * come from data.status, with account fields filled only when that status code is 0 and
     * data.result exists.
     */
    public static FCRegisterInfo parseRegisterInfo(String result) {
        FCRegisterInfo registerInfo = null;
        try {
            // Text that is not a JSON object throws here, before any object exists, so the method
            // returns null.
            JSONObject jsonRoot = new JSONObject(result);

            //全局状态
            int code = jsonRoot.getInt("code");
            // Only a root code of 200 leads on; for example {"code":500} returns null without
            // reading data.
            if(code == 200) {
                JSONObject jsonData = jsonRoot.getJSONObject("data");
                //登录状态
                JSONObject jsonStatus = jsonData.getJSONObject("status");

                // From here on the caller gets an object back even if a later read throws; e.g. a
                // status with "code":0 but no "msg" returns code 0 and msg null.
                registerInfo = new FCRegisterInfo();
                // Overwrites the -1 default from FCBaseRespInfo, so code now holds the status
                // code, not the root 200; if this read throws, the object comes back with code
                // still -1.
                registerInfo.code = jsonStatus.getInt("code");
                registerInfo.msg = jsonStatus.getString("msg");

                // A nonzero status code returns code and msg alone, with every account field at 0
                // or null.
                if(jsonStatus.getInt("code") == 0) {
                    // A missing result is allowed and returns the same code-and-msg-only object.
                    if(jsonData.has("result")) {
                        JSONObject jsonResult = jsonData.getJSONObject("result");

                        // These six keys have no has checks, so a missing or non-numeric one
                        // throws and stops the parse; e.g. a missing refresh_token leaves userId,
                        // accessToken and expireTime set, and appId, addTime and all sub fields
                        // unset.
                        registerInfo.userId = jsonResult.getLong(FCRegisterInfo$FCRegisterInfoEntry.userIdKey);
                        registerInfo.accessToken = jsonResult.getString(FCRegisterInfo$FCRegisterInfoEntry.accessTokenKey);
                        registerInfo.expireTime = jsonResult.getLong(FCRegisterInfo$FCRegisterInfoEntry.expireTimeKey);
                        registerInfo.refreshToken = jsonResult.getString(FCRegisterInfo$FCRegisterInfoEntry.refreshTokenKey);
                        registerInfo.appId = jsonResult.getLong(FCRegisterInfo$FCRegisterInfoEntry.appIdKey);
                        registerInfo.addTime = jsonResult.getLong(FCRegisterInfo$FCRegisterInfoEntry.addTimeKey);
                        // The sub object and each of its three blocks are optional; an absent
                        // block leaves its fields at defaults.
                        if(jsonResult.has("sub")) {
                            JSONObject jsonSub = jsonResult.getJSONObject("sub");
                            if(jsonSub.has("tencent_token")) {
                                JSONObject jsonTencentToken = jsonSub.getJSONObject("tencent_token");

                                // Every tencent_token key is checked with has first, so a missing
                                // one is skipped rather than thrown.
                                if(jsonTencentToken.has(FCRegisterInfo$FCRegisterInfoEntry.sigKey)) {
                                    registerInfo.sig = jsonTencentToken.getString(FCRegisterInfo$FCRegisterInfoEntry.sigKey);
                                }

                                if(jsonTencentToken.has(FCRegisterInfo$FCRegisterInfoEntry.tencentAppIdKey)) {
                                    registerInfo.tencentAppId = jsonTencentToken.getLong(FCRegisterInfo$FCRegisterInfoEntry.tencentAppIdKey);
                                }

                                if(jsonTencentToken.has(FCRegisterInfo$FCRegisterInfoEntry.accTypeKey)) {
                                    registerInfo.accType = jsonTencentToken.getString(FCRegisterInfo$FCRegisterInfoEntry.accTypeKey);
                                }

                                if(jsonTencentToken.has(FCRegisterInfo$FCRegisterInfoEntry.tencentAppId3rdKey)) {
                                    registerInfo.tencentAppId3rd = jsonTencentToken.getString(FCRegisterInfo$FCRegisterInfoEntry.tencentAppId3rdKey);
                                }

                                if(jsonTencentToken.has(FCRegisterInfo$FCRegisterInfoEntry.bucketNameKey)) {
                                    registerInfo.bucketName = jsonTencentToken.getString(FCRegisterInfo$FCRegisterInfoEntry.bucketNameKey);
                                }
                            }

                            // All four user_info keys are required; one missing key throws and
                            // also skips the bind_state block read after it.
                            if(jsonSub.has("user_info")) {
                                JSONObject jsonUserInfo = jsonSub.getJSONObject("user_info");

                                registerInfo.avatar = jsonUserInfo.getString(FCRegisterInfo$FCRegisterInfoEntry.avatarKey);
                                registerInfo.nickname = jsonUserInfo.getString(FCRegisterInfo$FCRegisterInfoEntry.nicknameKey);
                                registerInfo.sex = jsonUserInfo.getString(FCRegisterInfo$FCRegisterInfoEntry.sexKey);
                                // is_first_login is read as an int, so a value that cannot convert
                                // throws.
                                registerInfo.isFirstLogin = jsonUserInfo.getInt(FCRegisterInfo$FCRegisterInfoEntry.isFirstLoginKey);
                            }

                            // bind_state needs both tp and mobile objects; a missing tp throws
                            // before any bind field is set.
                            if(jsonSub.has("bind_state")) {
                                JSONObject jsonBindState = jsonSub.getJSONObject("bind_state");
                                JSONObject jsonBindThirdPartyState = jsonBindState.getJSONObject("tp");
                                //第三方绑定状态
                                registerInfo.isBindSina = jsonBindThirdPartyState.getString(FCRegisterInfo$FCRegisterInfoEntry.isBindSinaKey);
                                registerInfo.isBindQq = jsonBindThirdPartyState.getString(FCRegisterInfo$FCRegisterInfoEntry.isBindQqKey);
                                registerInfo.isBindWeixinOpen = jsonBindThirdPartyState.getString(FCRegisterInfo$FCRegisterInfoEntry.isBindWeixinOpenKey);

                                //手机绑定状态
                                JSONObject jsonBindMobileState = jsonBindState.getJSONObject("mobile");
                                // The mobile fields are the last ones read, so they are set only
                                // when every earlier required read succeeded.
                                registerInfo.loginMobile = jsonBindMobileState.getString(FCRegisterInfo$FCRegisterInfoEntry.loginMobileKey);
                                registerInfo.zoneNum = jsonBindMobileState.getString(FCRegisterInfo$FCRegisterInfoEntry.zoneNumKey);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Errors are printed and swallowed; the return below hands back whatever registerInfo
            // holds, null or partly filled.
            e.printStackTrace();
        }
        return registerInfo;
    }

    @Override
    public String toString() {
        // Lists the parsed fields under their JSON key names; code and msg are not part of this
        // string, so print them separately when checking the status.
        return "FCRegisterInfo{" +
                "user_id=" + userId +
                ", access_token=" + accessToken +
                ", expire_time=" + expireTime +
                ", refresh_token=" + refreshToken +
                ", app_id=" + appId +
                ", add_time=" + addTime +
                ", sig=" + sig +
                ", appid=" + tencentAppId +
                ", acctype=" + accType +
                ", appid3rd=" + tencentAppId3rd +
                ", avatart=" + avatar +
                ", nickname=" + nickname +
                ", sex=" + sex +
                ", is_first_login=" + isFirstLogin +
                ", is_bind_sina=" + isBindSina +
                ", is_bind_qq=" + isBindQq +
                ", is_bind_weixin_open=" + isBindWeixinOpen +
                ", login_mobile=" + loginMobile +
                ", zone_num=" + zoneNum +
                "}";
    }
}
