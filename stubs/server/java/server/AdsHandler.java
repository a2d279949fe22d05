package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

/**
 * Stands in for the ad servers (ad slots "?r=api/tpad/data/list" with the slots asked for in the
 * req's "pos", read by AdvertisementUtils and the ad beans: the boot ad, the lottery, the menu's
 * banner and text, the carousel's slots) and the statistics servers: a plain stand-in that records
 * nothing. Each slot asked for gets one plain ad, stubs/server/data/ads.json with that slot as its
 * pos and id: the slot's own placeholder picture, shaped as the slot, that this handler serves
 * (img.ads.example/ad/<slot>.png, from stubs/server/data/ad; the menu's text slot shows none) and a link to
 * a page of the app. Every other call answers an empty ad list in the servers' envelope.
 */
public class AdsHandler extends Handler {

    @Override
    public void handle(Request request) throws Exception {
        JSONArray ads = new JSONArray();
        if (request.path.startsWith("/ad/")) {
            request.reply(200, "image/png", Files.readAllBytes(Paths.get("stubs/server/data/ad", request.path.substring(4).replaceAll("[^\\w.]", ""))));
            return;
        }
        if ("api/tpad/data/list".equals(request.param("r")) && request.param("req") != null) {
            String req = new String(Base64.getDecoder().decode(request.param("req").replace(' ', '+')), StandardCharsets.UTF_8);
            String pos = JSON.parseObject(req.substring(req.lastIndexOf("\"param\":") + 8, req.lastIndexOf('}'))).getString("pos");
            for (String slot : pos == null ? new String[0] : pos.split(",")) {
                JSONObject ad = JSON.parseObject(data("ads.json"), Feature.OrderedField).fluentPut("id", slot).fluentPut("pos", slot);
                ad.getJSONObject("data").getJSONArray("adm").set(0, "http://img.ads.example/ad/" + slot + ".png");
                ads.add(ad);
            }
        }
        request.json(envelope(new JSONObject(true).fluentPut("ads", ads).fluentPut("ad_monitor", new JSONArray())));
    }
}
