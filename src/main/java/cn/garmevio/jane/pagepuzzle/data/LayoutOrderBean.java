package cn.garmevio.jane.pagepuzzle.data;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The display order of the layout templates, read from an asset: a json array with one object per
 * picture count (index = count - 1), each mapping a ratio key ("0.75") to template tracking ids.
 */
public class LayoutOrderBean {

    public static final String ORDER_FILE = "data/puzzle_layout_order.json";

    public List<HashMap<String, List<String>>> load(Context context, String assetPath) {
        List<HashMap<String, List<String>>> list = new ArrayList<>();
        try {
            JSONArray counts = new JSONArray(readAsset(context, assetPath));
            for (int i = 0; i < counts.length(); i++) {
                JSONObject byRatio = counts.getJSONObject(i);
                HashMap<String, List<String>> map = new HashMap<>();
                Iterator<String> keys = byRatio.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONArray ids = byRatio.getJSONArray(key);
                    List<String> idList = new ArrayList<>();
                    for (int j = 0; j < ids.length(); j++) {
                        idList.add(ids.getString(j));
                    }
                    map.put(key, idList);
                }
                list.add(map);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The key of a ratio in the order file: two decimals, so 16/9 and 1.78 share "1.78".
     */
    public String ratioKey(float ratio) {
        return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(ratio);
    }

    /**
     * The ordered tracking ids for a picture count and ratio; empty when the file lists none.
     */
    public List<String> getOrderedTrackingIds(Context context, int picCount, float ratio) {
        List<HashMap<String, List<String>>> list = load(context, ORDER_FILE);
        if (picCount < 1 || picCount > list.size()) {
            return new ArrayList<>();
        }
        List<String> ids = list.get(picCount - 1).get(ratioKey(ratio));
        return ids != null ? ids : new ArrayList<String>();
    }

    private static String readAsset(Context context, String assetPath) throws IOException {
        InputStream in = context.getAssets().open(assetPath);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
