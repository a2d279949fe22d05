package cn.garmevio.jane.common.download;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Posts an HttpParams as multipart/form-data over HttpURLConnection and hands the answer to the
 * callback (onProgress with bytes sent, then onResponse, or onFailure).
 */
public class UpLoadThread extends Thread {

	private final HttpConnect.Method method;
	private final String url;
	private final HttpConfig config;
	private final HttpParams params;
	private final HttpCallBack callback;

	public UpLoadThread(HttpConnect.Method method, String url, HttpConfig config, HttpParams params, HttpCallBack callback) {
		this.method = method;
		this.url = url;
		this.config = config;
		this.params = params;
		this.callback = callback;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			Charset utf8 = Charset.forName("UTF-8");
			final long[] total = {-1};
			final CustomMultiPartEntity entity = new CustomMultiPartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, utf8,
					new CustomMultiPartEntity.CustomProgressListener() {
						@Override
						public void onProgress(long progress) {
							if (callback != null) {
								callback.onProgress(total[0], progress);
							}
						}
					});
			for (Map.Entry<String, String> doc : params.docParams.entrySet()) {
				entity.addPart(doc.getKey(), new StringBody(doc.getValue(), utf8));
			}
			for (Map.Entry<String, String> file : params.fileParams.entrySet()) {
				entity.addPart(file.getKey(), new FileBody(new File(file.getValue())));
			}
			total[0] = entity.getContentLength();
			if (callback != null) {
				callback.onStart();
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method == HttpConnect.Method.GET ? "GET" : "POST");
			conn.setConnectTimeout(config.connectTimeout);
			conn.setDoOutput(true);
			for (Map.Entry<String, String> header : config.headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			OutputStream out = conn.getOutputStream();
			try {
				entity.writeTo(out);
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[config.bufferSize];
				int n;
				while ((n = in.read(buffer)) != -1) {
					body.write(buffer, 0, n);
				}
				in.close();
			}
			if (callback != null) {
				callback.code = code;
				callback.onResponse(code, body.toString("UTF-8"));
			}
		} catch (Exception e) {
			if (callback != null) {
				callback.onFailure(e, -1, e.toString());
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (callback != null) {
				callback.onEnd();
			}
		}
	}
}
