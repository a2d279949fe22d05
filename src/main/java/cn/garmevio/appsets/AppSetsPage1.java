/*
 * Shows a web recommendation page in a WebView under a title bar with a back button, optionally
 * above a bottom ad bar. The constructor creates the ad bar first, so the hasAd flag reported
 * through its callback can size the web area when the views are built, and then loads the page.
 * Clicked links never navigate the WebView. Links with the openapp scheme are parsed into
 * openAppPackage and openAppUrl, which openOrDownloadApp and the dialogs then read to launch an
 * installed app or offer the download URL.
 */
package cn.garmevio.appsets;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.widget.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;

public class AppSetsPage1 extends LinearLayout implements IPage{

	private int type = 1;

	private LinearLayout rootLayout;
	private RelativeLayout webContainer;
	private RelativeLayout adContainer;

	private WebView webView;
	private BottomAdvBar bottomAdvBar;
	/**
	 * Written only by adViewCallBack; initViews reads it once, so a later change does not resize
	 * the layout.
	 */
	private boolean hasAd;

	private Context context;
	private EffectiveImageButton backButton = null;
	/**
	 * Passed to the ad bar in initBottomAdv; it only records whether an ad is shown.
	 */
	public AdViewCallBack adViewCallBack = new AdViewCallBack(){

		@Override
		public void onAdShowChanged(boolean hasAd){
			AppSetsPage1.this.hasAd = hasAd;
		}
	};
	private NoDoubleClickListener backClickListener = new NoDoubleClickListener(){
		@Override
		public void onDebouncedClick(View v){
			if(v == backButton){
				// Relies on MainActivity.instance being set while this page is shown.
				MainActivity.instance.onBackPressed();
			}
		}
	};
	/**
	 * Set by shouldOverrideUrlLoading on each clicked link and read by openOrDownloadApp,
	 * findInstalledPackage and the download dialogs.
	 */
	private String openAppPackage;
	private String openAppUrl;
	private WebViewClient webViewClient = new WebViewClient(){
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){

			String decodedUrl = URLDecoder.decode(url);

			String[] tmp1 = decodedUrl.split("://");
			// With no http in the link, indexOf gives -1 and Math.max keeps the whole decoded
			// string.
			openAppUrl = decodedUrl.substring(Math.max(0, decodedUrl.indexOf("http")));
			String[] tmpArr = decodedUrl.substring(decodedUrl.indexOf("=") + 1).split("&");
			tmpArr = tmpArr[0].split(":");
			openAppPackage = tmpArr[0];
			boolean isApp = false;

			// Only the openapp scheme is acted on; other clicked links are dropped, because the
			// method still returns true.
			if(tmp1[0].equals("openapp")){
				// Each listed package is handed over with its display name for the download
				// dialog; any other package gets the generic download-page dialog with openAppUrl.
				switch(openAppPackage){
					case "my.beautyCamera":
						openOrDownloadApp("美人相机");
						isApp = true;
						break;
					case "cn.garmevio.janeplus":
						openOrDownloadApp("简客");
						isApp = true;
						break;
					case "cn.garmevio.interphoto2":
						openOrDownloadApp("印象");
						isApp = true;
						break;
					case "com.garnefen.circle":
						openOrDownloadApp("在一起");
						isApp = true;
						break;
					case "cn.garmevio.pMix":
						openOrDownloadApp("图片合成器");
						isApp = true;
						break;
					case "cn.garmevio.facechat":
						openOrDownloadApp("小美人儿");
						isApp = true;
						break;
					case "my.PCamera":
						openOrDownloadApp("POCO相机");
						isApp = true;
						break;
					case "cn.garmevio.photo":
						openOrDownloadApp("POCO摄影");
						isApp = true;
						break;
					case "cn.garmevio.BabyCamera":
						openOrDownloadApp("亲子相机");
						isApp = true;
						break;
					case "com.elnenor.mancamera2017":
						openOrDownloadApp("型男相机");
						isApp = true;
						break;
				}

				if(!isApp){
					showDownloadPageDialog(openAppUrl);
				}
			}
			// Returning true stops the WebView from loading any clicked link itself.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon){
			super.onPageStarted(view, url, favicon);
			Log.i("ContentValues", "onPageStarted: url = " + url);
		}

