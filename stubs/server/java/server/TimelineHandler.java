package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for the timeline server, the user's own works (TimelineReq through ApiReq: the form
 * field "req", {header..., "param":{...}} signed over the param text, posted to
 * "{app}/biz/{env}/api/public/index.php?r=Timeline/...", answered in Handler.envelope and read by
 * ApiCallback into TimelineInfos / TimeDataInfos), and for the activity topics that a work joins
 * (BrowseWorksPage: get_activity_tag_list_api.php through cn.garmevio.httpService.ServiceUtils, read
 * by ActTopicData; the topics are stubs/server/data/activity_tags.json). It keeps each user's works
 * as Timeline/Create registers them, or as add() is handed a work that another server took (a
 * community post), and lists them by day, newest first.
 */
public class TimelineHandler extends Handler {

    private static final int PAGE = 10;

    /** user id -> works, newest first */
    private final Map<String, List<JSONObject>> works = new HashMap<>();
    private long nextArtId = 1;

    /** Registers one work of the user, now, in the fields that TimelineInfo reads; returns it. */
    public synchronized JSONObject add(String userId, String imageUrl, String videoUrl, int type, String content,
                                       String extra, String option) {
        JSONObject work = new JSONObject(true);
        work.put("art_id", String.valueOf(nextArtId++));
        work.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        work.put("cover_img_url", imageUrl);
        work.put("source_img_url", imageUrl);
        work.put("cover_img_url_145", imageUrl);
        work.put("cover_img_url_404_718", imageUrl);
        work.put("resolution", extra);
        work.put("type", type);
        work.put("video_url", videoUrl);
        work.put("content", content);
        work.put("option", option);
        works.computeIfAbsent(userId, k -> new ArrayList<>()).add(0, work);
        return work;
    }

    /** The user's works, newest first. */
    public synchronized List<JSONObject> worksOf(String userId) {
        return new ArrayList<>(works.getOrDefault(userId, new ArrayList<>()));
    }

    @Override
    public void handle(Request request) throws Exception {
        String req = request.form().get("req");
        if (request.path.endsWith("/get_activity_tag_list_api.php")) {
            // ServiceUtils.buildRequestJson signs with "vendor_"
            request.json(signed(req, "vendor_")
                    ? new JSONObject(true).fluentPut("code", 0).fluentPut("data", JSON.parseArray(data("activity_tags.json")))
                    : new JSONObject(true).fluentPut("code", 400).fluentPut("msg", "sign error"));
            return;
        }
        JSONObject param = JSON.parseObject(req).getJSONObject("param");
        String user = param.getString("user_id");
        if (!signed(req, "acme_") || user == null || user.isEmpty()) {
            request.json(envelope(new JSONObject()).fluentPut("data", new JSONObject(true).fluentPut("ret_code", 401)
                    .fluentPut("ret_msg", "sign or user invalid").fluentPut("ret_notice", "")));
            return;
        }
        List<JSONObject> mine = works.computeIfAbsent(user, k -> new ArrayList<>());
        switch (request.param("r")) {
            case "Timeline/Create":
                add(user, param.getString("img_url"), param.getString("video_url"), param.getIntValue("type"),
                        param.getString("content"), param.getString("extra"), param.getString("option"));
                request.json(envelope(new JSONObject()));
                return;
            case "Timeline/Destroy":
                mine.removeIf(work -> work.getString("art_id").equals(param.getString("art_id")));
                request.json(envelope(new JSONObject()));
                return;
            case "Timeline/GetTimeData": {
                // the days up to end_date that hold works, oldest first (TimelinePage selects the last)
                String end = day(param.getString("end_date"));
                TreeMap<String, Integer> days = new TreeMap<>();
                for (JSONObject work : mine) {
                    if (day(work).compareTo(end) <= 0) {
                        days.merge(day(work), 1, Integer::sum);
                    }
                }
                JSONArray list = new JSONArray();
                days.forEach((day, count) -> list.add(new JSONObject(true).fluentPut("timeline", day).fluentPut("count", count)));
                request.json(envelope(new JSONObject(true).fluentPut("list", list)));
                return;
            }
            case "Timeline/GetMyTimeline": {
                // direction 1: older works, newest first; 2: newer works, nearest first; from the
                // anchor art_id, else from the day "timeline", else from the newest
                boolean older = !"2".equals(param.getString("direction"));
                String anchor = param.getString("art_id");
                String from = param.getString("timeline") == null ? null : day(param.getString("timeline"));
                int at = -1;
                for (int i = 0; i < mine.size() && anchor != null; i++) {
                    at = mine.get(i).getString("art_id").equals(anchor) ? i : at;
                }
                JSONArray list = new JSONArray();
                for (int n = 0; n < mine.size() && list.size() < PAGE; n++) {
                    int i = older ? n : mine.size() - 1 - n;
                    JSONObject work = mine.get(i);
                    boolean fits = anchor != null ? (older ? i > at : i < at) && at >= 0
                            : from == null || (older ? day(work).compareTo(from) <= 0 : day(work).compareTo(from) >= 0);
                    if (fits) {
                        list.add(work);
                    }
                }
                request.json(envelope(new JSONObject(true).fluentPut("count", mine.size()).fluentPut("art_data", list)));
                return;
            }
            default:
                request.json(envelope(new JSONObject()).fluentPut("code", 404));
        }
    }

    /** Whether the req's sign_code is the client's: md5(prefix + param text + "_app"), chars 5..23. */
    private static boolean signed(String req, String prefix) throws Exception {
        int start = req.indexOf("\"param\":");
        String param = req.substring(start + 8, req.lastIndexOf('}')).trim();
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest((prefix + param + "_app").getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.substring(5, 24).equals(JSON.parseObject(req).getString("sign_code"));
    }

    /** "2026-1-5" as "2026-01-05" */
    private static String day(String date) {
        String[] parts = date.split("-");
        return String.format("%s-%02d-%02d", parts[0], Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    private static String day(JSONObject work) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(work.getLongValue("time") * 1000));
    }
}
