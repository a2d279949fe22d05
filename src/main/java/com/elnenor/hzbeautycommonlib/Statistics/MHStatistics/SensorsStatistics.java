/*
 * Turns analytics calls into MHSensorToji objects posted on the default EventBus. trackScreenView
 * and trackElementClick each build a one-entry map under a key from IMHStatistics and pass a fixed
 * event name, while track forwards its name and map unchanged. sendSensorsEvent copies the map
 * into a JSONObject, or leaves properties null when the map is null.
 */
package com.elnenor.hzbeautycommonlib.Statistics.MHStatistics;

import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SensorsStatistics {

    /**
     * 浏览页面
     *
     * @param screenName 页面名
     */
    public static void trackScreenView(String screenName) {
        Map<String, Object> map = new HashMap<>();
        map.put(IMHStatistics.screenNameKey,screenName);
        sendSensorsEvent(IMHStatistics.viewScreenEvent,map);
    }

    /**
     * 点击事件
     *
     * @param elementId 元素ID
     */
    public static void trackElementClick(String elementId) {
        Map<String, Object> map = new HashMap<>();
        map.put(IMHStatistics.elementIdKey,elementId);
        sendSensorsEvent(IMHStatistics.clickEvent,map);
    }

    /**
     * 自定义事件
     */
    public static void track(String eventId, @Nullable Map<String, Object> params) {
        sendSensorsEvent(eventId,params);
    }


    /**
     * The name arriving as distinct_id is the event name, stored in the new object's distinct_id
     * field; a fresh MHSensorToji is built for every call.
     */
    public static void sendSensorsEvent(String distinct_id, @Nullable Map<String, Object> propertyMap){
        JSONObject jsonObject = null;
        if(propertyMap != null)
        {
            jsonObject = new JSONObject();
            for (String key : propertyMap.keySet())
            {
                try{
                    jsonObject.put(key,propertyMap.get(key));
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }
        MHSensorToji sensorToji = new MHSensorToji(144);
        sensorToji.distinct_id = distinct_id;
        sensorToji.properties = jsonObject;
        EventBus.getDefault().post(sensorToji);
    }
}
