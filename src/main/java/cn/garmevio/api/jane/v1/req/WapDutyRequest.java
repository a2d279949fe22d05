/*
 * Builds a request string for the duty list: the user id and access token go into a JSON param
 * object, which ServerJsonUtil.buildRequestJson combines with GET, the duty-list URL, and the
 * version and app key from APIConfig.
 */
package cn.garmevio.api.jane.v1.req;

import cn.garmevio.api.jane.v1.APIConfig;
import cn.garmevio.api.jane.v1.util.ServerJsonUtil;

import org.json.JSONObject;

public class WapDutyRequest {
    /**
     * 获取值班列表
     * @param userId 用户id
     * @param accessToken token
     * @return 值班列表数据
     */
    public static String getWapDuty(String userId, String accessToken)
    {
        //请求Params：user_id、access_token
        JSONObject param = new JSONObject();
        // JSONObject.put declares the checked JSONException, so this catch is required; a failure
        // is only printed.
        try {
            param.put("user_id", userId);
            param.put("access_token", accessToken);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        APIConfig config = APIConfig.getInstance();
        return ServerJsonUtil.buildRequestJson(ServerJsonUtil.HttpMethod.GET, config.getWapDutyListUrl(), config.getVersion(), config.getAppKey(), param);
    }


}
