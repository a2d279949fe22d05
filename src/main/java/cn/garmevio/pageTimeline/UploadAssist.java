/*
 * Obtains one OSS upload token from the token service and supplies it as federation credentials to
 * AbsAliyunBase. The name must be set through setAvatarName before requestToken. requestToken
 * posts the user, the access token and that name, then parses a flat ret_data object into a
 * TokenInfo. It also stores the user and access token, and fetchFederationToken reuses them to
 * request fresh credentials, so requestToken has to run first.
 */
package cn.garmevio.pageTimeline;

import android.content.Context;
import android.text.TextUtils;

import cn.garmevio.api.jane.login.v1.LoginUtils;
import cn.garmevio.statisticlibs.AbsAliyunBase;
import cn.garmevio.api.jane.v1.APIConfig;
import cn.garmevio.jane.util.Utils;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadAssist extends AbsAliyunBase
{
    private Context context;
    /**
     * Set by requestToken and reused by fetchFederationToken; both are null until requestToken
     * runs.
     */
    private String userId, accessToken;
    /**
     * Sent as b_beauty_avatar; null until setAvatarName succeeds.
     */
    private String avatarName;

    public UploadAssist(Context context)
    {
        this.context = context;

        // Fixes the API environment to "beta" for every instance; getApiHost reads its URL from
        // that configuration.
        APIConfig.initForEnv(context, Utils.getAppVersionName(context), "beta");
    }

    /**
     * Uses getOssTokenUrl, not getOssTokenNewUrl as TimelineManager does.
     */
    private String getApiHost()
    {
        return APIConfig.getInstance().getOssTokenUrl();
    }

    private String getAppVersion()
    {
        return Utils.getVersionText(context);
    }

    private String getAppName()
    {
        return "jianpin_app_android";
    }

    public void setAvatarName(String avatarName) throws Exception
    {
        // Null and empty names are both rejected with a NullPointerException, and any previous
        // name stays in place.
        if (TextUtils.isEmpty(avatarName))
        {
            throw new NullPointerException();
        }
        this.avatarName = avatarName;
    }

    private String getAvatarName()
    {
        return avatarName;
    }

    /**
     * Blocking network call. Returns a TokenInfo with whichever fields ret_data holds, or null
     * when the response is null or malformed, its code is not 200, or data or ret_data is missing.
     */
    public TokenInfo requestToken(String userId, String accessToken)
    {
        this.userId = userId;
        this.accessToken = accessToken;

        final JSONObject jo = new JSONObject();
        try
        {
            jo.put("user_id", userId);
            jo.put("access_token", accessToken);
            jo.put("file_base_name_count", 1);
            jo.put("b_beauty_avatar", getAvatarName());
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }

        String jsonResponse = LoginUtils.getServiceJson(getApiHost(), getAppVersion(), getAppName(), jo);
        try
        {
            // A null response text makes this constructor throw, and the outer catch turns that
            // into a null result.
            JSONObject response = new JSONObject(jsonResponse);
            if (response.getInt("code") == 200)
            {
                if (response.has("data"))
                {
                    JSONObject data = response.getJSONObject("data");
                    if (data.has("ret_data"))
                    {
                        // Unlike TimelineManager's per-type parsing, the credential fields sit
                        // directly in ret_data.
                        JSONObject infoJson = data.getJSONObject("ret_data");
                        // A parse error inside this block still returns the partly filled
                        // TokenInfo rather than null.
                        TokenInfo info = new TokenInfo();
                        try
                        {
                            if (infoJson.has("access_key_id"))
                            {
                                info.setAccessKeyId(infoJson.getString("access_key_id"));
                            }
                            if (infoJson.has("access_key_secret"))
                            {
                                info.setAccessKeySecret(infoJson.getString("access_key_secret"));
                            }
                            if (infoJson.has("security_token"))
                            {
                                info.setSecurityToken(infoJson.getString("security_token"));
                            }
                            if (infoJson.has("expire_in"))
                            {
                                info.setExpireIn(infoJson.getString("expire_in"));
                            }
                            if (infoJson.has("bucket_name"))
                            {
                                info.setBucketName(infoJson.getString("bucket_name"));
                            }
                            if (infoJson.has("endpoint"))
                            { info.setEndpoint(infoJson.getString("endpoint")); }
                            if (infoJson.has("file_base_name_arr"))
                            {
                                JSONArray jsonArray = infoJson.getJSONArray("file_base_name_arr");
                                String[] keys = new String[jsonArray.length()];
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    keys[i] = jsonArray.getString(i);
                                    System.out.println("OnComplete info.m_keys[" + i + "] = " + keys[i]);
                                }
                                info.setFileNames(keys);
                            }
                            if (infoJson.has("file_base_name_url_arr"))
                            {
                                JSONArray jsonArray = infoJson.getJSONArray("file_base_name_url_arr");
                                String[] keys = new String[jsonArray.length()];
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    keys[i] = jsonArray.getString(i);
                                    System.out.println("OnComplete info.m_keys[" + i + "] = " + keys[i]);
                                }
                                info.setFileUrls(keys);
                            }
                        }
                        catch (Throwable ex)
                        {
                            ex.printStackTrace();
                        }
                        return info;
                    }
                }
            }
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    protected OSSFederationToken fetchFederationToken()
    {
            // Uses the user and token stored by the last requestToken; before that call both go
            // into the request as null.
            TokenInfo info = requestToken(userId, accessToken);
            if (info != null)
                return new OSSFederationToken(info.getAccessKeyId(), info.getAccessKeySecret(), info.getSecurityToken(),
                        info.getExpireIn());
            else
                return null;
    }



}
