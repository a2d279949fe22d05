/*
 * Builds and runs the home screen. It shows a 3D carousel of home resources with page dots, a
 * logo, an optional campaign image, a top-left menu button, and a bottom bar of four community
 * entries around a template button. It can also add a replay-ad panel that slides in from the
 * left. The constructor only records analytics, subscribes to unread counts and works out carousel
 * sizes; no child view exists until setShowPicIndex runs loadData and then buildViews. One
 * debounced click listener routes every button, while the carousel, touch and ad callbacks share
 * moveX, slideOriginX and showPicIndex. onClose and onActivityDestroyed drop view references
 * through releaseViews.
 */
package cn.garmevio.pageMain;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.adsense.bootad.BootAdView;
import cn.garmevio.adsense.entity.MainResourceInformation;
import cn.garmevio.adsense.lottery.LotterySington;
import cn.garmevio.adsense.mainad.MainAdSingleton;
import cn.garmevio.adsense.utils.FullScreenJudgeAssist;
import cn.garmevio.adsense.utils.ProtocolJumpAssist;
import cn.garmevio.adsense.utils.StatisticsMonitor;
import cn.garmevio.bootScreen.AdvertiseListener;
import cn.garmevio.bootScreen.AdvertisementInfo;
import cn.garmevio.bootScreen.AdvertisementUtils;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.config.Configure;
import cn.garmevio.config.FrescoConfig;
import cn.garmevio.config.RecordOperate;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.dockingHangzhou.MissionGuideDot;
import cn.garmevio.jane.AdvertisementView;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PageStarter;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.anim.SimpleAnimationListener;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.config.GlobalValue;
import cn.garmevio.jane.draft.staticstates.DraftGlobalData;
import cn.garmevio.jane.page.community.JaneCommunityPage;
import cn.garmevio.jane.page.templatelist.templatelist.TemplateListPage;
import cn.garmevio.jane.util.DebugUtils;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.SystemUI;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageMain.adpter.GalleryAdapter;
import cn.garmevio.pageMain.utils.MainPageAssist;
import cn.garmevio.pageMain.widget.BottomItem;
import cn.garmevio.pageMain.widget.Gallery3DView;
import cn.garmevio.pageMain.widget.PageDot;
import cn.garmevio.pageframework.simplepage.SimpleRelativeLayoutPage;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.userinfo.UserInfoManager;
import cn.garmevio.userinfo.UserIntegralManager;
import cn.garmevio.userinfo.login.HomeLoginPage;
import cn.garmevio.versionUp.VersionUpManager;
import com.velrivex.ctrls.RoundedImageView;

import com.blankj.utilcode.util.LogUtils;
import com.velrivex.common.chatlist.NotificationDataUtils;
import com.velrivex.common.serverapi.PageDataInfo;
import com.example.administrator.horizontallistview.AdapterView;

import java.io.File;
import java.util.List;

/**
 * All children are added in code, so every view field stays null until buildViews runs, and
 * releaseViews sets them back to null.
 */
public class MainPage extends SimpleRelativeLayoutPage
{
    /**
     * Bottom bar entries; only meetItem opens without a login, and careItem and chatItem carry
     * unread badges.
     */
    private BottomItem meetItem;
    private BottomItem careItem;
    private BottomItem chatItem;
    private BottomItem mineItem;
    /**
     * Dot indicator under the carousel, kept in step with the centred item by itemShowListener.
     */
    private PageDot pageDot;
    private ImageView lotteryImage;

    /**
     * Carousel with id 256; addPageDot places the dots below that id, and addReplayAd hooks its
     * pull callbacks.
     */
    private Gallery3DView gallery;
    private BootAdView bootAdView;//开屏广告
    private AdvertisementView adView;//重播广告
    private LinearLayout replayLayout;
    /**
     * Top-left menu button; clicking it clears the mission badge state before opening the menu
     * page.
     */
    private EffectiveImageButton moreButton;
    private EffectiveImageButton templateButton;
    private EffectiveImageButton logoButton;

    /**
     * Carousel entries loaded in loadData; the size sets the dot count, and a click indexes it
     * with the carousel position minus one.
     */
    private List<MainResourceInformation> resourceList;

    /**
     * Unread counts, read once in the constructor and then replaced by notificationListener;
     * buildViews copies them into the care and chat badges.
     */
    private int concernCount;
    private int chatCount;

    //Gallery 3D 中每个图片的宽高
    private int itemWidth;
    private int itemHeight;

    /**
     * startOffset centres one item on screen, and centerOffset is the rounding left over by the
     * integer halving. Example: width 1080 and item 464 give startOffset 308 and centerOffset 0;
     * width 1081 gives 308 and -1.
     */
    private int startOffset;
    private int centerOffset;

    /**
     * Kept because the click handlers cast it to Activity for screenshots, so the page must be
     * created with an Activity context.
     */
    private Context context = null;

    /**
     * Finger travel on the replay layout since the last down event. The ad view follows at half
     * this distance, so the slide animations also work from moveX / 2.
     */
    private float moveX;

