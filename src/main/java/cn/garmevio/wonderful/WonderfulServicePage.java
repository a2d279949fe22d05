/*
 * Builds the personal-center page, a RelativeLayout that holds a SideMoreLayout. It turns the
 * layout's click callbacks into MainActivity screens, analytics events and mission-helper calls,
 * and sends data back to the page through the Wfsinterface listener. Two worker threads fetch the
 * sidebar ads and the switch config. The ads fall back to a cached JSON file when offline. The
 * threads store results in fields and post message 0 or 1 to the main-thread handler, which calls
 * updateAds or updateSidebar. The page subscribes to EventBus in its main constructor and
 * unsubscribes in onClose, and each resume fetches the profile and sidebar config again.
 */
package cn.garmevio.wonderful;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.garmevio.adsense.actualtime.ActualTimeAdData;
import cn.garmevio.adsense.api.NewestIReq;
import cn.garmevio.jane.api.wonderful.info.SwitchBean;
import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.appsets.AppSetsPage1;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.dockingHangzhou.MissionGuideDot;
import cn.garmevio.dockingHangzhou.MissionHelper;
import cn.garmevio.event.RelatedLoginEvent;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.AtAdBean;
import cn.garmevio.jane.parser.ParseJsonUtils;
import cn.garmevio.api.jane.login.LoginBiz;
import cn.garmevio.api.jane.login.entity.UserInfo;
import cn.garmevio.userinfo.login.HomeLoginPage;
import cn.garmevio.userinfo.login.SimpleLoginListener;
import cn.garmevio.pageAbout.PhoneTools;
import cn.garmevio.pageMain.RedDotSp;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.userCenterPage.DownloadHistoryPage;
import cn.garmevio.userinfo.UserInfoLoader;
import cn.garmevio.userinfo.UserInfoManager;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tencent.open.utils.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WonderfulServicePage extends RelativeLayout implements IPage {

	/**
	 * Kept only as a reference; the view background is the about_more_background resource whatever
	 * drawable is passed.
	 */
	private Drawable background;
	private SideMoreLayout sideMoreLayout;
	/**
	 * Written by the ad-loading worker thread and read on the main thread by updateAds after
	 * message 0.
	 */
	private List<AtAdBean> adList;		//广告的集合
	/**
	 * Banner click URLs indexed by banner number. updateAds makes a fresh three-slot array and
	 * fills only slots 1 and 2, which onAdClick1 and onAdClick2 read, so slot 0 stays null.
	 */
	private String[] sidebarBannerUrls;

	private Wfsinterface wfsListener;
	private Context context;

	/**
	 * Preference file and key for the last tutorial value the user has seen; onPlayJaneClick
	 * writes it and updateSidebar compares it with the fetched value.
	 */
	private String playingRedDotPrefsName = "PlayingRedDot";//玩转简拼红点信息sp
	private String playingRedDotKey = "playing_red_dot";
	/**
	 * Replaced by the switch-config threads and read by updateSidebar on the main thread.
	 */
	private List<SwitchBean.DataBean.RetDataBean.SidebarBean> sidebarItems;
	private String tutorialUrl;		//玩转简拼的key
	/**
	 * Set by updateAds from the last "sidebar_txt" ad; while it is null, onAdBarClick does
	 * nothing.
	 */
	private String textClickUrl;	//文字导流的URL
	private MissionHelper       missionHelper;

	/**
	 * Only this constructor registers with EventBus, builds the side layout and starts loading;
	 * the two AttributeSet constructors do none of this and leave context unset. A non-null
	 * drawable must be a BitmapDrawable, since it is cast without a check.
	 */
	public WonderfulServicePage(Context context, Drawable drawable) {
		super(context);
		this.context = context;
		// The helper is the app's one instance, set up and released by MainActivity.
		missionHelper = MissionHelper.getInstance();
		// Paired with the unregister in onClose; the page stays subscribed until onClose runs.
		EventBus.getDefault().register(this);
		TongJi.godpolicy.trackScreenView(R.string.首页_个人中心菜单页_主页面, this.context);
		// Every branch sets the same background resource, so the bitmap checks only decide whether
		// the cast runs.
		if (drawable != null) {
			this.background = drawable;
			Bitmap bitmap = ((BitmapDrawable) background).getBitmap();
			if (bitmap != null && bitmap.isRecycled() == false) {
				this.setBackgroundResource(R.drawable.about_more_background);

			} else {
				setBackgroundResource(R.drawable.about_more_background);
			}

		} else {
			setBackgroundResource(R.drawable.about_more_background);
		}

		// Must come before loadData, which sets the listener on sideMoreLayout and calls initData
		// on it.
		initSideMoreLayout();
		loadData();
	}

	public WonderfulServicePage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WonderfulServicePage(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private void initSideMoreLayout() {
		LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		sideMoreLayout = new SideMoreLayout(context,this);//传的时候当前布局做为参数传进去
		addView(sideMoreLayout, layoutParams);
	}

	/**
	 * Fetches the profile for the stored uid and token and, on a reply with code 0, copies each
	 * field into Configure; onActivityResumed calls this on each resume.
	 */
	private void getUserinfo() {
		LoginBiz.getUserInfo(Configure.getPocoUid(), Configure.getPocoAccessToken(), null, new RequestCallback<UserInfo>() {
			@Override
			public void callback(UserInfo userInfo) {
				if (userInfo != null && userInfo.mCode == 0) {
					//修改配置
					Configure.setPocoNick(userInfo.mNickName);
					// A value equal to "0" is stored as an empty string, and anything else,
					// including null or empty, is stored as it is: mSex "0" gives "", "1" gives
					// "1".
					Configure.setPocoSex(TextUtils.isEmpty(userInfo.mSex) || !userInfo.mSex.equals("0") ? userInfo.mSex : "");
					Configure.setPocoPhone(TextUtils.isEmpty(userInfo.mPhone) || !userInfo.mPhone.equals("0") ? userInfo.mPhone : "");
					Configure.setPocoBirthday(TextUtils.isEmpty(userInfo.mBirthday) || !userInfo.mBirthday.equals("0") ? userInfo.mBirthday : "");
					Configure.setPocoLocation(TextUtils.isEmpty(userInfo.mLocationId) || !userInfo.mLocationId.equals("0") ? userInfo.mLocationId : "");
					Configure.setPocoArea(userInfo.mZoneNum);
					Configure.setPocoSignature(userInfo.mIntroduce);
					Configure.setPocoIntegral(userInfo.mCredit);
					Configure.setPocoHeadIcon(userInfo.mAvatarUrl);
					Configure.setPocoCoverIcon(userInfo.mUserSpace);
					Configure.clearAll();
				}
			}
		});
	}

	/**
	 * Refreshes the mission-hall and welfare indicators on a HasRedDot event, on the main thread;
	 * the mission button counts as on only when the dot title is non-empty.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSelectPureTemplateEvent(RelatedLoginEvent.HasRedDot event) {
		String pricKey = MissionGuideDot.getDotTitle(getContext());
		String pricValue = MissionGuideDot.getDotDescription(getContext());
		boolean isTurnOnBtn = !TextUtils.isEmpty(pricKey);
		wfsListener.setFlag(pricKey, pricValue, isTurnOnBtn);

		String pricKeys = MissionGuideDot.getCanteenTipTop(getContext());
		String pricValues = MissionGuideDot.getCanteenTipDown(getContext());
		boolean isWelfareSomething = MissionGuideDot.isSlideBarAppear(context);
		wfsListener.updateFlag(pricKeys, pricValues, isWelfareSomething);
		PLog.log("WonderfulServicePage", "onSelectPureTemplateEvent");
	}

	/**
	 * After a login event, ties the analytics SDK to the stored uid; a null or empty uid is
	 * skipped.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSelectPureTemplateEvent(RelatedLoginEvent.LoginSuccess event) {
		String uid = Configure.getPocoUid();
		if (uid != null && uid.length() > 0) {
			SensorsDataAPI.sharedInstance().login(uid);
		}
	}

	/**
	 * Starts two worker threads and then wires the click listener and initial data. The threads
	 * report back only through handler messages, so fields are written off the main thread and the
	 * UI is updated on it.
	 */
	private void loadData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// When online, ads come from ActualTimeAdData and are written to the cache file;
				// when offline, the cache is read only if no list was loaded earlier in this
				// page's life.
				if (NetWorkUtils.isNetworkAvailable(context)) {//获取网络状态
					//请求广告的数据
					ActualTimeAdData actualTimeAdData = ActualTimeAdData.getInstance();
					try {
						adList = actualTimeAdData.getSidebarAds();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					// saveAdJson writes nothing for a null or empty list, so an empty reply leaves
					// the earlier cache file in place.
					saveAdJson(adList, Environment.getExternalStorageDirectory() + "/PocoJane/appdata/at_adv/personal_center_ad.json");
				} else {
					if (adList == null) {
						String result = FileUtils.readString(Environment.getExternalStorageDirectory() + "/PocoJane/appdata/at_adv/personal_center_ad.json");
						if (result != null) {
							Gson gson = new Gson();
							// TypeToken keeps the generic element type so Gson builds AtAdBean
							// objects rather than maps.
							Type listType = new TypeToken<List<AtAdBean>>() {
							}.getType();
							if (listType != null) {
								try {
									adList = gson.fromJson(result, listType);
								} catch (JsonSyntaxException e) {
								}
							}
						}
					}
				}

				// Message 0 makes the handler call updateAds on the main thread.
				if (adList != null && adList.size() != 0) {
					//通知主线程更新广告
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
		//调用新版精彩推荐接口SwitchBean
		new Thread(new Runnable() {
			@Override
			public void run() {
				// When offline nothing is fetched, and the sidebar keeps whatever was loaded
				// before.
				if (NetWorkUtils.isNetworkAvailable(context)) {
					String result = NewestIReq.getSwitchConfig();
					Gson gson = new Gson();
					if (result != null) {
						SwitchBean data = null;
						try {
							// A malformed reply is logged and leaves data null, so nothing further
							// happens.
							data = gson.fromJson(result, SwitchBean.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						if (data != null) {
							SwitchBean.DataBean dataBeanX = data.getData();
							if (dataBeanX != null) {
								SwitchBean.DataBean.RetDataBean ret_data = dataBeanX.getRet_data();
								if (ret_data != null) {
									sidebarItems = ret_data.getSidebar();//侧边栏更多服务
									SwitchBean.DataBean.RetDataBean.RedDotBean red_dot = ret_data.getRed_dot();
									if (red_dot != null) {
										tutorialUrl = red_dot.getTutorial();//玩转简拼的Key
									}
									ret_data.getOther();
									// Sent whenever ret_data exists, even if the sidebar list is
									// null; updateSidebar ignores a null or empty list.
									handler.sendEmptyMessage(1);
								}
							}
						}

					}
				}
			}
		}).start();

		//个人中心主页面的功能点击事件
		sideMoreLayout.setSideMoreListener(new SideMoreLayout.SideMoreInterface() {
			@Override
			public void onDraftsClick() {//草稿箱
				MainActivity.instance.showDraftList();
				TongJi.godpolicy.trackClickById(R.string.首页_个人中心菜单_主页面_草稿箱, context);
			}

			@Override
			public void onMaterialLibraryClick() {//素材库
				TongJi.trackEvent("个人信息----素材库");
				TongJi.godpolicy.trackClickById(R.string.首页_个人中心菜单_主页面_素材库, context);
				MainActivity.instance.showMaterialRepo(null, 0, 0, null, null, false);
			}

			@Override
			public void onDownloadHistoryClick() {//历史下载
				// Without a login the login sheet opens instead; the click is tracked in both
				// cases.
				if (!Configure.isLoggedIn()) {
					onActionSheetClick();
				} else {
					DownloadHistoryPage.open(context);
				}
				TongJi.godpolicy.trackClickById(R.string.首页_个人中心菜单_主页面_历史下载, context);
			}

			@Override
			public void onPlayJaneClick() {//玩转简拼
				// Records the current tutorial value as seen, so updateSidebar calls
				// wfsListener.clear() again only when a different value arrives; commit writes
				// synchronously.
				SharedPreferences sp = context.getSharedPreferences(playingRedDotPrefsName, Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putString(playingRedDotKey, tutorialUrl);
				edit.commit();
				TongJi.trackEvent("玩转简拼入口");
				TongJi.trackEvent("个人信息----玩转简拼");
				TongJi.godpolicy.trackClickById(R.string.首页_个人中心菜单_主页面_玩转简拼, context);
				Constant.guideFromMainPage = false;
				Constant.guideFromUserCenter = true;
				MainActivity.instance.showVersionIntro();
			}

			@Override
			public void onRecommendClick() {//推荐给好友
				TongJi.godpolicy.trackClickById(R.string.首页_个人中心菜单_主页面_推荐给好友, context);
				// The current screen is captured for the share overlay; context must be an
				// Activity, since it is cast.
				Bitmap bmp = ScreenCutUtils.captureScreen((Activity) context);
				WfonderfulShare about = new WfonderfulShare(context, -1, bmp, null);
				MainActivity.instance.showOverlay(about);
			}

			//精品推荐
			@Override
			public void onRecommendationClick() {//精品推荐
				TongJi.godpolicy.trackClickById(R.string.首页_个人中心菜单_主页面_精品推荐, context);
				MainActivity.instance.showOverlay(new AppSetsPage1(context));
				TongJi.trackEvent("精彩推荐界面");
				ParseJsonUtils.parseDataJson(context);
			}

			//通用设置
			@Override
			public void onSettingClick() {//通用设置
				TongJi.trackEvent("通用设置入口");
				TongJi.trackEvent("个人信息----通用设置");
				TongJi.godpolicy.trackClickById(R.string.首页_个人中心菜单_主页面_通用设置, context);
				MainActivity.instance.showSettingPage((Bitmap) null);
			}

			@Override
			public void onGoodReputationClick() {
				//给个好评
				TongJi.trackEvent("设置----给个好评");
				TongJi.godpolicy.trackClickById(R.string.首页_个人中心菜单_主页面_给个好评, context);
				Intent intent = new Intent("android.intent.action.VIEW");
				// Opens the app's store page; if no app handles the market scheme, the exception
				// is caught and a toast is shown.
				intent.setData(Uri.parse("market://details?id=cn.garmevio.jane"));
				try {
					getContext().startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(getContext(), "未安装浏览器,打开错误!", 200).show();
				}
			}

			//问题反馈
			@Override
			public void onHelpFeedbackClick() {
				TongJi.trackEvent("首页/个人信息/头像/昵称/设置/问题反馈");
				TongJi.trackEvent("设置----问题反馈");
				TongJi.godpolicy.trackClickById(R.string.首页_个人中心菜单_主页面_帮助与反馈, context);
				// The feedback page opens as a VIEW intent, so it is launched only when a browser
				// is installed.
				if (Utils.isBrowserInstalled(getContext())) {
					openFeedback();
				} else {
					Toast.makeText(getContext(), "手机还没有安装浏览器", Toast.LENGTH_SHORT).show();
				}
			}

			//关于
			@Override
			public void onAboutClick() {//关于
				TongJi.godpolicy.trackClickById(R.string.首页_个人中心菜单_主页面_关于, context);
				Bitmap bmp = ScreenCutUtils.captureScreen((Activity) context);
				MainActivity.instance.showWonderfulAbout(bmp);
			}

			//返回
			@Override
			public void onBackClick() {//返回
				TongJi.godpolicy.trackClickById(R.string.首页_个人中心菜单_主页面_返回, context);
				// Hands the back action to the activity's own back handling.
				MainActivity.instance.onBackPressed();
			}

			//头像点击事件
			@Override
			public void onAvatarClick() {//头像
				TongJi.trackEvent("头像(个人资料)");
				MainActivity.instance.showUserMaterialPage();
				TongJi.godpolicy.trackClickById(R.string.首页_个人中心菜单_主页面_头像, context);
			}

			@Override
			public void onWonderfulLoad() {

			}

			//侧边栏第一个广告
			@Override
			public void onAdClick1() {
				try {
					if (sidebarBannerUrls != null) {
						// Slot 1 stays null until updateAds has seen at least one banner.
						String interobangStatistics = sidebarBannerUrls[1];
						if (interobangStatistics != null) {
							interobangStatistics = TongJi.decodeUrl(interobangStatistics);
							if (interobangStatistics.contains("externalWeb")) {
								String url = interobangStatistics.substring(35);
								url = TongJi.decodeUrl(url);
								if (url.startsWith("http://") || url.startsWith("https://")) {
									MainActivity.instance.showBrowser(url, 0);
								}
							} else {
								if (sidebarBannerUrls[1].contains("beautymallforjane://")) {
									Uri uri = Uri.parse(sidebarBannerUrls[1]);
									if (uri != null) {
										Intent intent = new Intent(Intent.ACTION_VIEW, uri);
										MainActivity.instance.startActivity(intent);
									}
									PLog.logFormat("beautymallUrl: " + sidebarBannerUrls[1]);
								} else {
									// In this branch the http prefix is checked before decoding,
									// while the externalWeb branch decodes first.
									String sbUrl = interobangStatistics.substring(33);
									if (sbUrl.startsWith("http://") || sbUrl.startsWith("https://")) {
										sbUrl = TongJi.decodeUrl(sbUrl);
										openUri(sbUrl);
									}
								}
							}
						}
					}
				} catch (Exception e) {

				}
			}

			@Override
			public void onAdClick2() {
				try {
					if (sidebarBannerUrls != null) {
						String interobangStatistics = sidebarBannerUrls[2];
						if (interobangStatistics != null) {
							interobangStatistics = TongJi.decodeUrl(interobangStatistics);
							if (interobangStatistics.contains("externalWeb")) {
								String url = interobangStatistics.substring(35);
								url = TongJi.decodeUrl(url);
								if (url.startsWith("http://") || url.startsWith("https://")) {
									MainActivity.instance.showBrowser(url, 0);
								}

							} else {
								if (sidebarBannerUrls[2].contains("beautymallforjane://")) {
									Uri uri = Uri.parse(sidebarBannerUrls[2]);
									if (uri != null) {
										Intent intent = new Intent(Intent.ACTION_VIEW, uri);
										MainActivity.instance.startActivity(intent);
									}
									PLog.logFormat("beautymallUrl: " + sidebarBannerUrls[2]);
								} else {
									String sbUrl = interobangStatistics.substring(33);
									if (sbUrl.startsWith("http://") || sbUrl.startsWith("https://")) {
										sbUrl = TongJi.decodeUrl(sbUrl);
										openUri(sbUrl);
									}
								}
							}
						}
					}
				} catch (Exception e) {

				}
			}

			//钱包
			@Override
			public void onWalletClick() {
				TongJi.trackEvent("钱包入口");
				TongJi.godpolicy.trackClickById(R.string.首页_个人中心菜单_主页面_钱包, context);
				missionHelper.openWallet(MainActivity.instance);
			}

			//任务大厅
			@Override
			public void onTaskHallClick() {
				TongJi.trackEvent("任务大厅入口");
				// Marks the mission-hall dot as clicked before the hall opens.
				MissionGuideDot.markRedDotClicked(context);
				missionHelper.openMissionHall(MainActivity.instance);
				TongJi.godpolicy.trackClickById(R.string.首页_个人中心菜单_主页面_任务大厅, context);
			}

			//福利社
			@Override
			public void onWelfareClick() {
				MissionGuideDot.clearDoorAppear(context);
				missionHelper.openMall(MainActivity.instance);
				TongJi.godpolicy.trackClickById(R.string.首页_个人中心菜单_主页面_福利社, context);
			}

			//消息中心
			@Override
			public void onMessageCenterClick() {

			}

			//云相册
			@Override
			public void onCloudAlbumClick() {
				TongJi.trackEvent("首页/个人信息/云相册");
				// The album opens only when a phone number is stored, and the literal string
				// "null" counts as missing. getPocoPhone must not return null, since equals is
				// called on it first.
				if (Configure.getPocoPhone().equals("null")||TextUtils.isEmpty(Configure.getPocoPhone())) {
				} else {
					TongJi.godpolicy.trackClickById(R.string.首页_个人中心菜单_主页面_云相册, context);
					if (Configure.getPocoPhone().equals("null")||TextUtils.isEmpty(Configure.getPocoPhone())) {
					} else {
						Bitmap bitmap = Utils.getScreenBitmap(context);
						// The screen bitmap is wrapped as a drawable for the album page.
						BitmapDrawable bm = new BitmapDrawable(bitmap);
						MainActivity.instance.showCloudAlbumMain(bm);
					}
				}
			}

			@Override
			public void onIntegralClick() {
				missionHelper.openIntegration(MainActivity.instance);
				TongJi.godpolicy.trackClickById(R.string.首页_个人中心菜单_主页面_积分, context);
			}

			//无登陆的时候点击未登录会触发
			@Override
			public void onActionSheetClick() {
				TongJi.trackEvent("首页/登录");
				Constant.addNew = false;
				Bitmap bitmap = Utils.blurBitmap(ScreenCutUtils.captureScreen((Activity) context));
				HomeLoginPage page = new HomeLoginPage(getContext(), bitmap);
				page.setOnLoginListener(new SimpleLoginListener() {
					@Override
					public void onLoginSuccess() {
						getAllUserInfos();
						ParseJsonUtils.parseDataJson(context);
						clearFirstInstall();
						String uid = Configure.getPocoUid();
						if (uid != null && uid.length() > 0) {
							SensorsDataAPI.sharedInstance().login(uid);
						}

					}

					@Override
					public void onCancel() {
					}
				});
				MainActivity.instance.showOverlayWithTag(page, HomeLoginPage.class.getSimpleName());
			}

			@Override
			public void onMissionStart() {
				//任务大厅
				String pricKey = MissionGuideDot.getDotTitle(getContext());
				String pricValue = MissionGuideDot.getDotDescription(getContext());
				boolean isTurnOnBtn = !TextUtils.isEmpty(pricKey);//任务大厅是否开启
				wfsListener.setFlag(pricKey, pricValue, isTurnOnBtn);
			}

			@Override
			public void onWelfareServiceStart() {
				//福利社
				String pricKeys = MissionGuideDot.getCanteenTipTop(getContext());
				String pricValues = MissionGuideDot.getCanteenTipDown(getContext());
				boolean isWelfareSomething = MissionGuideDot.isSlideBarAppear(context);//福利社是否开启
				wfsListener.updateFlag(pricKeys, pricValues, isWelfareSomething);
			}

			//文字导流
			@Override
			public void onAdBarClick() {
				if (textClickUrl != null) {
					String clickUrl = TongJi.decodeUrl(textClickUrl);
					if (clickUrl != null && clickUrl.contains("beautymallforjane://")) {
						Uri uri = Uri.parse(clickUrl);
						if (uri != null) {
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							MainActivity.instance.startActivity(intent);
						}
						PLog.logFormat("beautymallUrl: " + clickUrl);
					} else if (clickUrl.contains("externalWeb")) {
						String sbUrl = clickUrl.substring(35);
						if (sbUrl.startsWith("http://") || sbUrl.startsWith("https://")) {
							sbUrl = TongJi.decodeUrl(sbUrl);
							MainActivity.instance.showBrowser(sbUrl, 0);
						}
					} else {
						String sbUrl = clickUrl.substring(33);
						if (sbUrl.startsWith("http://") || sbUrl.startsWith("https://")) {
							sbUrl = TongJi.decodeUrl(sbUrl);
							openUri(sbUrl);
						}
					}
				}
			}
		});
		// The listener is set before initData, so any callback the layout makes while it
		// initializes reaches it.
		sideMoreLayout.initData();
		syncUserInfo();
	}

	/*将广告的集合存入本地*/
	private boolean saveAdJson(List<AtAdBean> list, String filename) {
		boolean success = false;
		if (list != null && !list.isEmpty()) {
			Gson gson = new Gson();
			String json = gson.toJson(list);
			success = FileUtils.writeString(json, filename, true);
		}
		return success;
	}

	/**
	 * Does nothing if no UserInfoLoader instance exists; otherwise registers the update listener
	 * before requesting, so the reply reaches notifyUserInfo.
	 */
	private void getAllUserInfos() {
		final String uid = Configure.getPocoUid();
		final String token = Configure.getPocoAccessToken();
		if (UserInfoLoader.getExistingInstance() != null) {
			UserInfoLoader.getExistingInstance().setAvatarListener(new UserInfoLoader.UpdateUserInfoListener() {
				@Override
				public void onUserInfoUpdated(String uid, String token) {
					notifyUserInfo(uid, token);
				}
			});

			UserInfoLoader.getExistingInstance().requestUserInfo(uid, token);
		}
	}

	/**
	 * Sends token, credit and nickname to the listener; the uid argument is unused, and
	 * UserInfoManager must return a non-null user.
	 */
	private void notifyUserInfo(String uid, String token) {
		UserInfo userInfo = UserInfoManager.getUserInfo();
		String auth = userInfo.mCredit;
		String uncheck = userInfo.mNickName;
		wfsListener.shareText(token, auth, uncheck);
	}

	/**
	 * The flag is read with default true and written false only while it is still true, on a
	 * worker thread.
	 */
	public void clearFirstInstall() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				RedDotSp sp = new RedDotSp();
				if ((boolean) sp.getValue(MainActivity.instance, "is1stInstallAppMp", true)) {
					sp.putValue(MainActivity.instance, "is1stInstallAppMp", false);
				}
			}
		}).start();
	}

	/**
	 * Launches whatever handles ACTION_VIEW for the string; if nothing handles it, startActivity
	 * throws.
	 */
	private void openUri(String t) {
		Uri uri = Uri.parse(t);
		Log.i("AdvertisementUtils", "onNoDoubleClick: uri" + t);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		getContext().startActivity(intent);
	}

	//更新侧边栏信息，根据id不同
	public void updateSidebar() {
		if (sidebarItems != null && sidebarItems.size() != 0) {
			// The position counts the earlier items whose unlock is not "no", because a "no" item
			// decrements and then increments. For unlock values yes, no, yes, the positions passed
			// are 0 and 1.
			int reduceSize = 0;//因为没有解锁而去掉的IteamView
			for (int i = 0; i < sidebarItems.size(); i++) {
				String id = sidebarItems.get(i).getId();
				String describe = sidebarItems.get(i).getDescribe();
				sidebarItems.get(i).getTime();
				sidebarItems.get(i).getTips();
				String unlock = sidebarItems.get(i).getUnlock();
				String title = sidebarItems.get(i).getTitle();

				// unlock must be non-null; a value other than "yes" or "no" is not shown but still
				// advances the position.
				if (unlock.equals("no")) {
					reduceSize--;
				} else if (unlock.equals("yes")) {
					wfsListener.shareTextWithType(title, describe, id, reduceSize);
				}
				reduceSize++;
			}

			if (tutorialUrl != null) {//玩转简拼的key
				//比较sp里保存的值和最新的值
				SharedPreferences sp = context.getSharedPreferences(playingRedDotPrefsName, Context.MODE_PRIVATE);
				// With no stored value, the default equals tutorialUrl, so the first sighting
				// neither clears nor stores. If "a" is stored and "b" is fetched, clear() runs and
				// "b" is stored; the next call sees them equal and does nothing.
				String newKey = sp.getString(playingRedDotKey, tutorialUrl);
				if (!newKey.equals(tutorialUrl)) {
					wfsListener.clear();
					SharedPreferences.Editor edit = sp.edit();
					edit.putString(playingRedDotKey, tutorialUrl);//不相同才更新数据
					edit.commit();
				}
			}
		}
	}

	public void updateAds() {
		// A fresh array each call, so banner URLs from an earlier call are dropped.
		sidebarBannerUrls = new String[3];
		if (adList == null || adList.size() == 0) {

		} else {
			// counts numbers the banners 1 and 2, and later "sidebar_banner" entries are skipped.
			// For positions txt, banner, banner, banner: shareWithTags runs once, shareUriWithTags
			// runs with 1 and 2, and the third banner is ignored.
			int counts = 0;
			for (int i = 0; i < adList.size(); i++) {
				// getPos must be non-null for every entry. Each "sidebar_txt" entry calls
				// shareWithTags and overwrites textClickUrl, so the last one sets where
				// onAdBarClick goes.
				if (adList.get(i).getPos().equals("sidebar_txt")) {
					String desc = adList.get(i).getDesc();
					String title = adList.get(i).getTitle();
					textClickUrl = adList.get(i).getClickUrl();
					List<String> ck = adList.get(i).getClickMonitor();
					List<String> rt = adList.get(i).getShowMonitor();
					wfsListener.shareWithTags(desc, title, ck, rt);
				} else if (adList.get(i).getPos().equals("sidebar_banner") && counts < 2) {
					counts++;
					Uri uri = Uri.parse(adList.get(i).getPic());
					String clickUrls = adList.get(i).getClickUrl();
					List<String> ck = adList.get(i).getClickMonitor();
					List<String> rt = adList.get(i).getShowMonitor();
					wfsListener.shareUriWithTags(uri, counts, ck, rt);
					sidebarBannerUrls[counts] = clickUrls;
				}
			}
		}
	}

	//问题反馈
	private String openFeedback() {
		// Heap limit in whole megabytes: 268435456 bytes gives "256MB".
		long maxMemory = Runtime.getRuntime().maxMemory();
		String memory = "" + maxMemory / 1024 / 1024 + "MB";//内存信息
		Bundle b = new Bundle();
		b.putString("appname", "poco_jane_android");// 应用名
		b.putString("client_ver", Utils.getVersionName(context).trim());// 客户端版本号
		b.putString("os_ver", Build.VERSION.RELEASE);// 系统版本号
		b.putString("memory", memory);//手机内存信息
		String phonetype = Build.MODEL;//手机型号信息
		PhoneTools pt = new PhoneTools();
		String buildKey = pt.getBuildFingerprint();
		pt = null;
		buildKey = PhoneTools.normalizeKey(buildKey);
		// When the normalized fingerprint is non-empty, phone_type becomes the URL-encoded "model,
		// fingerprint"; otherwise it stays the raw Build.MODEL.
		if (!TextUtils.isEmpty(buildKey)) {
			try {
				phonetype = URLEncoder.encode(Build.MODEL + ", " + buildKey, "UTF-8");//处理手机型号的字串
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// phone_type is put into the bundle only after the query string is built, so it is
		// appended by hand and never passes through encodeUrl.
		String url = "http://m.feedback.example/app/feedback/index.php?" + HttpUtils.encodeUrl(b);
		b.putString("phone_type", phonetype);
		String url1 = url + "&" + ("phone_type" + "=" + b.getString("phone_type"));
		Uri uri = Uri.parse(url1);
		Intent intent = new Intent("android.intent.action.VIEW", uri);
		context.startActivity(intent);
		return url1;
	}

	/**
	 * When logged in, sends the stored head icon, credit and nickname to the listener; this is
	 * skipped if no head icon is stored.
	 */
	private void syncUserInfo() {
		// addNew is passed, but isLoggedIn looks only at Configure.isLoggedIn().
		if (isLoggedIn(Constant.addNew)) {
			UserInfo userInfo = UserInfoManager.getUserInfo();
			String auth = userInfo.mCredit;
			String uncheck = userInfo.mNickName;

			if (Configure.getPocoHeadIcon() != null) {
				wfsListener.shareText(Configure.getPocoHeadIcon(), auth, uncheck);
			}
		}
	}

	public boolean isLoggedIn(boolean addnew) {
		return Configure.isLoggedIn();
	}

	@Override
	public void onRestore() {
		Log.d("WonderfulServicePage", "onRestore");
	}

	@Override
	public void onClose() {
		Log.d("WonderfulServicePage", "onClose");
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean handleBack() {
		// Returns false after logging; the activity callbacks below do the same, apart from
		// onActivityResumed.
		Log.d("WonderfulServicePage", "handleBack");
		return false;
	}

	@Override
	public boolean onActivityStarted() {
		return false;
	}

	@Override
	public boolean onActivityResumed() {
		Log.d("WonderfulServicePage", "onActivityResumed");
		getUserinfo();
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (NetWorkUtils.isNetworkAvailable(context)) {
					String result = NewestIReq.getSwitchConfig();
					Gson gson = new Gson();
					if (result != null) {
						SwitchBean data = null;
						try {
							data = gson.fromJson(result, SwitchBean.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						if (data != null) {
							SwitchBean.DataBean dataBeanX = data.getData();
							if (dataBeanX != null) {
								SwitchBean.DataBean.RetDataBean ret_data = dataBeanX.getRet_data();
								sidebarItems = ret_data.getSidebar();
								handler.sendEmptyMessage(1);
							}
						}
					}
				}
			}
		}).start();
		syncUserInfo();
		return false;
	}

	@Override
	public boolean onActivityPaused() {
		Log.d("WonderfulServicePage", "onActivityPaused");
		return false;
	}

	@Override
	public boolean onActivityStopped() {
		Log.d("WonderfulServicePage", "onActivityStopped");
		return false;
	}

	@Override
	public boolean onActivityDestroyed() {
		Log.d("WonderfulServicePage", "onActivityDestroyed");
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		Log.d("WonderfulServicePage", "onActivityResult");
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		Log.d("onActivityKeyDown", "onActivityKeyDown");
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		Log.d("onActivityKeyUp", "onActivityKeyUp");
		return false;
	}

	/**
	 * Must be set before any handler message, event or layout callback reaches the listener, since
	 * none of them checks for null.
	 */
	public void setWfsListener(Wfsinterface wfsListener) {
		this.wfsListener = wfsListener;
	}

	/**
	 * Created by the field initializer, which runs before the constructor body, so it exists
	 * before loadData posts to it. The no-argument Handler binds to the constructing thread's
	 * looper. Message 0 runs updateAds, 1 runs updateSidebar, and any other message is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					Log.d("88888888888", "88888888888");
					updateAds();
					break;
				case 1:
					updateSidebar();
					break;
				default:
					break;
			}
		}
	};
}
