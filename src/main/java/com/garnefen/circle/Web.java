/*
 * Static helpers that call a JSON backend and treat a reply whose "code" is the string "0" as
 * success. requestSignedGet passes its parameters to signUrl, which sorts them with
 * PAIR_KEY_COMPARATOR, appends them to the URL and adds an md5 "hash" parameter. It then follows
 * at most one 302 redirect and copies the reply's data.value entries into the caller's map. The
 * other methods send form pairs or files through HttpExecutor and report codes, messages or URLs
 * back through caller-supplied maps.
 */
package com.garnefen.circle;

import android.util.Pair;

import com.velrivex.utils.HttpExecutor;
import com.velrivex.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web请求
 * 
 */
public class Web {
	
	/**
	 * One entry of getIncompleteOrders' reply: text comes from the item's "str" key, url from
	 * "url" and wifiUrl from "wifi_url".
	 */
	public static class IncompleteOrderInfo{
		public String text; 
		public String url;
		public String wifiUrl;
	}
	
	/**
	 * Orders parameters by key so the signed query string has a fixed order. ASCII lowercase
	 * letters compare as uppercase, so "abc" vs "ABD" matches on A and B and returns -1 at C < D.
	 * A key that is a prefix of another sorts first ("ab" before "abc"), and a null pair compares
	 * as equal.
	 */
	private static Comparator<Pair<String, String>> PAIR_KEY_COMPARATOR = new Comparator<Pair<String, String>>() {
		@Override
		public int compare(Pair<String, String> o1, Pair<String, String> o2) {
			return comparePairs(o1, o2);
		}
		
		public int comparePairs(Pair<String, String> o1, Pair<String, String> o2) {
			int flag = 1;
			if (o1 == null || o2 == null) {
				return 0;
			}
			int len1 = o1.first.length();
			int len2 = o2.first.length();
			for (int i = 0; i < len1 && i < len2; ++i) {
				char c1 = o1.first.charAt(i);
				char c2 = o2.first.charAt(i);
				// Codes 97..122 are 'a'..'z'; subtracting 32 maps each to its uppercase letter,
				// and any other character compares by its raw code.
				if (c1 > 96 && c1 < 123) {
					c1 -= 32;
				}
				if (c2 > 96 && c2 < 123) {
					c2 -= 32;
				}
				if (c1 > c2) {
					return flag;
				} else if (c1 < c2) {
					return -1;
				}
			}
			if (len1 > len2) {
				flag = 1;
			} else if (len1 < len2) {
				flag = -1;
			} else {
				flag = 0;
			}
			return flag;
		}
	};
	
