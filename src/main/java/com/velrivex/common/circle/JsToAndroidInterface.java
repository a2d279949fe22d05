/*
 * Bridge object for a WebView's JavaScript. Its @JavascriptInterface methods forward image and
 * link clicks to an OnPhotoClickListener, and calls made while no listener is set are ignored.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class JsToAndroidInterface{

	private Context mContext;
	private String[] mPhotos;

	/**
	 * Name exposed for registering the bridge with a WebView.
	 */
	public static final String INTERFACE_NAME = "clickOnAndroid";

	@Deprecated
	JsToAndroidInterface(Context c,String[] clickedPhotos){
		mContext = c;
		mPhotos = clickedPhotos;
	}
	
	JsToAndroidInterface(){
		
	}
	
	/**
	 * Called from JavaScript when an image is clicked.
	 * @param index index of the clicked image, as a decimal string
	 */
	@JavascriptInterface
	public void clickImage(String index) {
		if (mClickListener != null){
			// A non-numeric index makes Integer.valueOf throw NumberFormatException before the
			// listener is called.
			int i = Integer.valueOf(index);
			mClickListener.onImageClick(i);
		}
	}

	@JavascriptInterface
	public void clickLink(String content){
		if (mClickListener != null){
			mClickListener.onLinkClick(content);
		}
	}

	private OnPhotoClickListener  mClickListener;

	public void setOnClickListener(OnPhotoClickListener listener){
		mClickListener = listener;
	}

	public interface OnPhotoClickListener{
		void onImageClick(int index);
		void onLinkClick(String link);
	}
}
