package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the cloud album server (APIConfig: "r=CloudPhotos/..." and "r=Common/AliyunOSSToken",
 * requests made by ServerJsonUtil, answers read by FolderInfos, PhotoInfos, PhotoInfo, VolumeInfo and
 * BaseResponseInfo) and for its picture store (the OSS upload endpoint that the token names,
 * oss-album.example): keeps each user's albums and photos; a new user has one default album. A
 * photo is saved only once its picture has been uploaded, and is served back from its URL. Bodies
 * are checked against their sign_code, users against the account server's token; the store's own
 * request signature is not checked (a stand-in key pair is handed out).
 */
public class CloudAlbumHandler extends Handler {

    static final String OSS_HOST = "oss-album.example";
    static final String BUCKET = "jane-album";
    private static final long MAX_VOLUME = 1L << 30;

    private final Map<String, List<JSONObject>> folders = new HashMap<>();
    private final Map<String, JSONObject> photos = new LinkedHashMap<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    private int nextFolderId = 1001;
    private int nextPhotoId = 5001;

    /** Registers this handler's calls (one line in AppServer.routes()). */
    public void register(ServiceHandler.Routes routes) {
        for (String action : Arrays.asList("GetFolderList", "createFolder", "UpdateFolder", "DeleteFolder", "GetFolderImgList",
                "GetPhotoInfo", "GetVolume", "SavePhoto", "movePhoto", "DelPhoto")) {
            routes.route("open.api.example tw.api.example", ServiceHandler.API + "CloudPhotos/" + action, this);
        }
        routes.route("open.api.example tw.api.example", ServiceHandler.API + "Common/AliyunOSSToken", this);
        routes.route(OSS_HOST, "/", this);
    }

    /** The albums of this user, each {folder_id, name, photo_count, ...}, for a test to look at. */
    public synchronized List<JSONObject> folders(String userId) {
        return folderList(userId);
    }

