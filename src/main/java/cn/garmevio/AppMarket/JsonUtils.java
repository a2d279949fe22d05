/*
 * Saves the app list to a JSON file, lastAppsList.json in the recommend/thumbs directory, and
 * loads it back into AppMarketCache. saveAppList builds an apps array plus a last_date value and
 * hands the text to writeJsonFile. loadAppList reads the file with readJsonFile and adds one
 * AppItemInfo per entry. All errors are swallowed, so a failure simply writes or loads nothing
 * more.
 */
package cn.garmevio.AppMarket;

import cn.garmevio.jane.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {
	
	/**
	 * Formats today as yyyyMMdd. The round trip through Long.parseLong leaves the same eight
	 * digits.
	 */
	public static String getDateString() {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		String ret = df.format(new Date());
		return String.valueOf(Long.parseLong(ret));
	}
	
	/**
	 * 保存要显示的应用列表
	 */
	public static String saveAppList(ArrayList<AppItemInfo> objList){
		try {
			JSONArray arr = new JSONArray();
			for(int i = 0; i < objList.size(); i ++){
				JSONObject obj = new JSONObject();
				AppItemInfo o = objList.get(i);
				obj.put("app_id", o.getAppId());
				obj.put("app_name", o.getAppName());
				obj.put("app_icon_url", o.getIconUrl());
				obj.put("app_download_url", o.getDownloadUrl());
				obj.put("app_describe", o.getDescribe());
				obj.put("app_category", o.getCategory());
				obj.put("app_file_id", o.getFileId());
				arr.put(obj);
			}
			JSONObject obj = new JSONObject();
			obj.put("apps", arr);
			obj.put("last_date", getDateString());
			writeJsonFile(obj.toString());
		} catch (Exception e) {
		}
		// Always returns null, whether or not the write succeeded.
		return null;
	}
	
	private static void writeJsonFile(String json){
		try {
			String thumbsDir = Utils.getSdcardPath()+"/PocoJane/appdata/recommend/thumbs";
			File dir = new File(thumbsDir);
			File file = new File(thumbsDir+"/lastAppsList.json");
			if(!dir.exists()) dir.mkdirs();
			if(!file.exists()) file.createNewFile();
			StringReader readString = new StringReader(json);
			BufferedReader bufferedReader = new BufferedReader(readString);
			// FileWriter replaces any earlier contents of the file, so each save overwrites the
			// previous list.
			BufferedWriter bw = new BufferedWriter(new FileWriter(file));
			try {
				char[] buffer = new char[1024];
				int len = 0;
				while((len = bufferedReader.read(buffer)) != -1){
					bw.write(buffer, 0, len);
				}
				bw.flush();
			} finally {
				bw.close();
			}
			bufferedReader.close();
		} catch (Exception e) {
		}
	}
	
	public static void loadAppList(){
		try {
			String json = readJsonFile();
			// A missing, unreadable or blank file loads nothing and leaves the cache unchanged.
			if(json == null || json.trim().length() == 0) return;
			JSONObject data = new JSONObject(json);
			JSONArray arr = data.getJSONArray("apps");
			for(int i = 0; i < arr.length(); i ++){
				JSONObject obj = arr.getJSONObject(i);
				if(obj != null){
					AppItemInfo info = new AppItemInfo();
					// getString throws when a key is missing. The remaining entries are then
					// skipped, but items already added stay in the cache.
					info.setAppId(obj.getString("app_id"));
					info.setAppName(obj.getString("app_name"));
					info.setIconUrl(obj.getString("app_icon_url"));
					info.setDownloadUrl(obj.getString("app_download_url"));
					info.setDescribe(obj.getString("app_describe"));
					info.setCategory(obj.getString("app_category"));
					info.setFileId(obj.getString("app_file_id"));
					AppMarketCache.addItem(info);
				}
			}
			
		} catch (Exception e) {
		}
	}
	
	private static String readJsonFile(){
		String ret = null;
		try {
			String thumbsDir = Utils.getSdcardPath()+"/PocoJane/appdata/recommend/thumbs";
			String path = thumbsDir + "/lastAppsList.json";
			File file = new File(path);
			BufferedInputStream inStream = new BufferedInputStream(new FileInputStream(file));
			BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
			try {
				StringBuilder builder = new StringBuilder();
				String line = null;
				// Lines are joined without separators. The JSON written by saveAppList is produced
				// on one line, so nothing is lost.
				while((line = reader.readLine()) != null){
					builder.append(line);
				}
				ret = builder.toString();
			} finally {
				reader.close();
			}
		} catch (Exception e) {
		}
		
		return ret;
	}
}
