/*
 * Builds JSON statistics log records and posts them over HTTP. Each builder method (on_save,
 * on_click, off_click, off_page, on_gps, on_live or on_dead) creates a JSONObject. It fills in the
 * common identity fields taken from the IStat argument, adds its own event fields, and returns the
 * record typed as Object. Callers pass one or more records to sendLogs or sendOffLogs, which
 * collect them into a JSONArray and hand it to postJson. sendLocationRecord instead wraps an
 * on_gps record in a signed body and posts it. Builders and senders catch every Throwable and only
 * print it, so a failure shows up as a partially filled record or a false result.
 */
package cn.garmevio.statisticlibs;

import android.content.Context;
import android.os.Build;

import cn.garmevio.loginlibs.info.UploadToken;
import cn.garmevio.tianutils.CommonUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 统计公用方法
 */
public class StatUtils
{
	public static final int TYPE_UNKNOWN = -1;
	public static final int TYPE_1 = 1;
	public static final int TYPE_2 = 2;
	public static final int TYPE_3 = 3;
	public static final int TYPE_4 = 4;
	public static final int TYPE_5 = 5;
	public static final int TYPE_6 = 6;
	public static final int TYPE_7 = 7;
	public static final int TYPE_8 = 8;

	public static final int SUB_TYPE_1 = 1;
	public static final int SUB_TYPE_2 = 2;
	public static final int SUB_TYPE_3 = 3;
	public static final int SUB_TYPE_4 = 4;

	/**
	 * Builds an on_save record. The GPS field is longitude and latitude joined by a dash: 113.2
	 * and 23.1 give "113.2-23.1", and a negative latitude gives "113.2--23.1". productId,
	 * materialId and eventId are skipped when null. time is put as given, and JSONObject.put with
	 * a null value removes the key.
	 */
	public static Object onSaveLog(Context context, double longitude, double latitude, String productId, String materialId, String eventId, String time, IStat params)
	{
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("log_type", "on_save");									//日志类型
			obj.put("uid", params.getUid());								//用户id
			String bid = params.getBrowserId(context);
			// The browser id is written only when it is non-null and non-empty.
			if(bid != null && bid.length() > 0) obj.put("_tj_bid", bid);	//浏览器id
			obj.put("tj_ver", params.getStatVersion());						//数据结构版本id
			obj.put("client_ver", params.getClientVersion());				//app版本名称
			obj.put("client_id", params.getClientId());						//客户端id
			obj.put("os", "android");										//系统类型
			obj.put("os_ver", Build.VERSION.RELEASE);						//系统版本
			obj.put("_tj_gps", "" + longitude + "-" + latitude);			//经纬度gps信息
			if(productId != null) obj.put("product_id", productId);			//产品id
			if(materialId != null) obj.put("material_id", materialId);		//素材id
			if(eventId != null) obj.put("event_id", eventId);				//事件id, 一个id对应一个事件
			obj.put("time", time);											//时间
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return obj;
	}

	/**
	 * Builds an on_click record. Unlike onSaveLog it has no OS or GPS fields, and it adds
	 * cur_page_id when non-null and remark only when non-empty.
	 */
	public static Object onClickLog(Context context, String materialId, String eventId, String curPageId, String time, String remark, IStat params)
	{
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("log_type", "on_click");								//日志类型
			obj.put("uid", params.getUid());								//用户id
			String bid = params.getBrowserId(context);
			if(bid != null && bid.length() > 0) obj.put("_tj_bid", bid);	//浏览器id
			obj.put("tj_ver", params.getStatVersion());						//数据结构版本id
			obj.put("client_ver", params.getClientVersion());				//app版本名称
			obj.put("client_id", params.getClientId());						//客户端id
			if(materialId != null) obj.put("material_id", materialId);		//素材id
			if(eventId != null) obj.put("event_id", eventId);				//事件id, 一个id对应一个事件
			if(curPageId != null) obj.put("cur_page_id", curPageId);		//当前页面id
			obj.put("time", time);											//时间
			if(remark != null && remark.length() > 0) obj.put("remark", remark);//备注
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return obj;
	}

	/**
	 * Passes a null remark, so no remark key is written.
	 */
	public static Object onClickLog(Context context, String materialId, String eventId, String curPageId, String time, IStat params)
	{
		return onClickLog(context, materialId, eventId, curPageId, time, null, params);
	}

