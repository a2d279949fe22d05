/*
 * Hosts the community pages inside one PageLayout and routes every entry point to the right page.
 * The constructors publish the layout through static fields, set up the MQTT file-upload bridge
 * and call init, which picks the first page: the login intro, a restored page or the default page.
 * Most tab openers share one pattern. When logged in they open the page, or call refreshUserData
 * first while the merge-user flag is set. When logged out, appType 1 shows a login popup whose
 * listener opens the page, and other app types hand the login to the host through outsideCallback.
 * Login data lives in Configure, and onClose unregisters the listeners and clears the static
 * instance and appContext.
 */
package com.garnefen.circle;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.chatlist.NotificationDataUtils;
import com.velrivex.common.circle.CirclePageModel;
import com.velrivex.common.circle.DraftsDatabaseHelper;
import com.velrivex.common.friendbytag.CutVideoPage;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.PostOpusData;
import com.velrivex.common.friendpage.PulishShowPage;
import com.velrivex.common.intropage.IntroViewPager;
import com.velrivex.common.login.LoginPageV161;
import com.velrivex.common.login.LoginPageV161ForShare;
import com.velrivex.common.login.MergeInformationPage;
import com.velrivex.common.login.OnLoginListener;
import com.velrivex.common.meetpage.MeetPageV120;
import com.velrivex.common.mqtt_v2.BackgroundMsgService;
import com.velrivex.common.mqtt_v2.ObjectStoreHandle;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.permission.OnPermissionResult;
import com.velrivex.common.permission.PermissionUtil;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ProtocolParams;
import com.velrivex.common.share.ShareData;
import com.velrivex.common.share.ShareFinishDialogPage;
import com.velrivex.common.statistics.ThirdPartyStat;
import com.velrivex.common.updateskin.SkinPackageManager;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.MergeUserInfoView;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.HomeWatcher;
import com.velrivex.framework.ICallback;
import com.velrivex.framework.IPage;
import com.velrivex.framework.NetworkMonitor;
import com.velrivex.framework.OnOutSiteLoginListener;
import com.velrivex.framework.PageLayout;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.services.appupdate.AppUpdateClient;
import com.velrivex.utils.AdUtils;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.StatusBarUtil;
import com.velrivex.utils.Utils;
import com.taltabex.mqtt.MQTTChat;
import com.taltabex.mqtt.MQTTChatMsgDb;
import com.taltabex.mqtt.entity.BaseInfo;
import com.taltabex.mqtt.entity.MQTTChatMsg;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each constructor stores the new layout in instance, main and mainLayout, so static callers
 * always reach the most recently built layout.
 */
public class CommunityLayout extends PageLayout {
	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;
	public static final int TYPE_THREE = 3;
	public static final int TYPE_FOUR = 4;
	/**
	 * Request code handed to PermissionUtil.ask; onPermissionsResult passes the code back to the
	 * same request object.
	 */
	private static final int PERMISSION_REQUEST_CODE = 6;

	/**
	 * When non-null and init's isLaunchNew flag is true, restoreLaunchPage opens its requestCode
	 * page and replays its key as a URL shortly afterwards.
	 */
	public static PageDataInfo.RestoreInfo restoreInfo;
	/** Data that one page leaves for the next page that opens it (a thread, an activity), keyed by its link. */
	public static PageDataInfo.RestoreInfo pageCache = new PageDataInfo.RestoreInfo(), pageRecord = new PageDataInfo.RestoreInfo();
	/**
	 * Only the latest request is kept; a second requestPermissions call replaces it before the
	 * first result arrives.
	 */
	private PermissionUtil.PermissionRequestObject permissionRequest;
	public static final String AUDIO_CHAT_PACKAGE = "com.beauty.circle.audiochat";
	public static final String CHAT_LIST_PACKAGE = "com.beauty.circle.chatlist";

	/**
	 * Optional; isQavBlocked treats a null checker as not busy and shows no tip.
	 */
	private checkQavStateTool qavChecker;
	public interface checkQavStateTool {
		boolean isQavBusy();
	}

	public static CommunityLayout instance = null;
	/** The same layout, under the names the pages also use. */
	public static CommunityLayout main = null, mainLayout = null;
	/**
	 * Dereferenced and cast to Activity in finishActivity and returnToSharingApp, so it must be an
	 * Activity context; onClose sets it to null.
	 */
	public static Context appContext = null;

	protected HomeWatcher homeWatcher;
	protected int state;
	protected boolean ignoreBack = false;
	/**
	 * onStart clears this flag and removes autoCloseRunnable from the handler, so a pending
	 * automatic close is dropped when the page starts again.
	 */
	protected boolean autoCloseArmed = false;
	/**
	 * Created on the constructing thread; the welcome close, URL replay, page-result delivery,
	 * login-state changes and close notification are all posted to it.
	 */
	private Handler handler = new Handler();
	/**
	 * Taken from init's isLaunchNew. While true, onPageResult waits 1000 ms instead of 200 and
	 * clears it on that first delivery, and openLink opens inner_app pages without animation.
	 */
	private boolean pendingResult = false;
	/**
	 * Keeps showExitDialog to one dialog at a time; only the dialog's confirm button resets it.
	 */
	private boolean dialogShowing = false;

	public static BackgroundMsgService.NotificationInfo notificationInfo = new BackgroundMsgService.NotificationInfo();
	/**
	 * Kept so that refreshAfterLogin can replay the share after a login, and so finishActivity and
	 * returnToSharingApp can check its action and MIME type.
	 */
	private Intent shareIntent = null;

	/**
	 * Red text showing the API environment and/or the debug-upgrade suffix; refreshEnvLabel
	 * removes it and builds a new one.
	 */
	private TextView envLabel;
	/**
	 * True while a share flow runs. openLoginPage then picks page 1280000009 instead of 1280003.
	 * It is cleared when a publish completes or when a share repeats the stored share time.
	 */
	public static boolean inSharing = false;
	/** Set once the tip about watching video over mobile data has been shown (AutoPlayVideoView). */
	public static boolean enabled = false;
	public static PageDataInfo.WXLoginInfo wxLoginInfo = new PageDataInfo.WXLoginInfo(); //微信登录信息
	public static String lastTag = "";
	public static double lastLatitude = -1;
	public static double lastLongitude = -1;
	public static String lastAddress = "";
	public static PostOpusData postOpusData;
	/** Told when the user starts publishing from the follow page; the host may set it. */
	public interface OnPublishStartListener { void onPublishStart(); }
	public static OnPublishStartListener publishListener;
	/**
	 * Written twice on a background thread by getGaosiBgk, first with the plain decode and then
	 * with the blurred result, so a reader may see null or the unblurred bitmap until the thread
	 * finishes.
	 */
	public static Bitmap backgroundBitmap = null;
	/**
	 * Set by loadLoginInfo when diffType is 1, or by setLoginInfo from fetchLoginInfo;
	 * refreshUserData shows the merge dialog when it is non-null.
	 */
	public PageDataInfo.DiffUserInfo diffUserInfo;
	//皮肤化
	public static SkinPackageManager skinPackageManager = null;

	IPage pendingPage = null;
	/**
	 * Set by setLoginInfo when doint is false, and cleared by the runnable that closeAfterDelay
	 * posts.
	 */
	private boolean pendingLogin = false;
	/**
	 * Comes from init's needNewActivity argument or from setLoginInfo(doint=true). While true,
	 * init opens no page except the login intro, and handleLoginState and resetAndOpen clear the
	 * accounts and go back instead of opening the meet page.
	 */
	public boolean introMode = false;
	/**
	 * Calls init(context, false, true): introMode is on and pendingResult is off, so init opens a
	 * page only when the login intro is due.
	 */
	public CommunityLayout(Context context) {
		super(context);
		// The static references are set before initMqtt and init because init can open pages that
		// use appContext and instance.showPopupWithAnimId.
		appContext = context;
		instance = main = mainLayout = this;
		initMqtt(context);
		init(context, false, true);
	}

	/**
	 * The login flag becomes init's isLaunchNew, so true restores from restoreInfo when one exists
	 * and turns pendingResult on; introMode stays off.
	 */
	public CommunityLayout(Context context, boolean login) {
		super(context);
		appContext = context;
		instance = main = mainLayout = this;
		initMqtt(context);
		//基础属性赋值 和第一个页面加载
		init(context, login, false);
	}

	/**
	 * login is passed on as init's isLaunchNew and isLaunchNew as needNewActivity, so the third
	 * argument is what turns introMode on.
	 */
	public CommunityLayout(Context context, boolean login, boolean isLaunchNew) {
		super(context);
		appContext = context;
		instance = main = mainLayout = this;
		initMqtt(context);
		init(context, login, isLaunchNew);
	}

