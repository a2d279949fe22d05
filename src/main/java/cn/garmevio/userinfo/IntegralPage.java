package cn.garmevio.userinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.api.jane.login.LoginBiz;
import cn.garmevio.browser.BrowserPage;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.config.Configure;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.getJson.TokenInfo;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.common.util.DownloadUtils;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.page.base.SimpleAnimFrameLayoutPage;
import cn.garmevio.jane.share.ShareManager;
import cn.garmevio.pageAbout.PhoneTools;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageTimeline.UserSettingPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.NetState;
import cn.garmevio.userinfo.login.BindCallback;
import cn.garmevio.userinfo.login.RegisterLoginPage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能：积分首页
 */
public class IntegralPage extends SimpleAnimFrameLayoutPage {
	private static final String TAG = "IntegralPage";

	// 动作交互地址
	private static final String ACTION_MODEL_URL = "jane://action_model/?";              // 去模版首页，或者二级分页
	/**
	 * All links are matched with String.contains, so a prefix may appear anywhere in the clicked
	 * URL; prefixes ending in '?' carry query parameters that parseUrlParams reads.
	 */
	private static final String ACTION_AD_INDEX_URL = "jane://action_ad_index/?";        // 去首页上的具体广告
	private static final String ACTION_EXTERNAL_WEB_URL = "jane://action_externalWeb/?"; // 用外部浏览器打开
	private static final String ACTION_INSIDE_WEB_URL = "jane://action_insideWeb/?";     // 跳转到自定义的内页地址
	private static final String ACTION_CLOUD_ALBUM_URL = "jane://action_cloudAlbum/";    // 美人通行证+云相册
	private static final String ACTION_USER_CENTER_URL = "jane://action_userCenter/";    // 编辑资料
	private static final String ACTION_FEEDBACK_URL = "jane://action_feedback/";         // APP反馈
	private static final String ACTION_FEEDBACK_URL_ALT = "jane://action_feedback/";     // 与反馈地址相同
	private static final String ACTION_BUSINESS_URL = "jane://action_Business/?";
	private static final String ACTION_CHANGE_CREDIT_URL = "jane://action_changeCredit/?";// 积分数变化通知原生层
	private static final String ACTION_TJ_URL = "jane://action_tj/?";        			// 统计地址

	private static final String ACTION_SHARE_URL = "jane://action_share/?"; // 分享到微信, QQ, 新浪
	private static final String PLATFORM_WEIXIN = "weixin";
	private static final String PLATFORM_SINA = "sina";
	private static final String PLATFORM_QQZONE = "qqzone";

	private static final String KEY_SHARE_PLATFORM = "shareplatform"; // 1、分享平台参数：weixin对应微信，sina对应新浪微博
	private static final String KEY_SHARE_TXT = "sharetxt";           // 2、分享文字评论内容
	private static final String KEY_SHARE_IMG = "shareimg";           // 3、分享内容图片
	private static final String KEY_SHARE_LINK = "sharelink";         // 4、分享链接地址
	private static final String KEY_WEIXIN_USER = "weixinuser";       // 5、微信用户（仅微信分享）

	private String sharePlatform;
	private String weixinUser; // 只有微信分享有这个参数，用来区分朋友圈还是好友
	private String shareText;
	private String shareImgUrl;
	private String shareLink;
	/**
	 * Set by getSharePlatformType: weixin gives 10001 when weixinuser is "0" and 10000 otherwise,
	 * sina gives 1005, qqzone gives 10004, and anything else stays -1.
	 */
	private int sharePlatformType = -1;

	private ShareManager shareManager;
	/**
	 * Bound to the looper of the thread that constructs the page; the share worker thread posts
	 * its ShareManager setup through it.
	 */
	private Handler handler = new Handler();

	private TextView titleView;
	/**
	 * Background supplied by setPageData; the cloud album action also hands it on as that page's
	 * background.
	 */
	private Bitmap pageBitmap;
	/**
	 * Kept so onRestore can reload the same address after connectivity returns.
	 */
	private String pageUrl;

