package com.elnenor.hzbeautycommonlib.Statistics;

import org.json.JSONObject;

/**
 * A sensors tracking event of the Hangzhou modules (EventBus, code 144): the event's name in
 * distinct_id and its properties.
 */
public class HZSensorToji extends BaseEvent {
    public String distinct_id;
    public JSONObject properties;

    public HZSensorToji(int requestCode) {
        super(requestCode);
    }
}
