package cn.garmevio.business.json;

import android.content.Context;

import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.jane.common.util.FileUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The business pages' data: for each business key the path of its cached business.json, which
 * holds the key's template previews and its two statistics codes, e.g.
 * {"tj_show":"...","track_show":"http://...","list":[{"file_tracking_id":"42","thumb_120":"/sdcard/...","res_arr":[{"info":"a.zip"}]}]}.
 */
public class BusinessResource {
    private static BusinessResource instance;

    private HashMap<String, String> cachePaths = new HashMap<>();
    private HashMap<String, Bundle> bundles = new HashMap<>();
    private HashSet<String> downloaded = new HashSet<>();

    private static class Bundle {
        String tj_show;
        String track_show;
        List<TemplatePreview> list;
    }

    public static synchronized BusinessResource getInstance(Context context) {
        if (instance == null) {
            instance = new BusinessResource();
        }
        return instance;
    }

    /** Names the business.json of key; a later read parses it again. */
    public synchronized void addCachePath(String key, String path) {
        cachePaths.put(key, path);
        bundles.remove(key);
    }

    private synchronized Bundle getBundle(String key) {
        Bundle bundle = bundles.get(key);
        String path = cachePaths.get(key);
        if (bundle == null && path != null) {
            String json = FileUtils.readFile(path);
            if (json != null) {
                try {
                    bundle = new Gson().fromJson(json, Bundle.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (bundle != null) {
                    bundles.put(key, bundle);
                }
            }
        }
        return bundle;
    }

    /** Null when key has no readable business.json. */
    public List<TemplatePreview> getTemplatePreviews(String key) {
        Bundle bundle = getBundle(key);
        return bundle != null ? bundle.list : null;
    }

    public String getTjShow(String key) {
        Bundle bundle = getBundle(key);
        return bundle != null ? bundle.tj_show : null;
    }

    public String getTrackShow(String key) {
        Bundle bundle = getBundle(key);
        return bundle != null ? bundle.track_show : null;
    }

    public synchronized void markDownloaded(String key) {
        downloaded.add(key);
    }
}
