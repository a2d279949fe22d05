/*
 * Hosts a tabbed page that shows four sub-pages in a ViewPager tied to a TabLayout: a list of
 * works, two notice lists and a visitors list, plus a fifth match-like list when Community.appType
 * is 1. A single PullRefreshLayout is shared by all tabs, and its target RecyclerView is swapped
 * each time a tab is selected. Notification updates toggle red dots on the tabs and set per-tab
 * refresh flags, which the next selection of that tab consumes. The publish entry page and the
 * bottom picker sheet both lead to photos, and every photo path ends in openPhotoEditor; camera
 * captures return through onActivityResult_2 with request code 1. onClose closes the sub-pages,
 * unregisters the notification listener and recycles the cached blur bitmap.
 */
package com.velrivex.common.friendpage;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.chatlist.CircleNotice;
import com.velrivex.common.chatlist.NotificationDataUtils;
import com.velrivex.common.chatlist.ShowNotice;
import com.velrivex.common.friendbytag.CutVideoPage;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendbytag.MatchLikeListPage;
import com.velrivex.common.meetpage.HomePageNavigationBar;
import com.velrivex.common.mypage.MyInfo;
import com.velrivex.common.mypage.OnCompleteListener;
import com.velrivex.common.mypage.VisitorsListPage;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.share.ShareData;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.PublishButtonView;
import com.velrivex.ctrls.PublishEntryPageV2;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Constant;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnOffsetChangedListener so the shared refresh gesture can be switched by the app
 * bar's collapse offset; the click listener override below has an empty body.
 */
public class FriendPage1 extends BasePage implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener {

	/**
	 * Tab indices; they must match the order in which initPages adds pages, because
	 * setupWithViewPager creates tabs in adapter order. CUPID_PAGE exists only when
	 * Community.appType is 1.
	 */
	public static final int SHOW_PAGE = 0;
	public static final int SHOW_NOTICE_PAGE = 1;
	public static final int QUAN_NOTICE_PAGE = 2;
	public static final int VISITOR_PAGE = 3;
	public static final int CUPID_PAGE = 4;

	RelativeLayout guideOverlay;
	RelativeLayout popupLayout;

	/**
	 * These hold -1 and -2, the values of ViewGroup.LayoutParams.MATCH_PARENT and WRAP_CONTENT,
	 * and are passed wherever layout params are built here.
	 */
	private int matchParent = -1;
	private int wrapContent = -2;

	private boolean needPublishGuide = false;
	private Handler handler = new Handler();

	private List<View> pages = new ArrayList<>();
	private MyViewPagerAdapter pagerAdapter;
	private DnImg dnImg;

    RelativeLayout.LayoutParams layoutParams;
	private MyInfo myInfo;
	/**
	 * The one capture target shared by both camera methods and onActivityResult_2; each capture
	 * deletes the file there before launching.
	 */
	private String tempPhotoPath = Utils.getSdcardPath() + Constant.PATH_APPDATA + "/avatartemp.jpg";
    /**
     * Each flag, when true, makes the next selection of its tab load data, provided the permission
     * check passes. The flag is cleared when that load starts and set again by
     * notificationListener when the tab's dot turns on.
     */
    private boolean refreshShowNotice = true;
    private boolean refreshCircleNotice = true;
    private boolean refreshCupid = true;
    private boolean refreshVisitors = true;
	private LayoutInflater inflater;

	private ViewPager viewPager;
	private PullRefreshLayout refreshLayout;
	private HomePageNavigationBar navigationBar;
	private AppBarLayout appBarLayout;
	private TabLayout tabLayout;
	/**
	 * Set in onPageSelected and read by the refresh listener, the navigation bar reselect handler
	 * and the delayed auto-refresh runnable; 0 matches the ViewPager's initial item.
	 */
	private int currentPage = 0;
	private RelativeLayout headLayout;
	/**
	 * pickerMask is a full-screen dim layer that holds pickerPanel, which is bottom-aligned by the
	 * mask's BOTTOM gravity; hiding the mask hides the whole sheet.
	 */
	private LinearLayout pickerMask;
	private LinearLayout pickerPanel;
	private TextView beautyCameraBtn;
	private TextView takePhotoBtn;
	private TextView albumBtn;
	private TextView cancelBtn;
	private ImageView publishIcon;
	private TextView titleText;
	private ImageView backIcon;

	private OpusToolBarItemView showTab;
	private OpusToolBarItemView showNoticeTab;
	private OpusToolBarItemView circleNoticeTab;
	private OpusToolBarItemView visitorTab;
	private OpusToolBarItemView cupidTab;
	private View spareView;

	private FriendOpusListPage opusListPage;
	private ShowNotice showNoticePage;
	private CircleNotice circleNoticePage;
	private MatchLikeListPage matchLikePage;
	private VisitorsListPage visitorsPage;
	/**
	 * Built lazily on the first launchPublish and reused on every later one, so later publish
	 * pages show the first capture of this view; onClose recycles it.
	 */
	private Bitmap blurBitmap;

	public FriendPage1(Context context) {
		super(context);
		loadPids(context);
	}

	public FriendPage1(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadPids(context);
	}

