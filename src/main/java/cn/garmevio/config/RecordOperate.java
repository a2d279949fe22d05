package cn.garmevio.config;

import java.util.ArrayList;
import java.util.List;

import cn.garmevio.apiManage.utils.log.PLog;

/**
 * The trail of places the user went through (home, login to mission details...), newest last,
 * written to the debug log as it grows.
 */
public class RecordOperate
{
	private static final String TAG = "RecordOperate";
	private static final List<String> records = new ArrayList<String>();

	/** Adds name to the trail; restart: the trail begins again with it. */
	public static synchronized void record(String name, boolean restart)
	{
		if (restart) records.clear();
		records.add(name);
		PLog.d(TAG, records.toString());
	}

	public static void appendRecord(String name, boolean restart) { record(name, restart); }
	public static void recordPage(String name, boolean restart) { record(name, restart); }

	/** Notes that the app came back to the place recorded last. */
	public static synchronized void recordResume()
	{
		if (!records.isEmpty()) record(records.get(records.size() - 1), false);
	}

	public static synchronized void reset()
	{
		records.clear();
	}

	public static void clearRecord() { reset(); }
}
