/*
 * Runs a Sina account bind and share flow on top of one SinaBlog instance created in the
 * constructor. bindSina goes to bindSinaByWeb, which opens WebViewActivity for a result with the
 * blog's auth URL and registers a SinaBindCallback on the blog. onActivityResult forwards results
 * to the blog and, for request 765, schedules a delayed failure that onResponse cancels before
 * reporting the real outcome through the handler. share2Sina starts SinaShareRunnable on a new
 * thread only when a stored token exists; makeSinaSendThumb shrinks a bitmap for sending.
 */
package cn.garmevio.sina;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import cn.garmevio.blogcore.SinaBlog;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.shareConfig.ShareConfigure;
import cn.garmevio.shareWeibo.BindCallback;
import cn.garmevio.jane.share.ShareManager.ShareCallback;

import com.sina.weibo.sdk.api.share.BaseResponse;

public class Share2Sina
{
	public SinaBlog mSinaBlog;
	String logTag = getClass().getName();
	Context context = null;
	/**
	 * Bound to the looper of the thread that constructs this object, so posted and delayed bind
	 * callbacks run on that thread.
	 */
	Handler handler = new Handler();
	
	/**
	 * Share content stored by setEfectType; SinaShareRunnable receives this whole instance when a
	 * share starts.
	 */
	private int effectType;
	String effectTitle = "";
	String effectContent = "";
	String effectPath = "";
	ShareCallback shareCallback;
	BindCallback bindCallback;
	
	
	public Share2Sina(Context context){
		this.context = context;
		
		if(mSinaBlog == null){
			mSinaBlog = new SinaBlog(context);
		}
	}

	// 绑定新浪账号
	public void bindSina(BindCallback callback){
		String platform = Build.MODEL;
		if(platform != null && !platform.toLowerCase().startsWith("redmi")) {
		}
		// Every device model reaches the web binding flow.
		bindSinaByWeb(callback);
	}

	public void bindSinaByApp(BindCallback callback) {
		bindCallback = callback;

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
			}
		});
		thread.start();
	}

	public void bindSinaByWeb(BindCallback callback) {
		bindCallback = callback;
		// Blog type 1 makes WebViewActivity decode the redirect with SinaBlog.DecodeUrl; context
		// must be an Activity or the cast below throws ClassCastException.
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("_BLOG_TYPE_", 1);
		intent.putExtra("_BLOG_URL_", mSinaBlog.getCodeAuthUrl());
		((Activity)context).startActivityForResult(intent, WebViewActivity.REQUEST_CODE);

		mSinaBlog.setBindCallback(new SinaBindCallback(this));
	}
	
	// 已有 token 时才启动分享线程
	private void startTokenShare(ShareCallback callback)
	{
		shareCallback = callback;
		String token = ShareConfigure.getSinaToken();
		// With no token, no thread starts and this method never invokes the callback.
		if(token != null && !token.isEmpty())
		{
			Thread thread = new Thread(new SinaShareRunnable(this));
			thread.start();
		}
	}
	
	
	/**
	 * The type and gradType arguments are not stored.
	 */
	public void setEfectType(String type,int gradType,int effectType,String title,String content,String path)
	{
		this.effectType = effectType;
		this.effectTitle = title;
		this.effectContent = content;
		this.effectPath = path;
	}

	// 分享到发送
	public void share2Sina(ShareCallback callback){
		shareCallback = callback;
		String token = ShareConfigure.getSinaToken();
		// A missing token reports fail here, and startTokenShare then starts no thread, so fail is
		// the only outcome.
		if((token == null || token.isEmpty()) && shareCallback != null)
		{
			shareCallback.fail();
		}
		String platform = Build.MODEL;
		if(platform != null && !platform.toLowerCase().startsWith("redmi")) {
		}
		
		startTokenShare(callback);
	}
	
	public void send2Sina(){
		 
	}
	
	
	 
	public void registerOrLoginByMobile(final Activity activity) {
		Log.i(logTag, "1111111111 registerOrLoginByMobile -- ");
		mSinaBlog.bind(new SinaBindCallback(this));
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data, int fromWho)
	{
		if (mSinaBlog != null) {
			mSinaBlog.onActivityResult(requestCode, resultCode, data, fromWho);
		}
        // If onResponse arrives within 1000 ms it removes mRunnable, so only the real result
        // reaches bindCallback; otherwise fail fires.
        if (requestCode == 765) {
            PLog.out("Share2Sina", "onActivityResult 1s \u540e\u8c03\u7528 mRunnable ");
            handler.postDelayed(mRunnable, 1000);
        }
    }

	private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            bindCallback.fail();
        }
    };          
	public void onResponse(BaseResponse baseResp) {
		PLog.out("Share2Sina", "  \u79fb\u9664 mRunnable ");
	    handler.removeCallbacks(mRunnable);
		// Codes 0 maps to success, 1 and 2 to fail; any other code reports nothing, and the
		// timeout has already been removed.
		switch (baseResp.errCode) {	    
	    case 0: // 成功
	        handler.post(new Runnable() {              
                public void run() {  
                	bindCallback.success();
                }
            });
	        break;
	    case 1: // 取消
	        handler.post(new Runnable() {              
                public void run() {  
                	bindCallback.fail();
                }
            });
	        break;
	    case 2: // 失败
	        handler.post(new Runnable() {              
                public void run() {  
                	bindCallback.fail();
                }
            });
	        break;
	    default:
	        break;
	    }
	}

	/**
	 * 按最长边缩放到不超过 90 像素生成缩略图
	 * @return 缩略图，原图为空或已回收时返回 null
	 */
	public Bitmap makeSinaSendThumb(Bitmap thumbBmp) {
		Bitmap resultBmp = null;
		if (thumbBmp != null && !thumbBmp.isRecycled()) {
			int width = thumbBmp.getWidth();
			int height = thumbBmp.getHeight();
			if (width < height)
				width = height;
			// Example: 180x120 has longest side 180 > 90, scale 0.5, giving 90x60; a 60x40 image
			// is copied as a mutable ARGB_8888 bitmap instead.
			int space = 70 + 20;
			if (width > space) {
				Matrix m = new Matrix();
				float sc = ((float)space)/((float)width);
				m.setScale(sc, sc);
				resultBmp = Bitmap.createBitmap(thumbBmp, 0, 0, thumbBmp.getWidth(), thumbBmp.getHeight(), m, true);
			} else {
				resultBmp = thumbBmp.copy(Bitmap.Config.ARGB_8888, true);
			}
		}
		return resultBmp;
	}

}
