/*
 * Wraps the account endpoints: two-step registration, login, password reset and change, mobile
 * binding and token refresh. Each of these posts a fresh map through ApiReq and returns its Call.
 * uploadFile works differently: it signs a JSON payload itself and sends the image as multipart
 * form data through NetCore2. It waits for the reply and reports success as a boolean, with
 * tokenInfo supplying the file key and every query credential.
 */
package cn.garmevio.api.jane.req;

import android.content.Context;

import cn.garmevio.api.jane.ApiReq;
import cn.garmevio.api.jane.BaseRespInfo;
import cn.garmevio.api.jane.entity.AvatarTokenInfo;
import cn.garmevio.api.jane.entity.OauthInfo;
import cn.garmevio.api.jane.listener.ReqListener;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetCore2;
import cn.garmevio.tianutils.NetState;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class OauthReq
{
	public interface OauthUri
	{
		String REGISTER_PATH = "OAuth/Register";
		String REGISTER_USER_INFO_PATH = "OAuth/RegisterUserInfo";
		String LOGIN_PATH = "OAuth/Login";
		String FORGET_PATH = "OAuth/Forget";
		String CHANGE_PASSWORD_PATH = "OAuth/ChangePassword";
		String BIND_MOBILE_PATH = "OAuth/BindMobile";
		String REFRESH_TOKEN_PATH = "OAuth/RefreshToken";
	}

	/*
	注册
	 */
	public static Call<String> register(String zoneNum, String phone, String verifyCode, ReqListener<OauthInfo> listener)
	{
		Map<String, String> params = new HashMap<>();
		// First registration step, which sends only the zone number, the phone and the verify
		// code; registerUserInfo is the second step and takes a user id and access token.
		params.put("zone_num", zoneNum);
		params.put("phone", phone);
		params.put("verify_code", verifyCode);

		return ApiReq.post(OauthUri.REGISTER_PATH, params, listener, OauthInfo.class);
	}

	/*
	上传文件
	 */
	public static boolean uploadFile(Context context, AvatarTokenInfo tokenInfo, String imgPath)
	{
		// Stays false unless every step succeeds. Any JSONException, a null reply, a status other
		// than 200 or a body code other than 0 all leave it false.
		boolean result = false;
		String mimeType = NetCore2.getFileExtension(imgPath, false);

		JSONObject param = new JSONObject();
		JSONObject resultObject = new JSONObject();

		try
		{
			param.put("key", tokenInfo.getFileName());
			// Seconds, not milliseconds: 12345678 ms gives 12345. The same value goes into both
			// the signed text and the time field, so the two must stay equal.
			long timeStamp = System.currentTimeMillis()/1000;
			// The signed text joins the fixed route prefix, the params JSON, the timestamp and a
			// fixed suffix in that order. Changing any part, or the order, changes the SHA-1
			// digest.
			String signStr = "object_store/poco/upload"+param.toString()+timeStamp+"bodyauth";
			// Every backslash is stripped before hashing, so an escaped "\/" in the JSON is signed
			// as "/". The JSON that is actually sent keeps its own escaping.
			signStr = signStr.replace("\\", "");
			String sign = CommonUtils.getDigest("SHA-1", signStr);

			JSONObject obj = new JSONObject();
			obj.put("time", timeStamp);
			obj.put("sign", sign);
			obj.put("params", param);

			//根据网络类型选择上传地址
			StringBuffer url = new StringBuffer(256);
			if(1 == NetState.getNetworkType(context)) //wifi模式
			{
				url.append("https://upload-wifi.example/store/upload");
			}
			else //流量环境
			{
				url.append("https://upload.example/store/upload");
			}
			// The query parameters identify, expire, access_key and access_token are filled from
			// tokenInfo as given.
			url.append("?identify=")
					.append(tokenInfo.getIdentify())
					.append("&expire=")
					.append(tokenInfo.getExpireIn())
					.append("&access_key=")
					.append(tokenInfo.getAccessKey())
					.append("&access_token=")
					.append(tokenInfo.getAccessToken());

			NetCore2 netCore = new NetCore2();

			HashMap<String, String> map = new HashMap<>();
			// The signed envelope is sent as the form field data, and the image as one file part
			// named upFile. The part gets a random UUID name, so repeated uploads of the same path
			// do not share a file name.
			map.put("data", obj.toString());
			ArrayList<NetCore2.FormData> formDataList = new ArrayList<>();
			NetCore2.FormData formData = new NetCore2.FormData();
			formData.name = "upFile";
			formData.fileName = UUID.randomUUID() + "." + mimeType;
			formData.filePath = imgPath;
			formDataList.add(formData);

			// This call returns the finished response, so uploadFile runs the whole upload on the
			// calling thread.
			NetCore2.NetMsg netMsg = netCore.httpPost(url.toString(), map, formDataList);
			if(null != netMsg)
			{
				if(HttpURLConnection.HTTP_OK == netMsg.statusCode)
				{
					// The body bytes are decoded with the platform default charset. A missing code
					// field throws JSONException, which also yields false.
					JSONObject object = new JSONObject(new String(netMsg.data));
					int code = object.getInt("code");
					if(0 == code) //上传成功
					{
						result = true;
					}
				}
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/*
	注册第二步
	 */
	public static Call<String> registerUserInfo(String userId, String accessToken, String userIcon, String nickname, String pwd, ReqListener<OauthInfo> listener)
	{
		Map<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("user_icon", userIcon);
		params.put("nickname", nickname);
		params.put("pwd", pwd);

		return ApiReq.post(OauthUri.REGISTER_USER_INFO_PATH, params, listener, OauthInfo.class);
	}

	/*
	登录
	 */
	public static Call<String> login(String zoneNum, String phone, String password, ReqListener<OauthInfo> listener)
	{
		Map<String, String> params = new HashMap<>();
		params.put("zone_num", zoneNum);
		params.put("phone", phone);
		params.put("password", password);

		return ApiReq.post(OauthUri.LOGIN_PATH, params, listener, OauthInfo.class);
	}

	/*
	忘记密码
	 */
	public static Call<String> forgetPassword(String zoneNum, String phone, String verifyCode, String password, ReqListener<OauthInfo> listener)
	{
		Map<String, String> params = new HashMap<>();
		params.put("zone_num", zoneNum);
		params.put("phone", phone);
		params.put("verify_code", verifyCode);
		params.put("password", password);

		return ApiReq.post(OauthUri.FORGET_PATH, params, listener, OauthInfo.class);
	}

	/*
	修改密码
	 */
	public static Call<String> changePassword(String zoneNum, String phone, String newPwd, String oldPwd, ReqListener<OauthInfo> listener)
	{
		// The account is identified by zone and phone, with new_pwd and old_pwd sent alongside; no
		// access token is included.
		Map<String, String> params = new HashMap<>();
		params.put("zone_num", zoneNum);
		params.put("phone", phone);
		params.put("new_pwd", newPwd);
		params.put("old_pwd", oldPwd);

		return ApiReq.post(OauthUri.CHANGE_PASSWORD_PATH, params, listener, BaseRespInfo.class);
	}

	/*
	绑定手机号
	 */
	public static Call<String> bindMobile(String userId, String zoneNum, String phone, String verifyCode, String oldPwd, ReqListener<OauthInfo> listener){
		Map<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		params.put("zone_num", zoneNum);
		params.put("phone", phone);
		params.put("verify_code", verifyCode);
		// The oldPwd argument is sent under the password key, together with the verify code.
		params.put("password", oldPwd);

		return ApiReq.post(OauthUri.BIND_MOBILE_PATH, params, listener, BaseRespInfo.class);
	}

    /*
     refresh token
     */
    public static Call<String> refreshToken(String userId, String refreshToken, ReqListener<OauthInfo> listener) {
        // Sends the refresh token in place of an access token, and the reply is parsed as
        // OauthInfo.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("refresh_token", refreshToken);

        return ApiReq.post(OauthUri.REFRESH_TOKEN_PATH, params, listener, OauthInfo.class);
    }
}
