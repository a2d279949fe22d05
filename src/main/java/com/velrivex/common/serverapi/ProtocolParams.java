/*
 * Holds process-wide static request parameters: app id, channel, device model and name, version,
 * environment, app key and a version JSON object. init sets the id, version, environment and
 * version tag together. Channel and device name have their own setters and stay null until those
 * are called.
 */
package com.velrivex.common.serverapi;

import android.os.Build;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolParams
{
	/**
	 * Values for env. The default is ENV_BETA until init or setEnv changes it.
	 */
	public static final String	ENV_PROD	= "prod";	//正式版
	public static final String	ENV_BETA	= "beta";	//预览版
	public static final String	ENV_DEVL	= "devl";	//测试版

	public static String	appId		= "x_star_app_android";
	public static String	channel;
	/**
	 * Read once, when the class is initialised.
	 */
	public static String	deviceModel	= Build.MODEL;
	public static String	deviceName;
	public static String	version		= "1.7.0";
	public static String	versionTag;
	public static String env = ENV_BETA;
	public static String appKey = "abcd1234";

	public static JSONObject versionJson;

	public ProtocolParams()
	{

	}

	public static void init(String getappId, String ver, String envLinks, String versionName, String appKeyStr)
	{
		setAppId(getappId);
		setVersion(ver);
		setEnv(envLinks);
		setVersionJson(versionName);
		// An empty or null key keeps the current appKey, so the four-argument init never replaces
		// it.
		if(!TextUtils.isEmpty(appKeyStr)){
			setAppKey(appKeyStr);
		}
	}

	public static void init(String getappId, String ver, String envLinks, String versionName)
	{
		init(getappId, ver, envLinks, versionName, null);
	}

	public static void setAppId(String getappId)
	{
		appId = getappId;
	}

	public static void setChannel(String getchannel)
	{
		channel = getchannel;
	}

	public static void setVersion(String ver)
	{
		version = ver;
	}

	public static void setDeviceName(String deviceNameStr)
	{
		deviceName = deviceNameStr;
	}

	public static void setEnv(String envStr)
	{
		env = envStr;
	}

	public static void setVersionTag(String versionNameStr)
	{
		versionTag = versionNameStr;
	}

	public static void setAppKey(String appKeyStr) 
	{
		appKey = appKeyStr;
	}

	public static void setVersionJson(String versionJsonStr){
		// Sets versionTag too, then stores an object of the form {"version": value}.
		setVersionTag(versionJsonStr);
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("version", versionJsonStr);
			versionJson = jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