	/**
	 * Returns true only for an HTTP 200 reply whose JSON "code" is "0"; each key of data.value is
	 * then copied into feedBack as a string. Any exception, such as a bad URL, an I/O failure, a
	 * non-JSON body or a missing "code", is printed and yields false, and the current connection
	 * is disconnected in finally.
	 */
	public static boolean requestSignedGet(String urlString, Pair<String,String>[] params, HashMap<String,String> feedBack){
		String urlSigned = signUrl(urlString, params);
		HttpURLConnection connection = null;
		try {
			URL url = new URL(urlSigned);
			System.out.println(urlSigned);
			
			connection = (HttpURLConnection)url.openConnection();
			// Redirects are handled by hand below so that the first reply's set-cookie value can
			// be sent to the Location target; only one 302 hop is followed.
			connection.setInstanceFollowRedirects(false);
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(30000);
			connection.setDoInput(true);
			
			int responseCode  = connection.getResponseCode();
			if(responseCode == HttpURLConnection.HTTP_MOVED_TEMP){
				String location = connection.getHeaderField("Location");
				String cookie = connection.getHeaderField("set-cookie");
				if(location != null){
					System.out.println("Location:" + location);
					// The first connection is dropped before the redirect target opens; finally
					// then disconnects whichever connection is current.
					connection.disconnect();
					connection = (HttpURLConnection)new URL(location).openConnection();
					connection.setRequestMethod("GET");
					connection.setConnectTimeout(20000);
					connection.setReadTimeout(30000);
					connection.setDoInput(true);
					if(cookie != null){
						System.out.println("Cookie: <hidden>");
						connection.setRequestProperty("Cookie", cookie);
					}
					
					responseCode = connection.getResponseCode();
				}
			}
			if(responseCode == HttpURLConnection.HTTP_OK){
				InputStream inputStream = connection.getInputStream();
				InputStreamReader isReader = new InputStreamReader(inputStream);
				BufferedReader reader = new BufferedReader(isReader);
				StringBuffer responseBuffer = new StringBuffer();
				String line;
				while((line = reader.readLine()) != null){
					responseBuffer.append(line).append("\n");
				}
				reader.close();
				isReader.close();
				
				JSONObject json = new JSONObject(responseBuffer.toString());
				String code = json.getString("code");
				if(code != null && code.equals("0")){
					JSONObject data = json.getJSONObject("data");
					// A success reply without data.value still returns true and leaves feedBack
					// unchanged.
					if (data.has("value")) {
						JSONObject value = data.getJSONObject("value");
						if(value != null){
							JSONArray names = value.names();
							if(names != null){
								for(int i = 0;i < names.length();++i){
									feedBack.put(names.getString(i), value.getString(names.getString(i)));
								}
							}
						}
					}
					return true;
				}else{
					return false;
				}
			}else{
				System.out.println("" + connection.getResponseMessage());
			}
		} catch (Exception e) {
			System.out.println("" + e.getMessage());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return false;
	}
	
	/**
	 * POSTs the five fields as form pairs. When a reply arrives and result is given, result gets
	 * "success" as "1" or "0" and "message" from the reply or from the JSON parse error. With no
	 * reply the method returns false and result is left untouched.
	 */
	public static boolean submitExamineReport(String fromSendId, String toSendId, String data, String cause, String remark, HashMap<String,String> result){
		boolean succ = false;
		String message = null;
		
		HttpExecutor executor = new HttpExecutor();
		ArrayList<Pair<String,String>> pairs = new ArrayList<Pair<String,String>>();
		pairs.add(new Pair<String,String>("to_informer", toSendId));
		pairs.add(new Pair<String,String>("by_informer", fromSendId));
		pairs.add(new Pair<String,String>("data", data));
		pairs.add(new Pair<String,String>("cause", cause));
		pairs.add(new Pair<String,String>("remark", remark));
		
		String feedback = executor.requestWithPairs("http://service.example/mobile_app/user/add_examine_report.php", "POST", pairs, null, null);
		PLog.println("report:" + feedback);
		if(feedback != null){
			try {
				JSONObject json = new JSONObject(feedback);
				String code = json.getString("code");
				if(code != null && code.equals("0")){
					succ = true;
				}
				if(json.has("message")){
					message = json.getString("message");
				}
			} catch (JSONException e) {
				message = e.getMessage();
			}
			if(result != null){
				result.put("success", succ ? "1" : "0");
				result.put("message", message);
			}
		}else{
			succ = false;
		}
		
		return succ;
	}
	
	/**
	 * Returns one IncompleteOrderInfo per element of data.value. It returns null when no reply
	 * arrives, when code isn't "0", when data has no "value", or when any item lacks str, url or
	 * wifi_url, because the JSONException discards the partly filled array. Whenever a reply
	 * arrives, status gets "message", which stays null if parsing failed before reaching it.
	 */
	public static IncompleteOrderInfo[] getIncompleteOrders(String fromSendId, String toSendId, HashMap<String, String> status){
		IncompleteOrderInfo[] info = null;
		String message = null;
		
		HttpExecutor executor = new HttpExecutor();
		ArrayList<Pair<String,String>> pairs = new ArrayList<Pair<String,String>>();
		pairs.add(new Pair<String,String>("from_send_id", fromSendId));
		pairs.add(new Pair<String,String>("to_send_id", toSendId));
		String feedback = executor.requestWithPairs("http://service.example/mobile_app/event/get_date_info.php", "GET", pairs, null, null);
		PLog.println("getIncompleteOrder:" + feedback);
		if(feedback != null){
			try {
				JSONObject json = new JSONObject(feedback);
				String code = json.getString("code");
				if(code != null && code.equals("0")){
					JSONObject data = json.getJSONObject("data");
					if(data.has("value")){
						JSONArray value = data.getJSONArray("value");
						if(value != null){
							info = new IncompleteOrderInfo[value.length()];
							for(int i = 0;i < value.length();++i){
								JSONObject item = value.getJSONObject(i);
								if(item != null){
									IncompleteOrderInfo inf = new IncompleteOrderInfo();
									inf.text = item.getString("str");
									inf.url = item.getString("url");
									inf.wifiUrl = item.getString("wifi_url");
									info[i] = inf;
								}
							}
						}
					}
				}
				if(json.has("message")){
					message = json.getString("message");
				}
			} catch (JSONException e) {
				info = null;
			}
			if(status != null){
				status.put("message", message);
			}
		}
		
		return info;
	}

	/**
	 * Every file goes under the form field "opus" with a generated name. Success needs code "0"
	 * and at least one URL, after which retParams holds "urls" as a String[]. Otherwise it holds
	 * "code" and "message", either of which may be null. Parse exceptions are swallowed and the
	 * method returns false.
	 */
	public static boolean uploadImages(String url, String[] files, HashMap<String,String> params, HashMap<String,Object> retParams, HttpExecutor.HttpProgressListener listener) {
		if (files == null || files.length == 0) return false;
		boolean result = false;

		ArrayList<Pair<String,String>> nvps = new ArrayList<Pair<String, String>>();
		if (params != null) {
			for (Map.Entry<String, String> ent : params.entrySet()) {
				nvps.add(new Pair<String, String>(ent.getKey(), ent.getValue()));
			}
		}

		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
		String time = format.format(new Date());
		// Math.random() * 10000 truncated to int gives 0..9999.
		String randomNum = String.format(Locale.CHINA, "%d", (int)(Math.random() * 10000));

		ArrayList<HttpExecutor.PostFile> upFiles = new ArrayList<HttpExecutor.PostFile>();
		if (files != null) {
			int idx = 1;
			for (String file : files) {
				String outFileName = null;
				if (file.lastIndexOf('.') != -1) {
					// The name is timestamp + random number + 1-based index + the path's text from
					// its last '.'. For example, timestamp T, random 57 and first file "a.png"
					// give T + "571.png"; a path with no '.' gets ".jpg".
					outFileName = time + randomNum + (idx++) + file.substring(file.lastIndexOf('.'));
				} else {
					outFileName = time + randomNum + (idx++) + ".jpg";
				}
				upFiles.add(new HttpExecutor.PostFile("opus", file, outFileName));
			}
		}

		HttpExecutor executor = new HttpExecutor();
		String feedBack = executor.requestWithFiles(url, "POST", nvps, upFiles, null, listener);
		JSONObject json = null;
		if (feedBack != null) {
			PLog.println(feedBack);
			try {
				json = new JSONObject(feedBack);

				String[] urls = null;
				if (json.has("url")) {
					// "url" may be one string or an array; any other type leaves urls null, so the
					// upload is reported as failed.
					if (json.get("url") instanceof String) {
						// 单张图片
						urls = new String[1];
						urls[0] = json.getString("url");
					} else if (json.get("url") instanceof JSONArray) {
						// 多张图片
						ArrayList<String> list = new ArrayList<String>();
						JSONArray jsonArray = (JSONArray)json.get("url");
						for (int i = 0; i < jsonArray.length(); i++) {
							list.add(jsonArray.getString(i));
						}
						urls = list.toArray(new String[list.size()]);
					}
				}

				String code = null;
				if (json.has("code")) {
					code = json.getString("code");
				}

				String message = null;
				if (json.has("message")) {
					message = json.getString("message");
				}

				if (code != null && code.equals("0") && urls != null && urls.length > 0) {
					retParams.put("urls", urls);
					result = true;
				} else {
					retParams.put("code", code);
					retParams.put("message", message);
					result = false;
				}

			} catch (Exception e) {
			}
		} else {
			result = false;
		}

		return result;
	}
	
	private static String signUrl(String url, Pair<String, String>[] params) {
		if (params != null) {
			Arrays.sort(params, PAIR_KEY_COMPARATOR);
			boolean hasParams = url.contains("?"); //原始url可能带参数
			String str = "";
			for (int i = 0; i < params.length; ++i) {
				// Only the first pair starts with '?', and only when the URL has no query yet;
				// otherwise '&' extends the existing query.
				if (i == 0 && !hasParams) {
					str += "?";
				} else {
					str += "&";
				}
				str += params[i].first + "=" + params[i].second;
			}
			url += str;
		}

		String hash = Utils.md5(url + "HASH_SALT_PLACEHOLDER");
		// Null or empty params on a URL without '?' reach the else branch, giving "?hash=".
		if ((params != null && params.length > 0) || url.contains("?")) {
			url = url + "&hash=" + hash;
		} else {
			url = url + "?hash=" + hash;
		}

		return url;
	}
}
