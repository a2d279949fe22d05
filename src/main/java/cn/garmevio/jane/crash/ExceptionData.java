package cn.garmevio.jane.crash;

import android.content.Context;
import android.os.Build;

import cn.garmevio.jane.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * One crash record, as JSON: the app version, the device, the time and the stack trace.
 */
public class ExceptionData {

	/** Null when the record can't be built. */
	public static String getErrorInfo(Context context, Throwable throwable) {
		StringWriter trace = new StringWriter();
		throwable.printStackTrace(new PrintWriter(trace));
		try {
			JSONObject json = new JSONObject();
			json.put("version", Utils.getAppVersion(context));
			json.put("model", Build.MODEL);
			json.put("sdk", Build.VERSION.SDK_INT);
			json.put("time", System.currentTimeMillis());
			json.put("trace", trace.toString());
			return json.toString();
		} catch (JSONException e) {
			return null;
		}
	}
}