	/**
	 * Only arguments that are JSONObject instances go into the array, and null or other objects
	 * are skipped. If none remain, "[]" is still posted. The result is true only when postJson
	 * sees HTTP 200, and any exception, such as a malformed URL or a network error, is caught and
	 * gives false.
	 */
	public static boolean sendLogs(IStat params, Object ... logs)
	{
		boolean result = false;

		if(logs != null && logs.length > 0) {
			try{
				JSONArray arr = new JSONArray();
				for(Object log : logs) {
					if(log instanceof JSONObject) arr.put(log);
				}

				// getBytes() uses the platform default charset, which is UTF-8 on Android and
				// matches the content type set in postJson.
				result = postJson(params.getLogUrl(), arr.toString().getBytes());
			}catch (Throwable t){
				t.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Builds an off_click record. Unlike the on_ builders it stores the event id under "event"
	 * rather than "event_id" and writes no time field.
	 */
	public static Object offClickLog(Context context, String eventId, IStat params)
	{
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("log_type", "off_click");		//日志类型
			obj.put("uid", params.getUid());		//用户id
			String bid = params.getBrowserId(context);
			if(bid != null && bid.length() > 0) obj.put("_tj_bid", bid);	//浏览器id
			obj.put("tj_ver", params.getStatVersion());			//数据结构版本id
			obj.put("client_ver", params.getClientVersion());	//app版本名称
			obj.put("client_id", params.getClientId());			//客户端id
			obj.put("event", eventId);				//事件id, 一个id对应一个事件
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return obj;
	}

	/**
	 * Has the same fields as offClickLog, but log_type is "off_page".
	 */
	public static Object offPageLog(Context context, String eventId, IStat params)
	{
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("log_type", "off_page");		//日志类型
			obj.put("uid", params.getUid());		//用户id
			String bid = params.getBrowserId(context);
			if(bid != null && bid.length() > 0) obj.put("_tj_bid", bid);	//浏览器id
			obj.put("tj_ver", params.getStatVersion());			//数据结构版本id
			obj.put("client_ver", params.getClientVersion());	//app版本名称
			obj.put("client_id", params.getClientId());			//客户端id
			obj.put("event", eventId);				//事件id, 一个id对应一个事件
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return obj;
	}

	/**
	 * Works like sendLogs, but posts to getOffLogUrl instead of getLogUrl.
	 */
	public static boolean sendOffLogs(IStat params, Object ... logs)
	{
		boolean result = false;

		if(logs != null && logs.length > 0) {
			try{
				JSONArray arr = new JSONArray();
				for(Object log : logs) {
					if(log instanceof JSONObject) arr.put(log);
				}

				result = postJson(params.getOffLogUrl(), arr.toString().getBytes());
			}catch (Throwable t){
				t.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Builds an on_gps record with OS and GPS fields but no time. sendLocationRecord embeds it
	 * under "custom".
	 */
	public static Object onGpsLog(Context context, double longitude, double latitude, IStat params)
	{
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("log_type", "on_gps");		//日志类型
			obj.put("uid", params.getUid());		//用户id
			String bid = params.getBrowserId(context);
			if(bid != null && bid.length() > 0) obj.put("_tj_bid", bid);	//浏览器id
			obj.put("tj_ver", params.getStatVersion());			//数据结构版本id
			obj.put("client_ver", params.getClientVersion());	//app版本名称
			obj.put("client_id", params.getClientId());			//客户端id
			obj.put("os", "android");				//系统类型
			obj.put("os_ver", Build.VERSION.RELEASE);//系统版本
			obj.put("_tj_gps", "" + longitude + "-" + latitude);				//经纬度gps信息
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return obj;
	}

	/**
	 * Posts only when token is non-null; otherwise it returns false without touching the network.
	 * A non-empty userId is sent with app_type "client", and otherwise the IStat uid is sent with
	 * "machine". This method takes latitude before longitude, while onGpsLog takes longitude
	 * first, so the call below swaps them back.
	 */
	public static boolean sendLocationRecord(Context context, String userId, UploadToken token, double latitude, double longitude, String time, IStat params)
	{
		boolean result = false;

		try {
			if(token != null) {
				JSONObject params2 = new JSONObject();
				if(userId != null && userId.length() > 0) {
					params2.put("user_id", userId);
					params2.put("app_type", "client");
				}
				else {
					params2.put("user_id", params.getUid());
					params2.put("app_type", "machine");
				}
				params2.put("loc_lat", latitude);
				params2.put("loc_lon", longitude);
				params2.put("custom", onGpsLog(context, longitude, latitude, params));

				// The sign covers the URI path, this exact serialized text of params2, and time.
				// Any change to params2 after this line would make the sent params differ from the
				// signed text.
				String sign = computeSign("near/location/record", params2.toString(), time);

				JSONObject postBody = new JSONObject();
				postBody.put("time", time);
				postBody.put("sign", sign);
				postBody.put("params", params2);

				// The URL is the location-record endpoint plus four query parameters copied from
				// the token in a fixed order.
				StringBuilder url = new StringBuilder(256);
				url.append(params.getLocationRecordUrl(context));
				url.append("?identify=").append(token.identify);
				url.append("&expire=").append(token.expire);
				url.append("&access_key=").append(token.accessKey);
				url.append("&access_token=").append(token.accessToken);

				result = postJson(url.toString(), postBody.toString().getBytes());
			}
		}
		catch (Throwable t){
			t.printStackTrace();
		}

		return result;
	}

	/**
	 * Sends the bytes as a JSON POST with 15-second connect and read timeouts. It returns true
	 * only for status 200 and false for any other status, while failures to connect or write
	 * propagate to the caller.
	 */
	public static boolean postJson(String url, byte[] bytes) throws Throwable
	{
		URL myURL = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
		conn.setRequestProperty("Content-type", "application/json; charset = UTF-8");
		conn.setRequestProperty("Accept", "application/json");
		conn.setRequestMethod("POST");
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setDoOutput(true);

		try{
			OutputStream output = conn.getOutputStream();
			try{
				output.write(bytes);
				output.flush();
			}finally{
				output.close();
			}
		}catch(Throwable e){
			e.printStackTrace();
			conn.disconnect();
			throw e;
		}


		try{
			// getResponseCode blocks until the server replies. The finally block disconnects
			// whether this returns true, falls through to false, or throws.
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return true;
			}
		}finally{
			conn.disconnect();
		}

		return false;
	}

	/**
	 * Computes a SHA-1 digest, through CommonUtils.digest, of uri, params and time concatenated in
	 * that order with a fixed suffix. Changing the order or the suffix changes every signature.
	 */
	public static String computeSign(String uri, String params, String time)
	{
		return CommonUtils.digest("SHA-1", uri + params + time + "bodyauth");
	}

	/**
	 * Writes log_type "on_live" when on_live is true and "on_dead" otherwise. sub_type is "env"
	 * when params.isEnvironment is true and "use" otherwise. screen is "width*height", so 1080 and
	 * 1920 give "1080*1920". GPS is written only when both Double values are non-null.
	 */
	public static Object onLiveDeadLog(Context context,
									   boolean on_live,
									   int width,
									   int height,
									   Double longitude,
									   Double latitude,
									   int run_num,
									   int run_interval,
									   String curPageId,
									   String time,
									   IStat params)
	{
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			if(on_live) obj.put("log_type", "on_live");		//日志类型
			else obj.put("log_type", "on_dead");		//日志类型
			obj.put("uid", params.getUid());				//用户id
			String bid = params.getBrowserId(context);
			if(bid != null && bid.length() > 0) obj.put("_tj_bid", bid);	//浏览器id
			obj.put("tj_ver", params.getStatVersion());			//数据结构版本id
			if(params.isEnvironment(context)) obj.put("sub_type", "env");
			else obj.put("sub_type", "use");
			obj.put("client_ver", params.getClientVersion());		//app版本名称
			obj.put("client_id", params.getClientId());		//客户端id
			obj.put("os", "android");				//系统类型
			obj.put("os_ver", Build.VERSION.RELEASE);//系统版本
			obj.put("screen", "" + width + "*" + height);	//客户端分辨率
			obj.put("run_num", run_num);		//运行次数
			obj.put("run_interval", run_interval);		//间隔时间
			obj.put("phone_type", params.getPhoneType(context));//手机型号
			obj.put("memory", params.getMemory(context));
			if(longitude != null && latitude != null) obj.put("_tj_gps", "" +longitude + "-" + latitude);				//经纬度gps信息
			if(curPageId != null) obj.put("cur_page_id", curPageId);		//当前页面id
			obj.put("time", time);											//时间
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return obj;
	}

}