	/**
	 * The context is cast to Activity here, so only an Activity may be passed. The parameter named
	 * isLaunchNew feeds pendingResult and the restore choice, and needNewActivity feeds introMode.
	 */
	private void init(Context context, boolean isLaunchNew, boolean needNewActivity) {
		Utils.initScreen((Activity)context);
		StatusBarUtil.setStatusBarColor2((Activity) context, Utils.getCommunityColorE());

		this.introMode = needNewActivity;
		this.pendingResult = isLaunchNew;

		//先获取皮肤
		if(skinPackageManager == null){
			initSkin(context);
		}

		// A logged-out user in appType 1 gets the login intro whatever the flags say; the restore
		// and default branches apply only when introMode is off.
		if(!Configure.isLoggedIn() && Community.appType == 1){
			openLoginIntroPage(null);
		} else if(needNewActivity == false){
			// Restoring needs both isLaunchNew and a saved restoreInfo; otherwise openDefaultPage
			// chooses between the topic and meet pages.
			if(isLaunchNew && restoreInfo != null){
				restoreLaunchPage();
			} else {
				openDefaultPage();
			}
		}
		// In appType 1 page 1280189 is shown as a popup and used as a WelcomePage. After 2500 ms
		// it sets its surface background, closes, and the app-update check starts; on this path
		// init checks for updates only in appType 1.
		if(Community.appType == 1){
			final IPage welcomePage = PageLoader.createPage(1280189, context);
			showPopupWith(welcomePage, false, false);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(welcomePage != null){
						((WelcomePage) welcomePage).setSurfaceBgk();
						Log.i("close", "postDelayed-close1");
						((WelcomePage) welcomePage).closePage();
					}
					Log.i("close", "postDelayed-close2");
					checkAppUpdate();
				}
			}, 2500);
		}
		// A WebView is built only to read the default user-agent string. Any exception is printed
		// and ignored, so the layout still finishes building.
		try {
			AdUtils.userAgent = new WebView(context).getSettings().getUserAgentString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The label appears when the environment isn't "prod" or the debug flag is set. For
		// example, env "dev" with debug off shows "dev", and env "prod" with debug off adds no
		// view.
		boolean showLabel = !ProtocolParams.env.equals("prod");
		boolean debugMode = Configure.getConfigInfo(false).bolDebugAppVer;
		if (showLabel || debugMode) {
			String label = (showLabel ? ProtocolParams.env : "") + (debugMode ? "_在线升级调试模式" : "");
			envLabel = new TextView(context);
			envLabel.setTextColor(Color.RED);
			envLabel.setText(label);
			addView(envLabel);
		}
		// Only non-appType-1 builds listen for notification counts; onClose removes this listener
		// and the event listener below.
		if(Community.appType != 1){
			NotificationDataUtils.getInstance().addNotificationUpdateListener(notificationListener);
		}
		Event.addListener(eventListener);
	}

	/**
	 * Process-level setup that needs no layout instance. A failed config load is logged and
	 * ignored, and the remaining steps run with whatever Configure holds.
	 */
	public static void initCommunity(Context context) {
		try {
			Configure.loadConfig(context);
		} catch (Exception e) {
			e.printStackTrace();
			PLog.log("exceptionTag", "读配置文件失败");
		}
		ThirdPartyStat.init(context);
		CirclePageModel.markDraftsFailed();
		ViewOnClickAction.init(context);
		AppInfo.refreshAllInBackground(context);
		initSkin(context);
	}

	private static void initSkin(Context context) {
		skinPackageManager = SkinPackageManager.getInstance(context);
	}

	/**
	 * Decodes the blur background and runs applyFakeGlassWithColor off the main thread; the
	 * arguments are passed as they stand.
	 */
	private void getGaosiBgk(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gaosi_bgk);
				backgroundBitmap = BitmapUtil.applyFakeGlassWithColor(backgroundBitmap, 10, -1706205816, 150994944);
			}
		}).start();
	}

	/**
	 * Routes by target id string. "1280014" goes to handleUrl. "1280062" reads the tag parameter
	 * from data as a Link, and Integer.parseInt throws when it isn't integer text. "1280191" opens
	 * messages, and any other target falls through to handleUrl.
	 */
	public void dispatchAction(String target, String data){
		if("1280014".equals(target)){
			handleUrl(data);
		} else if(String.valueOf(1280062).equals(target)){
			Link property = new Link(data);
			openCircleTab(Integer.parseInt(property.params.get("tag")));
		} else if(String.valueOf(1280191).equals(target)){
			openMessages();
		} else {
			if(UserPermissionManager.checkGuestPermission(target)){
			}
			handleUrl(data);
		}
	};

	/**
	 * Event ids 777, 1, 9 and 778 open messages, ids 4 and 8 do nothing, and every other id opens
	 * circle tab 1. For example, event 5 calls openCircleTab(1).
	 */
	public void onEventId(int eventId) {
		if (eventId == 777 || eventId == 1 || eventId == 9 || eventId == 778) {
			openMessages();
		} else if (eventId == 4 || eventId == 8) {
		} else {
			openCircleTab(1);
		}
	}
	/**
	 * Tags 1 to 4 map to meet, circle home, messages and my page; any other tag is ignored.
	 */
	public void openTab(int tag) {
		switch (tag) {
			case 1:
				openMeetPage();
				break;
			case 2:
				openCircleHome();
				break;
			case 3:
				openMessages();
				break;
			case 4:
				openMyPage();
				break;
		}
	}

	/**
	 * posi 1 or 3 wraps path[0] as one image entry of type 1 with its measured rect, and posi 2
	 * passes path[0] as a video with an extracted thumbnail. Both cases read only path[0], so path
	 * needs at least one element. Any other posi sends no media but still sets the extra info, the
	 * activity info and the no-clip flag.
	 */
	public void sendSharedImages(String[] path, ShareData.ShareExtraInfo shareExtraInfo, int posi, String sharePostInto, PageDataInfo.ActivityInfo activityInfo) {
		IPage page = PageLoader.createPage(1280185, getContext());
		if (posi == 1 || posi == 3) {
			List<PageDataInfo.EditImageInfo> shareDatas = new ArrayList<PageDataInfo.EditImageInfo>();
			PageDataInfo.EditImageInfo data = new PageDataInfo.EditImageInfo();
			data.localPath = path[0];
			data.imagePath = path[0];
			data.type = 1;
			data.imageRect = BitmapUtil.getImageRect(path[0]);
			shareDatas.add(data);
			page.callMethod("setData", sharePostInto, shareDatas);
		} else if (posi == 2) {
			page.callMethod("setData1", path[0], Utils.extractVideoThumb(path[0]), sharePostInto);
		}
		page.callMethod("setExtraInfo", shareExtraInfo);
		page.callMethod("setActivityInfo", activityInfo);
		page.callMethod("setIsNoClip", true);

		instance.showPopupAnimated(page, true);
	}

	/**
	 * Binds the caller's circle page class to id 1280023 and its image-select class to id 1280209
	 * in PageLoader.
	 */
	public void registerPages(Class circle, Class imgSelcet){
			PageLoader.getInstance(getContext());
			PageLoader.registerPage(1280023, circle);

			PageLoader.getInstance(getContext());
			PageLoader.registerPage(1280209, imgSelcet);
	}

	public void setQavCheck(checkQavStateTool check) {
		qavChecker = check;
	}

	/**
	 * Returns true, and shows the voice-chat tip, only when a checker is set and reports busy.
	 */
	public boolean isQavBlocked() {
		boolean result = false;
		if (qavChecker != null) {
			result = qavChecker.isQavBusy();
		}
		if (result) {
			DialogUtils.showTips(appContext, "语音聊天中无法使用此功能", 0, 0);
		}
		return result;
	}

	/**
	 * An empty imgPath leaves the page without media. type 0 sends the path as an image, and any
	 * other type sends imgPath and localPath as a video. loginInfo is applied only when non-null.
	 */
	public void publishPost(String imgPath, String localPath, String text, int appname, PageDataInfo.LoginInfo loginInfo,
                            ShareData.ShareExtraInfo extraInfo, int type) {
		PulishShowPage page = new PulishShowPage(appContext);
		if (!TextUtils.isEmpty(imgPath)) {
			if (type == 0) {
				page.setData2(imgPath, text, appname, extraInfo);
			} else {
				page.setVideo(imgPath, localPath, text, appname, extraInfo);
			}
		}
		if (loginInfo != null) {
			page.setLoginInfo(loginInfo);
		}
		page.setOnPublishCompleted(new PulishShowPage.OnPublishCompletedListener() {
			@Override
			public void onPublishCompleted() {

			}

			@Override
			public void onPublishCompletedWithId(String postId) {
				// On a completed publish with an id, the share flow ends, all popups close, page
				// 1280062 opens and the finish dialog shows the post id as text.
				inSharing = false;
				clearPopups();
				openPage(1280062, null);
				ShareFinishDialogPage finishDialog = new ShareFinishDialogPage(appContext);
				finishDialog.setAPPText("" + postId);
				showPopup(finishDialog);
			}
		});
		showPopup(page);
	}

	//开发版切换
	public void refreshEnvLabel() {
		// The new environment is written into ProtocolParams.env first, so later requests and this
		// label both use it; the old label is removed before any new one is added.
		ProtocolParams.env = Configure.getConfigInfo(false).strApiEnvironment;
		boolean showLabel = !ProtocolParams.env.equals("prod");
		boolean debugMode = Configure.getConfigInfo(false).bolDebugAppVer;
		if (envLabel != null) {
			removeView(envLabel);
			envLabel = null;
		}
		if (showLabel || debugMode) {
			String label = (showLabel ? Configure.getConfigInfo(false).strApiEnvironment : "") + (debugMode ? "_在线升级调试模式" : "");
			envLabel = new TextView(appContext);
			envLabel.setTextColor(Color.RED);
			envLabel.setText(label);
			addView(envLabel);
		}
	}

	/**
	 * The three colors go into static Utils fields; only an active MeetPageV120 is re-themed at
	 * once, and other pages are left as they are.
	 */
	public void setAppSkinColor(int color1, int color2, int color3) {      //设置App色调
		Utils.skinColor1 = color1;
		Utils.skinColor2 = color2;
		Utils.skinColor3 = color3;
		refreshSkinPage();
	}
	public void setTitleBarSkinColor(int color) {
		Utils.titleBarColor = color;
		refreshSkinPage();
	}
	private void refreshSkinPage() {
		if(activePage != null &&  activePage instanceof MeetPageV120) {
			((MeetPageV120) activePage).changeThemeSkin();
		}
	}

	/**
	 * Full update flow: no listener and checkOnly false.
	 */
	public void checkAppUpdate() {
		startAppUpdate(null, false);
	}

	public void startAppUpdate(AppUpdateClient.OnCheckUpdateListener listener, boolean checkOnly) {   //检查更新
		// A new AppUpdateClient is built on each call, and the listener may be null.
		AppUpdateClient client = new AppUpdateClient(appContext);
		client.setOnCheckFinishListener(listener);
		client.setCheckOnly(checkOnly);
		client.checkForUpdate();
	}

	/**
	 * True only when external storage is mounted and the configured save path exists and is
	 * writable; a null save path gives false.
	 */
	private boolean isExternalWritable() {
		boolean result = false;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			String savePath = Configure.getSavePath();
			if (savePath != null && new File(savePath).canWrite()) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Deletes the direct children of the internal files dir, and of the external cache and camera
	 * dirs when they exist. A null context skips only the internal part. listFiles doesn't recurse
	 * and File.delete fails on non-empty directories, so nested contents stay.
	 */
	public static void clearCache(Context context) {  //清理缓存
		if (context != null) {
			String localPath = context.getFilesDir().getAbsolutePath();
			File localDir = new File(localPath);
			File[] datas = localDir.listFiles();
			if (datas != null) {
				for (File f : datas) {
					f.delete();
				}
			}
		}

		File dir = new File(Utils.getExternalStoragePath() + Constant.CACHE_PATH);
		if(dir.exists()) {
			File[] imgs = dir.listFiles();
			if(imgs != null) {
				for (File file : imgs) {
					file.delete();
				}
			}
		}

		File camera = new File(Utils.getExternalStoragePath() + Constant.CAMERA_PATH);
		if(camera.exists()) {
			File[] imgs = camera.listFiles();
			if(imgs != null) {
				for (File file : imgs) {
					file.delete();
				}
			}
		}

	}

	public void handleShareIntent(String action, Intent intent){
		shareIntent = intent;
		inSharing = true;
		if(!Configure.isLoggedIn()){
			IPage page = PageLoader.createPage(1280000009, appContext);
			page.callMethod("setInfoDataListener", new LoginPageV161ForShare.OnInfoDataListener() {
				@Override
				public void onInfoReceived(Object obj) {
					if (obj != null) {
						loginInfo = (PageDataInfo.LoginInfo)obj;
					}
				}
			});
			page.callMethod("setOnLoginListener", new OnLoginListener() {
				@Override
				public void onLoginSuccess() {
					openDefaultPage();
					clearPopups();
					refreshAfterLogin(getContext());
				}
				@Override
				public void onLoginFailure() {

				}
			});
			showPopup(page);
		} else {
			Bundle bundle = shareIntent.getExtras();
			if(null != bundle){
				String shareText = bundle.getString("circle.share.text");
				int shareAppname = bundle.getInt("circle.share.appname");
				Object obj = "image/*".equals(action) ? bundle.get("circle.share.imgpath") : bundle.get("circle.share.videopath");
				String strExtra = "image/*".equals(action) ? bundle.getString("circle.share.imgui") : bundle.getString("circle.share.videoui");
				ShareData.ShareExtraInfo extraInfo = Utils.parseExtraInfo(strExtra);
				long currentShareTime = bundle.getLong("circle.share.time");
				// The share time works as a one-shot guard. It is stored and saved before
				// publishing, so the same intent delivered twice publishes once, and the repeat
				// only clears inSharing.
				if(Configure.getLongShareTime() != currentShareTime){
					Configure.setLongShareTime(currentShareTime);
					Configure.saveConfig(appContext);
					// When the custom path extra is missing, the standard EXTRA_STREAM Uri is
					// used.
					if(null == obj) {
						obj = bundle.get(Intent.EXTRA_STREAM);
					}
					String path = ((Uri)obj).getScheme().equals("content")?Utils.getRealPathFromUri((Uri)obj, appContext):((Uri)obj).getPath();
					if("image/*".equals(action)) {
						publishPost(path, null, shareText, shareAppname, loginInfo, extraInfo, 0);
					} else {
						// Non-image shares go through the video cutting page, which gets the
						// stored login info, the path when non-empty, the parsed extra info, and
						// the text and app name.
						CutVideoPage cutPage = (CutVideoPage) PageLoader.createPage(1280010003, getContext());
						if (loginInfo != null) {
							cutPage.setLoginInfo(loginInfo);
						}
						if (!TextUtils.isEmpty(path)) {
							cutPage.setVideoUrl(path);
						}
						cutPage.setVideoExtraInfo(extraInfo);
						cutPage.setBaseInfo(shareText, shareAppname);
						showPopup(cutPage);
					}
				}else {
					inSharing = false;
				}
			}
		}
	}

	/**
	 * data must be integer text, because Integer.valueOf throws otherwise. When logged in, page
	 * 1280105 is shown first and then asked to load the thread; when logged out, login page
	 * 1280192 does the same after success.
	 */
	public void openChatThread(String target, final String data){
		if(Configure.isLoggedIn()) {
			clearPopups();
			IPage page = PageLoader.createPage(1280105, appContext.getApplicationContext());
			showPopupAnimated(page, true);
			page.callMethod("getThreadID", Integer.valueOf(data), "");
		}else{
			IPage page = PageLoader.createPage(1280192, appContext);
			page.callMethod("setOnLoginListener", new OnLoginListener() {
				@Override
				public void onLoginSuccess() {
					clearPopups();
					openDefaultPage();
					refreshAfterLogin(getContext());
					IPage page= PageLoader.createPage(1280105, appContext.getApplicationContext());
					showPopupAnimated(page, true);
					page.callMethod("getThreadID", Integer.valueOf(data), "");
				}
				@Override
				public void onLoginFailure() {

				}
			});
			showPopup(page);
		}
	};

	/**
	 * Pauses the layout before the two-button dialog. The first button records a stat and asks the
	 * host to log in, and the second calls the host's onSuccess. Nothing happens when appContext
	 * is null.
	 */
	public void showLoginDialog(){
		if(null != appContext) {
			onPause();
			DialogUtils.showTwoButtonDialog(appContext, "登录后\n才能查看和操作更多哦！", true, "登录", "立即注册", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TongJi.trackEventById(R.integer.游客模式_确定);
					if (outsideCallback != null) {
						outsideCallback.onLogin(new OnOutSiteLoginListener() {
							@Override
							public void onAccountResult(String name, String phoneNumber) {
							}

							@Override
							public void onFinish() {
							}
						});
					}
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(outsideCallback != null){
						outsideCallback.onSuccess();
					}
				}
			});
		}
	}
	/**
	 * Binding the phone is left to the host; nothing happens without outsideCallback.
	 */
	public void bindPhone(){

		if(outsideCallback != null){
			outsideCallback.onBindPhone(new OnOutSiteLoginListener(){
				@Override
				public void onAccountResult(String name, String phoneNumber) {}

				@Override
				public void onFinish() {}
			});
		}
	}

	/**
	 * Gives 0 for an empty content id or when the active page isn't a MeetPageV120.
	 */
	public int getPagePosition(String contentID) {
		int pos = 0;
		if (!TextUtils.isEmpty(contentID) && activePage != null && (activePage instanceof MeetPageV120)) {
			pos = ((MeetPageV120) activePage).getCurrentItemPosition(contentID);
		}
		return pos;
	}
	/**
	 * Position 0 is ignored, so this call can't move the meet page to its first item.
	 */
	public void setIndexPagePosition(int pos){
		if (pos != 0 && activePage != null && (activePage instanceof MeetPageV120)) {
			((MeetPageV120) activePage).setCurrentItemPosition(pos);
		}
	}
	/**
	 * Both forwarders do nothing when no host callback is set.
	 */
	public void notifyOutside(int type){
		if(outsideCallback != null){
			outsideCallback.onCode(type);
		}
	}
	public void sendCallbackMessage(String msg){
		if(outsideCallback != null){
			outsideCallback.onWarning(msg);
		}
	}
	/**
	 * Stores a login only when errorCode is 0 and userId, nickName and sessionId are all
	 * non-empty; otherwise Configure is unchanged. Null fields are replaced in the caller's object
	 * with fixed defaults before storing, so the caller sees the filled values afterwards. The
	 * config is saved once at the end.
	 */
	private void applyLoginInfo(PageDataInfo.LoginInfo loginInfo){
		if(loginInfo != null && loginInfo.errorCode == 0) {
			if(loginInfo.userId != null && loginInfo.userId.length() > 0 && loginInfo.nickName != null && loginInfo.nickName.length() > 0
					&& loginInfo.sessionId != null && loginInfo.sessionId.length() > 0){  //三者都不能为空

				Configure.setLoggedInFlag("1");
				Configure.setHintText(loginInfo.hintText);
				if (loginInfo.inviteCode == null) {
					loginInfo.inviteCode = "0";
				}
				Configure.setInviteCode(loginInfo.inviteCode);

				Configure.setUid(loginInfo.userId);
				Configure.setNick(loginInfo.nickName);
				Configure.setSessionId(loginInfo.sessionId);
				if(loginInfo.avatar == null){
					loginInfo.avatar = "";
				}
				Configure.setIcon(loginInfo.avatar);
				if(loginInfo.token == null){
					// A missing token falls back to the user id.
					loginInfo.token = loginInfo.userId;
				}
				Configure.setToken(loginInfo.token);
				if(loginInfo.phone == null){
					loginInfo.phone = "";
				}
				Configure.setGuideUrl(loginInfo.guideUrl);
				if(loginInfo.welcomeText == null){
					loginInfo.welcomeText = "";
				}
				Configure.setWelcomeText(loginInfo.welcomeText);
				Configure.setLoginPhone(loginInfo.phone);
				Configure.setTipsText(loginInfo.tipText != null ? loginInfo.tipText : "");
				if (!TextUtils.isEmpty(loginInfo.errorText)) {
					Configure.setErrorText(loginInfo.errorText);
				}
				UserPermissionManager.savePermissions(loginInfo.permissions);
				if (loginInfo.email == null) {
					loginInfo.email = "男";
				}
				Configure.setEmail(loginInfo.email);
				if (loginInfo.loginType == null) {
					loginInfo.loginType = "1991";
				}
				Configure.setLoginType(loginInfo.loginType);
				if (loginInfo.deviceId == null) {
					loginInfo.deviceId = "1";
				}
				Configure.setDeviceId(loginInfo.deviceId);
				if (loginInfo.platform == null) {
					loginInfo.platform = "5";
				}
				Configure.setPlatform(loginInfo.platform);
				Configure.setLoginState("login");

				Configure.setAttach(loginInfo.attach != null ? loginInfo.attach : "");
				System.out.println("info.attach->" + loginInfo.attach);
				Configure.saveConfig(getContext());
			}
		}
	}
	/**
	 * A null info is ignored. If the stored account differs in uid or token, resetSessionData logs
	 * it out first, so the next check treats this call as a fresh login.
	 */
	public void setLoginInfo(Context context, PageDataInfo.LoginInfo info, boolean doint){
		if(info != null) {
			if(doint){
				introMode = true;
			}else{
				pendingLogin = true;
			}
			if (Configure.isLoggedIn() && (!Configure.getUid().equals(info.userId) || !Configure.getToken().equals(info.token))) {
				resetSessionData();
			}
			// Fresh login: errorCode is forced to 0 so applyLoginInfo accepts the info. The merge
			// flag is set to "1", and loadLoginInfo then fetches the full profile, which sets the
			// flag again from the server's diffType.
			if (!Configure.isLoggedIn()) {
				info.errorCode = 0;
				applyLoginInfo(info);
				if(!TextUtils.isEmpty(info.welcomeText)){
					Configure.setErrorText("*");
				}
				Configure.setMergeUser("1");
				Configure.saveConfig(getContext());
				loadLoginInfo(info.userId, info.token);
			} else {
				// Same account with the merge flag set and no diff data: fetchLoginInfo runs on
				// the calling thread, and its diff users and permissions are kept only when its
				// uid matches the stored one.
				if(Configure.isMergeUser() && diffUserInfo == null){
					PageDataInfo.LoginInfo loginInfo = ReqData.fetchLoginInfo();
					if(loginInfo != null && loginInfo.userId.equals(Configure.getUid())){
						this.diffUserInfo = loginInfo.diffUsers;
						UserPermissionManager.savePermissions(loginInfo.permissions);
					}
					loadLoginInfo(info.userId, info.token);
				} else {
					if (info.needBind) {
						loadLoginInfo(info.userId, info.token);
					}
				}
			}
		}
	}
	/**
	 * Called by the tab openers instead of opening the tab while the merge flag is set. It shows
	 * the merge dialog when diff data exists and the role is "*" or permissions are cached;
	 * otherwise it shows a tip and reloads the login.
	 */
	private void refreshUserData(){
		if((Configure.getUserRole().equals("*")||UserPermissionManager.hasCachedPermissions())&&diffUserInfo != null){
			showMergeDialog(diffUserInfo);
		}else {
			DialogUtils.showTipsDuration(appContext, "正在刷新用户数据", 0);
			loadLoginInfo(Configure.getUid(), Configure.getToken());
		}
	}
	/**
	 * Runs on a new thread and applies the result only when it is non-null with errorCode 0. Merge
	 * flag "1" and diffUserInfo are set only for diffType 1, and every other success stores "0". A
	 * failed request changes nothing.
	 */
	public void loadLoginInfo(final String userId, final String token){
		new Thread(new Runnable() {
			@Override
			public void run() {
				final PageDataInfo.LoginInfo userInfo = ReqData.loginWithToken(userId, token);
				if(userInfo!= null && userInfo.errorCode == 0){
					applyLoginInfo(userInfo);
					Event.dispatch(EventId.REFRESH_MEETING);
					if(userInfo.diffUsers != null && userInfo.diffUsers.diffType == 1){
						Configure.setMergeUser("1");
						Configure.saveConfig(getContext());
						diffUserInfo = userInfo.diffUsers;
					}else {
						Configure.setMergeUser("0");
						Configure.saveConfig(getContext());
					}
				}
			}
		}).start();
	}
	/**
	 * Nothing is shown for null diff info or diffType 0. The dialog width is the screen's short
	 * side, and cancelling only dismisses it.
	 */
	public void showMergeDialog(final  PageDataInfo.DiffUserInfo diffInfo){
		if(null != diffInfo && diffInfo.diffType != 0){
			MergeUserInfoView mergeUserInfoView = new MergeUserInfoView(getContext());
			mergeUserInfoView.setData(diffInfo.users);
			// 定义Dialog布局和参数
			final Dialog dialog = new Dialog(getContext(), R.style.custom_alter_dialog);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = Utils.getShortSide();
			window.setAttributes(params);
			window.setGravity(Gravity.CENTER);
			mergeUserInfoView.setOnViewClickListener(new MergeUserInfoView.OnViewClickListener() {
				@Override
				public void onCancelClick() {
					dialog.dismiss();
				}

				@Override
				public void onAvatarClick(int pos) {
					dialog.dismiss();
					PageDataInfo.UserInfo info = diffInfo.users.get(pos);
					//保留数据
					if(info.hometown == null || info.school == null || info.company == null){
						info.hometown = diffInfo.users.get(pos).hometown;
						info.school = diffInfo.users.get(pos).school;
						info.company = diffInfo.users.get(pos).company;
					}
					if(TextUtils.isEmpty(info.sex)){
						info.sex = diffInfo.users.get(pos).sex;
					}
					if(TextUtils.isEmpty(info.height)){
						info.height = diffInfo.users.get(pos).height;
						info.weight = diffInfo.users.get(pos).weight;
					}
					info.nickName = diffInfo.users.get(pos).nickName;
					MergeInformationPage mergeInformationPage = new MergeInformationPage(getContext());
					mergeInformationPage.setUserInfo(info);
					CommunityLayout.this.showPopup(mergeInformationPage);
				}
			});
			dialog.setContentView(mergeUserInfoView);
			dialog.show();
		}
	}
	/**
	 * Runs only when logged in: it resets all notification counts, then clears and saves the
	 * accounts.
	 */
	public void resetSessionData(){
		if(Configure.isLoggedIn()){
			NotificationDataUtils.getInstance().resetAllCounts();
			Configure.clearAllAccounts();
			Configure.saveConfig(getContext());
		}
	}
	/**
	 * Clears the stored accounts, then lets the live layout, if any, go back or reopen the meet
	 * page; a null context skips that second step.
	 */
	public static void resetAndRefresh(Context context){
		if(Configure.isLoggedIn()){
			Configure.clearAllAccounts();
			Configure.saveConfig(context);
		}
		if(instance != null && context != null){
			instance.resetAndOpen(context);
		}
	}


	/**
	 * An empty url is ignored. Page 1280188 is shown as a popup with its bottom bar hidden and
	 * themeType passed to showTopBar.
	 */
	private void openUrlPage(String url, int themeType){
		if(!TextUtils.isEmpty(url)){
			IPage page = PageLoader.createPage(1280188, appContext);
			page.callMethod("loadUrl", url);
			page.callMethod("setPopupPage", true);
			page.callMethod("setBottomBarVisible", false);
			page.callMethod("showTopBar", themeType);
			showPopup(page);
		}
	}


	public void setMeetPageAllowTips(boolean allowed){
		if(activePage != null && (activePage instanceof MeetPageV120)) {
			((MeetPageV120)activePage).setAllowShowTips(allowed);
		}
	}
	/**
	 * Starts the blurred background decode, then shows login page 1280192. Without a caller
	 * listener, success opens the default page, clears popups, refreshes and tells the host with
	 * onLogin(null).
	 */
	public void openLoginIntroPage(OnLoginListener listener){
		getGaosiBgk();
		int[] resIds = { R.drawable.intro_pic_one,R.drawable.intro_pic_two,R.drawable.intro_pic_three };
		IPage page = PageLoader.createPage(1280192, appContext);
		if(listener != null){
			page.callMethod("setOnLoginListener", listener);
		} else {
			page.callMethod("setOnLoginListener", new OnLoginListener() {
				@Override
				public void onLoginSuccess() {   //登录回调
					openDefaultPage();
					clearPopups();
					refreshAfterLogin(getContext());
					if (outsideCallback != null) {
						outsideCallback.onLogin(null);
					}
				}
				@Override
				public void onLoginFailure() {

				}
			});
		}
		showPopup(page);
	}
	public void showIntro(int[] images, Runnable completeListener){
		// Alpha 0 in 0x00FFFFFF makes the intro background fully transparent.
		showIntroWithColor(images, completeListener,0x00FFFFFF);
	};
	public void showIntroWithColor(int[] images, Runnable completeListener,int color){
		IntroViewPager page = new IntroViewPager(appContext);
		page.setBackgroundColor(color);
		page.setIntorImage(images);
		page.setCompleteListener(completeListener);

		showPopup(page);
	};
	public void showIntroPai(int[] images, Runnable completeListener, int bgColor) {
		IntroViewPager page = new IntroViewPager(appContext);
		page.setBackgroundColor(bgColor);
		page.setIntorImagePai(images);
		page.setCompleteListener(completeListener);
		showPopup(page);
	}
	/**
	 * The topic page opens only when the stored main page is "2" in appType 1; every other case
	 * opens the meet page.
	 */
	public void openDefaultPage() {  //初始化显示界面
		if(Configure.getMainPage().equals("2") && Community.appType == 1){
			openTopicPage();
		}else{
			openMeetPage();
		}
	}
	/**
	 * Popups are cleared first. Only appType 1 asks a logged-out user to log in; other app types
	 * open page 1280020 even when logged out.
	 */
	public void openMeetPage() {
		Log.i("aaa","openMeetPage: ");
		clearPopups();
		if(!Configure.isLoggedIn() && Community.appType == 1) {
			IPage page = PageLoader.createPage(1280192, appContext);
			page.callMethod("setOnLoginListener", new OnLoginListener() {
				@Override
				public void onLoginSuccess() {   //登录回调
					openPage(1280020, null);
					clearPopups();
					refreshAfterLogin(getContext());
				}
				@Override
				public void onLoginFailure() {

				}
			});
			showPopup(page);
		} else {
			openPage(1280020, null);
		}
	}
	/**
	 * Opens page 1280191, then clears popups. A logged-out appType 1 user gets login page 1280003
	 * with anim id 1, and other app types use the host's login dialog.
	 */
	public void openMessages() {
		if(Configure.isLoggedIn()) {
			if(Configure.isMergeUser()){
				refreshUserData();
			}else{
				openPage(1280191, null);
				clearPopups();
			}
		} else {
			if (Community.appType == 1) {

				IPage page = PageLoader.createPage(1280003, appContext);
				page.callMethod("setOnLoginListener", new OnLoginListener() {
					@Override
					public void onLoginSuccess() {
						openPage(1280191, null);
						clearPopups();
						refreshAfterLogin(getContext());
					}

					@Override
					public void onLoginFailure() {

					}
				});
				instance.showPopupWithAnimId(page, 1);
			} else {
				showLoginDialog();
			}

		}
	}

	/**
	 * An empty rid is looked up by chatName, and if it is still empty nothing opens. With
	 * isPopupPage the message list opens first, so the group page 1280314 sits on top of it.
	 */
	public void openGroupChat(String rid, String chatId, String chatName, String groupName, String uid, boolean isPopupPage) {
		if(TextUtils.isEmpty(rid)) {
			rid = GroupChatDBManager.getInstance().findGroupId(chatName);
		}
		if (!TextUtils.isEmpty(rid)) {
			if(isPopupPage) {
				openMessages();
			}
			IPage page = PageLoader.createPage(1280314, appContext);
			page.callMethod("setGroupId", rid, groupName);
			showPopupWith(page, false, false);
		}
	}
	/**
	 * text is parsed as share extra info, and setData3 takes thumbnail, video, raw url, source
	 * type and app name in that order.
	 */
	public void openVideoPage(String url, final String rawUrl, final int sourceType, String text, final int appName){
		final ShareData.ShareExtraInfo extra = Utils.parseExtraInfo(text);
		// sourceType 2 in appType 2 or 3 opens page 12801851 directly with an extracted thumbnail.
		// Other app types pass the video through the cutting page first, and discarding there goes
		// back.
		if(2 == sourceType )
		{
			if (Community.appType == 2||Community.appType == 3) {
				IPage page =PageLoader.createPage(12801851, appContext);
				String thumbNailUrl= Utils.extractVideoThumb(url);
				page.callMethod("setData3", thumbNailUrl, url, rawUrl,sourceType,appName);
				page.callMethod("setExtraInfo", extra);
				showPopup(page);
			} else {
				CutVideoPage page = (CutVideoPage) PageLoader.createPage(1280010003, getContext());
				page.setVideoUrl(url);
				//回调
				page.setOnCallBackListener(new CutVideoPage.OnCallBackListener() {
					@Override
					public void onDiscard() {
						onBack();
					}

					@Override
					public void onComplete(String output, String covertPath) {
						IPage page= PageLoader.createPage(12801851, appContext);
						page.callMethod("setData3", covertPath, output, rawUrl, sourceType,appName);
						page.callMethod("setExtraInfo", extra);
						showPopup(page);
					}

				});
				showPopup(page);
			}
		}else {
			// For other source types url fills the thumbnail argument and the video argument is
			// empty; a null page is skipped.
			IPage page =PageLoader.createPage(12801851, appContext);
			if(page != null) {
				page.callMethod("setData3", url, "", rawUrl,sourceType,appName);
				page.callMethod("setExtraInfo", extra);
				showPopup(page);
			}
		}

	}


	/**
	 * Needs non-empty chatId, chatName and groupName, otherwise nothing happens. The subscribe
	 * call runs on its own thread, while the local record, the tip message and the page open run
	 * on the calling thread.
	 */
	public void createGroupChat(final String chatId, String chatName, String groupName, String uid, String extra, boolean isCreator) {
		if(!TextUtils.isEmpty(chatId) && !TextUtils.isEmpty(chatName) && !TextUtils.isEmpty(groupName)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					MQTTChat.getInstance().subscribeGroups(new String[]{chatId});
				}
			}).start();
			GroupChatDBManager.getInstance().addGroupChat(chatId, chatName, groupName);
			//mqtt save msg
			if(isCreator) {
				MQTTChatMsg msg = new MQTTChatMsg();
				// Receive time is in seconds. The tip is stored under peer chatId with "group",
				// "client" and "tips" markers, and the two branches differ only in their tip text
				// for creator and joiner.
				msg.receiveTime = System.currentTimeMillis() / 1000;
				msg.extra = Configure.getUid();
				msg.latitude = "group";
				msg.soundDuration = "你现在可以和圈子成员聊天了！\n点击右上角可对圈聊进行管理";
				msg.content = chatId;
				msg.nickname = chatId;
				msg.senderName = "client";
				msg.address = "tips";
				msg.groupId = MQTTChat.getInstance().createUniqueId();
				MQTTChat.getInstance().insertMsgWithPeer(msg, msg.nickname);
			}else {
				MQTTChatMsg msg = new MQTTChatMsg();
				msg.receiveTime = System.currentTimeMillis() / 1000;
				msg.extra = Configure.getUid();
				msg.latitude = "group";
				msg.soundDuration = "你已加入圈聊，\n和其他小伙伴打个招呼吧";
				msg.content = chatId;
				msg.nickname = chatId;
				msg.senderName = "client";
				msg.address = "tips";
				msg.groupId = MQTTChat.getInstance().createUniqueId();
				MQTTChat.getInstance().insertMsgWithPeer(msg, msg.nickname);
			}

			//open group
			IPage page = PageLoader.createPage(1280314, appContext);
			// Opens group page 1280314 for the new chat with the given uid.
			page.callMethod("setGroupId", chatId, uid);
			showPopupWith(page, false, false);
		}
	}

	//点击自身头像进入自己的主页
	public void openUserHome(String ownerName, String nickName) {
		String ownerId = Configure.getUid();
		String token = Configure.getNick();
		// Nothing opens when no uid is stored.
		if(ownerId!=null&&ownerId.length()>0) {
			openUserProfile(ownerId, ownerName, token, nickName);
		}
	}

	public void openUserProfile(String ownerId, String ownerName, String token, String nickName) {
		IPage page=PageLoader.createPage(1280127,appContext);
		// setUserId takes ownerName, ownerId, nickName, token, which is a different order from
		// this method's parameters.
		page.callMethod("setUserId",ownerName,ownerId, nickName, token);
		showPopupAnimated(page, true);
	}

	/**
	 * Page 1280137; login and merge handling follow the same pattern as openMessages.
	 */
	public void openMyPage() {
		if(Configure.isLoggedIn()) {
			if(Configure.isMergeUser()){
				refreshUserData();
			}else{
				clearPopups();
				openPage(1280137, null);
			}
		} else {
			if (Community.appType == 1) {
				IPage page = PageLoader.createPage(1280003, appContext);
				page.callMethod("setOnLoginListener", new OnLoginListener(){
					@Override
					public void onLoginSuccess() {
						openPage(1280137, null);
						clearPopups();
						refreshAfterLogin(getContext());
					}
					@Override
					public void onLoginFailure() {

					}
				});
				instance.showPopupWithAnimId(page, 1);
			}else {
				showLoginDialog();
			}
		}
	}

	/**
	 * Page 1280062. After a popup login only the page is opened, and popups and login data are
	 * left as they are.
	 */
	public void openCircleHome() {
		if(Configure.isLoggedIn()) {
			if(Configure.isMergeUser()){
				refreshUserData();
			}else {
				clearPopups();
				openPage(1280062, null);
			}
		} else {
			if (Community.appType == 1) {
				IPage page = PageLoader.createPage(1280003, appContext);
				page.callMethod("setOnLoginListener", new OnLoginListener() {
					@Override
					public void onLoginSuccess() {
						openPage(1280062, null);
					}

					@Override
					public void onLoginFailure() {

					}
				});
				instance.showPopupWithAnimId(page, 1);
			} else {
				showLoginDialog();
			}
		}
	}

	/**
	 * The page returned by openPage receives the selected tab through setData; while the merge
	 * flag is set the method returns after refreshUserData.
	 */
	public void openCircleTab(int selected) {
		if(Configure.isLoggedIn()) {
			if(Configure.isMergeUser()){
				refreshUserData();
				return;
			}else {
				clearPopups();
				IPage page = openPage(1280062, null);
				page.callMethod("setData", selected);
			}
		} else {
			if (Community.appType == 1) {
				IPage page = PageLoader.createPage(1280003, appContext);
				page.callMethod("setOnLoginListener", new OnLoginListener() {
					@Override
					public void onLoginSuccess() {
						openPage(1280062, null);
					}

					@Override
					public void onLoginFailure() {

					}
				});
				instance.showPopupWithAnimId(page, 1);
			}else {
				showLoginDialog();
			}
		}
	}
	/**
	 * Page 1280084. Unlike the other tab openers, this one doesn't check the merge flag.
	 */
	public void openTopicPage() {
		if(Configure.isLoggedIn()) {
			clearPopups();
			openPage(1280084, null);
		} else{
			if (Community.appType == 1) {
				IPage page = PageLoader.createPage(1280003, appContext);
				page.callMethod("setOnLoginListener", new OnLoginListener() {
					@Override
					public void onLoginSuccess() {
						openPage(1280084, null);
					}

					@Override
					public void onLoginFailure() {

					}
				});
				instance.showPopupWithAnimId(page, 1);
			} else {
				showLoginDialog();
			}
		}
	}

	/**
	 * The confirm button opens login page 1280003 with the caller's listener, which may be null.
	 */
	public void showLoginRequired(final Context context, final OnLoginListener listener) { //未登录的提示
		DialogUtils.showGenericDialog(context, "", "请登录！", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IPage page = PageLoader.createPage(1280003, context);
				page.callMethod("setOnLoginListener", listener);
				instance.showPopupWithAnimId(page, 1);
			}
		});
	}

	/**
	 * An empty phone or the text "null" becomes "". "bindMobile" marks the page as a logout flow.
	 * The default listener hides only this page, opens the default page and refreshes.
	 */
	public void openLoginPage(final String type, String phone, boolean showMine, OnLoginListener listener) {
		clearPopups();
		final IPage page = PageLoader.createPage(inSharing ? 1280000009 : 1280003, appContext);
		page.callMethod("setPhoneNum", (TextUtils.isEmpty(phone) || phone.equals("null")) ? "" : phone);
		page.callMethod("setThirdVisible", showMine);
		if("bindMobile".equals(type)) {
			page.callMethod("isLogout", true);
		}
		if(listener != null) {
			page.callMethod("setOnLoginListener", listener);
		} else {
			page.callMethod("setOnLoginListener", new OnLoginListener() {
				@Override
				public void onLoginSuccess() {
					openDefaultPage();
					hidePopup(page);
					refreshAfterLogin(getContext());
				}

				@Override
				public void onLoginFailure() {

				}
			});
		}
		instance.showPopupWithAnimId(page, 1);
	}


	/**
	 * Only URLs starting with "sns" are parsed as Links. Other non-empty URLs go to the host's
	 * onFailure, and empty ones are ignored.
	 */
	public void handleUrl(String url) {
		Log.i("wxf", "--"+url);
		if(!TextUtils.isEmpty(url)) {
			if(url.startsWith("sns")) {
				openLink(new Link(url));
			} else if(outsideCallback != null) {
				outsideCallback.onFailure(url);
			}
		}
	}
	public void openLink(final Link property) {
		if(null != property) {
			String wpUrl = property.url;
			PLog.println("openLink:" + wpUrl);
			// wifiUrl wins on Wi-Fi or when url is empty. For example, with url empty and wifiUrl
			// set, wifiUrl is used even on mobile data.
			if (!TextUtils.isEmpty(property.wifiUrl)) {  //有WIFI优先WIFI
				if (Utils.isWifiConnected() || TextUtils.isEmpty(wpUrl)) {
					wpUrl = property.wifiUrl;
				}
			}

			if (property.type == null || property.type.length() == 0) {  //没有链接类型则直接用内联网页打开
				openUrlPage(wpUrl, 0);
				return;
			}
			// A pid on any type except outside_web needs the topic-page permission, otherwise the
			// link is dropped.
			if ((!property.type.equals("outside_web")) && property.params.containsKey("pid")) {
				if (!ViewOnClickAction.checkPermission(R.string.遇见_话题页)) {
					return;
				}
			}

			if (property.type.equals("inner_web")) {   //打开WebView
				if (property.params != null) {
					openUrlPage(property.params.get("request"), 0);
				}

			} else if (property.type.equals("outside_web")) {
				Log.i("wxf", "outside_web");
				if (property.params != null) {
					// The request parameter is opened with ACTION_VIEW; a failure such as no
					// matching activity is ignored.
					Uri uri = Uri.parse(property.params.get("request"));// 加载网页的网址
					Intent launch = new Intent(Intent.ACTION_VIEW, uri);
					try {
						appContext.startActivity(launch);// 启动浏览器
					} catch (Exception ex) {
					}
				}
			} else if (property.type.equals("inner_app")) {


				if (property.params != null) {
					String val = property.params.get("pid");
					String isNeedLogin = property.params.get("is_need_login");
					if (val != null && val.length() > 0) {
						try {
							// pid must parse as an int. Parse errors and any other exception in
							// this block are swallowed, so a bad link opens nothing.
							final int pageId = Integer.parseInt(val);
							// With is_need_login "1", login page 1280003 is filled with the stored
							// phone and zone. After success it hides itself and opens the target
							// page with all link params.
							if (isNeedLogin != null && isNeedLogin.equals("1")) {
								final LoginPageV161 loginPage = (LoginPageV161) PageLoader.createPage(1280003, appContext);
								loginPage.setPhoneNum(Configure.getLoginPhone(),"+" + Configure.getZoneNum());
								loginPage.setOnLoginListener(new OnLoginListener() {
									@Override
									public void onLoginSuccess() {
										hidePopup(loginPage);
										refreshAfterLogin(getContext());
										IPage page = PageLoader.createPage(pageId, appContext);
										if (page != null) {
											page.callMethod("setParams", property.params);
											showPopupAnimated(page, true);
										}
									}

									@Override
									public void onLoginFailure() {

									}
								});
								instance.showPopupWithAnimId(loginPage, 1);
							} else {
								IPage page = PageLoader.createPage(pageId, appContext);
								if (page != null) {
									page.callMethod("setParams", property.params);
									showPopupAnimated(page, !pendingResult);
								}
							}
						} catch (Exception e) {
						}
					}
				}
			} else if (property.type.equals("outside_app")) {
			}
		}
	}

	public void callJs(String js, Map<String, Object> queryParams) {
		if(activePage != null){
			activePage.callMethod("callJs", js, queryParams);
		}
	}

	/**
	 * Reruns the pending share with its MIME type and starts network monitoring when logged in. It
	 * also points the drafts database at the external path, then env, then uid, for example
	 * <external>/prod/<uid>.
	 */
	public void refreshAfterLogin(Context context) {
		AppInfo.refreshAllInBackground(context);
		if(Configure.isLoggedIn() && shareIntent != null) {
			handleShareIntent(shareIntent.getType(), shareIntent);
		}

		if(Configure.isLoggedIn()) {
			NetworkMonitor.getInstance().register(context);
		}
		//更新草稿箱路径
		Log.v("cgfstag", "drafts:" + DraftsDatabaseHelper.DEFAULT_DB_DIR);
		DraftsDatabaseHelper.DEFAULT_DB_DIR = new StringBuilder(Utils.getExternalStoragePath()).append(File.separator).append(ProtocolParams.env).append(File.separator).append(Configure.getUid()).toString();

	}

	/**
	 * context is captured by the callback. Each upload forwards progress, and on completion
	 * reports the storage key and bucket or a failure.
	 */
	private void initMqtt(final Context context) {  //MQTT设置
		//set mqtt cache dir
		MQTTChat chat = MQTTChat.getInstance();
		chat.setCacheDir(Utils.getExternalStoragePath() + Constant.MQTT_CACHE_PATH);
		chat.setFileMsgCallback(new MQTTChat.FileMsgCallback() {
			@Override
			public void upload(String msgId, final MQTTChat.FileUploadCallback callback) {
				new ObjectStoreHandle().upload(context, msgId, new ObjectStoreHandle.AliyunUploadListener() {
					@Override
					public void onProgress3(long totalSize, long currentSize) {
						callback.onProgress(totalSize, currentSize);
					}

					@Override
					public void onResult(boolean result, String key, String bucketName) {
						if (result) {
							callback.onSuccess(key, bucketName);
						} else {
							callback.onFailure();
						}
					}
				});
			}
		});
	}

	public void openUserDefault() {
		// State 3 with the stored uid and token; handleLoginState then acts as for a logout of
		// that kind.
		handleLoginState(Configure.getUid(), Configure.getToken(), "" , 3, null);
	}

	/**
	 * Built fresh from Configure on each call, with fixed client type "client", OS "android" and
	 * status "0".
	 */
	public BaseInfo getBaseInfo() {
		BaseInfo info = new BaseInfo();
		info.userId = Configure.getUid();
		info.nickName = Configure.getNick();
		info.clientType = "client";
		info.osType = "android";
		info.appVersion = Utils.getVersionName(appContext);
		info.status = "0";
		info.extra = "";
		info.remark = "";
		return info;
	}

	/**
	 * Works on a clone of the stored group list. If the login or uid changes during the loop it
	 * returns without subscribing; otherwise every group id is subscribed in one call.
	 */
	public static void subscribeGroupTopics() {  //MQTT 订阅
		String preUid = Configure.getUid();
		if(!TextUtils.isEmpty(preUid)) {
			ArrayList<GroupChatDBManager.GroupChatInfo> infos = (ArrayList<GroupChatDBManager.GroupChatInfo>) GroupChatDBManager.getInstance().getGroupChats().clone();
			if (infos != null && infos.size() > 0) {
				ArrayList<String> topics = new ArrayList<String>();
				for (GroupChatDBManager.GroupChatInfo info : infos) {
					if (Configure.isLoggedIn()&&preUid.equals(Configure.getUid())) {
						topics.add(info.groupId);
					} else {
						return;
					}
				}
				if (Configure.isLoggedIn()&&preUid.equals(Configure.getUid())) {
					MQTTChat.getInstance().subscribeGroups(topics.toArray(new String[infos.size()]));
				}
			}
		}
	}

	/**
	 * Skipped while the group manager is loading. An empty fetch keeps the current subscriptions,
	 * and a non-empty one unsubscribes every group topic and resubscribes from the stored list.
	 */
	public static void syncGroupChats() {
		if(!GroupChatDBManager.getInstance().isLoading()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					ArrayList<GroupChatDBManager.GroupChatInfo> infos = GroupChatDBManager.getInstance().fetchGroupChats();
					if (infos != null && infos.size() > 0) {
						ArrayList<String> subsGroups = MQTTChat.getInstance().getGroupTopics();
						MQTTChat.getInstance().unsubscribeGroups(subsGroups.toArray(new String[subsGroups.size()]));
						subscribeGroupTopics();
					}
				}
			}).start();
		}
	}

	/**
	 * Adds only positive unread counts; for example 2, 0 and 3 give 5. A null or empty chat list
	 * leaves the stored unread count unchanged.
	 */
	public void updateUnreadCount() {
		MQTTChatMsgDb.ChatListInfo[] infos = MQTTChat.getInstance().getFilteredChatList();
		if (infos != null && infos.length > 0) {
			int count = 0;
			for (MQTTChatMsgDb.ChatListInfo info : infos) {
				if (info.unreadCount > 0) {
					count += info.unreadCount;
				}
			}
			NotificationDataUtils.getInstance().setChatListUnread(count);
		}
	}

	public void cancelNotification(){
		((NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1007);
	}

	/**
	 * Posted to the handler, so it runs later on the handler's thread even when a background event
	 * triggers it. user and token are not read. When neither introMode is on nor an account is
	 * stored, it does nothing.
	 */
	public void handleLoginState(String user, String token, final String bindMobile, final int state, OnLoginListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// In intro mode the accounts are cleared, the layout goes back and the host learns
				// whether state was 1.
				if(introMode){
					Log.v("mqttstate", "share to community clear");
					Configure.clearAllAccounts();
					Configure.saveConfig(appContext);
					onBack();
					if(outsideCallback != null){
						outsideCallback.onResult((state == 1));
					}
				}else if(Configure.isLoggedIn()) {
					Log.v("mqttstate", "community clear");
					Configure.clearAllAccounts();
					Configure.saveConfig(appContext);
					// In appType 1 the layout is cleared, and states 1 to 3 show the login intro
					// (state 1 also reports true to the host). State 4 opens the bindMobile login
					// page with bindMobile as the phone; for example, a LOGOUT event with 4 comes
					// here.
					if (Community.appType == 1) {
						clearAll();
						switch (state) {
							case 1:
								if (Community.appType == 1) {
									openLoginIntroPage(null);
									if(outsideCallback != null){
										outsideCallback.onResult(true);
									}
								} else {
									openMeetPageAndNotify(true);
								}
								break;
							case 2:
								if (Community.appType == 1) {
									openLoginIntroPage(null);
								} else {
									openMeetPageAndNotify(false);
								}
								break;
							case 3:
								if (Community.appType == 1) {
									openLoginIntroPage(null);
								} else {
									openMeetPageAndNotify(false);
								}
								break;
							case 4:
								if (Community.appType == 1) {
									openLoginPage("bindMobile", bindMobile,false, null);
								} else {
									openMeetPageAndNotify(false);
								}
								break;
						}
					} else {
						// Other app types reopen the meet page and report true only for state 1.
						if (state ==1) {
							openMeetPageAndNotify(true);
						}else {
							openMeetPageAndNotify(false);
						}
					}
				}
			}
		});
	}

	public int getActionbarHeight() {
		// 96 scaled through Utils.scaleDp.
		return Utils.scaleDp(96);// 标题高度
	}

	/**
	 * The host is told after the meet page opens, and nothing is reported when no callback is set.
	 */
	public void openMeetPageAndNotify(boolean needClearInfo) {
		clearPopups();
		openMeetPage();
		if(outsideCallback != null) {
			outsideCallback.onResult(needClearInfo);
		}
	}

	/**
	 * Both branches clear and save the accounts. Intro mode then goes back, and otherwise the meet
	 * page reopens and REFRESH_MEETING is sent.
	 */
	public void resetAndOpen(Context context) {
		if(introMode){
			Configure.clearAllAccounts();
			Configure.saveConfig(context);
			onBack();
		} else {
			Configure.clearAllAccounts();
			Configure.saveConfig(context);
			clearPopups();
			openMeetPage();
			Event.dispatch(EventId.REFRESH_MEETING);
		}
	}

	public static boolean showHomePage = true;
	//退出对话框
	private CustomGenericDialog dialog;
	/**
	 * The back key listener does nothing and touches outside are ignored, so only the exit button
	 * closes the dialog, finishing the activity.
	 */
	public void showExitDialog(String msg){
		if(!dialogShowing){
			dialogShowing = true;
			dialog = new CustomGenericDialog(appContext);
			dialog.setOnBackKeyListener(new CustomGenericDialog.onBackKeyListener() {
				@Override
				public void onBack() {
				}
			});
			dialog.setCanceledOnTouchOutside(false);
			dialog.setTitleAndMessage("提示", 18, 1,msg,18,Gravity.CENTER);
			dialog.setConfirmButton("退出", new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialogShowing = false;
					finishActivity();
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Marks the layout ready before opening anything. A requestCode above 0 opens that page, and
	 * the key is replayed through handleUrl 50 ms later so it lands after the page has opened.
	 * restoreInfo is read again when the runnable runs.
	 */
	public void restoreLaunchPage(){
		if(restoreInfo != null) {
			setIsReady(true);
			if (restoreInfo.requestCode > 0) {
				openPage(restoreInfo.requestCode, null);
			}
			if (!TextUtils.isEmpty(restoreInfo.key)) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						handleUrl(restoreInfo.key);
					}
				}, 50);
			}
		}
	}

	/**
	 * Same steps as restoreLaunchPage.
	 */
	public void restoreLaunchState(String[] permissions, OnPermissionResult callback){
		if(restoreInfo != null) {
			setIsReady(true);
			if(restoreInfo.requestCode > 0) {
				openPage(restoreInfo.requestCode, null);
			}
			if (!TextUtils.isEmpty(restoreInfo.key)) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						handleUrl(restoreInfo.key);
					}
				}, 50);
			}
		}
	}

	public void requestPermissions(Context context, String[] permissions, OnPermissionResult callback) {
		// context is cast to Activity; the request is kept so onPermissionsResult can forward
		// results to it.
		permissionRequest = PermissionUtil.with((Activity) context).request(permissions).onResult(callback).ask(PERMISSION_REQUEST_CODE);
	}

	public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(permissionRequest != null) {
			permissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * The host callback every forwarder and login flow in this layout uses; it may stay null.
	 */
	public void setOnOutsideCallback(ICallback callback){
		outsideCallback = callback;
	}
	public ICallback outsideCallback;
	/**
	 * The active page handles back first, then the page history. If neither does, the host is told
	 * to close and the method returns false.
	 */
	@Override
	public boolean onBack() {
		boolean flag = false;
		if(activePage != null && activePage.onBack()) {
			flag = true;
		} else if(goBack()) {
			flag = true;
		}
		if(!flag) { //没处理 finish
			closeAfterDelay(appContext);
		}
		return flag;
	}

	/**
	 * Needs outsideCallback, otherwise nothing happens; 200 ms later pendingLogin is cleared and
	 * the host gets onArgs with an empty array.
	 */
	public void closeAfterDelay(final Context context){  //finish
		if(outsideCallback != null){
			handler.postDelayed(new Runnable() { //延迟后通知外部关闭界面
				@Override
				public void run() {
					pendingLogin = false;
					outsideCallback.onArgs(new Object[0]);
				}
			}, 200);
		}
	}

	@Override
	public void onInitialize() {
	}
	/**
	 * Cancels a pending automatic close before the base start runs.
	 */
	@Override
	public void onStart(){
		if(autoCloseArmed){
			autoCloseArmed = false;
			handler.removeCallbacks(autoCloseRunnable);
		}
		super.onStart();
	}
	@Override
	public void onResume(){
		super.onResume();
		if(stoppedOnce){
			stoppedOnce = false;
		}
		Log.i("aaa", "onResume");
	}

	boolean stoppedOnce = false;
	String lastState = "";
	/**
	 * Records the login target; a "half-login" target clears the stored login state when the
	 * layout stops.
	 */
	@Override
	public void onStop(){
		super.onStop();
		stoppedOnce = true;
		lastState = Configure.getLoginTarget();
		if("half-login".equals(lastState)){
			Configure.setLoginState("");
		}
		PLog.println("Circle onStop");
		Log.i("aaa", "onStop");
	}
	@Override
	public void onRestore(){

	}

	/**
	 * The active page closes first. Both listeners are removed and nulled, then the static
	 * instance and appContext are cleared, and history and stack info are cleared before the base
	 * close.
	 */
	@Override
	public void onClose() {
		if(activePage != null) {
			activePage.onClose();
		}
		introMode = false;
		if(notificationListener != null) {
			NotificationDataUtils.getInstance().removeNotificationUpdateListener(notificationListener);
			notificationListener = null;
		}
		if(eventListener != null) {
			Event.removeListener(eventListener);
			eventListener = null;
		}
		instance = null;
		appContext = null;
		clearPageHistory();
		clearStackInfos();
		super.onClose();
	}
	/**
	 * Config is saved before finishing. A layout entered through an ACTION_SEND image share also
	 * ends the whole process.
	 */
	public void finishActivity(){
		Configure.saveConfig(appContext);
		((Activity) appContext).finish();

		//分享时候使用这个方式进入，退出需要结束进程
		if (shareIntent != null && Intent.ACTION_SEND.equals(shareIntent.getAction()) && "image/*" .equals(shareIntent.getType())) {
			System.exit(0);
		}
	}
	public void returnToSource(int backType) {
		returnToSharingApp(backType, true);
	}

	public void returnToSharingApp(int backType, boolean needFinish) {
		if (shareIntent != null && Intent.ACTION_SEND.equals(shareIntent.getAction()) &&
				("image/*" .equals(shareIntent.getType()) || "video/*" .equals(shareIntent.getType()))) {

			try {
				String sourcePackageName = shareIntent.getExtras().getString("circle.share.packagename");

				Intent backIntent = new Intent();
				backIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				backIntent.setClassName(sourcePackageName, sourcePackageName + ".circleapi.CircleReceiveActivity");
				backIntent.putExtra("backtype", backType);
				appContext.startActivity(backIntent);
				((Activity) appContext).overridePendingTransition(0, 0); //取消动画效果

			} catch (Exception e) {
				return;
			} finally {
				if (needFinish) {
					finishActivity();
				}
			}
		}
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Results go to whichever page is active when the delayed runnable runs, 1000 ms after a
	 * launch with pendingResult and 200 ms otherwise.
	 */
	@Override
	public void onPageResult(final int requestCode, final String[] fromIds, final HashMap<String, Object> results) {
		if (pendingResult) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					pendingResult = false;
					if(activePage != null) {
						activePage.onPageResult(requestCode, fromIds, results);
					}
				}
			}, 1000);
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(activePage != null) {
						activePage.onPageResult(requestCode, fromIds, results);
					}
				}
			}, 200);
		}
	}

	@Override
	public Object callMethod(String method, Object... params) {
		return null;
	}

	@Override
	protected IPage createPage(int pageId, Object[] params) {
		return openPage(pageId, params);
	}

	/**
	 * A view already in pageViews under the same id is reused; otherwise PageLoader builds a new
	 * page.
	 */
	@Override
	protected IPage createPage(int pageId) {
		System.gc();
		if(pageViews.containsKey(pageId)) {
			return (IPage) pageViews.get(pageId);
		}
		return PageLoader.createPage(pageId, getContext());
	}

	/**
	 * Only LOGOUT with a first parameter is handled. That parameter must be an Integer, because
	 * the cast throws otherwise, and it becomes the state for handleLoginState.
	 */
	private Event.OnEventListener eventListener = new Event.OnEventListener() {
		@Override
		public void onEvent(EventId id, Object[] params) {
			if(id == EventId.LOGOUT) {
				if(params != null && params.length > 0) {
					int state = (Integer)params[0];
					handleLoginState(Configure.getUid(), "", "", state, null);
				}
			}
		}
	};
	/**
	 * Filled by the share-login page's info listener and passed to publishPost or the video
	 * cutting page.
	 */
	PageDataInfo.LoginInfo loginInfo = null;

	/**
	 * size selects the category. Size 0 reports chat and topic counts under 777 when hasNew is
	 * false, comment plus total under 1 when the dots apply, and the message sum under 0. Sizes
	 * other than 4 and 8 report the sum of all seven counts under size; for example, messageCount
	 * 2 and likeCount 1 at size 3 give onProgress(3, 3). Sizes 777 and 778 report the chat count
	 * or else the topic count.
	 */
	NotificationDataUtils.OnNotificationUpdateListener notificationListener = new  NotificationDataUtils.OnNotificationUpdateListener() {
		@Override
		public void onNotificationUpdated(PageDataInfo.NoticCountData data, int chatCount, int topicUnreadCount, int size) {
			if (size != 777 && size != 778) {
				if(size == 0){
					if(!data.hasNew){
						if(chatCount > 0 && outsideCallback != null){
							outsideCallback.onProgress(777, chatCount);
						}
						if(topicUnreadCount > 0 && outsideCallback != null){
							outsideCallback.onProgress(777, topicUnreadCount);
						}
					}
					if(outsideCallback != null){
						if((!data.hasNew && data.showFollowDot) || data.showTotalDot){
							int count = data.commentCount + data.totalCount;
							outsideCallback.onProgress(1, count);
						}
						int messageCount = data.messageCount + data.systemCount + data.unreadCount + data.likeCount + data.visitCount;
						if(messageCount > 0){
							outsideCallback.onProgress(size, messageCount);
						}
					}
				} else if(outsideCallback != null && size != 8 && size != 4) {
					int count = data.messageCount + data.systemCount + data.totalCount + data.unreadCount + data.likeCount + data.visitCount +data.commentCount;
					outsideCallback.onProgress(size, count);
				}
			} else if(!data.hasNew) {
				if (chatCount > 0) {
					if(outsideCallback != null){
						outsideCallback.onProgress(777, chatCount);
					}
				} else if (topicUnreadCount > 0) {
					if(outsideCallback != null){
						outsideCallback.onProgress(777, topicUnreadCount);
					}
				}
			}
		}
	};
	//退回后直接关闭
	private Runnable autoCloseRunnable = new Runnable() {
		@Override
		public void run() {
			// Finishes only if the flag is still set when it runs, so onStart clearing it also
			// cancels the close.
			if(autoCloseArmed){
				PLog.println("app auto close");
				finishActivity();
			}
		}
	};
	/**
	 * Clears ignoreBack when it runs.
	 */
	private Runnable resetFlagRunnable = new Runnable() {
		@Override
		public void run() {
			ignoreBack = false;
		}
	};

}