	// 其他页面会引用Bitmap，此时关闭界面不要回收
	private boolean shouldRecycleBitmap = true;
	/**
	 * False when the page was built offline, in which case webView is null; back handling and
	 * reloads check it.
	 */
	private boolean networkAvailable = true;

	private ImageButton backButton;
	private ImageButton infoButton;
	private WebView webView;
	/**
	 * Cast to Activity in openBrowserPage for screen capture, so the page must be created with an
	 * Activity context.
	 */
	private Context pageContext;

	/**
	 * init runs here, so points and the layout are set up before setPageData supplies the URL.
	 */
	public IntegralPage(Context context) {
		super(context);
		pageContext = context;
		this.init();
	}

	/**
	 * A null bitmap falls back to a solid colour. When offline, the URL is only stored, for
	 * onRestore to load later.
	 */
	public void setPageData(Bitmap backgroundBitmap, String url) {
		if (backgroundBitmap != null) {
			pageBitmap = backgroundBitmap;
			this.setBackgroundDrawable(Utils.bitmapToDrawable(pageBitmap));
		} else {
			this.setBackgroundColor(0xFF6E665E);
		}
		pageUrl = url;
		if (networkAvailable && webView != null) {
			webView.loadUrl(url);
		}
	}

	/**
	 * Awards the points action reported for the installed app before building views, then starts
	 * the page-time statistic that onClose ends with the same label.
	 */
	private void init() {
		// 已安装应用对应的积分动作
		String action = LoginBiz.getInstalledCredit(pageContext, "cn.garmevio.jane");
		UserIntegralManager.getInstance(pageContext).addIntegralForAction(action);

		initView();
		ThirdStatistics.onPageStart(pageContext, "积分首页");
	}

