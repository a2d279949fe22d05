/*
 * Hosts a web page inside the app with its own top bar, an offline error panel and a status
 * overlay, and connects page content to native actions. Each constructor calls loadPids, which
 * builds the views, configures the WebView and wires a JavascriptWebViewBridge. The bridge's
 * page-start, link-click and call callbacks lead into handleShareCommand, openApp and callHandler.
 * Command URLs are split by GetCmdStruct into a command name and key=value pairs, which
 * shareContent and the top-bar share button pass to ShareCore. The network is checked once at
 * construction, and the resulting networkAvailable flag gates loading and title updates;
 * onActivityResult_2, onBack, onPause and onClose relay host events to the share core, the file
 * chooser callback and the web history.
 */
package com.velrivex.common.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendbytag.ShareMorePage;
import com.velrivex.common.friendpage.OnSomethingClickListener;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ProtocolParams;
import com.velrivex.common.share.ShareCore;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.ImageButton;
import com.velrivex.ctrls.StatusTips;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Constant;
import com.garnefen.circle.PLog;
import com.garnefen.circle.TongJi;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewPage extends BasePage {
    /**
     * Request code sent with the file chooser intent in ChromeClient and matched in
     * onActivityResult_2 to hand the picked Uri back to the page.
     */
    public static final int FILECHOOSER_RESULTCODE = 1;
    public static final int QRCODESCAN_RESULTCODE = 2;
    public static final int CAMERA_RESULTCODE = 3;
    public static final int UPLOAD_RESULTCODE = 4;

    /**
     * Action name from the bridge that makes callHandler set an alarm from the h, m and text
     * fields of its JSON parameter.
     */
    public static final String ACTION_ALARM = "alarm";

	private static final int MSG_PAGE_TIMEOUT = 10;
	private static final int MSG_RETRY_LOAD = 11;

	private DnImg imageLoader = new DnImg();

	public static interface OnNavigateListener {
		public void onNavigate(String page_name);
	}

	/**
	 * One-shot listener: fireNavigateListener calls it once and then clears it, so later
	 * navigations are not reported unless it is set again.
	 */
	private OnNavigateListener navigateListener;

	private RelativeLayout topBar;
	private ImageView backButton;
	private ImageButton moreButton;
	private View closeButton;
	private TextView titleView;
	private WebView webView;
	private LinearLayout errorLayout;
	private ImageView errorIcon;
	private TextView errorText;
	private StatusTips statusTips;

	/**
	 * Set through setPopupPage; onClose releases the bridge and drops the WebView only when this
	 * is true.
	 */
	private boolean popupPage = false;
	/**
	 * Last title received while online; the share button prefers it as the share title and falls
	 * back to the share text when it is empty.
	 */
	String pageTitle;

	/**
	 * Replaced by ShareCore.getInstance when the share icon in the top bar is tapped, so later
	 * calls such as onActivityResult_2 go to that shared instance.
	 */
	ShareCore shareCore = new ShareCore(getContext());
	/**
	 * True when no share progress dialog is pending; shareContent clears it when it shows the
	 * dialog and onPause sets it back after dismissing, so a second share before a pause does not
	 * stack another dialog.
	 */
	boolean shareDialogReady = true;
	public ProgressDialog mProgressDialog;
	public ProgressDialog mShareDialog;
	String shareText;
	private String tempImagePath = Utils.getSdcardPath() + Constant.PATH_APPDATA +  "/webtemp.img";

	// upload
	public ValueCallback<Uri> mUploadMessage;


	/**
	 * Only written while the constructor runs; when false, loadUrl does not load anything and the
	 * chrome client does not overwrite the error title.
	 */
	private boolean networkAvailable = true;

	/**
	 * Set only by the close branch, so once a close request is under way, further taps on any top
	 * bar button are ignored.
	 */
	private boolean clickLocked = false;
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!clickLocked) {
				// closeButton is swapped by showTopBar, so this compares against whichever view
				// holds that role now; the share icon set in the non-2 branch has its own listener
				// and never reaches here.
				if(v == closeButton) {
					clickLocked = true;
					CommunityLayout.instance.closePopupPage(WebViewPage.this);
				} else if(v == backButton) {
					//统计---->个人消息管理页面
					if(titleView!=null && "消息管理".equals(titleView.getText())){
						// Records a statistic only when the current title is the message
						// management title.
						CircleShenCeStat.trackEventRes(R.string.社区设置_我的_社区设置_消息管理页面_点击返回);
					}
					((Activity)getContext()).onBackPressed();
				} else if(v == moreButton) {
					// With no arguments, callJs passes just the action name to the page's
					// _AppCallJSFunc, so the page draws its own menu.
					callJs("__showTopBarMenu", null);
				}
			}
		}
	};

	public WebViewPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// All three constructors build the same layout, so every view field set in loadPids is
		// ready once construction returns.
		loadPids(context);
	}

	public WebViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadPids(context);
	}

	public WebViewPage(Context context) {
		super(context);
		loadPids(context);
	}

	private JavascriptWebViewBridge jsBridge;

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void loadPids(Context context) {
		TongJi.trackEventById(R.integer.内置浏览器页);
		RelativeLayout.LayoutParams params;

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xFFFFFFFF);
		addView(layout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.custom_titlebar_height));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topBar = new RelativeLayout(context);
		topBar.setBackgroundResource(R.drawable.framework_top_bar_bg);
		layout.addView(topBar, params);
		// Hidden until showTopBar makes it visible, which the constructor does at the end.
		topBar.setVisibility(View.GONE);

		{
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			backButton = new ImageView(getContext());
			backButton.setImageResource(R.drawable.framework_back_normal);
			Utils.applyThemeFilter(context,backButton);
			backButton.setOnClickListener(clickListener);
			topBar.addView(backButton, params);
		}

		{
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			// This image close button is removed and replaced by the text close view when
			// showTopBar(2) runs at the end of construction.
			closeButton = new ImageButton(getContext());
			((ImageButton)closeButton).setButtonImage(R.drawable.framework_close_normal, R.drawable.framework_close_hover);
			closeButton.setOnClickListener(clickListener);
			topBar.addView(closeButton, params);
		}

		{
			// The title starts 500 scaled pixels wide; showTopBar(2) narrows it to 300 to leave
			// room for the side buttons.
			params = new RelativeLayout.LayoutParams(Utils.scaleWidthPx(500), LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			titleView = new TextView(context);
			titleView.setSingleLine();
			titleView.setTextColor(getResources().getColor(R.color.topbar_title_color));
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			titleView.setText("");
			titleView.setGravity(Gravity.CENTER);
			titleView.setEllipsize(TextUtils.TruncateAt.END);
			topBar.addView(titleView, params);
		}

		{
			errorLayout = new LinearLayout(context);
			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			errorLayout.setOrientation(LinearLayout.VERTICAL);
			errorLayout.setGravity(Gravity.CENTER);
			errorLayout.setBackgroundColor(0xfff0f0f0);
			// Shown in place of the WebView only when the network is unavailable at construction.
			errorLayout.setVisibility(View.GONE);
			layout.addView(errorLayout, params);
			{
				errorIcon = new ImageView(context);
				LinearLayout.LayoutParams errorIconParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				errorIcon.setImageResource(R.drawable.web_nonet_icon);
				errorLayout.addView(errorIcon, errorIconParams);
			}
			{
				errorText = new TextView(context);
				LinearLayout.LayoutParams errorTextParams = new LinearLayout.LayoutParams(Utils.scaleDp(230), LayoutParams.WRAP_CONTENT);
				errorText.setTextColor(0xff000000);
				errorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				errorText.setText("当前网络不可用请检查网络连接");
				errorText.setLineSpacing(Utils.scaleDp(20), 1.0f);
				errorLayout.addView(errorText, errorTextParams);
			}

		}


		{
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			statusTips = new StatusTips(context);
			// Added to the page itself rather than to the inner vertical layout, so it centers
			// over the web content instead of taking a row.
			addView(statusTips, params);
			statusTips.setVisibility(View.GONE);
		}

		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		{
			webView = new WebView(context);
			layout.addView(webView, params);

			// getDir creates the directory if needed, so the cache and database paths exist before
			// they are handed to the settings.
			String appCacheDir = context.getDir("webcache", 0).getPath();

			/*
             * Set application's cache directory
             */
			webView.getSettings().setAppCachePath(appCacheDir);

			/*
			 * Set cache size to 20 mb
			 */
			webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 20);
			/*
			 * Enabling Application Caches
			 */
			webView.getSettings().setAppCacheEnabled(true);
			/*
			 * Allow file access
			 */
			webView.getSettings().setAllowFileAccess(true);
			/*
			 * Enable Application Cache
			 */
			webView.getSettings().setAppCacheEnabled(true);
			webView.getSettings().setJavaScriptEnabled(true);
			/*
			 * Enable support for HTML5 DOM storage
			 */
			webView.getSettings().setDomStorageEnabled(true);
			/*
			 * Enable support for Geolocation
			 */
			webView.getSettings().setGeolocationEnabled(true);
			/*
			 * Set cache mode for both online / offline
			 */
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			// set database directory
			String databasePath = context.getDir("webdatabase", 0).getPath();
			webView.getSettings().setDatabasePath(databasePath);
			webView.getSettings().setDatabaseEnabled(true);
			webView.getSettings().setSaveFormData(true);
			webView.getSettings().setSavePassword(true);
			webView.getSettings().setUseWideViewPort(true);
			// The default user agent gets " circle/" plus the app version so pages can tell they
			// run inside this app; when appType is 2, a second " beautyCamera/" token is appended
			// after it.
			webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString()
                    + " circle/" + Utils.getVersionNameWithConfig(context));
            if(Community.appType == 2) {
                webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString()
                        + " beautyCamera/" + ProtocolParams.versionTag);
            }
			webView.requestFocus();

			jsBridge = new JavascriptWebViewBridge(context, webView);
			jsBridge.setCallHandler(callHandler);
			// The value this evaluation returns is forwarded to CircleShenCeStat.trackClick.
			jsBridge.evaluateJs("", new JavascriptWebViewBridge.GetJsValueListener() {
				@Override
				public void onResult(String value) {
					CircleShenCeStat.trackClick(value);
				}
			});
			jsBridge.setPageLoadListener(new JavascriptWebViewBridge.OnPageLoadListener() {
				@Override
				public void onPageFinished3(String s) {
					statusTips.setVisibility(GONE);
				}

				@Override
				public void onPageStarted2(String s) {
					// URLs in the circle scheme, in either capitalization, are treated as commands
					// rather than page loads, so status tips are left as they are.
					if(s.startsWith("Circle://") || s.startsWith("circle://")) {
						handleShareCommand(s);
					}
					else {
						clearStatusTips();
					}
				}
			});
			jsBridge.setOnLinkClickListener(new OnSomethingClickListener() {
				@Override
				public void onItemClick(View v, Object... obj) {
					// Only the first argument is used, and it must be the String command URL that
					// openApp parses.
					if (obj.length > 0) {
						String callback = (String)obj[0];
						openApp(callback);
					}
				}
			});
			// Page scripts reach the bridge under the name callApp; its call handler feeds
			// callHandler below.
			webView.addJavascriptInterface(jsBridge, "callApp");
			webView.setVerticalScrollBarEnabled(false);
			{
				webView.setWebChromeClient(new ChromeClient());
				webView.setDownloadListener(new DownloadListener() {
				    @Override
				    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
				    {
				            // The page does not save downloads itself; the URL goes to whatever
				            // app handles ACTION_VIEW, and a missing handler is only logged.
				            Uri uri = Uri.parse(url);
				            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				            try {
				            	getContext().startActivity(intent);
				            } catch (ActivityNotFoundException e) {
				            	e.printStackTrace();
				            }
				    }
				});
			}
		}

		// Type 2 selects the layout with the text close view and the hidden more button.
		showTopBar(2);
		// Checked once: if offline, the WebView is hidden behind the error panel, the title reads
		// as a network error, and networkAvailable is not set back to true anywhere in this class.
		if(!Utils.isNetworkAvailable(getContext())) {
			networkAvailable = false;
			webView.setVisibility(GONE);
			errorLayout.setVisibility(VISIBLE);
			titleView.setText("网络错误");
		}
		applyTheme();
	}

	/**
	 * Theme colors replace the top bar background and title color only when Utils reports a
	 * community color E.
	 */
	private void applyTheme(){
		Utils.applyThemeFilter(getContext(),backButton);
		if(Utils.hasCommunityColorE()){
			topBar.setBackgroundColor(Utils.getCommunityColorE());
			titleView.setTextColor(Utils.getCommunityColorF());
			Utils.applyColorFilterF(getContext(),backButton);
		}
	}

    public void setPidShence(int pid){
        setCurPidShence(pid);
    }

	/**
	 * Launches an installed app named by the command, or opens its download URL when the app is
	 * not installed.
	 */
	private void openApp(String command) {
		CmdStruct cmd = GetCmdStruct(command);
		if(cmd != null && cmd.command != null) {
			// Needs at least one parameter; items that do not split into exactly two parts on "="
			// are skipped, so a value that itself contains "=" is dropped.
			if("openapp".equals(cmd.command) && cmd.params.length > 0){
				String pkg = "";
				String appurl = "";
				for(int i = 0; i < cmd.params.length; i++) {
					String[] params = cmd.params[i].split("=");
					if(params.length == 2) {
						if("pkgname".equals(params[0])){
							pkg = params[1];
						}

						if("appurl".equals(params[0])){
							appurl = params[1];
						}
					}
				}

				try {
					pkg = java.net.URLDecoder.decode(pkg, "UTF-8");
				} catch(Exception e) {
					e.printStackTrace();
				}

				// getLaunchIntentForPackage returns null when no installed package of that name
				// has a launch activity, which sends control to the download branch.
				Intent intent = ((Activity)getContext()).getPackageManager().getLaunchIntentForPackage(pkg);

				if(null != intent) {
					((Activity)getContext()).startActivity(intent);
				} else {
					toDownLoadApp(getContext(), appurl);
				}
			}
		}
	}

	/**
	 * 处理webview中的命令
	 * @param command url命令
	 */
	protected void handleShareCommand(String command) {
		CmdStruct cmd = GetCmdStruct(command);
		if(cmd != null && cmd.command != null) {
			if(cmd.command.equals("action_share")) {
				ArrayList<String> params = new ArrayList<String>();
				if(cmd.params != null) {
					for(int i=0;i<cmd.params.length;i++) {
						params.add(cmd.params[i]);
					}
				}

				if(params.size() > 0) {
					String shareplatform = "";
					String sharetxt = "";
					String sharelink = "";
					String shareimg = "";
					String weixinuser = "";
					String tj_id = null;
					for(int i=0;i<params.size();i++) {
						String[] paramItem = params.get(i).split("=");
						// Pairs that are not exactly key=value are dropped, unknown keys are
						// ignored, and a repeated key keeps its last value.
						if(paramItem.length == 2) {
							if(paramItem[0].equals("shareplatform") ) {
								shareplatform = paramItem[1];
							} else if(paramItem[0].equals("sharetxt")){
								sharetxt = paramItem[1];
							} else if(paramItem[0].equals("sharelink")){
								sharelink = paramItem[1];
							} else if(paramItem[0].equals("shareimg")){
								shareimg = paramItem[1];
							} else if(paramItem[0].equals("weixinuser")) {
								weixinuser = paramItem[1];
							} else if(paramItem[0].equals("tj_id")) {
								tj_id = paramItem[1];
							}
						}
					}
					// In the earlier example, "weixin" with weixinuser=1 becomes "weixinuser",
					// which shareContent sends through the WeiXin share with its last flag true.
					if(shareplatform.equals("weixin") && weixinuser.equals("1")) {
						shareplatform = "weixinuser";
					}
					shareContent(shareplatform, sharetxt, shareimg, sharelink, tj_id);
				}
			}
		}
	}

	public static CmdStruct GetCmdStruct(String originCmd) {
		CmdStruct cmd = null;
		if(originCmd != null ) {
			String command = null;
			String[] params = null;

			int starts = originCmd.indexOf("://");
			if(starts > -1) {
				// Searching from starts + 3 skips the "//" of the separator, so that slash cannot
				// match "/?".
				int end = originCmd.indexOf("/?", starts + 3);
				if(end > -1) {
					command = originCmd.substring(starts + 3, end);
					// Points at the "?" so the query search below finds it at once.
					starts = end + 1;
				} else {
					command = originCmd.substring(0, starts);
					starts += 3;
				}
			}

			{
				// Without "://", starts is -1, which indexOf treats as 0, so "x?a=1" still gives
				// params ["a=1"]. With neither "://" nor "?", starts stays -1 and params stays
				// null. With "://" but no "?", the rest after the separator becomes the params.
				int query = originCmd.indexOf("?", starts);
				if(query > -1) {
					starts = query + 1;
				}
				// When "?" is the last character, e.g. "x?", starts equals the length, so params
				// stays null rather than holding one empty string.
				if(starts > -1 && starts < originCmd.length()) {
					String p = originCmd.substring(starts);
					if(p != null) {
						params = p.split("&");
					}
				}
			}

			{
				cmd = new CmdStruct();
				cmd.command = command;
				cmd.params = params;
			}
		}
		return cmd;
	}

	public static class CmdStruct {
		public String command;
		public String[] params;
	}

	/**
	 * Decodes the text, image and link and records the tj_id event. It then downloads the image at
	 * size 150 and shares from the load callback. If the decoded image is empty, the loader never
	 * starts and nothing is shared.
	 */
	private void shareContent(String type, String txt, String img, String link, String tj_id) {
		txt = txt != null ? URLDecoder.decode(txt) : "";
		img = URLDecoder.decode(img);
		link = URLDecoder.decode(link);

		TongJi.trackEvent(tj_id);
		final String imgUrl = img;
		final boolean isSina = "sina".equals(type);
		final boolean isQzone = "qqzone".equals(type);
		final boolean isQQ = "qq".equals(type);
		final boolean isWeiChat = "weixin".equals(type);
		final boolean isWeiChatUser = "weixinuser".equals(type);
		final String platform = type;
		final String linkCopy = link;
		final String textCopy = txt;
		DnImg img_loader = new DnImg();
		if(img != null && img.length() > 0) {
			// Shows the progress dialog only when none is pending; onPause dismisses it and resets
			// the flag.
			if(shareDialogReady) {
				mShareDialog = new ProgressDialog(getContext());
				mShareDialog.setMessage("加载分享界面...");
				mShareDialog.setCancelable(true);
				mShareDialog.show();
				shareDialogReady = false;
			}

			img_loader.load(img, 150, new DnImg.OnDnImgListener() {

				@Override
				public void onProgress(String url, int loaded, int total) {
				}

				@Override
				public void onLoaded(String url, String dn_url, Bitmap bmp) {
					if (isSina) {
						// The sina branch passes its text through the static
						// ShareCore.TOPIC_TAGLINES slot 0, and the image as a JPEG saved from the
						// bitmap, instead of through arguments.
						ShareCore.TOPIC_TAGLINES[0] = textCopy + " " + linkCopy;
						String path = Utils.saveJpgWithTime(bmp);
						shareCore.startWeiboShare("", path, 0, null);
					} else if (isQzone) {
						shareCore.shareToQzone(textCopy + " " + linkCopy, "来自在一起分享",imgUrl,linkCopy);
					} else if (isQQ) {
						shareCore.shareWebpageToQQ(textCopy + " " + linkCopy, "来自在一起分享",imgUrl,linkCopy);
					} else if (isWeiChat) {
						shareCore.shareWebpageToWeiXin(bmp, linkCopy, textCopy + " " + linkCopy, "来自在一起分享",false);
					} else if (isWeiChatUser) {
						shareCore.shareWebpageToWeiXin(bmp, linkCopy, textCopy + " " + linkCopy, "来自在一起分享",true);
					}
				}

			});
		}
	}

	/**
	 * 显示标题栏的类型
	 * @param type 2:带关闭与更多按钮，其他:带分享按钮
	 */
	public void showTopBar(int type) {
		topBar.setVisibility(View.VISIBLE);

		// Both branches first remove the current close and more views, so calling showTopBar again
		// swaps the layout instead of stacking buttons; if removal throws, the page is closed.
		if(type == 2) {
			try {
				topBar.removeView(closeButton);
                if(moreButton != null) {
                    topBar.removeView(moreButton);
                    moreButton = null;
                }
			} catch(Exception e) {
                moreButton = null;
				closeButton = null;
				CommunityLayout.instance.closePopupPage(this);
			}
			// Narrowed to leave room for the 100-pixel close slot and the more button.
			titleView.getLayoutParams().width = Utils.scaleWidthPx(300);
			RelativeLayout.LayoutParams params_save = new RelativeLayout.LayoutParams(Utils.scaleWidthPx(100), LayoutParams.MATCH_PARENT);
			params_save.addRule(RelativeLayout.CENTER_VERTICAL);
			params_save.addRule(RelativeLayout.RIGHT_OF, 1);
			TextView tv_remove = new TextView(getContext());
			tv_remove.setText("关闭");
			tv_remove.setGravity(Gravity.CENTER);
			tv_remove.setVisibility(GONE);
			tv_remove.setTextColor(0xff333333);
			tv_remove.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			topBar.addView(tv_remove, params_save);
			tv_remove.setOnClickListener(clickListener);
			// The text view becomes closeButton, so clickListener's close branch handles it; it
			// starts hidden.
			closeButton = tv_remove;

            //更多按钮
            RelativeLayout.LayoutParams params_more = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params_more.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params_more.addRule(RelativeLayout.CENTER_VERTICAL);
            moreButton = new ImageButton(getContext());
            // Starts hidden; when shown, tapping it asks the page to draw its own menu through
            // callJs.
            moreButton.setVisibility(GONE);
            moreButton.setButtonImage(R.drawable.webview_morebtn_normal, R.drawable.webview_morebtn_press);
            moreButton.setOnClickListener(clickListener);
            topBar.addView(moreButton, params_more);

		} else {
			try {
				topBar.removeView(closeButton);
                if(moreButton != null) {
                    topBar.removeView(moreButton);
                    moreButton = null;
                }
			} catch(Exception e) {
				closeButton = null;
                moreButton = null;
				CommunityLayout.instance.closePopupPage(this);
			}

			RelativeLayout.LayoutParams params_save = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params_save.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params_save.addRule(RelativeLayout.CENTER_VERTICAL);
			// In this layout the right-hand slot holds a share icon with its own listener, so
			// clickListener never sees it.
			closeButton = new ImageView(getContext());
			((ImageView) closeButton).setImageResource(R.drawable.activity_share_icon_selector);
			closeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PageDataInfo.ShareInfo2 shareInfo = new PageDataInfo.ShareInfo2();
                    // Picks an icon and a default text for each Community.appType; a shareText
                    // already set is kept.
                    if(Community.appType == 2){
                        shareIcon = BitmapFactory.decodeResource(getResources(), R.drawable.beauty_share_icon);
                        if(TextUtils.isEmpty(shareText)){
                            shareText = "#美人相机# 发现个性的世界很精彩。阅读全文：";
                        }
                    }else if(Community.appType == 3){
                        shareIcon = BitmapFactory.decodeResource(getResources(), R.drawable.jane_share_icon);
                        if(TextUtils.isEmpty(shareText)){
                            shareText = "用#简拼#拼照片，还能拼视频哦！阅读全文：";
                        }
                    }else if(Community.appType == 5) {
                        shareIcon = BitmapFactory.decodeResource(getResources(), R.drawable.complex_share_icon);
                        if(TextUtils.isEmpty(shareText)){
                            shareText = "用#合成器#拼照片！阅读全文：";
                        }
                    }else{
                        shareIcon = BitmapFactory.decodeResource(getResources(), R.drawable.circle_share_icon);
                        if(TextUtils.isEmpty(shareText)){
                            shareText = "#我最好的作品就是我的生活# 打破你原有的社交圈，开启另一个新世界。阅读全文：";
                        }
                    }
                    // Scaled to 150 and saved to a temp JPEG whose path becomes shareDesc; the
                    // bitmap stays in shareIcon for the callbacks and is recycled in onClose.
                    shareIcon = Utils.scaleBitmap(shareIcon,150);
					String imgDesc = Utils.saveShareTempJpg(shareIcon);
					shareInfo.shareTag = shareText;
					shareInfo.shareExtra = shareText;
					shareInfo.shareFooter = TextUtils.isEmpty(pageTitle) ? shareText : pageTitle;// title
					shareInfo.shareText = shareText;// desc
					// As the inline notes say, shareImage carries the page URL and shareDesc the
					// saved icon path; each share callback below reads them that way.
					shareInfo.shareImage = pageUrl;// url
					shareInfo.shareDesc = imgDesc;//icon


					// The shared ShareCore instance replaces the field, so onActivityResult_2
					// forwards results to the same object that starts these shares.
					shareCore = ShareCore.getInstance(getContext());
					shareCore.setShareSource(7);
					IPage tmpPage = PageLoader.createPage(1280187, getContext());
					tmpPage.callMethod("setInfo", shareInfo);
					CommunityLayout.instance.showPopupWith(tmpPage, false, false);
					// The popup page reports the chosen target through this listener; the weixin
					// friend and friend circle targets both go through shareWith and differ only
					// in the last flag.
					tmpPage.callMethod("ToShareAndBack", new ShareMorePage.ShareToListener() {
						@Override
						public void shareToWeixinFriend() {
							shareWith(shareIcon,shareInfo.shareImage,shareInfo.shareText,shareInfo.shareFooter,true);
						}

						@Override
						public void shareToWeibo() {
							// startWeiboShare reads its title, description and tagline from the
							// static ShareCore arrays at index 2, matching the 2 passed to it.
							ShareCore.TOPIC_TITLES[2] = shareInfo.shareFooter;
							ShareCore.TOPIC_DESCRIPTIONS[2] = shareInfo.shareText;
							ShareCore.TOPIC_TAGLINES[2] = "#" + shareInfo.shareExtra + "#" + shareInfo.shareTag;
							shareCore.startWeiboShare(shareInfo.shareImage, "", 2, shareIcon);
						}

						@Override
						public void shareToQzone() {
							shareCore.shareToQzone(shareInfo.shareText, shareInfo.shareFooter, shareInfo.shareDesc, shareInfo.shareImage);
						}

						@Override
						public void shareToQqFriend() {
							shareCore.shareWebpageToQQ(shareInfo.shareText,shareInfo.shareFooter,shareInfo.shareDesc,shareInfo.shareImage);
						}

						@Override
						public void shareToFriendCircle() {
							shareWith(shareIcon,shareInfo.shareImage,shareInfo.shareText,shareInfo.shareFooter,false);
						}

						@Override
						public void onDismiss() {

						}
					});
				}
			});
			// Tinted like the back button so it follows the same theme as applyTheme.
			Utils.applyThemeFilter(getContext(),(ImageView) closeButton);
			if(Utils.hasCommunityColorE()) {
				Utils.applyColorFilterF(getContext(), (ImageView) closeButton);
			}
			topBar.addView(closeButton, params_save);
		}
	}
	/**
	 * Kept across shares for the share callbacks; recycled and cleared in onClose.
	 */
	Bitmap shareIcon;
	/**
	 * Records only URLs passed to loadUrl that start with "http", so it holds the last such
	 * request, and the share button sends it.
	 */
	String pageUrl;

	private void shareWith(Bitmap iconBitmap,String url,String title,String desc,boolean isWeixinUser) {
		shareCore.shareWebpageToWeiXin(iconBitmap, url, title, desc, isWeixinUser);
	}

	private void clearStatusTips() {
		statusTips.reset();
	}

	public void setPopupPage(boolean v) {
		popupPage = v;
	}

	/**
	 * Decodes the URL as UTF-8 and opens it with ACTION_VIEW; any exception, such as no app to
	 * handle it, is swallowed. The context must be an Activity.
	 */
	public void toDownLoadApp(Context context, String url) {
		Uri uri = null;
		try {
			uri = Uri.parse(java.net.URLDecoder.decode(url, "UTF-8"));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			((Activity)context).startActivity(intent);
		} catch(Exception e) {
		}
	}

	public void loadUrl(String url) {
		PLog.log("loadUrl:"+url);

			// The "http" prefix covers https too; other schemes, such as javascript: calls, leave
			// pageUrl unchanged.
			if(url!=null && url.startsWith("http")){
				pageUrl = url;
			}
		// When the page started offline, nothing loads and the error panel stays up.
		if(webView!=null && networkAvailable){

			webView.loadUrl(url);
		}
	}

	public void loadUrl(String url, String title) {
		PLog.log("loadUrl:"+url);
		if(url!=null && url.startsWith("http")){
			pageUrl = url;
		}
		if(webView!=null && networkAvailable) {
			webView.loadUrl(url);
		} else {
			// Offline, the given title replaces the network error title; online, the page's own
			// title arrives later through onReceivedTitle.
			titleView.setText(title);
		}
	}





	private void fireNavigateListener(String url) {
		if(navigateListener!=null) {
			navigateListener.onNavigate(url);
			navigateListener = null;
		}
	}


	/**
	 * 调用页面中的JS函数
	 *
	 * @param action JS函数名
	 * @param argc 参数，字符串值会加上引号
	 */
	public void callJs(String action, Map<String, Object> argc) {
		// Builds a JavaScript object literal from the map in its iteration order. Strings are
		// quoted, with backslashes and single quotes escaped, and other values use their string
		// form. e.g. action "m" with id "a'b" and n 3 gives
		// javascript:_AppCallJSFunc('m',{id:'a\'b',n:3}); a null or empty map passes only the
		// action.
		String params = "";
		if(argc!=null) {
			for(Map.Entry<String, Object> e : argc.entrySet()) {
				if(params.length() > 0) {
					params += ",";
				}
				Object kv = e.getValue();
				String kv_val = "" + e.getValue();
				if(kv instanceof String) {
					// Backslashes are escaped first so the backslashes added before quotes are not
					// doubled again.
					kv_val = "'" + kv_val.replace("\\", "\\\\").replace("'", "\\'") + "'";
				}
				params += e.getKey() + ":" + kv_val;
			}
		}
		String js = "";
		if(params.length() > 0) {
			js = "javascript:_AppCallJSFunc('" + action + "',{" + params + "});";
		} else {
			js = "javascript:_AppCallJSFunc('" + action + "');";
		}
		PLog.log("callJs:"+js);
		// Runs inside the current page through a javascript: URL rather than navigating away.
		webView.loadUrl(js);
	}

	public void logOut() {
		callJs("web_logout", null);
	}

	public void clearHistory() {
		if(webView!=null) {
			webView.clearHistory();
		}
	}

	@Override
	public void onRestore() {
	}

	@Override
	public void onPause() {
		// Dismisses the share progress dialog shown by shareContent and re-arms the flag for the
		// next share.
		if(mShareDialog!=null && !shareDialogReady){
			mShareDialog.dismiss();
			shareDialogReady = true;
		}
		super.onPause();
	}

	private boolean backHandled = false;

	@Override
	public boolean onBack() {
		boolean handled = false;
		// Web history goes first; returning false lets the host handle back when there is nothing
		// to go back to.
		if(webView!=null && webView.canGoBack()) {
			webView.goBack();
			handled = true;
		} else {
			backHandled = false;
		}
		return handled;
	}

	@Override
	public boolean onActivityResult_2(int requestCode,int resultCode, Intent data) {
		boolean handled = false;
		// Every result goes to the share core first, so share results are handled whatever the
		// request code.
		shareCore.onActivityResult(requestCode,resultCode,data);
		if(requestCode == FILECHOOSER_RESULTCODE && mUploadMessage!=null) {
			// A canceled pick or missing data yields null, which is still delivered so the page
			// gets an answer; the callback is then cleared so each request is answered once.
			Uri result = data == null || resultCode != Activity.RESULT_OK ? null
					: data.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
			handled = true;
		}

		return handled;
	}

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent keyEvent) {
        return false;
    }

	@Override
	public void onClose() {
		super.onClose();

        // Frees the share icon kept for the share callbacks.
        if(shareIcon != null){
            shareIcon.recycle();
            shareIcon = null;
        }

		// Only popup pages release the bridge and drop the WebView; other pages keep theirs.
		if(webView!=null && popupPage) {


			jsBridge.release();
			webView = null;

		}
		Utils.hideKeyboardContext(getContext());
	}



	// JS 调用的回调 id 与参数
	private HashMap<String, String> callResults = new HashMap<String, String>();
	private HashMap<String, JSONObject> callParams = new HashMap<String, JSONObject>();
	private JavascriptWebViewBridge.CallHandler callHandler = new JavascriptWebViewBridge.CallHandler() {
		@Override
		public void handle(String action, JSONObject param, String callId) {
			PLog.log(action);
			// Each action keeps only its latest call id and parameters, so a repeated call
			// replaces the earlier entry.
			callResults.put(action, callId);
			callParams.put(action, param);
			if(action.equals(ACTION_ALARM)) {
				try {
					int h = 0;
					// A missing h, m or text falls back to 0, 0 or empty text; a value that cannot
					// be read as the needed type throws JSONException, which is logged, and no
					// alarm is set.
					if(param.has("h")) h = param.getInt("h");
					int m = 0;
					if(param.has("m"))m = param.getInt("m");
					String text = "";
					if(param.has("text")) text = param.getString("text");
					Utils.setAlarm(text, h, m, getContext());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Mirrors the page title into the top bar and answers alert and confirm with native dialogs;
	 * prompt, before-unload and timeout are only logged before the default handling.
	 */
	private class ChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// Offline, the network error title set in the constructor is kept instead of the page
			// title.
			if(titleView!=null && networkAvailable) {
				titleView.setText(title);
				pageTitle = title;
			}
			super.onReceivedTitle(view, title);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// Returning true makes the page wait until the dialog answers: the positive button
			// confirms and cancelling the dialog cancels.
			AlertDialog aldDialog = new AlertDialog.Builder(getContext()).create();
			aldDialog.setTitle("提示");
			aldDialog.setMessage(message);
			aldDialog.setButton(AlertDialog.BUTTON_POSITIVE, getContext().getString(R.string.ensure),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					});
			aldDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			});
			aldDialog.show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
								   final JsResult result) {
			PLog.log("onJsConfirm:"+message);
			// Same pattern as onJsAlert plus a negative button; the negative button and dismissing
			// the dialog both cancel.
			AlertDialog aldDialog = new AlertDialog.Builder(getContext()).create();
			aldDialog.setTitle("提示");
			aldDialog.setMessage(message);
			aldDialog.setButton(AlertDialog.BUTTON_POSITIVE, getContext().getString(R.string.ensure),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					});
			aldDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					});
			aldDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			});
			aldDialog.show();
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			PLog.log("onJsPrompt:"+message);
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
			PLog.log("onJsBeforeUnload:"+message);
			return super.onJsBeforeUnload(view, url, message, result);
		}

		@Override
		public boolean onJsTimeout() {
			PLog.log("onJsTimeout");
			return super.onJsTimeout();
		}


		/**
		 * Stores the callback for onActivityResult_2 and starts an image chooser with
		 * FILECHOOSER_RESULTCODE; a newer call replaces a callback that has not been answered.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			PLog.log("openFileChooser");
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			((Activity)getContext()).startActivityForResult(
					Intent.createChooser(i, "File Chooser"),
					FILECHOOSER_RESULTCODE);

		}

		/**
		 * Same as the first variant but uses the page's accept type as the MIME filter.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
									String acceptType) {
			PLog.log("openFileChooser:"+acceptType);
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType(acceptType);
			((Activity)getContext()).startActivityForResult(
					Intent.createChooser(i, "File Chooser"),
					FILECHOOSER_RESULTCODE);
		}

		/**
		 * The capture value is not read; this behaves like the two-argument variant.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
									String acceptType, String capture) {
			PLog.log("openFileChooser:"+acceptType);
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType(acceptType);
			((Activity)getContext()).startActivityForResult(
					Intent.createChooser(i, "File Chooser"),
					FILECHOOSER_RESULTCODE);
		}

	}

}
