/*
 * Login credentials and timestamps, all kept as strings. decodeInfo reads them from a server reply
 * with snake_case keys; fromJson restores them from a JSON string with camelCase keys.
 */
package cn.garmevio.loginlibs.info;

import cn.garmevio.pocointerfacelibs.AbsBaseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfo extends AbsBaseInfo
{
	public String userId;
	public String accessToken;
	public String expireTime;
	public String refreshToken;
	public String appId;
	public String addTime;
	public String updateTime;

	@Override
	protected boolean decodeInfo(Object data) throws Throwable {
		JSONObject ret_data = ((JSONObject) data).getJSONObject("ret_data");
		// Both reply shapes are accepted: the fields sit either directly in ret_data or in its
		// nested access_info object.
		if (ret_data.has("access_info"))
			ret_data = ret_data.getJSONObject("access_info");
		userId = ret_data.getString("user_id");
		accessToken = ret_data.getString("access_token");
		expireTime = ret_data.getString("expire_time");
		refreshToken = ret_data.getString("refresh_token");
		appId = ret_data.getString("app_id");
		addTime = ret_data.getString("add_time");
		updateTime = ret_data.getString("update_time");
		return true;
	}
	//设置成员变量的数据
	public boolean fromJson(String json){
		boolean result = false;
		// Any missing key throws a JSONException, which is caught: fields assigned before it keep
		// their new values, the rest keep their old ones, and the method returns false.
		if (json != null && json.length() > 0){
			try{
				JSONObject obj = new JSONObject(json);
				this.userId = obj.getString("userId");
				this.accessToken = obj.getString("accessToken");
				this.expireTime = obj.getString("expireTime");
				this.refreshToken = obj.getString("refreshToken");
				this.appId = obj.getString("appId");
				this.addTime = obj.getString("addTime");
				this.updateTime = obj.getString("updateTime");
				result = true;
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
		return result;
	}
}
