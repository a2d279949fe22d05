/*
 * Uploads a user's sharing credentials to a fixed server script as a form-encoded POST.
 * chooseServer picks one of four hosts, depending on whether the call is an upload and whether the
 * active network is Wi-Fi. postToken builds the form body, sends it and returns the reply text.
 * postTokenWithThread starts the same upload on a new thread. The chosen host is kept in a static
 * field shared by all instances.
 */
package cn.garmevio.shareWeibo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ShareAgent {
	
	public static final String POCO_MICROBLOG = "pocoweibo";
	public static final String SINA_MICROBLOG = "sinaweibo2";
	
	/**
	 * Hosts used over non-Wi-Fi networks; the second is for uploads.
	 */
	public static final String SERVER_IMG_M = "http://img-m";
	public static final String SERVER_IMG_MUP = "http://img-mup";
	
	/**
	 * Hosts used when the active network is Wi-Fi; the second is for uploads.
	 */
	public static final String SERVER_IMG_WIFI = "http://img-wifi2";
	public static final String SERVER_IMG_WIFIUP = "http://img-wifiup";
	
	private static String serverHost = "http://img-m";
	public static final String APP_NAME = "photomixer_android";
	private Context context;
	
	private boolean stopped = false;
	private HttpURLConnection connection;
	
	public ShareAgent(Context context) {
		this.context = context;
	}
	
	/**
	 * 选择服务器
	 * @param upload 指定发微博或上传图片的服务器
	 * @return serverHost
	 */
	public String chooseServer(boolean upload) {
		
		// The host is reset first so an earlier choice never carries over. An upload on Wi-Fi ends
		// at the Wi-Fi upload host. An upload with no active network, or with a null context,
		// keeps the non-Wi-Fi upload host.
		serverHost = "http://img-m";
		if (upload) {
			serverHost =  "http://img-mup";
		}
		if (context != null) {
			// getActiveNetworkInfo needs network-state permission and returns null when no network
			// is active.
			ConnectivityManager connectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectMgr.getActiveNetworkInfo();
			if (info != null) {
				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					
					if (!upload) {
						serverHost = "http://img-wifi2";
					} else {
						serverHost = "http://img-wifiup";
					}
				} 
			}
		}
		return serverHost;
	}
	
	/**
	 * 上传授权信息，返回服务器响应；非 200 时返回 "errCode:" 加响应码，出错时返回 null
	 */
	public String postToken(String uid, String accessToken, String accessTokenSecret, String partner, String pocoId) {
		String urlStr = chooseServer(false) + ".garmevio.cn/mypoco/mtmpfile/MobileAPI/Share/save_oauth_info.php";
		
		String xml = "";
		// Only the two tokens are URL-encoded; uid, partner and pocoId are sent as given, so they
		// must already be form-safe. A null token is sent as the text "null".
		String content = "appname="+ ShareAgent.APP_NAME + "&" + "uid=" + uid;
		content += "&" + "access_token=" + formEncode(accessToken);
		content += "&" + "access_token_secret=" + formEncode(accessTokenSecret);
		content += "&" + "partner=" + partner;
		content += "&" + "poco_id=" + pocoId;
		
		// The Content-Length header is computed from these bytes, which are exactly what gets
		// written.
		byte[] content2b = content.getBytes();
		
		HttpURLConnection conn = null;
		
		try {
			conn = (HttpURLConnection)new URL(urlStr).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Length", String.valueOf(content2b.length));
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.connect();
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.write(content2b);
			dos.flush();
			dos.close();
			
			int code = conn.getResponseCode();
			byte[] data;
			// Only status 200 reads a body; any other status returns "errCode:" plus the code,
			// such as "errCode:500", without reading the error body.
			if(code == 200) {
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buff = new byte[1024];
				int len = 0;
				while ((len = is.read(buff)) != -1) {
					baos.write(buff, 0, len);
				}
	            data = baos.toByteArray();
	            
	            // Decoded with the platform default charset.
	            xml = new String(data);
			} else {
				xml = "errCode:" + code;
			}
			
		} catch (Exception e) {
			// Any failure, such as a malformed URL or a timeout, is logged and makes the method
			// return null.
			Log.e("ShareAgent", "postToken failed", e);
			xml = null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			conn = null;
		}
		return xml;
	}
	
	/**
	 * UTF-8 form encoding, so "a b/c" becomes "a+b%2Fc"; null stays null.
	 */
	private static String formEncode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	/**
	 * Returns at once; a new thread runs a PostTokenTask that is given this agent and the same
	 * arguments.
	 */
	public void postTokenWithThread(String uid, String accessToken, String accessTokenSecret, String partner, String pocoId) {
		new Thread(new PostTokenTask(this, uid, accessToken, accessTokenSecret, partner, pocoId)).start();
	}
	
	/**
	 * 停止发送同步的信息
	 */
	public void stopSend() {
		stopped = true;
		if (connection != null) {
			connection.disconnect();
		}
	}
	
}
