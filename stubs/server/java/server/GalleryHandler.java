package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;

/**
 * Stands in for the home page's gallery server (GalleryPictureService: "index.php?r=Template/GetTemplateList"
 * with page_type 5, read by SsApi.fetchGalleryList for the carousel): answers the pictures of
 * stubs/server/data/gallery.json, each cover served from the templates that the app ships
 * (src/main/assets) under "/app_source/cover/". Other page types get an empty list.
 */
public class GalleryHandler extends Handler {

    @Override
    public void handle(Request request) throws Exception {
        if (request.path.startsWith("/app_source/cover/")) {
            Path file = Paths.get("src/main/assets").resolve(request.path.substring("/app_source/cover/".length())).normalize();
            if (file.startsWith(Paths.get("src/main/assets")) && Files.isRegularFile(file)) {
                request.reply(200, "image/jpeg", Files.readAllBytes(file));
            } else {
                request.reply(404, "text/plain", "no such cover".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        String req = new String(Base64.getDecoder().decode(request.param("req")), StandardCharsets.UTF_8);
        JSONArray list = new JSONArray();
        if ("5".equals(JSON.parseObject(req).getJSONObject("param").getString("page_type"))) {
            for (Object item : JSON.parseArray(data("gallery.json"))) {
                JSONObject picture = (JSONObject) item;
                list.add(new JSONObject(true).fluentPut("id", picture.get("id")).fluentPut("id21", picture.get("id21"))
                        .fluentPut("restype", picture.get("restype"))
                        .fluentPut("coverThumbURL", "https://" + request.host + "/app_source/cover/" + picture.get("cover")));
            }
        }
        request.json(envelope(new JSONObject(true).fluentPut("list", list)));
    }
}
