/*
 * Builds and runs the app's home screen as a RelativeLayout page: a 3D gallery of template and ad
 * cards, a bottom bar with more, plaza and avatar buttons, side entrances, and an ad view parked
 * off the left edge. The constructor only computes card geometry and records analytics.
 * setShowPicIndex must be called next: it registers for EventBus, merges templates with cached ad
 * slots into homeResList, builds the views and applies login state. The gallery reads homeResList
 * through MyGalleryAdapter. dragX is shared by the ad touch listener and the slide animations.
 * onClose and onActivityDestroyed unregister from EventBus and drop the list.
 */
package cn.garmevio.pageMain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.adsense.utils.StatisticsMonitor;
import cn.garmevio.bootScreen.AdvertiseListener;
import cn.garmevio.bootScreen.AdvertisementInfo;
import cn.garmevio.bootScreen.AdvertisementUtils;
import cn.garmevio.browser.BrowserPage;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.config.FrescoConfig;
import cn.garmevio.config.RecordOperate;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.TemplatePreviewUtils;
import cn.garmevio.dockingHangzhou.MissionGuideDot;
import cn.garmevio.dockingHangzhou.MissionHelper;
import cn.garmevio.download.MainAdBusyDownLoad;
import cn.garmevio.download.MainAdBusyResource;
import cn.garmevio.event.HomeResEvent;
import cn.garmevio.jane.AdvertisementView;
import cn.garmevio.pageMain.widget.Gallery3DView;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PageStarter;
import cn.garmevio.jane.R;
import cn.garmevio.jane.toolbox.FrescoLoader;
import cn.garmevio.jsonBean.AdData;
import cn.garmevio.jane.parser.ParseJsonUtils;
import cn.garmevio.lottery.JaneLottery;
import cn.garmevio.userinfo.login.HomeLoginPage;
import cn.garmevio.userinfo.login.SimpleLoginListener;
import cn.garmevio.pageAbout.PhoneTools;
import cn.garmevio.pageSetting.SettingPage;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.puzzle.TextTempInfo;
import cn.garmevio.resource.HomeRes;
import cn.garmevio.resource.HomeResManager;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.userinfo.UserInfoLoader;
import cn.garmevio.userinfo.UserIntegralManager;
import cn.garmevio.jane.util.BitmapFactoryUtils;
import cn.garmevio.jane.util.DebugUtils;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.common.util.SimpleOkHttpDownloadUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.versionUp.VersionUpIntroducePage;
import cn.garmevio.versionUp.VersionUpManager;
import com.velrivex.ctrls.RoundedImageView;