    /**
     * Carousel index to restore. setShowPicIndex sets it, and the gallery's centre index refreshes
     * it before the user leaves for a template list, so that list can be told where the user was.
     */
    private int showPicIndex = 0;
    /**
     * Resting translation of the replay ad view, minus the screen width once addReplayAd creates
     * it, otherwise 0. handleBack treats any other translation as the ad having been pulled in.
     */
    private float slideOriginX = 0;

    /**
     * Receives unread-count updates from NotificationDataUtils and writes them straight to the
     * badges; it is registered in the constructor and removed in onClose.
     */
    private NotificationDataUtils.OnNotificationUpdateListener notificationListener = new NotificationDataUtils.OnNotificationUpdateListener()
    {
        @Override
        public void onNotificationUpdated(PageDataInfo.NoticCountData commentNoticCountData, int groupPendingCount, int chatPendingCount, int basicMessageCount)
        {
            concernCount = NotificationDataUtils.getInstance().getBaseUnreadCount();
            // Chat badge adds the two comment counters and the two pending counts. Example:
            // commentCount 2, totalCount 3, groupPending 1 and chatPending 4 give 10.
            chatCount = commentNoticCountData.commentCount + commentNoticCountData.totalCount + groupPendingCount + chatPendingCount;
            LogUtils.dTag("MMMM", "concern = " + concernCount + ", chat = " + chatCount);
            // careItem and chatItem are dereferenced without a check, so an update is expected
            // only while the bottom bar exists.
            careItem.setTipNumber(concernCount);
            chatItem.setTipNumber(chatCount);
        }
    };

    /**
     * NoDoubleClickListener filters rapid repeat clicks before onDebouncedClick runs, so one tap
     * opens one page.
     */
    private View.OnClickListener clickListener = new NoDoubleClickListener()
    {
        @Override
        public void onDebouncedClick(View view)
        {
            if (view == templateButton)
            {
                int theme = Configure.getModelTheme();
                // Saved before opening the list so the chosen carousel position is passed along
                // and can be restored.
                showPicIndex = gallery.getCenterIndex();
                // Clears events left over from an earlier list so the new list starts from the
                // arguments below.
                TemplateListPage.clearStickyEvents();
                MainActivity.instance.showTemplateList(null, theme, 0, null, false, showPicIndex);
                TongJi.trackEvent("首页/点击更多模板按钮");
                TongJi.godpolicy.trackClickById(R.string.首页_首页_主页面_点击拼图按钮, context);
            }
            else if (view == meetItem || view == careItem || view == chatItem || view == mineItem)
            {
                // Discover (meetItem) is open to everyone; the other three entries need a
                // logged-in user.
                if(Configure.isLoggedIn() || view == meetItem)
                {
                    onBottomItemClick(view);
                }
                else
                {
                    // Shot of the current screen at one eighth size, darkened, used as the login
                    // page's backdrop.
                    Bitmap bmp = Utils.applyFilterDarken(ScreenCutUtils.captureThumbnailEighth((Activity) context));
                    HomeLoginPage.show(MainPage.this.getContext(), bmp, null);
                }
            }

            // Separate chain from the one above; a clicked view matches at most one branch across
            // both.
            if (view == logoButton)
            {
                Bitmap bitmap = ScreenCutUtils.captureThumbnailEighth((Activity) context);
                MainActivity.instance.showWonderfulAbout(bitmap);
                TongJi.godpolicy.trackClickById(R.string.首页_首页_主页面_打开logo设置, context);
            }
            else if (view == replayLayout)
            {
                // Tapping the replay handle completes the slide-in and starts the ad, the same as
                // a long enough drag.
                slideAdFinish();
            }
            else if (view == lotteryImage)
            {
                // Opens the campaign's protocol URL and reports the click to its monitor.
                ProtocolJumpAssist.handleProtocolUrl(LotterySington.getInstance().getClickUrl());
                StatisticsMonitor.sendClickMonitor(LotterySington.getInstance().getClickMonitor());
            }
            else if (view == moreButton)
            {
                TongJi.trackEvent("左上个人中心菜单入口");
                // Clears the red dot and the "door" state; the new badge in addMoreButton reads
                // that state only when it is built.
                MissionGuideDot.markRedDotClicked(context);
                MissionGuideDot.clearDoorAppear(context);
                MainActivity.instance.openPage(35, true);
                TongJi.godpolicy.trackClickById(R.string.首页_首页_主页面_打开个人中心菜单, context);
            }
        }
    };

    /**
     * Each entry opens the community page on its own tab: 1 discover, 2 care, 3 chat, 4 mine.
     */
    private void onBottomItemClick(View view)
    {
        //点击每个按钮之后都跳转到Community页面
        if (view == meetItem)
        {
            TongJi.godpolicy.trackClickById(R.string.首页_首页_主页面_点击发现, context);
            JaneCommunityPage.launch(MainActivity.instance, 1, true);
        }
        else if (view == careItem)
        {
            TongJi.godpolicy.trackClickById(R.string.首页_首页_主页面_点击关心, context);
            JaneCommunityPage.launch(MainActivity.instance, 2, true);
        }
        else if (view == chatItem)
        {
            TongJi.godpolicy.trackClickById(R.string.首页_首页_主页面_点击聊天, context);
            JaneCommunityPage.launch(MainActivity.instance, 3, true);
        }
        else if (view == mineItem)
        {
            TongJi.godpolicy.trackClickById(R.string.首页_首页_主页面_点击我的, context);
            JaneCommunityPage.launch(MainActivity.instance, 4, true);
        }
    }

