/*
 * Builds and caches a tree of areas (provinces with nested sub-areas) parsed from an area JSON
 * string, and turns an area id into its full name path. loadAreaList parses on the first call and
 * returns the same array afterwards, and getAreaName searches that tree depth-first.
 */
package cn.garmevio.userinfo;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所在地的地区表（省份及其下级），数据取自 com.velrivex.utils.AreaList 的地区 JSON。
 */
public class AreaList {

	public static class AreaInfo2 {
		public long id;
		public String name;
		public AreaInfo2[] children;
	}

	/**
	 * Stays null until the first loadAreaList call. If parsing failed, an empty array is cached,
	 * so the failed parse is not retried.
	 */
	private static AreaInfo2[] areas;

	public static synchronized AreaInfo2[] loadAreaList(Context context) {
		if (areas == null) {
			areas = parse(new com.velrivex.utils.AreaList().getAreaJson());
		}
		return areas;
	}

	private static AreaInfo2[] parse(String json) {
		try {
			return parse(new JSONArray(json));
		} catch (JSONException e) {
			e.printStackTrace();
			return new AreaInfo2[0];
		}
	}

	private static AreaInfo2[] parse(JSONArray array) throws JSONException {
		AreaInfo2[] out = new AreaInfo2[array.length()];
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			AreaInfo2 info = new AreaInfo2();
			info.id = o.getLong("id");
			// The name comes from "text", falls back to "value", and is the empty string when both
			// are missing.
			info.name = o.optString("text", o.optString("value"));
			JSONArray children = o.optJSONArray("children");
			// A missing children key leaves null rather than an empty array; getAreaName accepts
			// null arrays.
			info.children = children != null ? parse(children) : null;
			out[i] = info;
		}
		return out;
	}

	/**
	 * 地区 id 的完整名称，上下级之间以 separator 相连；找不到时为空串。
	 */
	public static String getAreaName(AreaInfo2[] areas, long id, String separator) {
		if (areas != null) {
			for (AreaInfo2 area : areas) {
				if (area.id == id) {
					return area.name;
				}
				// Depth-first search: with area A (id 1) holding B (id 2), looking up 2 with "-"
				// fails at A itself, finds B among A's children and returns "A-B".
				String child = getAreaName(area.children, id, separator);
				if (!child.isEmpty()) {
					return area.name + separator + child;
				}
			}
		}
		return "";
	}
}
