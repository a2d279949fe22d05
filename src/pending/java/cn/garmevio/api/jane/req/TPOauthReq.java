/*
 * Builds the parameter map for the third-party login authorization call and posts it through
 * ApiReq to the TPOAuth/Auth path, delivering a TPOauthInfo to the listener. authorizeFull holds
 * the only request-building code. The three shorter methods forward to it and fill its two
 * optional arguments, union id and signed request, with null or the value given.
 */
package cn.garmevio.api.jane.req;

import cn.garmevio.api.jane.ApiReq;
import cn.garmevio.api.jane.entity.TPOauthInfo;
import cn.garmevio.api.jane.listener.ReqListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方登录授权请求类
 */
public class TPOauthReq {
    public interface TPOauthUri {
        /**
         * 授权接口
         */
        String authUri = "TPOAuth/Auth";
    }


    /**
     * 第三方登录授权请求
     *
     * @param openId       用户 id
     * @param accessToken  授权令牌
     * @param refreshToken accessToken 过期时刷新用的
     * @param expiresIn    过期时间，相对(秒)
     * @param partner      第三方合作方
     * @param unionId      用户 union id
     * @param signedRequest FB 登录用户信息
     * @param listener     结果回调
     */
    public static void authorizeFull(String openId, String accessToken
            , String refreshToken, String expiresIn
            , String partner, String unionId, String signedRequest, ReqListener<TPOauthInfo> listener) {
        Map<String, String> params = new HashMap<>();
        // Null optional values are left out of the map, so the request carries neither key rather
        // than an empty value; authorize passes null for both, giving a map of only the five
        // required keys.
        if (unionId != null) {
            params.put("union_id", unionId);
        }
        if (signedRequest != null) {
            params.put("signed_request", signedRequest);
        }
        // The five required keys are put without null checks; HashMap accepts null values, so a
        // null argument is stored as a null entry.
        params.put("open_id", openId);
        params.put("access_token", accessToken);
        params.put("refresh_token", refreshToken);
        params.put("expires_in", expiresIn);
        params.put("partner", partner);
        ApiReq.post(TPOauthUri.authUri, params, listener, TPOauthInfo.class);
    }


    public static void authorize(String openId, String accessToken
            , String refreshToken, String expiresIn
            , String partner, ReqListener<TPOauthInfo> listener) {
        authorizeFull(openId, accessToken, refreshToken, expiresIn, partner, null, null, listener);
    }

    public static void authorizeWithUnionId(String openId, String accessToken
            , String refreshToken, String expiresIn
            , String partner, String unionId, ReqListener<TPOauthInfo> listener) {
        authorizeFull(openId, accessToken, refreshToken, expiresIn, partner, unionId, null, listener);
    }

    public static void authorizeWithSignedRequest(String openId, String accessToken
            , String refreshToken, String expiresIn
            , String partner, String signedRequest, ReqListener<TPOauthInfo> listener) {
        authorizeFull(openId, accessToken, refreshToken, expiresIn, partner, null, signedRequest, listener);
    }

}
