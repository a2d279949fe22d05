/*
 * Links a WebView page to native handlers in both directions. The constructor installs a
 * WebViewClient that serves cached responses, syncs cookies and intercepts special URL schemes.
 * When the page loads a wvjbscheme queue URL, the client asks the page to flush its queue;
 * handleQueue parses the JSON array and posts each message to CallHandler on the main thread.
 * Replies travel back through sendResponse and sendToPage as a javascript: URL. execute and
 * shenceMessageNotice are called by page script and hand their work to the main-thread handler.
 */
package com.velrivex.common.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrivex.common.friendpage.OnSomethingClickListener;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.PLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JavascriptWebViewBridge {
	private static final String TAG = "JavascriptWebViewBridge";
	private static final String SCHEME = "wvjbscheme";
	private static final String QUEUE_MESSAGE = "__WVJB_QUEUE_MESSAGE__";
	public static final String CALL_APP_NAME = "callApp";
	private WebView webView;
	private CallHandler callHandler;
	private OnSomethingClickListener linkClickListener;
	private Context context;
	/**
	 * Bound to the main looper so handlers and listeners run on the UI thread, whatever thread
	 * JavaScript calls arrive on.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private OnPageLoadListener pageLoadListener;
	private WebResourceCache resourceCache = WebResourceCache.getInstance();
	private GetJsValueListener jsValueListener = null;
	/**
	 * Delivers a null result; shenceMessageNotice removes any pending post of it before passing on
	 * a real result.
	 */
	private Runnable noticeRunnable = new Runnable() {
		@Override
		public void run() {
			shenceMessageNotice(null);
		}
	};

	public void setCallHandler(CallHandler callHandler) {
		this.callHandler = callHandler;
	}

	/**
	 * Description:释放资源
	 **/
	public void release() {
		// Later evaluateJs and sendToPage calls do nothing once webView is null; callHandler and
		// the link listener are kept.
		jsValueListener = null;
		webView = null;
		pageLoadListener = null;
	}

	public void setPageLoadListener(OnPageLoadListener listener) {
		pageLoadListener = listener;
	}

	public interface CallHandler {
		void handle(String data, JSONObject variable, String callbackId);
	}

	public interface OnPageLoadListener {
		void onPageStarted2(String host);
		void onPageFinished3(String host);
	}

	// 获取JS的值 回调
	public interface GetJsValueListener {
		void onResult(String result);
	}

	/** 处理queue */
	public void handleQueue(String queueMessage) throws JSONException {
		Log.i(TAG, "fetchQueue" + queueMessage);
		JSONArray queue = null;
		// A malformed queue string gives null and the call returns without dispatching anything.
		queue = parseQueue(queueMessage);
		if (queue == null) {
			return;
		}
		for (int i = 0; i < queue.length(); i++) {
			//获取当前的queue
			JSONObject message = (JSONObject) queue.get(i);
			// A message missing callbackId, handlerName or an object data throws here, aborting
			// the rest; messages before it are already posted.
			final String callbackId = message.getString("callbackId");
			final String handlerName = message.getString("handlerName");
			final JSONObject data = message.getJSONObject("data");
			if (callHandler != null && handlerName != null) {
				//执行函数
				handler.post(new Runnable() {
					@Override
					public void run() {
						callHandler.handle(handlerName, data, callbackId);
					}
				});
			}

		}
	}

	/** 执行函数 */
	@JavascriptInterface
	public void execute(String data) throws JSONException {
		// Expects {"call":...,"val":{...}}; the empty callbackId passed on means no response is
		// tied to the call.
		if (!TextUtils.isEmpty(data) && null != callHandler) {
			JSONObject jsonData = new JSONObject(data);
			final String call = jsonData.getString("call");
			final JSONObject value = jsonData.getJSONObject("val");
			handler.post(new Runnable() {
				@Override
				public void run() {
					callHandler.handle(call, value, "");
				}
			});
		}
	}

	/** 运行js脚本 获取返回值 listener */
	public void evaluateJs(String html, GetJsValueListener jsValueListener) {
		// Only one listener is held; a new call replaces the previous one.
		this.jsValueListener = jsValueListener;
		// E.g. html "document.title" calls window.callApp.shenceMessageNotice with
		// document.title+"" or, if it throws, ''; this object must be exposed to the page as
		// callApp.
		String url = "javascript:window." + CALL_APP_NAME + ".shenceMessageNotice((function(){" + "try{" + "return " + html + "+\"\";" + "}catch(js_eval_err){return '';}})());";
		if (null == webView) return;
		webView.loadUrl(url);
	}

	//解析JS的返回值
	@JavascriptInterface
	public void shenceMessageNotice(final String data) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				handler.removeCallbacks(noticeRunnable);
				if (null != jsValueListener) {
					jsValueListener.onResult(data);
				}
			}
		});
	}


	public JavascriptWebViewBridge(Context context, WebView webView) {
		this.context = context;
		this.webView = webView;
		this.webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView webView, String url) {
				super.onPageFinished(webView, url);
				Log.i(TAG, "onPageFinished " + url);
				if (pageLoadListener != null) {
					pageLoadListener.onPageFinished3(url);
				}
			}

			@SuppressLint("NewApi")
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				Log.i(TAG, "shouldInterceptRequest "+url);
				WebResourceResponse response = null;
				// Cache lookups are skipped only when Configure reports debug mode on and the
				// debug cache switch off.
				if(Configure.copyConfigInfo().bolDebugMode && !Configure.copyConfigInfo().bolDebugCacheOnOff){
					response = super.shouldInterceptRequest(view,url);
				}else {
					response = resourceCache.loadResponse(JavascriptWebViewBridge.this.context,url);
					if(response != null)
						PLog.println("cache:"+url);
					else
						response = super.shouldInterceptRequest(view,url);
				}
				return response;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (url.startsWith("Circle://") || url.startsWith("circle://")) {
					if (pageLoadListener != null) {
						pageLoadListener.onPageStarted2(url);
					}
				} else {
					super.onPageStarted(view, url, favicon);
					// CookieSyncManager.getInstance throws unless createInstance ran first, so
					// this call must precede the sync below.
					CookieSyncManager.createInstance(JavascriptWebViewBridge.this.context);
					CookieManager cookieManager = CookieManager.getInstance();
					String CookieStr = cookieManager.getCookie(url);
					cookieManager.setAcceptCookie(true);
					cookieManager.setCookie(url, CookieStr);
					CookieSyncManager.getInstance().sync();
					Log.i(TAG, "onPageStarted " + url);
					if (pageLoadListener != null) {
						pageLoadListener.onPageStarted2(url);
					}
				}
			}

			//实现JS的交互
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i(TAG, "shouldOverrideUrlLoading " + url);
				boolean statues = true;
				// Returning true stops the WebView from loading the URL itself.
				if (url.startsWith("Circle://") || url.startsWith("circle://")) {
					if (pageLoadListener != null) {
						pageLoadListener.onPageStarted2(url);
					}
					return true;
				}

				// 如果是返回数据
				if (url.startsWith(SCHEME + "://" + QUEUE_MESSAGE) ) {
					// The queue URL only signals that messages are waiting; the page's _fetchQueue
					// call delivers them, and true is returned.
					view.loadUrl("javascript: PocoWebViewJavascriptBridge._fetchQueue();");
				} else if (url.startsWith("circle520://")) {
					CommunityLayout.instance.handleUrl(url);
					return true;
				} else if(url.startsWith("openapp")){
					if (linkClickListener != null) {
						linkClickListener.onItemClick(view, url);
					}
				}else {
					statues = super.shouldOverrideUrlLoading(view, url);
				}
				return statues;
			}
		});
	}

	public void setOnLinkClickListener(OnSomethingClickListener linkClickListener) {
		this.linkClickListener = linkClickListener;
	}

	/** 发送返回数据给html */
	private void sendToPage(JSONObject msgJSON) {
		//转换分隔符
		String messageJSON = msgJSON.toString();
		// Backslashes are doubled first so the backslashes added by later replacements are not
		// doubled again, e.g. it's becomes it\'s inside the single-quoted argument.
		messageJSON = messageJSON.replace("\\", "\\\\");
		messageJSON = messageJSON.replace("\"", "\\\"");
		messageJSON = messageJSON.replace("'", "\\'");
		messageJSON = messageJSON.replace("\n", "\\n");
		messageJSON = messageJSON.replace("\r", "\\r");
		messageJSON = messageJSON.replace("\f", "\\f");

		// context must be an Activity; loadUrl is run through runOnUiThread to keep it on the UI
		// thread.
		final String javascriptCommand = String.format("javascript:PocoWebViewJavascriptBridge._handleMessageFromObjC('%s');", messageJSON);
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null != webView) {
					webView.loadUrl(javascriptCommand);
				}
			}
		});
	}

	private JSONArray parseQueue(String message) {
		JSONArray queue;
		try {
			queue = new JSONArray(message);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return queue;
	}

	/** 发送返回值给h5 */
	public void sendResponse(String callbackId, String code, HashMap<String, Object> params) {
		JSONObject jo;
		try {
			jo = new JSONObject();
			jo.put("code", code);
			if (null != params) {
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					jo.put(entry.getKey(), entry.getValue());
				}
			}
			JSONObject jsonMessage = new JSONObject();
			jsonMessage.put("responseId", callbackId);
			jsonMessage.put("responseData", jo);
			sendToPage(jsonMessage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