    /**
     * Builds no views; callers must follow with setShowPicIndex before the page shows anything.
     */
    public MainPage(Context context)
    {
        super(context);
        this.context = context;
        TongJi.trackEvent("首页");
        // Resets the draft-changed flag each time the home page is created.
        DraftGlobalData.isDraftUpdated = false;
        TongJi.godpolicy.trackScreenView(R.string.页面_首页_首页_主页面, this.context);

        SystemUI.enterImmersiveMode((Object) getContext());
        // Initial badge values. The chat count here comes from getUnreadTotal, while later updates
        // use the four-part sum in notificationListener.
        concernCount = NotificationDataUtils.getInstance().getBaseUnreadCount();
        chatCount = NotificationDataUtils.getInstance().getUnreadTotal();
        NotificationDataUtils.getInstance().addNotificationUpdateListener(notificationListener);

        // Max memory divided twice by 1024 and sent as a debug note with an M suffix when debug
        // mode is on.
        long maxMemory = Utils.getMaxMemory(this.context) / 1024 / 1024;
        DebugUtils.sendDebugMessage(this.context, Configure.isDebugMode(), "打开首页时 " + maxMemory + " M ");

        int screenwidth = Utils.getScreenWidth();
        // Full-screen (tall) devices get larger carousel items. Both sizes are scaled by
        // Utils.getRealPixel before the offsets are derived from them.
        if (FullScreenJudgeAssist.isFullScreen())
        {
            itemWidth = Utils.getRealPixel(498);
            itemHeight = Utils.getRealPixel(884);
        } else
        {
            itemWidth = Utils.getRealPixel(464);
            itemHeight = Utils.getRealPixel(826);
        }
        // Worked: screen 1080 and item 464 give (1080 - 464) / 2 = 308 px of margin on each side
        // of the centred item.
        startOffset = (screenwidth - itemWidth) / 2;
        centerOffset = startOffset * 2 + itemWidth - screenwidth;

        long enterTime = System.currentTimeMillis();
        if (Configure.isLoggedIn())
        {
            TongJi.godpolicy.trackUserProfile(Configure.getPocoUid(), Configure.getPocoSex(), Configure.getPocoBirthday(), Configure.getPocoLocation(), Configure.getPocoPhone(),
                    Configure.getPocoRegtime(), enterTime + "", android.os.Build.MODEL);
        }
    }

    /**
     * Sets the index first, because buildViews reads showPicIndex to select the carousel item and
     * dot.
     */
    public void setShowPicIndex(int showPicIndex)
    {
        this.showPicIndex = showPicIndex;
        // Starts an update check unless VersionUpManager.state already equals 5.
        if(VersionUpManager.state != 5)
        {
            VersionUpManager versionUpManager = new VersionUpManager(getContext());
            versionUpManager.checkUpdate();
        }

        // loadData must come before buildViews, since addPageDot reads resourceList.size() and
        // builds the adapter from that list.
        loadData();

        buildViews();

        // Asks the main ad singleton to refresh after the views exist.
        MainAdSingleton.getInstance().requestUpdate();
    }

    /**
     * 加载首页数据
     */
    private void loadData()
    {
        // Drops Fresco's in-memory images before the carousel loads its own.
        FrescoConfig.clearMemoryCache();

        updateUserInfo();

        recordDailyOpen();

        MissionGuideDot.refreshMissionTip(context);
        MissionGuideDot.refreshTopicDot(context);

        //获取首页轮播图数据
        resourceList = MainPageAssist.loadPageItems();
        // size() is called here and in addPageDot without a null check, so loadPageItems is
        // expected to return a list, which may be empty.
        DebugUtils.sendDebugMessage(context, Configure.isDebugMode(), "首页显示：" + resourceList.size() + "张");
    }

    //创建首页中的各个控件
    public void buildViews()
    {
        //创建首页背景色
        setBackgroundColor(0xFFF1B6B8);

        //创建Gallery
        addGallery();

        //创建活动图片
        addLotteryImage();

        //创建Logo
        addLogoButton();

        //创建底部控制栏
        addBottomBar();

        //创建页面指示点
        addPageDot();

        //创建更多按钮
        addMoreButton();

        //创建重播按钮
        addReplayAd();
    }

    /**
     * 常见照片显示模块，用3D形式，可以左右滑动
     */
    private void addGallery()
    {
        gallery = new Gallery3DView(context);
        // This id is the anchor for the page dots' BELOW rule in addPageDot.
        gallery.setId(256);

        gallery.setHeaderDividersEnabled(false);
        gallery.setFooterDividersEnabled(false);
        gallery.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gallery.setBackgroundColor(0x00000000);
        gallery.setSelector(new ColorDrawable(0x00000000));
        gallery.setHorizontalScrollBarEnabled(false);
        // Both offsets come from the constructor so the carousel keeps one item centred with equal
        // margins.
        gallery.setStartOrEndOffset(startOffset);
        gallery.setCenterOffset(centerOffset);
        gallery.setOnItemClickListener(new MainGalleryItemClickListener());

        // Twenty scaled pixels taller than an item, giving the 3D items a little vertical room.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight + Utils.getRealPixel(20));
        // Top margin scales from a 2160-high design on full-screen devices and from a 1280-high
        // design otherwise.
        lp.topMargin = FullScreenJudgeAssist.isFullScreen() ? MainPageAssist.scaleTo2160(410) : MainPageAssist.scaleTo1280(210);
        addView(gallery, lp);
    }

