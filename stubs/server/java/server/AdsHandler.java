package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Stands in for the ad servers (ad slots "?r=api/tpad/data/list&pos=...", boot ads, lottery, read by
 * AdvertisementUtils and the ad beans) and the statistics servers: a plain stand-in that shows no ad
 * and records nothing. Every call answers an empty ad list in the servers' envelope.
 */
public class AdsHandler extends Handler {

    @Override
    public void handle(Request request) throws Exception {
        request.json(envelope(new JSONObject(true).fluentPut("ads", new JSONArray()).fluentPut("ad_monitor", new JSONArray())));
    }
}
