package cn.garmevio.jane.api.timeline;

import android.text.TextUtils;

import cn.garmevio.api.jane.ApiReq;
import cn.garmevio.api.jane.BaseRespInfo;
import cn.garmevio.api.jane.listener.ReqListener;
import cn.garmevio.jane.api.timeline.info.TimeDataInfos;
import cn.garmevio.jane.api.timeline.info.TimelineInfos;

import java.util.HashMap;
import java.util.Map;

/**
 * 时光轴（用户发布的作品）接口
 */
public class TimelineReq {

    public interface TimelineUri {
        /** 发布作品 */
        String CREATE = "Timeline/Create";
        /** 删除作品 */
        String DESTROY = "Timeline/Destroy";
        /** 按月份统计的作品数 */
        String GET_TIME_DATA = "Timeline/GetTimeData";
        /** 某一作品前后的一页作品 */
        String GET_MY_TIMELINE = "Timeline/GetMyTimeline";
    }

    /**
     * @param baseArtId 作为基准的作品 id，空时从最新开始
     * @param direction 取基准之前还是之后的作品
     * @param timeline  限定的月份，空时不限
     */
    public static void getMyTimeline(String userId, String accessToken, String baseArtId, int direction, String timeline,
                                     ReqListener<TimelineInfos> listener) {
        Map<String, String> params = userParams(userId, accessToken);
        if (!TextUtils.isEmpty(baseArtId)) {
            params.put("art_id", baseArtId);
        }
        params.put("direction", String.valueOf(direction));
        if (!TextUtils.isEmpty(timeline)) {
            params.put("timeline", timeline);
        }
        ApiReq.post(TimelineUri.GET_MY_TIMELINE, params, listener, TimelineInfos.class);
    }

    /**
     * @param endDate 统计截止的日期
     */
    public static void getTimeData(String userId, String accessToken, String endDate, ReqListener<TimeDataInfos> listener) {
        Map<String, String> params = userParams(userId, accessToken);
        params.put("end_date", endDate);
        ApiReq.post(TimelineUri.GET_TIME_DATA, params, listener, TimeDataInfos.class);
    }

    public static void destroy(String userId, String accessToken, String artId, ReqListener<BaseRespInfo> listener) {
        Map<String, String> params = userParams(userId, accessToken);
        params.put("art_id", artId);
        ApiReq.post(TimelineUri.DESTROY, params, listener, BaseRespInfo.class);
    }

    /**
     * 发布作品：图片或视频已传到存储上，这里登记它们的地址和作品信息。
     */
    public static void create(String userId, String accessToken, String imageUrl, String videoUrl, int type,
                              String content, String extra, String option, String textPath, String watermarkPath,
                              ReqListener<BaseRespInfo> listener) {
        Map<String, String> params = userParams(userId, accessToken);
        params.put("img_url", imageUrl);
        if (!TextUtils.isEmpty(videoUrl)) {
            params.put("video_url", videoUrl);
        }
        params.put("type", String.valueOf(type));
        params.put("content", content);
        params.put("extra", extra);
        params.put("option", option);
        params.put("text_path", textPath);
        params.put("watermark_path", watermarkPath);
        ApiReq.post(TimelineUri.CREATE, params, listener, BaseRespInfo.class);
    }

    private static Map<String, String> userParams(String userId, String accessToken) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        return params;
    }
}