    /** The photos of this album, each {photo_id, photo_url, ...}. */
    public synchronized List<JSONObject> photos(String folderId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject photo : photos.values()) {
            if (photo.getString("parent_folder_id").equals(folderId)) {
                list.add(photo);
            }
        }
        return list;
    }

    @Override
    public void handle(Request request) throws Exception {
        if (request.host.equals(OSS_HOST)) {
            String key = request.path.replaceFirst("^/" + BUCKET + "/", "/");
            if (request.method.equals("PUT")) {
                objects.put(key, request.body);
                request.reply(200, "text/plain", new byte[0]);
            } else if (objects.containsKey(key)) {
                request.reply(200, "image/jpeg", objects.get(key));
            } else {
                request.reply(404, "text/plain", "no such object".getBytes("UTF-8"));
            }
            return;
        }
        JSONObject param = ServiceHandler.param(request);
        if (param == null) {
            request.json(ServiceHandler.failure(215, "sign error"));
            return;
        }
        if (!ServiceHandler.signedIn(param)) {
            request.json(ServiceHandler.failure(205, "access_token invalid"));
            return;
        }
        String userId = param.getString("user_id");
        String action = request.param("r").replaceFirst(".*/", "");
        JSONObject folder = folder(userId, param.getString(param.containsKey("old_folder_id") ? "old_folder_id" : "folder_id"));
        long now = System.currentTimeMillis() / 1000;
        switch (action) {
            case "AliyunOSSToken":
                JSONArray names = new JSONArray();
                JSONArray urls = new JSONArray();
                for (int i = 0; i < Integer.parseInt(param.getString("file_base_name_count")); i++) {
                    String name = "album/" + userId + "/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
                    names.add(name);
                    urls.add("https://" + OSS_HOST + "/" + name);
                }
                JSONObject token = new JSONObject(true);
                token.put("access_key_id", "stand-in");
                token.put("access_key_secret", "stand-in");
                token.put("security_token", UUID.randomUUID().toString());
                token.put("bucket_name", BUCKET);
                token.put("expire_in", "3600");
                token.put("endpoint", "http://" + OSS_HOST); // the store client takes no https to a host it resolves to an ip
                token.put("img_endpoint", "https://" + OSS_HOST);
                token.put("file_base_name_arr", names);
                token.put("file_base_name_url_arr", urls);
                request.json(envelope(token));
                return;
            case "GetFolderList":
                request.json(envelope(new JSONArray(new ArrayList<Object>(folderList(userId)))));
                return;
            case "createFolder":
                folder = new JSONObject(true);
                folder.put("folder_id", String.valueOf(nextFolderId++));
                folder.put("user_id", userId);
                folder.put("add_time", String.valueOf(now));
                folder.put("cat_id", param.getString("cat_id") == null ? "0" : param.getString("cat_id"));
                update(folder, param);
                folderList(userId).add(folder);
                request.json(envelope(new JSONObject().fluentPut("folder_id", folder.getString("folder_id"))));
                return;
            case "GetVolume":
                long used = 0;
                int count = 0;
                for (JSONObject each : folderList(userId)) {
                    used += each.getLongValue("size");
                    count += each.getIntValue("photo_count");
                }
                JSONObject volume = new JSONObject(true);
                volume.put("user_id", userId);
                volume.put("photo_count", String.valueOf(count));
                volume.put("folder_count", String.valueOf(folderList(userId).size()));
                volume.put("used_volume", String.valueOf(used));
                volume.put("free_volume", String.valueOf(MAX_VOLUME - used));
                volume.put("max_volume", String.valueOf(MAX_VOLUME));
                volume.put("format_used_volume", String.format("%.1fM", used / 1048576.0));
                volume.put("format_free_volume", String.format("%.1fM", (MAX_VOLUME - used) / 1048576.0));
                volume.put("format_max_volume", "1G");
                volume.put("add_time", folderList(userId).get(0).getString("add_time"));
                volume.put("update_time", String.valueOf(now));
                request.json(envelope(volume));
                return;
            case "GetPhotoInfo":
                JSONObject photo = photos.get(param.getString("photo_id"));
                request.json(photo == null || !photo.getString("user_id").equals(userId) ? ServiceHandler.failure(404, "no such photo") : envelope(photo));
                return;
            default:
                break;
        }
        if (folder == null) {
            request.json(ServiceHandler.failure(404, "no such album"));
            return;
        }
        switch (action) {
            case "UpdateFolder":
                update(folder, param);
                request.json(envelope(new JSONObject()));
                return;
            case "DeleteFolder":
                folderList(userId).remove(folder);
                photos.values().removeAll(photos(folder.getString("folder_id")));
                request.json(envelope(new JSONObject()));
                return;
            case "GetFolderImgList":
                List<JSONObject> list = photos(folder.getString("folder_id"));
                int pageCount = param.getIntValue("page_count") > 0 ? param.getIntValue("page_count") : 20;
                int from = Math.max(0, (param.getIntValue("page") - 1) * pageCount);
                JSONArray page = new JSONArray(new ArrayList<Object>(list.subList(Math.min(from, list.size()), Math.min(from + pageCount, list.size()))));
                request.json(envelope(new JSONObject().fluentPut("img_data", page)));
                return;
            case "SavePhoto":
                String url = param.getString("img");
                if (url == null || !objects.containsKey(url.replaceFirst("^https?://[^/]+", ""))) {
                    request.json(ServiceHandler.failure(404, "picture not uploaded"));
                    return;
                }
                JSONObject saved = new JSONObject(true);
                saved.put("photo_id", String.valueOf(nextPhotoId++));
                saved.put("user_id", userId);
                saved.put("photo_url", url);
                saved.put("big_photo_url", url);
                saved.put("source_photo_url", url);
                saved.put("photo_volume", param.getString("size"));
                saved.put("create_at", param.getString("date"));
                saved.put("add_time", String.valueOf(now));
                saved.put("update_time", String.valueOf(now));
                saved.put("parent_folder_id", folder.getString("folder_id"));
                photos.put(saved.getString("photo_id"), saved);
                folder.put("cover_img_url", url);
                count(folder);
                request.json(envelope(new JSONObject().fluentPut("photo_id", saved.getString("photo_id"))));
                return;
            case "movePhoto":
                JSONObject target = folder(userId, param.getString("new_folder_id"));
                if (target == null) {
                    request.json(ServiceHandler.failure(404, "no such album"));
                    return;
                }
                for (JSONObject each : selected(folder, param)) {
                    each.put("parent_folder_id", target.getString("folder_id"));
                }
                count(folder);
                count(target);
                request.json(envelope(new JSONObject()));
                return;
            case "DelPhoto":
                for (JSONObject each : selected(folder, param)) {
                    photos.remove(each.getString("photo_id"));
                }
                count(folder);
                request.json(envelope(new JSONObject()));
                return;
            default:
                request.json(ServiceHandler.failure(404, "no such call"));
        }
    }

    private List<JSONObject> folderList(String userId) {
        List<JSONObject> list = folders.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            JSONObject folder = new JSONObject(true);
            folder.put("folder_id", String.valueOf(nextFolderId++));
            folder.put("user_id", userId);
            folder.put("name", "Default album");
            folder.put("summary", "");
            folder.put("cover_img_url", "");
            folder.put("cat_id", "0");
            folder.put("add_time", String.valueOf(System.currentTimeMillis() / 1000));
            count(folder);
            list.add(folder);
            folders.put(userId, list);
        }
        return list;
    }

    /** The user's album of this id, or null. */
    private JSONObject folder(String userId, String folderId) {
        for (JSONObject folder : folderList(userId)) {
            if (folder.getString("folder_id").equals(folderId)) {
                return folder;
            }
        }
        return null;
    }

    private List<JSONObject> selected(JSONObject folder, JSONObject param) {
        List<String> ids = Arrays.asList(String.valueOf(param.getString("photo_ids")).split(","));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject photo : photos(folder.getString("folder_id"))) {
            if (ids.contains(photo.getString("photo_id"))) {
                list.add(photo);
            }
        }
        return list;
    }

    private static void update(JSONObject folder, JSONObject param) {
        for (String field : Arrays.asList("name", "summary", "cover_img_url", "cat_id")) {
            if (param.getString(field) != null) {
                folder.put(field, param.getString(field));
            }
        }
        folder.put("update_time", String.valueOf(System.currentTimeMillis() / 1000));
    }

    private void count(JSONObject folder) {
        long size = 0;
        List<JSONObject> list = folder.containsKey("folder_id") ? photos(folder.getString("folder_id")) : new ArrayList<JSONObject>();
        for (JSONObject photo : list) {
            size += photo.getLongValue("photo_volume");
        }
        folder.put("photo_count", String.valueOf(list.size()));
        folder.put("size", String.valueOf(size));
        folder.put("update_time", String.valueOf(System.currentTimeMillis() / 1000));
    }
}
