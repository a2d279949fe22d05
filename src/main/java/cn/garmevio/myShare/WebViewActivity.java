/*
 * Shows a full-screen web page from the URL passed in the launching intent and checks each
 * navigation for a result bundle. onCreate reads the type and URL extras, then buildLayout builds
 * a title bar with a back button and a small spinner, a horizontal progress bar and the WebView,
 * and starts the load. The web client callbacks pass each URL to parseResult; a non-null bundle
 * goes back to the caller through setResultAndFinish, and the resultDelivered flag keeps a later
 * callback from finishing again. When the intent has no URL, the activity instead broadcasts its
 * result and callback fields and exits.
 */
package cn.garmevio.myShare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.R;
import cn.garmevio.tianutils.ShareData;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.common.util.UtilsIni;

public class WebViewActivity extends Activity
{
	/**
	 * Read from the launch intent with a default of 0. Types 128 and 32 get a plain column; every
	 * other value gets a scroll view and a bottom spacer. The value is also echoed back in the
	 * result intent.
	 */
	protected int blogType; //微博类型
	protected String blogUrl;

	private ImageButton backButton;

	private WebView mWebView;
	private ProgressBar mProgressBar;
	private View mSpacerView;

	/**
	 * This field and result are the two extras sent by sendOauthBroadcast; callback starts as an
	 * empty string and result as null.
	 */
	private String callback = "";

	private String result = null;

	private ProgressBar loadingBar = null;
	/**
	 * Returned by the scroll view's touch listener: true consumes each touch so the ScrollView
	 * never sees it, false (the starting value) leaves scrolling alone.
	 */
	private boolean touchBlocked = false;

	/**
	 * Set once any callback finishes the activity, whether with a result or on an error. Every web
	 * client callback checks it first, so a URL seen by several callbacks cannot finish the
	 * activity twice.
	 */
	private boolean resultDelivered = false;

