/*
 * Turns the JSON text of an upload-token response into a QiniuOssUploadTokenInfo. The result codes
 * go into the inherited mCode, mMsg and mNotice fields, and the four public token fields are
 * filled only from ret_data, each staying null when its key is absent.
 */
package cn.garmevio.apiManage.common.entity;

import cn.garmevio.api.jane.v1.BaseResponseInfo;

import org.json.JSONObject;

/**
 * Description: 七牛云存储
 */
public class QiniuOssUploadTokenInfo extends BaseResponseInfo{
	public String uploadToken;
	public String prefix;
	public String urlPrefix;
	public String key;

	public static QiniuOssUploadTokenInfo parseUploadToken(String json){
		QiniuOssUploadTokenInfo info = null;

		try{
			JSONObject body = new JSONObject(json);
			int c = body.getInt("code");
			// With code 200, ret_code, ret_msg and ret_notice must all be present, or the method
			// throws and returns null. Any other code yields an object holding only that code.
			if (c == 200){
				JSONObject data = body.getJSONObject("data");
				info = new QiniuOssUploadTokenInfo();

				int retCode = data.getInt("ret_code");
				info.mCode = retCode;
				info.mMsg = data.getString("ret_msg");
				info.mNotice = data.getString("ret_notice");

				if (retCode == 0 && data.has("ret_data")){
					data = data.getJSONObject("ret_data");
					if (data.has("upload_token")){
						info.uploadToken = data.getString("upload_token");
					}

					if (data.has("prefix")){
						info.prefix = data.getString("prefix");
					}

					if (data.has("url_prefix")){
						info.urlPrefix = data.getString("url_prefix");
					}

					if (data.has("key")){
						info.key = data.getString("key");
					}
				}

			}else {
				info = new QiniuOssUploadTokenInfo();
				info.mCode = body.getInt("code");
			}
		}catch (Throwable e){
			info = null;
			e.printStackTrace();
		}

		return info;
	}

	public static final class QiniuOssUploadTokenEntry{
	}
}
