/*
 * Builds analytics events and posts them on the default EventBus, leaving delivery to whatever
 * subscribes. Sensor events go through postSensorEvent, which turns the property map into a
 * JSONObject. trackSurfTime reads and updates per-topic timing rows in PageTimeDao, reporting
 * finished visits before it records the current one.
 */
package com.elnenor.beautymall.utils;

import android.content.Context;
import android.support.annotation.Nullable;

import com.elnenor.beautymall.database.PageTimeDao;
import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;
import com.elnenor.hzbeautycommonlib.Statistics.BeautyMall.BMSensorToji;
import com.elnenor.hzbeautycommonlib.Statistics.BeautyMall.MallTojiEvent;
import com.elnenor.hzbeautycommonlib.Statistics.BeautyMall.PageTojiEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 神策数据统计埋点上报工具类。
 *
 * 统一封装页面浏览、元素点击、自定义事件上报，
 * 以及停留时长计算和记录操作。
 */
public class EventTracker {

    /**
     * 上报页面曝光事件。
     *
     * @param screenName 页面名称
     */
    public static void trackScreenView(String screenName) {
        Map<String, Object> prop = new HashMap<>();
        prop.put("$screen_name", screenName);
        postSensorEvent("$AppViewScreen", prop);
    }

    /**
     * 上报元素点击事件。
     *
     * @param elementId 元素唯一标识
     */
    public static void trackElementClick(String elementId) {
        Map<String, Object> prop = new HashMap<>();
        prop.put("$element_id", elementId);
        postSensorEvent("$AppClick", prop);
    }

    /**
     * 上报自定义事件。
     *
     * @param eventName  事件名称
     * @param properties 属性键值对，可为 null
     */
    public static void trackEvent(String eventName, @Nullable Map<String, Object> properties) {
        postSensorEvent(eventName, properties);
    }

    /**
     * 将事件数据通过 EventBus 投递至神策上报服务。
     *
     * @param event      事件标识名
     * @param properties 属性集合，为 null 时不携带属性
     */
    private static void postSensorEvent(String event, @Nullable Map<String, Object> properties) {
        // A null map leaves properties null; otherwise entries are copied into a new JSONObject.
        JSONObject properJson = null;
        if (properties != null) {
            properJson = new JSONObject();
            // The whole loop sits in one try, so a value that JSONObject rejects ends the copy at
            // that entry. The event is still posted with the entries copied so far.
            try {
                for (Map.Entry<String, Object> entry : properties.entrySet()) {
                    properJson.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        BMSensorToji sensorToji = new BMSensorToji(144);
        // The event name is carried in the distinct_id field of the posted object.
        sensorToji.distinct_id = event;
        sensorToji.properties = properJson;
        EventBus.getDefault().post(sensorToji);
    }

    /**
     * 计算并上报页面停留时长。
     *
     * <p>对尚未上报、且离开已超过 30 秒的专题页面上报浏览时长并标记为已上报，
     * 然后记录当前页面的进入时间。</p>
     *
     * @param currentTopicId   当前页面的专题 ID，用于更新停留时长记录
     * @param currentTopicName 当前页面的专题名称
     */
    public static void trackSurfTime(long currentTopicId, String currentTopicName) {
        long currentTime = System.currentTimeMillis();
        // Only topics whose post state is 0 are examined for reporting.
        List<Integer> topicIds = PageTimeDao.getInstance().getTopicIdsByPost(0);
        for (Integer id : topicIds) {
            long firstTime = PageTimeDao.getInstance().getFirstTime(id);
            long endTime = PageTimeDao.getInstance().getEndTime(id);
            String topicName = PageTimeDao.getInstance().getTopicName(id);
            // A visit is reported once its end time is more than 30 s old and its end lies after
            // its start.
            if ((currentTime - endTime) > 30000 && (currentTime - endTime) > 0 && (endTime - firstTime) > 0) {
                // The duration rounds up to whole seconds: first 1000 and end 13500 give 12500 ms,
                // which is 12 s plus 1 for the remainder, so 13.
                long surfSeconds = (endTime - firstTime) / 1000;
                //神策埋点
                Map<String, Object> track = new HashMap<>();
                track.put("surf_page", "专题详情");
                if (((endTime - firstTime) % 1000) > 0)
                    track.put("surf_time", surfSeconds + 1);
                else
                    track.put("surf_time", surfSeconds);
                if (topicName == null)
                    track.put("surf_title", "");
                else
                    track.put("surf_title", topicName);
                EventTracker.trackEvent("mall_special_surf", track);
                // Resets the reported row with zero times and a final argument of 1.
                PageTimeDao.getInstance().updatePage(topicName, id, 0L, 0L, 1);
            }
        }
        // A new topic gets a row holding the current time. An existing row is reset to the current
        // time only when getPostState returns 1, so a row whose state is still 0 keeps its times.
        if (!PageTimeDao.getInstance().hasPage(currentTopicId)) {
            PageTimeDao.getInstance().addPage(currentTopicName, currentTopicId, currentTime, 0, 0);
        } else {
            if (PageTimeDao.getInstance().getPostState(currentTopicId) == 1)
                PageTimeDao.getInstance().updatePage(currentTopicName, currentTopicId, currentTime, 0, 0);
        }
    }

    /**
     * 上报页面自定义参数事件。
     *
     * @param action   用户行为类型
     * @param content  事件描述
     * @param context  Android 上下文
     * @param property 页面属性包装对象
     */
    public static void postPageEvent(BaseEvent.Action action,String content,
                              Context context, BaseEvent.PagerProperty property) {
        PageTojiEvent event = new PageTojiEvent(80);
        event.setAction(action);
        event.setmContent(content);
        event.setContext(context);
        event.setProperty(property);
        EventBus.getDefault().post(event);
    }

    /**
     * 上报美妆商城统计事件。
     *
     * @param content 统计内容描述
     * @param id      统计事件标识
     */
    public static void postMallEvent(String content, String id) {
        MallTojiEvent event = new MallTojiEvent(96);
        event.setContent(content);
        event.setId(id);
        EventBus.getDefault().post(event);
    }
}
