/*
 * Helpers for ad tracking URLs: converting JSON arrays to Java arrays, parsing comma-separated
 * integers, and filling placeholder macros in a URL with device values. replaceMacros caches the
 * hashed MAC, the hashed IMEI and the Android ID in static fields after the first successful
 * lookup, so later calls reuse them. The IP and the timestamp are read fresh on every call.
 */
package com.velrivex.utils;

import android.content.Context;
import android.provider.Settings;

import cn.garmevio.tianutils.CommonUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 广告工具
 */

public class AdUtils
{
	/**
	 * Substituted for __UA__ after URL encoding. It is public and mutable, and setting it to null
	 * leaves __UA__ unreplaced.
	 */
	public static String userAgent = "Mozilla/5.0 (Linux; Android 7.0; ZUK Z2131 Build/NRD90M; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/55.0.2883.91 Mobile Safari/537.36";

	/**
	 * Null input gives null. The array is allocated before the loop, so if element i cannot be
	 * read, the catch returns an array whose entries from i on are still null.
	 */
	public static String[] toStringArray(JSONArray arr)
    {
        String[] result = null;
        if(arr != null)
        {
            try
            {
                final int len = arr.length();
                result = new String[len];
                for(int i = 0; i < len; i++)
                {
                    result[i] = arr.getString(i);
                }
            }
            catch(Throwable t)
            {
                t.printStackTrace();
            }
        }
        return result;
    }

    /**
     * As in toStringArray, a failing element leaves that entry and every later one at 0 instead of
     * discarding the array.
     */
    public static int[] toIntArray(JSONArray arr)
    {
        int[] result = null;
        if(arr != null)
        {
            try
            {
                final int len = arr.length();
                result = new int[len];
                for(int i = 0; i < len; i++)
                {
                    result[i] = arr.getInt(i);
                }
            }
            catch(Throwable t)
            {
                t.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Each value is read as a double and then narrowed, so values beyond float precision are
     * rounded; a failing element leaves later entries at 0.
     */
    public static float[] toFloatArray(JSONArray arr)
    {
        float[] result = null;
        if(arr != null)
        {
            try
            {
                final int len = arr.length();
                result = new float[len];
                for(int i = 0; i < len; i++)
                {
					result[i] = (float)arr.getDouble(i);
                }
            }
            catch(Throwable t)
            {
                t.printStackTrace();
            }
        }
        return result;
    }

    public static String macHash = null;
    public static String macColonHash = null;
	public static String imeiHash = null;
    public static String androidId = null;
    /**
     * Replaces placeholder tokens in url: __OS__ with 0, __MAC__ and __MAC1__ with MD5 hashes of
     * the MAC in two forms, __IP__, the __IMEI__ hash, __ANDROIDID__, the encoded __UA__, and
     * __TS__ in milliseconds. A null url returns null. Any exception stops further replacement but
     * keeps the replacements already applied, because url is reassigned step by step.
     */
    public static String replaceMacros(Context context, String url)
    {
		if(url != null)
		{
			try
			{
                url = url.replace("__OS__", "0");

				// The hashes are recomputed only while either one is missing; a null MAC leaves
				// both null and is retried on the next call.
				if(macHash == null || macColonHash == null)
				{
					String mac = CommonUtils.getMacAddress(context);
					if(mac != null)
					{
						// Builds the colon form by appending ':' after every odd index except the
						// last, so "a1b2c3d4e5f6" becomes "a1:b2:c3:d4:e5:f6"; its MD5 feeds
						// __MAC1__.
						StringBuilder colon_mac = new StringBuilder(32);
						int len = mac.length();
						for(int i = 0; i < len; i++)
						{
							colon_mac.append(mac.charAt(i));
							if(i != len - 1 && i % 2 != 0)
							{
								colon_mac.append(':');
							}
						}
						macHash = CommonUtils.hash("MD5", mac);
						macColonHash = CommonUtils.hash("MD5", colon_mac.toString());
					}
				}
				if(macHash != null)
				{
					url = url.replace("__MAC__", macHash);
				}
				if(macColonHash != null)
				{
					url = url.replace("__MAC1__", macColonHash);
				}

				String ip = CommonUtils.getIpAddress();
				if(ip != null)
				{
					url = url.replace("__IP__", ip);
				}

				if(imeiHash == null)
				{
					String imei = CommonUtils.getImei(context);
					if(imei != null)
					{
						imeiHash = CommonUtils.hash("MD5", imei);
					}
				}
				if(imeiHash != null)
				{
					url = url.replace("__IMEI__", imeiHash);
				}

                if(androidId == null)
                {
                    androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
                if(androidId != null)
                {
                    url = url.replace("__ANDROIDID__", androidId);
                }

				if(userAgent != null)
				{
					url = url.replace("__UA__", URLEncoder.encode(userAgent, "UTF-8"));
				}

				// Replaced last with the current epoch milliseconds, so every call yields a new
				// value.
				url = url.replace("__TS__", System.currentTimeMillis() + "");
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
		}
        return url;
    }

    /**
     * Splits on commas and parses each item in the given radix, skipping items that fail; with
     * radix 16, "1a,zz,10" gives [26, 16]. Returns null for null input or when no item parses,
     * never an empty array.
     */
    public static int[] parseIntArray(String src, int radix)
    {
        int[] result = null;
        if(src != null)
        {
            String[] items = src.split(",");
            ArrayList<Integer> value_list = new ArrayList<Integer>();
            for(String item : items)
            {
                try
                {
                    value_list.add(Integer.parseInt(item, radix));
                }
                catch(Throwable t)
                {
                    t.printStackTrace();
                }
            }
            int size = value_list.size();
            if(size > 0)
            {
                result = new int[size];
                for(int i = 0; i < size; i++)
                {
                    result[i] = value_list.get(i);
                }
            }
        }
        return result;
    }
}
