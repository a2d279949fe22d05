/*
 * Builds, sends and decodes the JSON requests of an account service. Each public call fills a
 * parameter object, and getServiceJson wraps it through MakeProtocolJson into a signed envelope
 * and posts it form-encoded under "req". A decode method then turns the reply into LoginInfo,
 * LoginInfoWithCheck, UserInfo or BaseMsg, or fills PocoLoginInfo and UserInfo objects the caller
 * supplies. Every reply is read as an envelope whose "code" must be 200, with "data" holding
 * ret_code, ret_msg and an optional ret_data. All methods are static, share no state and block on
 * the network; failures are printed and become null or partly filled results instead of
 * exceptions.
 */
package cn.garmevio.api.jane.login.v1;

import android.content.Context;
import android.content.pm.PackageInfo;

import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetCore2;
import cn.garmevio.tianutils.NetState;

import com.blankj.utilcode.util.DeviceUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class LoginUtils
{
	/**
	 * Package names that getMyAppInstall probes; each maps to a fixed code string there, and the
	 * caller can skip one by passing it as ignorePackage.
	 */
	public static final String JANE = "cn.garmevio.jane";
	public static final String JANEPLUS = "cn.garmevio.janeplus";
	public static final String MIX = "cn.garmevio.pMix";
	public static final String POCO = "my.PCamera";
	public static final String BABY = "cn.garmevio.BabyCamera";
	public static final String BEAUTY = "my.beautyCamera";


	/**
	 * Wraps the parameter object in the request envelope that getServiceJson posts. A null json
	 * becomes an empty object, so the sign is then computed over "poco_{}_app". If anything throws
	 * before the puts, for example a digest shorter than 13 characters, the result is "{}" with no
	 * fields at all.
	 */
	public static String MakeProtocolJson(String version, String app, JSONObject json)
	{
		JSONObject res = new JSONObject();

		try
		{
			if(json == null)
			{
				json = new JSONObject();
			}
			// sign code: a slice of the MD5 of the wrapped param json
			String strSignOrg = "poco_" + json.toString() + "_app";
			String strSign = CommonUtils.digest("MD5", strSignOrg);
			// The slice drops 5 characters from the front and 8 from the end; a 32-character
			// digest gives len 24 and substring(5, 24), a 19-character sign.
			int len = strSign.length() - 8;
			strSign = strSign.substring(5, len);

			res.put("version", version);
			res.put("os_type", "android");
			// ctime is in milliseconds here, unlike the seconds used for the upload signature in
			// uploadHeadThumb.
			res.put("ctime", System.currentTimeMillis());
			res.put("app_name", app);
			res.put("is_enc", 0);
			res.put("sign_code", strSign);
			res.put("device", DeviceUtils.getModel());
			// The param object is nested as a JSON object, not a string, so it must serialize
			// exactly as it did when the sign was computed above.
			res.put("param", json);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		return res.toString();
	}

	/**
	 * @param url service address
	 * @param json "param" object
	 */
	public static String getServiceJson(String url, String version, String app, JSONObject json)
	{
		String res = null;

		String request = MakeProtocolJson(version, app,json);
		NetCore2 nc = new NetCore2();
		HashMap<String, String> params = new HashMap<String, String>();
		// The whole envelope travels as one URL-encoded form field named "req".
		params.put("req", URLEncoder.encode(request));
		NetCore2.NetMsg netMsg = nc.httpPost(url, params, null);
		if(netMsg != null)
		{
			if(netMsg.data != null)
			{
				res = new String(netMsg.data);
			}
		}

		return res;
	}

	/**
	 * Asks the service to send a verification code to the phone and returns the raw reply without
	 * decoding. A null or empty zoneNum falls back to "86", as in every phone-based call in this
	 * class.
	 */
	public static String getVerityCode(String url, String version, String app, String zoneNum, String phone)
	{
		JSONObject json = new JSONObject();

		try
		{
			if(zoneNum == null || zoneNum.length() <= 0)
			{
				zoneNum = "86";
			}
			json.put("phone", phone);
			json.put("zone_num", zoneNum);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		return getServiceJson(url, version, app,json);
	}

	/**
	 * Checks a received verification code; the raw reply is returned so the caller reads ret_code
	 * itself.
	 */
	public static String checkVerityCode(String url, String version, String app, String zoneNum, String phone, String code)
	{
		JSONObject json = new JSONObject();

		try
		{
			if(zoneNum == null || zoneNum.length() <= 0)
			{
				zoneNum = "86";
			}
			json.put("phone", phone);
			json.put("verify_code", code);
			json.put("zone_num", zoneNum);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		return getServiceJson(url, version, app,json);
	}

	/**
	 * Registers by phone and verification code, and decodes the reply with decodeLoginInfo, so the
	 * result is null unless the envelope code is 200.
	 */
	public static LoginInfo phoneRegister(String url, String version, String app, String zoneNum, String phone, String verifyCode)
	{
		JSONObject json = new JSONObject();

		try
		{
			if(zoneNum == null || zoneNum.length() <= 0)
			{
				zoneNum = "86";
			}
			json.put("phone", phone);
			json.put("verify_code", verifyCode);
			json.put("zone_num", zoneNum);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		return decodeLoginInfo(getServiceJson(url, version, app,json));
	}

	/**
	 * Decodes a login reply. Returns null for a null or unparsable string or an envelope code
	 * other than 200. If a required field such as ret_code or an access_info entry is missing, the
	 * exception is caught after res was created, so a partly filled LoginInfo is returned; callers
	 * should check m_code and the token fields.
	 */
	public static LoginInfo decodeLoginInfo(String json)
	{
		LoginInfo res = null;

		try
		{
			JSONObject root = new JSONObject(json);
			if(root.getInt("code") == 200)
			{
				JSONObject data = root.getJSONObject("data");
				res = new LoginInfo();
				res.m_code = data.getInt("ret_code");
				res.m_msg = data.getString("ret_msg");
				if (data.has("ret_data"))
				{
					JSONObject ret_data = data.getJSONObject("ret_data");
					// Both keys are optional here, so a reply carrying only ret_code and ret_msg
					// still decodes.
					if (ret_data.has("user_id")) res.m_id = ret_data.getString("user_id");
					if (ret_data.has("pwd_hash")) res.m_pw = ret_data.getString("pwd_hash");
					if (ret_data.has("access_info"))
					{
						JSONObject access = ret_data.getJSONObject("access_info");
						// Read after ret_data.user_id, so an id inside access_info overrides the
						// one found directly under ret_data.
						if (access.has("user_id")) res.m_id = access.getString("user_id");
						// Unlike user_id, these three keys are required once access_info is
						// present; a missing one throws and leaves the rest unset.
						res.m_accessToken = access.getString("access_token");
						res.m_expireTime = access.getLong("expire_time");
						res.m_refreshToken = access.getString("refresh_token");
					}
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Resets the password using phone and verification code and returns the decoded LoginInfo,
	 * sending the new password as "password".
	 */
	public static LoginInfo resetPW(String url, String version, String app, String zoneNum, String phone, String verifyCode, String password)
	{
		JSONObject json = new JSONObject();

		try
		{
			if(zoneNum == null || zoneNum.length() <= 0)
			{
				zoneNum = "86";
			}

			json.put("zone_num", zoneNum);
			json.put("phone", phone);
			json.put("verify_code", verifyCode);
			json.put("password", password);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		return decodeLoginInfo(getServiceJson(url, version, app,json));
	}

	/**
	 * Fetches the profile of a user with an access token and decodes it with decodeUserInfo.
	 */
	public static UserInfo getUserInfo(String url, String version, String app, String id, String accessToken)
	{
		JSONObject json = new JSONObject();

		try
		{
			json.put("user_id", id);
			json.put("access_token", accessToken);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		return decodeUserInfo(getServiceJson(url, version, app,json));
	}

	/**
	 * Decodes the profile envelope; the same layout is written by encodeUserInfo, so a cached
	 * string can be read back here. Every ret_data key except free_credit is required, and a
	 * missing one ends decoding with the fields set so far.
	 */
	public static UserInfo decodeUserInfo(String json)
	{
		UserInfo res = null;

		try
		{
			JSONObject root = new JSONObject(json);
			if(root.getInt("code") == 200)
			{
				JSONObject data = root.getJSONObject("data");
				res = new UserInfo();
				res.m_code = data.getInt("ret_code");
				res.m_msg = data.getString("ret_msg");
				if(data.has("ret_data"))
				{
					JSONObject obj = data.getJSONObject("ret_data");
					res.m_id = obj.getString("user_id");
					res.m_nickName = obj.getString("nickname");
					res.m_thumbUrl = obj.getString("user_icon");
					res.m_sex = obj.getString("sex");
					res.m_mobile = obj.getString("mobile");
					res.m_zoneNum = obj.getString("zone_num");
					res.m_intro = obj.getString("signature");

					// Numeric fields arrive as strings; an empty string leaves the UserInfo
					// default in place, while a non-numeric one throws NumberFormatException and
					// stops decoding here.
					String str = obj.getString("birthday_year");
					if(str != null && str.length() > 0)
					{
						res.m_birthdayYear = Integer.valueOf(str);
					}
					str = obj.getString("birthday_month");
					if(str != null && str.length() > 0)
					{
						res.m_birthdayMonth = Integer.valueOf(str);
					}
					str = obj.getString("birthday_day");
					if(str != null && str.length() > 0)
					{
						res.m_birthdayDay = Integer.valueOf(str);
					}
					str = obj.getString("location_id");
					if(str != null && str.length() > 0)
					{
						res.m_locationId = Long.valueOf(str);
					}
					// free_credit is optional, so m_points keeps its default when the key is
					// absent.
					if(obj.has("free_credit"))
					{
						str = obj.getString("free_credit");
						if(str != null && str.length() > 0)
						{
							res.m_points = Integer.valueOf(str);
						}
					}
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Serializes a UserInfo into the same envelope decodeUserInfo reads, with code fixed at 200.
	 * Returns null for a null info or if a put throws.
	 */
	public static String encodeUserInfo(UserInfo info)
	{
		String res = null;

		if(info != null)
		{
			try
			{
				JSONObject root = new JSONObject();
				root.put("code", 200);

				JSONObject obj = new JSONObject();
				obj.put("ret_code", info.m_code);
				obj.put("ret_msg", info.m_msg);

				JSONObject ret_data = new JSONObject();

				ret_data.put("user_id", info.m_id);
				ret_data.put("nickname", info.m_nickName);
				ret_data.put("user_icon", info.m_thumbUrl);
				ret_data.put("sex", info.m_sex);
				ret_data.put("mobile", info.m_mobile);
				ret_data.put("zone_num", info.m_zoneNum);
				ret_data.put("signature", info.m_intro);
				// Birthday parts are written as numbers while location_id and free_credit are
				// written as strings; decodeUserInfo reads all of them with getString, which also
				// accepts numbers, so both forms round-trip.
				ret_data.put("birthday_year", info.m_birthdayYear);
				ret_data.put("birthday_month", info.m_birthdayMonth);
				ret_data.put("birthday_day", info.m_birthdayDay);
				ret_data.put("location_id", Long.toString(info.m_locationId));
				ret_data.put("free_credit", Integer.toString(info.m_points));

				obj.put("ret_data", ret_data);

				root.put("data", obj);

				res = root.toString();
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}

		return res;
	}

	/**
	 * Updates profile fields and, when pw is non-null, the password, returning the raw reply. A
	 * null info sends only user_id and access_token plus any password; mobile and zone_num are
	 * never sent from here.
	 */
	public static String updateUserInfo(String url, String version, String app, String id, UserInfo info, String pw, String accessToken)
	{
		JSONObject json = new JSONObject();

		try
		{
			json.put("user_id", id);
			json.put("access_token", accessToken);
			if(info != null)
			{
				json.put("nickname", info.m_nickName);
				json.put("user_icon", info.m_thumbUrl);
				json.put("sex", info.m_sex);
				json.put("signature", info.m_intro);
				json.put("birthday_year", info.m_birthdayYear);
				json.put("birthday_month", info.m_birthdayMonth);
				json.put("birthday_day", info.m_birthdayDay);
				json.put("location_id", Long.toString(info.m_locationId));
			}
			if(pw != null)
			{
				// The same value fills both pwd and repwd, so the service's confirmation field
				// always matches.
				json.put("pwd", pw);
				json.put("repwd", pw);
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		return getServiceJson(url, version, app,json);
	}

	/**
	 * Logs in with phone and password and decodes the reply as a LoginInfo.
	 */
	public static LoginInfo phoneLogin(String url, String version, String app, String zoneNum, String phone, String password)
	{
		JSONObject json = new JSONObject();

		try
		{
			if(zoneNum == null || zoneNum.length() <= 0)
			{
				zoneNum = "86";
			}

			json.put("zone_num", zoneNum);
			json.put("phone", phone);
			json.put("password", password);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		return decodeLoginInfo(getServiceJson(url, version, app,json));
	}

	/**
	 * Decodes the reply of the third-party bind calls. Each of user_info, access_info and
	 * check_mobile is optional, but once present all its keys are required; a missing key returns
	 * the object filled up to that point.
	 */
	public static LoginInfoWithCheck decodeLoginResult2(String json)
	{
		LoginInfoWithCheck res = null;

		try
		{
			JSONObject root = new JSONObject(json);
			if(root.getInt("code") == 200)
			{
				JSONObject data = root.getJSONObject("data");
				res = new LoginInfoWithCheck();
				res.m_code = data.getInt("ret_code");
				res.m_msg = data.getString("ret_msg");
				if (data.has("ret_data"))
				{
					JSONObject obj = data.getJSONObject("ret_data");
					if (obj.has("user_info"))
					{
						JSONObject user = obj.getJSONObject("user_info");
						res.m_id = user.getString("user_id");
						res.m_pw = user.getString("pwd_hash");
						res.m_isFirst = user.getBoolean("is_first");
					}
					if (obj.has("access_info"))
					{
						JSONObject access = obj.getJSONObject("access_info");
						res.m_accessToken = access.getString("access_token");
						res.m_expireTime = access.getLong("expire_time");
						res.m_refreshToken = access.getString("refresh_token");
					}
					// check_mobile fills separate fields, so it does not overwrite anything read
					// from user_info.
					if (obj.has("check_mobile"))
					{
						JSONObject check = obj.getJSONObject("check_mobile");
						res.m_checkZoneNum = check.getString("zone_num");
						res.m_checkMobile = check.getString("mobile");
					}
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Binds or logs in through a third-party account identified by openid and the partner tag
	 * "sina". refresh_token is sent only when non-null, and the reply goes through
	 * decodeLoginResult2.
	 */
	public static LoginInfoWithCheck bindWeibo(String url, String version, String app, String openid, String accessToken, String refreshToken)
	{
		JSONObject json = new JSONObject();

		try
		{
			json.put("openid", openid);
			json.put("partner", "sina");
			json.put("access_token", accessToken);
			if(refreshToken != null)
			{
				json.put("refresh_token", refreshToken);
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		return decodeLoginResult2(getServiceJson(url, version, app,json));
	}

	/**
	 * Same flow as bindWeibo with the partner tag "weixin_open", plus a unionid that is put even
	 * when null.
	 */
	public static LoginInfoWithCheck bindWeixin(String url, String version, String app, String openid, String accessToken, String refreshToken, String unionid)
	{
		JSONObject json = new JSONObject();

		try
		{
			json.put("openid", openid);
			json.put("partner", "weixin_open");
			json.put("access_token", accessToken);
			if(refreshToken != null)
			{
				json.put("refresh_token", refreshToken);
			}
			json.put("unionid", unionid);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		return decodeLoginResult2(getServiceJson(url, version, app,json));
	}

	/**
	 * @param filePath 象册图片路径
	 */
	public static String uploadHeadThumb(Context context, String url, String version, String app, String id, String filePath)
	{
		String res = null;

		if(id != null && filePath != null)
		{
			String fileExt = NetCore2.getFileExtension(filePath, false);
			// A null extension means no request is made at all and the method returns null.
			if(fileExt != null)
			{
				JSONObject json = new JSONObject();
				try
				{
					json.put("user_id", id);
					json.put("file_ext", fileExt);
					String strTempRes = getServiceJson(url, version, app, json);

					JSONObject obj = new JSONObject(strTempRes);
					if(obj.getInt("code") == 200)
					{
						obj = obj.getJSONObject("data");
						if(obj.getInt("ret_code") == 0)
						{
							obj = obj.getJSONObject("ret_data");
							String strAccessToken = obj.getString("access_token");
							String strAccessKey = obj.getString("access_key");
							String strExpire = obj.getString("expire_in");
							String strIdentify = obj.getString("identify");
							// file_name is the storage key to sign and send, while file_url is the
							// address handed back to the caller on success.
							String strFileKey = obj.getString("file_name");
							String strFileUrl = obj.getString("file_url");


							JSONObject body = new JSONObject();
							body.put("key", strFileKey);
							// The signature time is in seconds, for example 1700000000123 ms
							// becomes 1700000000.
							long time = System.currentTimeMillis() / 1000;
							String strSign = "object_store/poco/upload" + body.toString() + time + "bodyauth";
							// toString can escape '/' as "\/"; removing all backslashes makes a
							// key such as "a/b" enter the signed string as "a/b", while the body
							// sent below keeps the escaped form.
							strSign = strSign.replace("\\", "");
							strSign = CommonUtils.digest("SHA-1", strSign);
							json = new JSONObject();
							json.put("time", time);
							json.put("sign", strSign);
							json.put("params", body);

							StringBuffer httpSb = new StringBuffer(256);
							// A network type of 1 selects the first upload host, any other value
							// the second; the credentials from the first request are then appended
							// as query parameters.
							if(1 == NetState.getNetworkType(context))
							{
								httpSb.append("http://upload-wifi.example/store/upload");
							}
							else
							{
								httpSb.append("http://upload.example/store/upload");
							}

							httpSb.append("?identify=");
							httpSb.append(strIdentify);
							httpSb.append("&expire=");
							httpSb.append(strExpire);
							httpSb.append("&access_key=");
							httpSb.append(strAccessKey);
							httpSb.append("&access_token=");
							httpSb.append(strAccessToken);
							NetCore2 nc = new NetCore2();
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("data", json.toString());

							ArrayList<NetCore2.FormData> formDatas = new ArrayList<NetCore2.FormData>();
							NetCore2.FormData tempData = new NetCore2.FormData();
							tempData.name = "upFile";
							// The uploaded part gets a random UUID name with the original
							// extension, so the local file name is never sent.
							tempData.fileName = UUID.randomUUID() + "." + fileExt;
							tempData.filePath = filePath;
							formDatas.add(tempData);

							NetCore2.NetMsg netMsg = nc.httpPost(httpSb.toString(), params, formDatas);
							if(netMsg != null && netMsg.statusCode == 200)
							{
								obj = new JSONObject(new String(netMsg.data));
								// The upload service reports success with code 0, not the 200 used
								// by the account envelope.
								if (obj.getInt("code") == 0)
								{
									res = strFileUrl;
								}
							}
						}
					}
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
			}
		}

		return res;
	}

	/**
	 * Asks whether a phone number is already registered; the raw reply is returned undecoded.
	 */
	public static String checkPhoneRegister(String url, String version, String app,String zoneNum, String phone)
	{
		JSONObject json = new JSONObject();

		try
		{
			if(zoneNum == null || zoneNum.length() <= 0)
			{
				zoneNum = "86";
			}

			json.put("phone", phone);
			json.put("zone_num", zoneNum);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		return getServiceJson(url, version, app,json);
	}

	/**
	 * Changes the password given the old one and returns a BaseMsg holding ret_code and ret_msg,
	 * or null when there is no reply, it does not parse, or the envelope code is not 200.
	 */
	public static BaseMsg modifyPW(String url, String version, String app,String userId, String oldPW, String newPW, String accessToken)
	{
		BaseMsg res = null;

		JSONObject json = new JSONObject();

		try
		{
			json.put("user_id", userId);
			json.put("new_pwd", newPW);
			json.put("old_pwd", oldPW);
			json.put("access_token", accessToken);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		String strTemp = getServiceJson(url, version, app,json);
		if(strTemp != null)
		{
			try
			{
				JSONObject root = new JSONObject(strTemp);
				if(root.getInt("code") == 200)
				{
					JSONObject data = root.getJSONObject("data");
					res = new BaseMsg();
					res.m_code = data.getInt("ret_code");
					res.m_msg = data.getString("ret_msg");
				}
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}

		return res;
	}

	/**
	 * Binds a phone to an existing account, sending the verification code with b_check_verify_code
	 * set to true. The result follows the same null rules as modifyPW.
	 */
	public static BaseMsg bindPhone(String url, String version, String app, String id,
									String zoneNum, String phone, String code, String pw, String accessToken)
	{
		BaseMsg res = null;

		JSONObject json = new JSONObject();

		try
		{
			if(zoneNum == null || zoneNum.length() <= 0)
			{
				zoneNum = "86";
			}

			json.put("user_id", id);
			json.put("zone_num", zoneNum);
			json.put("phone", phone);
			json.put("verify_code", code);
			json.put("password", pw);
			json.put("access_token", accessToken);
			json.put("b_check_verify_code", true);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		String strTemp = getServiceJson(url, version, app,json);

		if(strTemp != null)
		{
			try
			{
				JSONObject root = new JSONObject(strTemp);
				if(root.getInt("code") == 200)
				{
					JSONObject data = root.getJSONObject("data");
					res = new BaseMsg();
					res.m_code = data.getInt("ret_code");
					res.m_msg = data.getString("ret_msg");
				}
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}

		return res;
	}

	/**
	 * Reports a user action for points by actionId and returns the raw reply.
	 */
	public static String pointsTrigger(String url, String version, String app, String id, String accessToken, String actionId)
	{
		JSONObject json = new JSONObject();

		try
		{
			json.put("user_id", id);
			json.put("action_id", actionId);
			json.put("access_token", accessToken);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		return getServiceJson(url, version, app,json);
	}

	/**
	 * Exchanges a refresh token for new access data; the reply shares the LoginInfo layout, so
	 * decodeLoginInfo reads it.
	 */
	public static LoginInfo refreshAccessToken(String url, String version, String app, String id, String refreshToken)
	{
		JSONObject json = new JSONObject();

		try
		{
			json.put("user_id", id);
			json.put("refresh_token", refreshToken);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		return decodeLoginInfo(getServiceJson(url, version, app,json));
	}

	/**
	 * Returns true only when the package manager knows packageName. An unknown package makes
	 * getPackageInfo throw, which is caught, printed and reported as false, as is a null context.
	 */
	public static boolean isInstall(Context context, String packageName)
	{
		boolean res = false;

		if(context != null)
		{
			try
			{
				PackageInfo pkg = context.getPackageManager().getPackageInfo(packageName, 0);
				if(pkg != null)
				{
					res = true;
				}
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}

		return res;
	}

	/**
	 * Joins the codes of the known packages that are installed, in a fixed order, skipping
	 * ignorePackage. A null ignorePackage becomes "", which matches none of the names, so all six
	 * are probed. For example, with BEAUTY and JANE installed and JANE ignored the result is
	 * "1008"; with BEAUTY and POCO installed and nothing ignored it is "1008,1013". Returns null
	 * when nothing matches or context is null.
	 */
	public static String getMyAppInstall(Context context, String ignorePackage)
	{
		String res = null;

		if(context != null)
		{
			ArrayList<String> data = new ArrayList<String>();
			if(ignorePackage == null)
			{
				ignorePackage = "";
			}
			if(!BEAUTY.equals(ignorePackage))
			{
				if(isInstall(context, BEAUTY))
				{
					data.add("1008");
				}
			}
			if(!POCO.equals(ignorePackage))
			{
				if(isInstall(context, POCO))
				{
					data.add("1013");
				}
			}
			if(!BABY.equals(ignorePackage))
			{
				if(isInstall(context, BABY))
				{
					data.add("1015");
				}
			}
			if(!MIX.equals(ignorePackage))
			{
				if(isInstall(context, MIX))
				{
					data.add("1014");
				}
			}

			if(!JANE.equals(ignorePackage))
			{
				if(isInstall(context, JANE))
				{
					data.add("1009");
				}
			}

			if(!JANEPLUS.equals(ignorePackage))
			{
				if(isInstall(context, JANEPLUS))
				{
					data.add("1012");
				}
			}

			// The first code starts the string and each later one is prefixed with a comma, so
			// there is never a leading or trailing comma.
			int len = data.size();
			if(len > 0)
			{
				res = data.get(0);
				for(int i = 1; i < len; i++)
				{
					res += "," + data.get(i);
				}
			}
		}

		return res;
	}

	/**
	 * Reports the outcome of an upload. status is 1 for success and 2 for failure, and a null
	 * error is sent as "ok" in the common field. request_id is included only when non-null, and
	 * the raw reply is returned.
	 */
	public static String tjAliUpload(String url, String version, String app, String userId, String fileUrl, String token,
								  String requestId, String error, boolean success, String project)
	{
		JSONObject json = new JSONObject();

		try
		{
			json.put("user_id", userId);
			json.put("file_url", fileUrl);
			json.put("token", token);
			if(requestId != null)
			{
				json.put("request_id", requestId);
			}
			if(error == null)
			{
				error = "ok";
			}
			json.put("common", error);
			if(success)
			{
				json.put("status", 1);
			}
			else
			{
				json.put("status", 2);
			}
			json.put("project_name", project);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		return getServiceJson(url, version, app,json);
	}

	/**
	 * Logs in by account and fills the two caller-supplied objects through decodePocoLoginInfo.
	 * accountName takes priority over accountId; if both are null, no account keys are sent and
	 * only the password goes out.
	 */
	public static void pocoLogin(String url, String version, String app, String accountName, String accountId, String password,
								 PocoLoginInfo res1, UserInfo res2)
	{
		JSONObject json = new JSONObject();

		try
		{
			if(accountName != null)
			{
				json.put("account", accountName);
				json.put("account_type", "user_name");
			}
			else if(accountId != null)
			{
				json.put("account", accountId);
				json.put("account_type", "poco_id");
			}
			json.put("password", password);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		decodePocoLoginInfo(getServiceJson(url, version, app,json), res1, res2);
	}

	/**
	 * Fills res1 with login and token data and res2 with profile data from one reply; either may
	 * be null. If the envelope code is not 200, neither object is touched, so callers must preset
	 * their fields. Any exception, including a null json, sets m_code to -1 on both non-null
	 * objects, overwriting a code already copied from the reply.
	 */
	public static void decodePocoLoginInfo(String json, PocoLoginInfo res1, UserInfo res2)
	{
		try
		{
			JSONObject root = new JSONObject(json);
			if(root.getInt("code") == 200)
			{
				JSONObject data = root.getJSONObject("data");
				int code = data.getInt("ret_code");
				String msg = data.getString("ret_msg");
				// ret_code and ret_msg are copied to both objects before ret_data is read, so a
				// later failure still replaces the code with -1.
				if(res1 != null)
				{
					res1.m_code = code;
					res1.m_msg = msg;
				}
				if(res2 != null)
				{
					res2.m_code = code;
					res2.m_msg = msg;
				}
				if (data.has("ret_data"))
				{
					JSONObject obj = data.getJSONObject("ret_data");
					if(res1 != null)
					{
						// Each block is optional, but once present its keys are required except
						// pwd_hash in poco_access_info; the two is_first flags sit directly under
						// ret_data.
						if (obj.has("access_info"))
						{
							JSONObject access = obj.getJSONObject("access_info");
							res1.m_id = access.getString("user_id");
							res1.m_accessToken = access.getString("access_token");
							res1.m_expireTime = access.getLong("expire_time");
							res1.m_refreshToken = access.getString("refresh_token");
						}
						// user_info feeds both outputs: res1 takes only the password hash here,
						// and res2 takes the profile below.
						if (obj.has("user_info"))
						{
							JSONObject info = obj.getJSONObject("user_info");
							res1.m_pw = info.getString("pwd_hash");
						}
						if (obj.has("poco_access_info"))
						{
							JSONObject access = obj.getJSONObject("poco_access_info");
							res1.m_pocoId = access.getString("user_id");
							if(access.has("pwd_hash"))
							{
								res1.m_pocoPw = access.getString("pwd_hash");
							}
							res1.m_pocoAccessToken = access.getString("access_token");
							res1.m_pocoExpireTime = access.getLong("expire_time");
							res1.m_pocoEefreshToken = access.getString("refresh_token");
						}
						if (obj.has("is_first"))
						{
							res1.m_isFirst = obj.getBoolean("is_first");
						}
						if (obj.has("poco_is_first"))
						{
							res1.m_pocoIsFirst = obj.getBoolean("poco_is_first");
						}
					}

					// The profile is parsed with the same rules as decodeUserInfo: empty numeric
					// strings are skipped and free_credit is optional.
					if (res2 != null && obj.has("user_info"))
					{
						JSONObject user = obj.getJSONObject("user_info");
						res2.m_id = user.getString("user_id");
						res2.m_nickName = user.getString("nickname");
						res2.m_thumbUrl = user.getString("user_icon");
						res2.m_sex = user.getString("sex");
						res2.m_mobile = user.getString("mobile");
						res2.m_zoneNum = user.getString("zone_num");
						res2.m_intro = user.getString("signature");

						String str = user.getString("birthday_year");
						if(str != null && str.length() > 0)
						{
							res2.m_birthdayYear = Integer.valueOf(str);
						}
						str = user.getString("birthday_month");
						if(str != null && str.length() > 0)
						{
							res2.m_birthdayMonth = Integer.valueOf(str);
						}
						str = user.getString("birthday_day");
						if(str != null && str.length() > 0)
						{
							res2.m_birthdayDay = Integer.valueOf(str);
						}
						str = user.getString("location_id");
						if(str != null && str.length() > 0)
						{
							res2.m_locationId = Long.valueOf(str);
						}
						if(user.has("free_credit"))
						{
							str = user.getString("free_credit");
							if(str != null && str.length() > 0)
							{
								res2.m_points = Integer.valueOf(str);
							}
						}
					}
				}
			}
		}
		catch(Throwable e)
		{
			if(res1 != null)
			{
				res1.m_code = -1;
			}
			if(res2 != null)
			{
				res2.m_code = -1;
			}
			e.printStackTrace();
		}
	}

	/**
	 * Phone registration whose reply fills res1 and res2 the same way as pocoLogin.
	 */
	public static void pocoPhoneRegister(String url, String version, String app, String zoneNum, String phone, String verifyCode,
										 PocoLoginInfo res1, UserInfo res2)
	{
		JSONObject json = new JSONObject();

		try
		{
			if(zoneNum == null || zoneNum.length() <= 0)
			{
				zoneNum = "86";
			}
			json.put("phone", phone);
			json.put("verify_code", verifyCode);
			json.put("zone_num", zoneNum);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		decodePocoLoginInfo(getServiceJson(url, version, app,json), res1, res2);
	}

	/**
	 * Phone and password login that fills res1 and res2 through decodePocoLoginInfo.
	 */
	public static void pocoPhoneLogin(String url, String version, String app, String zoneNum, String phone, String password,
									  PocoLoginInfo res1, UserInfo res2)
	{
		JSONObject json = new JSONObject();

		try
		{
			if(zoneNum == null || zoneNum.length() <= 0)
			{
				zoneNum = "86";
			}

			json.put("zone_num", zoneNum);
			json.put("phone", phone);
			json.put("password", password);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		decodePocoLoginInfo(getServiceJson(url, version, app,json), res1, res2);
	}

	/**
	 * Third-party bind with the partner tag "sina"; res2 is passed as null, so user_info gives res
	 * only its password hash.
	 */
	public static void pocoBindWeibo(String url, String version, String app, String openid, String accessToken, String refreshToken, PocoLoginInfo res)
	{
		JSONObject json = new JSONObject();

		try
		{
			json.put("openid", openid);
			json.put("partner", "sina");
			json.put("access_token", accessToken);
			if(refreshToken != null)
			{
				json.put("refresh_token", refreshToken);
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		decodePocoLoginInfo(getServiceJson(url, version, app,json), res, null);
	}

	/**
	 * Same as pocoBindWeibo with the partner tag "weixin_open" and an extra unionid.
	 */
	public static void pocoBindWeixin(String url, String version, String app, String openid, String accessToken, String refreshToken, String unionid, PocoLoginInfo res)
	{
		JSONObject json = new JSONObject();

		try
		{
			json.put("openid", openid);
			json.put("partner", "weixin_open");
			json.put("access_token", accessToken);
			if(refreshToken != null)
			{
				json.put("refresh_token", refreshToken);
			}
			json.put("unionid", unionid);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		decodePocoLoginInfo(getServiceJson(url, version, app,json), res, null);
	}

	/**
	 * Same as pocoBindWeibo with the partner tag "qq".
	 */
	public static void pocoBindQQ(String url, String version, String app, String openid, String accessToken, String refreshToken, PocoLoginInfo res)
	{
		JSONObject json = new JSONObject();

		try
		{
			json.put("openid", openid);
			json.put("partner", "qq");
			json.put("access_token", accessToken);
			if(refreshToken != null)
			{
				json.put("refresh_token", refreshToken);
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		decodePocoLoginInfo(getServiceJson(url, version, app,json), res, null);
	}

	/**
	 * Password reset by phone and verification code whose reply fills res1 and res2 like
	 * pocoLogin, including -1 on any failure.
	 */
	public static void pocoResetPW(String url, String version, String app, String zoneNum, String phone, String verifyCode, String password,
								   PocoLoginInfo res1, UserInfo res2)
	{
		JSONObject json = new JSONObject();

		try
		{
			if(zoneNum == null || zoneNum.length() <= 0)
			{
				zoneNum = "86";
			}

			json.put("zone_num", zoneNum);
			json.put("phone", phone);
			json.put("verify_code", verifyCode);
			json.put("password", password);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		decodePocoLoginInfo(getServiceJson(url, version, app,json), res1, res2);
	}
}
