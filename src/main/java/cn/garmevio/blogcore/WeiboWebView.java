/*
 * A WebView whose page start, page finish, load error and progress events are passed on to one
 * WeiboWebViewCallback. setCallback stores the callback, turns on JavaScript, clears the cache and
 * installs the two inner clients. Those clients are installed only there, so the view reports no
 * events until setCallback has been called.
 */
package cn.garmevio.blogcore;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WeiboWebView extends WebView
{
	/**
	 * Read by both inner clients without a null check.
	 */
	protected WeiboWebViewCallback callback;
	
	public WeiboWebView(Context context)
	{
		super(context);
	}
	
	public WeiboWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public WeiboWebView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}
	
	public void setCallback(WeiboWebViewCallback callback)
	{
		this.callback = callback;
		WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        this.clearCache(true);
        
        WeiboWebViewClient client = new WeiboWebViewClient();
        WeiboChromeClient chromeClient = new WeiboChromeClient();
        this.setWebViewClient(client);
        this.setWebChromeClient(chromeClient);
	}
	
	public interface WeiboWebViewCallback
	{
		public boolean shouldOverrideUrl(String url);
		
		public void onPageFinished2(String url);
		
		public void onError(int errorCode);
		
		public void onProgress(int progress);
	}
	
	public class WeiboWebViewClient extends WebViewClient
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// When the callback returns true for the URL, loading stops at once so the page is
			// never shown.
			if(callback.shouldOverrideUrl(url))
			{
				view.stopLoading();
			}
			else
			{
				super.onPageStarted(view, url, favicon);
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			// Calls the callback before the default handling.
			callback.onPageFinished2(url);
			
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			// Only the error code is passed on; the description and failing URL are not.
			callback.onError(errorCode);
			
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
	
	public class WeiboChromeClient extends WebChromeClient
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			callback.onProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}
	}
}
