package com.elnenor.hzbeautycommonlib.Statistics.BeautyMall;

import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;

import org.json.JSONObject;

/**
 * The mall's sensors event (EventBus, code 144): the event's name in distinct_id and its
 * properties.
 */
public class BMSensorToji extends BaseEvent {
    public String distinct_id;
    public JSONObject properties;

    public BMSensorToji(int requestCode) {
        super(requestCode);
    }
}