		@Override
		public void onPageFinished(WebView view, String url){
			super.onPageFinished(view, url);
			Log.i("ContentValues", "onPageFinished: url = " + url);
		}
	};

	/**
	 * Builds no children and leaves the context field unset; only the one-argument constructor
	 * sets up the page.
	 */
	public AppSetsPage1(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
	}

	public AppSetsPage1(Context context){
		super(context);
		this.context = context;
		this.setBackgroundColor(0xff6e655e);
		// 底部广告
		initBottomAdv();
		initViews();
		loadRecommendPage();
	}

	/**
	 * Blocking GET with a 20 s connect timeout and a 30 s read timeout. It returns true only for
	 * HTTP 200, and false for any other code or any exception. On Android's main thread the
	 * network call throws, so there it returns false.
	 */
	public static boolean isUrlReachable(String url){
		try{
			URL imgURL = new URL(url);
			HttpURLConnection conection = (HttpURLConnection)imgURL.openConnection();
			conection.setRequestMethod("GET");
			conection.setConnectTimeout(20000);
			conection.setReadTimeout(30000);
			conection.setDoInput(true);
			conection.connect();
			int resultCode = conection.getResponseCode();
			if(resultCode == 200){
				InputStream queryStream = conection.getInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bos.close();
				queryStream.close();
				return true;
			} else{
				return false;
			}
		} catch(Exception e){
		}
		return false;
	}

	/**
	 * The app's version name and then OS_TYPE_PARAM are appended to the base that
	 * loadRecommendPage uses.
	 */
	private static final String RECOMMEND_URL = "http://tw.appsite.example/zt/web/index.php?r=wap/recommend/page/index&come_from=jane&version=";
	private static final String RECOMMEND_URL_FALLBACK = "http://zt.appsite.example/index.php?r=wap/recommend/page/index&come_from=jane&version=";
	private static final String OS_TYPE_PARAM =  "&os_type=android";

	// 初始化视图
	private void initViews(){
		//rootLayout
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootLayout = new LinearLayout(getContext());
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		addView(rootLayout, params);

		//title
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(90));
		RelativeLayout title = new RelativeLayout(getContext());
		rootLayout.addView(title, params1);
		Bitmap line = BitmapFactory.decodeResource(getResources(), R.drawable.line);
		BitmapDrawable bg_top = new BitmapDrawable(getResources(), line);
		bg_top.setTileModeX(Shader.TileMode.REPEAT);
		title.setBackgroundColor(0xff808080);

		// backButton
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params2.addRule(RelativeLayout.CENTER_VERTICAL);
		backButton = new EffectiveImageButton(getContext(), R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over);
		title.addView(backButton, params2);
		backButton.setOnClickListener(backClickListener);
		// 标题
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params3.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView titleTV = new TextView(getContext());
		title.addView(titleTV, params3);
		titleTV.setTextColor(0xffffffff);
		titleTV.setTextSize(16);
		titleTV.setText(R.string.wonderfulservicepage_recommendation);

		//webView
		LayoutParams params4 = null;
		if(hasAd){
			// With an ad, the web area height is the screen height minus screenWidth*300/720,
			// minus the 90-unit title, plus 190 units, with units scaled by Utils.getRealPixel. On
			// a 720-pixel-wide screen the middle term is exactly 300.
			params4 = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getScreenHeight() - (Utils.getScreenWidth() * (250 + 50) / 720) - Utils.getRealPixel(90) + Utils.getRealPixel(190));
		} else{
			params4 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		webContainer = new RelativeLayout(getContext());
		rootLayout.addView(webContainer, params4);
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		webView = new WebView(getContext());
		WebSettings webSettings = webView.getSettings();
		webSettings.setAppCachePath(getContext().getDir("ie_cache", Context.MODE_PRIVATE).getPath());
		// LOAD_NO_CACHE makes loads skip the cache and fetch from the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAppCacheEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationDatabasePath(getContext().getDir("gps_db", Context.MODE_PRIVATE).getPath());
		webSettings.setGeolocationEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setSaveFormData(true);
		// 20 * 1024 * 1024 = 20,971,520 bytes.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 20);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// This client is what routes clicked links to shouldOverrideUrlLoading.
		webView.setWebViewClient(webViewClient);
		webContainer.addView(webView, params5);

		//adContainer
		LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		adContainer = new RelativeLayout(getContext());
		// Starts hidden and is shown only when an ad bar exists and hasAd is true.
		adContainer.setVisibility(View.GONE);
		rootLayout.addView(adContainer, params6);
		if(bottomAdvBar != null){
			if(hasAd){
				if(adContainer != null){
					adContainer.addView(bottomAdvBar);
					adContainer.setVisibility(View.VISIBLE);
				}
			} else{
				adContainer.setVisibility(View.GONE);
				// The hidden container stays in rootLayout; only the fields are cleared.
				adContainer = null;
				bottomAdvBar = null;
			}
		}
	}

	private void loadRecommendPage(){
		if(NetWorkUtils.isNetworkAvailable(context)){
			// Loads the fallback base plus version and os_type; without a network only a toast is
			// shown and nothing loads.
			webView.loadUrl(RECOMMEND_URL_FALLBACK + Utils.getVersionName(context) + OS_TYPE_PARAM);
		} else{
			Toast.makeText(context, ChangeLanguageHelper.getString(R.string.specialsubjectpage_without_net), Toast.LENGTH_SHORT).show();
		}
	}

	// 初始化底部广告
	public void initBottomAdv(){
		bottomAdvBar = new BottomAdvBar(getContext());
		// The listener is set before init, so any report made during init can reach
		// adViewCallBack.
		bottomAdvBar.setOnCallBackListener(adViewCallBack);
		bottomAdvBar.init();
	}

	private void openOrDownloadApp(String appName){
		// findInstalledPackage returns openAppPackage or null. A non-null result means the package
		// is installed as a non-system app, so it is launched; null shows the download dialog for
		// openAppUrl.
		if(findInstalledPackage(context.getPackageManager()) != null){
			if(findInstalledPackage(context.getPackageManager()).equals(openAppPackage)){
				launchApp(openAppPackage);
			}
		} else{
			showDownloadAppDialog(openAppUrl, appName);
		}
	}

	private void showDownloadAppDialog(final String url, String name){
		final AlertDialog confirmDialog = new AlertDialog(getContext());
		confirmDialog.setMessageText(ChangeLanguageHelper.getString(R.string.dialog_download_for_free));
		// The title is the prefix string, then the app name, then the suffix string.
		confirmDialog.setTitleText(ChangeLanguageHelper.getString(R.string.dialog_download_or_not) + name + ChangeLanguageHelper.getString(R.string.dialog_to_phone));
		confirmDialog.addButton(ChangeLanguageHelper.getString(R.string.dialog_cancel), null);
		confirmDialog.addButton(ChangeLanguageHelper.getString(R.string.dialog_ok), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				// Any handler for the URL opens it; with none, ActivityNotFoundException is caught
				// and printed.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					AppSetsPage1.this.getContext().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		confirmDialog.show();
	}

	private void showDownloadPageDialog(final String url){
		final AlertDialog confirmDialog = new AlertDialog(getContext());
		confirmDialog.setMessageText(ChangeLanguageHelper.getString(R.string.dialog_download_for_free));
		// Same as showDownloadAppDialog but with a fixed title, used for openapp packages outside
		// the known list.
		confirmDialog.setTitleText(ChangeLanguageHelper.getString(R.string.dialog_download_to_phone));
		confirmDialog.addButton(ChangeLanguageHelper.getString(R.string.dialog_cancel), null);
		confirmDialog.addButton(ChangeLanguageHelper.getString(R.string.dialog_ok), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					AppSetsPage1.this.getContext().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		confirmDialog.show();
	}


	public String findInstalledPackage(PackageManager packageManager){
		try{
			// Linear scan of the installed packages. Only packages without FLAG_SYSTEM can match,
			// so a preinstalled system copy counts as absent. Any exception is logged and gives
			// null.
			List<PackageInfo> packages = packageManager.getInstalledPackages(0);
			for(int i = 0; i < packages.size(); i++){
				PackageInfo packageInfo = packages.get(i);
				if(((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
						&& packageInfo.packageName.equals(openAppPackage)){
					return openAppPackage;
				}
			}
		} catch(Exception e){
			Log.e("ContentValues", "===============获取应用包信息失败");
		}
		return null;
	}

	private void launchApp(String packageName){
		try{
			// getLaunchIntentForPackage yields null for a package with no launcher activity; the
			// startActivity failure that follows is caught like any other.
			Intent launchIntent = context.getPackageManager().
					getLaunchIntentForPackage(packageName);
			context.startActivity(launchIntent);
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * All IPage hooks here are empty: the void ones do nothing and each boolean one returns false.
	 */
	@Override
	public void onRestore(){

	}

	@Override
	public void onClose(){

	}

	@Override
	public boolean handleBack(){
		return false;
	}

	@Override
	public boolean onActivityStarted(){
		return false;
	}

	@Override
	public boolean onActivityResumed(){
		return false;
	}

	@Override
	public boolean onActivityPaused(){
		return false;
	}

	@Override
	public boolean onActivityStopped(){
		return false;
	}

	@Override
	public boolean onActivityDestroyed(){
		return false;
	}

	@Override
	public boolean onActivityResult_2(int i, int i1, Intent intent){
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int i, KeyEvent keyEvent){
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int i, KeyEvent keyEvent){
		return false;
	}

	/**
	 * Implemented by adViewCallBack and handed to BottomAdvBar, which reports through it whether
	 * an ad is shown.
	 */
	public interface AdViewCallBack{
		void onAdShowChanged(boolean hasAd);
	}
}
