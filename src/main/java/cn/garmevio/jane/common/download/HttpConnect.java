package cn.garmevio.jane.common.download;

import android.util.Log;

import java.util.HashMap;

/**
 * Starts downloads and uploads that share one {@link HttpConfig}.
 *
 * @see HttpConfig
 */
public class HttpConnect {

	/** HTTP statuses of the share upload server's answers (Share.UploadMedia). */
	public static final int SHARE_SUCCEED = 200;
	public static final int SHARE_DEBINDING = 401;
	public static final int SHARE_CHECKCONTENT = 409;

	private HttpConfig config;

	private InterFileLoader loader;

	public HttpConnect() {
		this(null);
	}

	public HttpConnect(HttpConfig config) {

		// A null config is replaced with defaults, so config is never null after construction.
		this.config = config == null ? new HttpConfig() : config;
	}

	public HttpConfig getConfig() {
		return config;
	}

	public void setConfig(HttpConfig config) {
		this.config = config;
	}

	public InterFileLoader getLoader() {
		return loader;
	}

	public void setLoader(InterFileLoader loader) {
		this.loader = loader;
	}

	
	/**
	 * Control calls do nothing until a download has created a loader.
	 */
	public void pause() {
		if (loader != null) {
			loader.pause();
		}
	}

	public void attachCallback(HttpCallBack callback) {
		if (loader != null) {
			loader.attachCallback(callback);
		}
	}

	
	public void resume() {
		if (loader != null) {
			loader.resume();
		}
	}

	public void detachCallback(HttpCallBack callback) {
		if (loader != null) {
			loader.detachCallback(callback);
		}
	}

	/**
	 * cancel
	 */
	public void cancel() {
		if (loader != null) {
			loader.cancel();
		}
	}

	/**
	 * A new loader is made only when none exists or the last one finished. Otherwise the current
	 * loader is kept, and start(true) is called on it either way. The url and path are written
	 * into the config whenever a new loader is made.
	 */
	public void download(String url, String path , HttpCallBack callback){
		if(loader == null){
			config.url = url;
			config.savePath = path;
			loader = new SimpleDownloader(callback, config);
		}else{
			if (loader.isFinished()) {
				config.url = url;
				config.savePath = path;
				
				loader = new SimpleDownloader(callback, config);
			}else{
				Log.d("HTTPDOWN", "资源正在下载");
			}
		}
		loader.start(true);
	}

	/**
	 * Same rule as download, and the file name, resume flag and extras are also stored whenever a
	 * new loader is made.
	 */
	public void downloadWithExtras(String url, String path, String filename, boolean supportBreakpoint, HashMap<Integer, Object> extras, HttpCallBack callback){
		if(loader == null){
			config.url = url;
			config.savePath = path;
			config.fileName = filename;
			config.resumable = supportBreakpoint;
			config.extras = extras;
			loader = new SimpleDownloader(callback, config);
		}else{
			if (loader.isFinished()) {
				config.url = url;
				config.savePath = path;
				config.fileName = filename;
				config.resumable = supportBreakpoint;
				config.extras = extras;

				loader = new SimpleDownloader(callback, config);
			}else{
				Log.d("HTTPDOWN", "资源正在下载");
			}
		}
		loader.start(true);
	}
	
	/**
	 * Same rule as download, plus the file name and resume flag.
	 */
	public void downloadResumable(String url, String path, String filename, boolean supportBreakpoint, HttpCallBack callback)
	{
		if(loader == null){
			config.url = url;
			config.savePath = path;
			config.fileName = filename;
			config.resumable = supportBreakpoint;
			loader = new SimpleDownloader(callback, config);
		}else{
			if (loader.isFinished()) {
				config.url = url;
				config.savePath = path;
				config.fileName = filename;
				config.resumable = supportBreakpoint;

				loader = new SimpleDownloader(callback, config);
			}else{
				Log.d("HTTPDOWN", "资源正在下载");
			}
		}
		loader.start(true);
	}


	/**
	 * act like open a thread to start a request.
	 * 
	 * @return 返回Thread给用户, 用于对线程进行自定义操作.
	 */
	public Thread upload(String url, HttpParams params,HttpCallBack callback)
	{
		// Null params start nothing and return null. Otherwise the returned thread is already
		// started.
		final Thread threadTemp;
			if(params != null)
				threadTemp = new UpLoadThread(Method.POST, url, config, params,callback);
			else
				return null;

			threadTemp.start();
			return threadTemp;
	}

	/**
	 * 表单文件上传==>使用自定义的线程
	 */
	public Thread uploadViaMyThread(String url, HttpParams params,HttpCallBack callback)
	{
		// Same contract as upload, using MyUpLoadThread.
		final Thread threadTemp;
			if(params != null)
				threadTemp = new MyUpLoadThread(Method.POST, url, config, params,callback);
			else
				return null;

			threadTemp.start();
			return threadTemp;
	}
	
	/**
	 * 使用httpmultipart 上传文件
	 */
	public Thread uploadMultipart(String url, HttpParams params,HttpCallBack callback)
	{
		// Same contract as upload, using HttpMultipartPost.
		final Thread threadTemp;
			if(params != null)
				threadTemp = new HttpMultipartPost(Method.POST, url, config, params,callback);
			else
				return null;
		
			threadTemp.start();
			return threadTemp;
	}
	/**
	 * stop any running works.
	 */
	public void stop() {
		if (loader != null) {
			loader.stop();
		}
	}

	public boolean isBusy() {
		return loader != null ? !loader.isFinished() : false;
	}

	public enum Method {
		UNKNOW, GET, POST, FILE
	}
}
