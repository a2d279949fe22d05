/*
 * Parses an upload-credential response into public string fields, reading them from the nested
 * ret_data.data object of a JSONObject.
 */
package cn.garmevio.statisticlibs;

import cn.garmevio.pocointerfacelibs.AbsBaseInfo;

import org.json.JSONObject;

public class UploadInfo extends AbsBaseInfo
{
	public String accessKeyId;
	public String accessKeySecret;
	public String securityToken;
	public String bucketName;
	public String endpoint;
	public String expireIn;
	public String imgEndpoint;
	public String fileName;
	public String fileUrl;

	@Override
	protected boolean parse(Object script) throws Throwable
	{
		// The cast fails for non-JSONObject input, and each of the seven required keys throws
		// through getString if missing. file_name and file_url are optional and keep their earlier
		// values when absent.
		JSONObject object = (JSONObject)script;
		JSONObject data = object.getJSONObject("ret_data").getJSONObject("data");

		accessKeyId = data.getString("access_key_id");
		accessKeySecret = data.getString("access_key_secret");
		securityToken = data.getString("security_token");
		bucketName = data.getString("bucket_name");
		endpoint = data.getString("endpoint");
		expireIn = data.getString("expire_in");
		imgEndpoint = data.getString("img_endpoint");
		if(data.has("file_name"))fileName = data.getString("file_name");
		if(data.has("file_url")) fileUrl = data.getString("file_url");

		return true;
	}
}
