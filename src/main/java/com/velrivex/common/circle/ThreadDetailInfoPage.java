/*
 * Displays one discussion thread and lets the user reply to it. A worker thread fetches the thread
 * and one page of replies, and the main-thread handler then fills a pull-to-refresh list. That
 * list's MergeAdapter stacks, in order, a spacer, a cover image, the HTML body in a WebView with
 * author and tag rows, a section label and the reply adapter. A bottom bar collects text, emoji
 * and images and hands them to CirclePageModel for sending; global Event callbacks report upload
 * progress, follow changes and pin/collect results back into the same fields. A more-menu built on
 * each tap offers sharing, pinning, collecting, reporting and deletion, each running its request
 * off the main thread and posting the result back. loadThread has to run first because it builds
 * every view through initialize before any data arrives.
 */
package com.velrivex.common.circle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;
import cn.garmevio.utils.MyBitmapFactoryV2;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.velrivex.common.aliyun.AliyunUploadManager;
import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendbytag.ShareMorePage;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.OnSmileyItemChooseListener;
import com.velrivex.common.friendpage.SmileyView1;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ProtocolParams;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.share.ShareCore;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.ContinueView;
import com.velrivex.ctrls.PublishEntryPageV2;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.ctrls.TopicContainerView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.ImageUtils;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Constant;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Page state lives in plain fields shared by the main thread and short-lived worker threads.
 * Workers hand their results back through mainHandler, and several of those posted callbacks check
 * isAlive so they leave the views alone once onClose has run.
 */
public class ThreadDetailInfoPage extends BasePage {
    /**
     * Replies requested per page. setReplyListInfo treats a shorter page as the last one, so a
     * response with 7 replies turns load-more off.
     */
    private static final int PAGE_SIZE = 10;
    private TextView actionBarTitle;
    private TextView titleText;
    private TextView circleNameView;
    private TextView nameView;
    private TextView subInfoView;
    private ImageView avatarImage;
    private ImageView masterBadge;
    private ImageView genderIcon;
    private TextView followText;

    private WebView contentWebView;
    private TopicContainerView topicContainer;
    private CommentListView commentListView;
    private TextView gotoCommentButton;
    private ThreadPostAdapter replyAdapter;

    private ProgressDialog progressDialog;

    private CircleProgressBar uploadProgressBar;
    private RoundedImageView circleIcon;

    private LinearLayout headerLayout;

    private RelativeLayout contentLayout;
    private LinearLayout topicLabelLayout;

    private ImageView backButton;
    private ImageView homeButton;
    private ImageView addIcon;

    private ImageView moreButton;

    private static final int REQUEST_CODE_CAPTURE = 1;
    private FrameLayout addImageButton;
    private LinearLayout emojiLayout;
    private LinearLayout commentContainer;

    private EditText commentEditText;
    private ContinueView sendButton;
    private SmileyView1 smileyView;
    private ImageView emojiButton;
    private ImageView previewImage1, previewImage2, previewImage3;
    private LinearLayout previewLayout1, previewLayout2;
    private FrameLayout actionBarLayout;

    private PullupRefreshListview replyListView;
    private LinearLayout topBarLayout;
    private PullRefreshLayout refreshLayout;
    /**
     * Set by pull-to-refresh and by REFRESH_MEETING so that the next setReplyListInfo clears the
     * old replies before appending the fresh first page, and re-enables load-more.
     */
    private boolean needRefresh = false;
    private FrameLayout circleEntryLayout;

    private LinearLayout bottomInputLayout;
    private FrameLayout fullscreenHolder;

    private View fullscreenView;

    /**
     * Shared match-parent params, used both for the fullscreen holder in the decor view and for
     * the video view placed inside it.
     */
    protected static final FrameLayout.LayoutParams fullscreenParams = new FrameLayout.LayoutParams(FrameLayout
            .LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    private WebChromeClient.CustomViewCallback customViewCallback;

    private LinearLayout latestHeaderLayout;

    private MergeAdapter mergeAdapter;

    private FrameLayout imageContainer;
    private ImageView coverImage;
    private RelativeLayout followLayout;
    private RelativeLayout deletedLayout;

    private TextView deletedText;

    /**
     * Cover height in unscaled units. currentCoverHeight holds the last height computed by
     * adjustCoverHeight, and scrollDivisor damps the drag distance: an offset that scales to 200
     * grows the cover by 50, to 530.
     */
    private int defaultCoverHeight = 480;
    private int currentCoverHeight;
    private int scrollDivisor = 4;

    int matchParent = LinearLayout.LayoutParams.MATCH_PARENT;
    int wrapContent = LinearLayout.LayoutParams.WRAP_CONTENT;

    private String circleId;
    private AnimationDrawable loadingAnimation;
    /**
     * Bound to the looper of the thread that builds the page, which is normally the main thread,
     * and used to post worker results back. onClose drops everything still queued on it.
     */
    private Handler mainHandler = new Handler();
    /**
     * One loader serves the cover, avatar, circle icon and share image. onClose shuts down its
     * executors and nulls the field.
     */
    private DnImg imageLoader = new DnImg();

    /**
     * Set to true only by getThreadID(int) or setParams when appType is 1. It keeps the spacer row
     * under the floating top bar and turns on the bar slide in JudgeScrollType.
     */
    private boolean isPreviewMode = false;
    private String threadId;

    /**
     * Stays null until fillThreadData receives a topic that is not deleted. The comment button,
     * the more menu and cover stretching all check it and do nothing before then.
     */
    private CircleInfo.CircleTopicInfo topicInfo = null;

    private ShareCore shareCore;
    /**
     * The most recently built more-menu page. The result handlers for pin, collect and delete hide
     * it after a successful action.
     */
    private IPage shareMenuPage;

    private String photoPath;

    /**
     * Flags copied from the topic in fillThreadData and flipped by the pin and collect result
     * handlers. The more menu reads them each time it is built to decide which items to add.
     */
    private boolean isTop = false, canTop = false, canDelete = false, isCollected = false;
    /**
     * Pagination cursor sent as last_id. A value of 0 asks for the first page; otherwise it holds
     * the postId of the last reply appended by setReplyListInfo.
     */
    private int lastId = 0;

    private boolean isCircleOpen = true;

    /**
     * Share image filled asynchronously by loadShareBitmap. When it is still null, the share
     * handlers fall back to the bundled share icon. It is recycled in onClose.
     */
    private Bitmap shareBitmap = null;

    private final static int PUBLISH_COVER = 2;

    /**
     * Local paths of images attached to the pending reply. The CIRCLE_SELECTE_IAMGE event can
     * replace this list object outright, so refreshPreviewImages compares its snapshot against the
     * field rather than keeping the old reference.
     */
    private ArrayList<String> selectedImages = new ArrayList<String>();

    private CustomTextWatcher textWatcher = new CustomTextWatcher();
    private boolean emojiPanelShown = false;

    /**
     * A reusable synthetic DEL key press. It is fed to the EditText when the smiley panel's delete
     * key is tapped, so deletion goes through the same key handling as a keyboard backspace.
     */
    private final KeyEvent deleteKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent
            .KEYCODE_DEL);

    /**
     * The resultCode value meaning an upload has not failed. updateSpeakProgress ignores infos in
     * this state, and the retry action resets an info back to it.
     */
    private static final int NORMAL_STATE = 0;

    /**
     * Blurred snapshot of this page, used as the publish sheet's backdrop and reused until onClose
     * recycles it.
     */
    private Bitmap gaosiBackground = null;

    /**
     * Cleared as the first step of onClose. Posted callbacks in showThreadData, the unpin handler
     * and the delete handler check it before touching views.
     */
    private boolean isAlive = true;

    private boolean hasImages = false;
    /**
     * Set by REFRESH_CIRCLE_SPEAKING so that the reload after the user's own post replaces the
     * reply list instead of appending to it.
     */
    private boolean needClearReplies = false;

    private ListViewImgLoader listImageLoader = new ListViewImgLoader();

    /**
     * Tracks whether the floating top bar is slid into view. AnimationListener flips it only when
     * an animation ends, and barAnimating stops a second slide from starting halfway through.
     */
    private boolean bottomBarVisible = true;
    private boolean barAnimating = false;

    /**
     * mThreadDetail and mOneThread are copied from the topic in fillThreadData and exposed as
     * public fields alongside the bottom action row.
     */
    public ThreadBottom2 mThreadBottom;
    public String mThreadDetail;
    public String mOneThread;

