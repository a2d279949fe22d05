/*
 * Converts the server's category listing into a map from group name to lists of CategoryInfo, and
 * back. fromJson unwraps the response envelope (outer code, then data with ret_code, ret_msg and
 * ret_notice), passes the ret_data text to parseCategories and stores the resulting map in
 * categories. toJsonString writes such a map as a JSON object of arrays whose numeric fields are
 * strings, the same shape parseCategories reads. Only the "square" and "publish" groups are read
 * back, so any other key written by toJsonString is dropped on a round trip.
 */
package cn.garmevio.api.jane.v1.entity;

import android.text.TextUtils;

import cn.garmevio.api.jane.v1.BaseResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSquareCategoryInfo extends BaseResponseInfo {
    /**
     * Maps a group name to its categories. It starts as an empty map and fromJson replaces it only
     * with a non-null parsed map, so it is never null on an object fromJson returns.
     */
    public HashMap<String, List<CategoryInfo>> categories = new HashMap<>();

    /**
     * Returns null for a null map; otherwise it returns a JSON object string, which is "{}" when
     * every entry is skipped. Entries whose key is null or empty, or whose list is null, are left
     * out, and null elements inside a list are skipped.
     */
    public static String toJsonString(HashMap<String, List<CategoryInfo>> categoryInfoHashMap) {
        if (categoryInfoHashMap != null) {
            Set<Map.Entry<String, List<CategoryInfo>>> entrySet = categoryInfoHashMap.entrySet();
            Iterator<Map.Entry<String, List<CategoryInfo>>> iterator = entrySet.iterator();
            JSONObject rootJsonObj = new JSONObject();
            while (iterator.hasNext()) {
                Map.Entry<String, List<CategoryInfo>> next = iterator.next();
                String key = next.getKey();
                List<CategoryInfo> value = next.getValue();
                if (!TextUtils.isEmpty(key) && value != null) {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < value.size(); i++) {
                        JSONObject map = new JSONObject();
                        CategoryInfo categoryInfo = value.get(i);
                        if (categoryInfo != null) {
                            try {
                                map.put("cat_id", categoryInfo.catId);
                                map.put("cat_name", categoryInfo.catName);
                                // Numbers are written as strings, for example artCount 12 becomes
                                // "12". This matches parseCategories, which reads these fields
                                // with getString and parses them back.
                                map.put("art_count", categoryInfo.artCount + "");
                                map.put("add_time", categoryInfo.addTime + "");
                                map.put("update_time", categoryInfo.updateTime + "");
                                jsonArray.put(map);
                            } catch (JSONException e) {
                                // A failed put drops only this category, because the half-filled
                                // object is added to the array only after all five puts succeed;
                                // the rest of the list is still written.
                                continue;
                            }
                        }
                    }
                    try {
                        // The array is written even when it is empty, for example when every
                        // element was null, so the key still appears in the output.
                        rootJsonObj.put(key, jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return rootJsonObj.toString();
        }
        return null;
    }

    public static GetSquareCategoryInfo fromJson(String jsonString) {
        GetSquareCategoryInfo ret = null;
        try {
            JSONObject rootObj = new JSONObject(jsonString);
            int code = rootObj.getInt("code");
            // Only a 200 reply has a data object to read; any other outer code goes to the else
            // branch.
            if (code == 200) {
                JSONObject dataObj = rootObj.getJSONObject("data");
                ret = new GetSquareCategoryInfo();
                HashMap<String, List<CategoryInfo>> categoryList = null;
                ret.mCode = dataObj.getInt("ret_code");
                ret.mMsg = dataObj.getString("ret_msg");
                ret.mNotice = dataObj.getString("ret_notice");
                if (ret.mCode == 0) {
                    if (dataObj.has("ret_data")) {
                        // ret_data is read as text and parsed again by parseCategories. When that
                        // returns null, fromJson also returns null.
                        categoryList = parseCategories(dataObj.getString("ret_data"));
                    }
                }
                if (categoryList != null) {//请求成功
                    ret.categories = categoryList;
                } else {//请求失败
                    // A nonzero ret_code or a missing ret_data also ends here, so the caller gets
                    // null and never sees ret_msg or ret_notice for that reply.
                    ret = null;
                }
            } else {//其他原因导致失败
                // Only mCode is set, to the outer code. mMsg and mNotice are not assigned, and
                // categories stays the empty map.
                ret = new GetSquareCategoryInfo();
                ret.mCode = rootObj.getInt("code");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Malformed text, or a missing code, data, ret_code, ret_msg or ret_notice, returns
            // null rather than a partial object.
            ret = null;
        }
        return ret;
    }

    /**
     * Returns null only when the text fails to parse as a JSON object. Otherwise it returns a map
     * with an entry for each of "square" and "publish" that is present, even when that entry's
     * list is empty. A JSONException part-way through stops parsing and returns the map built so
     * far: a bad element under "square" gives a map with neither group, while a bad element under
     * "publish" keeps "square".
     */
    public static HashMap<String, List<CategoryInfo>> parseCategories(String list) {
        HashMap<String, List<CategoryInfo>> ret = null;
        try {
            JSONObject jsonObject = new JSONObject(list);
            if (jsonObject != null) {
                ret = new HashMap<String, List<CategoryInfo>>();
                if (jsonObject.has("square")) {
                    // getJSONArray throws when "square" is not an array, which ends all parsing as
                    // described for this method.
                    JSONArray array = jsonObject.getJSONArray("square");
                    List<CategoryInfo> squareCategoryList = new ArrayList<>();
                    if (array != null) {
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject object = array.getJSONObject(j);
                            if (object != null) {
                                CategoryInfo info = new CategoryInfo();
                                if (object.has("cat_id")) {
                                    info.catId = object.getString("cat_id");
                                }
                                if (object.has("cat_name")) {
                                    info.catName = object.getString("cat_name");
                                }
                                // Unparsable counts become 0. For example "12" gives 12, but
                                // "12a", "" or "3000000000" (past the int range) give 0. A missing
                                // key leaves the CategoryInfo default.
                                if (object.has("art_count")) {
                                    String art_count = object.getString("art_count");
                                    int count = 0;
                                    try {
                                        count = Integer.parseInt(art_count);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                        count = 0;
                                    }
                                    info.artCount = count;
                                }
                                // Times are parsed as long and fall back to 0 on bad text, just as
                                // the count does.
                                if (object.has("add_time")) {
                                    String add_time = object.getString("add_time");
                                    long addTime = 0;
                                    try {
                                        addTime = Long.parseLong(add_time);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                        addTime = 0;
                                    }
                                    info.addTime = addTime;
                                }
                                if (object.has("update_time")) {
                                    String update_time = object.getString("update_time");
                                    long updateTime = 0;
                                    try {
                                        updateTime = Long.parseLong(update_time);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                        updateTime = 0;
                                    }
                                    info.updateTime = updateTime;
                                }
                                // Entries without a cat_id are dropped. Any entry that contains()
                                // reports as already present is also dropped; this depends on
                                // CategoryInfo's equality. Array order is kept.
                                if (!TextUtils.isEmpty(info.catId) && !squareCategoryList.contains(info)) {
                                    squareCategoryList.add(info);
                                }
                            }

                        }
                    }
                    // The list is stored only after the whole array has parsed, so a failure
                    // inside the loop leaves "square" out of the map.
                    ret.put("square", squareCategoryList);
                }

                // "publish" is parsed with the same per-field rules as "square" but into its own
                // list, so the same category can appear in both groups.
                if (jsonObject.has("publish")) {
                    JSONArray array = jsonObject.getJSONArray("publish");
                    List<CategoryInfo> squareCategoryList = new ArrayList<>();
                    if (array != null) {
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject object = array.getJSONObject(j);
                            if (object != null) {
                                CategoryInfo info = new CategoryInfo();
                                if (object.has("cat_id")) {
                                    info.catId = object.getString("cat_id");
                                }
                                if (object.has("cat_name")) {
                                    info.catName = object.getString("cat_name");
                                }
                                if (object.has("art_count")) {
                                    String art_count = object.getString("art_count");
                                    int count = 0;
                                    try {
                                        count = Integer.parseInt(art_count);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                        count = 0;
                                    }
                                    info.artCount = count;
                                }
                                if (object.has("add_time")) {
                                    String add_time = object.getString("add_time");
                                    long addTime = 0;
                                    try {
                                        addTime = Long.parseLong(add_time);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                        addTime = 0;
                                    }
                                    info.addTime = addTime;
                                }
                                if (object.has("update_time")) {
                                    String update_time = object.getString("update_time");
                                    long updateTime = 0;
                                    try {
                                        updateTime = Long.parseLong(update_time);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                        updateTime = 0;
                                    }
                                    info.updateTime = updateTime;
                                }
                                if (!TextUtils.isEmpty(info.catId) && !squareCategoryList.contains(info)) {
                                    squareCategoryList.add(info);
                                }
                            }

                        }
                    }
                    // As with "square", a failure inside this loop leaves "publish" absent while
                    // keeping "square".
                    ret.put("publish", squareCategoryList);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
