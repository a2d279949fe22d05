/*
 * Requests upload credentials from two Common endpoints: one replies with AliyunInfo and the other
 * with AvatarTokenInfo. Each call builds a fresh map from the user id, the access token and its
 * own fields. It posts the map through ApiReq and returns the Retrofit Call, which callers can
 * keep in order to cancel the request.
 */
package cn.garmevio.api.jane.req;

import cn.garmevio.api.jane.ApiReq;
import cn.garmevio.api.jane.entity.AliyunInfo;
import cn.garmevio.api.jane.entity.AvatarTokenInfo;
import cn.garmevio.api.jane.listener.ReqListener;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public final class CommonReq
{
	public static Call<String> getAliyunOssToken(String userId, String accessToken, String fileNameCount, String spaceId, ReqListener<AliyunInfo> listener)
	{
		Map<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("file_base_name_count", fileNameCount);
		// The spaceId argument is sent, as given, under the b_beauty_space key.
		params.put("b_beauty_space", spaceId);

		return ApiReq.post(CommonUri.ALIYUN_OSS_TOKEN_PATH, params, listener, AliyunInfo.class);
	}

	/*
	获取美拍接口
	 */
	public static Call<String> getBeautyOssToken(String userId, String accessToken, String fileExt, ReqListener<AvatarTokenInfo> listener)
	{
		Map<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("file_ext", fileExt);

		return ApiReq.post(CommonUri.BEAUTY_OSS_TOKEN_PATH, params, listener, AvatarTokenInfo.class);
	}

	public interface CommonUri
	{
		String ALIYUN_OSS_TOKEN_PATH = "Common/AliyunOSSToken";
		String BEAUTY_OSS_TOKEN_PATH = "Common/GetBeautyOssToken";
	}
}
