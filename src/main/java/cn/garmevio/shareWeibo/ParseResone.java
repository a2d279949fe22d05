/*
 * Turns server response text into data. It parses JSON objects, optionally unwrapped from a
 * callback call. It reads query or fragment parameters into a Bundle. It builds Album lists from
 * two different JSON layouts.
 */
package cn.garmevio.shareWeibo;

import android.os.Bundle;

import cn.garmevio.shareWeiboTimeLine.TextUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseResone {

	public static JSONObject parseJson(String string) throws JSONException
	{
		JSONObject json = new JSONObject();
		// Text ending in ");" is treated as a callback wrapper: everything up to the first "(" and
		// the final ");" is cut off, so cb({"a":1}); parses as {"a":1}. Invalid JSON throws.
		if (string.endsWith(");"))
		{
			// 去掉 JSONP 回调包装
			string = string.replaceAll("(?s)^[^\\(]*\\((.*)\\);$", "$1").trim();
			json = new JSONObject(string);

		}
		else
		{
			json = new JSONObject(string);

		}

		return json;
	}

	public static Bundle parseCallBackResult(String url, String baseUrl)
	{
		String splitStr = "";
		// A URL starting with baseUrl then "#" or "?#" is split at the first "#"; any other is
		// split at the first "?". A URL with no "?" is taken whole, since indexOf gives -1 and
		// substring starts at 0.
		if (url.startsWith( baseUrl + "?#" ) || url.startsWith( baseUrl + "#" ) )
		{
			splitStr = url.substring(url.indexOf('#') + 1);
		} else
		{
			splitStr = url.substring(url.indexOf('?') + 1);
		}
		Bundle b = new Bundle();
		if ( TextUtil.isEmpty(splitStr) || splitStr.indexOf("=") == -1)
		{
			return b;
		}
		String[] temp = splitStr.split("&");
		for (int i = 0; i < temp.length; i++)
		{
			// Each pair splits at its first "=", so "a=b=c" stores a as "b=c". Pieces without "="
			// are skipped, and values are not URL-decoded.
			String[] t = temp[i].split("=", 2);
			if (t.length == 2)
			{
				b.putString(t[0], t[1]);
			}
		}
		return b;
	}

	public static Bundle parseOAuthResult(String url)
	{
		String splitStr = url;
		Bundle b = new Bundle();
		// Unlike parseCallBackResult, empty or "="-free input gives null rather than an empty
		// Bundle.
		if (TextUtil.isEmpty(url) || url.indexOf("=") == -1)
		{
			return null;
		}
		String[] temp = splitStr.split("&");
		for (int i = 0; i < temp.length; i++)
		{
			String[] t = temp[i].split("=", 2);
			if (t.length == 2)
			{
				b.putString(t[0], t[1]);
			}
		}
		return b;
	}

	public static ArrayList<Album> parseFacebookAlbumList(String response) throws JSONException
	{
		JSONObject json = new JSONObject(response);
		JSONArray array = json.getJSONArray("data");
		ArrayList<Album> albums = new ArrayList<Album>();
		for (int i = 0; i < array.length(); i++)
		{
			Album temp = new Album();
			JSONObject o = array.getJSONObject(i);
			// Only entries with a "link" become albums, and the album id is the "aid" query
			// parameter of that link. A missing name or type throws.
			if(o.has("link"))
			{
				Bundle b = ParseResone.parseCallBackResult(o.getString("link"), "http://www.facebook.com/album.php");
				temp.setAlbumid(b.getString("aid"));
				temp.setName(o.getString("name"));
				temp.setType(o.getString("type"));
				albums.add(temp);
			}
		}
		return albums;
	}

	
	public static ArrayList<Album> parseAlbumList(String response) throws JSONException
	{
		JSONObject json = new JSONObject(response);
		JSONArray array = json.getJSONArray("album");
		ArrayList<Album> albums = new ArrayList<Album>();
		for (int i = 0; i < array.length(); i++)
		{
			Album temp = new Album();
			JSONObject o = array.getJSONObject(i);
			// Each entry needs albumid, name, picnum and priv, or a JSONException is thrown; priv
			// is stored as the type.
			temp.setAlbumid(o.getString("albumid"));
			temp.setName(o.getString("name"));
			temp.setPicnum(o.getString("picnum"));
			temp.setType(o.getString("priv"));
			albums.add(temp);
		}
		return albums;
	}
}