    /**
     * Registered in initialize and removed in onClose. It folds events raised elsewhere
     * (refreshes, follow changes, pin and collect results, upload progress, image selection) into
     * this page's fields and views.
     */
    private Event.OnEventListener eventListener = new Event.OnEventListener() {
        @Override
        public void onEvent(EventId eventID, Object[] params) {
            if (eventID == EventId.REFRESH_MEETING) {
                // Resetting lastId to 0 makes showThreadData fill the topic section again as well
                // as reloading replies from the first page.
                lastId = 0;
                needRefresh = true;
                getThreadInfo();
            } else if (eventID == EventId.ADD_FOLLOW) {
                // Fades the follow button out over 500 ms, and setFillAfter keeps it faded.
                // Disabling it means a second tap cannot send another follow request.
                DialogUtils.showTipsDuration(getContext(), "已关注", 0);
                //获取动画对象, 从完全显示到隐藏
                AlphaAnimation entryAnimation = new AlphaAnimation(1, 0.0f);
                //动画播放之后，保持view在隐藏之后的状态
                entryAnimation.setDuration(500);
                entryAnimation.setFillAfter(true);
                followLayout.startAnimation(entryAnimation);
                followLayout.setEnabled(false);
            } else if (eventID == EventId.CANCEL_FOLLOW) {
                String uid = (String) params[0];
                String userId = (String) params[1];
                // params[1] carries the id of the user who was unfollowed. The follow button comes
                // back only when that id matches the thread author.
                if (userId.equals(String.valueOf(threadData.topicInfo.userId))) {
                    followLayout.setEnabled(true);
                    followLayout.setVisibility(VISIBLE);
                }
            }
            // Raised after a reply to a thread has been posted. Replies reload from the first page
            // and replace the old list, and the finished SpeakInfo in params[0] goes to
            // setProgressVisi, which removes it and shows any upload still pending.
            if (eventID == EventId.REFRESH_CIRCLE_SPEAKING) {
                lastId = 0;
                needClearReplies = true;
                getThreadInfo();
                SpeakThreadManager.SpeakInfo info = (SpeakThreadManager.SpeakInfo) params[0];
                setProgressVisi(info);
            }
            if (eventID == EventId.POSTS_TO_TOP) {
                // params[0] is the new pinned state and params[1] the server result. The handler
                // runs only when that state differs from isTop, so a state the page already holds
                // is not applied or announced a second time.
                if (((Boolean) params[0]).booleanValue() != isTop) {
                    // 置顶
                    if ((Boolean) params[0])
                        setZhidingData((CircleInfo.YONSuccessInfo) params[1]);
                        // 取消置顶
                    else setCancelZhidingData((CircleInfo.YONSuccessInfo) params[1]);
                }
            }
            if (eventID == EventId.POSTS_TO_COLLECT) {
                // Same pattern as pinning: params[0] is the new collected state, and the result
                // handler runs only when it differs from isCollected.
                if (isCollected != ((Boolean) params[0]).booleanValue()) {
                    if ((Boolean) params[0])
                        setCollectThreadData((CircleInfo.YONSuccessInfo) params[1]);
                    else
                        setCancelCollectThreadData((CircleInfo.YONSuccessInfo) params[1]);
                }
            }
            if (eventID == EventId.SPEAK_LOADING) {
                // Progress is applied to the newest pending upload for this thread, looked up in
                // SpeakThreadManager rather than taken from the event. params[0] is only the
                // integer progress value.
                SpeakThreadManager.SpeakInfo info = getCurrentInfo();
                if (info != null) {
                    int progress = (Integer) params[0];
                    updateUploadProgress(progress, info);
                }
            }
            if (eventID == EventId.SPEAK_FINISH) {
                updateSpeakProgress((SpeakThreadManager.SpeakInfo) params[0]);
            }
            if (eventID == EventId.CIRCLE_SELECTE_IAMGE) {
                try {
                    // The unchecked cast replaces the attached-image list as a whole. If the
                    // payload has another type, the ClassCastException is caught and logged before
                    // the assignment happens, so the previous selection stays.
                    selectedImages = (ArrayList<String>) params[0];
                    refreshPreviewImages();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * The last detail response. It is written on a worker thread by getThreadInfo or taken from
     * the page cache by loadThread, and it is read on the main thread by showThreadData and the
     * click handlers.
     */
    private CircleInfo.MainAndReplayThread threadData = null;
    /**
     * Decoded preview thumbnails passed from the decoding thread in refreshPreviewImages to the
     * posted main-thread runnable, which nulls each one after placing it.
     */
    Bitmap thumbnail1 = null;
    Bitmap thumbnail2 = null;
    Bitmap thumbnail3 = null;

    /**
     * Makes restoreUploadState set the upload thumbnails at most once during this page's life; it
     * becomes true after the first time and is never reset.
     */
    private boolean progressImageLoaded = false;


    public ThreadDetailInfoPage(Context context) {
        super(context);
    }

    public ThreadDetailInfoPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThreadDetailInfoPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The order matters. initView creates every view and adapter section that applyCommunityStyle
     * and initListener then touch, and the event listener is registered only after the views it
     * updates exist.
     */
    public void initialize(Context context) {
        TongJi.trackEventById(R.integer.圈子首页_圈子主页_帖子主页);
        this.mergeAdapter = new MergeAdapter();
        initView(context);
        applyCommunityStyle();
        initListener(getContext());
        Event.addListener(eventListener);

        initEmojiData();
    }

    private void applyCommunityStyle() {
        // For every appType other than 1, the add-image icon is shown and tinted, and the home
        // button gets its handler while staying hidden. The refresh spinner takes the theme colour
        // only when a non-zero one is set.
        if (Community.appType != 1) {
            addIcon.setVisibility(VISIBLE);
            Utils.applyThemeFilter(getContext(), addIcon);
            homeButton.setVisibility(GONE);
            homeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CircleShenCeStat.trackEventRes(R.string.帖子_帖子详情页面_点击回到APP首页);
                    CommunityLayout.instance.clearPopups();
                    CommunityLayout.instance.onBack();
                }
            });
            if (Utils.getThemeColor() != 0) {
                refreshLayout.setLoadColor(Utils.getThemeColor());
            }
            followText.setTextColor(Utils.getThemeColor());
        }
        // For appType 2, a fixed token followed by ProtocolParams.versionTag is appended to the
        // WebView's existing user agent string rather than replacing it.
        if (Community.appType == 2) {
            contentWebView.getSettings().setUserAgentString(contentWebView.getSettings()
                    .getUserAgentString() + " beautyCamera/" + ProtocolParams.versionTag);
        }
        // When community colour E is configured, the action-bar icons are re-tinted with colour F
        // and the bar takes colour E, overriding the theme filter applied in initView.
        if (Utils.hasCommunityColorE()) {
            Utils.applyColorFilterF(getContext(), backButton);
            Utils.applyColorFilterF(getContext(), moreButton);
            Utils.applyColorFilterF(getContext(), homeButton);
            actionBarLayout.setBackgroundColor(Utils.getCommunityColorE());
            actionBarTitle.setTextColor(Utils.getCommunityColorF());
        }
    }

    /**
     * Gives the smiley view a single tab whose icon is the emoji choose button. The
     * listImageLoader passed in is released in onClose.
     */
    private void initEmojiData() {
        PageDataInfo.SmileyInfo emojiInfo = new PageDataInfo.SmileyInfo();
        emojiInfo.smileys = new ArrayList<PageDataInfo.SmileyDatas>();
        PageDataInfo.SmileyDatas s = new PageDataInfo.SmileyDatas();
        s.resId = R.drawable.chat_page_emoji_choose_btn;
        emojiInfo.smileys.add(s);
        smileyView.setData(emojiInfo, listImageLoader);
    }

    /**
     * Builds the whole view tree in code. The page itself is a RelativeLayout: the action bar sits
     * at the top, and below it a FrameLayout stacks the list column (refresh layout plus bottom
     * input) under topBarLayout, so the top bar floats over the list. The deleted-state cover is
     * added last so it draws above everything below the action bar.
     */
    @SuppressLint("InlinedApi")
    public void initView(Context context) {
        this.setBackgroundColor(0xfff0f0f0);
        // Shown only around the delete request. setCancelable lets the user dismiss it with back
        // before the result arrives.
        progressDialog = new ProgressDialog(context);
        progressDialog.setIcon(R.drawable.progressbar_anim_dark);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("请稍后.....");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(matchParent, wrapContent);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        actionBarLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.action_bar, null);
        addView(actionBarLayout, params);
        actionBarTitle = (TextView) actionBarLayout.findViewById(R.id.action_bar_title);
        actionBarTitle.setText("帖子详情");
        actionBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        actionBarTitle.setTypeface(Typeface.DEFAULT);

        moreButton = (ImageView) actionBarLayout.findViewById(R.id.action_more);
        moreButton.setVisibility(VISIBLE);

        moreButton.setOnClickListener(clickListener);
        backButton = (ImageView) actionBarLayout.findViewById(R.id.action_bar_back);
        homeButton = (ImageView) actionBarLayout.findViewById(R.id.action_bar_home);
        Utils.applyThemeFilter(context, backButton);
        Utils.applyThemeFilter(context, homeButton);
        Utils.applyThemeFilter(context, moreButton);
        backButton.setOnClickListener(clickListener);
        // The id is needed because the content frame and the deleted cover are positioned with
        // RelativeLayout.BELOW rules that refer to it.
        this.actionBarLayout.setId(R.id.ciecle_replay_actionbar_layout);
        RelativeLayout.LayoutParams allViewParams = new RelativeLayout.LayoutParams(matchParent,
                matchParent);
        allViewParams.addRule(RelativeLayout.BELOW, actionBarLayout.getId());
        FrameLayout allview = new FrameLayout(context);
        addView(allview, allViewParams);

        FrameLayout.LayoutParams allTopicViewParams = new FrameLayout.LayoutParams(matchParent,
                matchParent);
        LinearLayout topicMainChild = new LinearLayout(context);
        topicMainChild.setId(R.id.ciecle_replay_topic_layout);
        topicMainChild.setOrientation(LinearLayout.VERTICAL);
        allview.addView(topicMainChild, allTopicViewParams);

        FrameLayout.LayoutParams topParams = new FrameLayout.LayoutParams(matchParent, wrapContent);
        this.topBarLayout = new LinearLayout(context);
        topBarLayout.setBackgroundColor(Color.WHITE);
        topBarLayout.setOrientation(LinearLayout.VERTICAL);
        allview.addView(topBarLayout, topParams);

        LinearLayout.LayoutParams topLinePara = new LinearLayout.LayoutParams(matchParent,
                Utils.scaleWidthPx(80));
        // Circle entry row inside the floating top bar. It is 80 scaled px tall to match the
        // spacer row in the list, starts gone, and fillThreadData shows it only in preview mode.
        this.circleEntryLayout = new FrameLayout(context);
        this.circleEntryLayout.setBackgroundColor(Color.WHITE);
        circleEntryLayout.setOnClickListener(this.clickListener);
        circleEntryLayout.setVisibility(View.GONE);
        this.topBarLayout.addView(circleEntryLayout, topLinePara);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(Utils.scaleWidthPx(48), Utils.scaleWidthPx(48));
        imageParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        imageParams.leftMargin = Utils.scaleWidthPx(28);
        circleIcon = new RoundedImageView(context);
        circleIcon.setCornerRadius(Utils.scaleWidthPx(6));
        circleIcon.setBorderWidth(Utils.scaleWidthPx(1));
        circleIcon.setBorderColor(0xffe5e5e5);
        circleIcon.setBackgroundResource(R.drawable.default_circle_icon_bg);
        circleEntryLayout.addView(circleIcon, imageParams);

        FrameLayout.LayoutParams textViewParams = new FrameLayout.LayoutParams(wrapContent, wrapContent);
        textViewParams.leftMargin = Utils.scaleWidthPx(96);
        textViewParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        circleNameView = new TextView(context);
        circleNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        circleNameView.setTextColor(0xff4c4c4c);
        circleNameView.setMaxEms(12);
        circleNameView.setSingleLine();
        circleNameView.setEllipsize(TextUtils.TruncateAt.END);
        circleEntryLayout.addView(circleNameView, textViewParams);

        FrameLayout.LayoutParams shareImageParams = new FrameLayout.LayoutParams(Utils.scaleDp(76), Utils
                .scaleDp(76));
        shareImageParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        ImageView getShare = new ImageView(context);
        getShare.setScaleType(ImageView.ScaleType.FIT_CENTER);
        getShare.setImageResource(R.drawable.circle_replay_selector);
        circleEntryLayout.addView(getShare, shareImageParams);

        FrameLayout.LayoutParams sepLine = new FrameLayout.LayoutParams(matchParent, ((int)
                getResources().getDimension(R
                .dimen.thread_comment_line)));
        sepLine.gravity = Gravity.BOTTOM;
        View divider1 = new View(context);
        divider1.setBackgroundColor(0xffe5e5e5);
        circleEntryLayout.addView(divider1, sepLine);

        // 上传进度条
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(matchParent,
                wrapContent);
        // Placed under the circle entry row in the floating top bar, so upload status stays on
        // screen while the list scrolls.
        this.uploadProgressBar = new CircleProgressBar(context);
        topBarLayout.addView(uploadProgressBar, progressParams);

        // Transparent spacer at list position 0, with the same 80 px height as circleEntryLayout,
        // so the first real item is not covered by the floating bar. Outside preview mode
        // fillThreadData removes it from the adapter.
        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(matchParent,
                Utils.scaleWidthPx(80));
        headerLayout = new LinearLayout(context);
        headerLayout.setBackgroundColor(Color.TRANSPARENT);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setLayoutParams(headerParams);
        // MergeAdapter sections are added in display order: spacer, cover, thread body,
        // latest-posts label, then the reply adapter. Each static view starts with
        // setViewEnabled(false), and fillThreadData or setReplyListInfo enables it once data
        // exists.
        mergeAdapter.addView(headerLayout);
        mergeAdapter.setViewEnabled(this.headerLayout, false);

        AbsListView.LayoutParams imgParams = new AbsListView.LayoutParams(matchParent,
                wrapContent);
        imageContainer = new FrameLayout(context);
        imageContainer.setLayoutParams(imgParams);
        mergeAdapter.addView(imageContainer);
        mergeAdapter.setViewEnabled(this.imageContainer, false);
        // The cover starts at the default height. adjustCoverHeight later replaces its layout
        // params to stretch or shrink it while the user pulls or scrolls.
        this.coverImage = new ImageView(context);
        FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(matchParent, Utils.scaleWidthPx
                (defaultCoverHeight));
        this.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageContainer.addView(this.coverImage, coverParams);
        currentCoverHeight = defaultCoverHeight;

        // topicDetail
        AbsListView.LayoutParams topicLinePara2 = new AbsListView.LayoutParams(matchParent,
                wrapContent);
        contentLayout = new RelativeLayout(context);
        contentLayout.setLayoutParams(topicLinePara2);
        mergeAdapter.addView(contentLayout);
        mergeAdapter.setViewEnabled(this.contentLayout, false);

        RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(matchParent,
                wrapContent);

        LinearLayout topicMainChild2 = new LinearLayout(context);
        topicMainChild2.setId(R.id.ciecle_replay_topic_linearLayout);
        topicMainChild2.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(topicMainChild2, infoParams);

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(matchParent,
                wrapContent);
        this.titleText = new TextView(context);
        titleText.setBackgroundColor(Color.WHITE);
        titleText.setTextColor(Color.BLACK);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
        titleText.getPaint().setFakeBoldText(true);
        titleText.setPadding(Utils.scaleWidthPx(30), Utils.scaleWidthPx(28),
                Utils.scaleWidthPx(30), 0);
        topicMainChild2.addView(titleText, titleParams);

        LinearLayout.LayoutParams nestInfParams = new LinearLayout.LayoutParams(matchParent,
                wrapContent);
        LinearLayout nestInfoLevel = new LinearLayout(context);
        nestInfoLevel.setOrientation(LinearLayout.VERTICAL);
        nestInfoLevel.setBackgroundColor(Color.WHITE);
        topicMainChild2.addView(nestInfoLevel, nestInfParams);

        LinearLayout.LayoutParams topWrapParams = new LinearLayout.LayoutParams
                (matchParent, wrapContent);
        LinearLayout childImageView = new LinearLayout(context);
        childImageView.setPadding(Utils.scaleWidthPx(28), Utils.scaleWidthPx(30), 0, 0);
        childImageView.setOrientation(LinearLayout.HORIZONTAL);
        nestInfoLevel.addView(childImageView, topWrapParams);

        LinearLayout.LayoutParams imageParams2 = new LinearLayout.LayoutParams(Utils.scaleWidthPx(70), Utils.scaleWidthPx(70));
        FrameLayout wrapperImage = new FrameLayout(context);
        childImageView.addView(wrapperImage, imageParams2);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Utils.scaleWidthPx(68), Utils.scaleWidthPx(68));
        this.avatarImage = new ImageView(context);
        this.avatarImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        wrapperImage.addView(this.avatarImage, lp);

        FrameLayout.LayoutParams masterIconParams = new FrameLayout.LayoutParams
                (wrapContent, wrapContent);
        masterIconParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        this.masterBadge = new ImageView(context);
        masterBadge.setImageResource(R.drawable.master_round_icon);
        masterBadge.setVisibility(View.INVISIBLE);
        wrapperImage.addView(masterBadge, masterIconParams);

        LinearLayout middle = new LinearLayout(context);
        middle.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams para2 = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        para2.setMargins(Utils.scaleWidthPx(20), 0, 0, 0);
        para2.gravity = Gravity.CENTER_VERTICAL;
        childImageView.addView(middle, para2);

        LinearLayout mid_level1 = new LinearLayout(context);
        mid_level1.setOrientation(LinearLayout.HORIZONTAL);
        middle.addView(mid_level1, new LinearLayout.LayoutParams(wrapContent, wrapContent));

