package cn.garmevio.jane.common.download;

/**
 * The same multipart upload as UpLoadThread.
 */
public class HttpMultipartPost extends UpLoadThread {

	public HttpMultipartPost(HttpConnect.Method method, String url, HttpConfig config, HttpParams params, HttpCallBack callback) {
		super(method, url, config, params, callback);
	}
}