	private void initView() {
		// Connectivity is checked only here; the offline layout has no web view, so webView stays
		// null for the page's lifetime.
		if (NetState.isConnected(pageContext)) {
			networkAvailable = true;
			View view = inflate(pageContext, R.layout.integral_page_layout, null);
			this.addView(view);
			// 标题
			titleView = (TextView) findViewById(R.id.integral_page_tv_title);
			// 信息按钮
			infoButton = (ImageButton) findViewById(R.id.integral_page_ib_info);
			infoButton.setOnClickListener(clickListener);

			// webView
			webView = (WebView) findViewById(R.id.integral_page_web_view);
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);

			final ProgressBar progressBar = (ProgressBar) findViewById(R.id.integral_page_pb);
			progressBar.setMax(100);
			webView.setWebChromeClient(new WebChromeClient() {
				//加载url后获取网页title
				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					titleView.setText(title);
				}

				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// With a max of 100, values 0 to 99 show progress and 100 hides the bar.
					if (newProgress == 100) {
						progressBar.setVisibility(GONE);
					} else {
						progressBar.setVisibility(VISIBLE);
						progressBar.setProgress(newProgress);
					}
				}
			});
			webView.setWebViewClient(new WebViewClient() {
				//加载url后获取网页title
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					titleView.setText(view.getTitle());
				}

				// Returns true for each recognised action, so the WebView never tries to load the
				// custom scheme; unmatched URLs go to the default handling. Branches are tested in
				// order and the first contains match wins.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Log.d(TAG, "shouldOverrideUrlLoading: the url -> " + url);
					if (url != null) {
						// 统计页面
						if (url.contains(ACTION_TJ_URL)) {
							// A missing id gives null to TongJi.setCurrentPage.
							LinkedHashMap<String, String> params = parseUrlParams(url);
							String tjString = params.get("id");
							TongJi.setCurrentPage(tjString);
							return true;
						}

						// 去模版首页，或者二级分页
						if (url.contains(ACTION_MODEL_URL)) {
							String indexString = parseUrlParams(url).get("index");
							String templateIdString = parseUrlParams(url).get("templateId");
							// Both default to 0; spaces are stripped before parsing, so " 3 "
							// becomes 3. Both parses share one try, so an unparsable index also
							// leaves templateId at 0.
							int index = 0;
							int templateId = 0;
							try {
								if (!TextUtils.isEmpty(indexString)) {
									index = Integer.parseInt(indexString.trim().replace(" ", ""));
								}
								if (!TextUtils.isEmpty(templateIdString)) {
									templateId = Integer.parseInt(templateIdString.trim().replace(" ", ""));
								}
							} catch (Exception ignored) {
							}
							Log.d(TAG, "shouldOverrideUrlLoading: the model index -> " + index);
							Log.d(TAG, "shouldOverrideUrlLoading: the model templateId -> " + templateId);

							// 如果templateId不存在，就打开首页
							TemplatePreview templatePreview = TemplateManager.getTemplateOrRelated(String.valueOf(templateId));
							if (templateId > 0 && templatePreview != null) {
								Log.d(TAG, "templatePreview.isVertical() = " + templatePreview.isVertical());
								if (templatePreview.getType() != -1 && templatePreview.getType() != -2) {
									MainActivity.instance.showMaterialRepo(templatePreview, templatePreview.getTheme(), 0, null, null, false);
								} else {
									MainActivity.instance.showTemplateList(templatePreview, templatePreview.getTheme(), 0, null, false, index);
								}
							} else {
								MainActivity.instance.showMainPageIndex(index);
								MainActivity.instance.clearAllPages();
							}
							return true;
						} else if (url.contains(ACTION_AD_INDEX_URL)) {// 去首页上的具体广告
							// getUrlParam returns the whole decoded tail after "position=", so
							// text up to the first '&' is used: "position=2&x=1" gives "2&x=1",
							// then 2. A missing value gives "", which fails parsing and leaves 0.
							String positionString = getUrlParam(url, "position");
							int position = 0;
							try {
								int end = positionString.indexOf('&');
								position = Integer.parseInt((end >= 0 ? positionString.substring(0, end) : positionString).trim());
							} catch (NumberFormatException ignored) {
							}
							Log.d(TAG, "shouldOverrideUrlLoading: the index ad position -> " + position);
							MainActivity.instance.showMainPageIndex(position);
							MainActivity.instance.clearAllPages();
							return true;
						} else if (url.contains(ACTION_EXTERNAL_WEB_URL)) {// 到外网
							// Points for a non-empty actionId are awarded before the browser is
							// launched.
							LinkedHashMap<String, String> params = parseUrlParams(url);
							String openUrl = params.get("openURL");
							Log.d(TAG, "shouldOverrideUrlLoading: the external url -> " + (openUrl == null ? "null" : openUrl));
							String actionId = params.get("actionId");
							if (actionId != null && !actionId.isEmpty()) {
								UserIntegralManager.getInstance(pageContext).addIntegralForAction(actionId);
							}
							openExternalBrowser(openUrl);
							return true;
						} else if (url.contains(ACTION_INSIDE_WEB_URL)) {// 到自定义的内页，并可增加积分
							// Awards points first, then opens the address in an in-app BrowserPage
							// overlay that keeps its close button; an empty openURL only awards.
							LinkedHashMap<String, String> params = parseUrlParams(url);
							String actionId = params.get("actionId");
							Log.d(TAG, "shouldOverrideUrlLoading: the actionId -> " + (actionId == null ? "null" : actionId));
							if (actionId != null && !actionId.isEmpty()) {
								UserIntegralManager.getInstance(pageContext).addIntegralForAction(actionId);
							}
							String openUrl = params.get("openURL");
							Log.d(TAG, "shouldOverrideUrlLoading: the external url -> " + (openUrl == null ? "null" : openUrl));
							if (openUrl != null && !openUrl.isEmpty()) {
								Log.d(TAG, "shouldOverrideUrlLoading: the inside url -> " + openUrl);
								openWebPage(openUrl);
							}
							return true;
						} else if (url.contains(ACTION_CLOUD_ALBUM_URL)) {// 去云相册
							// A stored phone of "" or the literal "null" counts as not bound, so
							// the bind/login page is shown instead.
							if (Configure.getPocoPhone().equals("null") || TextUtils.isEmpty(Configure.getPocoPhone())) {
								showAlbumLogin();
								return true;
							}
							// The background bitmap goes on to the cloud album page, so onClose
							// must not recycle it; this page closes before that page opens.
							shouldRecycleBitmap = false;
							UserSettingPage.cloudAlbumSelected = true;
							MainActivity.instance.closeOverlay(IntegralPage.this);
							Drawable backgroundDrawable = new BitmapDrawable(pageBitmap);
							MainActivity.instance.showCloudAlbumMain(backgroundDrawable);
							return true;
						} else if (url.contains(ACTION_USER_CENTER_URL)) {// 编辑资料
							MainActivity.instance.closeOverlay(IntegralPage.this);
							MainActivity.instance.showUserMaterialPage();
							return true;
						} else if (url.contains(ACTION_FEEDBACK_URL)) {// 反馈
							// actionId is read from the clicked link, while the destination is
							// built locally by getFeedbackUrl.
							String feedbackUrl = getFeedbackUrl();
							Log.d(TAG, "shouldOverrideUrlLoading: the feedback url -> " + feedbackUrl);
							LinkedHashMap<String, String> params = parseUrlParams(url);
							String actionId = params == null ? null : params.get("actionId");
							Log.d(TAG, "shouldOverrideUrlLoading: the actionId -> " + (actionId == null ? "null" : actionId));
							if (actionId != null && !actionId.isEmpty()) {
								UserIntegralManager.getInstance(pageContext).addIntegralForAction(actionId);
							}
							openExternalBrowser(feedbackUrl);
							return true;
						} else if (url.contains(ACTION_CHANGE_CREDIT_URL)) {// 积分数变化要通告到原生层
							// credit_total is parsed as an int and posted on the default EventBus
							// so native views can update the total.
							LinkedHashMap<String, String> params = parseUrlParams(url);
							String creditTotal = params.get("credit_total");
							EventBus.getDefault().post(new IntegralEvent(Integer.parseInt(creditTotal), false));
							return true;
						} else if (url.contains(ACTION_SHARE_URL)) {// 去分享
							// weixinUser is read only for weixin; getSharePlatformType reads it
							// again for that platform.
							Map<String, String> params = parseUrlParams(url);
							sharePlatform = params.get(KEY_SHARE_PLATFORM);
							if (sharePlatform.equals(PLATFORM_WEIXIN)) {
								weixinUser = params.get(KEY_WEIXIN_USER);
							}
							shareText = params.get(KEY_SHARE_TXT);
							shareImgUrl = params.get(KEY_SHARE_IMG);
							shareLink = params.get(KEY_SHARE_LINK);
							getSharePlatformType();
							if (shareManager == null) {
								shareManager = new ShareManager(pageContext);
							}
							// If the target app is not installed nothing is shared, but the link
							// is still consumed.
							if (shareManager.checkPlatformInstalled(sharePlatformType)) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										// The image always goes to one fixed temp path, deleted
										// first so a previous share's file is not reused; the
										// download runs off the UI thread.
										String tempDir = FileUtils.getStorageRoot() + "PocoJane/appdata/tempImg/temp.img";
										PLog.debug(TAG, "shareImgFile --" + tempDir);
										if (FileUtils.isFileExist(tempDir)) {
											FileUtils.deleteFile(tempDir);
										}
										DownloadUtils.downloadFile(shareImgUrl, tempDir);
										handler.post(new Runnable() {
											@Override
											public void run() {
												// sina gets a fixed title plus the text, both weixin
												// types use the text as title, and qqzone always
												// gets the fixed title plus the text.
												String title = "";
												String text = shareText;
												if (sharePlatformType == 1005) {
													text = shareText;
													shareManager.setTitle("#简拼# - ").setText(text);
												} else if (sharePlatformType == 10001 || sharePlatformType == 10000) {
													title += shareText;
													shareManager.setTitle(title);
												} else if (sharePlatformType == 10004) {
													title = "";
													if (TextUtils.isEmpty(title)) {
														title = "来自简拼的分享";
													}
													shareManager.setTitle(title).setText(shareText);
												}

												shareManager.setPlatform(sharePlatformType)
														.setLink(shareLink)
														.setImagePath(tempDir)
														.setCallback(new ShareManager.ShareCallback() {
															@Override
															public void success() {
																Toast.makeText(pageContext, ChangeLanguageHelper.getString(R.string.share_success), Toast.LENGTH_SHORT).show();
																ShareManager.shareCallback = null;
															}

															@Override
															public void fail() {
																Toast.makeText(pageContext, ChangeLanguageHelper.getString(R.string.share_fail), Toast.LENGTH_SHORT).show();
																ShareManager.shareCallback = null;
															}
														}).share();
											}
										});
									}
								}).start();
							}
							return true;
						}
					}
					// Ordinary http links fall through and load inside the WebView.
					return super.shouldOverrideUrlLoading(view, url);
				}
			});
		} else {
			networkAvailable = false;
			View layout = inflate(pageContext, R.layout.integral_page_no_network_view, null);
			addView(layout);
		}
		// 返回按钮
		backButton = (ImageButton) findViewById(R.id.integral_page_ib_back);
		backButton.setOnClickListener(clickListener);
	}

	/**
	 * Shows a bind/login page over a processed screenshot, passing the current uid and token. Bind
	 * success awards the RelateMobilePhone points and registers addIntegralCallBack. Bind failure
	 * re-requests user info with an empty listener.
	 */
	private void showAlbumLogin() {
		Bitmap bgBmp = ScreenCutUtils.captureThumbnailEighth((Activity) getContext());
		String str = "使用云相册需注册美人通行证";
		bgBmp = Utils.makeBackgroundBitmap(bgBmp);
		RegisterLoginPage registerLoginPage = new RegisterLoginPage(getContext(), bgBmp);
		registerLoginPage.setTipTv(str);
		registerLoginPage.setWithHead(true);

		TokenInfo tokenInfo = new TokenInfo();
		tokenInfo.userId = Configure.getPocoUid();
		tokenInfo.accessToken = Configure.getPocoAccessToken();
		registerLoginPage.setTokenInfo(tokenInfo);

		MainActivity.instance.showOverlay(registerLoginPage);
		registerLoginPage.setBindCallback(new BindCallback() {
			@Override
			public void onBindSuccess() {
				UserIntegralManager.getInstance(getContext()).addIntegral(UserIntegralManager.IncomeActionId.RelateMobilePhone);
				UserIntegralManager.getInstance(getContext()).setCallBack(addIntegralCallBack);
			}

			@Override
			public void onBindFailure() {
				UserInfoLoader.getExistingInstance().setUpdateListener(new UserInfoLoader.UpdateListener() {
					@Override
					public void onUpdated() {
					}
				});
				UserInfoLoader.getExistingInstance().requestUserInfo(Configure.getPocoUid(), Configure.getPocoAccessToken());
			}

			@Override
			public void onBindCancel() {

			}
		});
	}

	/**
	 * Must run after sharePlatform, and for weixin weixinUser, are read from the link. Only the
	 * exact string "0" selects 10001; any other weixinuser value gives 10000.
	 */
	private void getSharePlatformType() {
		sharePlatformType = -1;
		if (sharePlatform.equals(PLATFORM_WEIXIN)) {
			if (weixinUser.equals("0")) {
				sharePlatformType = 10001;
			} else {
				sharePlatformType = 10000;
			}
		} else if (sharePlatform.equals(PLATFORM_SINA)) {
			sharePlatformType = 1005;
		} else if (sharePlatform.equals(PLATFORM_QQZONE)) {
			sharePlatformType = 10004;
		} else {
			sharePlatformType = -1;
		}
	}

	/**
	 * Back steps through WebView history first and only then lets the activity handle back. Info
	 * hides the keyboard and opens the points description in a browser overlay with its close
	 * button hidden and the app version appended.
	 */
	private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
		@Override
		public void onDebouncedClick(View v) {
			switch (v.getId()) {
				case R.id.integral_page_ib_back:
					if (networkAvailable && webView != null && webView.canGoBack()) {
						webView.goBack();
					} else {
						MainActivity.instance.onBackPressed();
					}
					break;
				case R.id.integral_page_ib_info:// 跳转到积分说明
					TongJi.trackEvent("首页/个人信息/积分说明");
					InputMethodManager imm = (InputMethodManager) pageContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					String version = Utils.getAppVersion(pageContext);
					String integralIntroUrl = "http://www.elnenor.com/jianpin/wap/credit_description.php?version=" + version;
					PLog.debug("integralIntroUrl=%s", integralIntroUrl);
					openBrowserPage(integralIntroUrl, true);
					break;
				default:
					break;
			}
		}
	};

	// 执行了添加积分操作后执行的回调
	private UserIntegralManager.AddUserIntegralCallBack addIntegralCallBack = new UserIntegralManager.AddUserIntegralCallBack() {
		@Override
		public void onIntegralAdded(int integralTotal) {
			// Adds the reported amount to the stored total, treating an empty store as 0: stored
			// "120" plus 30 saves "150".
			String total = Configure.getPocoIntegral();
			int oriIntegral = 0;
			if (!TextUtils.isEmpty(total)) {
				oriIntegral = Integer.parseInt(Configure.getPocoIntegral());
			}
			total = String.valueOf(oriIntegral + integralTotal);
			Configure.setPocoIntegral(total);
		}
	};

	/**
	 * Returns the URL-decoded rest of the URL after the first "param=", or "" when absent. The
	 * first occurrence is used even if it ends a longer name such as "xposition=".
	 */
	private String getUrlParam(String url, String param) {
		String value = "";
		param += "=";
		if (url.contains(param)) {
			try {
				int begin = url.indexOf(param);
				value = URLDecoder.decode(url.substring(begin + param.length(), url.length()), "utf-8");
				Log.d(TAG, "getParam: the param -> " + value);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * Returns null when the query is empty or has no '=' after its first character. Values are
	 * URL-decoded but keys are not; pairs without '=' or with an empty key are dropped, and a
	 * repeated key keeps its last value. "a=1&b=x%20y" gives {a=1, b=x y}.
	 */
	private LinkedHashMap<String, String> parseUrlParams(String url) {
		// With no '?', begin is -1 and the whole URL is treated as the query.
		int begin = url.indexOf('?');
		String params = url.substring(begin + 1, url.length());
		LinkedHashMap<String, String> mParams = null;

		char[] pStr;
		String pKey = null;
		String pValue = null;
		if (params != null && !params.equals("") && params.indexOf("=") > 0) {
			mParams = new LinkedHashMap<>();
			pStr = params.toCharArray();
			for (int i = 0; i < pStr.length; i++) {
				// Only the first '=' of a pair starts the value; later ones become part of it, so
				// "k=a=b" gives "a=b".
				if (pStr[i] == '=' && pValue == null) {
					pValue = "";
				} else if (pStr[i] == '&') {
					if (pKey != null && pValue != null && !pKey.equals("")) {
						try {
							mParams.put(pKey, URLDecoder.decode(pValue, "utf-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					pKey = null;
					pValue = null;
				} else {
					if (pValue != null) {
						if (pValue != null) {
							pValue += pStr[i];
						} else {
							pValue = "" + pStr[i];
						}
					} else {
						if (pKey != null) {
							pKey += pStr[i];
						} else {
							pKey = "" + pStr[i];
						}
					}
				}
			}
			// The last pair has no trailing '&', so it is stored here.
			if (pKey != null && pValue != null && !pKey.equals("")) {
				try {
					pValue = URLDecoder.decode(pValue, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				mParams.put(pKey, pValue);
			}
		}
		return mParams;
	}

	/**
	 * 获取意见反馈链接地址
	 *
	 * @return 反馈地址
	 */
	private String getFeedbackUrl() {
		// maxMemory()单位B 转成MB
		long maxMemory = Runtime.getRuntime().maxMemory() / 1024 / 1024;
		// maxMemory is in bytes, so 268435456 becomes "256MB". Values added to the bundle are not
		// URL-encoded when joined.
		Bundle bundle = new Bundle();
		bundle.putString("appname", "poco_jane_android");
		bundle.putString("client_ver", Utils.getClientVersion(pageContext).trim());
		bundle.putString("os_ver", android.os.Build.VERSION.RELEASE);
		bundle.putString("memory", maxMemory + "MB");

		// phone model name
		String PHONE_TYPE = "phone_type";
		// Defaults to the encoded model; when a name is derived from the build fingerprint,
		// "model, name" is URL-encoded instead.
		String phoneType = Uri.encode(android.os.Build.MODEL);
		new PhoneTools();
		String phoneName = PhoneTools.normalizeKey(PhoneTools.getBuildFingerprint());
		if (!TextUtils.isEmpty(phoneName)) {
			try {
				phoneType = URLEncoder.encode(android.os.Build.MODEL + ", " + phoneName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// phone_type is added after the base query is built, so it is appended separately as the
		// last parameter.
		String url = "http://m.garmevio.cn/app/feedback/index.php?" + bundleToQuery(bundle);
		bundle.putString(PHONE_TYPE, phoneType);

		StringBuffer sb = new StringBuffer(url);
		sb.append("&").append(PHONE_TYPE + "=" + bundle.getString(PHONE_TYPE));
		return sb.toString();
	}

	/**
	 * Joins entries as key=value separated by '&', with no encoding; a null bundle gives "".
	 */
	private String bundleToQuery(Bundle bundle) {
		if (bundle == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String key : bundle.keySet()) {
			if (first) {
				first = false;
			} else {
				sb.append("&");
			}
			sb.append(key + "=" + bundle.getString(key));
		}
		return sb.toString();
	}

	/**
	 * NEW_TASK lets the intent start from this context; without a browser, only a toast is shown.
	 */
	private void openExternalBrowser(String url) {
		if (Utils.hasBrowser(getContext())) {
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			pageContext.startActivity(it);
		} else {
			Toast.makeText(getContext(), ChangeLanguageHelper.getString(R.string.common_no_browser), Toast.LENGTH_SHORT).show();
		}
	}

	private void openWebPage(String url) {
		openBrowserPage(url, false);
	}

	/**
	 *
	 * @param url 跳转的网址
	 * @param hideCloseBtn 是否去掉关闭按钮 true 去掉 false 不去掉
	 */
	private void openBrowserPage(String url,boolean hideCloseBtn){
		// A screenshot thumbnail of the current screen becomes the new page's background.
		BrowserPage browserPage = new BrowserPage(pageContext);
		if (hideCloseBtn) {
			browserPage.hideCloseBtn();
		}
		Bitmap bitmap = ScreenCutUtils.captureThumbnailEighth((Activity) pageContext);
		browserPage.setPageData(bitmap, url);
		MainActivity.instance.showOverlay(browserPage);
	}

	/**
	 * Consumes back by stepping WebView history when possible; otherwise returns whatever
	 * tryStartExit reports.
	 */
	@Override
	public boolean handleBack() {
		boolean isConsume;
		if (networkAvailable && webView != null && webView.canGoBack()) {
			webView.goBack();
			isConsume = true;
		} else {
			isConsume = tryStartExit();
		}
		return isConsume;
	}

	/**
	 * Re-checks connectivity; a page built offline keeps its no-network layout even after the
	 * connection returns.
	 */
	@Override
	public void onRestore() {
		if (NetState.isConnected(pageContext)) {
			networkAvailable = true;
			// 页面创建时无网络则没有webView
			if (webView != null) {
				webView.loadUrl(pageUrl);
			}
		} else {
			networkAvailable = false;
		}
	}

	/**
	 * Skips recycling when the bitmap was handed to the cloud album page, then ends the statistic
	 * started in init.
	 */
	@Override
	public void onClose() {
		if (shouldRecycleBitmap && pageBitmap != null && !pageBitmap.isRecycled()) {
			pageBitmap.recycle();
		}
		ThirdStatistics.onPageEnd(pageContext, "积分首页");
	}
}