	public FriendPage1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadPids(context);
	}

	/**
	 * Shared by all three constructors. initViews must run before bindListeners, because
	 * bindListeners dereferences views and sub-pages that initViews creates.
	 */
	private void loadPids(Context context) {
		setBackgroundColor(0xfff5f5f5);
		dnImg = new DnImg();
		inflater = LayoutInflater.from(context);

		initViews(context);

		bindListeners(context);

		// Registered here and removed in onClose; until then, notification updates write to the
		// tab views that initTabs built.
		NotificationDataUtils.getInstance().addNotificationUpdateListener(notificationListener);

		TongJi.trackEventById(R.integer.好朋友页);

		myInfo = new MyInfo();
		myInfo.userInfo = new PageDataInfo.UserInfo();
		myInfo.userInfo.userId = Configure.getUid();
		myInfo.userInfo.nickname = Configure.getNick();
		myInfo.userInfo.userIcon = Configure.getIcon();
		myInfo.userInfo.level = Configure.getUserLevel();
		// When the guide is needed, the help flag is recorded and saved before the guide icon is
		// added.
		if (Configure.isHelpNeeded("friendpage_content_guide")) {
			Configure.addHelpFlag("friendpage_content_guide");
			Configure.saveConfig(context);
			needPublishGuide = false;
			showPublishGuide(context);
		}

		// The beauty camera entry in the picker sheet shows only when the configured switch equals
		// "1"; any other value hides it.
		if(Configure.getBeautyCameraSwitch().equals("1")){
			beautyCameraBtn.setVisibility(VISIBLE);
		}else{
			beautyCameraBtn.setVisibility(GONE);
		}

	}

	/**
	 * Only Integer values are used, as a tab index applied 500 ms later. For example, setData(2)
	 * selects QUAN_NOTICE_PAGE and so runs that tab's onPageSelected branch. The null check covers
	 * a call that lands after onClose has nulled viewPager.
	 */
	public void setData(final Object value) {
		if (value instanceof Integer) {
			handler.postDelayed(
					new Runnable() {
						@Override
						public void run() {
							if (viewPager != null) {
								viewPager.setCurrentItem((int) value);
							}
						}
					}, 500);
		}
	}

	/**
	 * Order matters here: the pages must exist before the adapter is built, and setupWithViewPager
	 * creates the tabs from the adapter, so initTabs has to follow it.
	 */
	private void initViews(Context context) {
		View view = inflater.inflate(R.layout.page_friend, null);
		addView(view);
		viewPager = (ViewPager) view.findViewById(R.id.viewpager_friend);
		refreshLayout = (PullRefreshLayout) view.findViewById(R.id.layout_refresh_friend);
		refreshLayout.setLoadColor(0xff96a8d0);
		// Pull-down starts disabled because the first tab is shown; onPageSelected turns it back
		// on for every other tab.
		refreshLayout.setNotPullDownRefresh(true);
		appBarLayout = (AppBarLayout) view.findViewById(R.id.layout_appbar);
		tabLayout = (TabLayout) view.findViewById(R.id.toolbar_tab);
		headLayout = (RelativeLayout) view.findViewById(R.id.head_layout);
		publishIcon = (ImageView) view.findViewById(R.id.publish_icon);
		// These two are found through this view rather than the inflated one; that works because
		// the inflated view has already been added.
		titleText = (TextView) findViewById(R.id.friend_title_text);
		backIcon = (ImageView) findViewById(R.id.friend_title_back);
		Utils.addPressedEffect(context, backIcon);
		navigationBar = (HomePageNavigationBar) view.findViewById(R.id.group_bar_friend);
		navigationBar.setCheckById(1);
		navigationBar.setAutoChangeBtnState(false);
		initPages(context);
		pagerAdapter = new MyViewPagerAdapter(pages);
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
		initTabs(context);

		buildPickerMenu(context);

		// For any appType other than 1, a floating bottom publish button replaces the header
		// publish icon, and the back icon is shown.
		if(Community.appType != 1) {
			addPublishButton(context);
			publishIcon.setVisibility(GONE);
			backIcon.setVisibility(VISIBLE);
		}

		// A non-zero skin color replaces the default loading color set above; a custom title theme
		// then recolors the header, title and back icon.
		if(Utils.getSkinColor() != 0){
			refreshLayout.setLoadColor(Utils.getSkinColor());
		}

		if(Utils.hasCustomTitleTheme()){
			headLayout.setBackgroundColor(Utils.getTitleBarBgColor());
			titleText.setTextColor(Utils.getTitleTextColor());
            Utils.tintIcon(context, backIcon);
		}
	}

	/**
	 * Adds the publish button bottom-centered over the page. Its click path matches the header
	 * icon's: the permission is checked under the same key, and launchPublish runs only when the
	 * check passes.
	 */
	private void addPublishButton(Context context) {

		PublishButtonView buttonView = new PublishButtonView(context);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		p.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(buttonView, p);

		buttonView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CircleShenCeStat.trackClick(R.string.底部table栏_所在页面_点击发布, R.string.页面_关心_关心页面);
				if(ViewOnClickAction.checkPermission(R.integer.好朋友_发布照片_右上角icon)) {
					launchPublish();
				}
			}
		});
	}

	/**
	 * Builds the bottom sheet, with the external-camera, camera, album and cancel rows in that
	 * order and 2-pixel-scaled gaps (10 below the album row). The action rows hide the mask at
	 * once, with no animation. Cancel and a tap on the dim area instead run doDownAnimation, which
	 * hides the mask once the slide ends.
	 */
	private void buildPickerMenu(Context context) {
		pickerMask = new LinearLayout(context);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(matchParent, matchParent);
		p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		pickerMask.setBackgroundColor(0X7f000000);
		pickerMask.setVisibility(View.GONE);
		pickerMask.setGravity(Gravity.BOTTOM);
		pickerMask.setLayoutParams(p);
		addView(pickerMask);

		pickerPanel = new LinearLayout(context);
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(matchParent, wrapContent);
		p1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		pickerPanel.setBackgroundColor(0xffebebeb);
		pickerPanel.setOrientation(LinearLayout.VERTICAL);
		pickerPanel.setLayoutParams(p1);
		pickerMask.addView(pickerPanel);

		beautyCameraBtn = new TextView(context);
		beautyCameraBtn.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(matchParent, Utils.getRealPixel(110));
		lp.bottomMargin = Utils.getRealPixel(2);
		beautyCameraBtn.setText("使用「美人相机」拍照");
		beautyCameraBtn.setTextColor(Color.BLACK);
		beautyCameraBtn.setBackgroundColor(0xfffdfdfd);
		beautyCameraBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		pickerPanel.addView(beautyCameraBtn, lp);

		takePhotoBtn = new TextView(context);
		takePhotoBtn.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lm = new LinearLayout.LayoutParams(matchParent, Utils.getRealPixel(110));
		lm.bottomMargin = Utils.getRealPixel(2);
		takePhotoBtn.setText("拍照");
		takePhotoBtn.setTextColor(Color.BLACK);
		takePhotoBtn.setBackgroundColor(0xfffdfdfd);
		takePhotoBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		pickerPanel.addView(takePhotoBtn, lm);

		albumBtn = new TextView(context);
		albumBtn.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(matchParent, Utils.getRealPixel(110));
		lp3.bottomMargin = Utils.getRealPixel(10);
		albumBtn.setText("从手机相册选择");
		albumBtn.setTextColor(Color.BLACK);
		albumBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		albumBtn.setBackgroundColor(0xfffdfdfd);
		pickerPanel.addView(albumBtn, lp3);

		cancelBtn = new TextView(context);
		cancelBtn.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(matchParent, Utils.getRealPixel(110));
		lp4.bottomMargin = Utils.getRealPixel(2);
		cancelBtn.setText("取消");
		cancelBtn.setTextColor(0xff666666);
		cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		cancelBtn.setBackgroundColor(0xfffdfdfd);
		pickerPanel.addView(cancelBtn, lp4);

		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doDownAnimation();
			}
		});

		// The external app is looked up by beautyCameraPackage. Only an installed version code
		// above 160 opens it; for example, 160 shows a "version too low" toast and then opens the
		// app's market page. When the app isn't installed, the market page opens directly. If no
		// app handles the market: URI, a toast is shown instead.
		beautyCameraBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pickerMask.setVisibility(GONE);

				PackageInfo packageInfo = Utils.getPackageInfo(getContext(), beautyCameraPackage);

				if (packageInfo != null) {
					if (packageInfo.versionCode > 160) {
						openBeautyCamera();
					} else {
						Toast.makeText(getContext(), "美人相机版本过低", Toast.LENGTH_SHORT).show();
						try {
							Uri uri = Uri.parse("market://details?id=" + beautyCameraPackage);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							getContext().startActivity(intent);
						} catch (ActivityNotFoundException anfe) {
							Toast.makeText(getContext(), "没有安装应用市场", Toast.LENGTH_SHORT).show();
							anfe.printStackTrace();
						}
					}
				} else {
					try {
						Uri uri = Uri.parse("market://details?id=" + beautyCameraPackage);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						getContext().startActivity(intent);
					} catch (ActivityNotFoundException anfe) {
						Toast.makeText(getContext(), "没有安装应用市场", Toast.LENGTH_SHORT).show();
						anfe.printStackTrace();
					}
				}
			}
		});

		takePhotoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pickerMask.setVisibility(GONE);
				openSystemCamera();
			}
		});

		albumBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pickerMask.setVisibility(GONE);
				openAlbumPicker();
			}
		});

		pickerMask.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doDownAnimation();
			}
		});
	}

	/**
	 * The add order here fixes the tab indices in the constants above. The casts require
	 * PageLoader to return those exact types for the given ids. The visitors page hides its own
	 * title because the tab bar labels it.
	 */
	private void initPages(Context context) {
		opusListPage = new FriendOpusListPage(context);
		pages.add(opusListPage);
		showNoticePage = (ShowNotice) PageLoader.createPage(1280244, context);
		pages.add(showNoticePage);
		circleNoticePage = (CircleNotice) PageLoader.createPage(1280245, context);
		pages.add(circleNoticePage);
		visitorsPage = (VisitorsListPage) PageLoader.createPage(1280146, context);
		visitorsPage.setTitleVisibale(false);
		pages.add(visitorsPage);
		// The fifth page, and with it CUPID_PAGE, exists only for appType 1.
		if(Community.appType == 1){
			matchLikePage = (MatchLikeListPage) PageLoader.createPage(128021410, context);
			pages.add(matchLikePage);
		}
	}

	/**
	 * Later color setters override earlier ones. Theme type 2 sets a red selected color; a
	 * non-zero skin color overrides it when appType is not 1; a custom title theme then overrides
	 * the text colors with the title color, its unselected state at 25% alpha.
	 */
	private void initTabs(Context context) {

		if (Configure.getThemeType() == 2) {
			tabLayout.setTabTextColors(0xff8e8e8e, 0xffc33040);
		}

		if (Community.appType != 1 && Utils.getSkinColor() != 0){
			tabLayout.setSelectedTabIndicatorColor(Utils.getSkinColor());
			tabLayout.setTabTextColors(0xff8e8e8e, Utils.getSkinColor());
		}

		if(Utils.hasCustomTitleTheme()){
			tabLayout.setTabTextColors(Utils.colorWithAlpha(Utils.getTitleTextColor(),0.25f), Utils.getTitleTextColor());
			tabLayout.setBackgroundColor(Utils.getTitleBarBgColor());
		}

		// The cached counts seed the red dots; when the cache is null, each tab keeps its view's
		// default dot state.
		PageDataInfo.NoticCountData countData = NotificationDataUtils.getInstance().getCachedCountData();

		// Read after every color setter above, so the custom tab views get the final state list
		// rather than the defaults.
		ColorStateList tabTextColors = tabLayout.getTabTextColors();

		TabLayout.Tab first = tabLayout.getTabAt(SHOW_PAGE);
		TabLayout.Tab showNotice = tabLayout.getTabAt(SHOW_NOTICE_PAGE);
		TabLayout.Tab circleNotice = tabLayout.getTabAt(QUAN_NOTICE_PAGE);
		TabLayout.Tab visitor = tabLayout.getTabAt(VISITOR_PAGE);
		TabLayout.Tab likeC = null;
		if(Community.appType == 1){
			likeC = tabLayout.getTabAt(CUPID_PAGE);
		}


		// getTabAt can return null, so each tab's custom view is built only when its tab exists.
		// The first branch also records the same event as onPageSelected's SHOW_PAGE case, because
		// ViewPager does not report a selection for the item it starts on.
		if (first != null) {
			CircleShenCeStat.trackEventRes(R.string.关心_关心页面_点击秀);
			showTab = new OpusToolBarItemView(context);
			showTab.setText(Utils.getString(context,R.string.friend_page_toolbar_show));
			showTab.setRedTipsVisitable(false);
			// The show tab starts selected, so it gets a fixed selected color instead of the state
			// list, using the same order of precedence as the tab colors above. onPageSelected
			// replaces it with the state list once another tab is chosen.
			if (Configure.getThemeType() == 2) {
				showTab.setContentTextColor(0xffc33040);
			} else if (Community.appType != 1 && Utils.getSkinColor() != 0) {
				if (Utils.hasCustomTitleTheme()) {
					showTab.setContentTextColor(Utils.getTitleTextColor());
				} else {
					showTab.setContentTextColor(Utils.getSkinColor());
				}
			} else{
				showTab.setContentTextColor(0xff809fd8);
			}
			first.setCustomView(showTab);
		}

		if (showNotice != null) {
			showNoticeTab = new OpusToolBarItemView(context);
			showNoticeTab.setText(Utils.getString(context,R.string.friend_page_toolbar_show_dt));
			if (countData != null) {
				showNoticeTab.setRedTipsVisitable(countData.showLikeDot);
			}
			showNoticeTab.setContentTextColor(tabTextColors);
			showNotice.setCustomView(showNoticeTab);
		}

		if (circleNotice != null) {
			circleNoticeTab = new OpusToolBarItemView(context);
			// For appType 1, the label is a literal string; for every other appType, it comes from
			// a resource.
			if(Community.appType != 1){
				circleNoticeTab.setText(Utils.getString(context,R.string.friend_page_toolbar_quan_dt));
			}else{
				circleNoticeTab.setText("圈动态");
			}
			if (countData != null) {
				circleNoticeTab.setRedTipsVisitable(countData.showFollowDot);
			}
			circleNoticeTab.setContentTextColor(tabTextColors);
			circleNotice.setCustomView(circleNoticeTab);
		}

		if (visitor != null) {
			visitorTab = new OpusToolBarItemView(context);
			visitorTab.setText(Utils.getString(context,R.string.friend_page_toolbar_visitor));
			if (countData != null) {
				visitorTab.setRedTipsVisitable(countData.showVisitDot);
			}
			visitorTab.setContentTextColor(tabTextColors);
			visitor.setCustomView(visitorTab);
		}

		if (likeC != null) {
			cupidTab = new OpusToolBarItemView(context);
			cupidTab.setText(Utils.getString(context,R.string.friend_page_toolbar_cupid));
			if (countData != null) {
				cupidTab.setRedTipsVisitable(countData.showMentionDot);
			}
			cupidTab.setContentTextColor(tabTextColors);
			likeC.setCustomView(cupidTab);
		}

	}

	/**
	 * Adds a guide icon near the top right that bobs on translationY through 10, 0 and 10 pixels
	 * every 1000 ms, repeating without end; tapping it hides the icon.
	 */
	private void showPublishGuide(Context context) {
		final ImageView guideIcon = new ImageView(context);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
		p.topMargin = Utils.getRealPixel(80);
		p.rightMargin = Utils.getRealPixel(30);
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		guideIcon.setImageResource(R.drawable.publish_guide_icon);
		addView(guideIcon, p);
		guideIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				guideIcon.setVisibility(GONE);
			}
		});
		ObjectAnimator animator = ObjectAnimator.ofFloat(guideIcon, "translationY", 10, 0, 10);
		animator.setDuration(1000);
		animator.setRepeatCount(ObjectAnimator.INFINITE);
		animator.start();
	}

	/**
	 * Builds the title bar that launchPublish hands to the entry page: a centered title and a
	 * close icon at the right edge, the icon with a pressed effect.
	 */
	private View buildPublishTitleBar(Context context) {
		RelativeLayout layout = new RelativeLayout(context);
		TextView titleTxt = new TextView(context);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
		titleTxt.setText(Utils.getString(context, R.string.friend_page_title_text));
		titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		titleTxt.setTextColor(0xff666666);

		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(titleTxt, p);

		ImageView closeIcon = new ImageView(context);
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
		closeIcon.setImageResource(R.drawable.meet_close_icon);
		p1.rightMargin = Utils.getRealPixel(7);
		p1.addRule(RelativeLayout.CENTER_VERTICAL);
		p1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.addView(closeIcon, p1);

		Utils.addPressedEffect(context, closeIcon);
		return layout;
	}

	/**
	 * Builds a dimmed full-screen overlay with an inflated layout and a bobbing guide icon, both
	 * anchored bottom-right. Tapping the icon hides the overlay, and onBack does nothing while the
	 * overlay is visible.
	 */
	private void buildPublishOverlay(Context context) {
		guideOverlay = new RelativeLayout(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(matchParent, matchParent);
		guideOverlay.setBackgroundColor(0x5a000000);
		addView(guideOverlay, layoutParams);

		View view = inflater.inflate(R.layout.view_opuslist_pulish, null);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
		p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		p.rightMargin = Utils.getRealPixel(20);
		p.bottomMargin = Utils.getRealPixel(140);
		guideOverlay.addView(view, p);

		final ImageView guideIcon = new ImageView(context);
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
		p1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		p1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		p1.rightMargin = Utils.getRealPixel(20);
		p1.bottomMargin = Utils.getRealPixel(215);
		guideOverlay.addView(guideIcon, p1);
		guideIcon.setImageResource(R.drawable.friendpage_pulish_guide);
		guideIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				guideOverlay.setVisibility(GONE);
			}
		});

		ObjectAnimator animator = ObjectAnimator.ofFloat(guideIcon, "translationY", 10, 0, 10);
		animator.setDuration(1000);
		animator.setRepeatCount(ObjectAnimator.INFINITE);
		animator.start();

		// swallow clicks so they don't reach the page below
		guideOverlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

	}

	/**
	 * Requires initViews to have run, because every view and sub-page dereferenced here is created
	 * there.
	 */
	private void bindListeners(Context context) {

		appBarLayout.addOnOffsetChangedListener(this);

		publishIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CircleShenCeStat.trackClick(R.string.关心_关心页面_点击发布, R.string.页面_关心_关心页面);
				if(ViewOnClickAction.checkPermission(R.integer.好朋友_发布照片_右上角icon)) {
					launchPublish();
				}
			}
		});

		// Refreshes whichever tab is current. SHOW_PAGE falls to the default case because
		// pull-down is disabled on that tab; each page stops the spinner through the completion
		// callbacks set below.
		refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				switch (currentPage) {
					case SHOW_NOTICE_PAGE:
						showNoticePage.refreshShowNotice();
						break;
					case QUAN_NOTICE_PAGE:
						circleNoticePage.refreshCircleNotice();
						break;
					case VISITOR_PAGE:
						visitorsPage.updateData();
						break;
					case CUPID_PAGE:
						if (matchLikePage != null) {
							matchLikePage.dorefresh();
						}
						break;
					default:
						break;
				}
			}

			@Override
			public void onPull(float ratio) {
                //下拉刷新回调
			}
		});

		// The works list can ask this page to switch to the first tab.
		opusListPage.setOnPublish(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});

		// Each sub-page reports the end of its load, and the shared spinner stops no matter which
		// tab started it.
		opusListPage.setCompleteRefresh(new OnCompleteListener() {
			@Override
			public void onComplete() {
				refreshLayout.setRefreshing(false);
			}
		});

		visitorsPage.setRefreshComplete(new OnCompleteListener() {
			@Override
			public void onComplete() {
				refreshLayout.setRefreshing(false);
			}
		});

		showNoticePage.setRefreshCompleteShowListener(new ShowNotice.RefreshCompleteShowListener() {
			@Override
			public void onRefreshComplete() {
				refreshLayout.setRefreshing(false);
			}
		});

		circleNoticePage.setRefreshCompleteCircleListener(new CircleNotice.RefreshCompleteCircleListener() {
			@Override
			public void onRefreshComplete() {
				refreshLayout.setRefreshing(false);
			}
		});

		if (matchLikePage != null) {
			matchLikePage.setRefreshComplete(new OnCompleteListener() {
				@Override
				public void onComplete() {
					refreshLayout.setRefreshing(false);
				}
			});
		}

        // Back is delegated to the outside callback when one is set; otherwise the tap only
        // records the event.
        backIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleShenCeStat.trackEventRes(R.string.关心_关心页面_点击返回);
                if (CommunityLayout.main.outsideCallback != null) {
					CommunityLayout.main.outsideCallback.onArgs();
                }
            }
        });

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				// Leaving the first tab swaps the show tab's fixed color for the state list, so it
				// dims like the other unselected tabs.
				if (position != 0) {
					showTab.setContentTextColor(tabLayout.getTabTextColors());
				}
				switch (position) {
					case SHOW_PAGE:
						CircleShenCeStat.trackEventRes(R.string.关心_关心页面_点击秀);
						opusListPage.onStart();
						refreshLayout.setNotPullDownRefresh(true);
						refreshLayout.setRecyclerView(opusListPage.getRecyclerView());
						break;
					case SHOW_NOTICE_PAGE:
						CircleShenCeStat.trackEventRes(R.string.关心_关心页面_点击秀动态);
						showNoticePage.onStart();
						refreshLayout.setNotPullDownRefresh(false);
						refreshLayout.setRecyclerView(showNoticePage.getRecyclerView());
						// This is a lazy load: it runs only while the tab's flag is set and the
						// permission check passes. The flag is cleared only on that path, so a
						// failed check tries again on the next selection.
						if (refreshShowNotice){
							if (ViewOnClickAction.checkPermission(R.integer.关心_秀动态)){
								refreshShowNotice = false;
								showNoticePage.refreshShowNotice();
							}
						}
						break;
					case QUAN_NOTICE_PAGE:
						CircleShenCeStat.trackEventRes(R.string.关心_关心页面_点击圈动态);
						circleNoticePage.onStart();
						refreshLayout.setNotPullDownRefresh(false);
						refreshLayout.setRecyclerView(circleNoticePage.getRecyclerView());
						if (refreshCircleNotice){
							if (ViewOnClickAction.checkPermission(R.integer.关心_圈动态)){
								refreshCircleNotice = false;
								circleNoticePage.refreshCircleNotice();
							}else {
								circleNoticePage.setFootViewGone();
							}
						}
						break;
					case VISITOR_PAGE:
						CircleShenCeStat.trackEventRes(R.string.关心_关心页面_点击访客);
						visitorsPage.onStart();
						refreshLayout.setNotPullDownRefresh(false);
						refreshLayout.setRecyclerView(visitorsPage.getRecyclerView());
						if (refreshVisitors){
							if (ViewOnClickAction.checkPermission(R.integer.我的_最近访客)){
								refreshVisitors = false;
								visitorsPage.updateData();
							}else{
								visitorsPage.setFootViewGone();
							}
						}
						break;
					case CUPID_PAGE:
						CircleShenCeStat.trackEventRes(R.string.关心_关心页面_点击丘比特);
						// matchLikePage is null unless appType is 1, so this case does nothing
						// else in that state.
						if (matchLikePage != null) {
							matchLikePage.onStart();
							refreshLayout.setNotPullDownRefresh(false);
							refreshLayout.setRecyclerView(matchLikePage.getRecyclerView());
							if (refreshCupid) {
								if (ViewOnClickAction.checkPermission(R.integer.遇见_丘比特页_心过)) {
									refreshCupid = false;
									matchLikePage.dorefresh();
								}
							}
						}
						break;
					default:
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Id 1 is this page (see setCheckById(1) in initViews), so choosing it again scrolls the
		// current list to the top and refreshes; ids 0, 3 and 4 open other pages, and id 2 does so
		// only for appType 1.
		navigationBar.setOnCheckLinster(new HomePageNavigationBar.onCheckListener() {
			@Override
			public void onCheck(int id) {
				switch (id) {
					case 0:
						CommunityLayout.main.openMeetPage();
						break;
					case 1:
						if (currentPage == 0) {
							// A far-down list first jumps to item 4 so that the smooth scroll
							// stays short. For example, with first visible item 20, the list jumps
							// to 4 and then glides to 0. The auto-refresh runs 200 ms later, and
							// only if the first tab is still current and the list still exists.
							int firstItem = opusListPage.getLayoutManager().findFirstVisibleItemPosition();
							if (firstItem > 3) {
								opusListPage.getRecyclerView().scrollToPosition(4);
							}
							opusListPage.getRecyclerView().smoothScrollToPosition(0);
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (currentPage == 0 && opusListPage != null) {
										opusListPage.setAutoRefresh();
									}
								}
							}, 200);
						} else {
							switch (currentPage) {
								case SHOW_NOTICE_PAGE:
									showNoticePage.getRecyclerView().scrollToPosition(0);
									break;
								case QUAN_NOTICE_PAGE:
									circleNoticePage.getRecyclerView().scrollToPosition(0);
									break;
								case VISITOR_PAGE:
									visitorsPage.getRecyclerView().scrollToPosition(0);
									break;
								case CUPID_PAGE:
									matchLikePage.getRecyclerView().scrollToPosition(0);
									break;
							}
							refreshLayout.autoRefresh();
						}
						break;
					case 2:
						if(Community.appType == 1){
							CommunityLayout.main.openCircleHome();
						}
						break;
					case 3:
						CommunityLayout.main.openMessages();
						break;
					case 4:
						CommunityLayout.main.openMyPage();
						break;
					default:
						break;
				}
			}
		});
	}

	private void launchPublish() {
		// When this help check is true, the flag is saved and a dialog is shown, and this call
		// opens no publish page.
		if (Configure.isHelpNeededInMode3("show_private_dialog_for_jane")) {
			Configure.addHelpFlag("show_private_dialog_for_jane");
			Configure.saveConfig(getContext());
			SomeoneOpusPage.showPrivateDialogForJane(getContext());
		} else {

			// The external publish listener, when one is set, is told before the entry page is
			// built.
			if(CommunityLayout.publishListener != null){
				CommunityLayout.publishListener.onPublishStart();
			}

			final PublishEntryPageV2 entryPage = (PublishEntryPageV2) PageLoader.createPage(1280010004, getContext());

			// The blurred background is captured from this view with a translucent white overlay
			// only once; see blurBitmap.
			if (blurBitmap == null) {
				blurBitmap = Utils.getGaussianBitmap(this, 0xdbffffff);
			}
			
			entryPage.setGaoSiBgk(blurBitmap);
			
            entryPage.addTitleBar(buildPublishTitleBar(getContext()), 1);

			entryPage.setPublishType(1);
			
			// The entry page's photos button closes it and opens the album picker; a single
			// returned path goes to the editor with quickGo set.
			entryPage.setOnClickBtnListener(new PublishEntryPageV2.OnClickBtnListener() {
				@Override
				public void onPhotosClick() {
					CommunityLayout.main.closePage(entryPage);
					openAlbumPicker();
				}
			});
			
			entryPage.setOnResultListener(new PublishEntryPageV2.OnResultListener() {

				@Override
				public void onResult(String str) {
					publishImages(new String[]{str});
				}
			});
			
			
			CommunityLayout.main.openPage(entryPage, 5);
		}
	}

	/**
	 * Slides the picker panel over 300 ms; fillAfter keeps the panel at the animation's end state.
	 */
	public void doUpAnimation() {

		TranslateAnimation outAnim = (TranslateAnimation) android.view.animation.AnimationUtils.loadAnimation(getContext(), R.anim.animated_slide_bottom_in);
		outAnim.setDuration(300);
		outAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		outAnim.setFillAfter(true);
		pickerPanel.startAnimation(outAnim);
	}


	/**
	 * The mask stays visible until the slide ends, so the panel can be seen moving. Because
	 * fillAfter keeps the panel at this animation's end state, showing the sheet again needs
	 * doUpAnimation to move it back.
	 */
	public void doDownAnimation() {

		TranslateAnimation outAnim = (TranslateAnimation) android.view.animation.AnimationUtils.loadAnimation(getContext(), R.anim.animated_slide_bottom_out);
		outAnim.setDuration(300);
		outAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		outAnim.setFillAfter(true);
		outAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				pickerMask.setVisibility(GONE);
			}
		});

		pickerPanel.startAnimation(outAnim);

	}

	@Override
	public void onClick(View v) {


	}

	/**
	 * Used for the installed-package check, for the market URI and for the explicit camera
	 * component.
	 */
	String beautyCameraPackage = "my.beautyCamera";
	String beautyCameraActivity = "my.beautyCamera.PocoCamera";
	boolean fromBeautyCamera = false;

	/**
	 * Camera captures and the entry page's result come through here with quickGo true; the album
	 * picker calls openPhotoEditor directly with false.
	 */
	private void publishImages(String[] paths) {
		openPhotoEditor(paths, true);
	}

	private void openPhotoEditor(final String[] paths, boolean quickGo) {
		// Null or empty input does nothing. The editor is shown before its data is set through
		// callMethod by name. Any exception from creating the page or from those calls is caught
		// and printed, which can leave the editor open without data.
		if (paths != null && paths.length > 0) {

			PulishShowPageV2.isPageIn = 2;

			try {
				IPage postEditorPage = PageLoader.createPage(1280310, getContext());
				CommunityLayout.main.popupPage(postEditorPage, true);

				List<String> list = new ArrayList<>();
				for (int i = 0; i < paths.length; i++) {
					list.add(paths[i]);
				}
				postEditorPage.callMethod("setData", list, quickGo);
				// extraInfo is whatever the last onPageResult with an "extra" key parsed, or null
				// if there was none.
				postEditorPage.callMethod("setExtraInfo", extraInfo);

				// The per-clip callback is ignored. When all clips finish, another page opens and
				// receives the list only if it is non-null.
				postEditorPage.callMethod("setOnClipCompleteListener", new OpusImageClipPageNew.OnClipCompleteListener() {
					@Override
					public void onClipComplete(String path, int order, int total) {

					}

					@Override
					public void onClipsComplete(List<PageDataInfo.EditImageInfo> list) {
						IPage clipPage = PageLoader.createPage(1280185, getContext());
						CommunityLayout.main.popupPage(clipPage, true);
						if (list != null) {
							clipPage.callMethod("setData", list);
						}
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Allows up to 9 images. The picker closes itself before the editor opens, and the cancel
	 * callback has no body.
	 */
	private void openAlbumPicker() {

		PulishShowPageV2.isPageIn = 2;
		final MPhotoPickerPage picker = (MPhotoPickerPage) PageLoader.createPage(1280021111, getContext());
		picker.setChooseMaxNumber(9);
		picker.setMode(1, true, true);
		CommunityLayout.main.openPage(picker, 3);

		picker.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {

			@Override
			public void onCancelClick(View v) {
			}
		});

		picker.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {

			@Override
			public void onImagesChosen(String[] paths) {
				CommunityLayout.main.closePage(picker);
                openPhotoEditor(paths, false);
            }
		});

	}

	/**
	 * Makes sure the app data directory exists, then deletes any old capture, so the file at
	 * tempPhotoPath after the result comes from this capture. The explicit component sends the
	 * capture intent only to the external app.
	 */
	private void openBeautyCamera() {
		fromBeautyCamera = true;
		PulishShowPageV2.isPageIn = 2;
		File dir = new File(Utils.getSdcardPath() + Constant.PATH_APPDATA);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File f2 = new File(tempPhotoPath);
		if (f2.exists()) {
			f2.delete();
		}
		Uri uriTemp = Uri.fromFile(f2);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("orientation", 0);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uriTemp);
		ComponentName componentName = new ComponentName(beautyCameraPackage, beautyCameraActivity);
		// The cast requires the page's context to be an Activity; request code 1 is the one
		// onActivityResult_2 checks.
		intent.setComponent(componentName);
		((Activity) getContext()).startActivityForResult(intent, 1);
	}

	/**
	 * Same flow as openBeautyCamera, but with no component set, so any app that handles
	 * ACTION_IMAGE_CAPTURE can take the photo.
	 */
	private void openSystemCamera() {
		fromBeautyCamera = false;
		PulishShowPageV2.isPageIn = 2;
		File dir = new File(Utils.getSdcardPath() + Constant.PATH_APPDATA);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(tempPhotoPath);
		if (file.exists()) {
			file.delete();
		}

		Uri uriTemp = Uri.fromFile(file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("orientation", 0);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uriTemp);
		((Activity) getContext()).startActivityForResult(intent, 1);

	}

	/**
	 * Only a successful result for request code 1 publishes the temp file. True is returned for
	 * every request code.
	 */
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			publishImages(new String[]{tempPhotoPath});
		}

		return true;
	}

	/**
	 * Written by onPageResult and read by openPhotoEditor and the video page; a result with no
	 * "extra" key leaves the previous value in place.
	 */
	ShareData.ShareExtraInfo extraInfo = null;

	/**
	 * ids must be non-null, and an empty array is ignored. For appType 2 or 3, the ids go straight
	 * to sendSharedImages. Otherwise, type 1 sends the images to the editor, type 2 opens the
	 * video page with the first id, and any other type is ignored.
	 */
	@Override
	public void onPageResult(final int type, String[] ids, HashMap<String, Object> params) {
		super.onPageResult(type, ids, params);
		if (ids.length > 0) {

			if(params != null && params.containsKey("extra")){
				extraInfo = Utils.parseExtraInfo(params.get("extra").toString());
			}

			if(Community.appType != 2 && Community.appType != 3) {
				if (type == 1) {
					publishImages(ids);
				} else if (type == 2) {
					CutVideoPage videoPage = (CutVideoPage) PageLoader.createPage(1280010003, getContext());
					videoPage.setVideoUrl(ids[0]);
					videoPage.setVideoExtraInfo(extraInfo);
					CommunityLayout.main.showPage(videoPage);
				}
			}else {
				CommunityLayout.main.sendSharedImages(ids, extraInfo, type,"",null);
			}
		}
	}

	/**
	 * Only the works list is forwarded the resume, pause and stop calls; the other sub-pages get
	 * onStart when their tab is selected.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (opusListPage != null) {
			opusListPage.onResume();
		}

	}

	@Override
	public void onPause() {
		super.onPause();

		if (opusListPage != null) {
			opusListPage.onPause();
		}

	}

	@Override
	public void onStop() {
		super.onStop();

		if (opusListPage != null) {
			opusListPage.onStop();
		}
	}

	/**
	 * The message badge is refreshed from the notification counts each time the page starts.
	 */
	@Override
	public void onStart() {
		navigationBar.chatItem.setBadgeCount(NotificationDataUtils.getInstance().getMessageCount());
        super.onStart();
    }


	/**
	 * Any exception thrown while dispatching is caught, and the event is reported as not handled.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean handled = false;
		try {
			handled = super.dispatchTouchEvent(event);
		} catch (Exception e1) {
		}
		return handled;
	}


	/**
	 * Back is handled in this order: close the picker sheet, hide popupLayout, or go back, unless
	 * guideOverlay is visible. True is always returned, so while the overlay shows, back is
	 * consumed and nothing happens.
	 */
	@Override
	public boolean onBack() {
		if (pickerMask.getVisibility() == VISIBLE) {
			doDownAnimation();
		} else if (popupLayout != null && popupLayout.getVisibility() == VISIBLE) {
			popupLayout.setVisibility(GONE);
		} else if (guideOverlay == null || guideOverlay.getVisibility() != VISIBLE) {
			CommunityLayout.main.goBack();
		}
		return true;
	}

	@Override
	public void onClose() {
		// The adapter holds this same list instance, so clearing it also empties the adapter.
		pages.clear();
		if (opusListPage != null) {
			opusListPage.onClose();
			opusListPage = null;
		}

		if (blurBitmap != null) {
			blurBitmap.recycle();
			blurBitmap = null;
		}
		
		if (showNoticePage != null) {
			showNoticePage.onClose();
			showNoticePage = null;
		}
		if (circleNoticePage != null) {
			circleNoticePage.onClose();
			circleNoticePage = null;
		}
		if (matchLikePage != null) {
			matchLikePage.onClose();
			matchLikePage = null;
		}
		if (visitorsPage != null) {
			visitorsPage.onClose();
			visitorsPage = null;
		}
		if (dnImg != null) {
			dnImg.stopAll();
			dnImg = null;
		}

		// Unregistered so that later notification updates stop writing to this page's tab views.
		if (notificationListener != null) {
			NotificationDataUtils.getInstance().removeNotificationUpdateListener(notificationListener);
			notificationListener = null;
		}

		// Nulling viewPager makes a pending setData runnable skip its work; the navigation
		// runnable likewise checks opusListPage.
		if (viewPager != null) {
			viewPager = null;
		}
		navigationBar.release();
		System.gc();
		super.onClose();
	}

	/**
	 * An offset of 0 means the app bar is fully expanded. Any collapse gives a negative offset,
	 * for example -40, which disables the refresh layout so a pull can't start while the header is
	 * partly scrolled away.
	 */
	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
		refreshLayout.setEnabled(verticalOffset == 0);
	}

	/**
	 * Driven by the timeStamp2 argument: 5, 6, 7 and 4 map to the show notice, circle notice,
	 * visitors and cupid tabs. A null data1 is ignored. A dot turning on also sets that tab's
	 * refresh flag; a dot turning off leaves the flag as it was.
	 */
	NotificationDataUtils.OnNotificationUpdateListener notificationListener = new NotificationDataUtils.OnNotificationUpdateListener() {
		@Override
		public void onNotificationUpdated(PageDataInfo.NoticCountData data1, int type, int timeStamp1, int timeStamp2) {
			if (data1 != null) {
				switch (timeStamp2) {
					case 5:
						if (data1.showLikeDot) {
                            refreshShowNotice = true;
							showNoticeTab.setRedTipsVisitable(true);
						} else {
							showNoticeTab.setRedTipsVisitable(false);
						}
						break;
					case 6:
						if (data1.showFollowDot) {
                            refreshCircleNotice = true;
							circleNoticeTab.setRedTipsVisitable(true);
						} else {
							circleNoticeTab.setRedTipsVisitable(false);
						}
						break;
					case 7:
						if (data1.showVisitDot) {
                            refreshVisitors = true;
                            visitorTab.setRedTipsVisitable(true);
						} else {
							visitorTab.setRedTipsVisitable(false);
						}
						break;
					case 4:
						if (data1.showMentionDot) {
                            refreshCupid = true;
							cupidTab.setRedTipsVisitable(true);
						} else {
							cupidTab.setRedTipsVisitable(false);
						}
						break;
					default:
						break;
				}

			}
		}
	};

	/**
	 * Pages are kept alive by this class rather than rebuilt. instantiateItem returns the view
	 * itself, which is why isViewFromObject compares by identity, and destroyItem removes the view
	 * at the same position.
	 */
	private class MyViewPagerAdapter extends PagerAdapter {
		private List<View> pageViews;

		MyViewPagerAdapter(List<View> pageViews) {
			this.pageViews = pageViews;
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup arg0, int arg1) {
			arg0.addView(pageViews.get(arg1));
			return pageViews.get(arg1);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews.get(position));
		}
	}
}
