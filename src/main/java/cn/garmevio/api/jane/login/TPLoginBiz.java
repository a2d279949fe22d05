/*
 * Binds a third-party account (Weibo, WeChat, Facebook or a generic type) to the user by posting
 * that platform's credentials to a server. The per-platform methods take the endpoint, version and
 * key from APIConfig, add a partner name and call bind. bind builds the JSON body, posts it
 * synchronously and decodes a TPLoginInfo. The async variants run bind on a new thread and hand
 * the result to the callback. bindThirdPlatform instead posts through the HttpRequest client and
 * reports either a transformed result or an info with mCode -1.
 */
package cn.garmevio.api.jane.login;

import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import cn.garmevio.api.jane.login.entity.TPLoginInfo;
import cn.garmevio.api.jane.login.hangzhou.CallbackListenerProxy;
import cn.garmevio.api.jane.login.hangzhou.HzTpLoginInfo;
import cn.garmevio.api.jane.v1.APIConfig;
import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.api.jane.v1.util.ServerJsonUtil;

import com.elnenor.beautyaccount.CallbackListener;
import com.elnenor.beautyaccount.HttpRequest;
import com.elnenor.beautyaccount.LoginConstant;
import com.elnenor.beautyaccount.RequestParam;

import org.json.JSONObject;

public class TPLoginBiz
{
	private static final String TAG = "TPLoginBiz";
	
	/**
	 * Partner names sent by bind as the "partner" field.
	 */
	public static final String WEIBO_PARTNER = "sina";
	public static final String WECHAT_PARTNER = "weixin_open";
	public static final String FACEBOOK_PARTNER = "facebook";
	public static final String QQ_PARTNER = "qq";
	
	//绑定：新浪微博
	public static TPLoginInfo bindWeibo(String tp_openid, String tp_access_token, String tp_refresh_token, long expires_in)
	{
		APIConfig config = APIConfig.getInstance();
		return bind(config.getTpAuthUrl(), config.getVersion(), config.getAppKey(), WEIBO_PARTNER, tp_openid, tp_access_token, tp_refresh_token, expires_in, null, null);
	}
	
	//绑定：新浪微博
	public static TPLoginInfo bindWeibo(String tp_openid, String tp_access_token, String tp_refresh_token)
	{
		// Passing 0 makes bind leave expires_in out of the request body.
		return bindWeibo(tp_openid, tp_access_token, tp_refresh_token, 0L);
	}
	
	//绑定：新浪微博。异步
	public static void bindWeibo(String tp_openid, String tp_access_token, String tp_refresh_token, Handler handler, final RequestCallback<TPLoginInfo> callback)
	{
		// With no callback, nothing is requested at all.
		if(callback != null)
		{
			final APIConfig config = APIConfig.getInstance();
			// A new thread per call keeps the blocking request off the caller's thread.
			Thread thread = new Thread(new Runnable(){
				@Override
				public void run()
				{
					// Always passes expires_in as 0, so this variant never sends an expiry.
					final TPLoginInfo info = bind(config.getTpAuthUrl(), config.getVersion(), config.getAppKey(), WEIBO_PARTNER, tp_openid, tp_access_token, tp_refresh_token, 0L, null, null);
					// With a Handler the callback runs on that Handler's thread; without one it
					// runs on the worker thread.
					if(handler != null)
					{
						handler.post(new Runnable(){
							@Override
							public void run()
							{
								callback.callback(info);
							}
						});
					}
					else
					{
						callback.callback(info);
					}
				}
			});
			thread.start();
		}
	}
	
	//绑定：微信
	public static TPLoginInfo bindWechat(String tp_openid, String tp_access_token, String tp_refresh_token, long expires_in, String union_id)
	{
		APIConfig config = APIConfig.getInstance();
		return bind(config.getTpAuthUrl(), config.getVersion(), config.getAppKey(), WECHAT_PARTNER, tp_openid, tp_access_token, tp_refresh_token, expires_in, union_id, null);
	}
	
	//绑定：微信
	public static TPLoginInfo bindWechat(String tp_openid, String tp_access_token, String tp_refresh_token, String union_id)
	{
		return bindWechat(tp_openid, tp_access_token, tp_refresh_token, 0L, union_id);
	}
	
