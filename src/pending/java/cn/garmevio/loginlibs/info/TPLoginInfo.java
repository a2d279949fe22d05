/*
 * Login result that also carries the user's nickname, first-login flag and pwdHash from
 * ret_data.user_info; the base credentials are then decoded through LoginInfo.decodeInfo, which
 * also handles access_info nesting.
 */
package cn.garmevio.loginlibs.info;

import org.json.JSONException;
import org.json.JSONObject;

public class TPLoginInfo extends LoginInfo {
    public String nickname;
    public Boolean firstLogin;
    public String pwdHash;

    @Override
    protected boolean decodeInfo(Object data) throws Throwable {
        JSONObject ret_data = ((JSONObject) data).getJSONObject("ret_data");
        JSONObject user_info = ret_data.getJSONObject("user_info");
        this.nickname = user_info.getString("nickname");
        this.firstLogin = user_info.getBoolean("is_first");
        this.pwdHash = user_info.getString("pwd_hash");
        return super.decodeInfo(data);
    }

    @Override
    public boolean fromJson(String json){
        // Reads only the nickname, first-login flag, userId and the three token fields; pwdHash,
        // appId, addTime and updateTime keep their previous values.
        boolean result = false;
        if (json != null && json.length() > 0){
            try{
                JSONObject obj = new JSONObject(json);
                JSONObject userInfo = obj.getJSONObject("userInfo");
                this.nickname = userInfo.getString("nickname");
                // The key here is first, not is_first as in server replies; userId also comes from
                // userInfo rather than accessInfo.
                this.firstLogin = userInfo.getBoolean("first");
                this.userId = userInfo.getString("userId");
                obj = obj.getJSONObject("accessInfo");
                this.accessToken = obj.getString("accessToken");
                this.expireTime = obj.getString("expireTime");
                this.refreshToken = obj.getString("refreshToken");
                result = true;
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return result;
    }
}
