package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnenor.missionhall.Constant.KeyConstant;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for the mission hall's server (HttpConstant.BASE_URL, mission.openapi.example): the missions
 * of stubs/server/data/missions.json, their agreement, and the missions each user took in this run (the
 * mission record). Every request is checked against its sign as UrlEncryption makes it (MD5 over the
 * sorted fields and "&key=" + KeyConstant.SECRETKEY, the key as the tree gives it).
 */
public class MissionHandler extends Handler {

    private final Map<String, List<JSONObject>> taken = new LinkedHashMap<>();
    private int nextInstanceId = 1;

    @Override
    public void handle(Request request) throws Exception {
        if (request.path.equals("/services/mission/agreement.html")) {
            // the whole agreement, the page that the rule's "url" names
            request.reply(200, "text/html; charset=utf-8", ("<html><body><h3>Mission agreement</h3><p>Each mission is rewarded once, after"
                    + " it is checked. Rewards go to the wallet: cash coupons are used in the mall.</p></body></html>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> fields = fields(request);
        if (!signed(fields)) {
            request.json(answer(401, null).fluentPut("success", false));
            return;
        }
        String user = fields.containsKey("receiverId") ? fields.get("receiverId") : fields.get("userId");
        List<JSONObject> mine = taken.computeIfAbsent(user == null ? "" : user, k -> new ArrayList<>());
        JSONArray missions = JSON.parseArray(data("missions.json"));
        switch (request.path) {
            case "/services/mission/getAllAvailable":
                request.json(answer(200, missions));
                return;
            case "/services/mission/getMissionDefineDetail":
                for (int i = 0; i < missions.size(); i++) {
                    JSONObject mission = missions.getJSONObject(i);
                    if (mission.getString("id").equals(fields.get("missionId"))) {
                        JSONObject instance = instanceOf(mine, mission.getIntValue("id"));
                        // a mission not taken has the status "null" (the text), as the client compares it
                        mission.put("status", instance == null ? "null" : instance.getString("status"));
                        mission.put("missionInstanceId", instance == null ? -1 : instance.getIntValue("id"));
                        request.json(answer(200, mission));
                        return;
                    }
                }
                request.json(answer(120, null).fluentPut("success", false)); // the mission does not exist
                return;
            case "/services/mission/getAgreement":
                // the agreement's line as text (paramKey "text"), its 《...》 part the link to the whole (paramKey "url")
                JSONArray rules = new JSONArray();
                rules.add(new JSONObject().fluentPut("paramKey", "text")
                        .fluentPut("missionParamValue", "Taking a mission, you agree to 《the mission agreement》: missions are rewarded once each, after they are checked."));
                rules.add(new JSONObject().fluentPut("paramKey", "url").fluentPut("missionParamValue", "http://mission.openapi.example/services/mission/agreement.html"));
                request.json(answer(200, rules));
                return;
            case "/services/walletAccountBinds/hasBindMobile":
                request.json(answer(200, true)); // every user here signed in with a phone number
                return;
            case "/services/mission/createMissionInstance":
                int missionId = Integer.parseInt(fields.get("missionId"));
                JSONObject instance = instanceOf(mine, missionId);
                if (instance == null) {
                    instance = new JSONObject(true).fluentPut("id", nextInstanceId++).fluentPut("missionId", missionId).fluentPut("missionName", name(missions, missionId))
                            .fluentPut("status", "RUNNING").fluentPut("cash", 0).fluentPut("score", 0).fluentPut("hasLog", false)
                            .fluentPut("gtmCreated", new SimpleDateFormat("yyyy-MM-dd").format(new Date())); // the day, by which the record groups
                    mine.add(instance);
                }
                request.json(answer(200, new JSONObject().fluentPut("missionInstanceId", instance.getIntValue("id"))
                        .fluentPut("status", instance.getString("status"))));
                return;
            case "/services/mission/searchMissionInstanceGroupByDay":
                request.json(answer(200, new JSONObject().fluentPut("totalCount", mine.size()).fluentPut("data", mine)));
                return;
            default:
                request.json(answer(404, null).fluentPut("success", false));
        }
    }

    private static String name(JSONArray missions, int missionId) {
        for (int i = 0; i < missions.size(); i++) {
            if (missions.getJSONObject(i).getIntValue("id") == missionId) {
                return missions.getJSONObject(i).getString("missionName");
            }
        }
        return null;
    }

    private static JSONObject instanceOf(List<JSONObject> mine, int missionId) {
        for (JSONObject instance : mine) {
            if (instance.getIntValue("missionId") == missionId) {
                return instance;
            }
        }
        return null;
    }

    /** The answer form of the mission hall's servers (code, success, data). */
    static JSONObject answer(int code, Object data) {
        return new JSONObject(true).fluentPut("code", code).fluentPut("success", code == 200).fluentPut("data", data);
    }

    /** The request's fields: a JSON body's or the query's. */
    static Map<String, String> fields(Request request) {
        Map<String, String> fields = new TreeMap<>(request.params);
        if (request.body.length > 0) {
            for (Map.Entry<String, Object> field : request.json().entrySet()) {
                fields.put(field.getKey(), field.getValue() == null ? "" : String.valueOf(field.getValue()));
            }
        }
        return fields;
    }

    /** The sign as UrlEncryption.getUrl makes it: MD5, upper-case hex, over "name=value&..." + "key=" + the secret. */
    static boolean signed(Map<String, String> fields) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : new TreeMap<>(fields).entrySet()) {
            if (!field.getKey().equals("sign")) {
                text.append(field.getKey()).append('=').append(field.getValue()).append('&');
            }
        }
        text.append("key=").append(KeyConstant.SECRETKEY);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
        return String.format("%032X", new BigInteger(1, md5)).equals(fields.get("sign"));
    }
}
