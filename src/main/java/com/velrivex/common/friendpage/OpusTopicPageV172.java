/*
 * Shows a topic's page: a collapsing header with the topic title and description, a two-tab pager
 * of featured and latest opus lists, pull-to-refresh, and a publish button leading to photo
 * picking, camera capture, image clipping and editing. setParams supplies the topic and either
 * rebuilds the page from a snapshot in CommunityLayout.restoreInfo or fetches the description in a
 * GetTopicDetail task and loads the featured list. Tab selection, pull-to-refresh and the child
 * pages' callbacks share flags (featuredLoaded, newLoaded, isEmpty, selectedTabText) that decide
 * which list is fetched and whether the tabs are shown. Before opening the publish popup the page
 * writes that snapshot back to restoreInfo so a later setParams for the same topic can restore it.
 */
package com.velrivex.common.friendpage;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.circle.CustomAppBarLayout;
import com.velrivex.common.circle.SinglePageViewPager;
import com.velrivex.common.friendbytag.CutVideoPage;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.share.ShareData;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.PublishEntryPageV2;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Constant;
import com.garnefen.circle.ViewOnClickAction;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OpusTopicPageV172 extends BasePage{

    private Context context;
    private SinglePageViewPager viewPager;
    private TabLayout tabLayout;
    private ArrayList<View> pageViews;
    private ArrayList<String> pageTitles;
    private OpusTopicFeaturedPage featuredPage;
    private OpusTopicNewPage newPage;
    private MyViewPagerAdapter pagerAdapter;
    private ImageView backButton;
    private TextView titleView;
    private TextView summaryView;
    private PullRefreshLayout refreshLayout;
    private String topic;
    private TextView publishSummaryView;
    private ImageView arrowView;
    private RelativeLayout headLayout;
    private FrameLayout publishButton;
    private CoordinatorLayout coordinatorLayout;
    private CustomAppBarLayout appBarLayout;
    private boolean refreshing;
    /**
     * Fixed capture target shared by both camera methods and onActivityResult_2; each capture
     * deletes it first, so its presence after the result means the camera wrote a new file.
     */
    private String tempImagePath = Utils.getExternalStoragePath() + Constant.cacheDir + "/avatartemp.jpg";
    /**
     * featuredLoaded and newLoaded start true and mean a tab still needs its list fetched when
     * selected; the tab listener clears each one after fetching. isEmpty mirrors the featured
     * page's last empty report and is saved into the snapshot's hasMore field.
     */
    private boolean isEmpty, useCustomCamera = true,featuredLoaded=true,newLoaded=true;
    private PageDataInfo.OpusTopicDetailInfo topicDetail;
    private List<PageDataInfo.RecflowOpusInfo> newOpusList, featuredOpusList;
    private RelativeLayout emptyLayout;
    /**
     * Text of the last selected tab, compared with the up_to_date string to tell the latest tab
     * from the featured one. It is null until a selection is seen, which sends refresh to the
     * featured branch.
     */
    private CharSequence selectedTabText;
    private View titlebarBg;
    private ImageView cameraIcon;
    private TextView titlebarTitle, publishLabel;
    /**
     * Blurred capture of this page used as the publish popup's background; built lazily, reused
     * while not recycled, and recycled in onClose.
     */
    private Bitmap backgroundBitmap;
    /**
     * Package and activity used as the explicit component of the camera intent in
     * captureAvatarWithPoco.
     */
    String packageName = "my.beautyCamera";
    String cameraClassName = "my.beautyCamera.PocoCamera";

    /**
     * Each constructor builds the whole view tree through loadPids, so setParams can rely on every
     * view and both child pages already existing.
     */
    public OpusTopicPageV172(Context context) {
        super(context);
        loadPids(context);
    }

    public OpusTopicPageV172(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPids(context);
    }

    public OpusTopicPageV172(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadPids(context);
    }

    @Override
    public void setParams(HashMap<String, String> params_map){
        super.setParams(params_map);
        // Needs the "tag" entry; its value becomes the topic shown in both titles and is passed to
        // both child pages before any data is loaded.
        topic = params_map.get("tag");
        titleView.setText(topic);
        titlebarTitle.setText(topic);
        featuredPage.setTopic(topic);
        newPage.setTopic(topic);
        // A snapshot is reused only if it holds TopicPageData and its key contains this topic;
        // openPublishEntry builds that key from the topic. Example: leaving for the publish popup
        // and coming back with the same tag takes this branch.
        if(CommunityLayout.restoreInfo != null && CommunityLayout.restoreInfo.hasValue && CommunityLayout.restoreInfo.value != null
                && CommunityLayout.restoreInfo.value instanceof PageDataInfo.TopicPageData && CommunityLayout.restoreInfo.key.contains(topic)) {
            PageDataInfo.TopicPageData data = (PageDataInfo.TopicPageData) CommunityLayout.restoreInfo.value;
            topicDetail = data.topicDetail;
            // The literal text "null" is treated like an empty description, and both fall back to
            // the default summary.
            if (topicDetail != null && !TextUtils.isEmpty(topicDetail.topicDesc) && !"null".equals(topicDetail.topicDesc)) {
                summaryView.setText(topicDetail.topicDesc);
            } else {
                summaryView.setText(R.string.default_topic_summary);
            }
            // hasMore carries the saved isEmpty flag, because openPublishEntry writes isEmpty into
            // it; it is not a paging flag here.
            isEmpty=data.hasMore;
            // Marks the latest tab as already handled when its list is restored, so selecting it
            // later does not start a fetch that would replace the restored list.
            newLoaded=false;
            // When the featured list was empty, the tabs stay hidden and the pager is locked on
            // the latest page, which receives the saved hotOpusList, the latest tab's list.
            if (data.hasMore) {
                tabLayout.setVisibility(View.GONE);
                viewPager.setNotToScroll(true);
                viewPager.setCurrentItem(1);
                newPage.setRefresh(true, data.hotOpusList);
            } else {
                tabLayout.setVisibility(View.VISIBLE);
                viewPager.setNotToScroll(false);
                // Otherwise the tab selected when the snapshot was taken decides which list is
                // restored; only the featured branch sets newLoaded back to true, so the latest
                // tab still fetches when first selected.
                if (context.getString(R.string.up_to_date).equals(data.topicTitle)) {
                    viewPager.setCurrentItem(1);
                    newPage.setRefresh(true, data.hotOpusList);
                } else {
                    featuredPage.setRefresh(true,data.recentOpusList);
                    newLoaded=true;
                }
            }
            // The snapshot is cleared on both paths, so it is used at most once.
            CommunityLayout.restoreInfo.clear();
        }else {
            CommunityLayout.restoreInfo.clear();
            // Without a snapshot the description is fetched asynchronously and the featured list
            // is requested at once; the latest list waits until its tab is selected.
            new GetTopicDetail().execute(topic);
            featuredPage.getRefreshOpusData(topic);
        }
    }

    private void loadPids(Context context) {
        this.context = context;
        topicDetail = new PageDataInfo.OpusTopicDetailInfo("");

        pageViews = new ArrayList<>();
        pageTitles = new ArrayList<>();

        // Title order must match page order in createPages: index 0 featured, index 1 latest,
        // which every setCurrentItem(1) call relies on.
        pageTitles.add(this.context.getString(R.string.featured));
        pageTitles.add(this.context.getString(R.string.up_to_date));

        // Order matters: views must exist before the child pages take refreshLayout, the pages
        // before the adapter, and all of them before listeners are bound.
        initViews();
        setupTabIndicator(context);
        createPages(context);
        setupViewPager();
        bindListeners();

        // useCustomCamera is true only when the configuration value is exactly "1".
        if(Configure.getIsUse().equals("1")){
            useCustomCamera = true;
        }else{
            useCustomCamera = false;
        }
    }

    private void initViews() {
        setBackgroundColor(0xfff0f0f0);

        // Inflated with no parent, so the root element's own layout attributes are ignored.
        View rootView = LayoutInflater.from(context).inflate(R.layout.opus_topic_page_172, null);
        addView(rootView);

        // Empty-state hint covering the bottom 280 dp, shown when the latest page reports no data
        // and hidden at start.
        emptyLayout=new RelativeLayout(context);
        emptyLayout.setVisibility(GONE);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleDp(280));
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,LayoutParams.MATCH_PARENT);
        addView(emptyLayout, relativeParams);

        publishSummaryView = new TextView(context);
        publishSummaryView.setId(R.id.opus_topic_tv_pulish_summary);
        publishSummaryView.setText(R.string.opus_topic_post_opus_firstly);
        publishSummaryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        publishSummaryView.setTextColor(0xff96a8d0);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rp.topMargin = Utils.scaleDp(54);
        rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        emptyLayout.addView(publishSummaryView, rp);

        arrowView = new ImageView(context);
        arrowView.setImageResource(R.drawable.arrow_down);
        rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rp.topMargin = Utils.scaleDp(18);
        rp.addRule(RelativeLayout.BELOW, publishSummaryView.getId());
        rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        emptyLayout.addView(arrowView, rp);

        // Added after emptyLayout, so the publish button is drawn above the hint text and its
        // arrow.
        publishButton = new FrameLayout(context);
        publishButton.setBackgroundResource(R.drawable.opus_topic_pulish_selector);
        Utils.applyThemeBackground(publishButton);
        rp = new RelativeLayout.LayoutParams(Utils.scaleDp(280), LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        rp.bottomMargin = Utils.scaleDp(40);
        addView(publishButton, rp);

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams frp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        frp.gravity = Gravity.CENTER;
        publishButton.addView(contentLayout, frp);
        cameraIcon = new ImageView(context);
        cameraIcon.setImageResource(R.drawable.opus_topic_pulish_camera_icon_selector);
        contentLayout.addView(cameraIcon);
        publishLabel = new TextView(context);
        publishLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        publishLabel.setTextColor(0xffffffff);
        publishLabel.setText(R.string.activity_immediately_join);
        publishLabel.setPadding(Utils.scaleDp(10), 0, 0, 0);
        contentLayout.addView(publishLabel);

        backButton = (ImageView) rootView.findViewById(R.id.back_btn);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorlayout);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        titlebarBg = rootView.findViewById(R.id.titlebar_bg);
        titlebarTitle = (TextView) rootView.findViewById(R.id.titlebar_title);
        // The bar title starts invisible and fades in as the app bar collapses, driven by the
        // offset listener.
        titlebarTitle.setAlpha(0f);
        appBarLayout = (CustomAppBarLayout) rootView.findViewById(R.id.appbarlayout);
        refreshLayout = (PullRefreshLayout) rootView.findViewById(R.id.opus_topic_pullrefreshlayout);
        headLayout = (RelativeLayout) rootView.findViewById(R.id.head_layout);
        summaryView = (TextView) rootView.findViewById(R.id.tv_summary);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        // Default tab colors; applyTheme may replace them right after.
        tabLayout.setTabTextColors(0xFF808080, 0xFF809FD8);
        viewPager = (SinglePageViewPager) rootView.findViewById(R.id.opus_topic_viewpager);
        applyTheme();
    }

    /**
     * Overrides apply in order: theme color first (skipped when appType is 1 or no theme color is
     * set), then appType 3 settings, which replace the load color, then the disabled-mode palette,
     * which is applied last and wins where it sets the same property.
     */
    private void applyTheme(){
        if(Community.appType != 1 && Utils.getThemeColor() != 0){
            Utils.applyThemeBackground(publishButton);
            Utils.applyThemeFilter(context, arrowView);
            publishSummaryView.setTextColor(Utils.getThemeColor());
            tabLayout.setTabTextColors(0xFF808080, Utils.getThemeColor());
            tabLayout.setSelectedTabIndicatorColor(Utils.getThemeColor());
            refreshLayout.setLoadColor(Utils.getThemeColor());
        }
        if(Community.appType == 3) {
            refreshLayout.setLoadColor(0xffffffff);
            cameraIcon.setImageResource(R.drawable.circle_activity_camera_selector_jane);
        }
        Utils.applyThemeFilter(getContext(), backButton);
        if(Utils.isDisabled()) {
            Utils.applyColorFilterF(getContext(), backButton);
            titlebarBg.setBackgroundColor(Utils.getCommunityColorE());
            titlebarTitle.setTextColor(Utils.getCommunityColorF());
            headLayout.setBackgroundColor(Utils.getCommunityColorE());
            summaryView.setTextColor(Utils.getCommunityColorF());
            titleView.setTextColor(Utils.getCommunityColorF());
            Utils.applyThemeBackgroundIfNoOther(publishButton);
            publishLabel.setTextColor(Utils.getCommunityColorF());
            refreshLayout.setBackgroundColor(Utils.getCommunityColorE());
        }
    }

    /**
     * Posted so it runs later on the UI thread, after setupWithViewPager has added the tab views;
     * any exception from the reflective access is caught and printed, leaving the default tab
     * layout.
     */
    private void setupTabIndicator(final Context context) {
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    setIndicator(tabLayout, 50, 50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void createPages(Context context) {
        featuredPage = new OpusTopicFeaturedPage(context);
        featuredPage.setPullRefreshLayout(refreshLayout);
        pageViews.add(featuredPage);

        // The latest page comes from the page loader by id and is cast, so that id must produce an
        // OpusTopicNewPage.
        newPage = (OpusTopicNewPage) PageLoader.createPage(1280021114, context);
        newPage.setPullRefreshLayout(refreshLayout);
        pageViews.add(newPage);
    }

    private void setupViewPager() {
        // The adapter holds these same lists, so both page views live for the page's lifetime and
        // are only attached or detached by the pager.
        pagerAdapter = new MyViewPagerAdapter(pageViews, pageTitles);
        viewPager.setAdapter(pagerAdapter);

        // setupWithViewPager builds the tabs from getPageTitle, so tab texts equal pageTitles and
        // can be compared with the up_to_date string.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void bindListeners() {
        // Only the latest page drives the empty hint; the featured page's empty report instead
        // hides the tabs.
        newPage.setOnDataEmptyListener(new OpusTopicNewPage.OnDataEmptyListener() {
            @Override
            public void onEmptyChanged(boolean isEmpty) {
                if(isEmpty){
                    emptyLayout.setVisibility(VISIBLE);
                }else{
                    emptyLayout.setVisibility(GONE);
                }
            }
        });
        featuredPage.setOnSendSuccessListener(new OpusTopicFeaturedPage.OnSendSuccessListener() {
            @Override
            public void onSendSuccess(String saveDraftId) {
                viewPager.setCurrentItem(1);
            }
        });
        // Acts only while featuredLoaded is still true, so reports after the featured tab has been
        // selected and fetched are ignored. An empty featured list hides the tabs and locks the
        // pager on the latest page, and the flag is kept in isEmpty for the snapshot.
        featuredPage.setOnDataEmptyListener(new OpusTopicFeaturedPage.OnDataEmptyListener() {
            @Override
            public void onDataEmpty(boolean available) {
                if(featuredLoaded) {
                    isEmpty = available;
                    if (available) {
                        tabLayout.setVisibility(View.GONE);
                        viewPager.setCurrentItem(1);
                        viewPager.setNotToScroll(true);
                    } else {
                        tabLayout.setVisibility(View.VISIBLE);
                        viewPager.setNotToScroll(false);
                    }
                }
            }
        });
        featuredPage.setOnSendSuccessListener(new OpusTopicFeaturedPage.OnSendSuccessListener() {
            @Override
            public void onSendSuccess(String saveDraftId) {
                viewPager.setCurrentItem(1);
            }
        });

        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onPull(float movedY) {

            }

            @Override
            public void onRefresh() {
                refreshing = true;
                new GetTopicDetail().execute(topic);
                if(context.getString(R.string.up_to_date).equals(selectedTabText)) {
                    newPage.setRefresh(true);
                    newPage.getRefreshOpusData(topic);
                    newPage.loadingMoreFinish();
                }else{
                    featuredPage.setRefresh(true);
                    featuredPage.getRefreshOpusData(topic);
                    featuredPage.loadingMoreFinish();
                }
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The first selection of each tab fetches its list and clears its flag; later
                // selections only start, resume or pause pages. The latest branch starts newPage
                // and pauses featuredPage, while the featured branch only resumes featuredPage.
                selectedTabText = tab.getText();
                if (context.getString(R.string.up_to_date).equals(selectedTabText)) {
                    CircleShenCeStat.trackEventRes(R.string.话题_话题主页页面_点击最新);
                    if(newLoaded) {
                        newPage.getRefreshOpusData(topic);
                        newLoaded = false;
                    }
                    newPage.onStart();
                    featuredPage.onPause();
                } else {
                    CircleShenCeStat.trackEventRes(R.string.话题_话题主页页面_点击精选);
                    featuredPage.onResume();
                    if(featuredLoaded) {
                        featuredPage.getRefreshOpusData(topic);
                        featuredLoaded = false;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Pull-to-refresh is enabled only while the app bar is fully expanded, so a
                // downward pull first expands a collapsed header.
                refreshLayout.setEnabled(verticalOffset == 0);
                // Title alpha grows linearly with how far the bar has moved up, reaching 1 at 180
                // dp. Example: a top of minus 90 dp (scaled) gives 0.5; beyond 180 dp it stays at
                // 1.
                if(-appBarLayout.getTop()<= Utils.scaleDp(180))
                titlebarTitle.setAlpha(-appBarLayout.getTop()*1.0f/(Utils.scaleDp(180)*1.0f));
                else titlebarTitle.setAlpha(1f);
            }
        });

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleShenCeStat.trackEventRes(R.string.话题主页_话题主页页面_点击返回);
                CommunityLayout.instance.closePage(OpusTopicPageV172.this);
            }
        });
        publishButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click proceeds only when the permission check for this button passes;
                // otherwise it does nothing here.
                if(ViewOnClickAction.checkPermission(R.integer.话题列表_参与按钮)) {
                    CircleShenCeStat.trackEventRes(R.string.话题主页_话题主页页面_点击参与);
                    openPublishEntry();
                }
            }
        });

        // Both success listeners keep the latest lists only so openPublishEntry can save them into
        // the snapshot.
        featuredPage.setOnGetDataSuccessListener(new OpusTopicFeaturedPage.OnGetDataSuccessListener() {
            @Override
            public void onGetDataSuccess(List<PageDataInfo.RecflowOpusInfo> opusList) {
                featuredOpusList=opusList;
            }
        });
        newPage.setOnGetDataSuccessListener(new OpusTopicNewPage.OnGetDataSuccessListener() {
            @Override
            public void onSuccess(List<PageDataInfo.RecflowOpusInfo> recflowOpusInfoList) {
                newOpusList=recflowOpusInfoList;
            }
        });
    }

    // Sets the tab margins through the TabLayout's private tab strip.
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        // Reads the private field named mTabStrip, which holds the LinearLayout of tab views.
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Converts dip to pixels with the system display metrics. Example: 50 dip at a density of
        // 2 gives 100 px on each side.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Each tab gets zero width and equal weight, so the tabs split the strip evenly inside
            // the margins and lose their own padding.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    private void openPublishEntry() {
        // Saves a snapshot for setParams to restore (description, both lists, the selected tab's
        // text and the empty flag) and then shows the publish popup.
        if (topicDetail != null) {
            PageDataInfo.TopicPageData data = new PageDataInfo.TopicPageData();
            data.topicDetail=topicDetail;
            data.recentOpusList=featuredOpusList;
            data.hotOpusList=newOpusList;
            data.topicTitle=(String) selectedTabText;
            data.hasMore=isEmpty;
            // The key is built from the topic, so setParams, which checks key.contains(topic),
            // accepts it for this topic.
            CommunityLayout.restoreInfo.put(Utils.buildSnsUrl(String.valueOf(1280213), "tag", topic), data);

            final PublishEntryPageV2 publishPage = (PublishEntryPageV2) PageLoader.createPage(1280010004, getContext());
            // The blur is computed once and reused on later opens until onClose recycles it.
            if(backgroundBitmap == null || backgroundBitmap.isRecycled()) {
                backgroundBitmap = Utils.getViewBlurBitmap(this, 0xDBFFFFFF);
            }
            publishPage.setGaoSiBgk(backgroundBitmap);
            publishPage.setTopic(topic);
            publishPage.setPublishType(1);
            publishPage.setOnClickBtnListener(new PublishEntryPageV2.OnClickBtnListener() {
                @Override
                public void onPhotosClick() {
                    CommunityLayout.instance.closePage(publishPage);
                    openPhotoPicker();
                }
            });
            publishPage.setOnResultListener(new PublishEntryPageV2.OnResultListener() {
                @Override
                public void onResult(String url) {
                    openImageClip(new String[] {url}, true, null);
                }
            });
            CommunityLayout.instance.popupPage(publishPage, 5);

        }
    }

    /**
     * Creates the cache directory if needed and deletes any earlier temp image, so
     * onActivityResult_2 can treat the file's presence as a new capture; the result returns with
     * request code 1.
     */
    private void captureAvatar() {
        PulishShowPageV2.isPageIn=3;
        File imageFile = new File(Utils.getExternalStoragePath() + Constant.cacheDir);
        if (!imageFile.exists()) {
            imageFile.mkdirs();
        }

        File image = new File(tempImagePath);
        if (image.exists()) {
            image.delete();
        }
        Uri imageUri = Uri.fromFile(image);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        ((Activity) getContext()).startActivityForResult(intent, 1);
    }

    /**
     * Same steps as captureAvatar, except the intent names an explicit camera component and
     * isPageIn gets 1 instead of 3.
     */
    private void captureAvatarWithPoco() {
        PulishShowPageV2.isPageIn=1;
        File imageFile = new File(Utils.getExternalStoragePath() + Constant.cacheDir);
        if (!imageFile.exists()) {
            imageFile.mkdirs();
        }

        File image = new File(tempImagePath);
        if (image.exists()) {
            image.delete();
        }
        Uri imageUri = Uri.fromFile(image);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.setComponent(new ComponentName(packageName, cameraClassName));
        ((Activity) getContext()).startActivityForResult(intent, 1);
    }

    private void openPhotoPicker() {
        // Clears any saved snapshot before the picker opens, so a later setParams fetches fresh
        // data.
        CommunityLayout.restoreInfo.clear();
        PulishShowPageV2.isPageIn=3;
        final MPhotoPickerPage picker = (MPhotoPickerPage) PageLoader.createPage(1280021111, getContext());
        // Allows up to nine images; the chosen paths go to openImageClip as non-camera images
        // after the picker closes.
        picker.setChooseMaxNumber(9);
        picker.setTopic(topic);
        picker.setMode(1, true,true);
        CommunityLayout.instance.popupPage(picker, 3);
        picker.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
            @Override
            public void onCancelClick(View btn_retn) {

            }
        });
        picker.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {
            @Override
            public void onImagesChosen(String[] images) {
                CommunityLayout.instance.closePage(picker);
                openImageClip(images, false, null);
            }
        });
    }

    @Override
    public void onPageResult(int id, String[] keys, HashMap<String, Object> params) {
        super.onPageResult(id, keys, params);
        // Empty keys do nothing. For appType 2 or 3 every result is handed to CommunityLayout for
        // sharing; otherwise id 1 sends the images to clipping and id 2 opens the video cutter
        // with only the first key.
        if (keys.length > 0) {
            ShareData.ShareExtraInfo extra = null;
            if(params != null && params.containsKey("extra")){
                extra = com.velrivex.utils.Utils.parseExtraInfo(params.get("extra").toString());
            }
            if(Community.appType == 2 || Community.appType == 3) {
                CommunityLayout.instance.sendSharedImages(keys, extra, id, topic, null);
                return;
            }

            if (id == 1) {
                openImageClip(keys, true, extra);
            } else if (id == 2) {
                CutVideoPage cutVideoPage = (CutVideoPage) PageLoader.createPage(1280010003, getContext());
                cutVideoPage.setVideoUrl(keys[0]);
                cutVideoPage.setTopic(topic);
                cutVideoPage.setVideoExtraInfo(extra);
                CommunityLayout.instance.showPage(cutVideoPage);
            }
        }
    }

    private void openImageClip(final String[] imgs, boolean fromCamera, ShareData.ShareExtraInfo extra) {

        // Returns at once for null or empty input, so no clip page opens.
        if(imgs == null || imgs.length <= 0){
            return;
        }
        PulishShowPageV2.isPageIn=3;

        // Any exception while creating or wiring the pages is printed and swallowed.
        try {
            final IPage page = PageLoader.createPage(1280310, getContext());
            CommunityLayout.instance.openPage(page, true);
            // Paths are copied into a List<Object> because setData is invoked by name through
            // callMethod with the list, a flag and the topic.
            List<Object> params = new ArrayList<>();
            for (int i = 0; i < imgs.length; i++) {
                params.add(imgs[i]);
            }
            page.callMethod("setData", params, true, topic);
            page.callMethod("setExtraInfo", extra);
            page.callMethod("setOnClipCompleteListener", new OpusImageClipPageNew.OnClipCompleteListener() {
                @Override
                public void onClipComplete(String filePath, int matrixLeft, int matrixTop) {

                }

                @Override
                public void onClipsComplete(List<PageDataInfo.EditImageInfo> infos) {
                    // When all clips finish, an edit page opens; setData is called on it only when
                    // infos is non-null.
                    IPage opusEditPage = PageLoader.createPage(1280185, getContext());
                    CommunityLayout.instance.openPage(opusEditPage, true);


                    if (infos != null) {
                        opusEditPage.callMethod("setData", topic, infos);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {

        // Handles only request code 1 from the camera methods, and uses the result only when the
        // activity returned OK and the temp file exists. Every request code returns true.
        if (requestCode == 1) {
            File file = new File(tempImagePath);
            if (resultCode == Activity.RESULT_OK && file.exists()) {
                try {
                    // Registers the new photo with the media scanner before it is clipped.
                    Utils.scanMediaFile(getContext(), tempImagePath);

                    IPage page = PageLoader.createPage(1280310, getContext());
                    CommunityLayout.instance.openPage(page, true);
                    List<Object> params = new ArrayList<>();
                    params.add(tempImagePath);
                    page.callMethod("setData", params, true, topic);

                    page.callMethod("setOnClipCompleteListener", new OpusImageClipPageNew.OnClipCompleteListener() {
                        @Override
                        public void onClipComplete(String filePath, int matrixLeft, int matrixTop) {
                        }

                        @Override
                        public void onClipsComplete(List<PageDataInfo.EditImageInfo> infos) {
                            IPage opusEditPage = PageLoader.createPage(1280185, getContext());
                            CommunityLayout.instance.openPage(opusEditPage, true);


                            if (infos != null) {
                                opusEditPage.callMethod("setData", infos, topic);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    @Override
    public void onPause() {
       // Only the featured page is forwarded pause and resume here; newPage is started only from
       // the tab listener.
       if (featuredPage!=null) featuredPage.onPause();
        super.onPause();
    }

    @Override
    public boolean onBack() {
        return super.onBack();
    }

    @Override
    public void onResume() {
        if (featuredPage!=null) featuredPage.onResume();
        super.onResume();
    }

    @Override
    public void onClose() {
        // Recycles the cached blur and releases both child pages before the base close.
        if(backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        if(featuredPage != null)
            featuredPage.release();
        if(newPage != null)
            newPage.release();
        super.onClose();
    }

    /**
     * Serves fixed, already created views: instantiateItem attaches the view at that position and
     * returns it as its own key, and destroyItem detaches it without discarding it, so each page
     * keeps its state when scrolled away. pageTitles must be at least as long as pageViews.
     */
    class MyViewPagerAdapter extends PagerAdapter {
        private List<View> pageViews;
        private List<String> pageTitles;

        public MyViewPagerAdapter(List<View> pageViews, List<String> pageTitles) {
            this.pageViews = pageViews;
            this.pageTitles = pageTitles;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }
    }

    /**
     * requestTopicDetail runs on a background thread and sends the first topic argument as "tag";
     * onPostExecute runs on the UI thread and applies the result. Each refresh starts a new task,
     * and the last one to finish sets topicDetail.
     */
    private class GetTopicDetail extends AsyncTask<String, Void, PageDataInfo.OpusTopicDetailInfo> {

        @Override
        protected PageDataInfo.OpusTopicDetailInfo doInBackground(String... topic) {
            return requestTopicDetail(topic);
        }

        @Override
        protected void onPostExecute(PageDataInfo.OpusTopicDetailInfo opusTopicDetailInfo) {
            showTopicDetail(opusTopicDetailInfo);
        }

        protected PageDataInfo.OpusTopicDetailInfo requestTopicDetail(String... topic) {
            JSONObject map = new JSONObject();
            try {
                map.put("tag", topic[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ReqData.fetchOpusTopicDetail(map);
        }

        protected void showTopicDetail(PageDataInfo.OpusTopicDetailInfo topicInfo) {
            topicDetail = topicInfo;
            // Replaces topicDetail, then shows its description, or the default text when it is
            // empty or the literal "null".
            if (!TextUtils.isEmpty(topicDetail.topicDesc) && !"null".equals(topicDetail.topicDesc)) {
                summaryView.setText(topicDetail.topicDesc);
            } else {
                summaryView.setText(R.string.default_topic_summary);
            }
            super.onPostExecute(topicDetail);
        }
    }
}
