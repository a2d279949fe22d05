/*
 * Login result from registration, which adds a status string to the LoginInfo fields. decodeInfo
 * reads ret_data.status and then runs the base decoding. fromJson expects status at the top level
 * and the credentials inside an accessInfo object, unlike the flat layout that LoginInfo.fromJson
 * reads.
 */
package cn.garmevio.loginlibs.info;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterLoginInfo extends LoginInfo {

    public String status;

    @Override
    protected boolean decodeInfo(Object data) throws Throwable {
        // status is read first, so a reply without it throws before any credential is decoded.
        this.status = ((JSONObject) data).getJSONObject("ret_data").getString("status");
        return super.decodeInfo(data);
    }

    @Override
    public boolean fromJson(String json){
        boolean result = false;
        if (json != null && json.length() > 0){
            try{
                JSONObject obj = new JSONObject(json);
                this.status = obj.getString("status");
                // From here the credentials are read from the nested accessInfo object, not from
                // the top level.
                obj = obj.getJSONObject("accessInfo");
                this.accessToken = obj.getString("accessToken");
                this.expireTime = obj.getString("expireTime");
                this.refreshToken = obj.getString("refreshToken");
                this.userId = obj.getString("userId");
                this.updateTime = obj.getString("updateTime");
                this.addTime = obj.getString("addTime");
                this.appId = obj.getString("appId");
                result = true;
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return result;
    }

}
