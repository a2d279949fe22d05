/*
 * Wraps the user account calls: fetching and updating profile data, the ChangeToPocoID call and
 * publishing a world article. Each method puts user_id and access_token into a fresh string map,
 * adds the fields for that call, and posts it with ApiReq to a path from UserUri, naming the class
 * the reply is decoded into. No state is shared between calls.
 */
package cn.garmevio.api.jane.req;

import cn.garmevio.api.jane.ApiReq;
import cn.garmevio.api.jane.BaseRespInfo;
import cn.garmevio.api.jane.entity.OauthInfo;
import cn.garmevio.api.jane.entity.PocoUserInfo;
import cn.garmevio.api.jane.entity.UserInfo;
import cn.garmevio.api.jane.listener.ReqListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户 API 调用工具类
 */
public class UserReq {
    /**
     * Relative endpoint paths, passed to ApiReq.post as its first argument.
     */
    public interface UserUri {
        /**
         * 获取用户信息
         */
        String getUserInfoUri = "User/GetUserInfo";
        /**
         * 更新用户信息
         */
        String updateUserInfoUri = "User/UpdateUserInfo";
        /**
         * 更换 POCO ID
         */
        String changeToPocoIdUri = "User/ChangeToPocoID";
        /**
         * 发布世界文章
         */
        String publishWorldArticleUri = "User/PublishWorldArticle";
    }

    /**
     * 获取用户信息
     *
     * @param userId      用户 Id
     * @param accessToken token
     * @param listener    获取用户信息结果返回
     */
    public static void getUserInfo(String userId, String accessToken, ReqListener<UserInfo> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        ApiReq.post(UserUri.getUserInfoUri, params, listener, UserInfo.class);
    }

    /**
     * 更新用户信息
     *
     * @param userId      用户 id
     * @param accessToken token
     * @param userInfo    用户信息
     * @param listener    结果返回
     */
    public static void updateUserInfo(String userId, String accessToken, UserInfo userInfo, ReqListener<UserInfo> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        // With a null userInfo only the two credential keys are sent, giving an update request
        // that carries no profile fields.
        if (userInfo != null) {
            // Every profile field is copied, not just the changed ones, so a UserInfo with only a
            // new nickname still sends whatever its other getters return for the remaining ten
            // keys.
            params.put("nickname", userInfo.getNickname());
            // The key names differ from the getter names: the avatar goes out as user_icon and the
            // space background as user_space.
            params.put("user_icon", userInfo.getAvatarUrl());
            params.put("sex", userInfo.getSex());
            params.put("mobile", userInfo.getMobile());
            params.put("zone_num", userInfo.getZoneNum());
            params.put("signature", userInfo.getSignature());
            params.put("birthday_year", userInfo.getBirYear());
            params.put("birthday_month", userInfo.getBirMonth());
            params.put("birthday_day", userInfo.getBirtDay());
            params.put("location_id", userInfo.getLocationId());
            params.put("user_space", userInfo.getSpaceBgUrl());
        }
        // The reply is decoded as UserInfo, the same type as the input.
        ApiReq.post(UserUri.updateUserInfoUri, params, listener, UserInfo.class);
    }

    /**
     * 更换为 POCO ID
     *
     * @param userId      用户 Id
     * @param accessToken token
     * @param listener    结果返回
     */
    public static void changeToPocoId(String userId, String accessToken, ReqListener<PocoUserInfo> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        // The reply decodes into PocoUserInfo rather than UserInfo.
        ApiReq.post(UserUri.changeToPocoIdUri, params, listener, PocoUserInfo.class);
    }

    /**
     * 发布世界文章
     *
     * @param userId      用户 Id
     * @param accessToken token
     * @param pocoId      用户 pocoId
     * @param imgUrl      文章图片
     * @param content     文章内容
     * @param listener    结果返回
     */
    public static void publishWorldArticle(String userId, String accessToken, String pocoId, String imgUrl, String content, ReqListener<PocoUserInfo> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        // Both the account user_id and the separate poco_id are sent, with one image URL and the
        // plain content string.
        params.put("poco_id", pocoId);
        params.put("img_url", imgUrl);
        params.put("content", content);
        ApiReq.post(UserUri.publishWorldArticleUri, params, listener, BaseRespInfo.class);
    }

}
