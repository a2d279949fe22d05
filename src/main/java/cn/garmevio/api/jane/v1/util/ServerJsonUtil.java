/*
 * Builds signed JSON request envelopes, sends them over HTTP through NetCore2, and returns the
 * response body as a String, or null when no data came back. buildRequestJson is the shared core.
 * It signs the caller's param object with an MD5 digest and wraps it with version, OS, time and
 * app fields. For GET it turns the envelope into a Base64 req query parameter on the URL.
 * requestGet and requestPost both go through it, while postSignedJson signs an envelope the caller
 * built, and both POST paths send the envelope URL-encoded as one req form field.
 */
package cn.garmevio.api.jane.v1.util;

import android.util.Base64;
import android.util.Pair;

import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetCore2;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ServerJsonUtil{

	private static final String TAG = "ServerJson";

	public static String requestGet(String url, String version, String appName, JSONObject jsonObject){
		// The whole signed envelope travels in the URL returned by buildRequestJson; a null NetMsg
		// or one without data yields null.
		NetCore2.NetMsg netMsg = new NetCore2().httpGet(buildRequestJson(HttpMethod.GET, url, version, appName, jsonObject));
		String result = null;
		if(netMsg != null && netMsg.data != null){
			result = new String(netMsg.data);
		}
		return result;
	}

	public static String requestPost(String url, String version, String appName, JSONObject jsonObject){
		HashMap<String, String> params = new HashMap<String, String>();
		// Under POST, buildRequestJson ignores url and returns the bare envelope JSON, which is
		// URL-encoded into the single req form field.
		params.put("req", URLEncoder.encode(buildRequestJson(HttpMethod.POST, url, version, appName, jsonObject)));
		NetCore2.NetMsg netMsg = new NetCore2().httpPost(url, params, null);
		String result = null;
		if(netMsg != null && netMsg.data != null){
			result = new String(netMsg.data);
		}
		return result;
	}

	public static String buildRequestJson(HttpMethod method, String baseUrl, String version, String appName, JSONObject jsonObject){
		JSONObject resultJson = new JSONObject();
		String reqString = null;
		String sign_code = null;
		try{
			// A null param becomes an empty object, so a signature is still produced. Only param
			// is signed, not the envelope fields around it.
			if(jsonObject == null){
				jsonObject = new JSONObject();
			}
			// 生成签名
			sign_code = CommonUtils.digest("MD5", "poco_" + jsonObject.toString() + "_app");
			// Trims the hex digest: for a 32-character digest this keeps the 19 characters at
			// indices 5 through 23.
			sign_code = sign_code.substring(5, sign_code.length() - 8);
			resultJson.put("version", version);
			resultJson.put("os_type", "android");
			// ctime is in milliseconds since the epoch.
			resultJson.put("ctime", System.currentTimeMillis());
			resultJson.put("app_name", appName);
			resultJson.put("is_enc", 0);
			resultJson.put("sign_code", sign_code);
			resultJson.put("param", jsonObject);
			reqString = resultJson.toString();
		} catch(Throwable t){
			t.printStackTrace();
		}

		// For GET the envelope goes into the URL instead of a body. If the try failed, reqString
		// is null, and the Base64 step then throws inside appendParams, which returns the URL with
		// only its separator.
		if(HttpMethod.POST != method){
			ArrayList<Pair<String, String>> params = new ArrayList<>();
			params.add(new Pair<String, String>("req", reqString));
			reqString = appendParams(baseUrl, params, true);
		}

		return reqString;
	}

	/**
	 * Adds ? when the URL has none, otherwise adds & unless it already ends in &, then joins the
	 * pairs with &. With isJson each value is Base64-encoded on one line (NO_WRAP), so api/x
	 * becomes api/x?req=<base64> and a?b=1 becomes a?b=1&req=<base64>. An exception mid-loop
	 * returns the URL built so far.
	 */
	private static String appendParams(String url, ArrayList<Pair<String, String>> params, boolean isJson){
		if(params != null){
			if(!url.contains("?")){
				url += "?";
			} else if(!"&".equals(url.substring(url.length() - 1))){
				url += "&";
			}
			try{
				for(int i = 0; i < params.size(); i++){
					Pair<String, String> p = params.get(i);
					if(i != 0){
						url += "&";
					}
					if(isJson){
						url += (p.first + "=" + new String(Base64.encode((p.second).getBytes(), Base64.NO_WRAP)));
					} else{
						url += (p.first + "=" + p.second);
					}
				}
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * 降请求参数压缩到一个json中,签名写到一个单独的字段中
	 */
	public static String postSignedJson(String url, JSONObject requestJson, JSONObject param){
		// requestJson must be non-null because its toString call sits outside the try. It is
		// changed in place, gaining sign_code and param, which are signed the same way as in
		// buildRequestJson.
		String actionUrl = url;
		String req = null;
		try{
			if(param == null){
				param = new JSONObject();
			}
			// 生成签名
			String sign_code = CommonUtils.digest("MD5", "poco_" + param.toString() + "_app");
			sign_code = sign_code.substring(5, sign_code.length() - 8);
			requestJson.put("sign_code", sign_code);
			requestJson.put("param", param);
		} catch(Throwable t){
			t.printStackTrace();
		}
		req = requestJson.toString();
		NetCore2 netCore2 = new NetCore2();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("req", URLEncoder.encode(req));
		NetCore2.NetMsg netMsg = netCore2.httpPost(actionUrl, params, null);
		String result = null;
		if(netMsg != null && netMsg.data != null){
			result = new String(netMsg.data);
		}
		return result;
	}

	public enum HttpMethod{
		GET,
		POST
	}
}
