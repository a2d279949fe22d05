/*
 * Builds a feed page: a header with an auto-scrolling banner and a horizontal topic strip sits
 * above a paged list of opus items, with pull-to-refresh, a bottom navigation bar and popups for
 * publishing. List loads go through messages: the page sends request codes to a
 * GetDatasThreadHandler running on its own HandlerThread, which is given uiHandler, and UIHandler
 * handles the same three codes with the loaded list in msg.obj. UIHandler merges that list into
 * opusList and advances pageNumber and timeCursor. At startup the cached list is shown first, and
 * handling it triggers the first network page. Banner data is fetched on a plain thread and posted
 * back, with isAlive guarding work that lands after onClose. Lifecycle hooks start and stop the
 * banner and auto-refresh the list after a long enough absence.
 */
package com.velrivex.common.meetpage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.velrivex.common.chatlist.NotificationDataUtils;
import com.velrivex.common.circle.CirclePageModel;
import com.velrivex.common.circle.HorizontalRecyclerView;
import com.velrivex.common.friendbytag.CutVideoPage;
import com.velrivex.common.friendbytag.FoundPage;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendpage.OpusImageClipPageNew;
import com.velrivex.common.friendpage.PulishShowPageV2;
import com.velrivex.common.friendpage.SomeoneOpusPage;
import com.velrivex.common.friendpage.WrapperLinearLayoutManager;
import com.velrivex.common.intropage.AutoScrollViewPager;
import com.velrivex.common.permission.PermissionUtil;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ProtocolParams;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.share.ShareCore;
import com.velrivex.common.share.ShareData;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.CustomHomeNoticeDialog;
import com.velrivex.ctrls.HeaderAndFooterWrapper;
import com.velrivex.ctrls.LoadMoreRecyclerView;
import com.velrivex.ctrls.PublishButtonView;
import com.velrivex.ctrls.PublishEntryPageV2;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.ctrls.listvideocontrol.ListVideoHelper;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Constant;
import com.garnefen.circle.LocationReader;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetPageV120 extends BasePage
{
	/**
	 * Set to null at the end of onClose, so callbacks that still run afterwards see a null
	 * context.
	 */
	Context context;
	LayoutInflater inflater;

	//页面容器
	RelativeLayout rootView;

	//整个contentlayout
	LinearLayout contentLayout;

	ImageView searchBtn;

	ImageView foundGuideView;
	ImageView publishGuideView;

	/**
	 * Written only by the show and hide methods of the found and publish popups; nothing in this
	 * class reads them.
	 */
	boolean foundShowing;
	boolean publishShowing;

	/**
	 * onActivityResult_2 forwards every activity result to it when it is non-null.
	 */
	ShareCore shareCore;

	/**
	 * initViews must run first, because initTitleBar and changeThemeSkin both dereference views it
	 * creates (foundBtn, titleBtn, moreText, navigationBar, bannerPager).
	 */
	public MeetPageV120(@NonNull Context context)
	{
		super(context);
		this.context = context;
		initViews();
		initTitleBar();
		changeThemeSkin();
	}

	/**
	 * 初始化标题栏
	 */
	RelativeLayout titleBg;

	ImageView foundBtn;
	TextView titleBtn;
	TextView publishBtn;
	PublishButtonView publishButton;
	ImageView testSearchButton;
	/**
	 * appType 1 keeps the title bar as the layout defines it. Any other type switches to the
	 * compact sub-page look: a back icon, no text publish button, a centred title, and a floating
	 * publish button added by loadPids.
	 */
	private void initTitleBar()
	{
		if (Community.appType == 1) {
			//主tab页面
		} else {
			//子页面
			compactTitleBar = true;
			foundBtn.setImageResource(R.drawable.framework_back_normal);
			// The existing params object is changed in place without setLayoutParams, so the zero
			// margin takes effect on the next layout pass, which has not happened yet during
			// construction.
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) foundBtn.getLayoutParams();
			rp.leftMargin = 0;
			publishBtn.setVisibility(View.GONE);
			titleBtn.setHeight((int) getContext().getResources().getDimension(R.dimen.custom_titlebar_height));
			titleBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
			titleBtn.setTextColor(0xff666666);
			// appType 4 and any unlisted value leave the title text as the layout sets it.
			switch (Community.appType) {
				case 2:
					titleBtn.setText("BeautyClub");
					break;
				case 3:
					titleBtn.setText("发现");
					break;
				case 4:
					break;
				case 5:
					titleBtn.setText("社区");
					break;
			}
			titleBtn.setBackgroundDrawable(null);
			titleBtn.setGravity(Gravity.CENTER);
			// The floating button is created only here, so publishButton stays null in tab mode;
			// changeThemeSkin checks for that.
			loadPids(getContext());
		}
	}

	private HorizontalRecyclerView topicList;
	private LinearLayoutManager topicLayoutManager;
	TopicAdapter topicAdapter;

	private WrapperLinearLayoutManager listLayoutManager;
	LoadMoreRecyclerView opusListView;
	PullRefreshLayout refreshLayout;
	private OpusDetailRvAdapter opusAdapter;
	/**
	 * This list is passed to OpusDetailRvAdapter, and every later load mutates the same instance
	 * and then notifies the wrapped adapter. It must not be replaced with a new object.
	 */
	PageDataInfo.RecflowOpusInfoList opusList;

	PublishEntryPageV2 publishEntryPage;

	FoundPage foundPage;
	/**
	 * 初始化页面 View
	 */
	LinearLayout topHeader;
	RelativeLayout viewPagerContainer;
	private ImageView moreIcon;
	private TextView moreText;
	TextView recommendText;
	TextView selectedText;
	/**
	 * Updated on every scroll. The title tap and navigation tab 0 use it to jump near the top
	 * before smooth scrolling.
	 */
	int firstVisiblePosition = 0;
	/**
	 * Order matters here: the handlers and the data thread are created before getCacheOpusDatas
	 * sends its first message, and the header views exist before the banner and topic setup use
	 * them.
	 */
	private void initViews()
	{
		TongJi.trackEventById(R.integer.遇见页);

		inflater = LayoutInflater.from(context);

		//背景容器
		rootView = (RelativeLayout) inflater.inflate(R.layout.meetlayoutv120, null);
		RelativeLayout.LayoutParams rPrarams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(rootView, rPrarams);

		// An empty setting keeps the 12-hour default; a positive value in seconds replaces it, and
		// zero or a negative value resets it to the default. For example, "3600" makes onResume
		// auto-refresh after an hour away.
		if (!TextUtils.isEmpty(Configure.getShowAutoRedrawTimetime())) {
			long tmpVal = Long.valueOf(Configure.getShowAutoRedrawTimetime());
			if (tmpVal > 0) {
				refreshIntervalSec = tmpVal;
			} else {
				refreshIntervalSec = DEFAULT_REFRESH_INTERVAL_SEC;
			}
		}

		Mylistener listener = new Mylistener();

		// Built on the constructing thread, so it dispatches on that thread's looper; all list
		// mutations in UIHandler run there.
		uiHandler = new UIHandler();
		//获取数据子线程
		dataThread = new HandlerThread("my_meet_page_get_data_thread");
		dataThread.start();
		dataHandler = new GetDatasThreadHandler(dataThread.getLooper(), context, uiHandler);

		contentLayout = (LinearLayout) rootView.findViewById(R.id.contentArea);

		foundGuideView = (ImageView) findViewById(R.id.foundGuide);
		foundGuideView.setOnClickListener(listener);
		publishGuideView = (ImageView) findViewById(R.id.publishGuide);
		publishGuideView.setOnClickListener(listener);

		titleBg = (RelativeLayout) rootView.findViewById(R.id.title_bg_meetpage);
		foundBtn = (ImageView) rootView.findViewById(R.id.found_btn);
		foundBtn.setOnClickListener(listener);
		foundBtn.setOnTouchListener(pressAlphaListener);
		titleBtn = (TextView) rootView.findViewById(R.id.title_btn);
		titleBtn.setOnClickListener(listener);
		publishBtn = (TextView) rootView.findViewById(R.id.publish_btn);
		publishBtn.setOnClickListener(listener);
		publishBtn.setOnTouchListener(pressAlphaListener);

		if (Community.appType != 1) {
			searchBtn = (ImageView) findViewById(R.id.searchBtn);
			searchBtn.setVisibility(View.VISIBLE);
			searchBtn.setOnClickListener(listener);
		}

		if ("beta".equals(ProtocolParams.env) && Community.appType != 1) {
			testSearchButton = (ImageView) findViewById(R.id.testSearchBtn);
			testSearchButton.setVisibility(View.VISIBLE);
			testSearchButton.setOnClickListener(listener);
		}
		/***********************************************************************************/
		//初始化列表数据
		opusList = new PageDataInfo.RecflowOpusInfoList("");
		opusList.opusList = new ArrayList<>();

		//刷新控件
		refreshLayout = (PullRefreshLayout) rootView.findViewById(R.id.meetrefreshview);
		// A pull reloads both the first list page and the header data.
		refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The spinner stays on until the REFRESH_RECFLOW_OPUS_LIST case in UIHandler calls
				// setRefreshing(false).
				refreshLayout.setRefreshing(true);
				refreshOpusDatas();
				getMeetPageTopData();
			}

			@Override
			public void onPull(float fraction) {

			}
		});

		opusListView = (LoadMoreRecyclerView) rootView.findViewById(R.id.meetlistview);
		opusAdapter = new OpusDetailRvAdapter(context, opusList, 101);
		// Each callback preloads ad assets for the tapped item on threadPool, passing two of the
		// item's fields plus its videos; null items are skipped. User id taps do nothing here.
		opusAdapter.setOnOpenDetailPageListener(new OnOpenDetailPageClickListener() {
			@Override
			public void onArticleClick(PageDataInfo.OpusArticleInfo articleInfo) {
				if (articleInfo!=null) {
					Utils.preloadAdsChecked(context, threadPool, articleInfo.articleTime, articleInfo.articleStatus, articleInfo.videos);
				}
			}

			@Override
			public void onActiveClick(PageDataInfo.OpusAcitiveInfo activeInfo) {
				if (activeInfo!=null) {
					Utils.preloadAdsChecked(context, threadPool, activeInfo.footer, activeInfo.remark, activeInfo.videos);
				}
			}

			@Override
			public void onPostClick(PageDataInfo.OpusPostInfo postInfo) {
				if (postInfo!=null) {
					Utils.preloadAdsChecked(context, threadPool, postInfo.postStatus, postInfo.postType, postInfo.videos);
				}
			}

			@Override
			public void onSoftTextClick(PageDataInfo.OpusSoftTextInfo softTextInfo) {
				if (softTextInfo!=null) {
					Utils.preloadAdsChecked(context, threadPool, softTextInfo.softFooter, softTextInfo.softRemark, softTextInfo.videos);
				}
			}

			@Override
			public void onIdClick(String userId) {
			}
		});
		// The code treats the single header as adapter position 0, so data index i sits at adapter
		// position i + 1. That offset is why getCurrentItemPosition returns i + 1 and why appended
		// pages are inserted at oldSize + 1.
		HeaderAndFooterWrapper headerAndFooterWrapper = new HeaderAndFooterWrapper(opusAdapter);
		//添加头部
		topHeader = (LinearLayout)inflater.inflate(R.layout.meettoplayoutv120, null);
		headerAndFooterWrapper.addHeaderView(topHeader);

		//瀑布流布局管理器
		listLayoutManager = new WrapperLinearLayoutManager(context);
		opusListView.setLayoutManager(listLayoutManager);
		opusListView.setAdapter(headerAndFooterWrapper);
		// hasMore starts true, so the load-more footer is enabled before any data arrives.
		opusListView.setHasMore(hasMore);
		opusListView.setBackgroundColor(0xfff0f0f0);

		opusListView.setOnLoadmoreListener(new LoadMoreRecyclerView.OnLoadmoreListener() {
			@Override
			public void onLoadMore() {
				// canLoadMore stays false until the cached list has been handled, so a scroll to
				// the bottom cannot request a network page before the startup request.
				if (canLoadMore) {
					opusListView.startLoading();//显示底部view
					getOpusDatas();
				}
			}
		});

		opusListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				switch (newState) {
					case RecyclerView.SCROLL_STATE_IDLE:
						// Number of items on screen, counting both ends. For example, first 3 and
						// last 6 gives 4.
						int count = listLayoutManager.findLastVisibleItemPosition() - listLayoutManager.findFirstVisibleItemPosition()+1;
						ListVideoHelper.autoPlayVideos(recyclerView,count);
						break;
				}
			}

			@Override
			public void onScrolled(RecyclerView rv, int dx, int dy) {
				super.onScrolled(rv, dx, dy);
				firstVisiblePosition = listLayoutManager.findFirstVisibleItemPosition();

				//控制可见区域内 gif 的播放
                int count = listLayoutManager.findLastVisibleItemPosition() - listLayoutManager.findFirstVisibleItemPosition()+1;
                updateGifPlayback(rv,count);

				// Releases list video playback when the playing item is outside the visible count.
				ListVideoHelper.releaseIfScrolledOut(count);
			}
		});

		//获取头部、底部布局的控件
		viewPagerContainer = (RelativeLayout) topHeader.findViewById(R.id.viewPagerContainer);
		// Banner height comes from Utils.scaleWidthPx(318), so it scales with screen width.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.scaleWidthPx(318));
		viewPagerContainer.setLayoutParams(params);

		moreIcon = (ImageView) topHeader.findViewById(R.id.meetpage_more_icon);
		moreIcon.setOnClickListener(listener);
		moreText = (TextView) topHeader.findViewById(R.id.meetpage_more_tv);
		moreText.setOnClickListener(listener);
		moreText.getPaint().setFakeBoldText(true);
		recommendText = (TextView) topHeader.findViewById(R.id.meet_page_recommend);
		selectedText = (TextView) topHeader.findViewById(R.id.meet_page_selected_id);

		topicList = (HorizontalRecyclerView) topHeader.findViewById(R.id.topiclist);

		initTopicList();

		bannerPager = (AutoScrollViewPager) topHeader.findViewById(R.id.myviewpager);
		bannerPager.setLoopOrNot(true);
		bannerPager.setDotGroupVisiable(false);

		// Every access is bounds-checked against the current banner.ads, because filterBanner may
		// have shortened the list after the pager got its URLs. A valid tap records the stats
		// events, preloads the ad's images and hands linkUrl to CommunityLayout.
		bannerPager.setOnPageClickListener(new AutoScrollViewPager.OnPageClickListener() {
			@Override
			public void onPageClick(int index) {
				if (index < banner.ads.size() && banner.ads.get(index).tongjiEvent != null && banner.ads.get(index).tongjiEvent.length() > 0) {
					TongJi.trackEvent(banner.ads.get(index).tongjiEvent);
				}
				if (index < banner.ads.size() && !TextUtils.isEmpty(banner.ads.get(index).shenceEvent)) {
					CircleShenCeStat.trackClick(banner.ads.get(index).shenceEvent);
				}
				if (index < banner.ads.size()) {
					Utils.preloadAdsChecked(getContext(), threadPool, banner.ads.get(index).startTime, banner.ads.get(index).endTime, banner.ads.get(index).images);
					String url = banner.ads.get(index).linkUrl;
					CommunityLayout.instance.handleUrl(url);
				}
			}
		});

		//当滑动轮播图停止在某个位置时回调
		bannerPager.setOnPageChangeListener(new AutoScrollViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected3(int position) {
				// Skips work while no banner data has loaded.
				if (banner == null || banner.ads == null || banner.ads.size() <= 0) {
					return;
				}
				Utils.preloadAds(getContext(), threadPool, banner.ads.get(position).startTime, banner.ads.get(position).endTime, banner.ads.get(position).images);
				long time = System.currentTimeMillis() / 1000;//当前时间
				// Time is in epoch seconds. If any ad's window no longer contains now (for
				// example, endTime 1000 and now 1001), a full refresh is started, which reloads
				// and re-filters the banner, and autoscroll stops until the new data arrives.
				for (int i = 0; i < banner.ads.size(); i++) {
					if (!TextUtils.isEmpty(banner.ads.get(i).startTime) && !TextUtils.isEmpty(banner.ads.get(i).endTime)) {
						if (time < Long.valueOf(banner.ads.get(i).startTime) || time > Long.valueOf(banner.ads.get(i).endTime)) {
							refreshLayout.startRefresh();
							bannerPager.stopAutoScroll();//停止轮播
							return;
						}
					}
				}
			}
		});

		// Startup sequence: navigation bar, cached list (which chains the first network page),
		// location, event listener, header data, then the publish guide.
		initNavigationBar();


		getCacheOpusDatas();

		requestLocation();

		Event.addListener(eventListener);

		getMeetPageTopData();

		showPublishGuide();
	}

	/**
	 * On grant, the location is uploaded; a denial is ignored and the page works without it.
	 */
	private void requestLocation() {
		PermissionUtil.requestPermission(getContext(), Permission.LOCATION, new PermissionListener() {
			@Override
			public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
				postLocation();
			}

			@Override
			public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {

			}
		});
	}

	/**
	 * Works only when more than one item is visible. It walks the first count attached children.
	 * An article cover GIF plays while its item's top is within 400 px of the list top and stops
	 * otherwise: a top of -350 plays, a top of 450 stops. Any exception for a child is printed and
	 * the loop goes on.
	 */
	private void updateGifPlayback(RecyclerView recyclerView, int count) {
		if (count>1) {
			for (int i=0;i<count;i++) {
				try {
					View view = recyclerView.getChildAt(i);
					if (view instanceof OpusArticleView) {
						ImageView imageView = ((OpusArticleView) view).getCoverImageView();
						Drawable drawable = imageView.getDrawable();
						int top = view.getTop();

						if (top>-400 && top<400) {
							//加载gif
							if (drawable instanceof GifDrawable) {
								((GifDrawable) drawable).start();
							}

						} else {
							//释放gif
							if (drawable instanceof GifDrawable) {
								((GifDrawable) drawable).stop();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The adapter starts with banner.topics from the empty initial banner; refreshTopics later
	 * replaces the contents of meetTopics rather than the adapter.
	 */
	private void initTopicList() {
		topicList.setMinimumHeight(Utils.scaleDp(406));
		topicLayoutManager = new LinearLayoutManager(context);
		topicLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		topicList.setLayoutManager(topicLayoutManager);
		topicAdapter = new TopicAdapter(context, banner.topics);
		topicList.setAdapter(topicAdapter);
		topicAdapter.setOnItemClickListener(new TopicAdapter.OnItemClickLitener()
		{
			@Override
			public void onItemClick(View view, int position)
			{
				// topicDesc and topicColor are used as stats event names when non-empty. The
				// topic's topicIcon is the value passed to handleUrl.
				if (topicAdapter.meetTopics.get(position).topicDesc != null && topicAdapter.meetTopics.get(position).topicDesc.length() > 0) {
					TongJi.trackEvent(topicAdapter.meetTopics.get(position).topicDesc);
				}

				if (position < topicAdapter.meetTopics.size() && !TextUtils.isEmpty(topicAdapter.meetTopics.get(position).topicColor)) {
					CircleShenCeStat.trackClick(topicAdapter.meetTopics.get(position).topicColor);
				}

				PageDataInfo.MeetTopicInfo topicInfo = topicAdapter.meetTopics.get(position);
				//预加载
				if (topicInfo.images != null && topicInfo.images.size()>0 ) {
					Utils.preloadAdsChecked(context, threadPool, topicInfo.startTime, topicInfo.endTime, topicInfo.images);
				}

				CommunityLayout.instance.handleUrl(topicInfo.topicIcon);
			}
		});
	}

	//显示发布引导图
	private void showPublishGuide() {
		// Shown only while the publish_guide help flag is unset. Tapping the guide sets the flag,
		// and that tap may then reveal the found guide.
		if (Configure.isHelpNeeded("publish_guide")) {
			publishGuideView.setVisibility(View.VISIBLE);
			CirclePageModel.startBounceAnimation(publishGuideView);
		}
	}

	/**
	 * Scans for opusType 4 items whose softId equals opusId and returns the adapter position of
	 * the last match, which is index + 1 because of the header. For example, a match at index 2
	 * gives 3. With no match it returns 0, which is the header's position. The scan expects
	 * softTextInfo to be set on type 4 items.
	 */
	public int getCurrentItemPosition(String opusId){
		int itemPosition = 0;
		for (int i=0;i<opusList.opusList.size();i++){
			if (opusList.opusList.get(i).opusType == 4 &&
					opusId.equals(opusList.opusList.get(i).softTextInfo.softId)){
				itemPosition = i + 1;
			}
		}
		return itemPosition;
	}

	/**
	 * Scrolls only when currentPosition <= size, that is, when it is a data adapter position. For
	 * example, with 5 items, position 5 scrolls and position 6 is ignored.
	 */
	public void setCurrentItemPosition(int currentPosition){
		if (opusList != null && opusList.opusList != null && (opusList.opusList.size() > currentPosition - 1)){
			opusListView.scrollToPosition(currentPosition);
		}
	}

	/**
	 * A new FoundPage is built on each call. Its publish action swaps to the publish popup only
	 * after the permission check passes.
	 */
	private void showFoundPage() {
		foundPage = new FoundPage(context);
		foundPage.setOnCloseListener(new FoundPage.OnCloseListener() {
			@Override
			public void onClose() {
				hideFoundPage();
			}

			@Override
			public void onPublish() {
				if (ViewOnClickAction.checkPermission(R.integer.遇见_点击相机)) {
					hideFoundPage();
					showPublishPage();
				}
			}
		});
		// One blurred snapshot of this page, tinted 0xdbffffff, is shared by the found and publish
		// popups and reused until onClose recycles it.
		if (blurBitmap==null || blurBitmap.isRecycled()) {
			blurBitmap = Utils.getViewBlurBitmap(this,0xdbffffff);
		}
		foundPage.setGaoSiBgk(blurBitmap);
		CommunityLayout.instance.showPopupWithAnimId(foundPage, 5);
		foundShowing = true;
	}

	void hideFoundPage() {
		foundShowing = false;
		CommunityLayout.instance.hidePopup(foundPage);
	}

	/**
	 * Clears any saved restore info first. On the first eligible visit only the private-notice
	 * dialog is shown; the flag is saved before it appears, so the next tap goes on to the publish
	 * popup.
	 */
	private void showPublishPage() {

		if (CommunityLayout.restoreInfo!=null) {
			CommunityLayout.restoreInfo.clear();
		}

		if (Configure.isHelpNeededInMode3("show_private_dialog_for_jane")) {
			Configure.addHelpFlag("show_private_dialog_for_jane");
			Configure.saveConfig(getContext());
			SomeoneOpusPage.showPrivateDialogForJane(getContext());
			return;
		}

		// The static isPageIn is set to 4 before every publish flow in this class, presumably so
		// later pages can read where they were entered from; it is set again in each callback.
		PulishShowPageV2.isPageIn = 4;
		publishEntryPage = (PublishEntryPageV2) PageLoader.createPage(1280010004, getContext());

		if (blurBitmap==null || blurBitmap.isRecycled()) {
			blurBitmap = Utils.getViewBlurBitmap(this,0xdbffffff);
		}

		publishEntryPage.setGaoSiBgk(blurBitmap);
		publishEntryPage.setPublishType(1);
		// The custom title bar is inserted at index 0 of the entry page.
		View view = inflater.inflate(R.layout.meet_publish_tltle_bar, null);
		publishEntryPage.addTitleBar(view, 0);
		publishEntryPage.setOnCloseListener(new PublishEntryPageV2.OnCloseListener() {
			@Override
			public void onClose() {
				hidePublishPage();
			}
			@Override
			public void onFoundClick() {
				hidePublishPage();
				showFoundPage();
			}
		});
		publishEntryPage.setOnClickBtnListener(new PublishEntryPageV2.OnClickBtnListener() {
			@Override
			public void onPhotosClick() {
				CommunityLayout.instance.hidePopup(publishEntryPage);
				showPhotoPicker();
			}
		});

		// The picked path is stored in avatarTempPath, the same field onActivityResult_2 reads for
		// request code 0. Only an existing file continues: the media store is scanned, a clip page
		// is shown with the single path and flag true, and when clipping finishes an edit page
		// gets the image list.
		publishEntryPage.setOnResultListener(new PublishEntryPageV2.OnResultListener() {
			@Override
			public void onResult(String filePath) {
				PulishShowPageV2.isPageIn = 4;

				avatarTempPath = filePath;
				File file = new File(avatarTempPath);
				if (file.exists()) {
					try {
						Utils.scanMediaFile(getContext(), avatarTempPath);

						IPage page = PageLoader.createPage(1280310, getContext());
						CommunityLayout.instance.showPopupAnimated(page,true);
						List<String> selImg = new ArrayList<>();
						selImg.add(avatarTempPath);
						page.callMethod("setData", selImg, true);

						page.callMethod("setOnClipCompleteListener", new OpusImageClipPageNew.OnClipCompleteListener() {
							@Override
							public void onClipComplete(String newPath, int width, int height) {
							}

							@Override
							public void onClipsComplete(List<PageDataInfo.EditImageInfo> imageInfoList) {
								IPage page = PageLoader.createPage(1280185, getContext());
								CommunityLayout.instance.showPopupAnimated(page,true);
								if (imageInfoList != null) {
									page.callMethod("setData", imageInfoList);
								}
							}
						});

						CommunityLayout.instance.showPopupAnimated(page,true);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		CommunityLayout.instance.showPopupWithAnimId(publishEntryPage, 5);

		publishShowing = true;
	}

	/**
	 * Allows up to 9 images. On choosing, the picker closes and the first path must name an
	 * existing non-empty file, otherwise a tip is shown. All chosen paths go to the clip page with
	 * flag false, and the clip result opens the edit page as in the other flows.
	 */
	private void showPhotoPicker() {
		PulishShowPageV2.isPageIn = 4;
		final MPhotoPickerPage picker = (MPhotoPickerPage) PageLoader.createPage(1280021111, getContext());
		picker.setChooseMaxNumber(9);
		picker.setMode(1, true, true);
		CommunityLayout.instance.showPopupWithAnimId(picker, 3);

		picker.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
			@Override
			public void onCancelClick(View v) {
			}
		});

		picker.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {
			@Override
			public void onImagesChosen(String[] imgPaths) {
				CommunityLayout.instance.hidePopup(picker);
				try {
					if (imgPaths != null && imgPaths.length != 0) {
						File file = new File(imgPaths[0]);
						if (file.exists() && file.length() != 0) {

							IPage page = PageLoader.createPage(1280310, getContext());
							CommunityLayout.instance.showPopupAnimated(page,true);

							List<String> selImg = Utils.arrayToList(imgPaths);
							page.callMethod("setData", selImg, false);

							page.callMethod("setOnClipCompleteListener", new OpusImageClipPageNew.OnClipCompleteListener() {
								@Override
								public void onClipComplete(String newPath, int width, int height) {
								}

								@Override
								public void onClipsComplete(List<PageDataInfo.EditImageInfo> imageInfoList) {
									IPage page = PageLoader.createPage(1280185, getContext());
									CommunityLayout.instance.showPopupAnimated(page,true);

									if (imageInfoList != null) {
										page.callMethod("setData", imageInfoList);
									}
								}
							});

						} else {
							DialogUtils.showTips(getContext(), "无法加载此图", 0, 0);
						}
					} else {
						DialogUtils.showTips(getContext(), "选图异常", 0, 0);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Also called from the found button before any publish popup was built, so publishEntryPage
	 * may still be null here.
	 */
	void hidePublishPage() {
		publishShowing = false;
		CommunityLayout.instance.hidePopup(publishEntryPage);
	}

	/**
	 * The popuped flag and tag-tips setting are saved before the dialog shows, so it appears once.
	 * Confirming opens the tag page with setData(null, 1).
	 */
	private void showTagDialog() {
		Configure.setHasPopuped(true);
		Configure.setShowTagTips("0");
		Configure.saveConfig(context);
		final CustomHomeNoticeDialog dialog = new CustomHomeNoticeDialog(context);
		dialog.setTitleAndMessage("添加兴趣标签能够提升\n你找到趣味相投小伙伴的几率哦!", "*进入[我的]—[编辑]—[我的标签]设定");
		dialog.setConfirmButton("添加标签",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IPage page = PageLoader.createPage(1280239, getContext());
				page.callMethod("setData", null, 1);
				CommunityLayout.instance.showPopupAnimated(page, true);
			}
		});
		dialog.setCancelButton(getContext().getString(R.string.cancel),new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**************************************** 网络请求 *******************************************/
	//头部推荐内容数据
	private void getMeetPageTopData()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				JSONObject params = new JSONObject();
				try
				{
					params.put("ui_id", String.valueOf(Configure.getUiId()));
				} catch (JSONException e)
				{
					e.printStackTrace();
				}

				final PageDataInfo.HomePageBanner resultData = ServiceUtils.getHomePageBanner(params);

				uiHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						if (isAlive) {
							if (resultData == null) {
								if (allowShowTips) {
									DialogUtils.showTips(context, "当前网络不给力，请稍后再试", 0, 0);
								}
							} else {

								// The pager is reset only when the filtered URL list differs from
								// the current one, so a reload with the same banners keeps the
								// current page and scroll.
								banner = MeetPageV120.this.filterBanner(resultData);
								int urlSize = banner.ads.size();
								 bannerImageUrls = new String[urlSize];
								for (int i = 0; i < urlSize; i++) {
									bannerImageUrls[i] = banner.ads.get(i).imageUrl;
								}

								if (bannerPager.isSameUrls(bannerImageUrls) == false) {
									bannerPager.setUrls(bannerImageUrls);
									bannerPager.setImages(bannerImageUrls);
									// bannerActive is true only between onResume and onStop, so
									// data arriving while the page is stopped does not start
									// autoscroll.
									if (bannerActive) {
										bannerPager.startAutoScroll();
									}
								}

								refreshTopics();
							}
						}
					}
				}, 200);
			}
		}).start();
	}

	/**
	 * Removes ads whose window [startTime, endTime] in epoch seconds, bounds included, does not
	 * contain now; ads missing either time are kept. For example, start 100 and end 200 keep the
	 * ad at now 150 or 200 and drop it at 201. It mutates and returns the same object.
	 */
	private PageDataInfo.HomePageBanner filterBanner(PageDataInfo.HomePageBanner bannerRsp){
		ArrayList expiredList = new ArrayList<>();
		//有些banner广告已经过期，需要排除，不需要展示
		long curTime = System.currentTimeMillis() / 1000;//当前时间
		int count = bannerRsp.ads.size();
		for (int i = 0; i < count; i++) {
			if (TextUtils.isEmpty(bannerRsp.ads.get(i).startTime) || TextUtils.isEmpty(bannerRsp.ads.get(i).endTime)) continue;
			if (curTime < Long.valueOf(bannerRsp.ads.get(i).startTime) || curTime > Long.valueOf(bannerRsp.ads.get(i).endTime)) {
				expiredList.add(bannerRsp.ads.get(i));
			}
		}
		//如果有无效数据，从集合中排除
		if (expiredList.size() > 0) {
			bannerRsp.ads.removeAll(expiredList);
			return bannerRsp;
		}
		return bannerRsp;
	}

	/**
	 * An empty topic list leaves the old topics on screen. Otherwise the adapter's list is
	 * refilled in place and each topic with tags has those tags preloaded.
	 */
	private void refreshTopics() {
		int topicsSize = banner.topics.size();
		if (topicsSize > 0) {
			topicAdapter.meetTopics.clear();
			topicAdapter.meetTopics.addAll(banner.topics);
			topicList.getAdapter().notifyDataSetChanged();

			for (int i=0;i<topicsSize;i++) {
				if (banner.topics.get(i).tags!=null && banner.topics.get(i).tags.size()>0) {
					Utils.preloadAds(context, threadPool, banner.topics.get(i).startTime, banner.topics.get(i).endTime,banner.topics.get(i).tags);
				}

			}
		}
	}

	/**
	 * Tab 0 starts checked. Tab 0 jumps to item 1 when scrolled past it, so the smooth scroll to 0
	 * stays short, and then starts a refresh 50 ms later. Tab 2 acts only in tab mode (appType 1).
	 */
	private void initNavigationBar() {
		navigationBar = new HomePageNavigationBar(context);
		navigationBar.setCheckById(0);
		navigationBar.setAutoChangeBtnState(false);
		navigationBar.setOnCheckLinster(new HomePageNavigationBar.onCheckListener() {
			@Override
			public void onCheck(int id) {
				switch (id) {
					case 0:
						//刷新并滚动至顶部
						if (firstVisiblePosition >=1) {
							opusListView.scrollToPosition(1);
						}
						opusListView.smoothScrollToPosition(0);
						refreshLayout.postDelayed(new Runnable() {
							@Override
							public void run() {
								refreshLayout.startRefresh();
							}
						},50);
						break;
					case 1:
						CommunityLayout.instance.openCircleHome();
						break;
					case 2:
						if (Community.appType == 1) {
							CommunityLayout.instance.openTopicPage();
						}
						break;
					case 3:
						CommunityLayout.instance.openMessages();
						break;
					case 4:
						CommunityLayout.instance.openMyPage();
						break;
				}
			}
		});

		// The bar is 100 scaled dp high and appended to contentLayout below the list.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.scaleDp(100));
		navigationBar.setLayoutParams(lp);
		contentLayout.addView(navigationBar);
	}

	/**
	 * The button is anchored bottom-centre over the page. A click records a stats event, and then
	 * the publish popup opens only if the permission check passes.
	 */
	private void loadPids(Context context) {
		publishButton = new PublishButtonView(context);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(publishButton, params);

		publishButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CircleShenCeStat.trackClick(R.string.底部table栏_所在页面_点击发布, R.string.页面_遇见_遇见页面);
				//判断权限
				if (ViewOnClickAction.checkPermission(R.integer.好朋友_发布照片_右上角icon)) {
					showPublishPage();
				}
			}
		});
	}

	/**
	 * The cache request carries no params. Its reply lands in the GET_CACHE_RECFLOW_OPUS_LIST
	 * case, which chains the first network page.
	 */
	public void getCacheOpusDatas()
	{
		GetDatasThreadHandler.GetRecflowOpusDatasMsg getOpusDatasMsg = new GetDatasThreadHandler.GetRecflowOpusDatasMsg();
		Message msg = dataHandler.obtainMessage();
		msg.what = GET_CACHE_RECFLOW_OPUS_LIST;
		msg.obj = getOpusDatasMsg;
		dataHandler.sendMessage(msg);
	}

	/**
	 * Requests the next page from pageNumber and timeCursor. Both advance only in UIHandler after
	 * a non-empty reply, so two calls before a reply request the same page.
	 */
	public void getOpusDatas()
	{
		JSONObject params = new JSONObject();
		try {
			params.put("page", pageNumber);
			params.put("time", timeCursor);
			params.put("mp", platformMode);
			params.put("cm_app_version", ProtocolParams.version);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		GetDatasThreadHandler.GetRecflowOpusDatasMsg getOpusDatasMsg = new GetDatasThreadHandler.GetRecflowOpusDatasMsg();
		getOpusDatasMsg.params = params;
		Message msg = dataHandler.obtainMessage();
		msg.what = GET_RECFLOW_OPUS_LIST;
		msg.obj = getOpusDatasMsg;
		dataHandler.sendMessage(msg);
	}

	/**
	 * Resets to page 1 and cursor 0 before building params. The reply replaces the list contents
	 * instead of appending.
	 */
	public void refreshOpusDatas()
	{
		JSONObject params = new JSONObject();
		try {
			pageNumber = 1;
			timeCursor = 0;
			params.put("page", pageNumber);
			params.put("time", timeCursor);
			params.put("mp", platformMode);
			params.put("cm_app_version", ProtocolParams.version);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		GetDatasThreadHandler.GetRecflowOpusDatasMsg getOpusDatasMsg = new GetDatasThreadHandler.GetRecflowOpusDatasMsg();
		getOpusDatasMsg.params = params;
		Message msg = dataHandler.obtainMessage();
		msg.what = REFRESH_RECFLOW_OPUS_LIST;
		msg.obj = getOpusDatasMsg;
		dataHandler.sendMessage(msg);
	}

	/**
	 * Can be called again after a theme change. A theme color of 0 means no override, so the text
	 * and spinner keep their defaults. It needs the views from initViews, and publishButton and
	 * searchBtn may be null depending on appType.
	 */
	public void changeThemeSkin()
	{
		if (publishButton != null) {
			publishButton.setSkin();
		}
		if (Community.appType != 1) {
			Utils.applyThemeFilter(getContext(), foundBtn);
		}

		if (searchBtn != null) {
			Utils.applyThemeFilter(getContext(), searchBtn);
		}

		if (Utils.getThemeColor() != 0) {
			moreText.setTextColor(Utils.getThemeColor());
			refreshLayout.setLoadColor(Utils.getThemeColor());
		}

		Utils.applyThemeFilter(getContext(), moreIcon);

		if (null != topicAdapter) {
			topicAdapter.notifyDataSetChanged();
		}
		if (null != opusAdapter) {
			opusAdapter.notifyDataSetChanged();
		}
		navigationBar.reset();

		bannerPager.setGradientColor(Utils.getSecondaryColor(), Utils.getTertiaryColor());
		// The community colors override the title bar background, title text and icon tint only
		// when they are defined.
		if (Utils.hasCommunityColorE()) {
			titleBg.setBackgroundColor(Utils.getCommunityColorE());
			titleBtn.setTextColor(Utils.getCommunityColorF());
			Utils.applyColorFilterF(getContext(), foundBtn);

			if (searchBtn != null) {
				Utils.applyColorFilterF(getContext(), searchBtn);
			}
		}
	}

	public void setAllowShowTips(boolean allowShowTips) {
		this.allowShowTips = allowShowTips;
	}

	/**
	 * Request code 0 means a capture to avatarTempPath, 1 a video to videoPath, and 2 an intent
	 * carrying "type" and "path" extras. -1 is Activity.RESULT_OK. Only a successful code 0
	 * returns early; every other path forwards to shareCore and the base class.
	 */
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		if(requestCode == 0) {
			File file = new File(avatarTempPath);
			if(resultCode == -1 && file.exists()) {
				openImageClipPage();
				return true;
			}
		} else if(requestCode == 1) {
			File file = new File(videoPath);
			if(resultCode == -1 && file.exists()) {
				CutVideoPage page = (CutVideoPage) PageLoader.createPage(1280010003, getContext());
				page.setVideoUrl(videoPath);

				CommunityLayout.instance.showPopup(page);
			}
		} else if(requestCode == 2 && data != null){
			String type = data.getStringExtra("type");
			String path = data.getStringExtra("path");
			Log.e("zx", "type::"+type);
			Log.e("zx", "path"+path);

			// Any type other than "image", including a missing one, is treated as a video.
			if ("image".equals(type)) {
				avatarTempPath = path;
				openImageClipPage();
			}else{
				videoPath = path;
				CutVideoPage page = (CutVideoPage) PageLoader.createPage(1280010003, getContext());
				page.setVideoUrl(videoPath);

				CommunityLayout.instance.showPopup(page);
			}

		}
		if(this.shareCore != null) this.shareCore.onActivityResult(requestCode, resultCode, data);
		return super.onActivityResult_2(requestCode, resultCode, data);
	}

	/**
	 * Shared by the capture result and the publish entry result; the last writer wins.
	 */
	private String avatarTempPath = Utils.getExternalStoragePath() + Constant.cacheDir + "/avatartemp.jpg";
	/**
	 * The timestamp is fixed when the page is built, so every video capture during this page's
	 * life uses the same file name.
	 */
	private String videoPath = Utils.getExternalStoragePath() + Constant.cacheDir + "/" + System.currentTimeMillis() + ".mp4";

	/**
	 * Scans avatarTempPath into the media store, shows the clip page with that single path and
	 * flag true, and opens the edit page once clipping completes. Exceptions are printed, not
	 * shown to the user.
	 */
	private void openImageClipPage() {
		try {
			Utils.scanMediaFile(getContext(), avatarTempPath);

			IPage page = PageLoader.createPage(1280310, getContext());
			CommunityLayout.instance.showPopupAnimated(page,true);
			List<String> selImg = new ArrayList<>();
			selImg.add(avatarTempPath);
			page.callMethod("setData", selImg, true);

			page.callMethod("setOnClipCompleteListener", new OpusImageClipPageNew.OnClipCompleteListener() {
				@Override
				public void onClipComplete(String newPath, int width, int height) {
				}

				@Override
				public void onClipsComplete(List<PageDataInfo.EditImageInfo> imageInfoList) {
					IPage page = PageLoader.createPage(1280185, getContext());
					CommunityLayout.instance.showPopupAnimated(page,true);
					if (imageInfoList != null) {
						page.callMethod("setData", imageInfoList);
					}
				}
			});

			CommunityLayout.instance.showPopupAnimated(page,true);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only status 0 counts as a fix. The location is cached in CommunityLayout's static fields,
	 * and then the upload runs on a new thread so the network call stays off the callback thread.
	 */
	public void postLocation() {
		LocationReader locationReader = new LocationReader();
		locationReader.requestLocationVerCity(getContext(), new LocationReader.OnLocationListenerVerCity() {
			@Override
			public void onLocated(final double latitude, final double longitude, String poi, int status) {
				if (status == 0) {
					//缓存下信息
					CommunityLayout.lastTag = poi;
					CommunityLayout.lastLatitude = latitude;
					CommunityLayout.lastLongitude = longitude;
					new Thread(new Runnable() {
						@Override
						public void run() {
							JSONObject params = new JSONObject();
							try {
								// Keys are filled exactly as written here; the server reads "log"
								// and "lat" under these names.
								params.put("log", latitude);
								params.put("lat", longitude);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							ServiceUtils.submitLocation(params);
						}
					}).start();
				}
			}
		});
	}

	/**
	 * Releases only the children currently attached to the list; recycled views that are off
	 * screen are not visited.
	 */
	public void closeItem() {
			int childCount = opusListView.getChildCount();
        for (int i=0;i<childCount;i++) {
            View view = opusListView.getChildAt(i);
            if (view!=null) {
                if (view instanceof OpusArticleView) {
                    ((OpusArticleView)view).release();
                }else if (view instanceof OpusActiveView) {
                    ((OpusActiveView)view).release();
                }else if (view instanceof OpusPostView) {
                    ((OpusPostView)view).release();
                }else if (view instanceof OpusSoftTextView) {
                    ((OpusSoftTextView)view).release();
                }
            }
        }
    }

	/**
	 * Teardown order: release item views, stop the data thread and handlers, drop pending UI
	 * posts, stop the pool, and only then clear isAlive, so any banner thread still running finds
	 * isAlive false when its posted runnable executes.
	 */
	@Override
	public void onClose() {
		closeItem();
		//退出线程
		if (dataThread != null)
		{
			dataThread.quit();
			dataThread = null;
		}
		if (navigationBar != null)
		{
            navigationBar.release();
		}
		if (dataHandler != null)
		{
			dataHandler.release();
		}

		//清空handler
		if (uiHandler != null)
		{
			// A null token removes every pending message and runnable, including the 200 ms banner
			// post.
			uiHandler.removeCallbacksAndMessages(null);
		}

		//退出线程池
		if (threadPool != null)
		{
			// shutdownNow also interrupts preloads that are still running; the field is then
			// nulled, so later preload calls receive null.
			threadPool.shutdown();
			threadPool.shutdownNow();
			threadPool = null;
		}
        if (refreshLayout!=null) {
            refreshLayout.release();
        }
		isAlive = false;
		Event.removeListener(eventListener);
		opusAdapter.clearGlideMemory();
		bannerPager.release();
		if (topicList != null) {
			topicList.setAdapter(null);
			topicList = null;
		}
		if (topicAdapter != null) {
			topicAdapter.release();
			topicAdapter = null;
		}

		if (blurBitmap!=null) {
			blurBitmap.recycle();
			blurBitmap = null;
		}

		ListVideoHelper.releaseVideo();

		// Cleared last, because the earlier releases may still need it.
		context = null;

		super.onClose();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses list video along with the page.
		ListVideoHelper.pause();
	}

	private HandlerThread dataThread;
	private GetDatasThreadHandler dataHandler;
	private UIHandler uiHandler;
	/**
	 * Handles list replies on the looper it was created on. All changes to opusList, pageNumber,
	 * timeCursor and the load flags happen here, so they stay on one thread.
	 */
	private class  UIHandler extends Handler{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// A non-empty reply replaces the list and moves pageNumber from 1 to 2, with
				// timeCursor taken from total. A null list ends paging. A non-empty list object
				// with no items changes neither the data nor hasMore. The spinner and the loading
				// footer are always stopped.
				case REFRESH_RECFLOW_OPUS_LIST:
					GetDatasThreadHandler.GetRecflowOpusDatasMsg refreshMsg = (GetDatasThreadHandler.GetRecflowOpusDatasMsg) msg.obj;
					if (refreshMsg.opusList != null) {
						if (refreshMsg.opusList != null && refreshMsg.opusList.opusList != null && refreshMsg.opusList.opusList.size() > 0) {
							pageNumber++;
							timeCursor = refreshMsg.opusList.total;
							opusList.opusList.clear();
							opusList.opusList.addAll(refreshMsg.opusList.opusList);
							hasMore = true;
						}
					} else {//没有更多了
						hasMore = false;
					}
					opusListView.setHasMore(hasMore);
					opusListView.getAdapter().notifyDataSetChanged();
					refreshLayout.setRefreshing(false);
					opusListView.finishLoading();
					break;
				case GET_RECFLOW_OPUS_LIST:
					GetDatasThreadHandler.GetRecflowOpusDatasMsg updateMsg = (GetDatasThreadHandler.GetRecflowOpusDatasMsg) msg.obj;
					if (updateMsg.opusList != null && updateMsg.opusList.opusList != null && updateMsg.opusList.opusList.size() > 0) {
						int count = updateMsg.opusList.opusList.size();

						for (int i = 0; i < count; i++) {
							// Each item preloads ads for the first of its article, active, post or
							// soft-text parts that is non-null.
							final PageDataInfo.RecflowOpusInfo tmpItem = updateMsg.opusList.opusList.get(i);
							if (tmpItem!=null) {
								if (tmpItem.articleInfo!=null) {
									Utils.preloadAds(context, threadPool, tmpItem.articleInfo.articleTime, tmpItem.articleInfo.articleStatus, tmpItem.articleInfo.images);
                                }else if (tmpItem.activeInfo!=null){
                                    Utils.preloadAds(context, threadPool, tmpItem.activeInfo.footer, tmpItem.activeInfo.remark, tmpItem.activeInfo.images);
                                }else if (tmpItem.postInfo!=null){
                                    Utils.preloadAds(context, threadPool, tmpItem.postInfo.postStatus, tmpItem.postInfo.postType, tmpItem.postInfo.images);
                                }else if (tmpItem.softTextInfo!=null){
                                    Utils.preloadAds(context, threadPool, tmpItem.softTextInfo.softFooter, tmpItem.softTextInfo.softRemark, tmpItem.softTextInfo.images);
                                }
							}
						}
						// Set by the cache case, so the first network page replaces the cached
						// items instead of being appended after them.
						if (replaceOnNextLoad) {
							replaceOnNextLoad = false;
							opusList.opusList.clear();
							opusList.opusList.addAll(updateMsg.opusList.opusList);
							opusListView.getAdapter().notifyDataSetChanged();
						}else{
							int oldSize = opusList.opusList.size();
							opusList.opusList.addAll(updateMsg.opusList.opusList);
							Log.i("aaa", "handleMessage: "+oldSize);
							// The first network page after start up redraws the whole list. Later
							// pages notify the inserted range, after the header.
							if (firstLoad) {
								firstLoad = false;
								opusListView.getAdapter().notifyDataSetChanged();
							}else{
								// Example: 10 items already shown and 10 new ones gives an insert
								// at adapter positions 11 to 20, after the header.
								opusListView.getAdapter().notifyItemRangeInserted(oldSize + 1, count);
							}
						}
						// Paging advances only on a non-empty page; an empty page turns off
						// load-more permanently until a refresh sets hasMore again.
						pageNumber ++;
						timeCursor = updateMsg.opusList.total;
					}else {//没有更多了
						hasMore = false;
						opusListView.setHasMore(hasMore);
					}

					opusListView.finishLoading();
					break;
				case GET_CACHE_RECFLOW_OPUS_LIST:
					// Cached items are appended and the next network page is marked to replace
					// them. The cached banner is applied on a posted runnable. Then the first
					// network page is requested, and load-more is enabled.
					GetDatasThreadHandler.GetRecflowOpusDatasMsg updateMsgCache = (GetDatasThreadHandler.GetRecflowOpusDatasMsg) msg.obj;

					if (updateMsgCache.opusList != null && updateMsgCache.opusList.opusList != null && updateMsgCache.opusList.opusList.size() > 0) {
						replaceOnNextLoad = true;
						opusList.opusList.addAll(updateMsgCache.opusList.opusList);
					}
					// Reads the cached banner on this looper's thread before posting the UI
					// update.
					final PageDataInfo.HomePageBanner cachedBanner = ServiceUtils.getCachedBanner();
					//顶部内容区
					uiHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if (isAlive) {
								if (cachedBanner != null) {

									banner = MeetPageV120.this.filterBanner(cachedBanner);

									int urlSize = banner.ads.size();
									bannerImageUrls = new String[urlSize];
									for (int i = 0; i < urlSize; i++) {
										bannerImageUrls[i] = banner.ads.get(i).imageUrl;
									}
									bannerPager.setUrls(bannerImageUrls);
									bannerPager.setImages(bannerImageUrls);
									if (bannerActive) {
										bannerPager.startAutoScroll();
									}

									refreshTopics();
								}
							}
						}
					});
					opusListView.getAdapter().notifyDataSetChanged();

					//请求一次列表数据
					opusListView.startLoading();
					getOpusDatas();
					// Enabled only now, after the startup request is in flight.
					canLoadMore = true;
					break;
				default:
					break;
			}
		}
	}


	/**
	 * Two threads for image and video preloads; onClose shuts it down and sets it to null.
	 */
	private ExecutorService threadPool = Executors.newFixedThreadPool(2);		//线程池

	private HomePageNavigationBar navigationBar;

	/**
	 * These codes are shared with GetDatasThreadHandler and must match the cases in UIHandler.
	 */
	private static final int GET_RECFLOW_OPUS_LIST = 1;  //从服务器获取热点动态
	private static final int GET_CACHE_RECFLOW_OPUS_LIST = 13;//从缓存中获取热点动态
	private static final int REFRESH_RECFLOW_OPUS_LIST = 5; //从服务器(第一页)获取热点动态


	private AutoScrollViewPager bannerPager;
	/**
	 * Non-null from the start, so initTopicList and the banner listeners have a banner object
	 * before any load.
	 */
	private PageDataInfo.HomePageBanner banner = new PageDataInfo.HomePageBanner();
	private String[] bannerImageUrls;

	private boolean hasMore = true;
	private boolean canLoadMore = false;



	/**
	 * Starts at 1 and is reset to 1 by refreshOpusDatas; sent as "page".
	 */
	int pageNumber = 1;                //当前数据请求页数
	/**
	 * Holds total from the last reply and is sent back as "time".
	 */
	int timeCursor = 0;               //当前请求数据的标记
	private int platformMode = 1;


	boolean replaceOnNextLoad = false;
	boolean reservedFlag = false;
	private int reserveCount = 0;
	/**
	 * Makes the first appended network page redraw the whole list; later pages use range inserts.
	 */
	boolean firstLoad = true;


	private boolean isVisible = true;
	/**
	 * Cleared in onClose; posted banner work checks it before touching views.
	 */
	boolean isAlive = true;

	/**
	 * Epoch seconds of the last onStop, compared in onResume.
	 */
	private long lastStopTime;
	/**
	 * 60 * 60 * 12 = 43200 seconds.
	 */
	private static final long DEFAULT_REFRESH_INTERVAL_SEC = 60*60*12;//每隔12小时自动刷新
	private long refreshIntervalSec = DEFAULT_REFRESH_INTERVAL_SEC;
	/**
	 * The first onResume never auto-refreshes, because lastStopTime has not been set yet.
	 */
	private boolean firstResume = true;

	private boolean compactTitleBar = false;//紧凑模式顶部栏

	boolean allowShowTips = true;

	/**
	 * One listener dispatches by view id. In tab mode the found button opens the found popup, and
	 * otherwise it acts as back. The title jumps to the top and refreshes. Each guide tap saves
	 * its help flag.
	 */
	class Mylistener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			if (id == R.id.found_btn) {
				TongJi.trackEventById(R.integer.遇见_点击发现);
                if (Community.appType == 1) {
                    CircleShenCeStat.trackEventRes(R.string.遇见_遇见页面_点击发现);
                } else {
                    CircleShenCeStat.trackEventRes(R.string.遇见_遇见页面_点击返回);
                }
                if (Community.appType == 1) {
                    hidePublishPage();
                    showFoundPage();
                } else {
                    onBack();
                }
			} else if (id == R.id.title_btn) {
				TongJi.trackEventById(R.integer.遇见_点击在一起);
				//回到顶部
				if (firstVisiblePosition>1) {
					opusListView.scrollToPosition(1);
				}
				opusListView.smoothScrollToPosition(0);

				refreshLayout.startRefresh();
			} else if (id == R.id.publish_btn) {
				CircleShenCeStat.trackClick(R.string.遇见_遇见页面_点击发布, R.string.页面_遇见_遇见页面);
				//判断权限
				if (ViewOnClickAction.checkPermission(R.integer.遇见_点击相机)) {
					hideFoundPage();
					showPublishPage();
				}
			} else if (id == R.id.foundGuide) {
				foundGuideView.setVisibility(INVISIBLE);
				Configure.addHelpFlag("found_guide");
				Configure.saveConfig(getContext());
			} else if (id == R.id.publishGuide) {
				publishGuideView.setVisibility(INVISIBLE);
				Configure.addHelpFlag("publish_guide");
				Configure.saveConfig(getContext());
				// Guides are chained: the found guide can appear only after the publish guide is
				// dismissed.
				if (Configure.isHelpNeeded("found_guide")) {
					foundGuideView.setVisibility(VISIBLE);
					CirclePageModel.startBounceAnimation(foundGuideView);
				}
			} else if (id == R.id.meetpage_more_icon || id == R.id.meetpage_more_tv) {
				CircleShenCeStat.trackEventRes(R.string.遇见_遇见页面_点击更多);
				IPage page = PageLoader.createPage(128249, context);
				CommunityLayout.instance.showPopupAnimated(page,true);
			} else if (id == R.id.searchBtn) {
                //判断权限
                if (ViewOnClickAction.checkPermission(R.integer.遇见_搜索)) {
                    CircleShenCeStat.trackEventRes(R.string.遇见_遇见页面_点击搜索);
                    IPage searchPage = PageLoader.createPage(1280021112, context);
                    CommunityLayout.instance.showPopup(searchPage);
                }
			} else if (id == R.id.testSearchBtn) {
				IPage testPage = PageLoader.createPage(1280027, context);
				testPage.callMethod("setSearchType", 1);
				CommunityLayout.instance.showPopup(testPage);
			}
		}
	}

	/**
	 * Dims the view to 0.5 alpha on press and restores it on up, cancel or outside. It returns
	 * false, so the click listener still fires.
	 */
	private View.OnTouchListener pressAlphaListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getActionMasked())
			{
				case MotionEvent.ACTION_DOWN:
					v.setAlpha(0.5f);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					v.setAlpha(1.0f);
					break;
			}
			return false;
		}
	};

	/**
	 * Auto-refreshes only when this is not the first resume, the page was away longer than the
	 * interval, and the first visible position is 2 or less. For example, with 43200, a stop at
	 * 1000 and a resume at 44201, the gap 43201 exceeds the interval, so the list refreshes when
	 * near the top.
	 */
	@Override
	public void onResume() {
		allowShowTips = true;
		isVisible = true;
		bannerPager.startAutoScroll();
		bannerActive = true;


		long curTimeSec = System.currentTimeMillis()/1000;
		//超过刷新间隔，并且列表仍在顶部附近时，刷新一下
		if (firstResume || curTimeSec - lastStopTime <= refreshIntervalSec ||
				listLayoutManager.findFirstVisibleItemPosition() > 2) {
			//do nothing
		} else {
			Log.d("autoRefresh", "autoRefresh");
			refreshOpusDatas();
		}
		firstResume = false;

        ListVideoHelper.play();
		super.onResume();
	}

	/**
	 * Records the stop time for the auto-refresh check, suppresses network tips, and stops the
	 * banner while the page is hidden.
	 */
	@Override
	public void onStop() {
		allowShowTips = false;
		isVisible = false;
		bannerPager.stopAutoScroll();

		bannerActive = false;

		lastStopTime = System.currentTimeMillis()/1000;

		super.onStop();
	}

	@Override
	public void onStart() {
		// Refreshes the messages tab badge from the unread total each time the page starts.
		navigationBar.chatItem.setBadgeCount(NotificationDataUtils.getInstance().getUnreadTotal());
		super.onStart();
	}

	/**
	 * In sub-page mode the list and banner are reset to the top and autoscroll stops before
	 * CommunityLayout closes after a delay. It always returns true, so back is consumed here.
	 */
	@Override
	public boolean onBack() {
		compactTitleBar = true;

		if (Community.appType != 1) {
			if (listLayoutManager!=null) {
				if (listLayoutManager.findFirstVisibleItemPosition() > 1) {
					opusListView.scrollToPosition(1);
				}

			}

			opusListView.smoothScrollToPosition(0);
			bannerPager.resetPosition(0);
			bannerPager.stopAutoScroll();
			bannerActive = false;
		}

		if (CommunityLayout.instance != null) {
	    	CommunityLayout.instance.closeAfterDelay(getContext());
		}
		return true;
	}

	/**
	 * Does nothing unless logged in. appType 2 and 3 forward the images to CommunityLayout.
	 * Otherwise request code 1 opens the clip flow with the first image and the extra info, and 2
	 * opens the video cutter with the first path. Both expect images to hold at least one path.
	 */
	@Override
	public void onPageResult(int requestCode, String[] images, HashMap<String, Object> extra) {
		super.onPageResult(requestCode, images, extra);
		if(Configure.isLoggedIn() == false) return;
		PulishShowPageV2.isPageIn = 4;
		PulishShowPageV2.isPageIn = 4;
		ShareData.ShareExtraInfo extraInfo = null;
		// The "extra" value is parsed from its toString form.
		if(extra != null && extra.containsKey("extra")) {
			extraInfo = Utils.parseExtraInfo(extra.get("extra").toString());
		}

		if(Community.appType == 2 || Community.appType == 3) {
			CommunityLayout.instance.sendSharedImages(images, extraInfo, requestCode, "", null);
			return;
		}

		if(requestCode == 1) {
			IPage page = PageLoader.createPage(1280310, getContext());
			CommunityLayout.instance.showPopupAnimated(page, true);
			List<String> selImg = new ArrayList<>();
			selImg.add(images[0]);
			page.callMethod("setData", selImg, true);
			page.callMethod("setExtraInfo", extraInfo);

			page.callMethod("setOnClipCompleteListener", new OpusImageClipPageNew.OnClipCompleteListener() {
				@Override
				public void onClipComplete(String newPath, int width, int height) {
				}

				@Override
				public void onClipsComplete(List<PageDataInfo.EditImageInfo> imageInfoList) {
					IPage page = PageLoader.createPage(1280185, getContext());
					CommunityLayout.instance.showPopupAnimated(page, true);

					if (imageInfoList != null) {
						page.callMethod("setData", imageInfoList);
					}
				}
			});

			CommunityLayout.instance.showPopupAnimated(page, true);
		}else if(requestCode == 2){
			CutVideoPage page = (CutVideoPage) PageLoader.createPage(1280010003, getContext());
			page.setVideoUrl(images[0]);
			page.setVideoExtraInfo(extraInfo);
			CommunityLayout.instance.showPopup(page);
		}
	}

	/**
	 * False until the first onResume, so banner data loaded during construction does not start
	 * autoscroll.
	 */
	private boolean bannerActive=false;
	/**
	 * Shared blurred background for the popups; recycled and nulled in onClose.
	 */
	Bitmap blurBitmap =null;

	/**
	 * 上拉加载更多监听
	 */
	private PullupRefreshListview.PullupRefreshListener loadMoreListener = new PullupRefreshListview.PullupRefreshListener() {

		@Override
		public void onLoadMore() {
			if (canLoadMore) {
				opusListView.startLoading();//显示底部view
				getOpusDatas();
			}
		}
	};

    //页面事件监听
	private Event.OnEventListener eventListener = new Event.OnEventListener() {
		@Override
		public void onEvent(EventId eventID, Object[] params) {

			// params[0] is the title; only the first matching item is removed.
			if (eventID == EventId.REFRESH_AFTER_DELETE_OPUS) {
				String articleTitle = (String)params[0];

                if (opusList.opusList != null) {
                    int deleteIndex = -1;
                    for (int i = 0; i < opusList.opusList.size(); i++) {
                        if (opusList.opusList.get(i).opusType == 1 &&
                            opusList.opusList.get(i).articleInfo != null &&opusList.opusList.get(i).articleInfo.articleTitle.equals(articleTitle)) {
                            deleteIndex = i;
                            break;
                        }
                    }
                    //删除数据
                    if (deleteIndex != -1) {
						opusList.opusList.remove(deleteIndex);
						opusListView.getAdapter().notifyDataSetChanged();
                    }
                }
            }

            // params are the title, the deleted comment id and the remaining comment list. With
            // more than three remaining, the preview is rebuilt from up to three comments whose
            // status is not "2", and hasMore is set to 1.
            if (eventID == EventId.REFRESH_AFTER_DELETE_OPUS_CMT) {
                String articleTitle = (String)params[0];
                String delCmtId = (String)params[1];
                ArrayList<PageDataInfo.CmtInfo> commentList = (ArrayList<PageDataInfo.CmtInfo>) params[2];
                //刷新数据
                List<PageDataInfo.RecflowOpusInfo> opusItems = opusList.opusList;
                int position = -1;
                for (int i = 0; i < opusItems.size(); i++) {
                    if (opusItems.get(i).opusType == 1 &&
                            opusItems.get(i).articleInfo.articleTitle.equals(articleTitle)) {
                        position = i;
                        break;
                    }
                }

                if (position!=-1) {
                    //剩余评论超过三条时，重新填充展示的评论，否则只移除被删除的评论
                    if (commentList.size() > 3) {
                        opusItems.get(position).articleInfo.commentsInfo.hasMore = 1;
                        // 先清空展示的评论
                        opusItems.get(position).articleInfo.commentsInfo.comments.clear();
                        //再填充评论展示区
                        for (int j=0; j<commentList.size(); j++) {
                            if (!"2".equals(commentList.get(j).status)) {
                                opusItems.get(position).articleInfo.commentsInfo.comments.add(commentList.get(j));
                                if (opusItems.get(position).articleInfo.commentsInfo.comments.size() == 3) {
                                    break;
                                }
                            }
                        }
                    } else {
						opusItems.get(position).articleInfo.commentsInfo.hasMore = 0;

						// With three or fewer, the deleted comment is removed by id. When exactly
						// three remain and the third lacks status "2", that one is appended.
						for (int i=0; i<opusItems.get(position).articleInfo.commentsInfo.comments.size(); i++) {
							if (opusItems.get(position).articleInfo.commentsInfo.comments.get(i).cmtId.equals(delCmtId)) {
								opusItems.get(position).articleInfo.commentsInfo.comments.remove(i);

								if (commentList.size()==3) {
									if (!"2".equals(commentList.get(2).status)) {
										opusItems.get(position).articleInfo.commentsInfo.comments.add(commentList.get(2));
									}
								}
							}
						}
                    }

                    // commentCount is a numeric string; for example, "5" becomes "4".
                    opusItems.get(position).articleInfo.stats.commentCount = String.valueOf(Integer.valueOf(opusItems.get(position).articleInfo.stats.commentCount) - 1);
					opusListView.getAdapter().notifyDataSetChanged();
                }
            }

			// Accepts two payload types. An article payload refills the preview with up to three
			// comments whose status is not "2" and copies the like state and counts. An OpusInfo
			// payload matches opusId against the title, appends comments without clearing, and
			// takes likeCount from city and commentCount from ext.
			if (eventID == EventId.REFRESH_AFTER_CMT) {
			    if (params[0] instanceof PageDataInfo.OpusArticleInfo) {
					PageDataInfo.OpusArticleInfo mData = (PageDataInfo.OpusArticleInfo) params[0];
					if (mData == null) return;

					int position = -1;
					for (int i = 0; i < opusList.opusList.size(); i++) {
						if (opusList.opusList.get(i).opusType == 1 &&
								opusList.opusList.get(i).articleInfo.articleTitle.equals(mData.articleTitle)) {
							position = i;
							break;
						}
					}

					if (position != -1) {
						if (mData.commentsInfo != null && mData.commentsInfo.comments != null) {
							//先清空展示的评论
							opusList.opusList.get(position).articleInfo.commentsInfo.comments.clear();
							//再填充评论展示区
							for (int j=0; j<mData.commentsInfo.comments.size(); j++) {
								if (!"2".equals(mData.commentsInfo.comments.get(j).status)) {
									opusList.opusList.get(position).articleInfo.commentsInfo.comments.add(mData.commentsInfo.comments.get(j));
									if (opusList.opusList.get(position).articleInfo.commentsInfo.comments.size() == 3) {
										break;
									}
								}
							}
						}

						opusList.opusList.get(position).articleInfo.actions.likeAction = mData.actions.likeAction;
						opusList.opusList.get(position).articleInfo.stats.likeCount = mData.stats.likeCount;
						opusList.opusList.get(position).articleInfo.stats.commentCount = mData.stats.commentCount;

						// hasMore follows the total: "4" gives 1, "3" gives 0.
						if (Integer.parseInt(mData.stats.commentCount) > 3)
							opusList.opusList.get(position).articleInfo.commentsInfo.hasMore = 1;
						else
							opusList.opusList.get(position).articleInfo.commentsInfo.hasMore = 0;
					}
                } else if (params[0] instanceof PageDataInfo.OpusInfo) {
					PageDataInfo.OpusInfo mData = (PageDataInfo.OpusInfo) params[0];

					int position = -1;
					for (int i = 0; i < opusList.opusList.size(); i++) {
						if (opusList.opusList.get(i).opusType == 1 &&
								opusList.opusList.get(i).articleInfo.articleTitle.equals(mData.opusId)) {
							position = i;
							break;
						}
					}

					if (position != -1) {
						if (mData.comments != null) {
							//再填充评论展示区
							for (int j=0; j<mData.comments.size(); j++) {
								if (!"2".equals(mData.comments.get(j).status)) {
									opusList.opusList.get(position).articleInfo.commentsInfo.comments.add(mData.comments.get(j));
									if (opusList.opusList.get(position).articleInfo.commentsInfo.comments.size() == 3) {
										break;
									}
								}
							}
						}

						opusList.opusList.get(position).articleInfo.actions.likeAction = mData.likes;
						opusList.opusList.get(position).articleInfo.stats.likeCount = Integer.parseInt(mData.city);
						opusList.opusList.get(position).articleInfo.stats.commentCount = mData.ext;

						if (Integer.parseInt(mData.ext) > 3)
							opusList.opusList.get(position).articleInfo.commentsInfo.hasMore = 1;
						else
							opusList.opusList.get(position).articleInfo.commentsInfo.hasMore = 0;
					}
				}

                // Redraws after either payload type, even when no item matched.
                opusListView.getAdapter().notifyDataSetChanged();
            }

			// Unlike the comment event, the preview is replaced with the full comment list from
			// the payload, without the three-item cap or the status filter.
			if (eventID == EventId.REFRESH_AFTER_LIKE) {
				PageDataInfo.OpusArticleInfo mData = (PageDataInfo.OpusArticleInfo) params[0];
				if (mData == null) return;

				int position = -1;
				for (int i = 0; i < opusList.opusList.size(); i++) {
					if (opusList.opusList.get(i).opusType == 1 &&
							opusList.opusList.get(i).articleInfo.articleTitle.equals(mData.articleTitle)) {
						position = i;
						break;
					}
				}

				if (position != -1) {
					if (mData.commentsInfo == null || mData.commentsInfo.comments == null) {
						//没有评论数据则不更新
					} else {
						//先清空展示的评论
						opusList.opusList.get(position).articleInfo.commentsInfo.comments.clear();
						//再填充评论展示区
						opusList.opusList.get(position).articleInfo.commentsInfo.comments.addAll(mData.commentsInfo.comments);
					}

					opusList.opusList.get(position).articleInfo.actions.likeAction = mData.actions.likeAction;
					opusList.opusList.get(position).articleInfo.stats.likeCount = mData.stats.likeCount;
					opusList.opusList.get(position).articleInfo.stats.commentCount = mData.stats.commentCount;
					opusListView.getAdapter().notifyDataSetChanged();
				}
            }
			
			// A new post from this flow sends the user to the circle home.
			if (eventID == EventId.POST_OPUS_1) {
	            CommunityLayout.instance.openCircleHome();
	        }
			
			// Applies only when params[0] is "follow". params[1] is compared with a different
			// field for each item kind, and only the first non-null kind of each item is checked.
			if(eventID == EventId.ADD_FOLLOW) {
				String followTag = (String) params[0];
				String ID = (String) params[1];
				if (opusList == null || opusList.opusList == null) {
                    return;
                }
				if ("follow".equals(followTag)) {
					for(int i = 0; i < opusList.opusList.size(); i++) {
						if(opusList.opusList.get(i).articleInfo != null && ID.equals(opusList.opusList.get(i).articleInfo.articleRemarkText)) {
							opusList.opusList.get(i).articleInfo.articleRemark = "follow";
						} else if(opusList.opusList.get(i).activeInfo != null && ID.equals(opusList.opusList.get(i).activeInfo.activeTag)){
							opusList.opusList.get(i).activeInfo.activeText = "follow";
						} else if(opusList.opusList.get(i).postInfo != null && ID.equals(opusList.opusList.get(i).postInfo.postCity)){
							opusList.opusList.get(i).postInfo.postFooter = "follow";
						} else if(opusList.opusList.get(i).softTextInfo != null && ID.equals(opusList.opusList.get(i).softTextInfo.softContent)){
							opusList.opusList.get(i).softTextInfo.softTag = "follow";
						}
					}
					opusListView.getAdapter().notifyDataSetChanged();
				}
			}
			
			// Mirrors ADD_FOLLOW with "none", comparing the same fields per item kind.
			if(eventID == EventId.CANCEL_FOLLOW) {
				String followTag = (String) params[0];
				String ID = (String) params[1];
                if (opusList == null || opusList.opusList == null) {
					return;
                }
				if ("none".equals(followTag)) {
					for(int i = 0; i < opusList.opusList.size(); i++) {
						if(opusList.opusList.get(i).articleInfo != null && ID.equals(opusList.opusList.get(i).articleInfo.articleRemarkText)) {
							opusList.opusList.get(i).articleInfo.articleRemark = "none";
						} else if(opusList.opusList.get(i).activeInfo != null && ID.equals(opusList.opusList.get(i).activeInfo.activeTag)){
							opusList.opusList.get(i).activeInfo.activeText = "none";
						} else if(opusList.opusList.get(i).postInfo != null && ID.equals(opusList.opusList.get(i).postInfo.postCity)){
							opusList.opusList.get(i).postInfo.postFooter = "none";
						} else if(opusList.opusList.get(i).softTextInfo != null && ID.equals(opusList.opusList.get(i).softTextInfo.softContent)){
							opusList.opusList.get(i).softTextInfo.softTag = "none";
						}
					}
					opusListView.getAdapter().notifyDataSetChanged();
				}
			}

			// Triggers the same refresh control the title tap uses.
			if (eventID == EventId.REFRESH_MEETING) {
				if (refreshLayout != null) {
					refreshLayout.startRefresh();
				}
			}
		}
	};
}
