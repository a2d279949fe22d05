/*
 * Connects an Android app to the Renren REST API: it builds the OAuth authorize URL, reads the
 * token from the redirect fragment, and then signs and posts each REST call to restserver.do. Each
 * REST call has the same shape. It fills a raw parameter map, signs it with signParams, builds a
 * second map with the values to send plus sig, posts it through the inherited netCore, and parses
 * the JSON reply. On failure a call sets the inherited errorCode, through mapErrorCode or the
 * generic 16386, and returns null. onActivityResult runs the bind: loadAuthCode stores the token,
 * a worker thread calls getUserInfo, and the callback is notified on the calling thread.
 */
package cn.garmevio.blogcore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.garmevio.tianutils.NetCore2;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RenrenBlog extends BaseBlog
{
	protected String userName; //人人网账号
	protected String userId; //用户id
	/**
	 * Token lifetime text from the redirect; loadAuthCode assigns it and onActivityResult requires
	 * it to be non-empty before reporting success.
	 */
	protected String expiresIn;
	private String appKey = BlogConfig.renrenApiKey; //App Key
	private String appSecret = BlogConfig.renrenSecretKey; //App Secret
	private String redirectUri = BlogConfig.renrenRedirectUrl; //回调地址
	/**
	 * Receives the bind outcome; when it is null, the outcome only shows in errorCode.
	 */
	private BindRenRenCallback callback;
	/**
	 * Shown while a bind runs; replaced on each new bind and dismissed by the posted result or by
	 * release3.
	 */
	private ProgressDialog progressDialog;

	//构造
	public RenrenBlog(Context context)
	{
		super(context);
		// onActivityResult only handles results whose _BLOG_TYPE_ extra equals this value, 8.
		blogType = 8;
	}

	public interface BindRenRenCallback
	{
		void onBindSuccess(String accessToken, String expiresIn, String userId, String userName);
		void onBindFailed();
	}

	public void setBindCallback(BindRenRenCallback callback)
	{
		this.callback = null;
		this.callback = callback;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	/**
	 * Returns the cached id. When it is empty and a token exists, the id is fetched with
	 * users.getLoggedInUser and cached, so later calls make no request.
	 */
	public String getUserId()
	{
		if(userId == null || userId.equals(""))
		{
			String token = this.getAccessToken();
			if(token != null && !token.equals(""))
			{
				Map<String, String> params = new HashMap<String, String>();
				params.put("access_token", token);
				params.put("format", "JSON");
				params.put("method", "users.getLoggedInUser");
				params.put("v", "1.0");
				String  sig = this.signParams(params, appSecret);
				if(sig != null && !sig.equals(""))
				{
					HashMap<String, String> params1 = new HashMap<String, String>();
					params1.put("method", "users.getLoggedInUser");
					params1.put("v", "1.0");
					// The signature was computed over the raw token; the map that is posted
					// carries the encoded token and the encoded signature.
					params1.put("access_token", this.urlEncode(token));
					params1.put("format", "JSON");
					params1.put("sig", this.urlEncode(sig));
					byte[] b = this.netCore.httpPost("https://api.renren.com/restserver.do", params1, null).data;
					String result = Tools.bytesToString(b);
					if(result != null && !result.equals(""))
					{
						try
						{
							JSONObject object = (JSONObject)(new JSONTokener(result)).nextValue();
							// A reply that has neither uid nor error_code, or that fails to parse,
							// falls through to the generic 16386.
							if(object.has("uid"))
							{
								this.setUserId(this.urlDecode(object.getString("uid")));
								return userId;
							}
							else if(object.has("error_code"))
							{
								errorCode = this.mapErrorCode(object.getInt("error_code"));
								return null;
							}
						}
						catch(Throwable throwable)
						{
							throwable.printStackTrace();
						}
					}
				}
			}

			errorCode = 16386;
			return null;
		}

		return userId;
	}

	/**
	 * Requests an implicit-grant token (response_type=token) with share and photo-upload scopes.
	 * The token then comes back in the URL fragment, which parseCallbackUrl reads.
	 */
	@Override
	public String getAuthUrl()
	{
		//获取人人网登录地址
		return "https://graph.renren.com/oauth/authorize?client_id=" + urlEncode(appKey) + "&redirect_uri=" + redirectUri + "&response_type=token&display=touch&scope=publish_share,photo_upload";
	}

	/**
	 * Returns true only for a non-null bundle with a non-empty access_token. An empty token is
	 * reset to null, so later checks treat it as absent.
	 */
	@Override
	public boolean loadAuthCode(Bundle values)
	{
		//绑定人人网
		if(values != null)
		{
			setAccessToken(values.getString("access_token")); //获取值
			setExpiresIn(values.getString("expires_in"));

			if(accessToken != null && !accessToken.equals(""))
			{
				//获取信息成功
				expiresIn = values.getString("expires_in");
				return true;
			}
			else
			{
				accessToken = null;
				return false;
			}
		}

		return false;
	}

	/**
	 * Only URLs that begin with redirectUri are parsed. The text between the first and second '#'
	 * goes to parseQuery, e.g. redirectUri + "#access_token=a&expires_in=60" gives
	 * access_token=a&expires_in=60; any other URL gives null.
	 */
	public Bundle parseCallbackUrl(String callbackUrl)
	{
		//解析回调地址中的参数
		if(callbackUrl != null && callbackUrl.startsWith(redirectUri))
		{
			String[] array = callbackUrl.split("#");
			if(array.length >= 2)
			{
				return parseQuery(array[1]);
			}
		}
		return null;
	}

	/**
	 * Builds the request signature. Each entry becomes key=value, the strings are sorted
	 * lexicographically and joined with no separator, and the secret is appended. The MD5 digest
	 * of that text is returned as 32 lowercase hex digits. For {v=1.0, format=JSON} the hashed
	 * text is format=JSONv=1.0 followed by the secret; null is returned if MD5 is unavailable.
	 */
	public String signParams(Map<String, String> params, String appSecret)
	{
		String result = null;
		List<String> paramsList = new ArrayList<String>(params.size());

		for(Map.Entry<String, String> param : params.entrySet())
		{
			paramsList.add(param.getKey() + "=" + param.getValue());
		}

		Collections.sort(paramsList);

		StringBuffer sb = new StringBuffer();
		Iterator i = paramsList.iterator();

		while(i.hasNext())
		{
			String s = (String)i.next();
			sb.append(s);
		}

		sb.append(appSecret);

		try
		{
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			StringBuffer buff = new StringBuffer();

			// UTF-8 bytes are hashed first; if that throws, the catch hashes the platform-default
			// bytes with the same hex rendering.
			try
			{
				byte[] b = messagedigest.digest(sb.toString().getBytes("UTF-8"));
				for(byte b1:b)
				{
					// Each byte is written as two hex digits, high nibble first, so leading zeros
					// are kept (0x0a gives 0a).
					buff.append(Integer.toHexString((b1 & 0xf0) >>> 4));
					buff.append(Integer.toHexString(b1 & 0xf));
				}
			}
			catch(Throwable e)
			{
				//手机不支持
				byte[] b = messagedigest.digest(sb.toString().getBytes());
				for(byte b1:b)
				{
					buff.append(Integer.toHexString((b1 & 0xf0) >>> 4));
					buff.append(Integer.toHexString(b1 & 0xf));
				}
			}

			result = buff.toString();
		}
		catch(Throwable throwable)
		{
			throwable.printStackTrace();
		}

		return result;
	}

	/**
	 * Fetches profile fields with users.getProfileInfo; getUserId may make its own request first
	 * when no id is cached.
	 */
	@Override
	public UserInfo getUserInfo()
	{
		//获取用户信息
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", this.getAccessToken());
		params.put("format", "JSON");
		params.put("method", "users.getProfileInfo");
		params.put("uid", this.getUserId());
		params.put("v", "1.0");
		String  sig = this.signParams(params, this.appSecret);
		if(sig != null && !sig.equals(""))
		{
			HashMap<String, String> params1 = new HashMap<String, String>();
			params1.put("method", "users.getProfileInfo");
			params1.put("v", "1.0");
			params1.put("access_token", this.urlEncode(this.getAccessToken()));
			params1.put("format", "JSON");
			params1.put("uid", this.urlEncode(this.getUserId()));
			params1.put("sig", this.urlEncode(sig));
			byte[] b = this.netCore.httpPost("https://api.renren.com/restserver.do", params1, null).data;
			String result = Tools.bytesToString(b);
			if(result != null && !result.equals(""))
			{
				try
				{
					JSONObject object = (JSONObject)(new JSONTokener(result)).nextValue();
					// A missing uid, name, network_name or headurl throws JSONException, and the
					// catch turns it into the generic 16386.
					if(object.has("error_code"))
					{
						errorCode = this.mapErrorCode(object.getInt("error_code"));
						return null;
					}
					else
					{
						UserInfo userInfo = new UserInfo();
						userInfo.id = object.getString("uid");
						userInfo.name = object.getString("name");
						userInfo.screenName = object.getString("network_name");
						userInfo.headUrl = object.getString("headurl");
						userInfo.blogType = this.blogType;
						return userInfo;
					}
				}
				catch(Throwable throwable)
				{
					throwable.printStackTrace();
				}
			}
		}

		errorCode = 16386;
		return null;
	}

	/**
	 * Posts only when imagePath is non-empty: it uploads the image with photos.upload and sends
	 * the text as its caption. Without an image it returns null with errorCode 16386. The location
	 * arguments are not sent. On success the raw JSON reply is returned.
	 */
	@Override
	public String share(String text, String imagePath, Float longitude, Float latitude)
	{
		String result = null;
		if(imagePath != null && !imagePath.equals(""))
		{
			if(text == null)
			{
				// A null text becomes the literal "test", so the signed caption is never null.
				text = "test";
			}

			text = text.replace("\r", "").replace("\n", ""); //屏蔽换行

			//发布相片
			Map<String, String> params = new HashMap<String, String>();
			params.put("method", "photos.upload");
			params.put("v", "1.0");
			params.put("access_token", this.getAccessToken());
			params.put("format", "JSON");
			params.put("caption", text);
			String  sig = this.signParams(params, this.appSecret);
			if(sig != null && !sig.equals(""))
			{
				HashMap<String, String> params2 = new HashMap<String, String>();
				params2.put("method", "photos.upload");
				params2.put("v", "1.0");
				// In this multipart request the token and caption go in as raw values and only sig
				// is encoded, alongside the file part named upload.
				params2.put("access_token", this.getAccessToken());
				params2.put("format", "JSON");
				params2.put("caption", text);
				params2.put("sig", this.urlEncode(sig));
				ArrayList<NetCore2.FormData> formDatas = new ArrayList<NetCore2.FormData>();
				NetCore2.FormData formData = new NetCore2.FormData();
				formData.name = "upload";
				formData.fileName = NetCore2.getFileName(imagePath);
				formData.filePath = imagePath;
				formDatas.add(formData);
				byte[] b = this.netCore.httpPost("https://api.renren.com/restserver.do", params2, formDatas).data;
				String result1 = Tools.bytesToString(b);
				if(result1 != null && !result1.equals(""))
				{
					try
					{
						JSONObject object = (JSONObject)(new JSONTokener(result1)).nextValue();
						if(object.has("error_code"))
						{
							errorCode = this.mapErrorCode(object.getInt("error_code"));
							return null;
						}
						else
						{
							result = result1;
						}
					}
					catch(Throwable throwable)
					{
						throwable.printStackTrace();
					}
				}
			}
		}
		if(result == null)
		{
			errorCode = 16386;
		}

		return result;
	}

	/**
	 * Shares an existing item via share.share. ugcId is required, type is sent as its decimal
	 * text, and user_id comes from getUserId, which may query the server. Returns the raw reply,
	 * or null with errorCode set.
	 */
	public String shareUgc(String text, int type, String ugcId)
	{
		//type 为被分享内容的类型
		String result = null;
		if(ugcId != null && !ugcId.equals(""))
		{
			//发布
			if(text == null)
			{
				text = "test";
			}

			Map<String, String> params = new HashMap<String, String>();
			params.put("method", "share.share");
			params.put("v", "1.0");
			params.put("type", type + "");
			params.put("access_token", this.getAccessToken());
			params.put("format", "JSON");
			params.put("ugc_id", ugcId);
			params.put("user_id", this.getUserId());
			params.put("comment", text);
			String  sig = this.signParams(params, this.appSecret);
			if(sig != null && !sig.equals(""))
			{
				HashMap<String, String> params1 = new HashMap<String, String>();
				params1.put("method", "share.share");
				params1.put("v", "1.0");
				params1.put("type", type + "");
				params1.put("access_token", this.urlEncode(this.getAccessToken()));
				params1.put("format", "JSON");
				params1.put("ugc_id", ugcId);
				params1.put("user_id", this.getUserId());
				// The comment and the token are encoded for sending, while the signature covered
				// their raw values.
				params1.put("comment", this.urlEncode(text));
				params1.put("sig", this.urlEncode(sig));
				byte[] b = this.netCore.httpPost("https://api.renren.com/restserver.do", params1, null).data;
				String result1 = Tools.bytesToString(b);
				if(result1 != null && !result1.equals(""))
				{
					try
					{
						JSONObject object = (JSONObject)(new JSONTokener(result1)).nextValue();
						if(object.has("error_code"))
						{
							errorCode = this.mapErrorCode(object.getInt("error_code"));
							return null;
						}
						else
						{
							result = result1;
						}
					}
					catch(Throwable throwable)
					{
						throwable.printStackTrace();
					}
				}
			}
		}

		if(result == null)
		{
			errorCode = 16386;
		}

		return result;
	}

	/**
	 * Turns offset/limit into the service's 1-based page/count paging. limit must be non-zero,
	 * because offset % limit runs outside any try and would throw ArithmeticException.
	 */
	@Override
	public IdolInfos getIdols(int offset, int limit)
	{
		int offset1 = 1;
		int limit1 = limit;
		// Aligned offset: offset 60 with limit 30 gives page 3, count 30.
		if(offset % limit == 0)
		{
			offset1 = offset / limit + 1;
			limit1 = limit;
		}
		else if(offset <= 500)
		{
			// Unaligned offset up to 500: the offset itself becomes the count on page 2, e.g.
			// offset 45 with limit 30 gives page 2, count 45, and limit is not used.
			offset1 = 2;
			limit1 = offset;
		}
		else
		{
			// Larger unaligned offset: paging switches to 500 per page and offset is rounded down
			// to a page start, e.g. offset 1234 gives page 3, offset 1000, count 500.
			offset1 = offset / 500 + 1;
			offset = (offset1 - 1) * 500;
			limit1 = 500;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "friends.getFriends");
		params.put("v", "1.0");
		params.put("access_token", this.getAccessToken());
		params.put("format", "JSON");
		params.put("page", offset1 + "");
		params.put("count", limit1 + "");
		String  sig = this.signParams(params, this.appSecret);
		if(sig != null && !sig.equals(""))
		{
			HashMap<String, String> params1 = new HashMap<String, String>();
			params1.put("method", "friends.getFriends");
			params1.put("v", "1.0");
			params1.put("access_token", this.urlEncode(this.getAccessToken()));
			params1.put("format", "JSON");
			params1.put("page", offset1 + "");
			params1.put("count", limit1 + "");
			params1.put("sig", this.urlEncode(sig));
			byte[] b = this.netCore.httpPost("https://api.renren.com/restserver.do", params1, null).data;
			String result = Tools.bytesToString(b);
			if(result != null && !result.equals(""))
			{
				try
				{
					Object json = (new JSONTokener(result)).nextValue();
					// An object reply is an error report, and one without error_code falls through
					// to the generic 16386; only an array reply produces a result.
					if(json instanceof JSONObject)
					{
						if(((JSONObject)json).has("error_code"))
						{
							this.errorCode = this.mapErrorCode(((JSONObject)json).getInt("error_code"));
							return null;
						}
					}
					else if(json instanceof JSONArray)
					{
						IdolInfos idolInfos = new IdolInfos();
						// offset carries the possibly rounded start, and limit the page size sent.
						idolInfos.limit = limit1;
						idolInfos.offset = offset;
						idolInfos.users = new ArrayList<UserInfo>();
						JSONArray array = (JSONArray)json;
						int len = array.length();
						for(int i = 0; i < len; i++)
						{
							JSONObject object = array.getJSONObject(i);
							UserInfo userInfo = new UserInfo();
							userInfo.blogType = this.blogType;
							// A friend missing headurl, id or name aborts the whole page through
							// the catch; screenName reuses name.
							userInfo.headUrl = object.getString("headurl");
							userInfo.id = object.getString("id");
							userInfo.name = object.getString("name");
							userInfo.screenName = userInfo.name;
							idolInfos.users.add(userInfo);
						}

						return idolInfos;
					}
				}
				catch(Throwable throwable)
				{
					throwable.printStackTrace();
				}
			}
		}

		errorCode = 16386;
		return null;
	}

	/**
	 * Maps service error codes onto the shared internal codes; any code not listed becomes the
	 * generic 16386.
	 */
	protected int mapErrorCode(int renrenErrorCode)
	{
		int errorCode = 16386;
		switch(renrenErrorCode)
		{
			case 2002:
			case 2001:
			case 2000:
				//接口不可用
				errorCode = 20488;
				break;
			case 4:
			case 10702:
			case 10901:
			case 20308:
			case 10400:
				//服务器错误
				errorCode = 20487;
				break;
			case 107:
				//sessionKey错误
				errorCode = 20483;
				break;
			case 10602:
			case 10607:
			case 10401:
				//新鲜事分享不给权限
				errorCode = 20484;
				break;
			case 20000:
			case 10402:
			case 10510:
				//内容过长
				errorCode = 20485;
				break;
		}

		return errorCode;
	}

	/**
	 * Acts only when requestCode equals REQUEST_CODE, resultCode is 12289 and the _BLOG_TYPE_
	 * extra is 8, and data must be non-null in that case. Must be called on a thread with a
	 * Looper, because the Handler created here is where the result is delivered.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data, final int REQUEST_CODE)
	{
		//处理授权页面返回的结果
		if(requestCode == REQUEST_CODE && resultCode == 12289)
		{
			int blogType = data.getIntExtra("_BLOG_TYPE_", 0);
			if(blogType == 8)
			{
				if(loadAuthCode(data.getExtras()))
				{
					if(progressDialog != null)
					{
						progressDialog.dismiss();
						progressDialog = null;
					}

					// Any earlier dialog is dismissed first so only one is shown. It is not
					// cancelable, so it stays until the worker posts back.
					progressDialog = new ProgressDialog(context);
					progressDialog.setCancelable(false);
					progressDialog.setMessage("绑定中...");
					progressDialog.show();
					final Handler handler = new Handler();
					// getUserInfo does network calls, so it runs on a new thread; userId and
					// userName are written there and read after the post.
					new Thread(new Runnable() {
						@Override
						public void run()
						{
							UserInfo userInfo = getUserInfo();
							if(userInfo != null)
							{
								userId = userInfo.id;
								userName = userInfo.name;
							}
							else
							{
								userId = null;
								userName = null;
							}

							handler.post(new Runnable() {
								@Override
								public void run()
								{
									if(progressDialog != null)
									{
										progressDialog.dismiss();
										progressDialog = null;
									}

									// Success needs all four values non-empty and a callback set;
									// with a null callback the else branch only sets 16386.
									if(accessToken != null && accessToken.length() > 0 && expiresIn != null && expiresIn.length() > 0 && userId != null && userId.length() > 0 && userName != null && userName.length() > 0 && callback != null)
									{
										callback.onBindSuccess(accessToken, expiresIn, userId, userName);
									}
									else
									{
										errorCode = 16386;
										if(callback != null)
										{
											callback.onBindFailed();
										}
									}
								}
							});
						}
					}).start();

				}
				else
				{
					//取消绑定
					errorCode = 16386;
					if(callback != null)
					{
						callback.onBindFailed();
					}
				}
			}
		}
	}

	//释放资源
	public void release3()
	{
		// Dismisses any bind dialog and drops the callback. A bind still running then posts to a
		// null dialog and callback and only sets errorCode.
		if(progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		this.callback = null;
		System.gc();
	}
}
