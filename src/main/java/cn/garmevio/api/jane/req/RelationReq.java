package cn.garmevio.api.jane.req;

import android.text.TextUtils;

import cn.garmevio.api.jane.ApiReq;
import cn.garmevio.api.jane.BaseRespInfo;
import cn.garmevio.api.jane.entity.RelationCountInfo;
import cn.garmevio.api.jane.entity.RelationInfos;
import cn.garmevio.api.jane.listener.ReqListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户资源关注
 */
public class RelationReq {

    /**
     * 关注类型
     */
    public enum RelationType {
        /**
         * 我的收藏
         */
        MY_FAVORITE(11),
        /**
         * 简历下载
         */
        RESUME_DOWNLOAD(12);

        /**
         * Each constant is a single shared instance, so a value set through setType applies to
         * every later request made with that constant in the process.
         */
        private int type;

        RelationType(int type) {
            this.type = type;
        }

        /**
         * This is the number sent as "type_id"; for example MY_FAVORITE goes out as "11" and
         * RESUME_DOWNLOAD as "12".
         */
        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }


    public interface RelationUri {
        /**
         * 关注资源
         */
        String addRelationUri = "Relation/AddRelation";
        /**
         * 取消关注资源
         */
        String delRelationUri = "Relation/DelRelation";
        /**
         * 获取关注资源列表
         */
        String getRelationUri = "Relation/GetRelation";
        /**
         * 取消关注所有资源
         */
        String delAllRelationUri = "Relation/DelAllRelation";
    }

    /**
     * 关注资源
     *
     * @param userId      用户 ID
     * @param accessToken token 校验值
     * @param typeId      关注类型
     * @param objectId    关注资源 id
     * @param listener    返回结果
     */
    public static void addRelation(String userId, String accessToken, RelationType typeId, String objectId, ReqListener<BaseRespInfo> listener) {
        // The user_id and access_token pair is put first here, as in every method of this class.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        // A null typeId throws a NullPointerException here, before any request is made.
        params.put("type_id", "" + typeId.getType());
        // Concatenating onto "" makes a null objectId go out as the text "null" instead of leaving
        // the key out.
        params.put("object_id", "" + objectId);
        ApiReq.post(RelationUri.addRelationUri, params, listener, BaseRespInfo.class);
    }

    /**
     * 取消关注资源
     *
     * @param userId      用户 ID
     * @param accessToken token 校验值
     * @param typeId      关注类型
     * @param objectId    关注资源 id
     * @param listener    返回结果
     */
    public static void delRelation(String userId, String accessToken, RelationType typeId, String objectId, ReqListener<BaseRespInfo> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        params.put("type_id", "" + typeId.getType());
        params.put("object_id", "" + objectId);
        ApiReq.post(RelationUri.delRelationUri, params, listener, BaseRespInfo.class);
    }

    /**
     * 获取关注资源列表
     *
     * @param userId      用户 ID
     * @param accessToken token 校验值
     * @param typeId      关注类型
     * @param page        页码
     * @param length      每页数量
     * @param listener    返回结果
     */
    public static void getRelationList(String userId, String accessToken, RelationType typeId, int page, int length, ReqListener<RelationInfos> listener) {
        // Empty sort strings and zero times make getRelationPage leave out sort_field, sort_way,
        // max_time and min_time, so only page and length shape this request.
        getRelationPage(userId, accessToken, typeId, page, length, "", "", 0, 0, listener);
    }

    /**
     * 获取关注资源数量
     *
     * @param userId      用户 ID
     * @param accessToken token 校验值
     * @param typeId      关注类型
     * @param listener    返回结果
     */
    public static void getRelationCount(String userId, String accessToken, RelationType typeId, ReqListener<RelationCountInfo> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        params.put("type_id", "" + typeId.getType());
        // This shares the list endpoint with getRelationPage. This flag, and parsing the reply as
        // RelationCountInfo, are what set a count request apart from a page request.
        params.put("b_select_count", "true");
        ApiReq.post(RelationUri.getRelationUri, params, listener, RelationCountInfo.class);
    }

    /**
     * 分页获取关注资源列表
     *
     * @param userId      用户 ID
     * @param accessToken token 校验值
     * @param typeId      关注类型
     * @param listener    返回结果
     */
    public static void getRelationPage(String userId, String accessToken, RelationType typeId, int page, int length, String sortField, String sortWay,
                                       int maxTime, int minTime, ReqListener<RelationInfos> listener) {
        // page and length are always sent as text, for example page 2 and length 20 become "2" and
        // "20". The four filters below are optional.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        params.put("type_id", "" + typeId.getType());
        params.put("page", "" + page);
        params.put("length", "" + length);
        // TextUtils.isEmpty treats null and "" alike, so either one leaves the sort key out.
        if (!TextUtils.isEmpty(sortField)) {
            params.put("sort_field", sortField);
        }
        if (!TextUtils.isEmpty(sortWay)) {
            params.put("sort_way", sortWay);
        }
        // 0 means "no bound", so a time of exactly 0 can never be sent as a real limit.
        if (maxTime != 0) {
            params.put("max_time", "" + maxTime);
        }
        if (minTime != 0) {
            params.put("min_time", "" + minTime);
        }
        ApiReq.post(RelationUri.getRelationUri, params, listener, RelationInfos.class);
    }

    /**
     * 取消关注所有资源
     *
     * @param userId      用户 ID
     * @param accessToken token 校验值
     * @param typeId      关注类型
     * @param listener    返回结果
     */
    public static void delAllRelation(String userId, String accessToken, RelationType typeId, ReqListener<BaseRespInfo> listener) {
        // No object_id is sent, so the request covers every resource of this type for the user.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        params.put("type_id", "" + typeId.getType());
        ApiReq.post(RelationUri.delAllRelationUri, params, listener, BaseRespInfo.class);
    }
}
