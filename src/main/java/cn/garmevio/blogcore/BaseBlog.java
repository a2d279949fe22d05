package cn.garmevio.blogcore;

import android.content.Context;
import android.os.Bundle;

import cn.garmevio.tianutils.NetCore2;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * What every blog shares: its context, the platform (blogType), the token it holds, the last
 * error and the connection it talks through.
 */
public abstract class BaseBlog
{
	protected Context context;
	protected int blogType;
	protected String accessToken;
	protected String expiresIn;
	protected long expireTime;
	public int errorCode;
	protected NetCore2 netCore = new NetCore2();

	public BaseBlog(Context context)
	{
		this.context = context;
	}

	public abstract String getAuthUrl();

	/** Reads the token out of the platform's answer to the authorisation. */
	public abstract boolean loadAuthCode(Bundle values);

	public abstract UserInfo getUserInfo();

	public abstract String share(String text, String imagePath, Float longitude, Float latitude);

	public abstract IdolInfos getIdols(int offset, int limit);

	public String getAccessToken()
	{
		return accessToken;
	}

	public void setAccessToken(String accessToken)
	{
		this.accessToken = accessToken;
	}

	/** Seconds the token lasts, as the platform gives them; sets the time it expires. */
	public void setExpiresIn(String expiresIn)
	{
		this.expiresIn = expiresIn;
		try
		{
			setExpireTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
		}
		catch(NumberFormatException e)
		{
			setExpireTime(0);
		}
	}

	public void setExpireTime(long expireTime)
	{
		this.expireTime = expireTime;
	}

	public static String urlEncode(String s)
	{
		if(s == null)
		{
			return "";
		}
		try
		{
			return URLEncoder.encode(s, "UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			return s;
		}
	}

	public static String urlDecode(String s)
	{
		if(s == null)
		{
			return "";
		}
		try
		{
			return URLDecoder.decode(s, "UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			return s;
		}
	}

	/** RFC 3986 encoding, as OAuth 1 signs it. */
	public static String percentEncode(String s)
	{
		return urlEncode(s).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	/** "a=1&b=2" as a Bundle of decoded values. */
	public static Bundle parseQuery(String query)
	{
		Bundle params = new Bundle();
		if(query != null)
		{
			for(String pair : query.split("&"))
			{
				int i = pair.indexOf('=');
				if(i > 0)
				{
					params.putString(urlDecode(pair.substring(0, i)), urlDecode(pair.substring(i + 1)));
				}
			}
		}
		return params;
	}
}
