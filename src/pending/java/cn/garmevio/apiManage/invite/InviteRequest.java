/*
 * Builds the invite body from user id, access token and code, sends it through ServerJsonUtil with
 * host, path and signing key, and parses the reply as BaseResponseInfo.
 */
package cn.garmevio.apiManage.invite;

import cn.garmevio.api.jane.v1.BaseResponseInfo;
import cn.garmevio.api.jane.v1.util.ServerJsonUtil;

import org.json.JSONObject;

public class InviteRequest
{
	public static BaseResponseInfo requestInvite(String host, String urlPath, String signKey, String userId, String accessToken, String code)
	{
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("user_id", userId);
			obj.put("access_token", accessToken);
			obj.put("code", code);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return BaseResponseInfo.parse(ServerJsonUtil.request(host, urlPath, signKey, obj));
	}
}
