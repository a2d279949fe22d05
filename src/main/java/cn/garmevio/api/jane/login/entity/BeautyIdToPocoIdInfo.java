/*
 * Decodes an ID-mapping response into pocoId, pwdHash and accountStatus, plus an optional set of
 * tokens. It follows the same outer-code, ret_code and ret_data checks as the other decoders and
 * reuses LoginInfo.LoginEntry for the shared keys. Any parse failure returns null.
 */
package cn.garmevio.api.jane.login.entity;

import cn.garmevio.api.jane.v1.BaseResponseInfo;

import org.json.JSONObject;

public class BeautyIdToPocoIdInfo extends BaseResponseInfo {

    public String pocoId;
    public String pwdHash;
    public String accountStatus;
    public String accessToken;
    public String refreshToken;
    public String expireTime;

    public static BeautyIdToPocoIdInfo decodeBeautyIdToPocoIdInfo(String src) {
        BeautyIdToPocoIdInfo out = null;
        try {
            JSONObject json = new JSONObject(src);
            int code = json.getInt("code");
            if (code == 200) {
                json = json.getJSONObject("data");
                out = new BeautyIdToPocoIdInfo();
                code = json.getInt(LoginInfo.LoginEntry.CODE);
                out.mCode = code;
                out.mMsg = json.getString(LoginInfo.LoginEntry.MSG);
                out.mNotice = json.getString(LoginInfo.LoginEntry.NOTICE);
                // Once ret_data is present, poco_id, pwd_hash and account_status are all required.
                // If one is missing, the method returns null.
                if (code == 0 && json.has("ret_data")) {
                    json = json.getJSONObject("ret_data");
                    out.pocoId = json.getString("poco_id");
                    out.pwdHash = json.getString("pwd_hash");
                    out.accountStatus = json.getString("account_status");
                    if (json.has("access_token")) {
                        // The token object sits under the key access_token and itself holds an
                        // access_token string, so json is reassigned before the inner reads. When
                        // the object is absent, all three token fields stay null.
                        json = json.getJSONObject("access_token");
                        out.accessToken = json.getString(LoginInfo.LoginEntry.ACCESS_TOKEN);
                        out.refreshToken = json.getString(LoginInfo.LoginEntry.REFRESH_TOKEN);
                        out.expireTime = json.getString(LoginInfo.LoginEntry.EXPIRE_TIME);
                    }
                }
            } else {
                out = new BeautyIdToPocoIdInfo();
                out.mCode = json.getInt("code");
            }
        } catch (Throwable e) {
            out = null;
            e.printStackTrace();
        }

        return out;
    }
}