	/**
	 * Created on the main thread, so its messages run there. what 0 hides the title bar spinner
	 * and any other value shows it. The isFinishing and null checks skip the change while the
	 * activity is closing or before buildLayout has made the spinner.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			//加载完毕
			case 0:
				if(WebViewActivity.this != null && !WebViewActivity.this.isFinishing() && loadingBar != null)
				{
					loadingBar.setVisibility(View.GONE);
				}
				break;
			//正在加载
			default:
				if(WebViewActivity.this != null && !WebViewActivity.this.isFinishing() && loadingBar != null)
				{
					loadingBar.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		blogType = intent.getIntExtra("_BLOG_TYPE_", 0);
		blogUrl = intent.getStringExtra("_BLOG_URL_");
		// requestWindowFeature must be called before any content is added, which is why it comes
		// ahead of buildLayout.
		if(blogUrl != null)
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			buildLayout(this);
		}
		else
		{
		    exitWithBroadcast();
		}

	}

	/**
	 * Builds the view tree in code and ends by loading blogUrl, so it must only run once blogUrl
	 * is known to be non-null.
	 */
	public void buildLayout(Context context)
	{
		//主布局
		LinearLayout.LayoutParams mainlp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setBackgroundColor(0xFFFFFFFF);
		addContentView(mainLayout, mainlp);

		//校正布局
		LinearLayout doctorLayout = null;
		// Example: blogType 32 puts the column straight into the root; blogType 1 wraps it in a
		// ScrollView and later appends a 400-unit spacer under the WebView.
		if(blogType == 128 || blogType == 32)
		{
			//类型 128 和 32 不使用滚动布局
			LinearLayout.LayoutParams doctorlp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			doctorLayout = new LinearLayout(context);
			doctorLayout.setOrientation(LinearLayout.VERTICAL);
			mainLayout.addView(doctorLayout, doctorlp);
		}
		else {
			//校正布局
			LinearLayout.LayoutParams doctorlp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			ScrollView doctorView = new ScrollView(context);
			mainLayout.addView(doctorView, doctorlp);
			doctorView.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return touchBlocked;
				}
			});
			LinearLayout.LayoutParams doctorlp2 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			doctorLayout = new LinearLayout(context);
			doctorLayout.setOrientation(LinearLayout.VERTICAL);
			doctorView.addView(doctorLayout, doctorlp2);
		}
		//标题
		LinearLayout.LayoutParams titlelp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		FrameLayout titleLayout = new FrameLayout(context);
		doctorLayout.addView(titleLayout, titlelp);
		titleLayout.setId(11);

		FrameLayout.LayoutParams titleBackgroundLp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				UtilsIni.getRealPixel(74));
		titleBackgroundLp.gravity = Gravity.LEFT;

		ImageView titleBackgroundView = new ImageView(context);
		titleBackgroundView.setBackgroundColor(0xFFC3F3F4);
		titleLayout.addView(titleBackgroundView, titleBackgroundLp);




		//标题文字
		FrameLayout.LayoutParams titleTextLp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		titleTextLp.gravity = Gravity.CENTER;
		TextView mTitle = new TextView(this);
		mTitle.setTextColor(0xFF2CA3AB);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		mTitle.setText("绑定账号");

		titleLayout.addView(mTitle, titleTextLp);

		//返回按钮
		FrameLayout.LayoutParams backLp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		backLp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		backLp.leftMargin = ShareData.getRealPixel(10);
		backButton = new ImageButton(this, R.drawable.framework_back_btn_out, R.drawable.framework_back_btn_over);
		titleLayout.addView(backButton, backLp);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// onBackPressed is not overridden here, so this finishes the activity without
				// setting a result.
				onBackPressed();
			}
		});
		backButton.setId(12);


		FrameLayout.LayoutParams iconLp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		iconLp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		iconLp.rightMargin = UtilsIni.getRealPixel(10);

		// Only the handler changes this spinner's visibility.
		loadingBar = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
		titleLayout.addView(loadingBar, iconLp);

		//进度条
		LinearLayout.LayoutParams progresslp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				UtilsIni.getRealPixel(5));
		// The 0 to 100 range matches the progress values WebChromeClient reports.
		mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setMax(100);
		mProgressBar.setMinimumHeight(3);
		mProgressBar.setId(13);
		doctorLayout.addView(mProgressBar, progresslp);


		//浏览器
		LinearLayout.LayoutParams webVilewlp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// Weight 1 gives the WebView whatever height the title and progress bars leave over.
		webVilewlp.weight = 1.0f;
		mWebView = new WebView(this);
		// Clearing the cache, disk files included, makes the first page come from the network.
		mWebView.clearCache(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new MWebView());
		mWebView.setWebChromeClient(new MChromeClient());
		mWebView.setScrollbarFadingEnabled(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		doctorLayout.addView(mWebView, webVilewlp);

		//直接开始加载
		mWebView.loadUrl(blogUrl.toString());

		// The spacer adds 400 scaled pixels of scroll room below the WebView, in the scroll layout
		// only.
		if(blogType != 128 && blogType != 32)
		{
			LinearLayout.LayoutParams spacerlp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					UtilsIni.getRealPixel(400));
			mSpacerView = new View(this);
			doctorLayout.addView(mSpacerView, spacerlp);
		}
	}




	//退出并广播
	private void exitWithBroadcast()
	{
        // When this runs from onCreate, result is still null and callback still empty, so the
        // broadcast carries those values.
        sendOauthBroadcast();
        finish();
	}

	private void sendOauthBroadcast()
	{
	    Intent intent = new Intent("com.garmevio.oauth.app");
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        intent.putExtra("result", this.result);
        intent.putExtra("callback", this.callback);
        sendBroadcast(intent);
	}

	//输出结果
	private void setResultAndFinish(Bundle bundle)
	{
		Intent intent = new Intent();
		intent.putExtra("_BLOG_TYPE_", blogType);
		intent.putExtras(bundle);
		// The caller receives result code 0x3001 with blogType plus every entry of the parsed
		// bundle.
		setResult(0x3001, intent);

		finish();
	}

	//分析结果
	private Bundle parseResult(String url)
	{
		return null;
	}

	private class MChromeClient extends WebChromeClient
	{
		public MChromeClient() {
			super();
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// At 100 the bar is hidden instead of being left full.
			if (newProgress < 100) {
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setProgress(newProgress);
			} else {
				mProgressBar.setVisibility(View.GONE);
			}
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// These JavaScript dialog hooks only log the message and keep the default behavior.
			PLog.a("onJsAlert:" + message);
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			PLog.a("onJsConfirm:" + message);
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			PLog.a("onJsPrompt:" + message);
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url,
				String message, JsResult result) {
			PLog.a("onJsBeforeUnload:" + message);
			return super.onJsBeforeUnload(view, url, message, result);
		}

		@Override
		public boolean onJsTimeout() {
			PLog.a("onJsTimeout");
			return super.onJsTimeout();
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	}

	private class MWebView extends WebViewClient
	{
		public MWebView() {
			super();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null bundle means the URL holds no result. The spinner is shown, the URL is loaded
			// into the same WebView, and returning true tells WebView the load was handled here.
			// After a result has been delivered, returning false lets WebView load the URL itself.
			if(!resultDelivered)
			{
				Bundle bundle = parseResult(url);
				if(bundle != null)
				{
					handler.sendEmptyMessage(0);
					// The flag is set before finishing so that onPageStarted or onPageFinished for
					// the same URL cannot finish again.
					resultDelivered = true;
					setResultAndFinish(bundle);
				}
				else
				{
					handler.sendEmptyMessage(1);
					view.loadUrl(url);
					return true;
				}
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			PLog.a("onPageStarted:" + url);
			// Repeats the check for loads that never pass through shouldOverrideUrlLoading, such
			// as the first loadUrl and the loads started inside it.
			if(!resultDelivered)
			{
				Bundle bundle = parseResult(url);
				if(bundle != null)
				{
					handler.sendEmptyMessage(0);
					resultDelivered = true;
					setResultAndFinish(bundle);
				}
				else
				{
					handler.sendEmptyMessage(1);
				}
			}
		}

		@Override
		public void onTooManyRedirects(WebView view, Message cancelMsg,
				Message continueMsg) {
			PLog.a("onTooManyRedirects");
			super.onTooManyRedirects(view, cancelMsg, continueMsg);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			PLog.a("onReceivedHttpAuthRequest");
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			PLog.a("onPageFinished:" + url);
			if(!resultDelivered)
			{
				Bundle bundle = parseResult(url);
				if(bundle != null)
				{
					handler.sendEmptyMessage(0);
					resultDelivered = true;
					setResultAndFinish(bundle);
				}
				else
				{
					// A page that is not a result still hides the spinner shown when it started.
					handler.sendEmptyMessage(0);
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			PLog.a("onReceivedError:" + description);
			super.onReceivedError(view, errorCode, description, failingUrl);

			// The first load error ends the activity without setResult, so the caller sees a
			// cancelled result.
			if(!resultDelivered)
			{
				handler.sendEmptyMessage(0);
				resultDelivered = true;
				finish();
			}
		}
	}
}
