/*
 * Builds the circle home page as a framework page: a cover header, a pull-to-refresh body with
 * circle details, and a tab pager holding a note list page and an activity page, plus a join bar
 * and a post-thread panel. Loading starts in getCircleId or setParams, which set circleId and then
 * start background reads of cached drafts, the circle info with its first note page, and the
 * newest sending draft. Worker threads hand their results to the main-thread handler, either as
 * what-coded messages or as posted Runnables. The flags pageIndex, refreshRequested,
 * pendingCacheLoad, refreshCache and removingPlaceholder control how server notes and locally
 * cached draft placeholders are merged at the head of the note adapter's list. A global event
 * listener, registered in initialize and removed in onClose, applies posting progress, join or
 * quit, and edits to name, summary, icon and cover.
 */
package com.velrivex.common.circle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;
import cn.garmevio.utils.MyBitmapFactoryV2;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.AnnouncementDialog;
import com.velrivex.ctrls.LoadMoreRecyclerView;
import com.velrivex.ctrls.PlatformGuideBeautyDialog;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子首页
 */
public class CircleInfoAndThreadListV170 extends BasePage {
    /**
     * Message codes that dispatchDraft and getCacheReleaseInfo put in Message.what. The handler's
     * switch matches the literal values 8 to 12, so renumbering a constant means changing the
     * matching case as well.
     */
    private static final int MSG_CURRENT_RELEASE = 8;
    private static final int MSG_FIRST_IN_CIRCLE = 9;
    private static final int MSG_RELEASE_THREAD = 10;
    private static final int MSG_CANCEL_THREAD = 11;
    private static final int MSG_CACHE_LIST = 12;
    private static final int MATCH_PARENT = RelativeLayout.LayoutParams.MATCH_PARENT;
    private static final int WRAP_CONTENT = RelativeLayout.LayoutParams.WRAP_CONTENT;
    /**
     * Sent as page_size with each request. setNoteData stops paging once a page comes back shorter
     * than this; for example, 7 notes when 10 were requested marks the list as having no more
     * pages.
     */
    private final static int DEFAULT_PAGE_SIZE = 10;
    private Context context;
    private PageDataInfo.CircleChatInfo chatInfo;
    private boolean loaded = false;
    /**
     * Membership flag as a string: "1" means joined and "0" means not joined. The join bar starts
     * a join request only while it is "0", and posting (when appType is 1) is allowed only while
     * it is "1".
     */
    private String joinState = "0";
    /**
     * Set together with pageIndex = 1 by every refresh path. setNoteData consumes it once: it
     * clears the adapter list and arms pendingCacheLoad before the new first page is applied.
     */
    private boolean refreshRequested = false;
    /**
     * Armed when a refresh clears the list. After the next non-empty page has been applied,
     * setNoteData reloads the cached drafts with refreshCache false, so their placeholders are
     * inserted again above the fresh server notes.
     */
    private boolean pendingCacheLoad = false;
    private int currentTab = 0;
    /**
     * Page number that getCircleInfo requests next; it starts at 1. setNoteData replaces the list
     * when it is 1, appends when it is greater, and increments it after every non-empty page.
     */
    private int pageIndex = 1;
    /**
     * Lets setFirstInCircleInfo show draft thumbnails only the first time; it flips from false to
     * true after they are set.
     */
    private boolean progressImageShown = false;
    private boolean joined = false;
    private List<View> pageViews = new ArrayList<>();
    private String joinedText = "你已加入";
    private String notJoinedText = "尚未加入";

    private int checkDotRes = R.drawable.circle_infomation_check_dot;
    private int uncheckDotRes = R.drawable.circle_infomation_uncheck_dot;
    private int status = 0;
    /**
     * Stays -1 until setCircleInfo stores the server role. The management button works only when
     * this is at least 0, a value of 1 selects the creator guide, and a quit event resets it to 0.
     */
    private int memberRole = -1;//1：圈主
    private boolean hasSummary = false;
    private boolean hasShop = false;//是否是商家
    /**
     * Chooses which help flag a guide tap records: "0x0001" records guideKeyMain, and any other
     * value records guideKeyJoin or guideKeyChat, depending on which guide image was tapped.
     */
    private String guideKey = "";
    private String guideKeyMain = "0x0001";//圈子首页引导
    private String guideKeyJoin = "0x002";//加入圈子引导
    private String guideKeyChat = "0x003";//群聊已开启引导
    /**
     * Set on the dispatchDraft worker thread once a draft has been deleted. setCancleThreadInfo
     * reads it to tell a first cancel request, which still has to delete the draft, apart from the
     * follow-up lookup, which only displays the next draft.
     */
    private boolean threadPosting = false;//帖子有在发送状态
    /**
     * When true, showCacheList first drops cacheList.size() - 1 entries from the head of the note
     * list, on the assumption that one fewer placeholder is already shown there, and then inserts
     * the full cached list.
     */
    private boolean refreshCache = true;//刷新本地帖子缓存
    /**
     * Set when a draft is cancelled. The next showCacheList removes cacheList.size() + 1 head
     * entries (the remaining placeholders plus the cancelled one), or only the single head entry
     * when no drafts remain.
     */
    private boolean removingPlaceholder = false;

