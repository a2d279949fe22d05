/*
 * Mutable holder of request and download settings, read through public fields. Headers use a
 * case-insensitive map that starts with Charset set to UTF-8. userAgent is static, so setUserAgent
 * on any instance changes it for all of them.
 */
package cn.garmevio.jane.common.download;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.SSLSocketFactory;

public class HttpConfig {
	public String url;
	public boolean resumable;
	public String savePath;
	public String fileName;
	public static String userAgent = "";
	public String cacheDir = "down/cache";
	public HashMap<Integer, Object> extras;

	public long retryDelay = 5;
	public int connectTimeout = 10000;//连接超时
	public int maxThreads = 10;//最大线程数
	public int retryCount = 5;//重试次数
	public int bufferSize = 8192;

	public SSLSocketFactory sslSocketFactory = null;

	/**
	 * http请求的Headers内容
	 */
	public TreeMap< String  , String> headers = null ;

	public Map<String, List <String>> multiParams = null;

	public HttpConfig(){
		multiParams = new HashMap<>();
		headers = new CaseInsensitiveMap<String, String>();
		headers.put("Charset", "UTF-8");
	}

	public void addHeader( String key , String val )
	{
		// A null key or value is rejected with a RuntimeException before it reaches the map.
		if( key == null || val == null)
			throw new RuntimeException( "key or value is NULL" );

		this.headers.put( key, val );
	}

	public void setUserAgent( String ua ){
		userAgent = ua ;
	}

	public String getUserAgent(){
		return  userAgent ;
	}

}
