/*
 * Connects an Android app to the Tencent Weibo open API using an implicit OAuth token plus an
 * openid, both read from the redirect fragment. Reads of user info and the idol list are GET
 * requests with their parameters joined into the URL. Posting uses a form POST, made multipart
 * when the image file exists. A data object or msg "ok" in the JSON reply means success; otherwise
 * ret and errcode go through mapErrorCode into the inherited errorCode, with 16386 for unparseable
 * replies. onActivityResult runs the bind: loadAuthCode stores the credentials, a worker thread
 * calls getUserInfo, and the callback is notified on the calling thread.
 */
package cn.garmevio.blogcore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.garmevio.tianutils.NetCore2;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TengXunBlog extends BaseBlog
{
	protected String userName;
	protected String nickName;
	/**
	 * User id from the redirect; getUserInfo, share and getIdols all send it, and binding requires
	 * it to be non-empty.
	 */
	protected String openId;
	protected String openKey;
	/**
	 * Token lifetime text; loadAuthCode assigns it and onActivityResult requires it before
	 * reporting success.
	 */
	protected String expiresIn;
	private String appKey = BlogConfig.qzoneAppKey; //腾讯App Key
	private String appSecret = BlogConfig.qzoneAppSecret; //腾讯App Secret
	private String redirectUri = BlogConfig.tengxunRedirectUrl;
	private BindQQCallback callback;
	private ProgressDialog progressDialog;

	//构造
	public TengXunBlog(Context context)
	{
		super(context);
		// onActivityResult matches this value, 2, against the _BLOG_TYPE_ extra.
		blogType = 2;
	}

	public interface BindQQCallback
	{
		void onBindSuccess(String accessToken, String expiresIn, String openId, String userName, String nickName);

		void onBindFailed();
	}

	public void setBindCallback(BindQQCallback callback)
	{
		this.callback = null;
		this.callback = callback;
	}

	public void setOpenId(String openId)
	{
		this.openId = openId;
	}

	public String getOpenId()
	{
		return openId;
	}

	public void setOpenKey(String openKey)
	{
		this.openKey = openKey;
	}

	public String getOpenKey()
	{
		return openKey;
	}

	/**
	 * Implicit-grant request: the token, openid and openkey come back in the URL fragment that
	 * parseCallbackUrl reads.
	 */
	@Override
	public String getAuthUrl()
	{
		//获取腾讯登录地址
		return "https://open.t.qq.com/cgi-bin/oauth2/authorize?client_id=" + appKey + "&redirect_uri=" + redirectUri + "&response_type=token";
	}

	/**
	 * Stores the token, expiry, openid and openkey from the bundle, but only the token decides the
	 * result, so openId may still be null when this returns true.
	 */
	@Override
	public boolean loadAuthCode(Bundle values)
	{
		//绑定腾讯
		if (values != null)
		{
			setAccessToken(values.getString("access_token")); //获取值
			setExpiresIn(values.getString("expires_in"));
			setOpenId(values.getString("openid")); //绑定openid
			setOpenKey(values.getString("openkey")); //绑定openkey

			if (accessToken != null && !accessToken.equals(""))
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
	 * The URL must start with redirectUri; the text between the first and second '#' is parsed,
	 * and any other input gives null.
	 */
	public Bundle parseCallbackUrl(String callbackUrl)
	{
		//解析回调地址中的参数
		if (callbackUrl != null && callbackUrl.startsWith(redirectUri))
		{
			String[] array = callbackUrl.split("#");
			if (array.length >= 2)
			{
				return parseQuery(array[1]);
			}
		}
		return null;
	}

	@Override
	public UserInfo getUserInfo()
	{
		//获取用户信息
		String url = "https://open.t.qq.com/api/user/info?";
		url += "format=json";
		url += "&oauth_consumer_key=" + appKey;
		url += "&access_token=" + getAccessToken();
		url += "&openid=" + getOpenId();
		url += "&clientip=127.0.0.1";
		url += "&oauth_version=2.a";
		url += "&scope=all";
		byte[] b = this.netCore.httpGet(url).data;
		String result = Tools.bytesToString(b);
		if (result != null && !result.equals(""))
		{
			try
			{
				JSONObject object = (JSONObject) (new JSONTokener(result)).nextValue();
				if(object.has("data"))
				{
					JSONObject userObj = object.getJSONObject("data");
					UserInfo userInfo = new UserInfo();
					userInfo.id = userObj.getString("openid");
					userInfo.name = userObj.getString("name");
					userInfo.screenName = userObj.getString("nick");
					userInfo.headUrl = userObj.getString("head");
					if(userInfo.headUrl != null && !userInfo.headUrl.equals(""))
					{
						userInfo.headUrl += "/100";
					}
					userInfo.blogType = blogType;
					return userInfo;
				}
				else
				{
					errorCode = mapErrorCode(object.getInt("ret"), object.getInt("errcode"));
					return null;
				}
			}
			catch (Throwable throwable)
			{
				throwable.printStackTrace();
			}
		}

		errorCode = 16386;
		return null;
	}

	/**
	 * Posts to add_pic with a multipart pic part when imagePath names an existing file, and
	 * otherwise to add with text only, so a missing file becomes a text-only post. Location is
	 * sent only when both coordinates are given. Returns the raw reply on success.
	 */
	@Override
	public String share(String text, String imagePath, Float longitude, Float latitude)
	{
		String url;
		boolean b_hasImage;
		if(text == null)
		{
			text = "test";
		}
		if (imagePath != null && new File(imagePath).exists())
		{
			b_hasImage = true;
			url = "https://open.t.qq.com/api/t/add_pic";
		}
		else
		{
			b_hasImage = false;
			url = "https://open.t.qq.com/api/t/add";
		}
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("oauth_consumer_key", appKey);
		args.put("access_token", getAccessToken());
		args.put("openid", getOpenId());
		// Uses getClientIp here, so a missing or filtered local address is replaced by a fixed
		// one.
		args.put("clientip", getClientIp());
		args.put("oauth_version", "2.a"); //OAuth协议版本
		args.put("scope", "all");
		args.put("format", "json");
		if (b_hasImage) //如果带图片要去掉换行符
		{
			text = text.replace("\r", "").replace("\n", "");
		}
		args.put("content", text);

		if (longitude != null && latitude != null) //添加地址
		{
			args.put("longitude", longitude.toString());
			args.put("latitude", latitude.toString());
		}
		ArrayList<NetCore2.FormData> formDatas = null;
		if (b_hasImage)
		{
			formDatas = new ArrayList<NetCore2.FormData>();
			NetCore2.FormData formData = new NetCore2.FormData();
			formData.name = "pic";
			formData.fileName = NetCore2.getFileName(imagePath);
			formData.filePath = imagePath;
			formDatas.add(formData);
		}
		byte[] b = netCore.httpPost(url, args, formDatas).data;
		String result = Tools.bytesToString(b);
		if (result != null && !result.equals(""))
		{
			try
			{
				JSONObject object = (JSONObject) (new JSONTokener(result)).nextValue();
				// A reply without msg falls through to the generic 16386.
				if (object.has("msg"))
				{
					if(object.getString("msg").equals("ok"))
					{
						return result;
					}
					else
					{
						//映射后为成功码时仍视为分享成功
						errorCode = mapErrorCode(object.getInt("ret"), object.getInt("errcode"));
						if(errorCode == 12289)
						{
							return result;
						}
						else
						{
							return null;
						}
					}
				}
			}
			catch (Throwable throwable)
			{
				throwable.printStackTrace();
			}
		}

		errorCode = 16386;
		return null;
	}

	/**
	 * Matches exact (ret, errcode) pairs, and any other pair gives the generic 16386. Both (0,0)
	 * and (4,12) map to 12289, which share accepts as success.
	 */
	protected int mapErrorCode(int tencentErrorCode, int tencentErrorMessage)
	{
		//根据腾讯微博的ret和errcode返回给默认的错误码
		int errorCode = 16386;
		if (tencentErrorCode == 1 && tencentErrorMessage == 2)
		{
			//用户资料不完整
			errorCode = 20484;
		}
		else if (tencentErrorCode == 1 && tencentErrorMessage == 9)
		{
			//分享内容不能为空
			errorCode = 20482;
		}
		else if (tencentErrorCode == 1 && tencentErrorMessage == 10)
		{
			//分享内容超过长度
			errorCode = 20481;
		}
		else if (tencentErrorCode == 4 && tencentErrorMessage == 4)
		{
			//提交参数有误
			errorCode = 20485;
		}
		else if (tencentErrorCode == 4 && tencentErrorMessage == 9)
		{
			//图片不能为空
			errorCode = 20486;
		}
		else if (tencentErrorCode == 4 && tencentErrorMessage == 10)
		{
			//分享内容超过长度
			errorCode = 20487;
		}
		//ret=4,errcode=12 时按分享成功处理
		else if(tencentErrorCode == 4 && tencentErrorMessage == 12)
		{
			errorCode = 12289;
		}
		else if(tencentErrorCode == 4 && (tencentErrorMessage == 13 || tencentErrorMessage == 67))
		{
			//用户信息无效
			errorCode = 20489;
		}
		else if (tencentErrorCode == 3 && (tencentErrorMessage == 34 || tencentErrorMessage == 36 || tencentErrorMessage == 37 || tencentErrorMessage == 38 || tencentErrorMessage == 40))
		{
			//接口不可用
			errorCode = 20488;
		}
		else if (tencentErrorCode == 0 && tencentErrorMessage == 0)
		{
			//成功
			errorCode = 12289;
		}

		return errorCode;
	}

	protected String getClientIp()
	{
		String clientIp = getLocalIp();
		if (clientIp == null || clientIp.equals("") || clientIp.startsWith("127") || clientIp.startsWith("192") || clientIp.startsWith("255"))
		{
			clientIp = "8.8.8.8";
		}
		return clientIp;
	}

	/**
	 * Returns the first non-loopback address in enumeration order, which may be IPv6 or
	 * link-local. Returns null when there is none or when enumeration throws, including a null
	 * interface list, which ends in the catch.
	 */
	public static String getLocalIp()
	{
		try
		{
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements())
			{
				NetworkInterface adapter = en.nextElement();
				Enumeration<InetAddress> enumIpAddr = adapter.getInetAddresses();
				while (enumIpAddr.hasMoreElements())
				{
					InetAddress mInetAddress = enumIpAddr.nextElement();
					if (!mInetAddress.isLoopbackAddress())
					{
						return mInetAddress.getHostAddress().toString();
					}
				}
			}
		}
		catch (Throwable throwable)
		{
			throwable.printStackTrace();
		}

		return null;
	}

	/**
	 * Pages directly by startindex=offset and reqnum=limit. The returned offset is offset + 1 +
	 * the number of users when hasnext is 0, otherwise offset + the number of users: offset 0 with
	 * 30 users gives 31 or 30. limit carries the requested page size.
	 */
	@Override
	public IdolInfos getIdols(int offset, int limit)
	{
		String url = "https://open.t.qq.com/api/friends/idollist?";
		url += "format=json";
		url += "&oauth_consumer_key=" + appKey;
		url += "&access_token=" + getAccessToken();
		url += "&openid=" + getOpenId();
		url += "&clientip=127.0.0.1";
		url += "&oauth_version=2.a";
		url += "&scope=all";
		url += "&reqnum=" + limit;
		url += "&startindex=" + offset;
		byte[] b = this.netCore.httpGet(url).data;
		String result = Tools.bytesToString(b);
		if (result != null && !result.equals(""))
		{
			try
			{
				JSONObject object = (JSONObject) (new JSONTokener(result)).nextValue();
				// Without a data object, ret and errcode are mapped; a reply missing them ends in
				// 16386 through the catch.
				if(object.has("data"))
				{
					object = object.getJSONObject("data");
					IdolInfos idolInfos = new IdolInfos();
					if(object.getInt("hasnext") == 0)
					{
						idolInfos.offset = offset + 1;
					}
					else
					{
						idolInfos.offset = offset;
					}
					idolInfos.limit = limit;
					idolInfos.users = new ArrayList<UserInfo>();
					// Any user missing head, openid, name or nick aborts the whole page through
					// the catch.
					JSONArray array = object.getJSONArray("info");
					int len = array.length();
					for (int i = 0; i < len; i++)
					{
						JSONObject userObj = array.getJSONObject(i);
						UserInfo userInfo = new UserInfo();
						userInfo.blogType = blogType;
						userInfo.headUrl = userObj.getString("head");
						if(userInfo.headUrl != null && !userInfo.headUrl.equals(""))
						{
							userInfo.headUrl += "/100";
						}
						userInfo.id = userObj.getString("openid");
						userInfo.name = userObj.getString("name");
						userInfo.screenName = userObj.getString("nick");
						idolInfos.users.add(userInfo);
					}
					idolInfos.offset += idolInfos.users.size();
					return idolInfos;
				}
				else
				{
					errorCode = mapErrorCode(object.getInt("ret"), object.getInt("errcode"));
					return null;
				}
			}
			catch (Throwable throwable)
			{
				throwable.printStackTrace();
			}
		}

		errorCode = 16386;
		return null;
	}

	/**
	 * Acts only when requestCode matches, resultCode is 12289 and the _BLOG_TYPE_ extra is 2, and
	 * data must then be non-null. The Handler is created on the calling thread, which must have a
	 * Looper, and the callback runs there.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data, final int REQUEST_CODE)
	{
		//处理授权页面返回的结果
		if(requestCode == REQUEST_CODE && resultCode == 12289)
		{
			int blogType = data.getIntExtra("_BLOG_TYPE_", 0);
			if(blogType == 2)
			{
				if(loadAuthCode(data.getExtras()))
				{
					if(progressDialog != null)
					{
						progressDialog.dismiss();
						progressDialog = null;
					}

					progressDialog = new ProgressDialog(context);
					progressDialog.setCancelable(false);
					progressDialog.setMessage("绑定中...");
					progressDialog.show();
					final Handler handler = new Handler();
					new Thread(new Runnable() {
						@Override
						public void run()
						{
							// Only userName and nickName come from the profile; openId stays as
							// loadAuthCode stored it.
							UserInfo userInfo = getUserInfo();
							if(userInfo != null)
							{
								userName = userInfo.name;
								nickName = userInfo.screenName;
							}
							else
							{
								userName = null;
								nickName = null;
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

									// Success needs all five values non-empty and a callback set;
									// otherwise errorCode becomes 16386.
									if(accessToken != null && accessToken.length() > 0 && expiresIn != null && expiresIn.length() > 0 && openId != null && openId.length() > 0 && userName != null && userName.length() > 0 && nickName != null && nickName.length() > 0 && callback != null)
									{
										callback.onBindSuccess(accessToken, expiresIn, openId, userName, nickName);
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
					//绑定腾讯微博取消了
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
	public void release5()
	{
		// Dismisses any bind dialog and drops the callback, so a bind still running only sets
		// errorCode when it posts back.
		if(progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		this.callback = null;
		System.gc();
	}
}