    /**
     * getCacheReleaseInfo starts its database read only while this is false.
     */
    private boolean cacheLoaded = false;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the page. For the four draft codes, message.obj holds the newest matching draft
     * or null and is passed through CirclePageModel.loadDraftData before the matching setter. For
     * MSG_CACHE_LIST, obj is the whole draft list. onClose removes everything still queued.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 8:
                    setCurrenReleaseInfo(CirclePageModel.loadDraftData((CircleInfo.DraftsInfo) message.obj));
                    break;
                case 9:
                    setFirstInCircleInfo(CirclePageModel.loadDraftData((CircleInfo.DraftsInfo) message.obj));
                    break;
                case 10:
                    setReleaseThreadInfo(CirclePageModel.loadDraftData((CircleInfo.DraftsInfo) message.obj));
                    break;
                case 11:
                    setCancleThreadInfo(CirclePageModel.loadDraftData((CircleInfo.DraftsInfo) message.obj));
                    break;
                case 12:
                    showCacheList((ArrayList<CircleInfo.DraftsInfo>) message.obj);
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after the callback.
            return false;
        }
    });

    /**
     * Global bus listener that branches on the event id. Most checks are independent ifs. From
     * MODIFY_CIRCLE_COVER onward they form one else-if chain, so the chat and
     * RELEASE_ADD_THREAD_LIST branches are reached only when the id is not MODIFY_CIRCLE_COVER.
     */
    private Event.OnEventListener eventListener = new Event.OnEventListener() {
        @Override
        public void onEvent(EventId id, Object[] param) {
            // After a post completes, dispatchDraft deletes that draft and looks up the next
            // sending one for the progress bar, and a page-1 reload with refreshRequested rebuilds
            // the note list.
            if (id == EventId.REFRESH_CIRCLE_NOTE_LIST) {//发帖后刷新
                CircleInfo.DraftsInfo info = (CircleInfo.DraftsInfo) param[0];
                dispatchDraft(MSG_CURRENT_RELEASE, info);
                pageIndex = 1;
                refreshRequested = true;
                getCircleInfo();
            }
            if (id == EventId.DELETE_NOTE_REFRESH_NOTE_LIST) {//删除帖子
                String creatUrl = (String) param[0];
                removeItem(creatUrl);
            }
            if (id == EventId.THREAD_SEND_LOADING) {//发帖进度
                CircleInfo.DraftsInfo info = (CircleInfo.DraftsInfo) param[1];
                // Compares by object identity with the manager's last draft, so progress from any
                // other draft in the queue does not drive the bar.
                if (info == ThreadReleaseManager.getInstance().getLastDraft()) {
                    visibleProgress((Integer) param[0], info);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
            if (id == EventId.THREAD_SEND_FINISH_FAIL) {
                CircleInfo.DraftsInfo info = (CircleInfo.DraftsInfo) param[0];
                if (info == ThreadReleaseManager.getInstance().getLastDraft()) {
                    releaseResult(info);
                }
            }
            // A pin change reloads from page 1 and clears the list, just as pull-to-refresh does.
            if (id == EventId.CIRCLE_SET_TOP_REFRESH) {//接收圈子首页置顶（顶）
                pageIndex = 1;
                refreshRequested = true;
                getCircleInfo();

            }
            // Applies the same view changes as a successful setJionData. On tab 1 the panel stays
            // out of view, but panelHidden is set to false so that animatePanel slides it in when
            // the user returns to tab 0.
            if (id == EventId.JOIN_REFRESH_CIRCLE) {
                joinState = "1";
                joinBar.setVisibility(View.GONE);
                notePage.setBottomVisibility(true);
                joined = true;
                userStateText.setText(joinedText);
                if (currentTab == 0) {
                    joinPanel.setVisibility(View.VISIBLE);
                } else if (currentTab == 1) {
                    panelHidden = false;
                }

            }
            // Reverses the join state, hides the post panel and shows the join bar again. Setting
            // memberRole to 0 keeps the management button usable, because that button needs a role
            // of at least 0.
            if (id == EventId.QUIT_REFRESH_CIRCLE) {
                joinState = "0";
                joinBar.setVisibility(View.VISIBLE);
                joinPanel.setVisibility(View.GONE);
                notePage.setBottomVisibility(false);
                joined = false;
                userStateText.setText(notJoinedText);
                memberRole = 0;
            }
            if (id == EventId.MODIFY_CIRCLE_NAME) {
                // Trims the new name and applies it only if something is left, so a name made only
                // of spaces leaves the current title unchanged.
                String name = ((String) param[0]).trim();
                if (name != null && name.length() > 0) {
                    circleNameText.setText(name);
                }
            }
            if (id == EventId.REFRESH_CIRCLE_SUMMARY) {//更新圈子简介
                // A summary made only of spaces after trimming is ignored. Otherwise hasSummary is
                // set and the text is shown.
                String summary = ((String) param[0]).trim();
                if (summary != null && summary.length() > 0) {
                    hasSummary = true;
                    if (!TextUtils.isEmpty(summary)) {
                        summaryText.setText(summary);
                        summaryText.setVisibility(VISIBLE);
                    } else {
                        summaryText.setVisibility(GONE);
                    }
                }
            }
            if (id == EventId.MODIFY_CIRCLE_ICON) {
                String url = (String) param[0];
                if (!TextUtils.isEmpty(url)) {
                    // The image is decoded from the given url here, on the thread that delivered
                    // the event, and the icon is replaced only if decoding returns a bitmap.
                    Bitmap icon = MyBitmapFactoryV2.decodeBitmap(getContext(), url, 0, -1.0F,
                            -1, -1);
                    if (icon != null) {
                        circleBigIcon.setImageBitmap(icon);
                    }
                }
            }
            if (id == EventId.MODIFY_CIRCLE_COVER) {
                String url = (String) param[0];
                if (!TextUtils.isEmpty(url)) {
                    Bitmap cover = MyBitmapFactoryV2.decodeBitmap(getContext(), url, 0, -1.0F,
                            -1, -1);
                    if (cover != null) {
                        // The decoded cover fills two places: a version blurred with radius 30
                        // becomes the title bar background, and the sharp image fills the header.
                        // The half-transparent black coverMask is made visible to darken the
                        // header.
                        Bitmap blurCover = BitmapUtil.blurBitmap(cover, 30, Integer.MIN_VALUE);
                        blurBg.setImageBitmap(blurCover);
                        coverImage.setImageBitmap(cover);
                        coverMask.setVisibility(View.VISIBLE);
                    }
                }
            } else if (id == EventId.REQ_QUIT_CIRCLE_CHAT) {
                chatInfo.chatType = 2;
                chatInfo.memberCount = 1;
            } else if (id == EventId.REQ_REMOVE_CIRCLE_CHAT) {
                chatInfo.chatId = "";
            } else if (id == EventId.RELEASE_ADD_THREAD_LIST) {
                refreshCache = true;
                getCacheReleaseInfo();
            }
        }
    };

    private ListViewImgLoader imageLoader;
    private PullRefreshLayout refreshLayout;
    private LinearLayout infoLayout;
    private TextView titleText;
    private ImageView circleBigIcon, releaseGuideImage, guideImage, blurBg, shopIconBg, backButton, addThreadButton,
            homeButton, joinBarBg, coverImage, coverMask;

    private TextView announcementTitle;
    private TextView userStateText, memberNumText, articleNumText, circleNameText,
            summaryText, postThreadText, emptyNoteText, creatorNameText;

    private LinearLayout joinPanel, postThreadButton, creatorLayout;
    private RelativeLayout announcementView, shopIconLayout, joinBar;
    private TextView announcementContent;
    private CircleProgressBar progressBar;
    private FrameLayout iconFrame;
    private ProgressDialog progressDialog;
    private SinglePageViewPager viewPager;
    private MyViewPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    CircleInfo.CircleInfoAndList circleData = null;
    private int circleId;
    private NotePage notePage;
    private ActivityPage activityPage;
    private CircleNoteRecycleViewAdapter noteAdapter;
    private FrameLayout headDetailView, headerLayout;
    private ToolBarItemView threadTabItem, activityTabItem;
    private CustomCoordinatorLayout coordinatorLayout;
    private CustomAppBarLayout appBarLayout;

    public CircleInfoAndThreadListV170(Context context) {
        super(context);
        initialize(context);
    }

    public CircleInfoAndThreadListV170(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CircleInfoAndThreadListV170(Context context, AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * All three constructors end here. This registers the page view, prepares a cancelable wait
     * dialog and the image loader, builds the views, registers the global listener and hides the
     * keyboard. The context must be an Activity, because it is cast for hideInput.
     */
    public void initialize(Context context) {
        this.context = context;
        TongJi.trackEventById(R.integer.圈子首页_圈子主页);
        progressDialog = new ProgressDialog(context);
        progressDialog.setIcon(R.drawable.progressbar_anim_dark);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(context.getString(R.string.please_wait));
        imageLoader = new ListViewImgLoader();
        // The loader's memory cache is given a capacity of 1024 * 1024 = 1048576.
        imageLoader.setMemoryCacheSize(1024 * 1024);
        initView(context);
        Event.addListener(eventListener);
        Utils.hideInput((Activity) context);
    }

    /**
     * Toggled by AnimationListener at the end of every panel slide, and read by animatePanel to
     * choose a direction. While joined it starts true with the panel visible on tab 0. A slide
     * down to tab 1 leaves it false with the panel gone, and a slide back up sets it true again.
     */
    private boolean panelHidden = true;

    /**
     * Builds the view tree in drawing order: the cover header first, then a RelativeLayout holding
     * the note column (pull refresh plus join bar) and the post panel, then the inflated title
     * bar, then the floating guide image. Children added later draw above earlier ones, so the
     * title bar sits over the scrolling content.
     */
    public void initView(Context context) {
        setBackgroundColor(0xfff0f0f0);
        RelativeLayout.LayoutParams params;

        // The header height of getRealPixel(384) is also the base height that onPull adds the pull
        // distance to.
        params = new RelativeLayout.LayoutParams(MATCH_PARENT, Utils.getRealPixel(384));

        headerLayout = new FrameLayout(context);
        headerLayout.setLayoutParams(params);
        addView(headerLayout);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverImage.setBackgroundColor(0xffe1e1e1);
        headerLayout.addView(coverImage, lp);

        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        coverMask = new ImageView(context);
        coverMask.setBackgroundColor(0x80000000);
        coverMask.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverMask.setVisibility(View.INVISIBLE);
        headerLayout.addView(coverMask, lp2);

        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        addView(relativeLayout);

        params = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        LinearLayout noteLayout = new LinearLayout(context);
        // 0xffffff has a zero alpha byte, so this background is fully transparent and the cover
        // header behind it shows through.
        noteLayout.setBackgroundColor(0xffffff);
        noteLayout.setOrientation(LinearLayout.VERTICAL);
        noteLayout.setLayoutParams(params);
        relativeLayout.addView(noteLayout);

        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        // A weight of 1 lets the refresh layout take all the height left over after the join bar,
        // which is added to the same column later.
        lp3.weight = 1;
        refreshLayout = new PullRefreshLayout(context);
        refreshLayout.setLoadColor(0xffffffff);
        noteLayout.addView(refreshLayout, lp3);

        params = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // Inflated with a null parent, so its layout params have to be set by hand before it is
        // added.
        FrameLayout noteBar = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.circle_info_and_note_bar_new, null);
        noteBar.setLayoutParams(params);
        addView(noteBar);

        lp3 = new LinearLayout.LayoutParams(MATCH_PARENT,
                (int) (getResources().getDimension(R.dimen.custom_titlebar_height)));
        FrameLayout acLayout = (FrameLayout) noteBar.findViewById(R.id.note_acbar_new);
        acLayout.setLayoutParams(lp3);
        backButton = (ImageView) noteBar.findViewById(R.id.circle_info_back_new);
        guideImage = (ImageView) noteBar.findViewById(R.id.circle_info_guide_layout);
        backButton.setOnClickListener(clickListener);
        guideImage.setOnClickListener(clickListener);
        addThreadButton = (ImageView) noteBar.findViewById(R.id.circle_add_thread_iv_new);
        addThreadButton.setOnClickListener(clickListener);

        homeButton = (ImageView) noteBar.findViewById(R.id.home);
        homeButton.setOnClickListener(clickListener);

        titleText = (TextView) noteBar.findViewById(R.id.circle_info_title_new);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleText.getPaint().setFakeBoldText(true);
        blurBg = (ImageView) noteBar.findViewById(R.id.circle_note_bg_new);

        //Info
        infoLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.circle_detail_infomation170, null);
        // The zero alpha byte makes this background transparent as well.
        infoLayout.setBackgroundColor(0xf0f0f0);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params2.weight = 1;
        refreshLayout.addView(infoLayout, params2);
        userStateText = (TextView) this.infoLayout.findViewById(R.id.user_state);
        memberNumText = (TextView) this.infoLayout.findViewById(R.id.member_num_tv);
        articleNumText = (TextView) this.infoLayout.findViewById(R.id.article_num_tv);
        circleNameText = (TextView) this.infoLayout.findViewById(R.id.circle_detail_circlename);
        creatorNameText = (TextView) this.infoLayout.findViewById(R.id.circle_creater);
        creatorIcon = (ImageView) this.infoLayout.findViewById(R.id.creator_icon);
        creatorLayout = (LinearLayout) this.infoLayout.findViewById(R.id.creator_layout);
        summaryText = (TextView) this.infoLayout.findViewById(R.id.circle_summary);

        iconFrame = (FrameLayout) this.infoLayout.findViewById(R.id.circle_icon_frame);
        shopIconLayout = (RelativeLayout) this.infoLayout.findViewById(R.id.circle_shop_icon);
        shopIconBg = (ImageView) this.infoLayout.findViewById(R.id.circle_shop_icon_bg);
        circleBigIcon = (ImageView) this.infoLayout.findViewById(R.id.circle_big_icon);
        tabLayout = (TabLayout) this.infoLayout.findViewById(R.id.toolbar_tab);
        viewPager = (SinglePageViewPager) infoLayout.findViewById(R.id.viewpager_circle_detail_information);
        headDetailView = (FrameLayout) this.infoLayout.findViewById(R.id.circle_info_detail_head);
        appBarLayout = (CustomAppBarLayout) this.infoLayout.findViewById(R.id.layout_appbar);
        progressBar = (CircleProgressBar) this.infoLayout.findViewById(R.id.actionbarprogress);
        coordinatorLayout = (CustomCoordinatorLayout) infoLayout.findViewById(R.id.layout_coordinator);
        // The offset listener scrolls the header, fades the title bar and gates pull-to-refresh;
        // see appBarLayoutOnScrollListener.
        appBarLayout.addOnOffsetChangedListener(new appBarLayoutOnScrollListener());
        progressBar.setVisibility(View.GONE);

        Utils.modifyImageColor(context, shopIconBg);

        circleNameText.getPaint().setFakeBoldText(true);
        circleBigIcon.setOnClickListener(clickListener);
        creatorLayout.setOnClickListener(clickListener);
        circleNameText.setOnClickListener(clickListener);

        noteAdapter = new CircleNoteRecycleViewAdapter(context, new ArrayList<>());
        //note
        loadPids(context);
        // loadPids must already have filled pageViews, note page at index 0 and activity page at
        // index 1. Those indexes are the values that currentTab and onPageSelected test.
        pagerAdapter = new MyViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates the tabs from the adapter, so initTabs, which reads
        // getTabAt(0) and getTabAt(1), has to run after it.
        tabLayout.setupWithViewPager(viewPager);
        // Swiping stays off until setCircleInfo reports hasActivity equal to 1.
        viewPager.setNotToScroll(true);

        initTabs(context);

        //notice
        announcementView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.
                announcement_layout, null);
        announcementTitle = (TextView) announcementView.findViewById(R.id.announcement_title);
        announcementContent = (TextView) announcementView.findViewById(R.id.announcement_content);
        announcementView.setOnClickListener(clickListener);

        //default
        RelativeLayout noNoteView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.circle_note_default_tv, null);
        RelativeLayout.LayoutParams noNoteParams = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        // The empty-list message is placed inside the note page and stays hidden until a load or
        // removal leaves no notes.
        notePage.addView(noNoteView, noNoteParams);
        emptyNoteText = (TextView) noNoteView.findViewById(R.id.circle_note_default_tv);
        // Top padding of getRealPixel(280) pushes the message down so it appears below the header
        // area.
        emptyNoteText.setPadding(0, Utils.getRealPixel(280), 0, 0);
        emptyNoteText.setVisibility(GONE);

        //define panel
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(MATCH_PARENT, Utils.getRealPixelByWidth(98));
        joinBar = new RelativeLayout(context);
        // Hidden until setCircleInfo or a quit event reports that the user is not a member.
        joinBar.setVisibility(View.GONE);
        noteLayout.addView(joinBar, params3);
        joinBar.setOnClickListener(clickListener);

        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        joinBarBg = new ImageView(context);
        joinBarBg.setBackgroundColor(0xff96a8d0);
        joinBar.addView(joinBarBg, params4);

        RelativeLayout.LayoutParams p5 = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        LinearLayout jionBarLayout = new LinearLayout(context);
        jionBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        jionBarLayout.setGravity(Gravity.CENTER);
        joinBar.addView(jionBarLayout, p5);

        LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params6.gravity = Gravity.CENTER_VERTICAL;

        ImageView jionImage = new ImageView(context);
        jionImage.setImageResource(R.drawable.circle_info_jion_selector);
        jionBarLayout.addView(jionImage, params6);

        LinearLayout.LayoutParams p7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p7.gravity = Gravity.CENTER_VERTICAL;
        p7.leftMargin = Utils.getRealPixelByWidth(20);
        TextView jianTv = new TextView(context);
        jianTv.setText(context.getString(R.string.join_circle));
        jianTv.setTextColor(getResources().getColorStateList(R.color.circle_infomation_modify));
        jianTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        jionBarLayout.addView(jianTv, p7);

        RelativeLayout.LayoutParams p8 = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        p8.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        joinPanel = new LinearLayout(context);
        joinPanel.setOrientation(LinearLayout.VERTICAL);
        joinPanel.setGravity(Gravity.CENTER);
        joinPanel.setBackgroundColor(0xffffffff);
        // Shown only once membership is known; see setCircleInfo, setJionData and the join event.
        joinPanel.setVisibility(GONE);
        relativeLayout.addView(joinPanel, p8);

        LinearLayout.LayoutParams p01 = new LinearLayout.LayoutParams(MATCH_PARENT, 1);
        View line = new View(context);
        line.setBackgroundColor(0xfff0f0f0);
        joinPanel.addView(line, p01);

        LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        postThreadButton = new LinearLayout(context);
        postThreadButton.setOrientation(LinearLayout.HORIZONTAL);
        postThreadButton.setGravity(Gravity.CENTER_HORIZONTAL);
        postThreadButton.setOnTouchListener(Utils.getAlphaTouchListener());
        postThreadButton.setOnClickListener(clickListener);
        postThreadButton.setClickable(true);
        joinPanel.addView(postThreadButton, params0);

        LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params7.gravity = Gravity.CENTER_VERTICAL;
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.post_page_reply_post_btn_nromal);
        Utils.modifyImageColor(context, icon);
        postThreadButton.addView(icon, params7);

        LinearLayout.LayoutParams params8 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params8.gravity = Gravity.CENTER_VERTICAL;
        postThreadText = new TextView(context);
        postThreadText.setText(context.getString(R.string.post_thread));
        postThreadText.setTextColor(0xff96a8d0);
        postThreadText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        postThreadButton.addView(postThreadText, params8);

        RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        params9.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params9.bottomMargin = Utils.getRealPixel(110);
        params9.leftMargin = Utils.getRealPixel(61);
        releaseGuideImage = new ImageView(context);
        releaseGuideImage.setVisibility(View.GONE);
        releaseGuideImage.setImageResource(R.drawable.circle_release_thread_guide);
        releaseGuideImage.setOnClickListener(clickListener);
        addView(releaseGuideImage, params9);
        // Called last, because it recolors views created above.
        applyThemeColor();
    }


    /**
     * When appType is not 1 and a nonzero main color is configured, that color replaces the
     * default blue on the join bar, the post text and the refresh indicator. An appType of 2 also
     * hides the home button.
     */
    private void applyThemeColor() {
        if (Community.appType != 1) {
            if (Utils.getAppMainColor() != 0) {
                joinBarBg.setBackgroundColor(Utils.getAppMainColor());
                postThreadText.setTextColor(Utils.getAppMainColor());
                refreshLayout.setLoadColor(Utils.getAppMainColor());
            }
        }
        if (Community.appType == 2) {
            homeButton.setVisibility(GONE);
        }
    }

    private void setCoordinatorLayoutNotToScroll(boolean status) {
    }

    /**
     * Creates the two pager pages in tab order. The note page gets the shared note adapter, and
     * the activity page gets the pull layout so it can stop the refresh itself.
     */
    private void loadPids(Context context) {
        notePage = new NotePage(context);
        notePage.setAdapter(noteAdapter);
        pageViews.add(notePage);

        activityPage = new ActivityPage(context);
        activityPage.setPullDownRefreshLayout(refreshLayout);
        pageViews.add(activityPage);
    }

    /**
     * Picks the selected tab color: the app main color when appType is not 1 and that color is
     * nonzero, otherwise 0xff809fd8; unselected tabs are grey. Custom tab views replace the
     * default text, so each one is given the TabLayout's ColorStateList so that its selected state
     * still changes color.
     */
    private void initTabs(Context context) {
        if (Community.appType != 1)
            if (Utils.getAppMainColor() != 0) {
                //给tabLayout设置主色调
                tabLayout.setTabTextColors(0xff808080, Utils.getAppMainColor());
                tabLayout.setSelectedTabIndicatorColor(Utils.getAppMainColor());
            } else {
                tabLayout.setTabTextColors(0xff808080, 0xff809fd8);
            }
        else tabLayout.setTabTextColors(0xff808080, 0xff809fd8);
        // Both tabs get the same list; the first reads it again from tabLayout and the second uses
        // this saved copy.
        ColorStateList colorStateList = tabLayout.getTabTextColors();
        TabLayout.Tab tab1 = tabLayout.getTabAt(0);
        TabLayout.Tab tab2 = tabLayout.getTabAt(1);
        if (tab1 != null) {
            threadTabItem = new ToolBarItemView(context);
            threadTabItem.setTabText(context.getString(R.string.thread));
            threadTabItem.setTabTextColor(tabLayout.getTabTextColors());
            tab1.setCustomView(threadTabItem);
        }
        if (tab2 != null) {
            activityTabItem = new ToolBarItemView(context);
            activityTabItem.setTabText(context.getString(R.string.activity));
            activityTabItem.setTabTextColor(colorStateList);
            tab2.setCustomView(activityTabItem);
        }
        // Posted so the tab strip has been laid out before its children are resized. Any
        // reflection failure is caught and only printed.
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

    /**
     * Reads TabLayout's private mTabStrip field through reflection and gives every tab child width
     * 0 with weight 1, so the tabs share the width equally, with side margins converted from dp
     * using the system display metrics. At density 2.0, for example, 50 dp becomes 100 px on each
     * side, which narrows the indicator under each tab.
     */
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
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
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip,
                Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip,
                Resources.getSystem().getDisplayMetrics());
        // Each child's padding is cleared, so the tab width comes only from the weight and the
        // margins.
        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * Runs on a new thread. For MSG_CURRENT_RELEASE or MSG_CANCEL_THREAD with a draft given, it
     * removes the draft from the release manager and the draft database and sets threadPosting; a
     * cancel also sets removingPlaceholder and reloads the cache. In every case it then reads this
     * circle's drafts in state "1" and posts the last one, or null, to the handler under the same
     * code.
     */
    private void dispatchDraft(final int what, final CircleInfo.DraftsInfo draft) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (what == MSG_CURRENT_RELEASE || what == MSG_CANCEL_THREAD) {
                    if (draft != null) {
                        threadPosting = true;
                        ThreadReleaseManager.getInstance().removeDraft(draft.draftId);
                        DraftsDatabaseHelper.deleteDraftsByTag(draft.draftId, DraftsDatabaseHelper.DEFAULT_DB_DIR);
                        if (what == MSG_CANCEL_THREAD) {
                            removingPlaceholder = true;
                            getCacheReleaseInfo();
                        }
                    }
                }
                // circleId + "" turns the id into the string the database helper takes, and "1" is
                // the state filter; both values are the same ones getCacheReleaseInfo uses.
                ArrayList<CircleInfo.DraftsInfo> dataList = DraftsDatabaseHelper.getDraftsByCircleAndState(DraftsDatabaseHelper.DEFAULT_DB_DIR, circleId + "", "1");
                CircleInfo.DraftsInfo gotData = null;
                // The last list element is the draft reported, so with 3 matching drafts the one
                // at index 2 is sent; an empty or null list sends null.
                if (dataList != null && dataList.size() > 0) {
                    int dataNum = dataList.size();
                    gotData = dataList.get(dataNum - 1);
                }
                Message message = new Message();
                message.what = what;
                message.obj = gotData;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 显示当前发送中帖子的进度
     */
    public void setCurrenReleaseInfo(CircleInfo.DraftsInfo dataInfo) {
        // Handler target for MSG_CURRENT_RELEASE. showImages = 1 makes the next progress update
        // redraw the thumbnails. A nonzero sendState goes to releaseResult to show the error, zero
        // shows live progress, and a null draft collapses and hides the bar.
        if (dataInfo != null) {
            dataInfo.showImages = 1;
            if (dataInfo.sendState != 0) {
                releaseResult(dataInfo);
            } else {
                visibleProgress(dataInfo.progress, dataInfo);
                progressBar.setVisibility(VISIBLE);
            }
        } else {
            progressBar.setGoneLayout();
            progressBar.setVisibility(View.GONE);
        }
        setCoordinatorLayoutNotToScroll(false);
    }

    /**
     * Reads this circle's drafts in state "1" on a worker thread and hands the list to
     * showCacheList through MSG_CACHE_LIST.
     */
    private void getCacheReleaseInfo() {
        if (!cacheLoaded) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<CircleInfo.DraftsInfo> dataList = DraftsDatabaseHelper.getDraftsByCircleAndState(DraftsDatabaseHelper.DEFAULT_DB_DIR, circleId + "", "1");
                    Message message = new Message();
                    message.what = MSG_CACHE_LIST;
                    message.obj = dataList;
                    handler.sendMessage(message);
                }
            }).start();
        }
    }

    /**
     * Turns each cached draft into a placeholder note authored by the current user, with zero
     * counts and images parsed from imagesData. Before inserting, it removes earlier placeholders
     * from the list head as refreshCache or removingPlaceholder require, then puts the new ones at
     * index 0, keeping their cached order above the server notes.
     */
    private void showCacheList(ArrayList<CircleInfo.DraftsInfo> cacheList) {
        if (cacheList != null && cacheList.size() > 0) {
            setCoordinatorLayoutNotToScroll(false);
            List<CircleInfo.CircleNoteInfo> myList = new ArrayList<>();
            for (CircleInfo.DraftsInfo item : cacheList) {
                CircleInfo.CircleNoteInfo cacheNote = new CircleInfo.CircleNoteInfo();
                myList.add(cacheNote);
                cacheNote.quanId = item.quanId;
                cacheNote.title = item.title;
                cacheNote.nickname = Configure.getNick();
                cacheNote.avatar = Configure.getIcon();
                cacheNote.sex = "男";
                cacheNote.time = "2017.02.03";
                cacheNote.content = item.content;
                cacheNote.tags = item.tags;
                cacheNote.likeCount = "0";
                cacheNote.commentCount = "0";
                cacheNote.shareCount = "0";
                cacheNote.images = CirclePageModel.parseImageList(item.imagesData);
            }
            emptyNoteText.setVisibility(GONE);
            if (refreshCache) {
                // Example: 3 cached drafts with refreshCache true removes 2 head entries, the
                // placeholders from the earlier pass, before 3 are inserted. With a single draft,
                // removeNum is 0 and nothing is removed.
                int removeNum = cacheList.size() - 1;
                if (removeNum > 0) {
                    for (int i = 0; i < removeNum; i++) {
                        noteAdapter.circleNotes.remove(0);
                    }
                }
            }
            // Example after a cancel: 2 drafts remain, so 3 head entries are removed (the 2 old
            // placeholders plus the cancelled one) before the 2 are inserted again.
            if (removingPlaceholder) {
                removingPlaceholder = false;
                int removeNum = cacheList.size() + 1;
                if (removeNum > 0) {
                    for (int i = 0; i < removeNum; i++) {
                        noteAdapter.circleNotes.remove(0);
                    }
                }
            }
            // Inserting at index 0 keeps the drafts above every server note, whichever page has
            // loaded.
            noteAdapter.circleNotes.addAll(0, myList);
            notePage.getRecyleView().getAdapter().notifyDataSetChanged();

        } else {
            // With no cached drafts left, a cancel only removes the single placeholder at the
            // head. If that empties the list, the empty-state text appears and the load-more
            // footer is hidden.
            if (removingPlaceholder && noteAdapter.circleNotes != null && noteAdapter.circleNotes.size() > 0) {
                removingPlaceholder = false;
                noteAdapter.circleNotes.remove(0);
                notePage.getRecyleView().getAdapter().notifyDataSetChanged();
                if (noteAdapter.circleNotes.size() <= 0) {
                    emptyNoteText.setVisibility(View.VISIBLE);
                    setCoordinatorLayoutNotToScroll(true);
                    notePage.getRecyleView().setLoadTexGone();
                }
            }
        }
    }

    /**
     * Draws upload progress only for a draft of the circle on screen: circleId must be positive
     * and quanId, parsed as an integer, must equal it; Integer.valueOf throws on a non-numeric
     * quanId.
     */
    public void visibleProgress(int newProgress, CircleInfo.DraftsInfo info) {
        if (circleId > 0 && info != null && Integer.valueOf(info.quanId).intValue() == circleId) {
            progressBar.showUploadProgress(newProgress, info.content, info.uploadTip, info.uploadType);
            // Thumbnails are drawn once per showImages = 1 request and never for resent drafts.
            // Clearing showImages afterwards means later progress ticks change only the numbers.
            if (info.showImages == 1 && info.resend != 1) {
                String[] imgs = null;
                if (info.photoInfo != null && info.photoInfo.photos != null && info.photoInfo.photos.size() > 0) {
                    progressBar.setShowPhotoNum(info.photoCount > 0 ? info.photoInfo.photos.size() : 0);
                    // At most 3 thumbnail paths are passed on. With 5 photos, for example, 3 paths
                    // are used, while the photo count shown is 5 when photoCount is positive and 0
                    // otherwise.
                    int num = Math.min(3, info.photoInfo.photos.size());
                    imgs = new String[num];
                    for (int i = 0; i < num; i++) {
                        imgs[i] = info.photoInfo.photos.get(i).path;
                    }
                }
                setProgressImage(imgs);
                info.showImages = 0;
            }
        }
    }

    /**
     * A null or empty array shows the default image in place of thumbnails.
     */
    private void setProgressImage(String[] imgs) {
        if (imgs != null && imgs.length > 0) {
            progressBar.setImageVisi();
            progressBar.setProgressImage(imgs);
        } else {
            progressBar.setImageDefault();
        }
    }

    /**
     * Same drawing as visibleProgress, but only for a finished send (sendState nonzero) of this
     * circle, and it ends by showing the draft's error message.
     */
    public void releaseResult(CircleInfo.DraftsInfo info) {
        if (circleId > 0 && info != null && info.sendState != 0 && Integer.valueOf(info.quanId).intValue() == circleId) {
            progressBar.showUploadProgress(info.progress, info.content, info.uploadTip, info.uploadType);
            if (info.showImages == 1 && info.resend != 1) {
                String[] imgs = null;
                if (info.photoInfo != null && info.photoInfo.photos != null && info.photoInfo.photos.size() > 0) {
                    progressBar.setShowPhotoNum(info.photoCount > 0 ? info.photoInfo.photos.size() : 0);
                    int num = Math.min(3, info.photoInfo.photos.size());
                    imgs = new String[num];
                    for (int i = 0; i < num; i++) {
                        imgs[i] = info.photoInfo.photos.get(i).path;
                    }
                }
                setProgressImage(imgs);
                info.showImages = 0;
            }
            // Called after the progress and thumbnails are set, so the error message appears on
            // the bar that has just been filled in.
            progressBar.showUploadError(info.errorMsg);
        }
    }

    /**
     * 第一次进入某个圈子时，在发送的帖子
     */
    private void setFirstInCircleInfo(CircleInfo.DraftsInfo draftsInfo) {
        // Handler target for MSG_FIRST_IN_CIRCLE when the page opens. Only a draft with
        // queueBottom 1 that belongs to this circle is shown, as an error bar when sendState is
        // nonzero or as a sending bar otherwise. Its thumbnails, at most 3, are set only once per
        // page.
        if (draftsInfo != null) {
            if (draftsInfo.queueBottom == 1) {
                String[] imgs = null;
                if (Integer.valueOf(draftsInfo.quanId).intValue() == circleId) {
                    if (draftsInfo.photoInfo != null && draftsInfo.photoInfo.photos != null && draftsInfo.photoInfo.photos.size() > 0) {
                        int num = Math.min(3, draftsInfo.photoInfo.photos.size());
                        imgs = new String[num];
                        for (int i = 0; i < num; i++) {
                            imgs[i] = draftsInfo.photoInfo.photos.get(i).path;
                        }
                    }
                    if (draftsInfo.sendState != 0) {
                        progressBar.showProgressError(draftsInfo.progress, draftsInfo.content, draftsInfo.errorMsg);
                        if (!progressImageShown) {
                            setProgressImage(imgs);
                            progressImageShown = !progressImageShown;
                        }
                    } else {
                        progressBar.setProgressAndContent(draftsInfo.progress, draftsInfo.content, "正在发送");
                        if (!progressImageShown) {
                            setProgressImage(imgs);
                            progressImageShown = !progressImageShown;
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes every note whose threadId, as a string, equals the given value, refreshes the list,
     * and switches to the empty state once no notes remain.
     */
    public void removeItem(String creatUrl) {
        for (int i = 0; i < noteAdapter.circleNotes.size(); i++) {
            if (creatUrl.equals(String.valueOf(noteAdapter.circleNotes.get(i).threadId))) {
                noteAdapter.circleNotes.remove(i);
            }
        }
        notePage.getRecyleView().getAdapter().notifyDataSetChanged();
        if (noteAdapter.circleNotes == null || noteAdapter.circleNotes.size() == 0) {
            emptyNoteText.setVisibility(View.VISIBLE);
            notePage.getRecyleView().setLoadTexGone();
            setCoordinatorLayoutNotToScroll(true);
        }
    }

    /**
     * 获取圈子首页信息
     */
    public void getCircleInfo() {
        // Sends quan_id, user_id, the current pageIndex and page_size to the server on a worker
        // thread and waits 200 ms before posting the result. On page 1 it stores chatInfo, fills
        // the header and applies the notes 300 ms later. Later pages are applied at once, and a
        // null result goes to setNoteData(null) for the error text.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CircleInfo.CircleInfoAndList circleInforamtionData;
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("quan_id", circleId);
                    jsonObj.put("user_id", Configure.getUid());
                    // pageIndex is read here on the worker thread and again on the main thread
                    // inside the posted Runnable. setNoteData increments it only after a non-empty
                    // page.
                    jsonObj.put("page", pageIndex);
                    jsonObj.put("page_size", DEFAULT_PAGE_SIZE);
                    circleInforamtionData = ServiceUtils.getCircleInfoAndList(jsonObj);
                    Thread.currentThread();
                    Thread.sleep(200);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            circleData = circleInforamtionData;
                            if (circleData != null) {
                                if (pageIndex == 1) {
                                    chatInfo = circleData.chatInfo;
                                    setCircleInfo(circleData.circleInfo);
                                    setNoteDataDelayed(circleData);
                                } else {
                                    setNoteData(circleData);
                                }
                            } else {
                                setNoteData(null);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Applies the notes 300 ms after the header so the two are drawn in separate passes.
     */
    private void setNoteDataDelayed(final CircleInfo.CircleInfoAndList list) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setNoteData(list);
            }
        }, 300);
    }

    /**
     * For the creator, the release guide and the chat guide bounce together while guideKeyMain is
     * still needed. For members, the release guide shows while guideKeyJoin is needed, and the
     * chat guide only when a chat exists, meaning chatInfo has a non-empty chatId.
     */
    private void setGuideFromJion(boolean creater) {
        if (creater) {
            if (Configure.isHelpNeeded(guideKeyMain)) {
                releaseGuideImage.setVisibility(View.VISIBLE);
                guideImage.setVisibility(View.VISIBLE);
                CirclePageModel.startBounceAnimation(releaseGuideImage);
                CirclePageModel.startBounceAnimationReverse(guideImage);
            }
        } else {
            if (Configure.isHelpNeeded(guideKeyJoin)) {
                releaseGuideImage.setVisibility(View.VISIBLE);
                CirclePageModel.startBounceAnimation(releaseGuideImage);

            }
            if (Configure.isHelpNeeded(guideKeyChat) && chatInfo != null && !TextUtils.isEmpty(chatInfo.chatId)) {
                guideImage.setImageResource(R.drawable.circle_chat_guidefor_member);
                guideImage.setVisibility(View.VISIBLE);
                CirclePageModel.startBounceAnimationReverse(guideImage);
            }
        }
    }

    private ImageView creatorIcon;

    /**
     * Fills the header from the server's page info: name, counts, summary, creator, membership
     * views, cover, shop badge, icon and tab visibility. A null info leaves everything as it was.
     */
    private void setCircleInfo(CircleInfo.CirclePageInfo circleInformationData) {
        if (circleInformationData != null) {
            this.memberRole = circleInformationData.role;
            circleNameText.setText(circleInformationData.name);
            titleText.setText(circleInformationData.name);
            userStateText.setVisibility(View.VISIBLE);
            articleNumText.setText(String.valueOf(circleInformationData.threadNum));
            if (!TextUtils.isEmpty(circleInformationData.memberNum)) {
                memberNumText.setText(circleInformationData.memberNum);
            }
            // The summary is trimmed first, so a summary made only of spaces hides the view
            // instead of showing blank space.
            if (!TextUtils.isEmpty(circleInformationData.summary.trim())) {
                summaryText.setVisibility(VISIBLE);
                summaryText.setText(circleInformationData.summary.trim());
            } else {
                summaryText.setVisibility(GONE);
            }
            if (!TextUtils.isEmpty(circleInformationData.creator.nickname)) {
                creatorNameText.setText(context.getString(R.string.creator) + circleInformationData.creator.nickname);
            }
            if (!TextUtils.isEmpty(circleInformationData.creator.avatar)) {
                creatorIcon.setBackgroundResource(R.drawable.avatar_icon_default_bg4);
                creatorIcon.setPadding(1, 1, 1, 1);
                loadImage(creatorIcon, circleInformationData.creator.avatar, 150, false, true);
                creatorIcon.setVisibility(VISIBLE);
            } else {
                creatorIcon.setVisibility(GONE);
            }
            // Membership comes from the server here. An empty joinState changes none of the join
            // views, and any value other than "1" is treated as not joined.
            this.joinState = circleInformationData.joinState;
            if (!TextUtils.isEmpty(joinState)) {
                if ("1".equals(joinState)) {
                    joinBar.setVisibility(View.GONE);
                    notePage.setBottomVisibility(true);
                    joined = true;
                    userStateText.setText(joinedText);
                    if (currentTab == 0) {
                        joinPanel.setVisibility(View.VISIBLE);
                    }
                    // Role 1 is the creator. guideKey is set to "0x0001" so that guide taps record
                    // guideKeyMain.
                    if (memberRole == 1) {
                        guideKey = "0x0001";
                        setGuideFromJion(true);
                    } else {
                        setGuideFromJion(false);
                    }
                } else {
                    joinPanel.setVisibility(View.GONE);
                    notePage.setBottomVisibility(false);
                    joinBar.setVisibility(View.VISIBLE);
                    joined = false;
                    userStateText.setText(notJoinedText);
                }
            }
            // The cover goes through loadImage with isCover true, which fills both the blurred
            // title background and the sharp header image.
            loadImage(blurBg, circleInformationData.coverUrl, 500, true, false);
            if (circleInformationData.isShop == 1) {
                hasShop = true;
            } else {
                hasShop = false;
            }
            if (hasShop) {
                shopIconLayout.setVisibility(View.VISIBLE);
            } else {
                shopIconLayout.setVisibility(View.INVISIBLE);
            }
            loadImage(circleBigIcon, circleInformationData.iconUrl, 500, false, false);
            // A hasActivity of 1 shows the tabs and allows swiping, 0 hides them and removes every
            // tab, and any other value leaves the tabs as they are.
            if (circleInformationData.hasActivity == 1) {
                tabLayout.setVisibility(View.VISIBLE);
                viewPager.setNotToScroll(false);
            } else if (circleInformationData.hasActivity == 0) {
                tabLayout.setVisibility(View.GONE);
                tabLayout.removeAllTabs();
                viewPager.setNotToScroll(true);
            }
        }
    }

    /**
     * Loads only a non-empty url, at a width scaled from design pixels, keyed by the view's hash
     * code. The callback ignores bitmaps whose url does not match the one asked for. isCover takes
     * precedence over isCircle, and a cover writes to blurBg and coverImage whichever view was
     * passed in.
     */
    private void loadImage(final ImageView imageView, final String url, int width, final boolean
            isCover, final boolean isCircle) {
        if (!TextUtils.isEmpty(url)) {
            imageLoader.loadImage(imageView.hashCode(), url, Utils.getRealPixel(width), new DnImg.OnDnImgListener() {
                @Override
                public void onProgress(String url, int cur, int total) {
                }

                @Override
                public void onLoaded(String url2, String path, Bitmap bmp) {
                    if (bmp != null && url2.equals(url)) {
                        // For a cover, the sharp image goes into coverImage, a copy blurred with
                        // radius 30 into blurBg, and the darkening mask is shown.
                        if (isCover) {
                            Bitmap cover = BitmapUtil.blurBitmap(bmp, 30, Integer.MIN_VALUE);
                            blurBg.setImageBitmap(cover);
                            coverImage.setImageBitmap(bmp);
                            coverMask.setVisibility(View.VISIBLE);
                        } else if (isCircle) {
                            Bitmap circleIcon = BitmapUtil.toRoundBitmap(bmp);
                            imageView.setImageBitmap(circleIcon);
                        } else {
                            imageView.setImageBitmap(bmp);
                        }

                    }
                }
            });
        }
    }

    /**
     * Always stops the load-more spinner and the pull refresh and allows pulling down again, then
     * handles one of three cases: a closed circle (code 10001), a page with notes, or no notes,
     * which includes a null result.
     */
    private void setNoteData(CircleInfo.CircleInfoAndList list) {
        notePage.getRecyleView().finishLoading();
        refreshLayout.setRefreshing(false);
        refreshLayout.setNotPullDownRefresh(false);
        // A pending refresh clears the list here, before the new page is applied, and arms
        // pendingCacheLoad so the draft placeholders are put back afterwards.
        if (refreshRequested) {
            refreshRequested = false;
            pendingCacheLoad = true;
            notePage.getRecyleView().setHasMore(true);
            noteAdapter.circleNotes.clear();
        }
        // The closed-circle case stops paging and disables pull refresh, then shows the closed
        // message in place of the list.
        if (list != null && list.code == 10001) {//圈子已关闭时
            notePage.getRecyleView().setHasMore(false);
            emptyNoteText.setVisibility(View.VISIBLE);
            notePage.getRecyleView().setLoadTexGone();
            refreshLayout.setEnabled(false);
            emptyNoteText.setText(context.getString(R.string.circle_has_closed));
            setCoordinatorLayoutNotToScroll(true);
        } else if (list != null && list.notes != null && list.notes.size() > 0) {
            // A page with notes hides the empty text and shows the load-more footer.
            emptyNoteText.setVisibility(View.GONE);
            notePage.getRecyleView().setLoadTexVISI();
            setCoordinatorLayoutNotToScroll(false);
            // Page 1 replaces the list and scrolls to the top; later pages append the new notes
            // after the current ones.
            if (pageIndex == 1) {
                noteAdapter.circleNotes.clear();
                noteAdapter.circleNotes.addAll(list.notes);
                notePage.getRecyleView().getAdapter().notifyDataSetChanged();
                notePage.getRecyleView().scrollToPosition(0);
            } else if (pageIndex > 1) {
                int startIndex = noteAdapter.circleNotes.size();
                noteAdapter.circleNotes.addAll(list.notes);
                // An append notifies the inserted range, starting at the old list size.
                notePage.getRecyleView().getAdapter().notifyItemRangeInserted(startIndex, list.notes.size());
            }
            // Example: a full first page of 10 notes moves pageIndex to 2, so the next load-more
            // asks for page 2.
            pageIndex++;
            // A short page means the server has nothing further, so the load-more trigger is
            // switched off.
            if (list.notes.size() < DEFAULT_PAGE_SIZE) {
                notePage.getRecyleView().setHasMore(false);
            }
            // After a refresh, the cached drafts are reloaded with refreshCache false, so
            // showCacheList puts their placeholders on top without removing any fresh server
            // notes.
            if (pendingCacheLoad) {
                pendingCacheLoad = false;
                refreshCache = false;
                getCacheReleaseInfo();
            }
        } else {
            // An empty page or a null result stops paging. The empty state appears only when no
            // notes are already shown, so an empty later page leaves the earlier pages visible.
            notePage.getRecyleView().setHasMore(false);
            if (noteAdapter.circleNotes == null || noteAdapter.circleNotes.size() <= 0) {
                setCoordinatorLayoutNotToScroll(true);
                emptyNoteText.setVisibility(View.VISIBLE);
                notePage.getRecyleView().setLoadTexGone();
                // A null result picks its message from connectivity: a server-error text when the
                // network is up and a disconnected text when it is not.
                if (list == null) {
                    if (Utils.isNetworkConnected(getContext())) {
                        emptyNoteText.setText(context.getString(R.string.network_suck));
                    } else {
                        emptyNoteText.setText(context.getString(R.string.network_disconnected));
                    }
                }
            }
        }
    }

    /**
     * Shows the wait dialog and sends user_id, quan_id and access_token to the join service on a
     * worker thread, then dismisses the dialog on the main thread before handing the result to
     * setJionData.
     */
    public void getJoinMsg() {
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                String user_id = String.valueOf(Configure.getUid());
                try {
                    json.put("user_id", user_id);
                    json.put("quan_id", circleId);
                    json.put("access_token", Configure.getToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final CircleInfo.YONSuccessInfo info = ServiceUtils.joinQuan(json);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        setJionData(info);
                    }
                });
            }
        }).start();
    }

    /**
     * Code 0 means joined: a tip is shown, the join views switch over and the member guides run.
     * Any other code shows the server's message, and a null result shows the generic failure tip.
     */
    private void setJionData(CircleInfo.YONSuccessInfo info) {
        if (info != null) {
            if (info.code == 0) {
                DialogUtils.showTips(getContext(), context.getString(R.string.join_circle_succeed), 0, 1);
                joinState = "1";
                // joinState has just been set to "1", so this check always passes and the summary
                // view is made visible.
                if (!TextUtils.isEmpty(joinState)) {
                    summaryText.setVisibility(VISIBLE);
                } else {
                    summaryText.setVisibility(GONE);
                }
                // This page's own eventListener also handles JOIN_REFRESH_CIRCLE and applies the
                // same view changes as the lines below.
                Event.dispatch(EventId.JOIN_REFRESH_CIRCLE);
                joinBar.setVisibility(View.GONE);
                notePage.setBottomVisibility(true);
                joined = true;
                userStateText.setText(joinedText);
                if (currentTab == 0) {
                    joinPanel.setVisibility(View.VISIBLE);
                }
                setGuideFromJion(false);
                // Updates the cached chat state after joining: chatType becomes 2, and memberCount
                // becomes 2 when unreadCount is above 2 and 1 otherwise. For example, an
                // unreadCount of 5 gives 2.
                if (chatInfo != null) {
                    chatInfo.chatType = 2;
                    if (chatInfo.unreadCount > 2) {
                        chatInfo.memberCount = 2;
                    } else {
                        chatInfo.memberCount = 1;
                    }
                }
            } else {
                DialogUtils.showTips(getContext(), info.msg, 0, 0);
            }
        } else {
            DialogUtils.showTips(getContext(), context.getString(R.string.join_circle_failed), 0, 0);
        }
    }

    /**
     * Slides the post panel only while joined: up from 98 width-scaled pixels below its place when
     * returning to tab 0, down by the same distance when leaving for tab 1. fillAfter holds the
     * end position until AnimationListener clears the animation and flips panelHidden.
     */
    private void animatePanel(int index) {
        if (joined) {
            if (index == 0) {
                // On tab 0 the panel slides in only when panelHidden is false, which is the state
                // left by a slide-out or by a join event while tab 1 was showing.
                if (!panelHidden) {
                    TranslateAnimation ta = new TranslateAnimation(0, 0, Utils.getRealPixelByWidth(98), 0);
                    ta.setDuration(300);
                    ta.setFillAfter(true);
                    joinPanel.startAnimation(ta);
                    ta.setAnimationListener(new AnimationListener());
                }
            } else if (index == 1) {
                // On tab 1 the panel slides out only when panelHidden is true, that is while it is
                // still showing for tab 0.
                if (panelHidden) {
                    TranslateAnimation ta = new TranslateAnimation(0, 0, 0, Utils.getRealPixelByWidth(98));
                    ta.setDuration(300);
                    ta.setFillAfter(true);
                    joinPanel.startAnimation(ta);
                    ta.setAnimationListener(new AnimationListener());
                }
            }
        }
    }

    /**
     * Called from getCircleId and setParams after circleId is set. It wires note clicks,
     * load-more, pull refresh, the progress bar's resend and cancel buttons, and tab changes.
     */
    public void initListener(Context context) {
        noteAdapter.setClickListener(new CircleNoteRecycleViewAdapter.CircleNoteClickListner() {
            @Override
            public void onNoteClick(CircleInfo.CircleNoteInfo
                                            noteData) {
                // The page is opened first and then given the clicked note through callMethod, so
                // it receives the note after it is open.
                IPage newIpage = PageLoader.loadPage(1280105, getContext());
                CommunityLayout.main.openPage(newIpage, true);
                newIpage.callMethod("getNoteParamInfo", noteData);
            }
        });
        // Load-more requests pageIndex, which setNoteData has already moved forward, and blocks
        // pull-down while loading; setNoteData lifts the block when the result arrives.
        notePage.getRecyleView().setOnLoadmoreListener(new LoadMoreRecyclerView.OnLoadmoreListener() {
            @Override
            public void onLoadMore() {
                getCircleInfo();
                notePage.getRecyleView().showLoading();//到底后显示加载中
                refreshLayout.setNotPullDownRefresh(true);
            }
        });
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // On the notes tab a pull reloads from page 1 and clears the list. On the activity
                // tab, refreshing is left to the activity page.
                if (currentTab == 0) {
                    pageIndex = 1;
                    refreshRequested = true;
                    getCircleInfo();
                } else if (currentTab == 1) {
                    activityPage.pullDownRefresh();
                }
            }

            @Override
            public void onPull(float distance) {
                // The header stretches with the pull: a pull of 60 px, for example, makes it
                // getRealPixel(384) + 60 tall.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MATCH_PARENT, (int) (Utils.getRealPixel(384) + distance));
                headerLayout.setLayoutParams(params);
            }
        });
        progressBar.setUploadDataClickListenr(new CircleProgressBar.UploadDataClickListenr() {
            @Override
            public void onReRelease() {
                // With a null draft nothing is deleted. The newest sending draft is looked up and
                // setReleaseThreadInfo submits it again.
                dispatchDraft(MSG_RELEASE_THREAD, null);
            }

            @Override
            public void onCancel() {
                DialogUtils.showEnsureDialog(getContext(), "", (context.getString(R
                        .string.is_cancel_post_thread)), new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // After confirmation, threadPosting is cleared so that setCancleThreadInfo
                        // treats the newest draft as a fresh cancel request and deletes it.
                        threadPosting = false;
                        dispatchDraft(MSG_CANCEL_THREAD, null);
                    }
                });
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records the tab, slides the post panel for it, and then runs the tab-specific
                // work.
                currentTab = position;
                animatePanel(currentTab);
                if (currentTab == 1) {
                    // The first visit to the activity tab passes true and later visits pass false,
                    // and the release guide is hidden while that tab shows.
                    activityPage.refreshActivityPage(firstActivityLoad);
                    activityPage.setQuan_id(circleId);
                    firstActivityLoad = false;
                    releaseGuideImage.setVisibility(View.INVISIBLE);
                    CircleShenCeStat.trackEventRes(R.string.圈子主页_圈子主页页面_点击切换活动列表);
                } else if (currentTab == 0) {
                    if (memberRole == 1) {
                        guideKey = "0x0001";
                        setGuideFromJion(true);
                    } else {
                        setGuideFromJion(false);
                    }
                    CircleShenCeStat.trackEventRes(R.string.圈子主页_圈子主页页面_点击切换帖子列表);
                }
                // The custom tab views do not follow selection by themselves, so both get the
                // TabLayout's color list again after every page change.
                threadTabItem.setTabTextColor(tabLayout.getTabTextColors());
                activityTabItem.setTabTextColor(tabLayout.getTabTextColors());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private boolean firstActivityLoad = true;

    /**
     * Drives the post panel's visibility around slides. On start it makes the panel visible if it
     * is sliding in, and on end it clears the held position, flips panelHidden and hides the panel
     * after a slide-out.
     */
    class AnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            // panelHidden is still false at the start of a slide-in, so the panel becomes visible
            // before it moves.
            if (!panelHidden) {
                joinPanel.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            joinPanel.clearAnimation();
            // The flip happens on end, so a slide-out leaves it false and the panel goes GONE,
            // while a slide-in leaves it true with the panel still visible.
            panelHidden = !panelHidden;
            if (!panelHidden) {
                joinPanel.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }


    /**
     * Resets the draft's send flags to a fresh resend (sending, not cancelled, no error) and
     * submits it again. The bar switches to the sending state even when there was no draft to
     * resend.
     */
    private void setReleaseThreadInfo(CircleInfo.DraftsInfo releaseThreadInfo) {
        if (releaseThreadInfo != null) {//有数据时，重新提交数据
            releaseThreadInfo.sendState = 0;
            releaseThreadInfo.resend = 1;
            releaseThreadInfo.sending = 1;
            releaseThreadInfo.cancelled = 0;
            CirclePageModel.submitDraft(getContext(), releaseThreadInfo);
        }
        progressBar.showSending();
    }

    /**
     * Runs twice per cancel. The first pass (threadPosting false) marks the manager's copy of the
     * draft cancelled, or uses this draft when none is found, and sends it back through
     * dispatchDraft, which deletes it and sets threadPosting. The second pass only shows the next
     * draft that the lookup found, and a null hides the bar.
     */
    private void setCancleThreadInfo(CircleInfo.DraftsInfo cancleThreadInfo) {
        if (cancleThreadInfo != null) {
            // The flags are changed on the manager's own copy so that every holder of that draft
            // object sees it as cancelled.
            if (!threadPosting) {
                CircleInfo.DraftsInfo releaseInfo = ThreadReleaseManager.getInstance().findDraft(cancleThreadInfo.draftId);
                if (releaseInfo != null) {
                    releaseInfo.sendState = -1;
                    releaseInfo.cancelled = 1;
                    releaseInfo.queueBottom = 0;
                    releaseInfo.sending = 0;
                    dispatchDraft(MSG_CANCEL_THREAD, releaseInfo);
                } else {
                    dispatchDraft(MSG_CANCEL_THREAD, cancleThreadInfo);
                }
            } else {
                // The next draft is drawn as in setCurrenReleaseInfo: its error if its send has
                // ended, otherwise its live progress.
                cancleThreadInfo.showImages = 1;
                if (cancleThreadInfo.sendState != 0) {
                    releaseResult(cancleThreadInfo);
                } else {
                    visibleProgress(cancleThreadInfo.progress, cancleThreadInfo);
                    progressBar.setVisibility(VISIBLE);
                }
            }
        } else {//null移除
            progressBar.setGoneLayout();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 去掉摘要小喇叭
     */

    private void requestCleanSummary() {
        // Sends quan_id to the summary-notice service on a worker thread and passes the result to
        // setCleanSummaryCaution on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final PageDataInfo.ResultMessageV2 dataInfo;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("quan_id", circleId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dataInfo = ServiceUtils.cleanSummaryCaution(jsonObject);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setCleanSummaryCaution(dataInfo);
                    }
                });
            }
        }).start();
    }

    /**
     * hasSummary is cleared only on a non-null result with code 0.
     */
    private void setCleanSummaryCaution(PageDataInfo.ResultMessageV2 dataInfo) {
        if (dataInfo != null && dataInfo.code == 0) {
            hasSummary = false;
        }
    }

    /**
     * Package name used by the post-thread dialog to check for and launch the app, or to open its
     * store page.
     */
    String appPackage = "com.garnefen.circle";
    String targetActivity = "com.garnefen.circle.XAlien";

    /**
     * 打开应用市场中该应用的详情页
     */
    private void openMarket(String appPackageName) {
        // Opens a market details view for the package. When no installed activity handles it, a
        // toast is shown in place of a crash.
        try {
            Uri uri = Uri.parse("market://details?id=" + appPackageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            getContext().startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), context.getString(R.string.have_not_installed_app_market), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * The launch intent is looked up for the appPackage field. A null intent falls back to the
     * market page for the packageName argument.
     */
    private void launchAppOrMarket(String packageName, String targetActivity) {
        Intent launchIntent = ((Activity) getContext()).getPackageManager().getLaunchIntentForPackage(appPackage);
        if (launchIntent != null) {//app已安装，有intent
            ((Activity) getContext()).startActivity(launchIntent);
        } else {//没有安装app
            openMarket(packageName);
        }
    }

    /**
     * Screenshot used as the dialog background; it is reused across taps and taken again only when
     * missing or recycled.
     */
    private Bitmap screenShot = null;

    /**
     * A single listener for all clickable views, dispatched by comparing the clicked view's
     * identity with each field.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                CircleShenCeStat.trackEventRes(R.string.圈子主页_圈子主页页面_点击返回);
                CommunityLayout.main.onBack();
            } else if (v == addThreadButton) {
                CircleShenCeStat.trackEventRes(R.string.圈子主页_圈子主页页面_点击圈子管理);
                if (ViewOnClickAction.checkPermission(R.integer.圈子_圈子内页_圈子管理按钮)) {
                    // The management page opens only once the circle id is set and the server role
                    // has arrived (memberRole starts at -1).
                    if (circleId > 0 && memberRole >= 0) {
                        IPage newIpage = com.velrivex.framework.module.PageLoader.loadPage(1280275, getContext());
                        newIpage.callMethod("getParams", circleId, joinState, memberRole, chatInfo);
                        CommunityLayout.main.openPage(newIpage, true);
                    }
                }
            } else if (v == homeButton) {
                CircleShenCeStat.trackEventRes(R.string.圈子主页_圈子主页页面_点击回到APP首页);
                CommunityLayout.main.clearPopups();
                CommunityLayout.main.onBack();
            } else if (v == postThreadButton) {//发布新帖
                CircleShenCeStat.trackEventRes(R.string.圈子主页_圈子主页页面_点击发帖);
                if (ViewOnClickAction.checkPermission(R.integer.圈子主页_发帖按钮)) {
                    // When appType is 1, posting opens the post page, and only for members. Other
                    // app types show a guide dialog whose button launches the app when installed
                    // and opens its market page otherwise.
                    if (Community.appType == 1) {
                        if (!TextUtils.isEmpty(joinState) && "1".equals(joinState)) {
                            IPage newIpage = com.velrivex.framework.module.PageLoader.loadPage(1280092, getContext());
                            newIpage.callMethod("setCircleId", circleId);
                            CommunityLayout.main.popupPage(newIpage, 1);
                        }
                    } else {
                        // Screenshot of this page taken to serve as the dialog background.
                        if (screenShot == null || screenShot.isRecycled()) {
                            screenShot = Utils.takeScreenShot(CircleInfoAndThreadListV170.this, 0x20000000);
                        }
                        final PlatformGuideBeautyDialog guideDialog = new PlatformGuideBeautyDialog(context);
                        guideDialog.show(CircleInfoAndThreadListV170.this, screenShot);
                        guideDialog.setGotoButton("", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                guideDialog.dismiss();
                                if (Utils.getInstalledPackage(getContext(), appPackage) != null) {
                                    launchAppOrMarket(appPackage, targetActivity);
                                } else {
                                    openMarket(appPackage);
                                }
                            }
                        });
                    }
                }
            } else if (v == announcementView) {
                AnnouncementDialog dialog = new AnnouncementDialog(getContext());
                dialog.setTitleAndBody(announcementTitle.getText().toString(), announcementContent.getText().toString());
                dialog.show();
            } else if (v == circleBigIcon || v == circleNameText) {
                if (Community.appType == 1 && circleData != null) {
                    CircleShenCeStat.trackEventRes(R.string.圈子主页_圈子主页页面_点击圈子头像);
                    IPage newIpage = com.velrivex.framework.module.PageLoader.loadPage(1280266, getContext());
                    newIpage.callMethod("getParams", circleId, memberRole, hasShop);
                    CommunityLayout.main.openPage(newIpage, true);
                    Utils.hideInput((Activity) context);
                }
            } else if (v == creatorLayout) {
                // The creator's page opens only when loaded data holds a non-empty creator id and
                // the permission check passes.
                if (circleData != null && circleData.circleInfo != null && !TextUtils.isEmpty(circleData.circleInfo.creatorId)) {
                    if (ViewOnClickAction.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点头像)) {
                        openPageWithData(circleData.circleInfo.creatorId);
                    }
                }
            } else if (v == releaseGuideImage) {
                // Dismissing a guide records its help flag so it is not shown again: guideKeyMain
                // when guideKey is "0x0001", otherwise the join flag here or the chat flag below.
                releaseGuideImage.setVisibility(View.GONE);
                if (guideKey.equals("0x0001")) {
                    Configure.addHelpFlag(guideKeyMain);
                } else {
                    Configure.addHelpFlag(guideKeyJoin);
                }
            } else if (v == guideImage) {
                guideImage.setVisibility(View.GONE);
                if (guideKey.equals("0x0001")) {
                    Configure.addHelpFlag(guideKeyMain);
                } else {
                    Configure.addHelpFlag(guideKeyChat);
                }
            } else if (v == joinBar) {
                // The join request runs only while joinState is "0" and the permission check
                // passes.
                if (!TextUtils.isEmpty(joinState) && "0".equals(joinState)) {
                    CircleShenCeStat.trackEventRes(R.string.圈子主页_圈子主页页面_点击加入圈子);
                    if (ViewOnClickAction.checkPermission(R.integer.圈子首页_圈子主页_加入圈子)) {
                        getJoinMsg();
                    }
                }
            }
        }

        // Hides the keyboard, then opens the page as a popup and hands it the creator id.
        private void openPageWithData(String data) {
            Utils.hideSoftInput(getContext());
            IPage newIpage = com.velrivex.framework.module.PageLoader.loadPage(1280175, getContext());
            newIpage.callMethod("setData", data);
            CommunityLayout.main.popupPage(newIpage, 1);
        }
    };

    /**
     * The single-argument form passes an empty guide key, so no startup guide is shown.
     */
    public void getCircleId(int id) {
        getCircleId(id, "");
    }

    /**
     * Entry point: circleId must be set before the loads start, since every background read and
     * request uses it. The cache read, info fetch, listener wiring and newest-draft lookup then
     * start in that order, but the three background results may arrive in any order.
     */
    public void getCircleId(int id, String key) {
        this.guideKey = key;
        this.circleId = id;
        // With refreshCache false, the first cache pass only inserts placeholders and removes
        // nothing from the list.
        refreshCache = false;
        getCacheReleaseInfo();
        getCircleInfo();
        initListener(getContext());
        // A null draft makes dispatchDraft only look up the newest sending draft for
        // setFirstInCircleInfo.
        dispatchDraft(MSG_FIRST_IN_CIRCLE, null);
        if (!TextUtils.isEmpty(key)) {
            if (key.equals("0x0001")) {
                if (Configure.isHelpNeeded(guideKeyMain)) {
                    releaseGuideImage.setVisibility(View.VISIBLE);
                    guideImage.setVisibility(View.VISIBLE);
                    CirclePageModel.startBounceAnimation(releaseGuideImage);
                    CirclePageModel.startBounceAnimationReverse(guideImage);
                }
            }
        }
    }

    @Override
    public void setParams(HashMap<String, String> params) {
        // quan_id must be present and numeric; a missing or non-numeric value makes
        // Integer.valueOf throw before anything loads. The rest matches getCircleId without a
        // guide key.
        circleId = Integer.valueOf(params.get("quan_id")).intValue();
        refreshCache = false;
        getCacheReleaseInfo();
        getCircleInfo();
        initListener(getContext());
        dispatchDraft(MSG_FIRST_IN_CIRCLE, null);
        super.setParams(params);
    }

    @Override
    public void onPause() {
        // The image loader is paused while the page is in the background and resumed in onResume.
        if (imageLoader != null) {
            imageLoader.pause();
        }
        this.clearFocus();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (imageLoader != null) {
            imageLoader.resume();
        }
        super.onResume();
    }

    @Override
    public void onClose() {
        // Teardown: releases the adapter and loader, unregisters the global listener so events
        // stop reaching this page, drops the screenshot reference and removes every queued message
        // and Runnable from the handler.
        if (noteAdapter != null) {
            noteAdapter.destroy();
        }
        if (imageLoader != null) {
            imageLoader.close();
        }
        if (eventListener != null) {
            Event.removeListener(eventListener);
        }
        if (screenShot != null) {
            screenShot = null;
        }
        // Removes only what is already queued; a worker thread still running can post to the
        // handler after this.
        handler.removeCallbacksAndMessages(null);
        super.onClose();
    }

    /**
     * Reacts to the collapsing app bar. The framework passes the offset as 0 when expanded and
     * negative while collapsing, so it is negated here into the distance scrolled.
     */
    private class appBarLayoutOnScrollListener implements AppBarLayout.OnOffsetChangedListener {

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
            // Pull-to-refresh is enabled only when the app bar is fully expanded, that is when i
            // is 0.
            int verticalOffset = -i;
            appBarLayout.setEnabled(false);
            if (i == 0) {
                refreshLayout.setEnabled(true);
            } else {
                refreshLayout.setEnabled(false);
            }
            // The cover header scrolls along with the content until the detail header has scrolled
            // out of view.
            if (verticalOffset <= headDetailView.getHeight()) {
                headerLayout.scrollTo(0, verticalOffset);
            }
            if (verticalOffset > headDetailView.getHeight()) {
                titleText.setVisibility(VISIBLE);
                blurBg.setAlpha(1);
                blurBg.setVisibility(VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            } else if (verticalOffset < headDetailView.getHeight()) {
                titleText.setVisibility(VISIBLE);
                blurBg.setVisibility(VISIBLE);
                // Fades the title bar in 1.5 times as fast as the scroll. With a 400 px header, an
                // offset of 200 gives alpha 300 / 400 = 0.75, and full opacity comes at about 267
                // px.
                blurBg.setAlpha((verticalOffset * 1.0f + (verticalOffset * 1.0f) / 2) / (headDetailView.getHeight() * 1.0F));
                titleText.setAlpha((verticalOffset * 1.0f + (verticalOffset * 1.0f) / 2) / (headDetailView.getHeight() * 1.0F));
                // The mask fades as h / (offset + h): with h = 400 it is 1 at offset 0 and 400 /
                // 600 ≈ 0.67 at offset 200.
                coverMask.setAlpha(headDetailView.getHeight() * 1.0f / (verticalOffset * 1.0f + (headDetailView.getHeight() * 1.0f) / 1));
            } else {
                // This branch is reached only when the offset equals the detail header's height
                // exactly; it shows the title bar fully opaque and clears the mask.
                blurBg.setAlpha(1);
                titleText.setVisibility(VISIBLE);
                blurBg.setVisibility(VISIBLE);
                coverMask.setAlpha(0f);
            }
        }
    }

    /**
     * Pager adapter over a fixed list of page views that adds the same View instance every time a
     * page is instantiated and removes it when destroyed.
     */
    class MyViewPagerAdapter extends PagerAdapter {
        private List<View> pages;

        public MyViewPagerAdapter(List<View> mList) {
            pages = mList;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * The view itself is returned as the key, which is what the identity check in
         * isViewFromObject expects.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));

        }
    }

    /**
     * Custom tab content: an inflated layout whose text view is colored from the TabLayout's color
     * list so it follows the selected state.
     */
    class ToolBarItemView extends FrameLayout {
        private LayoutInflater inflater;
        private TextView tabText;

        public ToolBarItemView(Context context) {
            super(context);
            initView2(context);
        }

        public ToolBarItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView2(context);
        }

        public ToolBarItemView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initView2(context);
        }

        /**
         * All three constructors call this to inflate the tab layout and keep its text view for
         * the setters below.
         */
        private void initView2(Context context) {
            this.inflater = LayoutInflater.from(context);
            View tabView = this.inflater.inflate(R.layout.circle_detail_info_tab, null);
            addView(tabView);
            tabText = (TextView) tabView.findViewById(R.id.circle_tv_toolbar);
        }

        /**
         * A ColorStateList lets the text change color with the tab's selected state, unlike the
         * single-color setter below.
         */
        public void setTabTextColor(ColorStateList colorStateList) {
            tabText.setTextColor(colorStateList);
        }

        public void setTabTextColor(int color) {
            tabText.setTextColor(color);
        }

        public void focusTab() {
            tabText.requestFocus();
        }

        public void setTabText(String text) {
            tabText.setText(text);
        }
    }

}
