/*
 * Base callback for HTTP work with empty hooks, so a subclass overrides only the events it needs.
 * onResponse passes only the result text on to onSuccess, dropping the status code, unless it is
 * overridden.
 */
package cn.garmevio.jane.common.download;

import java.io.File;
import java.net.HttpURLConnection;

public abstract class HttpCallBack {

	/**
	 * Stays -1 until something assigns the server's status code.
	 */
	public int code = -1;//服务器返回码
	
	public void onStart(){
		
	}
	
	public void onConnected(HttpURLConnection conn){}
	
	public void onProgress(long currCount, long totalCount){	
		
	}
	
	public void onSuccess(String resultStr){}
	
	public void onResponse(int responseCode , String resultStr){ 
		onSuccess(resultStr);
	}

	public void onFileSaved(File file){}
	
	public void onFailure(Throwable t, int errorNo, String errorMsg){}

	public void onCancel(){}

	public void onEnd(){}//结束
	
}