    //创建活动的大图
    private void addLotteryImage()
    {
        // The campaign image is added only when the lottery singleton allows it; otherwise
        // lotteryImage stays null.
        if(LotterySington.getInstance().canShow())
        {
            lotteryImage = new ImageView(getContext());
            lotteryImage.setId(153);

            Bitmap bitmap = LotterySington.getInstance().getBitmap();
            // With no usable bitmap the view is still added and keeps its listener, but it is
            // hidden and no show event is reported.
            if(bitmap != null && !bitmap.isRecycled())
            {
                lotteryImage.setImageBitmap(bitmap);
                StatisticsMonitor.sendShowMonitor(LotterySington.getInstance().getShowMonitor());
            }
            else
            {
                lotteryImage.setVisibility(View.GONE);
            }

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lotteryImage.setOnClickListener(clickListener);
            addView(lotteryImage, lp);
        }
    }

    /**
     * Centred logo at the top; its click opens the about page over a screenshot of the screen.
     */
    private void addLogoButton()
    {
        logoButton = new EffectiveImageButton(getContext());
        logoButton.setId(260);
        logoButton.setButtonImage(R.drawable.logo_normal, R.drawable.logo_hover);
        logoButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        logoButton.setOnClickListener(clickListener);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utils.getRealPixel(240), Utils.getRealPixel(135));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Same rule as the carousel: full-screen devices use the 2160-based scale, others the
        // 1280-based one.
        lp.topMargin = FullScreenJudgeAssist.isFullScreen() ? MainPageAssist.scaleTo2160(110) : MainPageAssist.scaleTo1280(44);
        addView(logoButton, lp);
    }

    /**
     * Lays out care and discover to the left of the centred template button, and chat and mine to
     * its right.
     */
    private void addBottomBar()
    {
        RelativeLayout bottomLayout = new RelativeLayout(getContext());
        bottomLayout.setId(262);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.BELOW, 1);
        // Outside full screen the margin is 3.3% of screen height, cast to int. Example: 1280 px
        // high gives (int) 42.24 = 42 px.
        lp.bottomMargin = FullScreenJudgeAssist.isFullScreen() ? MainPageAssist.scaleTo2160(84) : (int) (Utils.getScreenHeight() * 0.033f);
        addView(bottomLayout, lp);

        templateButton = new EffectiveImageButton(getContext());
        templateButton.setButtonImage(R.drawable.template_more_normal, R.drawable.template_more_hover);
        // This id must be set, because careItem and chatItem are placed with LEFT_OF and RIGHT_OF
        // this id.
        templateButton.setId(R.id.main_page_bottom_template);
        templateButton.setOnClickListener(clickListener);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(Utils.getRealPixel(124), Utils.getRealPixel(124));
        lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bottomLayout.addView(templateButton, lp2);

        //*************************创建关心、发现、聊天、我的按钮******************************
        careItem = new BottomItem(getContext());
        careItem.setButtonImage(R.drawable.main_page_care_icon, R.drawable.main_page_care_hover_icon);
        careItem.setText(ChangeLanguageHelper.getString(R.string.main_page_bottom_button_care));
        careItem.setOnClickListener(clickListener);
        // Id needed so meetItem can sit LEFT_OF care; meetItem and mineItem get no id because
        // nothing is placed against them.
        careItem.setId(R.id.main_page_bottom_care);
        careItem.setTipNumber(concernCount);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp1.rightMargin = Utils.getRealPixel(26);
        lp1.addRule(RelativeLayout.CENTER_VERTICAL);
        // Care sits directly left of the template button, 26 scaled pixels away, mirroring chat on
        // the right.
        lp1.addRule(RelativeLayout.LEFT_OF, R.id.main_page_bottom_template);
        bottomLayout.addView(careItem, lp1);

        meetItem = new BottomItem(getContext());
        meetItem.setButtonImage(R.drawable.main_page_meet_icon, R.drawable.main_page_meet_hover_icon);
        meetItem.setText(ChangeLanguageHelper.getString(R.string.main_page_bottom_button_meet));
        meetItem.setOnClickListener(clickListener);
        RelativeLayout.LayoutParams lp2_1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2_1.addRule(RelativeLayout.CENTER_VERTICAL);
        lp2_1.addRule(RelativeLayout.LEFT_OF, R.id.main_page_bottom_care);
        bottomLayout.addView(meetItem, lp2_1);

        chatItem = new BottomItem(getContext());
        chatItem.setButtonImage(R.drawable.main_page_chat_icon, R.drawable.main_page_chat_hover_icon);
        chatItem.setText(ChangeLanguageHelper.getString(R.string.main_page_bottom_button_chat));
        chatItem.setOnClickListener(clickListener);
        // Id needed so mineItem can be placed RIGHT_OF chat.
        chatItem.setId(R.id.main_page_bottom_chat);
        chatItem.setTipNumber(chatCount);
        RelativeLayout.LayoutParams lp2_2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2_2.leftMargin = Utils.getRealPixel(26);
        lp2_2.addRule(RelativeLayout.CENTER_VERTICAL);
        lp2_2.addRule(RelativeLayout.RIGHT_OF, R.id.main_page_bottom_template);
        bottomLayout.addView(chatItem, lp2_2);

        mineItem = new BottomItem(getContext());
        mineItem.setButtonImage(R.drawable.main_page_mine_icon, R.drawable.main_page_mine_hover_icon);
        mineItem.setText(ChangeLanguageHelper.getString(R.string.main_page_bottom_button_mine));
        mineItem.setOnClickListener(clickListener);
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp3.leftMargin = Utils.getRealPixel(0);
        lp3.addRule(RelativeLayout.CENTER_VERTICAL);
        lp3.addRule(RelativeLayout.RIGHT_OF, R.id.main_page_bottom_chat);
        bottomLayout.addView(mineItem, lp3);
    }

    /**
     * Also binds the adapter to the carousel, so it must run after addGallery and after loadData
     * has filled resourceList.
     */
    private void addPageDot()
    {
        RelativeLayout rlTip = new RelativeLayout(context);
        //页面指示点显示在Gallery下方
        RelativeLayout.LayoutParams rllp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Anchors under the carousel via its id 256.
        rllp1.addRule(RelativeLayout.BELOW, 256);
        rllp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rllp1.topMargin = MainPageAssist.scaleTo1280(4);
        addView(rlTip, rllp1);
        RelativeLayout.LayoutParams rllp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rllp2.addRule(RelativeLayout.CENTER_IN_PARENT);
        pageDot = new PageDot(context);
        // One dot per resource, so an empty list gives no dots.
        pageDot.setMax(resourceList.size());
        pageDot.setDotRes(R.drawable.dot_normal, R.drawable.dot_hover);
        rlTip.addView(pageDot, rllp2);
        // Dot and carousel are both moved to showPicIndex so they agree on the first frame.
        pageDot.setSelection(showPicIndex);

        GalleryAdapter adapter = new GalleryAdapter(resourceList);
        adapter.setItemSize(itemWidth, itemHeight);
        gallery.setAdapter(adapter);
        // Notifies right after setAdapter so the carousel lays out the items at the size set just
        // above.
        adapter.notifyDataSetChanged();
        gallery.setSelection(showPicIndex);

        // From here on, carousel scrolling updates the dot selection.
        gallery.setOnItemShowChangeListener(itemShowListener);
    }

    /**
     * 创建更多按钮
     */
    private void addMoreButton()
    {
        //1. 创建整个菜单按钮布局
        RelativeLayout rl = new RelativeLayout(context);
        // Wrapper so the new badge can overlap the top-right part of the menu icon.
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rllp.leftMargin = Utils.getRealPixel(30);
        rllp.topMargin = Utils.getRealPixel(21);
        addView(rl, rllp);

        //2. 创建图标
        moreButton = new EffectiveImageButton(getContext());
        moreButton.setButtonImage(R.drawable.more_normal, R.drawable.more_hover);
        moreButton.setOnClickListener(clickListener);
        RelativeLayout.LayoutParams rllp1 = new RelativeLayout.LayoutParams(Utils.getRealPixel(57), Utils.getRealPixel(57));
        rllp1.topMargin = MainPageAssist.scaleTo1280(3);
        rl.addView(moreButton, rllp1);

        //3. 创建new图标
        ImageView newImage = new ImageView(context);
        newImage.setImageResource(R.drawable.new_icon);
        // The 41 x 23 badge starts 32 scaled pixels in, overlapping the right edge of the 57-pixel
        // icon.
        RelativeLayout.LayoutParams rllp2 = new RelativeLayout.LayoutParams(Utils.getRealPixel(41), Utils.getRealPixel(23));
        rllp2.leftMargin = Utils.getRealPixel(32);
        rl.addView(newImage, rllp2);

        // Badge visibility is set only at build time from MissionGuideDot; clicking the menu
        // clears that state, and the badge changes on the next build.
        if(MissionGuideDot.isDoorAppear(getContext()))
        {
            newImage.setVisibility(View.VISIBLE);
        }
        else
        {
            newImage.setVisibility(View.GONE);
        }
    }

    //广告配置了重播按钮且图标可用时，创建重播按钮和隐藏在左侧的广告页
    private void addReplayAd()
    {
        // The replay panel needs ad-free mode off, a current ad, a non-empty icon path and
        // replay_btn_show equal to 1; if any check fails, nothing is added and adView stays null.
        if (!Configure.isAdFree())
        {
            AdvertisementInfo info = AdvertisementUtils.currentAd;
            if (info != null)
            {
                String replayBtnIconPath = info.getReplay_btn_icon_path();
                if (!TextUtils.isEmpty(replayBtnIconPath) && info.getReplay_btn_show() == 1)
                {
                    File file = new File(replayBtnIconPath);
                    // If the icon file is missing, a download is requested and no replay button
                    // appears this time.
                    if (!file.exists())
                    {
                        AdvertisementUtils.downloadReplayButtonIcon(info);
                    } else
                    {
                        // The icon is decoded with down-sampling; a null or recycled result leads
                        // to a fresh download request instead of a button.
                        Bitmap replayIcon = MainPageAssist.decodeSampledBitmap(replayBtnIconPath);
                        if (replayIcon != null && !replayIcon.isRecycled())
                        {
                            replayLayout = new LinearLayout(context);
                            replayLayout.setOrientation(LinearLayout.HORIZONTAL);
                            replayLayout.setOnClickListener(clickListener);
                            // The layout receives both the touch listener, for dragging the ad in,
                            // and the click listener, for a plain tap.
                            replayLayout.setOnTouchListener(touchListener);
                            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            rllp.addRule(RelativeLayout.CENTER_VERTICAL);
                            // Pinned to the left edge, vertically centred, as the handle the user
                            // pulls right.
                            addView(replayLayout, rllp);

                            ImageView view = new ImageView(context);
                            view.setImageResource(R.drawable.ad_line_icon);
                            LinearLayout.LayoutParams llllp = new LinearLayout.LayoutParams(Utils.getRealPixel(26), LayoutParams.WRAP_CONTENT);
                            llllp.gravity = Gravity.CENTER_VERTICAL;
                            replayLayout.addView(view, llllp);

                            RoundedImageView icon = new RoundedImageView(context);
                            icon.setImageBitmap(replayIcon);
                            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            icon.setOval(true);
                            icon.setBorderWidth(Utils.getRealPixel(2));
                            // Round icon with a 2-pixel border of 60%-alpha white (alpha 0x99).
                            icon.setBorderColor(Color.parseColor("#99FFFFFF"));
                            LinearLayout.LayoutParams llllp2 = new LinearLayout.LayoutParams(Utils.getRealPixel(52), Utils.getRealPixel(52));
                            llllp2.rightMargin = Utils.getRealPixel(8);
                            llllp2.gravity = Gravity.CENTER_VERTICAL;
                            replayLayout.addView(icon, llllp2);

                            ImageView view2 = new ImageView(context);
                            view2.setImageResource(R.drawable.ad_arrows_icon);
                            LinearLayout.LayoutParams llllp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            llllp3.gravity = Gravity.CENTER_VERTICAL;
                            replayLayout.addView(view2, llllp3);

                            // Registered only when the replay panel exists, so carousel pulls show
                            // or fade it.
                            gallery.setOnReAdvBtnListener(reAdvListener);

                            adView = new AdvertisementView(context, advertiseListener);
                            // The same event code 4134 is checked in advertiseListener to slide
                            // the ad back out.
                            adView.show(AdvertisementUtils.currentAd, 4134);
                            RelativeLayout.LayoutParams rllp2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                            // Full-screen ad parked one screen width to the left, out of view
                            // until the user drags or taps the handle.
                            slideOriginX = -Utils.getScreenWidth();
                            adView.setTranslationX(slideOriginX);
                            addView(adView, rllp2);
                        } else
                        {
                            AdvertisementUtils.downloadReplayButtonIcon(info);
                        }
                    }
                }
            }
        }
    }

    /**
     * 慢慢退出首页重播广告，展示首页
     */
    private void slideAdOut()
    {
        if (adView != null)
        {
            // Slides by minus one of the view's own width. Starting from translation 0, the ad
            // ends one width to the left, out of view.
            TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            ta.setDuration(500);
            ta.setFillAfter(true);
            ta.setAnimationListener(new SimpleAnimationListener()
            {
                @Override
                public void onAnimationEnd(Animation arg0)
                {
                    // The animation only moves the drawing, so the real translation is set to the
                    // parked position afterwards to match.
                    adView.clearAnimation();
                    adView.setTranslationX(-Utils.getScreenWidth());
                    // The click URL is opened only while AdvertisementView reports the ad as
                    // showing.
                    if (AdvertisementView.isAdShowing)
                    {
                        adView.openClickUrl();
                    }
                }
            });
            adView.startAnimation(ta);
        }
    }

    /**
     * 滑动后回弹：当右滑的距离不够完全滑出屏幕的时候，松开手后广告页面恢复到之前的位置
     */
    private void slideAdBack()
    {
        if (adView != null)
        {
            // Undoes the drag. During the move the translation was slideOriginX + moveX / 2, so
            // the view shifts back by moveX / 2 as a fraction of screen width. Example: width 1080
            // and moveX 300 move it 150 px (about -0.139) back to -1080.
            TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -(moveX / 2) / Utils.getScreenWidth(), Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            ta.setDuration(500);
            ta.setFillAfter(true);
            adView.startAnimation(ta);

            ta.setAnimationListener(new SimpleAnimationListener()
            {
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    adView.clearAnimation();
                    // Fixes the translation at the parked value after clearing the animation so
                    // later drags start from there.
                    adView.setTranslationX(slideOriginX);
                }
            });
        }
    }

    /**
     * 滑动完成的时候：当右滑的距离足够滑出屏幕后，松开手后广告页面要完全滑出屏幕
     */
    private void slideAdFinish()
    {
        if (adView != null)
        {
            // Moves the ad from its dragged position to fully on screen. Example: width 1080 and
            // moveX 600 start it at -780, so it moves (1080 - 300) / 1080 of its width, 780 px, to
            // 0.
            TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, (Utils.getScreenWidth() - moveX / 2) / Utils.getScreenWidth(), Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            ta.setDuration(500);
            ta.setFillAfter(true);
            adView.startAnimation(ta);
            ta.setAnimationListener(new SimpleAnimationListener()
            {
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    adView.clearAnimation();
                    // Translation 0 means fully shown; only then does the ad start playing.
                    adView.setTranslationX(0);
                    if (adView != null) adView.playAd();
                }
            });
        }
    }

    //更新用户信息
    private void updateUserInfo()
    {
        // Refreshes the signed-in user's data in the background on each load.
        UserInfoManager.refreshUserInfoSilently();
    }

    //记录每天启动APP
    private void recordDailyOpen()
    {
        // Grants the daily-open reward only when logged in and online, and only while the
        // GlobalValue counter is below 3. Each grant adds 1 to the counter, so it allows at most
        // three grants while below 3.
        if (Configure.isLoggedIn() && NetWorkUtils.isNetworkAvailable(context) && GlobalValue.getValue() < 3)
        {
            UserIntegralManager.getInstance(context).addIntegral(UserIntegralManager.IncomeActionId.OpenAppEveryday);
            GlobalValue.setValue(GlobalValue.getValue() + 1);
        }
    }

    /**
     * Drops references to the views, the resource list and the ad listener, and releases the
     * carousel, so the page holds nothing after close or destroy.
     */
    private void releaseViews()
    {
        gallery.setOnItemClickListener(null);
        // After this, advertiseListener is null, so the 4134 event can no longer slide the ad out.
        advertiseListener = null;

        if (resourceList != null)
        {
            resourceList = null;
        }

        if (gallery != null)
        {
            // The carousel has its own release step before its reference is dropped.
            gallery.release();
            gallery = null;
        }

        if (meetItem != null)
        {
            meetItem = null;
        }
        if (careItem != null)
        {
            careItem = null;
        }
        if (chatItem != null)
        {
            chatItem = null;
        }
        if (mineItem != null)
        {
            mineItem = null;
        }
        if (templateButton != null)
        {
            templateButton = null;
        }
        if (replayLayout != null)
        {
            replayLayout = null;
        }
        if (lotteryImage != null)
        {
            lotteryImage = null;
        }
        if(moreButton != null)
        {
            moreButton = null;
        }
        if(logoButton != null)
        {
            logoButton = null;
        }
        if (adView != null)
        {
            adView = null;
        }

        // Requests a collection once the references have been cleared.
        System.gc();
    }

    @Override
    public boolean handleBack()
    {
        // Back is consumed only while the replay ad is off its parked position, meaning dragged or
        // showing; it is then skipped instead of leaving the page.
        boolean consume = false;
        if (adView != null && adView.getTranslationX() != slideOriginX)
        {
            adView.skipAd();
            consume = true;
        }

        return consume;
    }

    /**
     * Activity销毁时释放首页的控件
     */
    @Override
    public boolean onActivityDestroyed()
    {
        // Returns false so the destroy event is not reported as handled here.
        releaseViews();
        return false;
    }

    @Override
    public boolean onActivityResumed()
    {
        // Immersive mode is applied again on each resume, as in the constructor.
        SystemUI.enterImmersiveMode((Object) getContext());
        // Clears the operation record each time home is resumed.
        RecordOperate.clearRecord();
        long enterTime = System.currentTimeMillis();
        if (Configure.isLoggedIn())
        {
            TongJi.godpolicy.trackUserProfile(Configure.getPocoUid(), Configure.getPocoSex(), Configure.getPocoBirthday(), Configure.getPocoLocation(), Configure.getPocoPhone(),
                    Configure.getPocoRegtime(), enterTime + "", android.os.Build.MODEL);
        }

        return false;
    }

    @Override
    public void onClose()
    {
        //先重置系统UI设置
        SystemUI.resetSystemUi(getContext());

        releaseViews();

        long maxMemory = Utils.getMaxMemory(context) / 1024 / 1024;
        DebugUtils.sendDebugMessage(context, Configure.isDebugMode(), "关闭首页时 " + maxMemory + " M ");

        // Removes the listener once and nulls it, so a later onClose skips the removal.
        if(notificationListener != null)
        {
            NotificationDataUtils.getInstance().removeNotificationUpdateListener(notificationListener);
            notificationListener = null;
        }
    }

    /****************************************************************************************
     *************************************内部类*********************************************
     ****************************************************************************************/
    /**
     * 主页面轮播图的点击事件
     */
    class MainGalleryItemClickListener implements AdapterView.OnItemClickListener
    {
        /**
         * Carousel positions run one ahead of list indexes. The corrected index is clamped to the
         * list, so position 0 maps to 0, and position 6 with 5 items maps to 4.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if (resourceList != null && !resourceList.isEmpty())
            {
                //position比数据下标多1，需要减1，且要防止数据溢出
                int correctPosition = position - 1;
                if (correctPosition < 0) correctPosition = 0;
                if (correctPosition >= resourceList.size()) correctPosition = resourceList.size() - 1;
                final MainResourceInformation info = resourceList.get(correctPosition);
                if (info != null)
                {
                    // Saved so a template list opened below can return to this carousel position.
                    showPicIndex = gallery.getCenterIndex();
                    //点击活动专题图片的处理事件
                    if (info.getResourceType() == 6)
                    {
                        // Campaign entries (type 6) jump only when a click URL is present,
                        // reporting the click first.
                        String targetUrl = info.getClickUrl();
                        if (targetUrl != null)
                        {
                            StatisticsMonitor.sendClickMonitor(info.getClickMonitor());
                            ProtocolJumpAssist.handleProtocolUrl(targetUrl);
                        }
                    }
                    //点击模版专题的处理事件
                    else if (5 == info.getResourceType())
                    {
                        // Topic entries (type 5) open the topic detail by the entry id.
                        TongJi.godpolicy.trackClickById(R.string.首页_首页_主页面_打开模板专题, context);
                        TongJi.godpolicy.trackDisplayPosition(info.getId(), (String) null, getContext());
                        MainActivity.instance.showSpecialSubjectDetail(info.getId());
                    }
                    //点击模版的处理事件
                    else if (4 == info.getResourceType())
                    {
                        // Template entries (type 4) need a non-empty id, which TemplateManager
                        // resolves to the template or a related one.
                        String tempId = info.getId();
                        if (!TextUtils.isEmpty(tempId))
                        {
                            TemplatePreview tema = TemplateManager.getTemplateOrRelated(tempId);
                            TongJi.trackEvent("首页/点击首页推荐模板");
                            TongJi.godpolicy.trackClickById(R.string.首页_首页_主页面_点击首页轮播大图, context);

                            if (tema != null)
                            {
                                //模板为预置模板或者已经下载下来了，直接打开；否则先进入模板页
                                final boolean avaliable = tema.getIsAssert() || (!tema.getNeedDown() && FileUtils.isFileExist(tema.getStyleJsonPath()));
                                // A template counts as ready when it is built in, or needs no
                                // download and its style JSON file exists. If it is not ready, the
                                // user goes to a list to fetch it.
                                if (!avaliable)
                                {
                                    final int theme = tema.getTheme();
                                    // Types -1 and -2 open the template list at the saved carousel
                                    // index; any other type opens the material repository.
                                    if(tema.getType() == -1 || tema.getType() == -2)
                                    {
                                        MainActivity.instance.showTemplateList(tema, theme, 0, null, false, showPicIndex);
                                    }
                                    else
                                    {
                                        MainActivity.instance.showMaterialRepo(tema, theme, 0, null, null, false);
                                    }
                                } else
                                {
                                    // A ready template is opened directly after its preview id is
                                    // reported.
                                    TongJi.godpolicy.trackDisplayPosition((String) null, tema.getPreviewId(), getContext());
                                    PageStarter.start(tema);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Gallery 显示项变化时同步页面指示点
     */
    Gallery3DView.OnItemShowChangeListener itemShowListener = new Gallery3DView.OnItemShowChangeListener()
    {
        // Guards against a null pageDot because the carousel can report after releaseViews has
        // cleared it.
        @Override
        public void onItemShown(int position)
        {
            if (pageDot != null)
            {
                pageDot.setSelection(position);
            }
        }
    };

    /**
     * 根据轮播图的滑动控制重播按钮的显示
     */
    Gallery3DView.OnReAdvBtnListener reAdvListener = new Gallery3DView.OnReAdvBtnListener()
    {
        // Pull callbacks from the carousel. A start shows the replay handle, progress sets its
        // alpha while visible, and the end hides it again as INVISIBLE, keeping its space.
        @Override
        public void onPullProgress(float progress)
        {
            if (replayLayout != null && replayLayout.getVisibility() == View.VISIBLE)
            {
                replayLayout.setAlpha(progress);
            }
        }

        @Override
        public void onPullEnd()
        {
            if (replayLayout != null && replayLayout.getVisibility() == View.VISIBLE)
            {
                replayLayout.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPullStart()
        {
            if (replayLayout != null && replayLayout.getVisibility() != View.VISIBLE)
            {
                replayLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 重播广告页的回调，收到4134时滑出广告页
     */
    AdvertiseListener advertiseListener = new AdvertiseListener()
    {
        @Override
        public void onScaleChanged(float mScale)
        {
        }

        @Override
        public void onAdEvent(int what)
        {
            // 4134 is the same code passed to adView.show; any other event is ignored.
            if (what == 4134)
            {
                slideAdOut();
            }
        }
    };

    /**
     * Drag handler for the replay handle: the ad view follows the finger at half speed, and
     * release either finishes or undoes the slide.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        float downX = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    // A new gesture resets moveX, so the release test and the animations see only
                    // this drag.
                    downX = event.getX();
                    moveX = 0;
                    break;
                case MotionEvent.ACTION_UP:
                    // A drag longer than a third of screen width completes the slide. Example:
                    // width 1080 needs moveX over 360.
                    if (moveX > Utils.getScreenWidth() / 3)
                    {
                        slideAdFinish();
                    } else
                    {
                        slideAdBack();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveX = event.getX() - downX;
                    // Moves of 10 px or less are ignored, so a tap does not nudge the ad.
                    if (Math.abs(moveX) > 10)
                    {
                        adView.setTranslationX(slideOriginX + moveX / 2);
                    }
                    break;
            }
            // Returns false so the view's own touch handling still runs and the click listener can
            // fire on a tap.
            return false;
        }
    };


}
