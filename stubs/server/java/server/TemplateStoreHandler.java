package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the template store's servers: the material platform's lists ("index.php?r=Template/GetTemplateList"
 * by page_type, read by RestApiImpl and SsApi; "r=Article/GetArticleInfo", a topic), the older material server's
 * lists (API/jianpin/template|font/android.php, android_get_list_by_ids.php), the store's files (/jane/store/: each
 * template's zip, made from data/store/style.json and thumb.png under a folder named by its id, and the thumbnail)
 * and the download history ("r=Relation/...", what each user recorded). Store templates and topics are the seed
 * files data/store/templates.json and topics.json; a template's page_type says which list holds it (0: the older
 * server's). Requests are checked against their sign_code as the client makes it.
 */
public class TemplateStoreHandler extends Handler {

    /** "user id/type id" -> the object ids recorded, in order */
    private final Map<String, Set<String>> relations = new HashMap<>();
    private final GalleryHandler gallery;

    public TemplateStoreHandler(GalleryHandler gallery) {
        this.gallery = gallery;
    }

    @Override
    public void handle(Request request) throws Exception {
        String route = request.param("r");
        if (request.path.startsWith("/jane/store/")) {
            files(request, request.path.substring("/jane/store/".length()));
        } else if (request.path.endsWith("/template/android.php")) {
            request.json(templates("page_type", "0"));
        } else if (request.path.endsWith("/font/android.php")) {
            request.json(new JSONArray());
        } else if (request.path.endsWith("/android_get_list_by_ids.php")) {
            JSONArray found = new JSONArray();
            for (Object id : JSON.parseArray(request.param("params"))) {
                found.addAll(templates("file_tracking_id", String.valueOf(id)));
            }
            request.json(found);
        } else if ("Template/GetTemplateList".equals(route)) {
            JSONObject param = param(request, new String(Base64.getDecoder().decode(request.param("req").replace(' ', '+')), StandardCharsets.UTF_8), "YOUR_SIGN_KEY");
            if (param != null && "5".equals(param.getString("page_type"))) {
                gallery.handle(request);
            } else if (param != null) {
                request.json(envelope(list(templates("page_type", param.getString("page_type")))));
            }
        } else if ("Article/GetArticleInfo".equals(route)) {
            JSONObject param = param(request, new String(Base64.getDecoder().decode(request.param("req").replace(' ', '+')), StandardCharsets.UTF_8), "YOUR_SIGN_KEY");
            if (param != null) {
                JSONArray topics = new JSONArray();
                for (Object topic : JSON.parseArray(data("store/topics.json"))) {
                    if (((JSONObject) topic).getString("art_id").equals(param.getString("art_id"))) {
                        topics.add(topic);
                    }
                }
                request.json(envelope(list(topics)));
            }
        } else {
            JSONObject param = param(request, request.form().get("req"), "acme");
            if (param != null) {
                relation(request, route, param);
            }
        }
    }

    /** Relation/AddRelation, DelRelation, DelAllRelation and GetRelation (a page of the list, or its count). */
    private void relation(Request request, String route, JSONObject param) throws Exception {
        if (param.getString("access_token") == null || param.getString("access_token").isEmpty()) {
            request.json(fail(10003, "not signed in"));
            return;
        }
        Set<String> ids = relations.computeIfAbsent(param.getString("user_id") + "/" + param.getString("type_id"), k -> new LinkedHashSet<>());
        JSONObject answer = new JSONObject(true);
        if (route.equals("Relation/AddRelation")) {
            ids.add(param.getString("object_id"));
        } else if (route.equals("Relation/DelRelation")) {
            ids.remove(param.getString("object_id"));
        } else if (route.equals("Relation/DelAllRelation")) {
            ids.clear();
        } else if (param.containsKey("b_select_count")) {
            answer.put("count", ids.size());
        } else {
            int length = param.getIntValue("length");
            JSONArray page = new JSONArray();
            ids.stream().skip((long) (param.getIntValue("page") - 1) * length).limit(length)
                    .forEach(id -> page.add(new JSONObject().fluentPut("object_id", id)));
            answer.put("list", page);
        }
        request.json(envelope(answer));
    }

    /** The store's templates whose field has this value, without the server's own page_type. */
    private static JSONArray templates(String field, String value) throws Exception {
        JSONArray found = new JSONArray();
        for (Object item : (JSONArray) JSON.parse(data("store/templates.json"), Feature.OrderedField)) {
            JSONObject template = (JSONObject) item;
            if (template.getString(field).equals(value)) {
                template.remove("page_type");
                found.add(template);
            }
        }
        return found;
    }

    /** A template's zip ("90001.zip": 90001/style.json, 90001/thumb.png) or a store file by name. */
    private static void files(Request request, String name) throws Exception {
        if (!name.endsWith(".zip")) {
            request.reply(200, "image/png", Files.readAllBytes(Paths.get("stubs/server/data/store", name.replaceAll("[^\\w.]", ""))));
            return;
        }
        String id = name.substring(0, name.length() - 4);
        if (templates("file_tracking_id", id).isEmpty()) {
            request.reply(404, "text/plain", "no such template".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(id + "/"));
            for (String file : new String[]{"style.json", "thumb.png"}) {
                zip.putNextEntry(new ZipEntry(id + "/" + file));
                zip.write(Files.readAllBytes(Paths.get("stubs/server/data/store", file)));
            }
        }
        request.reply(200, "application/zip", bytes.toByteArray());
    }

    private static JSONObject list(JSONArray list) {
        return new JSONObject(true).fluentPut("list", list);
    }

    /**
     * The "param" object of a request's JSON ({..., "param":{...}}, as BeautyInfoReqParamsBuilder and ReqParamHelper
     * write it), when its sign_code is md5(key + "_" + param + "_app") cut to [5, 24); else answers the refusal.
     */
    private static JSONObject param(Request request, String req, String key) throws Exception {
        int at = req == null ? -1 : req.lastIndexOf("\"param\":");
        String param = at < 0 ? "" : req.substring(at + 8, req.length() - 1);
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest((key + "_" + param + "_app").getBytes(StandardCharsets.UTF_8))));
        if (at < 0 || !md5.substring(5, 24).equals(JSON.parseObject(req).getString("sign_code"))) {
            request.json(fail(10001, "sign error"));
            return null;
        }
        return JSON.parseObject(param);
    }

    private static JSONObject fail(int code, String msg) {
        JSONObject answer = envelope(new JSONObject());
        answer.getJSONObject("data").fluentPut("ret_code", code).put("ret_msg", msg);
        return answer;
    }
}
