/*
 * Requests and checks SMS verification codes. The synchronous methods post a JSON body through
 * ServerJsonUtil and decode a VerifyCodeInfo, returning null when the response is empty or
 * unparseable. The async methods build their parameters with RequestParam and post through the
 * HttpRequest client with a wrapped CallbackListener. They turn success or failure into a
 * VerifyCodeInfo for the callback, or into null for error code -2. No async request is sent when
 * callback is null.
 */
package cn.garmevio.api.jane.login;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.api.jane.login.entity.VerifyCodeInfo;
import cn.garmevio.api.jane.login.hangzhou.CallbackListenerProxy;
import cn.garmevio.api.jane.login.hangzhou.HzVerifyCodeResultInfo;
import cn.garmevio.api.jane.v1.APIConfig;
import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.api.jane.v1.util.ServerJsonUtil;

import com.elnenor.beautyaccount.CallbackListener;
import com.elnenor.beautyaccount.HttpRequest;
import com.elnenor.beautyaccount.LoginConstant;
import com.elnenor.beautyaccount.RequestParam;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeHelper
{
	private static final String TAG = "LoginBiz";
	/**
	 * Values sent as the type field to choose what the code is for. BIND_MOBILE also selects a
	 * separate endpoint in the async getVerifyCode.
	 */
	public interface VerifyCodeType{
		//注册
		String REGISTER = "register";
		//找回密码
		String FIND = "find";
		//变更手机号码
		String CHANGE_MOBILE = "mobile";
		//绑定手机号
		String BIND_MOBILE = "bind_mobile";
	}
	/**
	 * 获取验证码
	 */
	//获取验证码。仅仅请求服务器，不对结果进行任何分析、转换
	public static VerifyCodeInfo getVerifyCode(String user_id, String access_token, String type)
	{
		APIConfig config = APIConfig.getInstance();
		return getVerifyCode(config.getSendSmsCodeUrl(), config.getVersion(), config.getAppKey(), user_id, access_token, type);
	}
	
	//获取验证码。仅仅请求服务器，不对结果进行任何分析、转换
	public static VerifyCodeInfo getVerifyCode(String url, String appid, String appkey, String zone_num, String phone, String type)
	{
		JSONObject _in = new JSONObject();
		try
		{
			// A missing or empty zone_num defaults to "86".
			if(zone_num == null || zone_num.length() <= 0)zone_num = "86";
			_in.put("zone_num", zone_num);
			_in.put("phone", phone);
			_in.put("type", type);
		}
		catch (Throwable t){t.printStackTrace();}
		
		String json = ServerJsonUtil.requestPost(url, appid, appkey, _in);
		VerifyCodeInfo info = null;
		// An empty response or a JSONException leaves info null, so callers must treat null as no
		// usable result.
		if(json != null && json.length() > 0)
		{
			try
			{
				info = VerifyCodeInfo.decodeVerifyCodeInfo(json);
			}
			catch (JSONException e)
			{
				Log.e(TAG, "getVerifyCode: parse json error -> ", e);
			}
		}
		
		return info;
	}
	
	//获取验证码。异步
	public static void getVerifyCode(String user_id, String access_token, String type, Handler handler, final RequestCallback<VerifyCodeInfo> callback)
	{
		// Passes a null zone_num, so a BIND_MOBILE request made through this overload fails
		// locally with code -1 and is never sent.
		getVerifyCode(user_id, access_token, type, null, handler, callback);
	}
	
	//获取验证码。异步
	public static void getVerifyCode(String user_id, String access_token, String type, String zone_num, Handler handler, final RequestCallback<VerifyCodeInfo> callback)
	{
		if(callback != null)
		{
			CallbackListener listener = new CallbackListener() {
				@Override
				public void success(com.alibaba.fastjson.JSONObject examples, String protocol) {

					// Success is reported as mCode 0 without reading the response body.
					VerifyCodeInfo info = new VerifyCodeInfo();
					info.mCode = 0;
					callback.callback(info);
				}

				@Override
				public void failure(int errorCode, String error, String protocol) {

					VerifyCodeInfo info = new VerifyCodeInfo();
					info.mCode = errorCode;
					info.mNotice = error;

					// Error code -2 is reported as a null result instead of an info. Any other
					// code is passed on together with its message.
					if(info.mCode != -2)
					{
						callback.callback(info);
					}
					else
					{
						callback.callback(null);
					}

				}
			};
			// Wrapped before the branch below, so the local bind-mobile error goes through the
			// same listener as server responses.
			listener = CallbackListenerProxy.proxy(listener);

			String json = null;
			String severType = null;
			if(VerifyCodeType.BIND_MOBILE.equals(type)){
				// Binding needs a non-empty zone_num, which Long.parseLong must be able to read or
				// it throws NumberFormatException. An empty one reports failure(-1) and returns
				// without posting.
				if(!TextUtils.isEmpty(zone_num)){
					json = RequestParam.bindPhoneSendSmsParam(user_id, access_token,type,Long.parseLong(zone_num));
					severType = LoginConstant.SEND_SMS_VERIFYCODE_FOR_BIND_PHONE;
				}else {
					listener.failure(-1,"绑定手机错误",null);
					return;
				}
			}else{
				// Every other type uses the plain send-code parameters and endpoint.
				json = RequestParam.sendSmsParam(user_id, access_token,type);
				severType = LoginConstant.SEND_SMS_VERIFYCODE;
			}

			HttpRequest.getInstance().postRequest(severType,json,listener,null);

		}
	}
	
	/**
	 * 校验验证码
	 */
	//校验验证码。仅仅请求服务器，不对结果进行任何分析、转换
	public static VerifyCodeInfo checkVerifyCode(String user_id, String access_token, String mVerfyCode, String zoneNum)
	{
		APIConfig config = APIConfig.getInstance();
		return checkVerifyCode(config.getCheckSmsCodeUrl(), config.getVersion(), config.getAppKey(), user_id, access_token, mVerfyCode, zoneNum);
	}
	
	//验证验证码。仅仅请求服务器，不对结果进行任何分析、转换
	public static VerifyCodeInfo checkVerifyCode(String url, String appid, String appkey, String zone_num, String phone, String verify_code, String type)
	{
		JSONObject _in = new JSONObject();
		try
		{
			// Same "86" default, and the same null result on an empty response or bad JSON, as
			// getVerifyCode.
			if(zone_num == null || zone_num.length() <= 0)zone_num = "86";
			_in.put("zone_num", zone_num);
			_in.put("phone", phone);
			_in.put("verify_code", verify_code);
			_in.put("type", type);
		}
		catch (Throwable t){t.printStackTrace();}
		
		String json = ServerJsonUtil.requestPost(url, appid, appkey, _in);
		VerifyCodeInfo info = null;
		if(json != null && json.length() > 0)
		{
			try
			{
				info = VerifyCodeInfo.decodeVerifyCodeInfo(json);
			}
			catch (JSONException e)
			{
				Log.e(TAG, "checkVerifyCode: parse json error -> ", e);
			}
		}
		
		return info;
	}
	
	//验证验证码。异步
	public static void checkVerifyCode(String user_id, String access_token, String mVerfyCode, String zoneNum, Handler handler, final RequestCallback<VerifyCodeInfo> callback)
	{
		if(callback != null)
		{
			String param = RequestParam.checkSmsParam(user_id, access_token, mVerfyCode, zoneNum);

			CallbackListener callbackListener = new CallbackListener() {
				@Override
				public void success(com.alibaba.fastjson.JSONObject examples, String protocol) {

					// On success the response JSON goes through HzVerifyCodeResultInfo.transform
					// to build the result.
					callback.callback(HzVerifyCodeResultInfo.transform(examples.toJSONString()));
				}

				@Override
				public void failure(int errorCode, String error, String protocol) {

					// Unlike getVerifyCode, failures other than -2 always report mCode -1,
					// dropping the server's errorCode but keeping its message.
					if(errorCode != -2)
					{
						VerifyCodeInfo info = new VerifyCodeInfo();
						info.mCode = -1;
						info.mNotice = error;
						callback.callback(info);
					}
					else
					{
						callback.callback(null);
					}
				}
			};
			HttpRequest.getInstance().postRequest(LoginConstant.CHECK_SMS_VERIFYCODE,param,CallbackListenerProxy.proxy(callbackListener),null);
		}
	}
}
