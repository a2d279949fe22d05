/*
 * Reads two JSON files bundled in the app's assets and turns them into effect data.
 * loadEffectItems parses a top-level array into a list of EffectItem, copying each known key as a
 * string when present. loadEffectInfos parses a top-level object whose values are arrays into a
 * map from each key to a list of EffectInfo holding an effect name and an integer opacity. Both
 * first read the whole asset line by line into one string, and both return null if the asset
 * cannot be opened or is empty.
 */
package cn.garmevio.jane.parser;

import android.content.Context;
import android.content.res.AssetManager;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.common.util.JaneStringUtils;
import cn.garmevio.jsonBean.EffectInfo;
import cn.garmevio.jsonBean.EffectItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件描述:解析效果数据json
 */
public class EffectParse {

    /**
     * 加载颜色item
     *
     * @return
     */
    public static List<EffectItem> loadEffectItems(Context context) {
        AssetManager assetsManager = context.getAssets();
        String json = null;
        List<EffectItem> effectItems = null;
        InputStream inputStream;
        try {
            // The path is relative to the assets root; an IOException here skips parsing and the
            // method returns null.
            inputStream = assetsManager.open("data/effect/PuzzleEffect.json");
            BufferedReader bf = null;
            StringBuilder stringBuilder = new StringBuilder();
            bf = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            // readLine strips line terminators, so the lines are joined with no separator before
            // parsing.
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }

            if (bf != null) {
                bf.close();
            }
            json = stringBuilder.toString();
            // The list is created before parsing starts, so an empty file yields null, while a
            // JSONException part way through returns the items added before the failure.
            if (json != null && json.length() > 0) {
                effectItems = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // getJSONObject throws rather than returning null for a non-object element,
                    // which ends parsing through the JSONException catch.
                    if (jsonObject != null) {
                        EffectItem effectItem = new EffectItem();

                        // Each key is optional; a missing key leaves that EffectItem field
                        // untouched.
                        if (jsonObject.has("color_pushid")) {
                            String color_pushid = jsonObject.getString("color_pushid");
                            effectItem.colorPushID = color_pushid;
                        }
                        if (jsonObject.has("coloc_pic")) {
                            String coloc_pic = jsonObject.getString("coloc_pic");
                            effectItem.colocPic = coloc_pic;
                        }
                        if (jsonObject.has("color_pos")) {
                            String color_pos = jsonObject.getString("color_pos");
                            effectItem.colorPos = color_pos;
                        }
                        if (jsonObject.has("color_alpha")) {
                            String color_alpha = jsonObject.getString("color_alpha");
                            effectItem.colorAlpha = color_alpha;
                        }
                        if (jsonObject.has("color_name")) {
                            String color_name = jsonObject.getString("color_name");
                            effectItem.colorName = color_name;
                        }
                        if (jsonObject.has("color_type")) {
                            String color_type = jsonObject.getString("color_type");
                            effectItem.colorType = color_type;
                        }
                        if (jsonObject.has("color_id")) {
                            String color_id = jsonObject.getString("color_id");
                            effectItem.colorID = color_id;
                        }

                        effectItems.add(effectItem);
                    }
                }
            }

        } catch (IOException e) {
            // Errors are only printed, and the caller receives null or the partly filled list.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return effectItems;
    }

    /**
     * 加载效果详细信息
     * @param context
     * @return
     */
    public static HashMap<String, List<EffectInfo>> loadEffectInfos(Context context) {
        AssetManager assetsManager = context.getAssets();
        String json = null;
        HashMap<String, List<EffectInfo>> effectInfoMap = null;
        InputStream inputStream;
        try {
            inputStream = assetsManager.open("data/effect/PuzzleAddInfo.json");
            BufferedReader bf = null;
            StringBuilder stringBuilder = new StringBuilder();
            bf = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }

            if (bf != null) {
                bf.close();
            }
            json = stringBuilder.toString();
            if (json != null && json.length() > 0) {
                effectInfoMap = new HashMap<>();
                JSONObject jsonObject = new JSONObject(json);
                // Each top-level key becomes a map key, and its array becomes that key's list, in
                // array order.
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    JSONArray jsonArray = jsonObject.getJSONArray(key);
                    if (jsonArray != null) {
                        List<EffectInfo> effectInfos = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonItem = jsonArray.getJSONObject(i);
                            if (jsonItem != null) {
                                EffectInfo effectInfo = new EffectInfo();

                                if (jsonItem.has("effect")) {
                                    String effect = jsonItem.getString("effect");
                                    effectInfo.effect = effect;
                                }

                                if (jsonItem.has("opacity")) {
                                    String opacity = jsonItem.getString("opacity");
                                    // The opacity string goes through
                                    // JaneStringUtils.toNumberString before Integer.parseInt, so
                                    // the stored value is an int.
                                    effectInfo.opacity = Integer.parseInt(JaneStringUtils.toNumberString(opacity));
                                }

                                effectInfos.add(effectInfo);
                            }
                        }
                        // A key is put into the map only after its whole array has been read, so a
                        // JSONException leaves the map holding just the keys completed so far.
                        effectInfoMap.put(key, effectInfos);
                    }
                }

            }

        } catch (IOException e) {
            // Errors are logged under the EFFECT tag and the method returns whatever map was
            // built, or null if parsing never started.
            PLog.e("EFFECT", "IOException=>" + e);
        } catch (JSONException e) {
            PLog.e("EFFECT", "JSONException=>" + e);
        }
        return effectInfoMap;
    }
}
