/*
 * Builds the JSON parameters for two Qiniu storage calls and hands them to ServerJsonUtil. One is
 * a GET for an upload token, decoded into QiniuOssUploadTokenInfo. The other is a POST carrying a
 * storage prefix and key, decoded into a plain BaseResponseInfo. Both methods are static and block
 * the calling thread until the request returns.
 */
package cn.garmevio.apiManage.common;

import cn.garmevio.api.jane.v1.BaseResponseInfo;
import cn.garmevio.apiManage.common.entity.QiniuOssUploadTokenInfo;
import cn.garmevio.api.jane.v1.util.ServerJsonUtil;

import org.json.JSONObject;

/**
 * Description: 公共模块接口请求类
 */
public class CommonRequest {

	/**
	 * 申请七牛云存储Token
	 */
	public static QiniuOssUploadTokenInfo requestQiniuOssUploadToken(String address, String appId,
																	 String channel, String userId,
																	 String accessToken){
		JSONObject data = new JSONObject();

		// A failing put is only printed, and the request still goes out with whatever fields were
		// already added.
		try {
			data.put("user_id",userId);
			data.put("access_token",accessToken);
		}catch (Throwable e){
			e.printStackTrace();
		}

		String response = ServerJsonUtil.requestGet(address, appId, channel, data);
		return QiniuOssUploadTokenInfo.parseUploadToken(response);
	}

	/**
	 * 申请Qiniu OSS Key info
	 */
	public static BaseResponseInfo requestQiniuOssKeyInfo(String address, String appId,
														  String channel, String userId,
														  String accessToken, String ossPrefix,
														  String ossKey){
		JSONObject data = new JSONObject();

		try {
			data.put("user_id",userId);
			data.put("access_token",accessToken);
			data.put("prefix",ossPrefix);
			data.put("key",ossKey);
		}catch (Throwable e){
			e.printStackTrace();
		}

		String response = ServerJsonUtil.requestPost(address, appId, channel, data);
		return BaseResponseInfo.decodeBaseResponseInfo(response);
	}
}
