/*
 * Runs a sign-in page in a WebView and reports back by broadcast. onCreate reads the page URI from
 * the intent data and the callback prefix from the "callback" extra, then builds the screen in
 * code: a title bar with a back button, a title and a spinner, a horizontal progress bar, the
 * WebView and a spacer. The nested static listener and client classes each hold the activity and
 * work on its fields. PageWebViewClient watches every navigation for a URL that starts with
 * callbackUrl, stores it in result and finishes. onDestroy then sends result and callbackUrl in a
 * broadcast limited to this package, so the caller gets a reply even after the back button or a
 * launch with no URI. Spinner changes go through the handler, which ignores them once destroyed is
 * set.
 */
package cn.garmevio.shareWeibo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.garmevio.R;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.common.util.UtilsIni;

public class WebViewActivity extends Activity {
	/**
	 * getStringExtra returns null when the extra is missing, so this empty default is replaced by
	 * null in that case; every use checks for null first.
	 */
	String callbackUrl = "";
	/**
	 * Stays null unless a callback URL is caught; it is broadcast as it stands, so null tells the
	 * receiver that no callback page was reached.
	 */
	String result = null;
	/**
	 * The action string receivers must register for; setPackage in sendAuthBroadcast keeps
	 * delivery inside this app's package.
	 */
	public static final String AUTH_BROADCAST = "com.beauty.oauth.app";
	// Loading 的动画
	ProgressBar loadingBar = null;
	ProgressBar progressBar;// 进度Bar
	View bottomView;
	private WebView webView;
	private ImageButton backButton;

	boolean pageLoaded = false;
	/**
	 * Set first in onDestroy so spinner messages still queued after teardown do nothing.
	 */
	boolean destroyed = false;

	/**
	 * Built during field initialisation, so it is bound to the looper of the thread creating the
	 * activity, and handleMessage runs there.
	 */
	Handler handler = new WebViewHandler(this);

	/**
	 * Every exit path comes through finish, so onDestroy, and with it the broadcast, follows each
	 * close.
	 */
	final void closeActivity() {
		finish();
	}

	private void sendAuthBroadcast() {
		Intent i = new Intent(AUTH_BROADCAST);
		i.setPackage(getPackageName());
		i.putExtra("result", result);
		i.putExtra("callback", callbackUrl);
		// Extras are "result" (the caught URL or null) and "callback" (the prefix that was watched
		// for).
		sendBroadcast(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Uri uri = intent.getData();
		callbackUrl = intent.getStringExtra("callback");
		// With no URI there is nothing to load, so it finishes at once; onDestroy broadcasts
		// whatever result holds, and the receiver still gets a reply.
		if ((uri != null)) {
			// The platform requires the window feature to be requested before setContentView is
			// called a few lines below.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			LinearLayout.LayoutParams llLPa = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);

			LinearLayout mainLayout = new LinearLayout(this);
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			mainLayout.setBackgroundColor(0xffffffff);
			setContentView(mainLayout, llLPa);

			LinearLayout wbLayout = null;

			// If the callback contains this substring, the content goes straight into the main
			// layout. Otherwise it is wrapped in a ScrollView whose touch listener hands focus to
			// the WebView.
			if (callbackUrl != null && callbackUrl.indexOf("tumblr") != -1) {
				LinearLayout.LayoutParams llLP = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);

				wbLayout = new LinearLayout(this);
				wbLayout.setOrientation(LinearLayout.VERTICAL);
				mainLayout.addView(wbLayout, llLP);
			} else {
				ScrollView scrollLayout = null;
				LinearLayout.LayoutParams scrollviewLP = new LinearLayout.LayoutParams(
						-1, -1);
				scrollLayout = new ScrollView(this);
				mainLayout.addView(scrollLayout, scrollviewLP);
				scrollLayout.setOnTouchListener(new WebViewTouchListener(this));

				LinearLayout.LayoutParams wbLinearLP = new LinearLayout.LayoutParams(
						-1, -1);
				wbLayout = new LinearLayout(this);
				wbLayout.setOrientation(LinearLayout.VERTICAL);
				scrollLayout.addView(wbLayout, wbLinearLP);
			}

			LinearLayout.LayoutParams typeLP = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, -2);
			FrameLayout typeLayout = new FrameLayout(this);
			wbLayout.addView(typeLayout, typeLP);
			typeLayout.setId(11);
			typeLayout.setBackgroundResource(R.drawable.recommend_menubg);

			FrameLayout.LayoutParams backbtnLP = new FrameLayout.LayoutParams(
					-2, -2);
			backbtnLP.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			backButton = new ImageButton(this, R.drawable.back_edit_a,
					R.drawable.back_edit);
			typeLayout.addView(backButton, backbtnLP);
			backButton.setOnClickListener(new BackButtonClickListener(this));

			FrameLayout.LayoutParams typenameLP = new FrameLayout.LayoutParams(
					-2, -2);
			typenameLP.gravity = Gravity.CENTER;
			TextView textview = new TextView(this);
			textview.setTextColor(0xffffffff);
			textview.setTextSize(20);
			textview.setText("绑定账号");
			typeLayout.addView(textview, typenameLP);
			backButton.setId(12);

			FrameLayout.LayoutParams progressLP = new FrameLayout.LayoutParams(
					-2, -2);
			progressLP.gravity = Gravity.RIGHT | Gravity.CENTER;
			progressLP.rightMargin = UtilsIni.getRealPixel(10);
			loadingBar = new ProgressBar(this, null,
					android.R.attr.progressBarStyleSmall);
			typeLayout.addView(loadingBar, progressLP);

			LinearLayout.LayoutParams progressPar = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					UtilsIni.getRealPixel(5));
			progressBar = new ProgressBar(this, null,
					android.R.attr.progressBarStyleHorizontal);
			// The maximum of 100 matches the 0 to 100 range that WebChromeClient.onProgressChanged
			// reports.
			progressBar.setMax(100);
			progressBar.setMinimumHeight(3);
			progressBar.setId(13);

