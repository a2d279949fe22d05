/*
 * Blocking HTTP helpers that return a response body as a string. httpGet and httpPost each open
 * their own HttpURLConnection with 30-second connect and read timeouts. They read the body only on
 * status 200, and on any other status or on any exception they return "". encodeParams turns an
 * Mbundle into the form body that httpPost sends. The calling thread waits for the whole exchange.
 */
package cn.garmevio.shareWeiboTimeLine;

import cn.garmevio.shareWeibo.Mbundle;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 同步GET or POST请求
 */
public class SyncHttp {

	/**
	 * Static handle kept for compatibility; each request uses its own local connection, so this
	 * stays null.
	 */
	public static HttpURLConnection conn = null;

    /**
     * Copies 1024-byte chunks until read returns -1, closes the stream, and decodes the bytes with
     * the platform default charset. result is assigned only after the whole read, so any exception
     * yields "".
     */
    private String readStream(InputStream inStream) {
		String result = "";
        try {
            ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;

            while ((len = inStream.read(buffer)) != -1) {
                outSteam.write(buffer, 0, len);
            }

            inStream.close();
            outSteam.close();
            result = new String(outSteam.toByteArray());
        } catch (Exception e) {
			;
        }

        return result;
    }

	/**
	 * Joins the pairs in bundle index order as key=value with '&' between them, each side passed
	 * through the one-argument URLEncoder.encode. For example, key "a b" and value "x&y" give
	 * "a+b=x%26y". A null or empty bundle gives "".
	 */
	public static String encodeParams(Mbundle bundle) {
		if(bundle == null) return "";
		StringBuilder buf = new StringBuilder();
		int count = 0;
		for (int loc = 0; loc < bundle.size(); loc++) {
			// The first pair gets no separator in front, so the result never starts with '&'.
			if (count++ == 0) {} else {
				buf.append("&");
			}
			buf.append(URLEncoder.encode(bundle.getKey(loc)))
			   .append("=")
			   .append(URLEncoder.encode(bundle.getValue(loc)));
		}
		return buf.toString();
	}

	public String httpGet(String src) {
		String result = "";
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(src).openConnection();
			conn.setDoOutput(false);
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);

			// getResponseCode performs the request. Any status other than 200 disconnects and
			// returns "".
			if (conn.getResponseCode() == 200) {
				result = readStream(conn.getInputStream());
			} else {
				conn.disconnect();
			}
		} catch (Exception e) {
			conn = null;
		}
		conn = null;
		return result;
	}

	public String httpPost(String src, String url, Mbundle params) {
		String result = "";
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(src).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");

			// Content-Length is taken from these same bytes, so the header matches what is written
			// below.
			byte[] data = encodeParams(params).getBytes();
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			// Request headers must be set before connect, which is why they all come first.
			conn.connect();

			OutputStream os = new BufferedOutputStream(conn.getOutputStream());
			os.write(data);
			os.flush();
			os.close();

			if (conn.getResponseCode() == 200) {
				result = readStream(conn.getInputStream());
			} else {
				conn.disconnect();
			}
		} catch (Exception e) {
			conn = null;
		}
		conn = null;
		return result;
	}
}