import com.example.administrator.horizontallistview.AbsHorizontalListView;
import com.example.administrator.horizontallistview.AdapterView;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainPageV2 extends RelativeLayout implements IPage
{
	private String logTag = getClass().getName();
	private Context context = null;
	/**
	 * Working copy of the home templates with ad entries spliced in. It is set to null by
	 * releaseResources, and the adapter then reports zero items.
	 */
	private ArrayList<HomeRes> homeResList = null;
	private Gallery3DView gallery;
	private ImageButton moreButton;
	private ImageButton settingButton;
	private ImageButton logoButton;
	private ImageButton headButton;
	private SimpleDraweeView headImage;
	private ImageButton recommendButton;
	/**
	 * Gallery position handed in by the caller and refreshed from gallery.getCenterIndex() before
	 * leaving the page. It is passed on to the template list and used as the initial selection.
	 */
	private int showPicIndex = 0;
	private ImageButton plazaButton;
	private ImageView redDotView;
	private MyGalleryAdapter galleryAdapter;
	/**
	 * Fraction of the screen width a gallery card takes before the device-specific factors in
	 * computeItemWidth are applied.
	 */
	private float itemScale = 0.62f;
	private float aspectRatio = 1.7772278f; //指定图片的宽高比
	private RelativeLayout topBar;
	private FrameLayout countBadge;  //红蓝点
	private ImageView countBadgeBg;
	private TextView countBadgeText;
	private ImageButton aboutMoreButton;
	private ImageView newBadge;
	private ImageView lotteryView; //抽奖图标
	private ImageView videoStartView = null;
	private AdvertisementView advertisementView;   //广告页
	private LinearLayout adLayout; //看广告右滑入口
	/**
	 * One debounced listener is shared by every clickable child. It picks the branch by comparing
	 * the clicked view's identity with the fields, so each field must already be assigned when its
	 * view is wired here.
	 */
	private View.OnClickListener clickListener = new NoDoubleClickListener()
	{
		@Override
		public void onDebouncedClick(View v)
		{
			if(v == moreButton)
			{
				// Records the centred card so the template list can open at the same position.
				showPicIndex = gallery.getCenterIndex();
				MainActivity.instance.showTemplateList(null, 11, 0, null, false, showPicIndex);
				TongJi.recordEvent("首页/点击更多模板按钮");//统计/首页/点击更多模板按钮
				TongJi.godpolicy.trackClickById(R.string.首页_首页_主页面_点击拼图按钮, context);
			} else if(v == logoButton)
			{
				showPicIndex = gallery.getCenterIndex();
				// A screenshot of the current window is passed to the about page for use as its
				// backdrop.
				Bitmap src = ScreenCutUtils.captureWindow((Activity) context);
				MainActivity.instance.showWonderfulAbout(src);
				TongJi.godpolicy.trackClickById(R.string.首页_首页_主页面_打开logo设置, context);
			} else if(v == recommendButton)
			{
				TongJi.recordEvent("精彩推荐界面");
				ParseJsonUtils.parseDataJson(context);
			} else if(v == settingButton)
			{
				Bitmap src = ScreenCutUtils.captureWindow((Activity) context);
				// The settings overlay gets a background processed from the window screenshot by
				// makeBackgroundBitmap, then animates in over the page.
				Bitmap bmp = Utils.makeBackgroundBitmap(src);
				SettingPage settingPage = new SettingPage(context, bmp);
				settingPage.showWithAnimation();
				MainActivity.instance.showOverlay(settingPage);
			} else if(v == plazaButton)//广场
			{
				TongJi.recordEvent("首页/广场");
				TongJi.godpolicy.trackClickById(R.string.首页_首页_主页面_打开广场, context);
				String version;
				// Debug builds send a fixed version string instead of the installed version name.
				if(Configure.isDebugMode())
				{
					version = "88.8.8";
				} else
				{
					version = Utils.getAppVersion(context);
				}
				// Logged-in users get uid, expiry time and access token appended to the query
				// string so the web page can identify them. Guests get only the version.
				if(Configure.isLoggedIn())
				{
					String webUrl = "https://square.vendor.example/m.php?version=" + version + "&poco_id=" + Configure.getPocoUid() + "&expire_time=" + Configure.getPocoExpireTime() + "&access_token=" + Configure.getPocoAccessToken();
					MainActivity.instance.showBrowser(webUrl, 1);
				} else
				{
					String webUrl = "https://square.vendor.example/m.php?version=" + version;
					MainActivity.instance.showBrowser(webUrl, 1);
				}
			}else if (v == adLayout) { //点击打开广告
                // Tapping the ad entrance opens the ad view with the same animation as a long
                // enough swipe.
                dismissAd();
            }
			else if(v == headImage || v == headButton)
			{
				// A logged-in tap clears the user red dot flag so later updateRedDot calls keep
				// the dot hidden. It then opens the user page and clears the mission door marker.
				if(isLoggedIn(true))
				{
					redDotView.setVisibility(GONE);
					Constant.showUserRedDot = false;
					MainActivity.instance.showUserMaterialPage();
					MissionGuideDot guideDot = new MissionGuideDot(getContext());
					MissionGuideDot.clearDoorAppear(getContext());
				} else
				{
					TongJi.recordEvent("首页/登录");
					TongJi.godpolicy.trackClickById(R.string.首页_首页_主页面_打开Timeline, context);
					Constant.refreshLoginState = false;
					// Captures this view rather than the whole window as the source for the login
					// overlay background.
					Bitmap src = ScreenCutUtils.captureView(MainPageV2.this);
					Bitmap bmp = Utils.makeBackgroundBitmap(src);
					HomeLoginPage homeLoginPage = new HomeLoginPage(getContext(), bmp);
					// After a successful login, the avatar is requested again, the data JSON is
					// parsed again, and the first-install red dot check runs.
					homeLoginPage.setOnLoginListener(new SimpleLoginListener()
					{
						@Override
						public void onLoginSuccess()
						{
							getAllUserInfos();
							ParseJsonUtils.parseDataJson(context);
							showFirstRedDot();
						}

						@Override
						public void onCancel()
						{
						}
					});
					// The login overlay is registered under the simple class name of HomeLoginPage
					// as its tag.
					MainActivity.instance.showOverlayWithTag(homeLoginPage, HomeLoginPage.class.getSimpleName());
				}
			}else if(v == lotteryView) {
                // The browser opens only when the lottery click URL is non-empty. The click
                // monitors are reported in either case.
                String lotteryUrl = JaneLottery.getInstance().getClickUrl();
                if(!TextUtils.isEmpty(lotteryUrl)) {
                    BrowserPage browserPage = new BrowserPage(getContext());
                    Bitmap screen = ScreenCutUtils.captureWindow((Activity) getContext());
                    browserPage.setPageData(screen, lotteryUrl);
                    MainActivity.instance.showOverlay(browserPage);
                }
                StatisticsMonitor.getInstance().reportClick(JaneLottery.getInstance().getClickMonitors());
            }else if(v ==videoStartView){

            } else if(v == aboutMoreButton)
			{
				// Marks the guide red dot as clicked and clears the slide bar marker before
				// opening the page, so the markers are gone when the user returns.
				TongJi.recordEvent("左上个人中心菜单入口");//统计/首页/个人中心菜单入口
				MissionGuideDot.markRedDotClicked(context);
				MissionGuideDot.clearSlideBarAppear(context);
				MainActivity.instance.openPage(35, true);
				TongJi.godpolicy.trackClickById(R.string.首页_首页_主页面_打开个人中心菜单, context);
			}
		}
	};

	/**
	 * Card geometry is computed once in the constructor. itemWidth and itemHeight size each card,
	 * and startOffset is the margin that centres a card on screen. centerOffset = 2*startOffset +
	 * itemWidth - screenWidth, which works out to 0 when screenWidth - itemWidth is even and -1
	 * when it is odd, because of the integer halving.
	 */
	private int itemWidth, itemHeight, startOffset, centerOffset;
	private int screenWidth;

    /**
     * Starts from 62% of the screen width and takes a further 90% when no permanent menu key is
     * reported. It then applies a factor for a few exact width/height pairs. Example: 480x800 with
     * no menu key gives 480*0.62 = 297.6, then *0.9 = 267.84, then *0.9 again for that resolution
     * = 241.056. Any resolution not listed keeps its value.
     */
    private float computeItemWidth(int screenW, int screenH)
	{
		float w = screenW * itemScale;
		if(!hasMenuKey())
		{
			w = w * 0.90f;
		}
		if(screenH == 800 && screenW == 480
				|| screenH == 1280 && screenW == 800
				|| screenH == 1800 && screenW == 1080
				|| screenH == 1920 && screenW == 1152
				|| screenH == 2560 && screenW == 1536)
		{
			w = w * 0.90f;
		} else if(screenH == 2048 && screenW == 1536)
		{
			w = w * 0.8f;
		} else if(screenH == 2560 && screenW == 1440)
		{
			// 此分辨率不做调整
		} else if(screenH == 1920 && screenW == 1080)
		{
			w = w * 1.05f;
		}
		Log.i(logTag, "screenH=" + screenH + ", screenW=" + screenW + ", itemW=" + w);
		return w;
	}

	/**
	 * Calls ViewConfiguration.hasPermanentMenuKey() through reflection. It returns false below API
	 * 14, and false when the method lookup or the invocation throws.
	 */
	private boolean hasMenuKey()
	{
		boolean hasMenuKey = false;
		if(Build.VERSION.SDK_INT >= 14)
		{
			/*由于兼容性问题，部分手机不支持判断虚拟按键*/
			ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
			try
			{
				//使用配置的 hasPermanentMenuKey() 方法来判断是否有实体菜单键
				Method method = ViewConfiguration.get(getContext()).getClass().getMethod("hasPermanentMenuKey");
				try
				{
					Boolean result = (Boolean) method.invoke(viewConfiguration);
					hasMenuKey = result;
				} catch(IllegalArgumentException e)
				{
					// 无法判断时按无菜单键处理
				} catch(IllegalAccessException e)
				{
					// 无法判断时按无菜单键处理
				} catch(InvocationTargetException e)
				{
					// 无法判断时按无菜单键处理
				}

			} catch(NoSuchMethodException e)
			{
				// 无法判断时按无菜单键处理
			}
		}
		return hasMenuKey;
	}

	/**
	 * No child views are created here. Until setShowPicIndex runs, the page is empty and
	 * homeResList is null.
	 */
	public MainPageV2(Context context)
	{
		super(context);
		this.context = context;
		missionHelper = MissionHelper.getInstance();
		// Memory size divided by 1024 twice, sent as a debug message in megabytes.
		String memInfo = (Utils.getMemorySize(this.context) / 1024 / 1024) + " M ";
		DebugUtils.sendDebugMessage(this.context, Configure.isDebugMode(), "打开首页时 " + memInfo);
		TongJi.recordEvent("首页");//统计/首页
		ThirdStatistics.onPageStart(context, "简拼首页");
		TongJi.godpolicy.trackScreenView(R.string.页面_首页_首页_主页面, this.context);
		screenWidth = Utils.getScreenW();
		// Example: a 1080x1920 screen with a menu key gives 1080*0.62 = 669.6, then *1.05 =
		// 703.08, truncated to 703, plus getRealPixel(30). If that adds 30, itemWidth = 733,
		// itemHeight = (int)(733*1.7772278) = 1302, startOffset = 347/2 = 173 and centerOffset =
		// 346+733-1080 = -1.
		itemWidth = (int) computeItemWidth(screenWidth, Utils.getScreenH()) + Utils.getRealPixel(30);
		itemHeight = (int) (itemWidth * aspectRatio);
		startOffset = (screenWidth - itemWidth) / 2;
		centerOffset = startOffset * 2 + itemWidth - screenWidth;
		// The static TextTempInfo caches and current info are reset each time a home page is
		// constructed.
		TextTempInfo.cachedTexts.clear();
		TextTempInfo.cachedStyles.clear();
		TextTempInfo.currentInfo = null;
        long sessionTime = System.currentTimeMillis();
        if (Configure.isLoggedIn()) {
            // Profile analytics are sent only for logged-in users, with the construction time in
            // milliseconds as the session value. onActivityResumed repeats the same call.
            TongJi.godpolicy.trackUserProfile(Configure.getPocoUid(), Configure.getPocoSex(), Configure.getPocoBirthday(),
                    Configure.getPocoLocation(), Configure.getPocoPhone(), Configure.getPocoRegtime(), String.valueOf(sessionTime), android.os.Build.MODEL);
        }
    }

	/**
	 * Entry point after construction. The order matters: loadHomeResources fills homeResList,
	 * which initViews reads for the page dot count. saveRedDotImage writes the marker file that
	 * initViews checks for the new badge. setEffectPage touches headImage and headButton, which
	 * initViews creates.
	 */
	public void setShowPicIndex(int index)
	{
		showPicIndex = index;
		// An update check runs unless VersionUpManager.state already equals 5.
		if(VersionUpManager.state != 5)//简拼版本升级
		{
			new VersionUpManager(getContext()).checkUpdate();
		}
		JaneLottery.getInstance().fetchAd(context);
		//EventBus注册
		if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
		//加载首页数据
		loadHomeResources();
		saveRedDotImage();
		initViews();
		setEffectPage();
		startAdDownload();
	}

	/**
	 * The ad download is restarted on a plain background thread, and only when a network
	 * connection is reported.
	 */
	private void startAdDownload() {
	    if (NetWorkUtils.isNetworkConnected(context)) {
	        new Thread(new Runnable() {
                @Override
                public void run() {
                    MainAdBusyDownLoad.getInstance().restartDownload();
                }
            }).start();
        }
    }

	/**
	 * Rebuilds homeResList from scratch on each call, both from setShowPicIndex and from
	 * refreshHome, so earlier ad insertions do not accumulate.
	 */
	private void loadHomeResources()
	{
		FrescoConfig.init(context);
		TextTempInfo.init();
		getAllUserInfos();
		MissionGuideDot.refreshMissionTip(context);
		MissionGuideDot.refreshTopicDot(context);
		// The business cache directory is deleted if it exists.
		if (FileUtils.isDirExists(FileUtils.getSdcardPath() + "PuzzleApp/appdata/Business//cach/"))
		{
			FileUtils.deleteDir(FileUtils.getSdcardPath() + "PuzzleApp/appdata/Business//cach/");
		}
		
		MainAdBusyResource.getInstance().loadCachedBundle();
		HashMap<String, AdData> adDataHashMap = MainAdBusyResource.getInstance().getAdDataMap();
		Log.i(logTag, "--load home res--");
		ArrayList<HomeRes> homeRes = HomeResManager.getInstance(getContext()).getHomeResList();
		if (homeRes != null)
		{
			// The manager's list is copied so inserting and removing ad entries never changes the
			// manager's own list.
			homeResList = new ArrayList(homeRes); //拷贝一份
		}
		else
		{
			homeResList = new ArrayList<HomeRes>();
		}
		int subIndex = 0, allSize = homeResList.size();
		Log.i(logTag, "--11--homeRes:" + (homeRes == null ? 0 : homeRes.size()) + ", allRes:" + homeResList.size());
		// Checks ad slots hp1 to hp8 in order. The loop is skipped when no ad map is available.
		for (int i = 0; adDataHashMap != null && i < 8; i++)
		{
			if (adDataHashMap.containsKey("hp" + (i + 1)))
			{
				AdData data = adDataHashMap.get("hp" + (i + 1));
				// A slot is used only when its picture path is non-blank and the file exists on
				// disk.
				if (data != null && data.getPic() != null && !data.getPic().trim().equals("") && (new File(data.getPic())).exists())
				{
					HomeRes res = new HomeRes();
					res.setAdLevel("hp" + (i + 1));
					res.setPath(data.getPic());
					res.setUrl(data.getUrl());
					res.setAdv(true);
					res.setResType(1);
					res.setAdBanner(data.getAdBanner() == null ? "" : data.getAdBanner().replace("\r\n", ""));
					res.setAdShow(data.getAdShow());
					res.setHidePreItem(data.isHidePreItem());
                    res.setShowMonitor(data.getShow_monitor());
                    res.setClickMonitor(data.getClick_monitor());
					// subIndex counts ads inserted so far without replacing a template. Later
					// slots therefore target the original template position shifted by those
					// insertions.
					int index = i + subIndex;
					// A slot past the current end of the list is appended instead of inserted.
					if (index >= allSize) {
                        homeResList.add(res); //超出列表范围的广告追加到末尾
                        Log.i(logTag, i + " add adv to allList...");
                    } else {
						// Example with templates T0..T4, hp1 normal and hp3 with hidePreItem. For
						// i=0, index 0 and subIndex becomes 1, giving [A1,T0,T1,T2,T3,T4]. For
						// i=2, index = 2+1 = 3, less one = 2, T1 is removed and A3 is inserted at
						// 2, giving [A1,T0,A3,T2,T3,T4].
						if (data.isHidePreItem()) {
                            // The first slot has no preceding template to replace, so it is put at
                            // the front and counted like a normal insertion.
                            if (i == 0) { //首个广告不覆盖，直接插到首位
                                subIndex++;
                                index = 0;
                            } else {
                                index = index - 1;
                                homeResList.remove(index);
                                Log.i(logTag, i + " 广告替换第" + index + "个模板");
                            }
                        } else {  //普通广告插到第指定位置
                            subIndex++;
                        }
						homeResList.add(index, res);
						Log.i(logTag, i + " add adv to allList->" + index);
					}
					// allSize follows the list's actual size after every placed ad, so a
					// replacement of a template does not grow it.
					allSize = homeResList.size();
					//监测地址曝光
					if (data.getAdShow() != null && data.getAdShow().startsWith("http://")) {
						if (NetWorkUtils.isNetworkConnected(getContext())) {
                            TongJi.sendMonitorUrl(data.getAdShow());
                        }
					}
                    StatisticsMonitor.getInstance().reportShow(data.getShow_monitor());
				}
			}          
		}
		Log.i(logTag, "--22--homeRes:" + (homeRes == null ? 0 : homeRes.size()) + ", allRes:" + homeResList.size());
		boolean isDebug = Configure.isDebugMode();
		DebugUtils.sendDebugMessage(context, isDebug, "首页显示：" + homeResList.size() + "张");
	}

	/**
	 * Children are built in a fixed order. Numeric ids are given to the gallery, topBar,
	 * moreButton and headLayout because later RelativeLayout rules refer to those views by id.
	 * Requires homeResList to be non-null and the card geometry to be computed.
	 */
	public void initViews()
	{
		setBackgroundResource(R.drawable.intro_page_bg);
        // The gallery is exactly one card high and centred vertically in the page.
        RelativeLayout.LayoutParams centerGalleryParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, itemHeight);
        centerGalleryParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		gallery = new Gallery3DView(context);
		gallery.setId(256);
		gallery.setHeaderDividersEnabled(false);
		gallery.setFooterDividersEnabled(false);
		gallery.setOverScrollMode(Gallery3DView.OVER_SCROLL_NEVER);
		gallery.setBackgroundColor(0x00000000);
		gallery.setSelector(new ColorDrawable(0x00000000)); 
		gallery.setHorizontalScrollBarEnabled(false);
		// These offsets let the first and last cards sit in the centre rather than against an
		// edge.
		gallery.setStartOrEndOffset(startOffset);
		gallery.setCenterOffset(centerOffset);
		gallery.setOnItemClickListener(new MyGalleryItemClickListener());
		addView(gallery, centerGalleryParams);

        RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(Utils.getRealPixel(55), Utils.getRealPixel(55));//设置按钮
        lp5.leftMargin = Utils.getRealPixel(25);
        lp5.topMargin = Utils.getRealPixel(25);
        settingButton = new ImageButton(getContext());
        settingButton.setId(258);
        settingButton.setButtonImage(R.drawable.setting, R.drawable.setting_hover);
        settingButton.setOnClickListener(clickListener);
        // The settings button is created and wired but starts hidden.
        settingButton.setVisibility(GONE);
        addView(settingButton, lp5);

        //抽奖入口
		if (JaneLottery.getInstance().isAdReady()){
            RelativeLayout.LayoutParams lotteryParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lotteryParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lotteryParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lotteryView = new ImageView(getContext());
            lotteryView.setId(153);
            Bitmap lotteryBitmap = JaneLottery.getInstance().loadBitmap();
            if (lotteryBitmap != null && !lotteryBitmap.isRecycled()) {
                lotteryView.setImageBitmap(lotteryBitmap);
            } else {
                lotteryView.setVisibility(GONE);
            }
            lotteryView.setOnClickListener(clickListener);
            addView(lotteryView, lotteryParams);
            StatisticsMonitor.getInstance().reportShow(JaneLottery.getInstance().getShowMonitors()); //JaneLottery上报
        }

        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		videoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		videoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		videoStartView = new ImageView(getContext());
		// The video start icon is added hidden, and its branch in clickListener does nothing.
		videoStartView.setVisibility(GONE);
        videoStartView.setId(153);
        videoStartView.setImageResource(R.drawable.video_start);
        videoStartView.setOnClickListener(clickListener);
        addView(videoStartView, videoParams);

		RelativeLayout.LayoutParams lp7 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);//精彩推荐按钮
        lp7.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp7.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        recommendButton = new ImageButton(getContext());
        recommendButton.setId(259);
        recommendButton.setButtonImage(R.drawable.recom_normal, R.drawable.recom_hover);
        recommendButton.setOnClickListener(clickListener);
        recommendButton.setVisibility(GONE);
		addView(recommendButton, lp7);
		//隐藏推荐按钮
		String channel = Utils.getChannelValue(getContext());
		// The first "r" plus three characters running past the end means the channel ends right
		// after that r and one more character. Example: channel "xr1" gives index 1, and 1+3 = 4 >
		// 3, so the button stays hidden.
		if (!TextUtils.isEmpty(channel) && channel.contains("r1"))
		{
			int index = channel.indexOf("r");
			if(index + 3 > channel.length())
			{
				recommendButton.setVisibility(GONE);
			}
		}
		if (!TextUtils.isEmpty(channel) && (channel.contains("r36")|| channel.contains("r34")|| channel.contains("r12")))
		{
			recommendButton.setVisibility(GONE);
		}
		RelativeLayout.LayoutParams lp_logo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);//top logo
        lp_logo.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp_logo.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The logo sits 4% of the screen height below the top, for example 76 px on a 1920 px tall
        // screen.
        lp_logo.topMargin = (int) (Utils.getScreenH() * 0.04f);
        logoButton = new ImageButton(getContext());
        logoButton.setId(260);
        logoButton.setButtonImage(R.drawable.logo, R.drawable.logohover);
        logoButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        logoButton.setOnClickListener(clickListener);
        addView(logoButton, lp_logo);
		// topBar is pinned to the bottom with a margin of 4% of the screen height. It holds
		// moreButton in its centre with the plaza and avatar buttons on either side.
		RelativeLayout.LayoutParams lp_topBtns = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp_topBtns.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp_topBtns.addRule(RelativeLayout.CENTER_HORIZONTAL);//水平居中
		lp_topBtns.addRule(RelativeLayout.BELOW, 1);//below nav,
        lp_topBtns.bottomMargin = (int) (Utils.getScreenH() * 0.04f);
        topBar = new RelativeLayout(getContext());
        topBar.setId(262);
		addView(topBar, lp_topBtns);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);//more
		lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		moreButton = new ImageButton(getContext());
		moreButton.setButtonImage(R.drawable.more, R.drawable.more_hover);
		moreButton.setId(2);
		moreButton.setOnClickListener(clickListener);
		topBar.addView(moreButton, lp1);
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);//广场
		// The 45dp gap is reduced by the 10dp padding the plaza button carries, so the visible
		// icon sits 45dp from moreButton.
		lp3.rightMargin = Utils.dpToPx(45) - Utils.dpToPx(10);
		lp3.addRule(RelativeLayout.CENTER_VERTICAL);
		lp3.addRule(RelativeLayout.LEFT_OF, 2);
		plazaButton = new ImageButton(getContext());
		plazaButton.setButtonImage(R.drawable.main_plazza_icon, R.drawable.main_plazza_icon_hover);
		plazaButton.setPadding(Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10));
		plazaButton.setOnClickListener(clickListener);
		topBar.addView(plazaButton, lp3);
		if(Configure.isPlazzaSwitchOn())//是否显示广场
		{
			plazaButton.setVisibility(VISIBLE);
		} else
		{
			plazaButton.setVisibility(GONE);
		}
		// The avatar box is 32dp of image plus 10dp of padding on each side. At a density of 2
		// that is 64 + 40 = 104 px square.
		int headSize = Utils.dpToPx(32) + (Utils.dpToPx(10) * 2);
		RelativeLayout.LayoutParams headLayoutParams = new RelativeLayout.LayoutParams(headSize, headSize);//头像
		headLayoutParams.leftMargin = Utils.dpToPx(45) - Utils.dpToPx(10);
		headLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		headLayoutParams.addRule(RelativeLayout.RIGHT_OF, 2);
		// headImage and headButton are stacked in the same box, with headButton on top. headButton
		// is hidden once an avatar loads or the user is logged in, which reveals headImage.
		RelativeLayout headLayout = new RelativeLayout(getContext());
		headLayout.setId(3);
		topBar.addView(headLayout, headLayoutParams);
		RelativeLayout.LayoutParams headImgParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		headImage = new SimpleDraweeView(getContext());
		headImage.setHierarchy(FrescoConfig.createRoundHierarchy(context.getResources(), Color.argb(255, 255, 255, 255), 3));
		headImage.getHierarchy().setFadeDuration(0);
		headImage.getHierarchy().setFailureImage(getResources().getDrawable(R.drawable.main_head));
		headImage.getHierarchy().setPlaceholderImage(null);
		headImage.setScaleType(ImageView.ScaleType.FIT_XY);
		headImage.setPadding(Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10));
		headImage.setOnClickListener(clickListener);
		headImage.setOnTouchListener(headTouchListener);
		headLayout.addView(headImage, headImgParams);
		headButton = new ImageButton(getContext());
		headButton.setButtonImage(R.drawable.main_head, R.drawable.main_head_hover);
		headButton.setOnClickListener(clickListener);
		headButton.setOnTouchListener(headTouchListener);
		headLayout.addView(headButton, headImgParams);
		RelativeLayout.LayoutParams redLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);//红点
		// The red dot is aligned to the top-right corner of the avatar box (id 3) and inset by the
		// margins below.
		redLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 3);
		redLayoutParams.addRule(RelativeLayout.ALIGN_TOP, 3);
		redLayoutParams.rightMargin = Utils.dpToPx(10);
		redLayoutParams.topMargin = Utils.dpToPx(20);
		redDotView = new ImageView(getContext());
		topBar.addView(redDotView, redLayoutParams);
		redDotView.setImageResource(R.drawable.guide_red_dot);
		updateRedDot();
		RelativeLayout.LayoutParams redBadgeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);//数量角标
		redBadgeParams.topMargin = Utils.dpToPx(8);
		redBadgeParams.addRule(RelativeLayout.ALIGN_RIGHT, 3);
		redBadgeParams.addRule(RelativeLayout.ALIGN_TOP, 3);
		countBadge = new FrameLayout(getContext());
		// The count badge starts hidden with a fixed text, and no code in this class makes it
		// visible.
		countBadge.setVisibility(View.GONE);
		topBar.addView(countBadge, redBadgeParams);
		FrameLayout.LayoutParams badgeWidthParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		badgeWidthParams.gravity = Gravity.CENTER;
		countBadgeBg = new ImageView(getContext());
		countBadgeBg.setImageResource(R.drawable.main_head_count_bg);
		countBadge.addView(countBadgeBg, badgeWidthParams);
		FrameLayout.LayoutParams bageTextParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		bageTextParams.gravity = Gravity.CENTER;
		countBadgeText = new TextView(getContext());
		countBadgeText.setText("28");
		countBadgeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
		countBadgeText.setTextColor(0xffffffff);
		countBadge.addView(countBadgeText, bageTextParams);
		RelativeLayout.LayoutParams dotPageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// homeRoot fills the space between the gallery and topBar and centres the page dots.
		dotPageParams.addRule(RelativeLayout.BELOW, 256);
        dotPageParams.addRule(RelativeLayout.ABOVE, 262);
		dotPageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        RelativeLayout homeRoot = new RelativeLayout(context);
        addView(homeRoot, dotPageParams);
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        PageDot pageDot = new PageDot(context);
        // The dot count is set from homeResList at build time.
        pageDot.setMax(homeResList.size());
        pageDot.setDotRes(R.drawable.dot2, R.drawable.dot);
        homeRoot.addView(pageDot, centerParams);
		galleryAdapter = new MyGalleryAdapter();
		gallery.setAdapter(galleryAdapter);
		galleryAdapter.notifyDataSetChanged();
		// The dots and the gallery start at the same index. The item-shown listener then keeps the
		// dots in step as the gallery scrolls.
		pageDot.setSelection(showPicIndex); 
		gallery.setSelection(showPicIndex);
		gallery.setOnItemShowChangeListener(new Gallery3DView.OnItemShowChangeListener()
		{
			@Override
			public void onItemShown(int position)
			{
				pageDot.setSelection(position);
			}
		});
		//左侧标签栏
		RelativeLayout leftLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp6.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp6.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp6.setMargins(Utils.getRealPixel(30), Utils.getRealPixel(21), 0, 0);
		addView(leftLayout, lp6);
        aboutMoreButton = new ImageButton(getContext());
        aboutMoreButton.setButtonImage(R.drawable.about_more_entrance, R.drawable.about_more_entrance_hover);
        aboutMoreButton.setOnClickListener(clickListener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.getRealPixel(57), Utils.getRealPixel(57));
        params.topMargin = Utils.getRealPixel(3);
        leftLayout.addView(aboutMoreButton, params);
        newBadge = new ImageView(context);
        RelativeLayout.LayoutParams latestBadgeParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(41), Utils.getRealPixel(23));
		latestBadgeParams.setMargins(Utils.getRealPixel(32), 0, 0, 0);
		newBadge.setImageResource(R.drawable.main_new);
		leftLayout.addView(newBadge, latestBadgeParams);
		// The new badge follows the marker file that saveRedDotImage writes or deletes just before
		// initViews runs.
		if(new File(FileUtils.getSdcardPath() + "PuzzleApp/appdata/Wonderful/guide_red_dot.png").exists())
		{
			newBadge.setVisibility(VISIBLE);
		} else
		{
			newBadge.setVisibility(GONE);
		}
		// The replay entrance comes from the current boot-screen ad. It needs a non-null icon path
		// and a show flag of 1.
		AdvertisementInfo advertisementInfo = AdvertisementUtils.currentAd;

		if (advertisementInfo !=  null && advertisementInfo.getReplay_btn_icon_path() != null){
			if (advertisementInfo.getReplay_btn_show() == 1) //1-打开
			{
				if (new File(advertisementInfo.getReplay_btn_icon_path()).exists()) {
					Bitmap bitmap = null;
					// inSampleSize is the longer image side divided by the longer screen side.
					// Example: a 4000x3000 icon on a 1080x1920 screen gives 4000/1920 = 2, so it
					// decodes at half size. An icon smaller than the screen gives 0, which
					// BitmapFactory treats as 1.
					int outLiveSize = (Utils.getScreenH() > Utils.getScreenW()) ? Utils.getScreenH() : Utils.getScreenW();
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactoryUtils.decodeFile(advertisementInfo.getReplay_btn_icon_path(), options, false);
					options.inJustDecodeBounds = false;
					if (options.outHeight > 0 && options.outWidth > 0)
					{
						int outMax = (options.outWidth > options.outHeight) ? options.outWidth : options.outHeight;
						options.inSampleSize = outMax / outLiveSize;
						bitmap = BitmapFactoryUtils.decodeFile(advertisementInfo.getReplay_btn_icon_path(), options, true);
					}
					// If the icon could not be decoded, it is downloaded again to the same path on
					// a background thread. No entrance is built this time, so a later build can
					// use the new file.
					if (null == bitmap || bitmap.isRecycled())
					{
						final String adUrl = advertisementInfo.getReplay_btn_icon();
						final String adPath = advertisementInfo.getReplay_btn_icon_path();
						if (!TextUtils.isEmpty(adPath)) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									// The path is split at its last slash into directory and file
									// name. Example: "/sd/ad/icon.png" gives "/sd/ad/" and
									// "icon.png".
									SimpleOkHttpDownloadUtils.getInstance().download(adUrl,
											adPath.substring(0, adPath.lastIndexOf("/") + 1),
											adPath.substring(adPath.lastIndexOf("/") + 1, adPath.length()),
											null, false, null);
								}
							}).start();
						}
					} else {
						//view
						adLayout = new LinearLayout(context);
						adLayout.setOrientation(LinearLayout.HORIZONTAL);
						adLayout.setOnClickListener(clickListener);
						adLayout.setOnTouchListener(adTouchListener);
						RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						adLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
						addView(adLayout, adLayoutParams);
						ImageView imageView1 = new ImageView(context);
						imageView1.setImageResource(R.drawable.ad_line);
						LinearLayout.LayoutParams imageViewParams1 = new LinearLayout.LayoutParams(Utils.getRealPixel(26), -2);
						imageViewParams1.gravity = Gravity.CENTER_VERTICAL;
						adLayout.addView(imageView1, imageViewParams1);

						RoundedImageView imageView0 = new RoundedImageView(context);
						LinearLayout.LayoutParams imageViewParams0 = new LinearLayout.LayoutParams(Utils.getRealPixel(52), Utils.getRealPixel(52));
						imageViewParams0.setMargins(0, 0, Utils.getRealPixel(8), 0);
						imageViewParams0.gravity = Gravity.CENTER_VERTICAL;
						imageView0.setImageBitmap(bitmap);
						imageView0.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imageView0.setOval(true);
						imageView0.setBorderWidth(Utils.getRealPixel(2));
						imageView0.setBorderColor(Color.argb(0x99, 0xff, 0xff, 0xff));
						adLayout.addView(imageView0, imageViewParams0);

						ImageView nextImg = new ImageView(context);
						nextImg.setImageResource(R.drawable.video_next_icon);
						LinearLayout.LayoutParams nextImgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						nextImgParams.gravity = Gravity.CENTER_VERTICAL;
						adLayout.addView(nextImg, nextImgParams);
					}
				} else {
					// When the icon file is missing, it is downloaded in the background the same
					// way and no entrance is shown.
					final String adUrl = advertisementInfo.getReplay_btn_icon();
					final String adPath = advertisementInfo.getReplay_btn_icon_path();
					if (!TextUtils.isEmpty(adPath)) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								SimpleOkHttpDownloadUtils.getInstance().download(adUrl,
										adPath.substring(0, adPath.lastIndexOf("/") + 1),
										adPath.substring(adPath.lastIndexOf("/") + 1, adPath.length()),
										null, false, null);
							}
						}).start();
					}
				}
			}
		}

		// Everything below is set up only when the entrance exists. advertisementView therefore
		// stays null otherwise, which handleBack checks.
		if (adLayout != null) {
			gallery.setOnReAdvBtnListener(new Gallery3DView.OnReAdvBtnListener() {
				@Override
				public void onPullStart() { onSelectChange(0); }
				@Override
				public void onPullProgress(float progress) { }
				@Override
				public void onPullEnd() { onSelectChange(1); }
				// A pull starting on the gallery shows the entrance. When the pull ends, it is
				// made INVISIBLE, which keeps its layout space.
				public void onSelectChange(int selectIndex) {
					if (selectIndex == 0) {
						adLayout.setVisibility(VISIBLE);
					} else {
						if (adLayout.getVisibility() == VISIBLE) {
							adLayout.setVisibility(INVISIBLE);
						}
					}
				}
			});
			//广告
			advertisementView = new AdvertisementView(context, new AdvertiseListener()
			{
				@Override
				public void onAdEvent(int resourceID)
				{
					// When the ad view reports the same resource id it was shown with, the ad
					// slides back out to the left.
					if (resourceID == 4134)
					{
						slideOutAd();
					}
				}

				@Override
				public void onScaleChanged(float progress)
				{

				}
			});
			advertisementView.show(AdvertisementUtils.currentAd, 4134);
			RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// The ad view rests exactly one screen width to the left, fully off screen. handleBack
			// and restoreAdPosition compare against and return to this value.
			itemHeightOffset = -Utils.getScreenW();
			advertisementView.setTranslationX(itemHeightOffset);
			addView(advertisementView, adParams);
		}
	}

	/**
	 * The dot shows only when the user is logged in and Constant.showUserRedDot is set. Otherwise
	 * it is hidden.
	 */
	public void updateRedDot()
	{
		if(Configure.isLoggedIn())
		{
			if(Constant.showUserRedDot)
			{
				redDotView.setVisibility(VISIBLE);
			} else
			{
				redDotView.setVisibility(GONE);
			}
		} else
		{
			redDotView.setVisibility(GONE);
		}
	}

	/**
	 * Slides the ad view one own-width to the left over 500 ms. fillAfter holds the final frame
	 * until the listener clears the animation and sets the real translation back to -screenWidth,
	 * so the view stays parked. skipAd runs only if the ad is still marked as showing.
	 */
	private void slideOutAd() {
		TranslateAnimation imgAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -1f,
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);
		imgAnim.setDuration(500);
		imgAnim.setFillAfter(true);
		imgAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				advertisementView.clearAnimation();
				advertisementView.setTranslationX(-Utils.getScreenW());
			    if (AdvertisementView.isAdShowing){
                    advertisementView.skipAd();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		advertisementView.startAnimation(imgAnim);

	}
	
	/**
	 * Runs after initViews and again on each resume. A logged-in user with a non-empty uid is
	 * logged into the analytics SDK and headButton is hidden so the avatar shows. Guests get the
	 * default head drawable loaded into headImage.
	 */
	public void setEffectPage()
	{
		boolean isLogin = isLoggedIn(Constant.refreshLoginState);
		if(isLogin)
		{
			String mUid = Configure.getPocoUid();
			if (mUid != null && mUid.length() > 0) {
			    SensorsDataAPI.sharedInstance().login(mUid);
			}
			if (null != headButton) {
				headButton.setVisibility(GONE);
			}
			int showWidth = Configure.getLayoutSize();
			int showHeight = Configure.getLayoutSize();
			computeItemWidth(showWidth, showHeight);
		} else
		{
            FrescoConfig.loadImage(headImage, FrescoLoader.Scheme.DRAWABLE, R.drawable.main_head);
		}
	}
	
	private TemplatePreview loadTemplatePreview(String fileTrackingId)
	{
		// Fetches the preview record for a template resource id, passing false as the first
		// argument to TemplatePreviewUtils.getPreview.
		return TemplatePreviewUtils.getPreview(false, fileTrackingId);
	}

	/**
	 * Keeps the marker file in step with the guide state. It writes the red dot image when a
	 * mission dot title exists or the slide bar marker is set, and deletes the file otherwise.
	 * initViews uses the file's existence to show the new badge.
	 */
	private void saveRedDotImage()
	{
		boolean missionGuideDot = !TextUtils.isEmpty(MissionGuideDot.getDotTitle(context));
		boolean newGuideDot = MissionGuideDot.isSlideBarAppear(context);
		if(missionGuideDot || newGuideDot)
		{
			Bitmap redDotBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guide_red_dot);
			File src = new File(FileUtils.getSdcardPath() + "PuzzleApp/appdata/Wonderful/");
			if(!src.exists())
			{
				// mkdir creates only the last directory level, so the parent folders must already
				// exist for the write to succeed.
				src.mkdir();
			}
			File file = new File(src, "guide_red_dot.png");
			FileOutputStream out = null;
			try
			{
				out = new FileOutputStream(file);
				redDotBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
			} catch(Exception e)
			{
				e.printStackTrace();
			} finally
			{
				if(out != null)
				{
					try
					{
						out.close();
					} catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		} else
		{
			File src = new File(FileUtils.getSdcardPath() + "PuzzleApp/appdata/Wonderful/");
			if(!src.exists())
			{
				src.mkdir();
			}
			File file = new File(src, "guide_red_dot.png");
			if(file.isFile())
			{
				file.delete();
			}
			file.exists();
		}
	}

	/**
	 * Reads the first-install flag off the main thread. It defaults to true when the flag is
	 * absent. The dot is shown through redDotView.post on the UI thread, and the flag is then
	 * stored as false so this happens once per install.
	 */
	public void showFirstRedDot()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				RedDotSp redDotSp = new RedDotSp();
				Boolean is1stInstallApp = (Boolean) redDotSp.getValue(MainActivity.instance, "is1stInstallAppMp", true);
				if(is1stInstallApp)
				{
					redDotView.post(new Runnable()
					{
						@Override
						public void run()
						{
							redDotView.setVisibility(VISIBLE);
						}
					});
					redDotSp.putValue(MainActivity.instance, "is1stInstallAppMp", false);
				}
			}
		}).start();
	}

	// 广告
	private float dragX;	// 滑动距离，正值为向右滑动，负值为向左滑动

	private float itemHeightOffset = 0;    // 广告页隐藏时的X偏移

	private boolean touchEnabled = true;
	/**
	 * Drags move the ad view at half the finger's speed, and only once the finger has moved more
	 * than 10 px. Example: with a 1080 px screen and a 400 px drag, the translation is -1080 + 200
	 * = -880. On release, 400 > 1080/3 = 360, so the ad opens. A shorter drag slides it back.
	 */
	private View.OnTouchListener adTouchListener = new OnTouchListener() {
		float downX = 0;    //手指按下位置
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			if (!touchEnabled) {
				return true;
			}
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					dragX = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					float curX = event.getX();
					dragX = curX - downX;
					if (Math.abs(dragX) > 10) {
						advertisementView.setTranslationX(itemHeightOffset + dragX / 2f);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (dragX > (Utils.getScreenW() / 3)) {
						dismissAd();
					} else {  // 滑回原位置
						restoreAdPosition();
					}
					break;
				default:
					break;
			}
			// Returning false leaves the touch events to adLayout's own handling.
			return false;
		}
	};

	/**
	 * The view is as wide as the page, so moving it by (W - dragX/2)/W of its width takes it from
	 * -W + dragX/2 to 0. Example: W = 1080 and dragX = 400 give 880/1080, about 0.815, which is
	 * 880 px. After a plain tap dragX is 0, so it moves a full width. At the end the translation
	 * becomes 0 and the ad plays.
	 */
	private void dismissAd(){
		TranslateAnimation imgAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, ((Utils.getScreenW() - (dragX/2f)) / Utils.getScreenW()),
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);
		imgAnim.setDuration(500);
		imgAnim.setFillAfter(true);
		advertisementView.startAnimation(imgAnim);
		imgAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				advertisementView.clearAnimation();
				advertisementView.setTranslationX(0);
				if (advertisementView != null) {
					advertisementView.playAd();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

	}
	
	/**
	 * Same full-width slide-in as dismissAd, but for any view. The ad is played only when the
	 * animated view is advertisementView.
	 */
	private void setAdvertisementView1(final View view){
		TranslateAnimation imgAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, ((Utils.getScreenW() - (dragX/2f)) / Utils.getScreenW()),
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);
		imgAnim.setDuration(500);
        imgAnim.setFillAfter(true);
        view.startAnimation(imgAnim);
        imgAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
             
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                view.setTranslationX(0);
                if (view != null && view == advertisementView) {
                    advertisementView.playAd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
		
	}

	/**
	 * Reverses the drag by moving -dragX/2, then sets the translation back to the parked offset.
	 * Example: dragX = 200 on a 1080 px screen moves 100 px left, from -980 back to -1080.
	 */
	private void restoreAdPosition() {
		TranslateAnimation imgAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, (-(dragX/2f)) / Utils.getScreenW(),
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);
		imgAnim.setDuration(500);
		imgAnim.setFillAfter(true);
		advertisementView.startAnimation(imgAnim);
		imgAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				advertisementView.clearAnimation();
				advertisementView.setTranslationX(itemHeightOffset);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	/**
	 * Binds homeResList entries to gallery cards. Item ids are simply positions.
	 */
	class MyGalleryAdapter extends BaseAdapter {
		public int getCount() {
			return homeResList == null ? 0 : homeResList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int id) {
			return id;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			GalleryItem imageView = null;
			// A new card stores itself as its own tag, so a recycled convertView is recovered
			// through getTag.
			if (convertView == null) {
				AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(itemWidth, itemHeight);
				imageView = new GalleryItem(getContext());
				imageView.setLayoutParams(params);
				imageView.setTag(imageView);
			} else {
				imageView = (GalleryItem) convertView.getTag();
			}
			// Recycled cards are reset before rebinding so nothing from the previous position
			// remains.
			imageView.reset();
			boolean isDebug = Configure.isDebugMode();
            imageView.setDebugMode(isDebug);
			HomeRes homeRes = homeResList.get(position);
			// A null entry shows only its position as the debug text. Otherwise the text is
			// position:resId.
			if (homeRes == null) {
				imageView.setImage(null);
				imageView.setInfoText("" + position);
			} else {
				imageView.setImage(homeRes.getPath());
                imageView.setInfoText(position + ":" + homeRes.getResId());
			}
			// Ad cards report their show monitors each time they are bound, so scrolling back to
			// an ad reports it again.
			if (homeRes != null && homeRes.isAdv()) { //广告展示上报
				StatisticsMonitor.getInstance().reportShow(homeRes.getShowMonitor());
			}
			return imageView;
		}
	}

	/**
	 * Routes a tapped card either to its ad URL or to its template.
	 */
	class MyGalleryItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
					  long id) {
			String url = "";
			// The clicked position is shifted down by one, then held at 0 below and at size-1
			// above. Example: position 0 becomes -1, then 0. Position size+1 becomes size-1.
			position = position - 1;
			position = position < 0 ? 0 : position;
			if (homeResList == null) return;
			if (position >= homeResList.size()) {
				position = homeResList.size() - 1;
			}
			HomeRes sourceItem = homeResList.get(position);
			if (sourceItem == null) return;
			showPicIndex = gallery.getCenterIndex();
			if (sourceItem.isAdv()) {
				url = sourceItem.getUrl();
				if (url == null) return;
				StatisticsMonitor.getInstance().reportClick(sourceItem.getClickMonitor()); //广告点击上报
				// The URL checks run in order, so a URL that matches this host check never reaches
				// the mission, wallet, scheme or plain web branches, even if it also contains
				// those markers.
				if (url.contains("vendor.example")) {
					// 观看广告积分
					UserIntegralManager.getInstance(context).addIntegral(UserIntegralManager.IncomeActionId.WatchAD, "jianpin", url);
					// URLs containing jiaocheng=true, in any letter case, open the tutorial
					// overlay over a window screenshot instead of a browser.
					if (url.toLowerCase().contains("jiaocheng=true")) {
						TongJi.recordEvent("个人信息----玩转简拼");
						Bitmap bitmap = ScreenCutUtils.captureWindow((Activity) getContext());
						VersionUpIntroducePage introducePage = new VersionUpIntroducePage(getContext(), url, bitmap);
						MainActivity.instance.showOverlay(introducePage);
					} else {
						// 判断是否跳公共接口
						if (url.contains("/m.php")) {
							String roomUrl = PhoneTools.replaceTrackingFields(url);
							MainActivity.instance.showBrowser(roomUrl, 1);
						} else {
							String roomUrl = PhoneTools.replaceTrackingFields(url);
							MainActivity.instance.showBrowser(roomUrl, 0);
						}
					}
				} else if(url.contains("misssionHall=hall")) { //任务大厅
					TongJi.recordEvent("任务大厅入口");
					RecordOperate.recordPage("首页", false);
					missionHelper.openMissionHall(MainActivity.instance);
				} else if(url.contains("missionHall=wallet")) { //钱包
					TongJi.recordEvent("钱包入口");
					RecordOperate.recordPage("首页", false);
					missionHelper.openWallet(MainActivity.instance);
				} else if (url.contains("beautymallforjane://")) { //beautymall
					Uri resultUri = Uri.parse(url);
					if (null != resultUri) {
						final Intent intent = new Intent(Intent.ACTION_VIEW, resultUri);
						MainActivity.instance.startActivity(intent);
					}
					PLog.print("beautymallUrl: " + url);
					PLog.print("beautymallUrl: " + url);
				} else if (url.startsWith("http://") || url.startsWith("https://")) {
					if (url.toLowerCase().contains("jiaocheng=true"))
					{
						TongJi.recordEvent("个人信息----玩转简拼");
						Bitmap bitmap = ScreenCutUtils.captureWindow((Activity) getContext());
						VersionUpIntroducePage introducePage = new VersionUpIntroducePage(getContext(), url, bitmap);
						MainActivity.instance.showOverlay(introducePage);
					} else if (Utils.hasBrowser(getContext())) {
						Uri uri = Uri.parse(PhoneTools.replaceTrackingFields(url)); //对拼接多个参数的url进行补全
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						getContext().startActivity(intent);
						PLog.log(logTag, "打开浏览器成功");
						// 观看广告积分
						UserIntegralManager.getInstance(context).addIntegral(UserIntegralManager.IncomeActionId.WatchAD, "jianpin", url);
					} else {
						Toast.makeText(getContext(), "手机还没有安装浏览器", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				// A template card without a resource id does nothing. Otherwise its preview
				// decides the route.
				String fileTrackingId = sourceItem.getResId();
				if (fileTrackingId == null) return;
                TemplatePreview templatePreview = loadTemplatePreview(fileTrackingId);
                TongJi.recordEvent("首页/点击首页推荐模板"); //统计用户点击首页推荐模板的数量
                TongJi.godpolicy.trackClickById(R.string.首页_首页_主页面_点击首页轮播大图, context);
				if (templatePreview != null) {
					//本地文件不存在
					if (!templatePreview.getIsAssert() && (templatePreview.getNeedDown() || !FileUtils.isFileExists(templatePreview.getStyleJsonPath()))) {
						if (templatePreview.getType() == -1 || templatePreview.getType() == -2) {
                            MainActivity.instance.showTemplateList(templatePreview, templatePreview.getTheme(), 0, null, false, showPicIndex);
                        } else {
                            MainActivity.instance.showMaterialRepo(templatePreview, templatePreview.getTheme(), 0, null, null, false);
                        }
					} else {
						if (templatePreview.getTheme() == 11){  //joint
                            PageStarter.start(templatePreview);
                        } else { //beauty
                            PageStarter.start(templatePreview);
                        }
					}
				} else {
					PLog.log(logTag, "onItemClick--" + position + "，fileTrackingId：" + fileTrackingId);
				}
			}
		}
	}

	/**
	 * Gives the avatar a pressed look. Pressing headButton hides the image underneath it, and the
	 * image comes back 300 ms after release. Pressing headImage dims it to half alpha until
	 * release. Returning false lets the click still reach clickListener.
	 */
	public View.OnTouchListener headTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					if(v == headButton)
					{
						headImage.setVisibility(GONE);
					}
					if(v == headImage)
					{
						headImage.setAlpha(0.5f);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					if(v == headButton)
					{
						headImage.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								headImage.setVisibility(VISIBLE);
							}
						}, 300);
					}
					if(v == headImage)
					{
						headImage.setAlpha(1f);
					}
					break;
			}
			return false;
		}
	};
	
	/**
	 * The result depends only on Configure.isLoggedIn(). The refresh argument does not change it.
	 */
	public boolean isLoggedIn(boolean refresh)
	{
		return Configure.isLoggedIn();
	}
	
	/**
	 * Does nothing unless a UserInfoLoader instance already exists. Otherwise it requests the
	 * current user's info and loads the avatar when the loader reports back.
	 */
	private void getAllUserInfos()
	{
		String userId = Configure.getPocoUid();
		String accessToken = Configure.getPocoAccessToken();
		if(UserInfoLoader.getExistingInstance() != null)
		{
			UserInfoLoader.getExistingInstance().setAvatarListener(new UserInfoLoader.UpdateUserInfoListener()
			{
				@Override
				public void onUserInfoUpdated(String uid, String avatar_url)
				{
					loadAvatar(uid, avatar_url);
				}
			});
			UserInfoLoader.getExistingInstance().requestUserInfo(userId, accessToken);
		}
	}
	
	/**
	 * headButton is hidden only once Fresco has set the final image, so a failed avatar load
	 * leaves the default button visible.
	 */
	private void loadAvatar(String uid, String url)
	{
        FrescoConfig.loadImageWithListener(headImage, FrescoLoader.Scheme.HTTP, url, new BaseControllerListener<ImageInfo>()
		{
			@Override
			public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable)
			{
				super.onFinalImageSet(id, imageInfo, animatable);
				if(headButton != null)
				{
					headButton.setVisibility(GONE);
				}
			}
		});
	}

	/**
	 * Called by EventBus on the main thread when home resources change. It rebuilds homeResList
	 * and refreshes the gallery through the adapter.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void refreshHome(HomeResEvent event) {
		loadHomeResources();
		if (galleryAdapter != null) {
			galleryAdapter.notifyDataSetChanged();
		}
	}
	
	// --------------------IPage 接口-----------------------------
	@Override
	public boolean handleBack()
	{
		// Back is consumed, and the ad skipped, only while the ad view is away from its parked
		// offset. Otherwise the page lets back pass through.
		if (advertisementView != null && advertisementView.getTranslationX() != itemHeightOffset){
		advertisementView.skipAd();
		return true;}
		return false;
	}

	@Override
	public boolean onActivityStopped()
	{
		return false;
	}

	@Override
	public boolean onActivityStarted()
	{
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	/**
	 * Reapplies login state to the avatar on each resume and resends the profile analytics for
	 * logged-in users.
	 */
	@Override
	public boolean onActivityResumed()
	{
		setEffectPage();
        RecordOperate.recordResume();
        long sessionTime = System.currentTimeMillis();
        if (Configure.isLoggedIn()) {
	        TongJi.godpolicy.trackUserProfile(Configure.getPocoUid(), Configure.getPocoSex(), Configure.getPocoBirthday(),
	                Configure.getPocoLocation(), Configure.getPocoPhone(), Configure.getPocoRegtime(), String.valueOf(sessionTime), android.os.Build.MODEL);
        }
		return false;
	}

	@Override
	public boolean onActivityPaused()
	{
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	/**
	 * Unregisters from EventBus and drops the list and cached bitmap when the activity is
	 * destroyed.
	 */
	@Override
	public boolean onActivityDestroyed()
	{
		EventBus.getDefault().unregister(this);
		releaseResources();
		return false;
	}

	@Override
	public void onClose()
	{
		releaseResources();
		String memInfo = (Utils.getMemorySize(context) / 1024 / 1024) + " M ";
		DebugUtils.sendDebugMessage(context, Configure.isDebugMode(), "关闭首页时 " + memInfo);
		EventBus.getDefault().unregister(this);
        missionHelper.release();
        ThirdStatistics.onPageEnd(context, "简拼首页");
	}

	@Override
	public void onRestore()
	{
	}

	/**
	 * Setting homeResList to null makes the adapter report zero items. cachedBitmap is recycled
	 * only if it is still live, and System.gc() is only a hint to the runtime.
	 */
	private void releaseResources() {
		if (homeResList != null) {
		    homeResList = null;
        }
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
		    cachedBitmap.recycle();
		    cachedBitmap = null;
        }
        System.gc();
	}

	/**
	 * Recycled and cleared only in releaseResources.
	 */
	protected Bitmap cachedBitmap;
    /**
     * Obtained in the constructor, used by the mission hall and wallet ad links, and released in
     * onClose.
     */
    private MissionHelper missionHelper;
}