			wbLayout.addView(progressBar, progressPar);

			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				// Weight 1 gives the WebView the space in wbLayout left over after the title bar
				// and the progress bar.
				params.weight = 1;
				webView = new WebView(this);
				// Passing true clears the disk cache as well as the memory cache, so the page is
				// fetched fresh.
				webView.clearCache(true);
				webView.getSettings().setJavaScriptEnabled(true); // 支持javascript
				webView.setWebViewClient(new PageWebViewClient(this));
				webView.setWebChromeClient(new ProgressWebChromeClient(this));
				webView.setScrollbarFadingEnabled(true);// 设置滚动效果
				webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); // 设置滚动风格
				wbLayout.addView(webView, params);
				// Links and redirects after this first load go through
				// PageWebViewClient.shouldOverrideUrlLoading.
				webView.loadUrl(uri.toString());
			}

			// A blank spacer 400 units tall, scaled by getRealPixel, sits below the WebView.
			LinearLayout.LayoutParams viewPar = new LinearLayout.LayoutParams(-1, UtilsIni.getRealPixel(400));
			bottomView = new View(this);
			wbLayout.addView(bottomView, viewPar);
		} else {
			finish();
		}
	}

	@Override
	public void onDestroy() {
		destroyed = true;
		if (loadingBar != null) {
			loadingBar.setVisibility(View.GONE);
			loadingBar = null;
		}
		// The WebView is null when onCreate finished early for lack of a URI, so teardown is
		// skipped then.
		if (webView != null) {
			webView.stopLoading();
			webView.destroyDrawingCache();
			webView.destroy();
		}
		// Sent on every destroy and before super.onDestroy, whether or not result was set.
		sendAuthBroadcast();
		super.onDestroy();
	}

	/** Message 0 hides the loading spinner, any other shows it; nothing once the activity is gone. */
	static class WebViewHandler extends Handler {
		private final WebViewActivity activity;

		WebViewHandler(WebViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (!activity.destroyed && activity.loadingBar != null) {
				activity.loadingBar.setVisibility(msg.what == 0 ? View.GONE : View.VISIBLE);
			}
		}
	}

	/** A touch on the scrolling frame gives the WebView the focus, so its text fields take input. */
	static class WebViewTouchListener implements View.OnTouchListener {
		private final WebViewActivity activity;

		WebViewTouchListener(WebViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (activity.webView != null && !activity.webView.hasFocus()) {
				activity.webView.requestFocus();
			}
			// Returning false leaves the event unconsumed, so the ScrollView still scrolls.
			return false;
		}
	}

	/**
	 * Closes without touching result, so the broadcast carries null unless a callback was already
	 * caught.
	 */
	static class BackButtonClickListener implements View.OnClickListener {
		private final WebViewActivity activity;

		BackButtonClickListener(WebViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.closeActivity();
		}
	}

	/**
	 * A page that starts with the callback address ends the authorization: its URL becomes the
	 * result and the activity closes, which broadcasts it. Other pages load here.
	 */
	static class PageWebViewClient extends WebViewClient {
		private final WebViewActivity activity;

		PageWebViewClient(WebViewActivity activity) {
			this.activity = activity;
		}

		private boolean catchCallback(String url) {
			if (activity.callbackUrl != null && activity.callbackUrl.length() > 0 && url != null && url.startsWith(activity.callbackUrl)) {
				activity.result = url;
				// Message 0 hides the spinner before the activity closes.
				activity.handler.sendEmptyMessage(0);
				activity.closeActivity();
				return true;
			}
			return false;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Because true is always returned, the WebView never navigates by itself. Ordinary
			// URLs are loaded explicitly so they stay in this view, and a callback URL is never
			// loaded.
			if (!catchCallback(url)) {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Checking again here also catches a callback URL that did not pass through
			// shouldOverrideUrlLoading, such as the first one given to loadUrl. Otherwise message
			// 1 shows the spinner.
			if (!catchCallback(url)) {
				activity.handler.sendEmptyMessage(1);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			activity.pageLoaded = true;
			// Each finished page hides the spinner, even when a later redirect starts another
			// load.
			activity.handler.sendEmptyMessage(0);
		}
	}

	/** Shows the load progress in the bar under the title; the bar goes away at 100. */
	static class ProgressWebChromeClient extends WebChromeClient {
		private final WebViewActivity activity;

		ProgressWebChromeClient(WebViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (activity.progressBar != null) {
				activity.progressBar.setProgress(newProgress);
				// The bar stays visible below 100 and is hidden once the value reaches 100.
				activity.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		}
	}
}