	//绑定：微信。异步
	public static void bindWechat(String tp_openid, String tp_access_token, String tp_refresh_token, String union_id, Handler handler, final RequestCallback<TPLoginInfo> callback)
	{
		if(callback != null)
		{
			final APIConfig config = APIConfig.getInstance();
			Thread thread = new Thread(new Runnable(){
				@Override
				public void run()
				{
					final TPLoginInfo info = bind(config.getTpAuthUrl(), config.getVersion(), config.getAppKey(), WECHAT_PARTNER, tp_openid, tp_access_token, tp_refresh_token, 0L, union_id, null);
					if(handler != null)
					{
						handler.post(new Runnable(){
							@Override
							public void run()
							{
								callback.callback(info);
							}
						});
					}
					else
					{
						callback.callback(info);
					}
				}
			});
			thread.start();
		}
	}
	
	//绑定：Facebook
	public static TPLoginInfo bindFacebook(String tp_openid, String tp_access_token, String tp_refresh_token, long expires_in, String signed_request)
	{
		APIConfig config = APIConfig.getInstance();
		return bind(config.getTpAuthUrl(), config.getVersion(), config.getAppKey(), FACEBOOK_PARTNER, tp_openid, tp_access_token, tp_refresh_token, expires_in, null, signed_request);
	}
	
	//绑定：Facebook
	public static TPLoginInfo bindFacebook(String tp_openid, String tp_access_token, String tp_refresh_token, String signed_request)
	{
		return bindFacebook(tp_openid, tp_access_token, tp_refresh_token, 0L, signed_request);
	}
	
	public static TPLoginInfo bind(String url, String appid, String appkey, String partner, String openid, String access_token, String refresh_token, long expires_in, String union_id, String signed_request)
	{
		JSONObject _in = new JSONObject();
		try
		{
			// Optional fields are added only when present: refresh_token, signed_request and
			// union_id when non-null, and expires_in when greater than 0. A JSON error is printed,
			// and the request is still sent with the fields added so far.
			_in.put("partner", partner);
			_in.put("openid", openid);
			_in.put("access_token", access_token);
			if(refresh_token != null)_in.put("refresh_token", refresh_token);
			if(expires_in > 0)_in.put("expires_in", expires_in);
			//fb
			if(signed_request != null)_in.put("signed_request", signed_request);
			//wx
			if(union_id != null)_in.put("unionid", union_id);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}

		String json = ServerJsonUtil.requestPost(url, appid, appkey, _in);
		Log.d(TAG, "bind: the result json -> "+ json);
		return TPLoginInfo.decodeTPLoginInfo(json);
	}
	
	public static void bindThirdPlatform(String openId, String idToken, String accessToken, String expireTime, String type, final Handler handler, final RequestCallback<TPLoginInfo> callback, Pair<String, String>... params){
		// Returns before any work when callback is null. type must be non-null and expireTime a
		// numeric string; otherwise equals or Long.valueOf throws to the caller before any request
		// is made.
		if(callback == null) return;
		String unionId = "";
		// unionid comes from the last pair whose first is "unionid". Null pairs and other keys
		// leave it unchanged, and it stays empty when nothing matches; e.g.
		// (unionid,a),(x,y),(unionid,b) gives "b".
		if(params != null){
			for(Pair<String, String> pair : params){
				unionId = pair != null && pair.first != null && pair.first.equals("unionid") ? pair.second : unionId;
			}
		}

		// For Weibo the access token is replaced by an empty string; every other type sends it as
		// given.
		String json = RequestParam.thirdLoginParam(openId, idToken, type.equals(TPLoginBiz.WEIBO_PARTNER) ? "" : accessToken, Long.valueOf(expireTime), unionId, type);
		CallbackListener callbackListener = new CallbackListener() {

			@Override
			public void success(com.alibaba.fastjson.JSONObject examples, String protocol) {
				try
				{
					// Any exception while transforming the response becomes an info with mCode -1,
					// the same result a request failure gives.
					callback.callback(HzTpLoginInfo.transform(examples.toJSONString()));
				}
				catch (Exception e)
				{
					TPLoginInfo info = new TPLoginInfo();
					info.mCode = -1;
					callback.callback(info);
				}
			}

			@Override
			public void failure(int errorCode, String error, String protocol) {
				// The server's errorCode and message are dropped, so the caller only sees mCode
				// -1.
				TPLoginInfo info = new TPLoginInfo();
				info.mCode = -1;
				callback.callback(info);
			}
		};

		callbackListener = CallbackListenerProxy.proxy(callbackListener);
		String severType = LoginConstant.THIRD_LOGIN_URL;
		HttpRequest.getInstance().postRequest(severType,json,callbackListener,null);
	}

}