        LinearLayout.LayoutParams contentParams2 = new LinearLayout.LayoutParams(wrapContent,
                wrapContent);
        this.nameView = new TextView(context);
        nameView.setTextColor(0xff333333);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) getResources().getDimension(R
                .dimen.name_size));
        nameView.getPaint().setFakeBoldText(true);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setMaxWidth(Utils.scaleWidthPx(335));

        mid_level1.addView(nameView, contentParams2);

        LinearLayout.LayoutParams imageParams3 = new LinearLayout.LayoutParams(wrapContent,
                wrapContent);
        imageParams3.gravity = Gravity.CENTER_VERTICAL;
        imageParams3.leftMargin = Utils.scaleWidthPx(10);
        this.genderIcon = new ImageView(context);
        genderIcon.setImageResource(R.drawable.user_male_icon);
        mid_level1.addView(genderIcon, imageParams3);

        LinearLayout.LayoutParams threaderParams = new LinearLayout.LayoutParams(wrapContent,
                wrapContent);
        threaderParams.gravity = Gravity.CENTER_VERTICAL;
        threaderParams.leftMargin = Utils.scaleWidthPx(10);
        ImageView threaderIcon = new ImageView(context);
        threaderIcon.setImageResource(R.drawable.circle_threader);
        mid_level1.addView(threaderIcon, threaderParams);

        LinearLayout.LayoutParams mid_level2_Params = new LinearLayout.LayoutParams(wrapContent,
                wrapContent);
        LinearLayout mid_level2 = new LinearLayout(context);
        mid_level2.setOrientation(LinearLayout.HORIZONTAL);
        middle.addView(mid_level2, mid_level2_Params);

        LinearLayout.LayoutParams mid_level2_Params2 = new LinearLayout.LayoutParams(wrapContent,
                wrapContent);
        subInfoView = new TextView(context);
        subInfoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        subInfoView.setTextColor(0xffBBBBBD);
        subInfoView.setVisibility(View.GONE);
        mid_level2.addView(subInfoView, mid_level2_Params2);

        // 关注
        LinearLayout.LayoutParams imageParams5 = new LinearLayout.LayoutParams(matchParent,
                matchParent);
        imageParams5.weight = 1;
        RelativeLayout flay = new RelativeLayout(context);
        childImageView.addView(flay, imageParams5);

        RelativeLayout.LayoutParams imageParams4 = new RelativeLayout.LayoutParams(wrapContent,
                wrapContent);
        // The follow button starts gone. fillThreadData shows it when the author's followState is
        // none or fans and the author is not the current user.
        followLayout = new RelativeLayout(context);
        followLayout.setOnClickListener(clickListener);
        followLayout.setVisibility(View.GONE);
        imageParams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageParams4.addRule(RelativeLayout.CENTER_VERTICAL);
        imageParams4.rightMargin = Utils.scaleWidthPx(28);
        flay.addView(followLayout, imageParams4);
        ImageView bkgImage = new ImageView(context);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(Utils.scaleWidthPx
                (102), wrapContent);
        bkgImage.setBackgroundResource(R.drawable.care_btn_bgk);
        Utils.applyThemeBackground(bkgImage);
        followLayout.addView(bkgImage, params1);

        followText = new TextView(context);
        followText.setText("关注");
        followText.setTextColor(0xff96a8d0);
        followText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        followText.getPaint().setFakeBoldText(true);
        RelativeLayout.LayoutParams followTextParams = new RelativeLayout.LayoutParams
                (wrapContent, wrapContent);
        followTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        followLayout.addView(followText, followTextParams);

        LinearLayout.LayoutParams webLayoutParams = new LinearLayout.LayoutParams(matchParent,
                wrapContent);
        // Holds the HTML body built in fillThreadData. VideoDownLoadListener hands any download
        // link to an external viewer instead of downloading inside the page.
        contentWebView = new WebView(context);
        this.contentWebView.getSettings().setLoadsImagesAutomatically(true);
        this.contentWebView.setDownloadListener(new VideoDownLoadListener());
        topicMainChild2.addView(contentWebView, webLayoutParams);

        WebChromeClient wvcc = new WebChromeClient();
        WebSettings settings = contentWebView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        // JavaScript has to stay on because the body calls back through the clickOnAndroid
        // interface added in fillThreadData. Pinning text zoom at 100 keeps the system font scale
        // from resizing the body.
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(false);
        settings.setTextZoom(100);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);

        // On devices whose brand string is LEECO no chrome client is set, so fullscreen video
        // callbacks never reach showFullscreenView there. On other devices the plain client set
        // first is replaced by the anonymous one right after.
        if (!android.os.Build.BRAND.toUpperCase().trim().equals("LEECO")) {
            contentWebView.setWebChromeClient(wvcc);
            contentWebView.setWebChromeClient(new WebChromeClient() {

                // Returns an empty full-size frame as the placeholder while a video loads, instead
                // of a default loading view.
                @Override
                public View getVideoLoadingProgressView() {

                    FrameLayout frameLayout = new FrameLayout(context);
                    frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                            .MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    return frameLayout;
                }

                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {
                    showFullscreenView(view, callback);
                }

                @Override
                public void onHideCustomView() {
                    hideFullscreenView();
                }
            });
        }
        // Returning true consumes every long press, so the WebView's own long-press handling, such
        // as starting text selection, does not run.
        contentWebView.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });

        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(matchParent,
                wrapContent);
        // The tag row stays gone until fillThreadData receives at least one topic tag.
        topicLabelLayout = new LinearLayout(context);
        topicLabelLayout.setBackgroundColor(Color.WHITE);
        topicLabelLayout.setPadding(0, Utils.scaleWidthPx(12), 0, Utils.scaleWidthPx(34));
        topicLabelLayout.setOrientation(LinearLayout.HORIZONTAL);
        topicLabelLayout.setId(R.id.circle_topic_label_layout);
        labelParams.addRule(RelativeLayout.BELOW, topicMainChild2.getId());
        topicLabelLayout.setVisibility(GONE);
        contentLayout.addView(topicLabelLayout, labelParams);
        LinearLayout.LayoutParams tcParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        tcParams.gravity = Gravity.CENTER_VERTICAL;
        topicContainer = new TopicContainerView(context);
        topicLabelLayout.addView(topicContainer, tcParams);
        topicContainer.setOnItemClickListener(new TopicContainerView.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                CircleShenCeStat.trackClick(R.string.帖子_帖子所在页面_帖子_点击话题标签, R.string.页面_帖子_帖子详情页面);
            }
        });

        RelativeLayout.LayoutParams bottomParam = new RelativeLayout.LayoutParams(matchParent,
                wrapContent);
        bottomParam.addRule(RelativeLayout.BELOW, topicLabelLayout.getId());
        // Action row under the tag row. It receives threadId and the topic in fillThreadData, and
        // its bitmaps are recycled in onClose.
        mThreadBottom = new ThreadBottom2(context);
        mThreadBottom.setBackgroundColor(Color.WHITE);
        mThreadBottom.setId(R.id.ciecle_replay_thread_rlayout);
        contentLayout.addView(mThreadBottom, bottomParam);

        RelativeLayout.LayoutParams commentParams = new RelativeLayout.LayoutParams(matchParent,
                wrapContent);
        commentParams.addRule(RelativeLayout.BELOW, mThreadBottom.getId());
        // Inline comment preview for the main post, hidden until the topic carries comments. Its
        // goto button opens the full comment page for topicInfo.postId.
        commentContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout
                .thread_main_detailinfo_comment_layout, null);
        commentContainer.setVisibility(GONE);
        contentLayout.addView(commentContainer, commentParams);
        commentListView = (CommentListView) commentContainer.findViewById(R.id.commentList);
        commentListView.setReplyTextColor(context.getResources().getColor(R.color.comment_replay_text));
        commentListView.setVisibility(GONE);
        gotoCommentButton = (TextView) commentContainer.findViewById(R.id.goto_comment);
        gotoCommentButton.setOnClickListener(clickListener);
        // Tapping a previewed comment opens the reply page addressed to that comment's author,
        // behind the same permission check the goto button uses.
        commentListView.setOnItemClickListener(new CommentListView.OnItemClickListener() {
            @Override
            public void onItemClick(CircleInfo.ReplayNoteInfo data) {
                if (ViewOnClickAction.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点评论)) {
                    openReplyPage(data);
                }
            }
        });

        AbsListView.LayoutParams latestParams = new AbsListView.LayoutParams(matchParent,
                Utils.scaleWidthPx(70));
        // Label row separating the thread body from the replies. It is enabled when a page of
        // replies arrives and is also switched by the reply adapter's delete callback.
        latestHeaderLayout = new LinearLayout(context);
        latestHeaderLayout.setOrientation(LinearLayout.HORIZONTAL);
        latestHeaderLayout.setLayoutParams(latestParams);
        latestHeaderLayout.setBackgroundColor(0x0ff0f0f0);
        latestHeaderLayout.setGravity(Gravity.CENTER_VERTICAL);
        mergeAdapter.addView(latestHeaderLayout);

        mergeAdapter.setViewEnabled(latestHeaderLayout, false);

        View leftLine = new View(context);
        leftLine.setBackgroundColor(0xffe5e5e5);
        LinearLayout.LayoutParams leftLineParams = new LinearLayout.LayoutParams(Utils.scaleWidthPx(280), (int) getResources().getDimension(R
                .dimen.thread_comment_line));


        latestHeaderLayout.addView(leftLine, leftLineParams);

        TextView latest = new TextView(context);
        latest.setText("最新发言");
        latest.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        latest.setTextColor(0xffc1c1c1);
        latest.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams latest_par = new LinearLayout.LayoutParams(wrapContent,
                wrapContent);
        latest_par.weight = 1;
        latestHeaderLayout.addView(latest, latest_par);
        View rightLine = new View(context);
        rightLine.setBackgroundColor(0xffe5e5e5);
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams
                (Utils.scaleWidthPx(280), (int) getResources().getDimension(R
                .dimen.thread_comment_line));

        latestHeaderLayout.addView(rightLine, rightParams);
        // The adapter keeps a reference back to this page. setReplyListInfo edits its replyList
        // directly and then calls notifyDataSetChanged.
        this.replyAdapter = new ThreadPostAdapter(context, new ArrayList<CircleInfo.ReplyListInfo>(), this);
        mergeAdapter.addAdapter(replyAdapter);

        LinearLayout.LayoutParams refreshLayoutList = new LinearLayout.LayoutParams(matchParent,
                wrapContent);
        refreshLayoutList.weight = 1;
        this.refreshLayout = new PullRefreshLayout(context);
        topicMainChild.addView(refreshLayout, refreshLayoutList);

        LinearLayout.LayoutParams replyListLayoutData = new LinearLayout.LayoutParams(matchParent,
                matchParent);
        replyListLayoutData.weight = 1;
        this.replyListView = new PullupRefreshListview(context);
        replyListView.setBackgroundColor(Color.TRANSPARENT);
        replyListView.setDividerHeight(0);
        replyListView.setAdapter(mergeAdapter);
        replyListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        refreshLayout.addView(replyListView, replyListLayoutData);

        // Touching the list hides the keyboard. If the emoji panel was open, the touch is also
        // consumed, so closing the panel does not scroll or tap the list as well.
        replyListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return hideEmojiPanel();
            }
        });

        // Reply bar inflated from XML and appended below the list in the same vertical column, so
        // showing it shrinks the list. It stays gone until speakPermission allows replying.
        bottomInputLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.circle_topic_buttom, null);
        addImageButton = (FrameLayout) bottomInputLayout.findViewById(R.id.bframlayout);
        previewImage1 = (ImageView) bottomInputLayout.findViewById(R.id.bmageview01);
        previewImage2 = (ImageView) bottomInputLayout.findViewById(R.id.bimageview02);
        previewImage3 = (ImageView) bottomInputLayout.findViewById(R.id.bimageview03);
        previewLayout1 = (LinearLayout) bottomInputLayout.findViewById(R.id.bimageview01_layout);
        previewLayout2 = (LinearLayout) bottomInputLayout.findViewById(R.id.bimageview02_layout);
        addIcon = (ImageView) bottomInputLayout.findViewById(R.id.thread_select_add_icon_id);
        emojiButton = (ImageView) bottomInputLayout.findViewById(R.id.emojibtn);
        emojiButton.setImageResource(R.drawable.framework_emoji_icon_normal);
        emojiButton.setOnTouchListener(Utils.createPressAlphaTouchListener());
        emojiLayout = (LinearLayout) bottomInputLayout.findViewById(R.id.emoji_layout);
        smileyView = (SmileyView1) bottomInputLayout.findViewById(R.id.emoji);
        commentEditText = (EditText) bottomInputLayout.findViewById(R.id.bedittext);
        commentEditText.addTextChangedListener(textWatcher);
        // Focusing the input closes the emoji panel and restores the plain emoji icon, so the
        // panel does not stay open under the keyboard.
        commentEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    emojiPanelShown = false;
                    emojiLayout.setVisibility(GONE);
                    emojiButton.clearColorFilter();
                    emojiButton.setImageResource(R.drawable.framework_emoji_icon_normal);
                }
            }
        });
        sendButton = (ContinueView) bottomInputLayout.findViewById(R.id.btextView);
        // The send button starts dimmed with no press feedback. updateSendButton brightens it once
        // there is text or an attached image.
        sendButton.setAlpha(0.5f);
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setText("发送");
        sendButton.setTextStyle(0xffffffff, 14);
        sendButton.setImage(R.drawable.chatpage_send_btn_normal);
        sendButton.setOnTouchListener(null);

        addImageButton.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        emojiButton.setOnClickListener(clickListener);
        commentEditText.setOnClickListener(clickListener);

        Utils.tintCursor(commentEditText);
        topicMainChild.addView(bottomInputLayout);
        bottomInputLayout.setVisibility(GONE);

        RelativeLayout.LayoutParams deleted_param = new RelativeLayout.LayoutParams(matchParent,
                matchParent);
        // Full-area cover shown when the thread's deleteState or the request status says it is
        // gone. It is placed below the action bar, so the back button stays usable.
        deleted_param.addRule(RelativeLayout.BELOW, actionBarLayout.getId());
        deletedLayout = new RelativeLayout(context);
        deletedLayout.setLayoutParams(deleted_param);
        deletedLayout.setBackgroundColor(0xffededed);
        deletedLayout.setVisibility(GONE);
        this.addView(deletedLayout);

        RelativeLayout.LayoutParams deleted_icon_param = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        deleted_icon_param.addRule(RelativeLayout.CENTER_IN_PARENT);

        ImageView delete_icon = new ImageView(context);
        delete_icon.setImageResource(R.drawable.delete_thread_default_icon);
        delete_icon.setId(R.id.ciecle_replay_topic_icon);
        deletedLayout.addView(delete_icon, deleted_icon_param);

        RelativeLayout.LayoutParams deleted_text_param = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        deleted_text_param.topMargin = Utils.scaleWidthPx(42);
        deleted_text_param.addRule(RelativeLayout.BELOW, delete_icon.getId());
        deleted_text_param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.deletedText = new TextView(context);
        deletedText.setText("该内容已删除");
        deletedText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        deletedLayout.addView(deletedText, deleted_text_param);
    }

    /**
     * If a custom view is already showing, the new one is refused by telling its callback it was
     * hidden. Otherwise the video is wrapped in a black holder that absorbs touches and is
     * attached straight to the activity's decor view; the status bar is hidden and the callback is
     * kept for hideFullscreenView. The page context must be an Activity.
     */
    private void showFullscreenView(View view, WebChromeClient.CustomViewCallback callback) {

        if (fullscreenView != null) {
            callback.onCustomViewHidden();
            return;
        }
        FrameLayout decor = (FrameLayout) ((Activity) getContext()).getWindow().getDecorView();
        fullscreenHolder = new FullscreenHolder(getContext());
        fullscreenHolder.addView(view, fullscreenParams);
        decor.addView(fullscreenHolder, fullscreenParams);
        fullscreenView = view;
        setStatusBarVisibility(false);
        customViewCallback = callback;

    }

    /**
     * Undoes showFullscreenView: restores the status bar, detaches the holder, clears both
     * references, then notifies the stored callback that the custom view is gone. A call with
     * nothing showing returns at once.
     */
    private void hideFullscreenView() {

        if (fullscreenView == null) {
            return;
        }
        setStatusBarVisibility(true);
        FrameLayout decor = (FrameLayout) ((Activity) getContext()).getWindow().getDecorView();
        decor.removeView(fullscreenHolder);
        fullscreenHolder = null;
        fullscreenView = null;
        customViewCallback.onCustomViewHidden();
        contentWebView.setVisibility(View.VISIBLE);
    }

    private void setStatusBarVisibility(boolean visible) {
        // setFlags with FLAG_FULLSCREEN as the mask sets that flag when hiding the bar and clears
        // it when flag is 0, leaving every other window flag as it was.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        ((Activity) getContext()).getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Black container for fullscreen video. Its onTouchEvent returns true, so touches the video
     * view leaves unhandled stop here and do not reach the page underneath.
     */
    static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    /**
     * The enabled look needs non-empty text or at least one image; for example, empty text with
     * two images gives full alpha and press feedback. Text made only of spaces counts as text
     * here, although the send handler trims it.
     */
    private void updateSendButton() {
        int count = selectedImages != null ? selectedImages.size() : 0;
        if (TextUtils.isEmpty(commentEditText.getText().toString()) && count <= 0) {
            sendButton.setAlpha(0.5f);
            sendButton.setOnTouchListener(null);
        } else {
            sendButton.setAlpha(1);
            sendButton.setOnTouchListener(Utils.createPressAlphaTouchListener());
        }
    }

    /**
     * Walks the manager's list for this thread and keeps the last element, so the newest pending
     * upload wins. Returns null when the list is null or empty. threadId must already hold a
     * numeric string, because Integer.valueOf is applied to it.
     */
    private SpeakThreadManager.SpeakInfo getCurrentInfo() {
        ArrayList<SpeakThreadManager.SpeakInfo> list = SpeakThreadManager.getInstance().getSpeakInfos(Integer
                .valueOf(threadId).intValue());
        SpeakThreadManager.SpeakInfo info = null;
        if (list != null && list.size() > 0) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                info = (SpeakThreadManager.SpeakInfo) it.next();
            }
        }
        return info;
    }

    /**
     * Removes the given info from the manager, then shows the newest upload left for this thread:
     * a failed one through updateSpeakProgress, an in-flight one at its stored progress. With
     * nothing left, the progress bar is collapsed and hidden.
     */
    private void setProgressVisi(SpeakThreadManager.SpeakInfo speakInfo) {
        if (speakInfo != null) SpeakThreadManager.getInstance().removeSpeakInfo(speakInfo);
        SpeakThreadManager.SpeakInfo info = getCurrentInfo();
        if (info != null) {
            // needShowImage forces the thumbnails to be redrawn for the info that is now on
            // display.
            info.needShowImage = true;
            if (info.resultCode != 0) {
                updateSpeakProgress(info);
            } else {
                updateUploadProgress(Integer.valueOf(info.displayProgress), info);
            }
        } else {
            uploadProgressBar.setGoneLayout();
            uploadProgressBar.setVisibility(GONE);
        }
    }

    /**
     * Handles only failed uploads of this thread; an info for another thread, or one in
     * NORMAL_STATE, is ignored. Result code 10009 collapses the bar and stops. Any other code
     * shows the last progress and content, then the error text, and draws up to three local
     * thumbnails once.
     */
    private void updateSpeakProgress(SpeakThreadManager.SpeakInfo info) {
        if (!TextUtils.isEmpty(this.threadId) && info != null && info.type == Integer.valueOf(threadId).intValue() && info.resultCode != NORMAL_STATE) {
            if (info.resultCode == 10009) {
                uploadProgressBar.setGoneLayout();
                return;
            } else {
                uploadProgressBar.showUploadProgress(info.displayProgress, info.content, info.imageCount, info.progressType);
            }
            uploadProgressBar.showUploadError(info.resultMessage);
            if (info.needShowImage && !info.hideImage) {
                String[] thumbArray = null;
                if (info.uploadData != null && info.uploadData.photos != null && info.uploadData.photos.size() > 0) {
                    // Thumbnails are capped at three, one per preview slot, so five attached
                    // photos use indices 0 to 2.
                    int num = Math.min(3, info.uploadData.photos.size());
                    thumbArray = new String[num];
                    for (int i = 0; i < num; ++i) {
                        thumbArray[i] = info.uploadData.photos.get(i).localPath;
                    }
                }
                setProgressImage(thumbArray);
                info.needShowImage = false;
            }
        }
    }

    /**
     * A null or empty path array switches the bar to its default image rather than leaving the
     * previous thumbnails in place.
     */
    private void setProgressImage(String[] thumbArray) {
        if (thumbArray != null && thumbArray.length > 0) {
            uploadProgressBar.setImageVisi();
            uploadProgressBar.setProgressImage(thumbArray);
        } else {
            uploadProgressBar.setImageDefault();
        }
    }

    /**
     * Clears all three preview slots, then reveals one per image: one image shows the first row,
     * two add the second, and three or more add the third view. Decoding runs on a worker thread
     * from a copy of the list. The posted result is dropped if selectedImages no longer equals
     * that copy, so a quick second change cannot show stale thumbnails.
     */
    protected void refreshPreviewImages() {
        updateSendButton();
        previewImage1.setImageBitmap(null);
        previewImage2.setImageBitmap(null);
        previewImage3.setImageBitmap(null);
        previewImage1.setBackgroundColor(0xffededed);
        previewImage2.setBackgroundColor(0xffededed);
        previewImage3.setBackgroundColor(0xffededed);
        previewLayout1.setVisibility(GONE);
        previewLayout2.setVisibility(GONE);
        previewImage3.setVisibility(GONE);
        hasImages = false;
        if (selectedImages != null && selectedImages.size() > 0) {
            hasImages = true;
            previewLayout1.setVisibility(VISIBLE);
            if (selectedImages.size() > 1) previewLayout2.setVisibility(VISIBLE);
            if (selectedImages.size() > 2) previewImage3.setVisibility(VISIBLE);
            final ArrayList<String> images = new ArrayList<String>(selectedImages);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each image is decoded and scaled to fit 45 dp on the worker thread. Only the
                    // first three paths are decoded, however many images are selected.
                    Bitmap source = MyBitmapFactoryV2.decodeBitmap(getContext(), images.get(0), 0, -1.0f, -1, -1);
                    thumbnail1 = ImageUtils.scaleBitmapToMax(source, Utils.scaleDp(45));
                    if (images.size() > 1) {
                        Bitmap source2 = MyBitmapFactoryV2.decodeBitmap(getContext(), images.get(1), 0, -1.0f, -1, -1);
                        thumbnail2 = ImageUtils.scaleBitmapToMax(source2, Utils.scaleDp(45));
                    }
                    if (images.size() > 2) {
                        Bitmap source3 = MyBitmapFactoryV2.decodeBitmap(getContext(), images.get(2), 0, -1.0f, -1, -1);
                        thumbnail3 = ImageUtils.scaleBitmapToMax(source3, Utils.scaleDp(45));
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The comparison uses list contents, so a replacement list holding the
                            // same paths still accepts these thumbnails.
                            if (!images.equals(selectedImages)) return;
                            if (thumbnail1 != null) {
                                previewImage1.setImageBitmap(thumbnail1);
                                thumbnail1 = null;
                            }
                            if (thumbnail2 != null) {
                                previewImage2.setImageBitmap(thumbnail2);
                                thumbnail2 = null;
                            }
                            if (thumbnail3 != null) {
                                previewImage3.setImageBitmap(thumbnail3);
                                thumbnail3 = null;
                            }
                        }
                    });
                }
            }).start();

        }
    }

    /**
     * Shows in-flight progress only when the info belongs to this thread. The photo count shown is
     * the number of attached photos when photoCount is positive, otherwise 0, and thumbnails are
     * drawn once per info, guarded by needShowImage.
     */
    private void updateUploadProgress(Integer progress, SpeakThreadManager.SpeakInfo info) {
        if (!TextUtils.isEmpty(this.threadId) && info.type == Integer.valueOf(threadId).intValue()) {
            uploadProgressBar.setVisibility(VISIBLE);
            uploadProgressBar.showUploadProgress(progress.intValue(), info.content, info.imageCount, info.progressType);
            if (info.needShowImage && !info.hideImage) {
                String[] thumbnailList = null;
                if (info.uploadData != null && info.uploadData.photos != null && info.uploadData.photos.size() > 0) {
                    uploadProgressBar.setShowPhotoNum(info.photoCount > 0 ? info.uploadData.photos.size() : 0);
                    int len = Math.min(3, info.uploadData.photos.size());
                    thumbnailList = new String[len];
                    for (int i = 0; i < len; ++i) {
                        thumbnailList[i] = info.uploadData.photos.get(i).localPath;
                    }
                }
                setProgressImage(thumbnailList);
                info.needShowImage = false;
            }
        }
    }

    public void initListener(Context context) {
        // A chosen emoji is turned into a span sized 34 and inserted at the cursor.
        // emojiPanelShown is set so that later focus and toggle handling know the panel is in use.
        smileyView.setOnEmojiChooseListener(new OnSmileyItemChooseListener() {

            public void onEmojiChosen(EmojiInfo emoji) {
                emojiPanelShown = true;
                int cursor = commentEditText.getSelectionStart();
                Editable editable = commentEditText.getText();
                SmileyParser parser = new SmileyParser(getContext());
                CharSequence smiley = parser.parseSmiley(emoji.code, 34);
                editable.insert(cursor, smiley);
            }

            // The delete key acts only when there is text. It goes through onKeyDown with the
            // reused DEL event, so it behaves like a keyboard backspace at the cursor.
            public void onDeleteClick() {
                String content = commentEditText.getText().toString();
                if (content != null && content.length() > 0)
                    commentEditText.onKeyDown(KeyEvent.KEYCODE_DEL, deleteKeyEvent);
            }
        });

        textWatcher.setTextWatcherListener(new CustomTextWatcher.TextWatcherListener() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSendButton();
            }
        });

        // Pull-to-refresh restarts from the first page. onPull forwards the pull distance so the
        // cover image stretches with the gesture.
        this.refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                lastId = 0;
                needRefresh = true;
                getThreadInfo();
            }

            @Override
            public void onPull(float refreshingMarginTop) {
                adjustCoverHeight((int) refreshingMarginTop);
            }
        });

        this.replyListView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
            @Override
            public void onLoadMore() {
                // Ignored before the first response or after close. Otherwise it marks the list as
                // loading and blocks pull-to-refresh until setReplyListInfo clears both.
                if (isAlive && threadData != null) {
                    replyListView.startLoading();
                    refreshLayout.setNotPullDownRefresh(true);
                }
            }
        });

        this.replyListView.setCustomOnScrollListener(new JudgeScrollType());

        // The reply adapter's delete callback passes a flag that directly enables or disables the
        // latest-posts label section.
        this.replyAdapter.setDeleteReplayListener(new ThreadPostAdapter.DeleteReplayListener3() {
            @Override
            public void onResult(boolean isEnable) {
                mergeAdapter.setViewEnabled(latestHeaderLayout, isEnable);
            }
        });

        // Retry resets the newest pending info to NORMAL_STATE before resending, shows the sending
        // state, then removes the info from the manager. Cancel asks for confirmation, then marks
        // the info cancelled and not showing before setProgressVisi drops it and shows whatever is
        // left.
        uploadProgressBar.setUploadDataClickListenr(new CircleProgressBar.UploadDataClickListenr() {
            @Override
            public void onReRelease() {
                SpeakThreadManager.SpeakInfo info = getCurrentInfo();
                if (info != null) {
                    info.resultCode = NORMAL_STATE;
                    CirclePageModel.resendSpeak(getContext(), info);
                    uploadProgressBar.showSending();
                    SpeakThreadManager.getInstance().removeSpeakInfo(info);
                }
            }

            @Override
            public void onCancel() {
                DialogUtils.showEnsureDialog(getContext(), "", "确定取消发言吗？", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SpeakThreadManager.SpeakInfo info = getCurrentInfo();
                        if (info != null) {
                            info.isShowing = false;
                            info.cancelled = true;
                            setProgressVisi(info);
                        }
                    }
                });
            }
        });
    }

    /**
     * One listener serves every clickable view and branches on view identity, so a new button has
     * to be both registered with this listener and given its own comparison in this chain.
     */
    private View.OnClickListener clickListener = new OnClickListener() {

        public void onClick(View v) {
            if (v == gotoCommentButton) {
                Utils.hideKeyboardContext(getContext());
                if (ViewOnClickAction.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点评论)) {
                    // Opens the full comment page for the main post; nothing happens before
                    // topicInfo has loaded.
                    if (topicInfo != null) {
                        IPage commentPage = PageLoader.loadPage(1280113, getContext());
                        CircleInfo.PostBaseInfo post = new CircleInfo.PostBaseInfo();
                        post.threadId = threadId;
                        post.postId = topicInfo.postId;
                        commentPage.callMethod("setPostInfo", post);
                        CommunityLayout.instance.showPopupAnimated(commentPage, true);
                    }
                }
            } else if (v == circleEntryLayout) {
                if (ViewOnClickAction.checkPermission(R.integer.帖子详情_点击进入圈子)) {
                    if (circleId != null) {
                        // The circle page opens only when isCircleOpen is false, which
                        // fillThreadData sets when the topic carries a circle icon URL; otherwise
                        // a tip is shown.
                        if (!isCircleOpen) {
                            IPage circlePage = PageLoader.loadPage(1280091, getContext());
                            CommunityLayout.instance.showPopupAnimated(circlePage, true);
                            circlePage.callMethod("getCircleId", Integer.valueOf(circleId));
                            CircleShenCeStat.trackEventRes(R.string.帖子_帖子详情页面_击顶部圈子入口);
                        } else {
                            DialogUtils.showTips(getContext(), "该圈子已经关闭", 0, 0);
                        }
                    }
                }
            } else if (v == backButton) {
                CircleShenCeStat.trackEventRes(R.string.帖子_帖子详情页面_点击返回);
                Utils.hideKeyboardContext(getContext());
                CommunityLayout.instance.onBack();
                System.out.println("点击返回");
            } else if (v == moreButton) {
                Utils.hideKeyboardContext(getContext());
                // The menu is rebuilt from the current flags on every tap. The share image starts
                // loading first; if a target is picked before it arrives and no earlier load
                // filled shareBitmap, the default icon is used.
                if (topicInfo != null) {
                    ThreadDetailInfoPage.this.loadShareBitmap(topicInfo.shareInfo.imageUrl, 1);
                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.circle_share_icon);
                    // A temporary JPEG of the default share icon stands in as the image path for
                    // targets that need one when the share image URL is empty.
                    final String emptyImageFile = Utils.saveShareTempJpg(icon);
                    //更多
                    shareCore = ShareCore.getInstance(getContext());
                    shareCore.setShareSource(9);
                    shareMenuPage = PageLoader.loadPage(1280187, getContext());
                    // Round-tripping through Gson converts the topic's share info into ShareInfo2
                    // by matching JSON field names; fields with no counterpart are dropped.
                    shareMenuPage.callMethod("setInfo", new Gson().fromJson(new Gson().toJson(topicInfo.shareInfo), PageDataInfo.ShareInfo2.class));
                    shareMenuPage.callMethod("ToShareAndBack", new ShareMorePage.ShareToListener() {
                        @Override
                        public void shareToWeixinFriend() {
                            TongJi.trackEventById(R.integer.圈子首页_圈子主页_帖子主页_右上角____微信好友);
                            Log.i("xyzTag", "圈子首页／圈子主页／帖子主页／右上角...／微信好友");
                            CircleShenCeStat.trackEventRes(R.string.帖子_帖子详情页面_点击分享帖子);
                            Bitmap defaultFace = BitmapFactory.decodeResource(getResources(), R.drawable.circle_share_icon);
                            String title = topicInfo.shareInfo.title;
                            String url = topicInfo.shareInfo.url;
                            String htmlUrl = topicInfo.shareInfo.htmlUrl;
                            Bitmap bm = shareBitmap != null ? shareBitmap : defaultFace;
                            shareThread(bm, title, url, htmlUrl, true);
                        }

                        @Override
                        public void shareToWeibo() {
                            TongJi.trackEventById(R.integer.圈子首页_圈子主页_帖子主页_右上角____微博);
                            Log.i("xyzTag", "圈子首页／圈子主页／帖子主页／右上角...／微博");
                            CircleShenCeStat.trackEventRes(R.string.帖子_帖子详情页面_点击分享帖子);
                            if (topicInfo != null) {
                                // These static arrays are shared through ShareCore. Slot 2 is
                                // overwritten with this thread's link, text and tag line just
                                // before the share call below reads slot 2.
                                ShareCore.TOPIC_TITLES[2] = topicInfo.shareInfo.htmlUrl;
                                ShareCore.TOPIC_DESCRIPTIONS[2] = topicInfo.shareInfo.url;
                                ShareCore.TOPIC_TAGLINES[2] = "#" +
                                        topicInfo.shareInfo.tag + "#" + topicInfo.shareInfo.summary;
                            }
                            shareCore.startWeiboShare(topicInfo.shareInfo.title, "", 2, shareBitmap);
                        }

                        @Override
                        public void shareToQzone() {
                            TongJi.trackEventById(R.integer.圈子首页_圈子主页_帖子主页_右上角____qq空间);
                            Log.i("xyzTag", "圈子首页／圈子主页／帖子主页／右上角...／qq空间");
                            CircleShenCeStat.trackEventRes(R.string.帖子_帖子详情页面_点击分享帖子);
                            // An empty image URL falls back to the temporary icon file written
                            // when the menu was opened.
                            String imgUrl = topicInfo.shareInfo.imageUrl.length() > 0 ? topicInfo.shareInfo.imageUrl : emptyImageFile;
                            shareCore.shareToQzone(topicInfo.shareInfo.url, topicInfo.shareInfo.htmlUrl, imgUrl, topicInfo.shareInfo.title);
                        }

                        @Override
                        public void shareToQqFriend() {
                            TongJi.trackEventById(R.integer.圈子首页_圈子主页_帖子主页_右上角____qq好友);
                            Log.i("xyzTag", "圈子首页／圈子主页／帖子主页／右上角...／qq好友");
                            CircleShenCeStat.trackEventRes(R.string.帖子_帖子详情页面_点击分享帖子);
                            String imgUrl = topicInfo.shareInfo.imageUrl.length() > 0 ? topicInfo.shareInfo.imageUrl : emptyImageFile;
                            shareCore.shareWebpageToQQ(topicInfo.shareInfo.url, topicInfo.shareInfo.htmlUrl, imgUrl, topicInfo.shareInfo.title);
                        }

                        @Override
                        public void shareToFriendCircle() {
                            TongJi.trackEventById(R.integer.圈子首页_圈子主页_帖子主页_右上角____微信朋友圈);
                            Log.i("xyzTag", "圈子首页／圈子主页／帖子主页／右上角...／微信朋友圈");
                            CircleShenCeStat.trackEventRes(R.string.帖子_帖子详情页面_点击分享帖子);
                            Bitmap defaultFace = BitmapFactory.decodeResource(getResources(), R.drawable.circle_share_icon);
                            String title = topicInfo.shareInfo.title;
                            String url = topicInfo.shareInfo.url;
                            String htmlUrl = topicInfo.shareInfo.htmlUrl;
                            Bitmap bm = shareBitmap != null ? shareBitmap : defaultFace;
                            shareThread(bm, title, url, htmlUrl, false);
                        }

                        
                        public void onOtherShare() {
                        }

                        @Override
                        public void onDismiss() {
                        }
                    });

                    // Pin items appear only when canTop is set, with label and action chosen by
                    // isTop. The collect item likewise follows isCollected, report is always
                    // added, and delete only when canDelete is set.
                    if (canTop) {
                        if (isTop) {
                            shareMenuPage.callMethod("addItem", R.drawable.circle_thread_top,
                                    "取消置顶", new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            CircleShenCeStat.trackEventRes(R.string.帖子_帖子详情页面_取消置顶);
                                            cancelThreadTop();
                                        }
                                    });
                        } else {
                            shareMenuPage.callMethod("addItem", R.drawable.top_img_selector, "置顶", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CircleShenCeStat.trackEventRes(R.string.帖子_帖子详情页面_点击置顶);
                                    setThreadTop();
                                }
                            });
                        }
                    }
                    if (isCollected) {
                        shareMenuPage.callMethod("addItem", R.drawable.collected_icon,
                                "取消收藏", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CircleShenCeStat.trackEventRes(R.string.帖子_帖子详情页面_取消收藏);
                                        cancelCollectThread();
                                    }
                                });
                    } else {
                        shareMenuPage.callMethod("addItem", R.drawable.collect_img_selector, "收藏", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CircleShenCeStat.trackEventRes(R.string.帖子_帖子详情页面_点击收藏);
                                if (ViewOnClickAction.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_右上角____收藏)) {
                                    collectThread();
                                }
                            }
                        });
                    }
                    shareMenuPage.callMethod("addItem", R.drawable.report_img_selector, "举报", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CircleShenCeStat.trackEventRes(R.string.帖子_帖子详情页面_点击举报);
                            if (ViewOnClickAction.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_点击右上角___)) {
                                CirclePageModel.openReportPage(threadId, "thread_complain", getContext());
                                CommunityLayout.instance.hidePopup(shareMenuPage);
                            }
                        }
                    });
                    if (canDelete) {
                        shareMenuPage.callMethod("addItem", R.drawable.delete_img_selector, "删除", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CircleShenCeStat.trackEventRes(R.string.帖子_帖子详情页面_点击删除);
                                // Deletion is confirmed in a dialog. The menu is hidden right
                                // away, and deleteThread runs only after the user confirms.
                                DialogUtils.showEnsureDialog(getContext(), "", "确定要删除该帖子吗？", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        deleteThread();
                                    }
                                });
                                CommunityLayout.instance.hidePopup(shareMenuPage);
                            }
                        });
                    }
                    CommunityLayout.instance.showPopupWith(shareMenuPage, false, false);
                }
            } else if (v == followLayout) {
                if (ViewOnClickAction.checkPermission(R.integer.被别人访问的主页_关注)) {
                    // The follow request runs off the main thread. Only failures are shown here:
                    // message.requestId is used as the tip text when present, a generic failure
                    // text otherwise, and a network tip when no response came back.
                    new Thread(new Runnable() {
                        public void run() {
                            final PageDataInfo.ResultMessage message = ReqData.followUser(Configure
                                    .getUid(), String.valueOf(threadData.topicInfo.userId));
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    if (message != null) {
                                        if (message.errorCode != 0) {
                                            DialogUtils.showTipsDuration(getContext(), TextUtils
                                                    .isEmpty(message.requestId) ? "关注失败" : message
                                                    .requestId, 0);
                                        }
                                    } else {
                                        DialogUtils.showTipsDuration(getContext(), "网络不给力，请稍后再试", 0);
                                    }

                                }
                            });
                        }
                    }).start();
                }
            } else if (v == addImageButton) {
                CircleShenCeStat.trackEventRes(R.string.帖子_帖子详情页面_点击添加评论图片);
                if (ViewOnClickAction.checkPermission(R.integer.帖子发布_点击添加图片)) {
                    // With no images attached, the publish entry sheet opens. Once any image is
                    // attached, the picker page opens with the current list so it can be edited.
                    if (!hasImages) {
                        openPublishEntry();
                    } else {
                        Utils.hideKeyboardContext(getContext());
                        IPage trendsImagePickerPage = PageLoader.loadPage(1280114, getContext());
                        trendsImagePickerPage.callMethod("getImgs", selectedImages);
                        CommunityLayout.instance.showPopupAnimated(trendsImagePickerPage, true);
                    }
                }
            } else if (v == sendButton) {
                CircleShenCeStat.trackEventRes(R.string.帖子_帖子详情页面_点击发送评论);
                Utils.hideKeyboardContext(getContext());
                if (ViewOnClickAction.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_发言页_回帖页)) {
                    if (circleId != null) {

                        // Builds the upload payload with one entry per selected path. The text is
                        // trimmed first: more than 1000 characters is refused, and empty text with
                        // no images is refused too, so typing only spaces clears the box with a
                        // tip. Otherwise the reply is queued through CirclePageModel, the input is
                        // cleared and attached images are dropped. Nothing happens before circleId
                        // is known.
                        final int size = selectedImages.size();
                        AliyunUploadManager.MultiUploadData uploadData = new AliyunUploadManager.MultiUploadData();
                        uploadData.photos = new ArrayList<PageDataInfo.AliyunUploadPhotoResultInfo>();
                        for (int index = 0; index < size; index++) {
                            PageDataInfo.AliyunUploadPhotoResultInfo photoInfo = new PageDataInfo
                                    .AliyunUploadPhotoResultInfo();
                            photoInfo.localPath = selectedImages.get(index);
                            uploadData.photos.add(photoInfo);
                        }
                        final String speakContent = commentEditText.getText().toString().trim();
                        int contentLength = speakContent.length();

                        if (contentLength > 1000) {
                            DialogUtils.showTips(getContext(), "字数超过限制", 0, 0);
                        } else if (!TextUtils.isEmpty(speakContent) || size > 0) {
                            hideEmojiPanel();
                            CirclePageModel.sendSpeak(getContext(), Integer.valueOf(threadId).intValue(), Integer.valueOf(circleId).intValue(), speakContent, uploadData);
                            commentEditText.setText("");
                            if (size > 0) {
                                selectedImages.clear();
                                refreshPreviewImages();
                            }
                        } else {
                            commentEditText.setText("");
                            DialogUtils.showTips(getContext(), "请添加发言内容", 0, 0);
                            updateSendButton();
                        }
                    }
                } else {
                    // When the permission check fails, the typed text is discarded.
                    commentEditText.setText("");
                }
            } else if (v == emojiButton) {
                CircleShenCeStat.trackEventRes(R.string.帖子_帖子详情页面_点击添加评论emoji);
                if (ViewOnClickAction.checkPermission(R.integer.聊天页_聊天窗口_表情_发emoji表情)) {
                    toggleEmojiPanel();
                }
            } else if (v == commentEditText) {
                // Tapping the input closes the emoji panel so the keyboard can take its place.
                if (ViewOnClickAction.checkPermission(R.integer.秀详情_点击评论输入框)) {
                    emojiPanelShown = false;
                    emojiLayout.setVisibility(GONE);
                    emojiButton.clearColorFilter();
                    emojiButton.setImageResource(R.drawable.framework_emoji_icon_normal);
                }
            }
        }
    };

    /**
     * Scales the image with Utils.scaleBitmap and 150 before sharing. isShareFriend is true for
     * the single-friend target and false for the friend-circle target.
     */
    private void shareThread(Bitmap bitMap, String title, String url, String htmlUrl, boolean isShareFriend) {
        if (bitMap != null) {
            bitMap = Utils.scaleBitmap(bitMap, 150);
        }
        shareCore.shareWebpageToWeiXin(bitMap, title, url, htmlUrl, isShareFriend);
    }

    /**
     * The blurred backdrop is captured from this page once and reused until onClose recycles it.
     * Choosing photos closes the sheet and opens the picker; any other result delivers a file
     * path, which is attached only if the file exists.
     */
    private void openPublishEntry() {
        Utils.hideKeyboardContext(getContext());
        final PublishEntryPageV2 publishEntryPage = (PublishEntryPageV2) PageLoader.loadPage(1280010004, getContext());
        if (gaosiBackground == null || gaosiBackground.isRecycled()) {
            gaosiBackground = Utils.getViewBlurBitmap(this, 0xdbffffff);
        }
        publishEntryPage.setGaoSiBgk(gaosiBackground);
        publishEntryPage.setPublishType(PUBLISH_COVER);
        publishEntryPage.setOnClickBtnListener(new PublishEntryPageV2.OnClickBtnListener() {
            @Override
            public void onPhotosClick() {
                pickPhotos();
                CommunityLayout.instance.hidePopup(publishEntryPage);
            }
        });
        publishEntryPage.setOnResultListener(new PublishEntryPageV2.OnResultListener() {
            @Override
            public void onResult(String result) {
                photoPath = result;
                File file = new File(photoPath);
                Utils.scanMediaFile(getContext(), photoPath);
                if (file.exists()) {
                    selectedImages.add(photoPath);
                    refreshPreviewImages();
                }
            }
        });
        CommunityLayout.instance.showPopupWithAnimId(publishEntryPage, 5);
    }

    /**
     * Closing the panel restores the icon and reopens the keyboard after 150 ms. Opening it hides
     * the keyboard and waits 200 ms before showing the panel, giving the keyboard time to go
     * first. emojiPanelShown flips at once, before the delayed part runs.
     */
    private void toggleEmojiPanel() {
        if (emojiPanelShown) {
            emojiPanelShown = false;
            emojiLayout.setVisibility(GONE);
            emojiButton.clearColorFilter();
            emojiButton.setImageResource(R.drawable.framework_emoji_icon_normal);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.showKeyboard(commentEditText);
                }
            }, 150);
        } else {
            Utils.hideKeyboardContext(getContext());
            commentEditText.requestFocus();
            emojiPanelShown = true;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.applyThemeFilter(getContext(), emojiButton);
                    emojiButton.setImageResource(R.drawable.chat_page_emoji_selected_btn_normal);
                    emojiLayout.setVisibility(VISIBLE);
                }
            }, 200);
        }
    }

    /**
     * Always hides the keyboard, but returns true only if the panel was visible. That lets onBack
     * and the list's touch handler consume the event that closed the panel.
     */
    private boolean hideEmojiPanel() {
        Utils.hideKeyboardContext(getContext());
        if (emojiLayout.getVisibility() == VISIBLE) {
            emojiPanelShown = false;
            emojiLayout.setVisibility(GONE);
            emojiButton.clearColorFilter();
            emojiButton.setImageResource(R.drawable.framework_emoji_icon_normal);
            return true;
        }
        return false;
    }

    /**
     * All thread actions share this request shape: thread_id, user id and access token in a JSON
     * body, sent from a new thread, with the result posted to the main thread. A JSON error is
     * logged, and the request still goes out with whatever fields were already put.
     */
    private void cancelCollectThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CircleInfo.YONSuccessInfo info = null;
                JSONObject json = new JSONObject();
                try {
                    json.put("thread_id", threadId);
                    json.put("user_id", Configure.getUid());
                    json.put("access_token", Configure.getToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                info = ServiceUtils.cancelCollect(json);
                final CircleInfo.YONSuccessInfo tmpInfo = info;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setCancelCollectThreadData(tmpInfo);
                    }
                });
            }
        }).start();
    }

    /**
     * Success clears isCollected, shows a tip and closes the menu; a server error shows its
     * message. A null result shows nothing.
     */
    private void setCancelCollectThreadData(CircleInfo.YONSuccessInfo info) {
        if (info != null) {
            if (info.code == 0) {
                isCollected = false;
                TongJi.trackEventById(R.integer.圈子首页_圈子主页_帖子主页_右上角____取消收藏);
                DialogUtils.showTips(getContext(), "已取消收藏", 0, 1);
                if (shareMenuPage != null) {
                    CommunityLayout.instance.hidePopup(shareMenuPage);
                }
            } else {
                DialogUtils.showTips(getContext(), info.msg, 0, 0);
            }
        }
    }

    private void collectThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CircleInfo.YONSuccessInfo info = null;
                JSONObject json = new JSONObject();
                try {
                    json.put("thread_id", threadId);
                    json.put("user_id", Configure.getUid());
                    json.put("access_token", Configure.getToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                info = ServiceUtils.collectThread(json);
                final CircleInfo.YONSuccessInfo tmpInfo = info;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setCollectThreadData(tmpInfo);
                    }
                });
            }
        }).start();
    }

    /**
     * Counterpart of setCancelCollectThreadData: success sets isCollected, and a null result shows
     * a failure tip.
     */
    private void setCollectThreadData(CircleInfo.YONSuccessInfo info) {
        if (info != null) {
            if (info.code == 0) {
                isCollected = true;
                Log.i("lwjTag", "圈子首页／圈子主页／帖子主页／右上角...／收藏");
                DialogUtils.showTips(getContext(), "已收藏", 0, 1);
                if (shareMenuPage != null) {
                    CommunityLayout.instance.hidePopup(shareMenuPage);
                }
            } else {
                DialogUtils.showTips(getContext(), info.msg, 0, 0);
            }
        } else {
            DialogUtils.showTips(getContext(), "收藏失败", 0, 0);
        }
    }

    private void setThreadTop() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CircleInfo.YONSuccessInfo info = null;
                JSONObject json = new JSONObject();
                try {
                    json.put("thread_id", threadId);
                    json.put("user_id", Configure.getUid());
                    json.put("access_token", Configure.getToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                info = ServiceUtils.setTop(json);
                final CircleInfo.YONSuccessInfo tmpInfo = info;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setZhidingData(tmpInfo);
                    }
                });
            }
        }).start();
    }

    /**
     * On success, sets isTop and, when a menu page exists, adds an item to it, closes it and
     * dispatches CIRCLE_SET_TOP_REFRESH. A server error shows its message, and a null result shows
     * a failure tip.
     */
    private void setZhidingData(CircleInfo.YONSuccessInfo info) {
        if (info != null) {
            if (info.code == 0) {
                isTop = true;
                DialogUtils.showTips(getContext(), "已置顶", 0, 1);
                if (shareMenuPage != null) {
                    shareMenuPage.callMethod("addItem", R.drawable.top_img_selector, "取消置顶", null);
                    CommunityLayout.instance.hidePopup(shareMenuPage);
                    Event.dispatch(EventId.CIRCLE_SET_TOP_REFRESH);
                }
            } else {
                DialogUtils.showTips(getContext(), info.msg, 0, 0);
            }
        } else {
            DialogUtils.showTips(getContext(), "置顶失败", 0, 0);
        }
    }

    private void cancelThreadTop() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CircleInfo.YONSuccessInfo info = null;
                JSONObject json = new JSONObject();
                try {
                    json.put("thread_id", threadId);
                    json.put("user_id", Configure.getUid());
                    json.put("access_token", Configure.getToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                info = ServiceUtils.cancelTop(json);
                final CircleInfo.YONSuccessInfo tmpInfo = info;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setCancelZhidingData(tmpInfo);
                    }
                });
            }
        }).start();
    }

    /**
     * Unlike the pin handler, this one checks isAlive first, so a result that arrives after close
     * is ignored.
     */
    private void setCancelZhidingData(CircleInfo.YONSuccessInfo info) {
        if (isAlive) {
            if (info != null) {
                if (info.code == 0) {
                    isTop = false;
                    DialogUtils.showTips(getContext(), "已取消置顶", 0, 1);
                    if (shareMenuPage != null) {
                        shareMenuPage.callMethod("addItem", R.drawable.top_img_selector, "置顶", null);
                        Event.dispatch(EventId.CIRCLE_SET_TOP_REFRESH);
                        CommunityLayout.instance.hidePopup(shareMenuPage);
                    }
                } else {
                    DialogUtils.showTips(getContext(), info.msg, 0, 0);
                }
            } else {
                DialogUtils.showTips(getContext(), "取消置顶失败", 0, 0);
            }
        }
    }

    /**
     * The progress dialog is shown before the request starts and dismissed on the main thread
     * before the result is handled.
     */
    private void deleteThread() {
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                CircleInfo.YONSuccessInfo info = null;
                JSONObject json = new JSONObject();
                try {
                    json.put("thread_id", threadId);
                    json.put("user_id", Configure.getUid());
                    json.put("access_token", Configure.getToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                info = ServiceUtils.deleteNote(json);
                final CircleInfo.YONSuccessInfo tmpInfo = info;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        setDeleteThreadData(tmpInfo);
                    }
                });
            }
        }).start();
    }

    /**
     * On success, dispatches DELETE_NOTE_REFRESH_NOTE_LIST with threadId, then closes the menu and
     * this page itself.
     */
    private void setDeleteThreadData(CircleInfo.YONSuccessInfo info) {
        if (isAlive) {
            if (info != null) {
                if (info.code == 0) {
                    DialogUtils.showTips(getContext(), "删除成功", 0, 1);
                    Event.dispatch(EventId.DELETE_NOTE_REFRESH_NOTE_LIST, threadId);
                    if (shareMenuPage != null) {
                        CommunityLayout.instance.hidePopup(shareMenuPage);
                    }
                    CommunityLayout.instance.hidePopup(this);
                } else {
                    DialogUtils.showTips(getContext(), info.msg, 0, 0);
                }
            } else {
                DialogUtils.showTips(getContext(), "删除失败", 0, 0);
            }
        }
    }

    /**
     * Drives two effects from list scrolling. In preview mode it averages movement over batches of
     * five callbacks and slides the floating bar out when the list moves further into the content,
     * or back in when it moves back or reaches the top. In both modes, while the cover section is
     * first and partly scrolled off, it shrinks the cover through adjustCoverHeight.
     */
    private class JudgeScrollType implements AbsListView.OnScrollListener {

        private int scrollDelta = 0;

        private int accumulatedDelta = 0;

        private int lastOffset = 0;
        private int currentOffset = 0;
        private int lastFirstVisible = 0;

        private int sampleCount = 0;
        private int sampleSize = 5;
        private int animDuration = 300;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Nothing runs after close, because onClose nulls the list and adapter.
            if (!isAlive) return;
            if (isPreviewMode) { // 预览模式
                // The offset is measured from the first visible child's top. It resets whenever
                // that child sits at the top or a different item becomes first, because offsets of
                // different items cannot be compared.
                if (view.getChildAt(0).getTop() == 0 || firstVisibleItem != lastFirstVisible) {
                    lastOffset = currentOffset = 0;
                    scrollDelta = 0;
                } else {
                    currentOffset = -view.getChildAt(0).getTop();
                }
                scrollDelta = currentOffset - lastOffset;
                lastOffset = currentOffset;
                lastFirstVisible = firstVisibleItem;
                // Right after a reset lastOffset is 0, so the delta would equal the whole offset.
                // Treating it as zero keeps that single jump from skewing the average.
                if (currentOffset == scrollDelta) {
                    scrollDelta = 0;
                }
                // The first five callbacks only add to the total; the sixth replaces scrollDelta
                // with the average and discards its own delta. For example, deltas of 10, 12, 8,
                // 10 and 10 average to 10, which is positive and hides the bar.
                if (sampleCount < sampleSize) {
                    accumulatedDelta += scrollDelta;
                    ++sampleCount;
                } else {
                    scrollDelta = accumulatedDelta / sampleCount;
                    accumulatedDelta = 0;
                }
                // Because && binds tighter than ||, this reads as a full batch with a negative
                // average, or item 0 being first. At the very top the bar comes back without
                // waiting for a batch.
                if (sampleCount >= sampleSize && scrollDelta < 0 || firstVisibleItem == 0) {
                    if (!bottomBarVisible && !barAnimating) {
                        TranslateAnimation moveAnimation = new TranslateAnimation(0, 0, -Utils
                                .scaleWidthPx(80), 0);
                        moveAnimation.setDuration(animDuration);
                        moveAnimation.setFillAfter(true);
                        moveAnimation.setAnimationListener(new AnimationListener());

                        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1.0f);
                        alphaAnimation.setDuration(animDuration);
                        alphaAnimation.setFillAfter(true);
                        topBarLayout.startAnimation(moveAnimation);
                        circleEntryLayout.startAnimation(alphaAnimation);
                    }
                } else if (sampleCount >= sampleSize && scrollDelta > 0 && firstVisibleItem != 0) {
                    if (bottomBarVisible && !barAnimating) {
                        TranslateAnimation moveAnimation = new TranslateAnimation(0, 0, 0,
                                -Utils.scaleWidthPx(80));
                        moveAnimation.setDuration(animDuration);
                        moveAnimation.setFillAfter(true);
                        moveAnimation.setAnimationListener(new AnimationListener());

                        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0);
                        alphaAnimation.setDuration(animDuration);
                        alphaAnimation.setFillAfter(true);
                        topBarLayout.startAnimation(moveAnimation);
                        circleEntryLayout.startAnimation(alphaAnimation);
                    }
                }
                if (sampleCount >= sampleSize) sampleCount = 0;
            }
            // The cover section is item 1 in preview mode, behind the spacer, and item 0
            // otherwise, because the spacer was removed. The child's negative top is passed on, so
            // scrolling it away shrinks the cover below its default height.
            if (-view.getChildAt(0).getTop() > 0 && firstVisibleItem == (isPreviewMode ? 1 : 0)) {
                int launcherOffsetY = view.getChildAt(0).getTop();
                adjustCoverHeight(launcherOffsetY);
            }
        }
    }

    /**
     * The target is the default 480 plus a quarter of the scaled offset; if Utils.scaleWidthDp
     * turns the offset into 200, the target is 530. New params are applied only while the last
     * height is at most topicInfo.coverHeight, and not at all when it equals that height and the
     * offset is positive. currentCoverHeight is updated either way, so the next call compares
     * against this target.
     */
    private void adjustCoverHeight(int translateAmountY) {
        if (topicInfo != null) {
            int targetHeight = defaultCoverHeight + Utils.scaleWidthDp(translateAmountY) / scrollDivisor;
            if (currentCoverHeight <= topicInfo.coverHeight && (currentCoverHeight != topicInfo.coverHeight || translateAmountY <= 0)) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(matchParent, Utils
                        .scaleWidthPx(targetHeight));
                coverImage.setLayoutParams(params);
            }
            currentCoverHeight = targetHeight;
        }
    }

    /**
     * Shared by both slide directions. bottomBarVisible reflects the state before the slide until
     * onAnimationEnd flips it. At the start the circle row becomes visible, and when sliding out
     * the spacer turns white; at the end the row goes invisible after sliding out, or the spacer
     * returns to transparent after sliding in.
     */
    private class AnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            barAnimating = true;
            circleEntryLayout.setVisibility(View.VISIBLE);
            if (bottomBarVisible) {
                headerLayout.setBackgroundColor(Color.WHITE);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            circleEntryLayout.clearAnimation();
            bottomBarVisible = !bottomBarVisible;
            barAnimating = false;
            if (!bottomBarVisible) {
                circleEntryLayout.setVisibility(View.INVISIBLE);
            } else {
                headerLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Fetches the thread and one page of replies after lastId on a new thread, then pauses a fixed
     * 200 ms. Any exception is logged and showThreadData still runs, with threadData holding
     * whatever it had before the call.
     */
    private void getThreadInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("thread_id", threadId);
                    json.put("user_id", Configure.getUid());
                    json.put("last_id", lastId);
                    json.put("page_size", PAGE_SIZE);
                    threadData = ServiceUtils.getThreadDetailPages(json);
                    Thread.currentThread();
                    Thread.sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showThreadData();
            }
        }).start();
    }

    /**
     * Runs on the main thread, and only while the page is alive. A null response shows a network
     * tip and ends loading; a non-zero status shows the deleted cover with the server message and
     * hides the more button. The topic section is filled only for the first page, lastId 0, and
     * this has to happen before setReplyListInfo moves lastId on.
     */
    private void showThreadData() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isAlive) {
                        if (threadData != null) {
                            if (threadData.status.code == 0) {
                                if (lastId == 0)
                                    fillThreadData(threadData.topicInfo, threadData.headerHtml, threadData.footerHtml);
                                setReplyListInfo(threadData.replyList);
                            } else {
                                deletedLayout.setVisibility(View.VISIBLE);
                                deletedText.setText(threadData.status.msg);
                                moreButton.setVisibility(GONE);
                                setReplyListInfo(null);
                            }
                            if (isPreviewMode) {
                                refreshLayout.setLoadingMarginTop(Utils.scaleWidthPx(80));
                            }
                        } else {
                            setReplyListInfo(null);
                            DialogUtils.showTips(getContext(), "网络错误", 0, 0);
                        }
                    }
                }
            });
    }

    /**
     * Copies the topic into page state and views. The cover and body sections are enabled before
     * the delete check. A non-zero deleteState only shows the deleted cover and leaves topicInfo
     * unset, so the menu and the click paths that need it stay inert.
     */
    private void fillThreadData(CircleInfo.CircleTopicInfo topic, String headerCode, String footerCode) {
        if (topic != null) {
            if (!TextUtils.isEmpty(topic.coverUrl)) {
                mergeAdapter.setViewEnabled(this.imageContainer, true);
            }
            mergeAdapter.setViewEnabled(this.contentLayout, true);
            if (topic.deleteState != 0) {
                deletedLayout.setVisibility(View.VISIBLE);
            } else {

                topicInfo = topic;
                circleId = topicInfo.circleId;
                isTop = topicInfo.isTop;
                canTop = topicInfo.canTop;
                isCollected = topicInfo.isCollected;
                mThreadDetail = topicInfo.threadDetail;
                mOneThread = topicInfo.oneThread;
                deletedLayout.setVisibility(GONE);
                if (!TextUtils.isEmpty(topic.coverUrl)) {
                    loadImage(topic.coverUrl, coverImage, Utils.scaleDp(720), false);
                }
                // speakPermission 0 hides the reply bar, 2 allows text only, and 6 allows text and
                // images. Any other value leaves the bar as it was, which on first load is gone.
                if (topicInfo.speakPermission == 0) {
                    bottomInputLayout.setVisibility(GONE);
                } else if (topicInfo.speakPermission == 2) {
                    bottomInputLayout.setVisibility(VISIBLE);
                    addImageButton.setVisibility(GONE);
                } else if (topicInfo.speakPermission == 6) {
                    bottomInputLayout.setVisibility(VISIBLE);
                    addImageButton.setVisibility(VISIBLE);
                }
                if (topicInfo.deletable == 1) {
                    canDelete = true;
                }
                if (topicInfo.isMaster == 0) {
                    this.masterBadge.setVisibility(View.INVISIBLE);
                } else if (topicInfo.isMaster == 1) {
                    this.masterBadge.setVisibility(View.VISIBLE);
                }

                mThreadBottom.setData(threadId, topicInfo);

                this.avatarImage.setBackgroundResource(R.drawable.avatar_icon_default_bg4);
                this.avatarImage.setPadding(1, 1, 1, 1);
                loadImage(topicInfo.avatarUrl, avatarImage, 150, true);
                if (topicInfo.userId > 0) {
                    avatarImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CircleShenCeStat.trackClick(R.string.帖子_帖子所在页面_帖子_点击发布用户头像_昵称, R.string.页面_帖子_帖子详情页面);
                            if (ViewOnClickAction.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点头像)) {
                                openUserProfile(String.valueOf(topicInfo.userId));
                            }
                        }
                    });
                }

                titleText.setText(topicInfo.title);
                this.circleNameView.setText(topicInfo.circleName);
                this.nameView.setText(topicInfo.nickname);
                if (!TextUtils.isEmpty(topicInfo.subInfo)) {
                    this.subInfoView.setText(topicInfo.subInfo);
                }
                if (!TextUtils.isEmpty(topicInfo.circleIcon)) {
                    isCircleOpen = false;
                    loadCircleIcon(topicInfo.circleIcon, circleIcon, 100);
                } else {
                    isCircleOpen = true;
                    circleIcon.setBackgroundResource(R.drawable.default_circle_icon_bg);
                }
                if (topicInfo.sex.equals("男")) {
                    genderIcon.setImageResource(R.drawable.user_male_icon);
                } else {
                    genderIcon.setImageResource(R.drawable.user_female_icon);
                }
                if (Configure.getUid() != String.valueOf(topic.userId)) {
                    // The follow button is shown for followState none or fans and hidden for any
                    // other non-empty state; an empty state leaves it unchanged. The inner equals
                    // check keeps it hidden when the author views their own thread.
                    if (!TextUtils.isEmpty(topic.followState)) {
                        if ((topic.followState.equals("none") || topic.followState.equals("fans")) &&
                                !String.valueOf(topic.userId).equals(Configure.getUid())) {
                            followLayout.setVisibility(View.VISIBLE);
                        } else {
                            followLayout.setVisibility(View.GONE);
                        }
                    }
                }
                // The body is rendered only when both content and headerCode are present.
                // buildHtmlPage wraps the content between the header and footer, and the asset
                // base URL lets relative references resolve against the app's bundled assets.
                if (!TextUtils.isEmpty(topicInfo.content) && !TextUtils.isEmpty(headerCode)) {
                    String bodyCode = Utils.buildHtmlPage(topicInfo.content, headerCode, footerCode);
                    if (!TextUtils.isEmpty(bodyCode)) {
                        contentWebView.loadDataWithBaseURL("file:///android_asset/", bodyCode, "text/html", "utf-8", "");
                    }
                }
                // Methods of a JavaScript interface are called on a WebView background thread, not
                // the main thread, which is why both callbacks post their UI work through
                // mainHandler.
                final JsToAndroidInterface jsInterface = new JsToAndroidInterface();
                jsInterface.setOnClickListener(new JsToAndroidInterface.OnPhotoClickListener() {
                    public void onImageClick(final int index) {
                        Utils.hideKeyboardContext(getContext());
                        if (topicInfo.imageUrls != null && topicInfo.imageUrls.length > 0) {
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    ImageBrowserNoTitle.show(getContext(), topicInfo.imageUrls, index);
                                }
                            });
                        }
                    }

                    @Override
                    public void onLinkClick(final String url) {
                        Utils.hideKeyboardContext(getContext());
                        if (url != null) {
                            // Before a non-sns link is followed, the current response is stored in
                            // pageCache under the sns URL for this thread, built with id 1280105.
                            // A later loadThread for the same thread can then read it from
                            // pageCache.value and skip the request.
                            if (!url.startsWith("sns")) {
                                if (threadData != null)
                                    CommunityLayout.pageCache.put(Utils.buildSnsUrl(String.valueOf(1280105), "thread_id", threadId), threadData);
                            }
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                CommunityLayout.instance.handleUrl(url.trim());
                            }
                        });
                    }
                });
                contentWebView.addJavascriptInterface(jsInterface, "clickOnAndroid");
                // The comment preview appears only when comments exist, and its goto button only
                // when hasMoreComments is 1.
                if (topicInfo.comments != null && topicInfo.comments.size() > 0) {
                    commentContainer.setVisibility(VISIBLE);
                    commentListView.setVisibility(View.VISIBLE);
                    commentListView.setDatas(topicInfo.comments);
                    if (topicInfo.hasMoreComments == 1) {
                        gotoCommentButton.setVisibility(View.VISIBLE);
                    } else {
                        gotoCommentButton.setVisibility(GONE);
                    }
                }
                // Preview mode keeps the spacer and shows the floating circle row. Otherwise the
                // spacer is removed from the adapter, moving the cover to position 0, which
                // JudgeScrollType depends on.
                if (isPreviewMode) {
                    circleEntryLayout.setVisibility(View.VISIBLE);
                    mergeAdapter.setViewEnabled(headerLayout, true);
                } else {
                    circleEntryLayout.setVisibility(View.GONE);
                    mergeAdapter.setViewEnabled(headerLayout, true);
                    mergeAdapter.removeView(headerLayout);
                }

                if (topic.topicTags != null && topic.topicTags.size() > 0) {

                    topicContainer.setData(topic.topicTags);
                    topicLabelLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Clears the view first so an old image does not linger, then loads asynchronously and ignores
     * a result whose URL differs from the one requested. posterityImage crops the bitmap to a
     * circle, as done for the avatar.
     */
    private void loadImage(final String url, final ImageView image, int size, final boolean posterityImage) {
        image.setImageBitmap(null);
        if (!TextUtils.isEmpty(url)) {
            imageLoader.load(url, size, new DnImg.OnDnImgListener() {
                @Override
                public void onProgress(String loadUrl, int current, int target) {
                }

                @Override
                public void onLoaded(String loadUrl, String uri, Bitmap bitmap) {
                    if (bitmap != null && loadUrl.equals(url)) {
                        if (posterityImage) {
                            Bitmap circle = BitmapUtil.toCircle(bitmap);
                            image.setImageBitmap(circle);
                        } else {
                            image.setImageBitmap(bitmap);
                        }
                    }
                }
            });
        }
    }

    /**
     * Same flow as loadImage without cropping; the RoundedImageView supplies the rounded corners
     * and border itself.
     */
    private void loadCircleIcon(final String url, final RoundedImageView image, int size) {
        image.setImageBitmap(null);
        if (!TextUtils.isEmpty(url)) {
            imageLoader.load(url, size, new DnImg.OnDnImgListener() {
                @Override
                public void onProgress(String loadUrl, int current, int target) {
                }

                @Override
                public void onLoaded(String loadUrl, String uri, Bitmap bitmap) {
                    if (bitmap != null && loadUrl.equals(url)) {
                        image.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    /**
     * Targets the tapped comment: the post id comes from the main post, the target post and user
     * from the comment, and quoteId is the string 0. A null comment is ignored.
     */
    private void openReplyPage(CircleInfo.ReplayNoteInfo info) {
        if (info != null) {
            CircleInfo.PostBaseInfo postBaseInfo = new CircleInfo.PostBaseInfo();
            postBaseInfo.postId = topicInfo.postId;
            postBaseInfo.targetPostId = info.noteId;
            postBaseInfo.quoteId = "0";
            postBaseInfo.targetUserId = info.userId;
            postBaseInfo.targetNickname = info.nickname;
            IPage replayPage = PageLoader.loadPage(1280113, getContext());
            replayPage.callMethod("setPara", postBaseInfo);
            CommunityLayout.instance.showPopupAnimated(replayPage, true);
        }
    }

    /**
     * Applies the same avatar permission check as its caller before opening the profile page for
     * the given user id.
     */
    private void openUserProfile(String userIdStr) {
        Utils.hideKeyboardContext(getContext());
        if (ViewOnClickAction.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点头像)) {
            IPage friendHomePage = PageLoader.loadPage(1280175, getContext());
            friendHomePage.callMethod("setData", userIdStr);
            CommunityLayout.instance.showPopupWithAnimId(friendHomePage, 1);
        }
    }

    /**
     * First ends loading and re-enables pull-to-refresh, then applies any pending clear; the old
     * list is emptied only when the new page has items, so an empty or failed reload keeps the
     * existing replies. An empty page ends load-more. Otherwise lastId becomes the last item's
     * postId and the items are appended: ten replies with post ids 101 to 110 set lastId to 110
     * and keep loading on, while fewer than PAGE_SIZE end it.
     */
    private void setReplyListInfo(List<CircleInfo.ReplyListInfo> datas) {
        replyListView.finishLoading();
        refreshLayout.setRefreshing(false);
        refreshLayout.setNotPullDownRefresh(false);
        if (needRefresh) {
            needRefresh = false;
            replyListView.setHasMore(true);
            if (datas != null && datas.size() > 0) {
                replyAdapter.replyList.clear();
            }
        }
        if (needClearReplies) {
            needClearReplies = false;
            if (datas != null && datas.size() > 0) {
                replyAdapter.replyList.clear();
            }
        }
        if (datas == null || datas.size() == 0) {
            replyListView.setHasMore(false);
            return;
        }
        if (datas != null) {
            mergeAdapter.setViewEnabled(latestHeaderLayout, true);
            for (CircleInfo.ReplyListInfo data : datas) {
                lastId = Integer.valueOf(data.postId);
            }
            replyAdapter.replyList.addAll(datas);
            replyAdapter.notifyDataSetChanged();

            if (datas.size() < PAGE_SIZE) {
                replyListView.setHasMore(false);
            }
        }
    }

    /**
     * Opens the thread from a note object, with preview mode turned off.
     */
    public void getNoteParamInfo(CircleInfo.CircleNoteInfo data) {
        this.isPreviewMode = false;
        this.threadId = String.valueOf(data.threadId);
        loadThread(Integer.parseInt(data.threadId));
    }

    /**
     * Preview mode is turned on only for appType 1.
     */
    public void getThreadID(int threadId) {
        if (Community.appType == 1) isPreviewMode = true;
        this.threadId = String.valueOf(threadId);
        loadThread(threadId);
    }

    public void getThreadID(int threadId, String page) {
        this.threadId = String.valueOf(threadId);
        loadThread(threadId);
    }

    /**
     * Reads thread_id from the map, which must hold a numeric string, and starts loading before
     * the map is passed to the base class.
     */
    @Override
    public void setParams(HashMap<String, String> params) {
        if (Community.appType == 1) isPreviewMode = true;
        threadId = params.get("thread_id");
        loadThread(Integer.valueOf(threadId).intValue());
        super.setParams(params);
    }

    /**
     * Builds the views, then either uses a cached response for this thread or starts a fetch. The
     * cache is used only if it holds a MainAndReplayThread whose topic postId equals threadId, and
     * it is cleared so it is used once. Upload state is restored last because it writes to the
     * progress bar that initialize creates.
     */
    private void loadThread(int thread) {
        initialize(getContext());
        if (CommunityLayout.pageCache != null &&
                CommunityLayout.pageCache.hasValue &&
                CommunityLayout.pageCache.value != null &&
                CommunityLayout.pageCache.value instanceof CircleInfo.MainAndReplayThread &&
                ((CircleInfo.MainAndReplayThread) CommunityLayout.pageCache.value).topicInfo != null &&
                String.valueOf(threadId).equals(((CircleInfo.MainAndReplayThread) CommunityLayout.pageCache.value).topicInfo.postId)) {
            threadData = (CircleInfo.MainAndReplayThread) CommunityLayout.pageCache.value;
            CommunityLayout.pageCache.clear();
            showThreadData();
        } else {
            getThreadInfo();
        }
        restoreUploadState(thread);
    }

    /**
     * When the page reopens, re-shows an upload still marked isShowing for this thread: an error
     * view if resultCode is non-zero, otherwise the progress with a sending label. Up to three
     * thumbnails are drawn, once per page.
     */
    private void restoreUploadState(int threadId) {
        SpeakThreadManager.SpeakInfo info = getCurrentInfo();
        if (null != info && info.isShowing && Integer.valueOf(info.threadId).intValue() == threadId) {
            String[] thumbArray = null;
            if (info.uploadData != null && info.uploadData.photos != null && info.uploadData.photos.size() > 0) {
                int num = Math.min(3, info.uploadData.photos.size());
                thumbArray = new String[num];
                for (int i = 0; i < num; ++i) {
                    thumbArray[i] = info.uploadData.photos.get(i).localPath;
                }
            }
            if (info.resultCode != 0) {
                uploadProgressBar.showProgressError(info.displayProgress, info.content, info.resultMessage);
            } else {
                uploadProgressBar.setProgressAndContent(info.displayProgress, info.content, "正在发送");
            }
            if (!progressImageLoaded) {
                setProgressImage(thumbArray);
                progressImageLoaded = !progressImageLoaded;
            }
        }
    }

    /**
     * A camera result with RESULT_OK and an existing file is handled here and not forwarded.
     * Everything else, including a cancelled capture, goes to ShareCore and then to the base page,
     * whose return value is used.
     */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        boolean result = true;
        switch (requestCode) {
            case REQUEST_CODE_CAPTURE:
                File file = new File(photoPath);
                Utils.scanMediaFile(getContext(), photoPath);
                if (resultCode == Activity.RESULT_OK && file.exists()) {
                    selectedImages.add(photoPath);
                    refreshPreviewImages();
                    return result;
                }
                break;
            default:
                break;
        }
        if (shareCore != null) {
            shareCore.onActivityResult(requestCode, resultCode, data);
        }
        result = super.onActivityResult_2(requestCode, resultCode, data);
        return result;
    }

    /**
     * Only type 1 stores the result, into shareBitmap. The bitmap arrives asynchronously and is
     * recycled in onClose.
     */
    private void loadShareBitmap(String url, final int type) {
        if (!TextUtils.isEmpty(url)) {
            imageLoader.load(url, 150, new DnImg.OnDnImgListener() {
                @Override
                public void onProgress(String url, int current, int target) {
                }

                @Override
                public void onLoaded(String url, String uri, Bitmap bitmap) {
                    if (type == 1) {
                        shareBitmap = bitmap;
                    }
                }
            });
        }
    }

    /**
     * Creates the cache directory if needed and names the photo by the current time to the second.
     * Any file already at that path is deleted before the camera app is asked to write there. The
     * result comes back through onActivityResult_2 with REQUEST_CODE_CAPTURE, and the context must
     * be an Activity.
     */
    @SuppressWarnings("unused")
    private void takePhoto() {
        File dir = new File(Utils.getExternalStoragePath() + Constant.cameraImageCacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String fileName = df.format(new Date());
        photoPath = dir + File.separator + fileName + ".jpg";
        File toPhonePath = new File(photoPath);
        if (toPhonePath.exists()) {
            toPhonePath.delete();
        }
        Uri uri = Uri.fromFile(toPhonePath);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        ((Activity) getContext()).startActivityForResult(intent, REQUEST_CODE_CAPTURE);
    }

    /**
     * Opens the picker for up to nine images. Only the first chosen path is checked for existence
     * and non-zero size; if it passes, every chosen path is appended to selectedImages and the
     * previews are refreshed.
     */
    private void pickPhotos() {
        final MPhotoPickerPage picker = (MPhotoPickerPage) PageLoader.loadPage(1280021111, getContext());
        picker.setChooseMaxNumber(9);
        picker.setImageLimit(true);
        picker.setQuitWithoutDialog(true);
        picker.setMode(1, false);
        picker.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
            @Override
            public void onCancelClick(View v) {
                return;
            }
        });
        picker.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {
            public void onImagesChosen(String[] images) {
                CommunityLayout.instance.hidePopup(picker);
                if (images == null || images.length == 0) {
                    DialogUtils.showTips(getContext(), "选图异常！", 0, 0);
                    return;
                }
                File toPhonePath = new File(images[0]);
                if (!toPhonePath.exists() || toPhonePath.length() == 0) {
                    DialogUtils.showTips(getContext(), "无法加载此图！", 0, 0);
                } else {
                    for (String path : images) {
                        selectedImages.add(path);
                    }
                    refreshPreviewImages();
                }
            }
        });
        CommunityLayout.instance.showPopupWithAnimId(picker, 3);
    }

    /**
     * Uses reflection to null a static sConfigCallback field inside the platform WebView
     * internals. Below API 16 it is reached through WebView's private fields; otherwise through
     * the BrowserFrame class. Any missing field, missing class or access error is swallowed, so on
     * builds without these internals the method does nothing.
     */
    public void releaseAllWebViewCallback() {
        if (android.os.Build.VERSION.SDK_INT < 16) {
            try {
                Field field = WebView.class.getDeclaredField("mWebViewCore");
                field = field.getType().getDeclaredField("mBrowserFrame");
                field = field.getType().getDeclaredField("sConfigCallback");
                field.setAccessible(true);
                field.set(null, null);
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            }
        } else {
            try {
                Field sConfigCallback = Class.forName("android.webkit.BrowserFrame").getDeclaredField("sConfigCallback");
                if (sConfigCallback != null) {
                    sConfigCallback.setAccessible(true);
                    sConfigCallback.set(null, null);
                }
            } catch (NoSuchFieldException e) {
            } catch (ClassNotFoundException e) {
            } catch (IllegalAccessException e) {
            }
        }
    }

    /**
     * Page-based counterpart of the camera branch in onActivityResult_2: the first result is taken
     * as a photo path and attached if the file exists.
     */
    @Override
    public void onPageResult(int requestCode, String[] results, HashMap<String, Object> params) {
        super.onPageResult(requestCode, results, params);
        if (results.length > 0) {
            if (requestCode == REQUEST_CODE_CAPTURE) {
                photoPath = results[0];
                File file = new File(photoPath);
                Utils.scanMediaFile(getContext(), photoPath);
                if (file.exists()) {
                    selectedImages.add(photoPath);
                    refreshPreviewImages();
                }
            }
        }
    }

    @Override
    public void onPause() {
        commentEditText.clearFocus();
        super.onPause();
    }

    /**
     * Back first closes the emoji panel if it is open. The base page handles back only when
     * nothing was closed.
     */
    @Override
    public boolean onBack() {
        boolean result = hideEmojiPanel();
        if (!result) {
            result = super.onBack();
        }
        return result;
    }

    /**
     * isAlive is cleared first so that callbacks still queued or in flight skip their UI work.
     * Bitmaps owned by the page are recycled, listeners and loaders released, and the list adapter
     * detached. The WebView is destroyed before reflection clears its static callback, then
     * pending handler messages are dropped and Glide's memory cache is cleared.
     */
    @Override
    public void onClose() {
        isAlive = false;
        if (gaosiBackground != null) {
            gaosiBackground.recycle();
            gaosiBackground = null;
        }
        if (shareBitmap != null) {
            shareBitmap.recycle();
            shareBitmap = null;
        }
        if (eventListener != null) Event.removeListener(eventListener);
        if (replyAdapter != null)
            replyAdapter.clearImages();
        if (imageLoader != null) {
            imageLoader.shutdownExecutors();
            imageLoader = null;
        }
        if (commentListView != null) {
            commentListView.clearViews();
            commentListView = null;
        }
        if (replyListView != null) {
            replyListView.setAdapter(null);
            mergeAdapter = null;
            replyListView = null;
        }
        if (listImageLoader != null) {
            listImageLoader.release();
        }
        mThreadBottom.recycleBitmap();
        contentWebView.removeAllViews();
        contentWebView.destroy();
        releaseAllWebViewCallback();
        mainHandler.removeCallbacksAndMessages(null);
        Glide.get(getContext()).clearMemory();
        super.onClose();
    }

    /**
     * Passes any download URL from the body to an ACTION_VIEW intent so another app handles it. If
     * no app can, the exception is logged and nothing else happens.
     */
    private class VideoDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String arg1, String arg2,
                                    String mimetype, long length) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
