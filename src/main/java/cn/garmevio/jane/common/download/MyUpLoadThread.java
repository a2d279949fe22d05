package cn.garmevio.jane.common.download;

/**
 * The same multipart upload as UpLoadThread.
 */
public class MyUpLoadThread extends UpLoadThread {

	public MyUpLoadThread(HttpConnect.Method method, String url, HttpConfig config, HttpParams params, HttpCallBack callback) {
		super(method, url, config, params, callback);
	}
}
