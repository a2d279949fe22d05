package cn.garmevio.pagePublishAct;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One activity topic that a work can be published to ({topic_id, label}, as the community's
 * activity_tag sends it), and the list the tag-list API last returned. The last good answer is kept
 * in preferences, so the topics are still offered offline.
 */
public class ActTopicData
{
	private static final String PREFS = "act_topic_data";
	private static final String KEY_JSON = "topic_json";

	private static List<ActTopicData> topics = new ArrayList<ActTopicData>();

	public String topicId;
	public String label;

	/**
	 * Parses the API's answer; when it holds a topic list, that list becomes the current one and,
	 * with save set, is stored for loadLocalTopicData. Returns whether the answer was usable.
	 */
	public static synchronized boolean saveTopicData(Context context, String json, boolean save)
	{
		List<ActTopicData> list = parse(json);
		if(list == null)
		{
			return false;
		}
		topics = list;
		if(save)
		{
			prefs(context).edit().putString(KEY_JSON, json).apply();
		}
		return true;
	}

	/** Makes the stored answer the current list (empty when nothing was stored). */
	public static synchronized void loadLocalTopicData(Context context)
	{
		List<ActTopicData> list = parse(prefs(context).getString(KEY_JSON, null));
		topics = list != null ? list : new ArrayList<ActTopicData>();
	}

	public static synchronized List<ActTopicData> getTopicList(Context context)
	{
		return new ArrayList<ActTopicData>(topics);
	}

	private static SharedPreferences prefs(Context context)
	{
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Reads {"code":0,"data":[...]} or {"code":0,"data":{"list":[...]}}; null when the text is no
	 * such answer.
	 */
	private static List<ActTopicData> parse(String json)
	{
		if(TextUtils.isEmpty(json))
		{
			return null;
		}
		try
		{
			JSONObject root = new JSONObject(json);
			if(root.optInt("code", -1) != 0)
			{
				return null;
			}
			JSONArray array = root.optJSONArray("data");
			if(array == null && root.optJSONObject("data") != null)
			{
				array = root.optJSONObject("data").optJSONArray("list");
			}
			if(array == null)
			{
				return null;
			}
			List<ActTopicData> list = new ArrayList<ActTopicData>();
			for(int i = 0; i < array.length(); i++)
			{
				JSONObject item = array.optJSONObject(i);
				if(item != null && !TextUtils.isEmpty(item.optString("label")))
				{
					ActTopicData topic = new ActTopicData();
					topic.topicId = item.optString("topic_id");
					topic.label = item.optString("label");
					list.add(topic);
				}
			}
			return list;
		}
		catch(Exception e)
		{
			return null;
		}
	}
}
