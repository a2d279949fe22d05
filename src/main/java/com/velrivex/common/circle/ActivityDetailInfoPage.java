/*
 * Shows one activity's detail page inside the community layout: the view tree is built in code,
 * the detail and its works are fetched page by page on a worker thread, and the result is posted
 * back through mainHandler to bind the header, the HTML body in the WebView and the works list.
 * Every entry point (getActivityID, getActivityID2, setParams) stores topicId and then runs
 * loadActivity, which builds the views, starts the first fetch and reattaches upload listeners, so
 * the topic must be set before that call. The list is one MergeAdapter whose fixed header rows
 * come before the works adapter, and its scroll listener slides the top overlay and stretches the
 * cover. The join and share buttons open publish, clip, picker and share pages, while upload
 * progress and global follow or delete events come back through postHandler and eventListener.
 * onClose clears isActive, which every asynchronous callback checks before touching views, and
 * releases bitmaps, the image loader and the WebView.
 */
package com.velrivex.common.circle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.velrivex.common.friendbytag.CutVideoPage;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendbytag.ShareMorePage;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.FriendListHead;
import com.velrivex.common.friendpage.OpusDetailListAdapter;
import com.velrivex.common.friendpage.OpusDetailShowView;
import com.velrivex.common.friendpage.OpusImageClipPageNew;
import com.velrivex.common.friendpage.PostOpusManagerV2;
import com.velrivex.common.friendpage.PulishShowPageV2;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.mypage.OnCompleteListener;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ProtocolParams;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.share.ShareCore;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.PlatformGuideDialog;
import com.velrivex.ctrls.PublishEntryPageV2;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Page view that stays registered on the global Event bus from initialize until onClose; most of
 * its view fields are only valid after initView has run, and the paging and upload fields are
 * shared between the UI thread and the fetch callbacks.
 */
public class ActivityDetailInfoPage extends BasePage {

    /**
     * Works requested per page; sent as page_size in getActivityInfo, so each successful load can
     * append up to this many items.
     */
    private static final int PAGE_SIZE = 5;

    private PullRefreshLayout refreshLayout;
    private PullupRefreshListview listView;
    private MergeAdapter mergeAdapter;
    private OpusDetailListAdapter opusAdapter;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs this page; getActivityInfo and the JS bridge use it to run view updates back on
     * that thread.
     */
    private Handler mainHandler = new Handler();
    /**
     * Cleared first thing in onClose; the fetch result, the scroll listener, postHandler and
     * bindActivity all test it, so nothing touches released views after the page closes.
     */
    private boolean isActive = true;
    private FrameLayout circleEntry;
    private TextView circleNameView;
    private RoundedImageView circleIconView;
    private final int matchParent = RelativeLayout.LayoutParams.MATCH_PARENT;
    private final int wrapContent = RelativeLayout.LayoutParams.WRAP_CONTENT;
    private FrameLayout actionBar;
    private ImageView backButton;
    private ImageView shareButton;
    /**
     * Set by pull-to-refresh and by a finished upload; setOpusListInfo reads and clears it so that
     * the fresh first page replaces the works list instead of extending it.
     */
    private boolean isRefreshing = false;
    private FrameLayout headerLayout;
    private ImageView homeButton;
    private ImageView coverImage;
    private LinearLayout stickyBar;
    /**
     * Cover height in unscaled design units, the same units as defaultCoverHeight and
     * coverMaxHeight; adjustCoverHeight updates it on every call even when it leaves the layout
     * unchanged.
     */
    private int currentCoverHeight;
    /**
     * Resting cover height before scaling with Utils.scaleWidthPx.
     */
    private int defaultCoverHeight = 480;
    /**
     * Pull distance is divided by this before being added to the cover height, so a pull that
     * scaleWidthDp turns into 200 grows the cover by 50 units.
     */
    private int heightDivisor = 4;
    /**
     * Shared loader for cover, avatar, circle icon and share images; onClose sets it to null, so
     * loadImage and loadShareBitmap skip work afterwards.
     */
    private DnImg imageLoader = new DnImg();
    private TextView titleTextView;
    private TextView timeText;
    private RelativeLayout followLayout;
    private ImageView avatarImage;
    private ImageView masterBadge;
    private TextView nameView;
    private ImageView genderIcon;
    private ImageView verifiedIcon;
    private TextView timeView;
    /**
     * Backing list shared with opusAdapter; every change made here is followed by
     * notifyDataSetChanged on that adapter.
     */
    private List<PageDataInfo.OpusArticleInfo> opusList = new ArrayList<>();
    private LinearLayout newOpusHint;
    private View customView;
    private TextView titleView;
    private LinearLayout emptyOpusLayout;
    private WebView webView;
    /**
     * Output file handed to the camera intent; openImageClip overwrites it with whatever path it
     * is given, and onActivityResult_2 reads it back.
     */
    private String tempImagePath = Utils.getExternalStoragePath() + Constant.cacheDir +
            "/avatartemp.jpg";
    /**
     * True for getActivityID2 and setParams, false for getActivityID; decides whether stickyBar
     * and circleEntry stay, whether the overlay reacts to scrolling, and which list position the
     * cover header sits at.
     */
    private boolean showJoinBar = false;
    private RelativeLayout joinButton;
    private TextView joinText;
    private RelativeLayout bottomTipLayout;
    private TextView bottomTipText;
    private LinearLayout topOverlay;
    private CircleInfo.CircleTopicInfo circleTopicInfo = null;
    private int pendingCount = 0;
    /**
     * Last upload announced by the ACTIVITY_OPUS_POST event; while it is set, progress messages
     * hide the resend control on postHead.
     */
    private PostOpusManagerV2.PostOpusInfo pendingPostInfo;
    /**
     * Upload status header inside topOverlay; only postHandler and the post event change its
     * visibility and progress.
     */
    private FriendListHead postHead;
    TextView followText;
    private boolean cameraReady = false;
    private FrameLayout fullscreenHolder;
    private Bitmap backgroundBitmap;
    /**
     * Starts true, so a tap on circleEntry before data arrives shows the closed tip; bindActivity
     * sets it from whether circleIcon is empty.
     */
    private boolean circleClosed = true;

    /**
     * Callback from the WebView's fullscreen request, saved so hideCustomView can tell the WebView
     * the custom view is gone.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Topic id as a string; it must hold an integer for the Integer.valueOf calls in setParams and
     * getCurrentInfo, and it is sent as topic_id on every fetch.
     */
    private String topicId;
    /**
     * Set from the detail response in bindActivity; a tap on the circle entry does nothing while
     * it is null.
     */
    private String circleId;
    private ShareCore shareCore;
    /**
     * Filled asynchronously by loadShareBitmap; share targets fall back to the bundled icon while
     * it is still null.
     */
    private Bitmap shareBitmap = null;
    private boolean hasPosted = false;
    private IPage shareMorePage;
    /**
     * 1-based page to request next; reset to 1 on refresh and incremented only after a response
     * with code 0.
     */
    private int pageIndex = 1;
    private final KeyEvent deleteKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
    private Bitmap cachedBitmap = null;
    private final static int MODE_VIDEO = 1;
    private final static int MODE_JANE = 2;
    private final static int MODE_ALBUM = 3;
    private final static int MODE_CLIP = 4;
    private final static int MODE_PICK = 5;
    /**
     * Request code given to startActivityForResult in startCameraIntent; onActivityResult_2
     * matches it as the literal 0.
     */
    public final static int CAMERA = 0;
    public final static int VIDEO = 1;
    public final static int JANE = 2;
    private final static int MODE_DEFAULT = MODE_VIDEO;
    /**
     * Match-parent params reused both for the video view inside the holder and for the holder
     * inside the decor view.
     */
    protected static final FrameLayout.LayoutParams fullscreenParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    private RelativeLayout contentLayout;
    /**
     * Receives image paths from the selection event and from pickPhotos, which appends every
     * chosen path.
     */
    private ArrayList<String> selectedImages = new ArrayList<>();
    /**
     * Whether topOverlay is at its resting place; it flips only in
     * AnimationListener.onAnimationEnd, and isAnimating blocks a second animation from starting
     * while one runs.
     */
    private boolean headerShown = true;
    private boolean isAnimating = false;
    private CustomTextWatcher textWatcher = new CustomTextWatcher();
    private boolean loadingFlag = false;

    public ActivityDetailInfoPage(Context context) {
        super(context);
    }

    public ActivityDetailInfoPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityDetailInfoPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds and wires the page in a fixed order: mergeAdapter must exist before initView adds
     * rows to it, initListener needs refreshLayout and listView from initView, and
     * applyThemeColors restyles views that initView created. The event listener registered last is
     * removed again in onClose.
     */
    public void initialize(Context context) {
        // Reports the page view through TongJi before anything is built.
        TongJi.trackEventById(R.integer.活动详情页);

        mergeAdapter = new MergeAdapter();
        initView(context);
        initListener(getContext());
        applyThemeColors();
        Event.addListener(eventListener);
    }

    /**
     * Restyles after the views exist: app types other than 1 get the home button and theme
     * colours, type 2 also tags the WebView user agent, and when Utils.hasCommunityColorE is true
     * the action bar icons, background and title take the community colours.
     */
    private void applyThemeColors() {
        if (Community.appType != 1) {
            homeButton.setVisibility(VISIBLE);
            //home回app首页逻辑
            homeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CircleShenCeStat.trackEventRes(R.string.活动_活动详情页面_点击回到APP首页);
                    CommunityLayout.main.clearPopups();
                    CommunityLayout.main.onBack();
                }
            });
            // A theme colour of 0 is treated as unset for the refresh indicator.
            if (Utils.getThemeColor() != 0) {
                refreshLayout.setLoadColor(Utils.getThemeColor());
            }
            followText.setTextColor(Utils.getThemeColor());
        }
        if (Community.appType == 2) {
            // Appends a fixed token plus ProtocolParams.versionTag to the existing user agent, so
            // requests from this WebView carry the host identifier and protocol version.
            String userAgentString = webView.getSettings().getUserAgentString();
            webView.getSettings().setUserAgentString(userAgentString + " beautyCamera/" + ProtocolParams.versionTag);
        }

        if (Utils.hasCommunityColorE()) {
            Utils.applyColorFilterF(getContext(), backButton);
            Utils.applyColorFilterF(getContext(), shareButton);
            Utils.applyColorFilterF(getContext(), homeButton);
            actionBar.setBackgroundColor(Utils.getCommunityColorE());
            titleView.setTextColor(Utils.getCommunityColorF());
        }
    }

    /**
     * Creates the whole view tree in code. The action bar, a container below it and errorLayout
     * sit directly on this page; the container holds the list host, topOverlay above it, the
     * floating join button and the bottom tip. List rows go into mergeAdapter in this order:
     * stickyBar, headerLayout, contentLayout, newOpusHint, emptyOpusLayout, then every row of
     * opusAdapter. That order fixes list positions, which the scroll listener relies on.
     */
    public void initView(Context context) {
        setBackgroundColor(0xfff0f0f0);
        //progressdialog
        progressDialog = new ProgressDialog(context);
        progressDialog.setIcon(R.drawable.progressbar_anim_dark);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(context.getString(R.string.please_wait));
        RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(matchParent, wrapContent);
        tParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        actionBar = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.action_bar, null);
        // The id lets the content container and errorLayout be placed BELOW the action bar.
        actionBar.setId(R.id.ciecle_replay_actionbar_layout);
        addView(actionBar, tParams);
        titleView = (TextView) actionBar.findViewById(R.id.action_bar_title);
        titleView.setText(context.getString(R.string.activity_detail_info_page_title));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setTypeface(Typeface.DEFAULT);

        shareButton = (ImageView) actionBar.findViewById(R.id.action_more);
        shareButton.setImageResource(R.drawable.activity_share_icon_selector);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(clickListener);
        Utils.applyThemeFilter(context, shareButton);

        backButton = (ImageView) actionBar.findViewById(R.id.action_bar_back);
        backButton.setOnClickListener(clickListener);
        Utils.applyThemeFilter(context, backButton);

        homeButton = (ImageView) actionBar.findViewById(R.id.action_bar_home);
        Utils.applyThemeFilter(context, homeButton);

        tParams = new RelativeLayout.LayoutParams(matchParent, matchParent);
        tParams.addRule(RelativeLayout.BELOW, actionBar.getId());
        // Holds the list and everything floated over it, filling the space under the action bar.
        RelativeLayout tRelativeLayout = new RelativeLayout(context);
        addView(tRelativeLayout, tParams);

        tParams = new RelativeLayout.LayoutParams(matchParent, matchParent);
        LinearLayout tListContainer = new LinearLayout(context);
        tListContainer.setId(R.id.ciecle_replay_topic_layout);
        tListContainer.setOrientation(LinearLayout.VERTICAL);
        tRelativeLayout.addView(tListContainer, tParams);

        tParams = new RelativeLayout.LayoutParams(matchParent, wrapContent);
        tParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Drawn on top of the list because it is added after the list container; the scroll
        // listener slides it up and back as one block holding circleEntry and postHead.
        topOverlay = new LinearLayout(context);
        topOverlay.setBackgroundColor(Color.WHITE);
        topOverlay.setOrientation(LinearLayout.VERTICAL);
        tRelativeLayout.addView(topOverlay, tParams);

        //进入圈子Bar
        LinearLayout.LayoutParams tLinearLayout = new LinearLayout.LayoutParams(matchParent, Utils.scaleWidthPx(80));
        circleEntry = new FrameLayout(context);
        circleEntry.setBackgroundColor(Color.WHITE);
        circleEntry.setOnClickListener(clickListener);
        // Hidden until bindActivity sees showJoinBar true.
        circleEntry.setVisibility(GONE);
        topOverlay.addView(circleEntry, tLinearLayout);

        //圈子头像
        FrameLayout.LayoutParams tFrameParams = new FrameLayout.LayoutParams(Utils.scaleWidthPx(48), Utils.scaleWidthPx(48));
        tFrameParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        tFrameParams.leftMargin = Utils.scaleWidthPx(28);
        circleIconView = new RoundedImageView(context);
        circleIconView.setCornerRadius(Utils.scaleWidthPx(6));
        circleIconView.setBorderWidth(Utils.scaleWidthPx(1));
        circleIconView.setBorderColor(0xFFE5E5E5);
        circleIconView.setBackgroundResource(R.drawable.default_circle_icon_bg);
        circleEntry.addView(circleIconView, tFrameParams);

        //圈子name
        tFrameParams = new FrameLayout.LayoutParams(wrapContent, wrapContent);
        tFrameParams.leftMargin = Utils.scaleWidthPx(96);
        tFrameParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        circleNameView = new TextView(context);
        circleNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        circleNameView.setTextColor(0xFF4C4C4C);
        // Long circle names are cut to one line with an ellipsis at the end.
        circleNameView.setMaxEms(12);
        circleNameView.setSingleLine();
        circleNameView.setEllipsize(TextUtils.TruncateAt.END);
        circleEntry.addView(circleNameView, tFrameParams);

        //圈子箭头
        tFrameParams = new FrameLayout.LayoutParams(Utils.scaleDp(76), Utils.scaleDp(76));
        tFrameParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        ImageView tArrow = new ImageView(context);
        tArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
        tArrow.setImageResource(R.drawable.circle_replay_selector);
        circleEntry.addView(tArrow, tFrameParams);

        //线
        tFrameParams = new FrameLayout.LayoutParams(matchParent, (int) getResources().getDimension(R.dimen.thread_comment_line));
        tFrameParams.gravity = Gravity.BOTTOM;
        View tLine = new View(context);
        tLine.setBackgroundColor(0xffe5e5e5);
        circleEntry.addView(tLine, tFrameParams);

        tLinearLayout = new LinearLayout.LayoutParams(matchParent, wrapContent);
        // Starts visible but empty; upload messages fill it with the pending post and its
        // progress.
        postHead = new FriendListHead(context);
        topOverlay.addView(postHead, tLinearLayout);

        //sticky bar
        AbsListView.LayoutParams tListParams = new AbsListView.LayoutParams(matchParent, Utils.scaleWidthPx(80));
        stickyBar = new LinearLayout(context);
        stickyBar.setBackgroundColor(Color.TRANSPARENT);
        stickyBar.setOrientation(LinearLayout.HORIZONTAL);
        stickyBar.setLayoutParams(tListParams);
        mergeAdapter.addView(stickyBar);
        // Header rows start disabled and are enabled by bindActivity once a detail response is
        // bound.
        mergeAdapter.setViewEnabled(stickyBar, false);

        AbsListView.LayoutParams tABSParams = new AbsListView.LayoutParams(matchParent, wrapContent);
        // Cover header row; adjustCoverHeight changes the height of its cover image while pulling
        // or scrolling.
        headerLayout = new FrameLayout(context);
        headerLayout.setLayoutParams(tABSParams);
        mergeAdapter.addView(headerLayout);
        mergeAdapter.setViewEnabled(headerLayout, false);

        coverImage = new ImageView(context);
        tFrameParams = new FrameLayout.LayoutParams(matchParent, Utils.scaleWidthPx(defaultCoverHeight));
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerLayout.addView(coverImage, tFrameParams);

        // Tracks the resting height before any pull, in the same unscaled units as
        // defaultCoverHeight.
        currentCoverHeight = defaultCoverHeight;

        // Strip pinned to the bottom of the cover that carries the like and works counters at its
        // right edge.
        RelativeLayout tSayRelative = new RelativeLayout(context);
        tFrameParams = new FrameLayout.LayoutParams(matchParent, wrapContent);
        tFrameParams.gravity = Gravity.BOTTOM;
        tFrameParams.bottomMargin = Utils.scaleWidthPx(9);
        tFrameParams.rightMargin = Utils.scaleWidthPx(26);
        headerLayout.addView(tSayRelative, tFrameParams);

        LinearLayout tLayout = new LinearLayout(context);
        tLayout.setOrientation(LinearLayout.HORIZONTAL);
        tLayout.setGravity(Gravity.CENTER_VERTICAL);
        tParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        tParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tSayRelative.addView(tLayout, tParams);

        ImageView tBookmarkImage = new ImageView(context);
        tLinearLayout = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        tBookmarkImage.setBackgroundResource(R.drawable.like_count_shadow);
        tLayout.addView(tBookmarkImage, tLinearLayout);

        // The like counter shows 0 until bindActivity receives a non-empty likeCount; the works
        // counter below follows opusCount the same way.
        likeCountView = new TextView(context);
        tLinearLayout = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        likeCountView.setShadowLayer(10, 0, 0, 0x70000000);
        likeCountView.setTextColor(Color.WHITE);
        likeCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        likeCountView.setText("0");
        tLayout.addView(likeCountView, tLinearLayout);

        ImageView tSayIcon = new ImageView(context);
        tLinearLayout = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        tLinearLayout.leftMargin = Utils.scaleWidthPx(34);
        tSayIcon.setBackgroundResource(R.drawable.article_count_shadow);
        tLayout.addView(tSayIcon, tLinearLayout);

        articleCountView = new TextView(context);
        tLinearLayout = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        articleCountView.setShadowLayer(10, 0, 0, 0x70000000);
        articleCountView.setText("0");
        articleCountView.setTextColor(Color.WHITE);
        articleCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tLayout.addView(articleCountView, tLinearLayout);

        tListParams = new AbsListView.LayoutParams(matchParent, wrapContent);
        // Row holding the detail body: title, time, author line with follow button, and the
        // WebView.
        contentLayout = new RelativeLayout(context);
        contentLayout.setLayoutParams(tListParams);
        mergeAdapter.addView(contentLayout);
        mergeAdapter.setViewEnabled(contentLayout, false);

        tParams = new RelativeLayout.LayoutParams(matchParent, wrapContent);

        LinearLayout tMainLayout = new LinearLayout(context);
        tMainLayout.setId(R.id.ciecle_replay_topic_linearLayout);
        tMainLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(tMainLayout, tParams);

        tLinearLayout = new LinearLayout.LayoutParams(matchParent, wrapContent);
        LinearLayout tInfoLayout = new LinearLayout(context);
        tInfoLayout.setOrientation(LinearLayout.VERTICAL);
        tInfoLayout.setBackgroundColor(0xffffffff);
        tMainLayout.addView(tInfoLayout, tLinearLayout);

        tLinearLayout = new LinearLayout.LayoutParams(matchParent, wrapContent);
        LinearLayout tRLinearLayout = new LinearLayout(context);
        int padding = Utils.scaleWidthPx(28);
        tRLinearLayout.setPadding(padding, Utils.scaleWidthPx(21), 0, 0);
        tRLinearLayout.setOrientation(LinearLayout.VERTICAL);
        tRLinearLayout.setBackgroundColor(0xffffffff);
        tMainLayout.addView(tRLinearLayout, tLinearLayout);

        //title
        tLinearLayout = new LinearLayout.LayoutParams(matchParent, wrapContent);
        titleTextView = new TextView(context);
        titleTextView.setTextColor(0xff000000);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
        titleTextView.getPaint().setFakeBoldText(true);
        tRLinearLayout.addView(titleTextView, tLinearLayout);

        //时间
        tLinearLayout = new LinearLayout.LayoutParams(matchParent, wrapContent);
        tLinearLayout.topMargin = Utils.scaleWidthPx(6);
        // Hidden unless bindActivity receives a non-empty activityTime.
        timeLayout = new LinearLayout(context);
        timeLayout.setOrientation(LinearLayout.HORIZONTAL);
        timeLayout.setVisibility(GONE);
        tRLinearLayout.addView(timeLayout, tLinearLayout);

        tLinearLayout = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        TextView textView = new TextView(context);
        textView.setTextColor(0xff808080);
        textView.setText(context.getString(R.string.activity_time));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        timeLayout.addView(textView, tLinearLayout);

        tLinearLayout = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        timeText = new TextView(context);
        timeText.setTextColor(0xff808080);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        // bindActivity replaces this text before the row is ever shown.
        timeText.setText("2017.08.03-2017.08.20");
        timeLayout.addView(timeText, tLinearLayout);

        //头像+昵称
        tLinearLayout = new LinearLayout.LayoutParams(matchParent, wrapContent);
        LinearLayout mLinearLayout = new LinearLayout(context);
        mLinearLayout.setPadding(padding, Utils.scaleWidthPx(37), 0, 0);
        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLinearLayout.setBackgroundColor(Color.WHITE);
        tMainLayout.addView(mLinearLayout, tLinearLayout);

        // The fixed 70-unit box lets the badge overlap the avatar's bottom-right corner.
        tLinearLayout = new LinearLayout.LayoutParams(Utils.scaleWidthPx(70), Utils.scaleWidthPx(70));
        FrameLayout tPadding = new FrameLayout(context);
        mLinearLayout.addView(tPadding, tLinearLayout);

        tFrameParams = new FrameLayout.LayoutParams(Utils.scaleWidthPx(70), Utils.scaleWidthPx(70));
        avatarImage = new ImageView(context);
        avatarImage.setBackgroundResource(R.drawable.avatar_icon_default_bg4);
        avatarImage.setPadding(1, 1, 1, 1);
        avatarImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        tPadding.addView(avatarImage, tFrameParams);

        //大神
        tFrameParams = new FrameLayout.LayoutParams(wrapContent, wrapContent);
        tFrameParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        masterBadge = new ImageView(context);
        masterBadge.setImageResource(R.drawable.master_round_icon);
        // INVISIBLE rather than GONE keeps the badge's slot in the frame; bindActivity shows it
        // only for masterFlag 1.
        masterBadge.setVisibility(View.INVISIBLE);
        tPadding.addView(masterBadge, tFrameParams);

        LinearLayout middleLinearLayout = new LinearLayout(context);
        middleLinearLayout.setOrientation(LinearLayout.VERTICAL);
        tLinearLayout = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        tLinearLayout.setMargins(Utils.scaleWidthPx(10), 0, 0, 0);
        tLinearLayout.gravity = Gravity.CENTER_VERTICAL;
        mLinearLayout.addView(middleLinearLayout, tLinearLayout);

        //名字
        LinearLayout nameLinearLayout = new LinearLayout(context);
        nameLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        middleLinearLayout.addView(nameLinearLayout, new LinearLayout.LayoutParams(wrapContent, wrapContent));
        tLinearLayout = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        nameView = new TextView(context);
        nameView.setTextColor(0xff333333);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) this.getResources().getDimension(R.dimen.name_size));
        nameView.getPaint().setFakeBoldText(true);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        // The width cap keeps long names from pushing the gender and verified icons off the line.
        nameView.setMaxWidth(Utils.scaleWidthPx(335));
        nameLinearLayout.addView(nameView, tLinearLayout);

        tLinearLayout = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        tLinearLayout.gravity = Gravity.CENTER_VERTICAL;
        tLinearLayout.leftMargin = Utils.scaleWidthPx(10);
        genderIcon = new ImageView(context);
        genderIcon.setImageResource(R.drawable.user_male_icon);
        nameLinearLayout.addView(genderIcon, tLinearLayout);

        tLinearLayout = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        tLinearLayout.gravity = Gravity.CENTER_VERTICAL;
        verifiedIcon = new ImageView(context);
        verifiedIcon.setVisibility(GONE);
        nameLinearLayout.addView(verifiedIcon, tLinearLayout);

        //时间
        tLinearLayout = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        LinearLayout publishTimeLayout = new LinearLayout(context);
        publishTimeLayout.setOrientation(LinearLayout.HORIZONTAL);
        middleLinearLayout.addView(publishTimeLayout, tLinearLayout);

        tLinearLayout = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        timeView = new TextView(context);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        timeView.setTextColor(0xffbbbbbb);
        timeView.setTextSize(this.getResources().getDimension(R.dimen.time_size));
        timeView.setVisibility(GONE);
        publishTimeLayout.addView(timeView, tLinearLayout);

        //关注按钮
        LinearLayout.LayoutParams tLParams = new LinearLayout.LayoutParams(matchParent, matchParent);
        tLParams.weight = 1;
        RelativeLayout pRelativeLayout = new RelativeLayout(context);
        mLinearLayout.addView(pRelativeLayout, tLParams);
        RelativeLayout.LayoutParams tRParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        followLayout = new RelativeLayout(context);
        followLayout.setOnClickListener(clickListener);
        // Stays hidden until bindActivity finds a followState of none or fans for another user.
        followLayout.setVisibility(View.GONE);
        tRParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tRParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tRParams.rightMargin = Utils.scaleWidthPx(28);
        pRelativeLayout.addView(followLayout, tRParams);
        ImageView followImg = new ImageView(context);
        tParams = new RelativeLayout.LayoutParams(Utils.scaleWidthPx(102), wrapContent);
        followImg.setBackgroundResource(R.drawable.care_btn_bgk);
        Utils.applyThemeBackground(followImg);
        followLayout.addView(followImg, tParams);
        followText = new TextView(context);
        followText.setText("关注");
        followText.setTextColor(0xff96a8d0);
        followText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        followText.getPaint().setFakeBoldText(true);
        RelativeLayout.LayoutParams txtParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        txtParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        followLayout.addView(followText, txtParams);


        //webview
        tLinearLayout = new LinearLayout.LayoutParams(matchParent, wrapContent);
        // Body of the activity, filled with the HTML built in bindActivity.
        webView = new WebView(context);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setDownloadListener(new VideoDownLoadListener());
        tMainLayout.addView(webView, tLinearLayout);
        final WebChromeClient myWebChromeClient = new WebChromeClient();
        WebSettings ws = webView.getSettings();
        // JavaScript and DOM storage are enabled for the activity HTML and the clickOnAndroid
        // bridge; from API 16 on, pages loaded from file URLs may not read other files or other
        // origins.
        ws.setDefaultTextEncodingName("utf-8");
        ws.setJavaScriptEnabled(true);
        ws.setUseWideViewPort(false);
        // A fixed text zoom of 100 percent keeps the HTML font sizes independent of the system
        // font scale.
        ws.setTextZoom(100);
        ws.setLoadWithOverviewMode(true);
        ws.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 16) {
            ws.setAllowFileAccessFromFileURLs(false);
            ws.setAllowUniversalAccessFromFileURLs(false);
        }
        // Devices whose trimmed, upper-cased brand equals the string compared here get no chrome
        // client at all, so fullscreen video requests never reach showCustomView on them.
        if (!Build.BRAND.toUpperCase().trim().equals("LEECO")) {
            // The second setWebChromeClient call right below replaces this one, so the anonymous
            // client is the one in effect.
            webView.setWebChromeClient(myWebChromeClient);

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public View getVideoLoadingProgressView() {
                    // An empty full-size frame is returned as the video loading view.
                    FrameLayout frameLayout = new FrameLayout(context);
                    frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    return frameLayout;
                }

                @Override
                public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                    showCustomView(view, callback);
                }

                @Override
                public void onHideCustomView() {
                    hideCustomView();
                }

            });
        }

        // Consuming the long click stops the WebView from starting its own long-press handling,
        // such as text selection.
        webView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        //分割线位置
        tListParams = new AbsListView.LayoutParams(matchParent, Utils.scaleWidthPx(73));
        newOpusHint = new LinearLayout(context);
        newOpusHint.setOrientation(LinearLayout.HORIZONTAL);
        newOpusHint.setLayoutParams(tListParams);
        newOpusHint.setBackgroundColor(0x0ff0f0f0);
        newOpusHint.setGravity(Gravity.CENTER_VERTICAL);
        mergeAdapter.addView(newOpusHint);
        mergeAdapter.setViewEnabled(newOpusHint, false);

        View leftLine = new View(context);
        leftLine.setBackgroundColor(0xffe5e5e5);
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(Utils.scaleWidthPx(280), (int) getResources().getDimension(R.dimen.thread_comment_line));
        newOpusHint.addView(leftLine, leftParams);

        TextView newOpusHintTv = new TextView(context);
        newOpusHintTv.setText(context.getString(R.string.activity_new_opus_line));
        newOpusHintTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        newOpusHintTv.setTextColor(0xffc1c1c1);
        newOpusHintTv.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        // Weight 1 lets the label take the space between the two fixed 280-unit lines.
        hintParams.weight = 1;
        newOpusHint.addView(newOpusHintTv, hintParams);

        View rightLine = new View(context);
        rightLine.setBackgroundColor(0xffe5e5e5);
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(Utils.scaleWidthPx(280), (int) getResources().getDimension(R.dimen.thread_comment_line));
        newOpusHint.addView(rightLine, rightParams);

        // Prompt row shown, through bindActivity or the delete event, when joining is open but no
        // works exist.
        AbsListView.LayoutParams emptyOpusParams = new AbsListView.LayoutParams(matchParent, wrapContent);
        emptyOpusLayout = new LinearLayout(context);
        emptyOpusLayout.setOrientation(LinearLayout.VERTICAL);
        emptyOpusLayout.setLayoutParams(emptyOpusParams);
        emptyOpusLayout.setBackgroundColor(0x0ff0f0f0);
        mergeAdapter.addView(emptyOpusLayout);
        mergeAdapter.setViewEnabled(emptyOpusLayout, false);

        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(matchParent, Utils.scaleWidthPx(280));
        topParams.topMargin = Utils.scaleWidthPx(20);
        LinearLayout topLayout = new LinearLayout(context);
        topLayout.setOrientation(LinearLayout.VERTICAL);
        topLayout.setBackgroundColor(Color.WHITE);
        topLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        emptyOpusLayout.addView(topLayout, topParams);


        LinearLayout.LayoutParams hintTopParams = new LinearLayout.LayoutParams(matchParent, wrapContent);
        hintTopParams.topMargin = Utils.scaleWidthPx(53);
        TextView hintTopTv = new TextView(context);
        hintTopTv.setText(context.getString(R.string.activity_post_opus_firstly));
        hintTopTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        hintTopTv.setTextColor(0xff96a8d0);

        // Same theme-colour rule as applyThemeColors: only non-type-1 apps with a non-zero colour
        // recolour the prompt.
        if (Community.appType != 1 && Utils.getThemeColor() != 0) {
            hintTopTv.setTextColor(Utils.getThemeColor());
        }
        hintTopTv.setGravity(Gravity.CENTER_HORIZONTAL);
        topLayout.addView(hintTopTv, hintTopParams);

        LinearLayout.LayoutParams arrowsParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        arrowsParams.topMargin = Utils.scaleWidthPx(17);
        ImageView arrowsTv = new ImageView(context);
        arrowsTv.setImageResource(R.drawable.arrow_down);
        Utils.applyThemeFilter(context, arrowsTv);
        topLayout.addView(arrowsTv, arrowsParams);

        //作品列表
        opusAdapter = new OpusDetailListAdapter(context, opusList, 104);
        mergeAdapter.addAdapter(opusAdapter);

        LinearLayout.LayoutParams contentL = new LinearLayout.LayoutParams(matchParent, wrapContent);
        contentL.weight = 1;
        // Pull-down refresh host around the list; RefreshListener receives both the refresh and
        // the live pull distance.
        refreshLayout = new PullRefreshLayout(context);
        tListContainer.addView(refreshLayout, contentL);

        tLinearLayout = new LinearLayout.LayoutParams(matchParent, matchParent);
        tLinearLayout.weight = 1;
        listView = new PullupRefreshListview(context);
        listView.setDividerHeight(0);
        listView.setAdapter(mergeAdapter);
        listView.setBackgroundColor(Color.TRANSPARENT);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        refreshLayout.addView(listView, tLinearLayout);


        //立即参与按钮
        joinButton = new RelativeLayout(context);
        tParams = new RelativeLayout.LayoutParams(Utils.scaleWidthPx(280), wrapContent);
        tParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tParams.bottomMargin = Utils.scaleWidthPx(40);
        joinButton.setOnClickListener(clickListener);
        joinButton.setClickable(true);
        joinButton.setVisibility(GONE);
        tRelativeLayout.addView(joinButton, tParams);

        tParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        tParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView joinImg = new ImageView(context);
        joinImg.setImageResource(R.drawable.circle_activity_join_selector);
        Utils.applyThemeFilter(context, joinImg);//设置滤镜
        joinButton.addView(joinImg, tParams);

        //文字+icon
        tParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        tParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout joinLayout = new LinearLayout(context);
        joinLayout.setOrientation(LinearLayout.HORIZONTAL);
        joinButton.addView(joinLayout, tParams);

        tLinearLayout = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        tLinearLayout.gravity = Gravity.CENTER_VERTICAL;
        ImageView joinIcon = new ImageView(context);
        joinIcon.setImageResource(R.drawable.circle_activity_camera_selector);
        joinLayout.addView(joinIcon, tLinearLayout);
        tLinearLayout = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        tLinearLayout.gravity = Gravity.CENTER_VERTICAL;
        tLinearLayout.leftMargin = Utils.scaleWidthPx(10);
        joinText = new TextView(context);
        joinText.setText(context.getString(R.string.activity_immediately_join));
        joinText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        joinText.setTextColor(Color.WHITE);
        joinLayout.addView(joinText, tLinearLayout);

        //底部提示bar
        bottomTipLayout = new RelativeLayout(context);
        tParams = new RelativeLayout.LayoutParams(matchParent, Utils.scaleDp(100));
        tParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomTipLayout.setBackgroundColor(0xfff5f5f5);
        bottomTipLayout.setAlpha(0.96f);
        bottomTipLayout.setVisibility(GONE);
        bottomTipLayout.setClickable(true);
        tRelativeLayout.addView(bottomTipLayout, tParams);

        bottomTipText = new TextView(context);
        bottomTipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        bottomTipText.setTextColor(0xff5a5a5a);
        tParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        tParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bottomTipLayout.addView(bottomTipText, tParams);

        tParams = new RelativeLayout.LayoutParams(matchParent, matchParent);
        tParams.addRule(RelativeLayout.BELOW, actionBar.getId());
        // Added last to this page, so when visible it covers everything below the action bar;
        // shown for a non-zero result code.
        errorLayout = new RelativeLayout(context);
        errorLayout.setLayoutParams(tParams);
        errorLayout.setBackgroundColor(0xffededed);
        errorLayout.setVisibility(View.GONE);
        addView(errorLayout);

        tParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        tParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView topic_default = new ImageView(context);
        topic_default.setImageResource(R.drawable.delete_thread_default_icon);
        topic_default.setId(R.id.ciecle_replay_topic_icon);
        errorLayout.addView(topic_default, tParams);

        tParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        tParams.topMargin = Utils.scaleWidthPx(42);
        tParams.addRule(RelativeLayout.BELOW, topic_default.getId());
        tParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        errorText = new TextView(context);
        errorText.setText(context.getString(R.string.activity_inner_null));
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        errorLayout.addView(errorText, tParams);
    }

    //全局share的bitmap
    Bitmap shareIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle_share_icon);
    /**
     * Path of a temporary JPEG written from the bundled share icon; shareToQqFriend and
     * shareToQzone use it when shareInfo.imageUrl is empty.
     */
    String defaultShareTitle = Utils.saveShareTempJpg(shareIconBitmap);


    /**
     * Puts the WebView's fullscreen video into a black holder on the activity's decor view and
     * hides the status bar. A second request while one is showing is answered at once with
     * onCustomViewHidden and ignored, so at most one custom view is attached. The context must be
     * an Activity for the casts to succeed.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (null != customView) {
            callback.onCustomViewHidden();
            return;
        }

        FrameLayout decor = (FrameLayout) ((Activity) getContext()).getWindow().getDecorView();
        fullscreenHolder = new FullscreenHolder(getContext());
        fullscreenHolder.addView(view, fullscreenParams);
        decor.addView(fullscreenHolder, fullscreenParams);
        // customView and customViewCallback mark the fullscreen state that hideCustomView and the
        // back key test.
        customView = view;
        setStatusBarVisibility(false);
        customViewCallback = callback;
    }

    /**
     * Undoes showCustomView: restores the status bar, detaches the holder, clears the state and
     * only then notifies the WebView through the saved callback. Returns quietly when nothing is
     * shown.
     */
    private void hideCustomView() {
        if (customView == null) {
            return;
        }
        setStatusBarVisibility(true);
        FrameLayout decor = (FrameLayout) ((Activity) getContext()).getWindow().getDecorView();
        decor.removeView(fullscreenHolder);
        fullscreenHolder = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Black container for fullscreen video; onTouchEvent returns true, so touches the video does
     * not handle stop here instead of reaching the page underneath.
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

    //切换全屏
    private void setStatusBarVisibility(boolean visible) {
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        ((Activity) getContext()).getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    //webView下载监听
    private class VideoDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String arg2, String arg3, long arg4) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Wires the pull-down refresh, the pull-up load-more and the scroll listener; the text watcher
     * callback does nothing.
     */
    public void initListener(Context context) {
        this.textWatcher.setTextWatcherListener(new CustomTextWatcher.TextWatcherListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });


        this.refreshLayout.setOnRefreshListener(new RefreshListener());

        listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
            @Override
            public void onLoadMore() {
                // Loads the next page using the current pageIndex and disables pull-down until
                // setOpusListInfo turns it back on, so a refresh cannot reset paging while a page
                // is being appended.
                if (isActive) {
                    getActivityInfo();
                    listView.startLoading();
                    refreshLayout.setNotPullDownRefresh(true);
                }
            }
        });

        listView.setCustomOnScrollListener(new JudgeScrollType());
    }

    /**
     * Pull-to-refresh restarts paging at page 1 and marks the load as a refresh, so
     * setOpusListInfo clears the old works first.
     */
    private class RefreshListener implements PullRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            pageIndex = 1;
            isRefreshing = true;
            getActivityInfo();
        }

        @Override
        public void onPull(float proportion) {
            // The pull proportion is truncated to an int and fed to adjustCoverHeight as the pull
            // distance, so the cover grows while dragging.
            int headerHeight = (int) proportion;
            adjustCoverHeight(headerHeight);
        }

    }

    /**
     * Back leaves fullscreen video first, then walks back in WebView history; the key is reported
     * as handled even when neither applies, so the base class never sees back here. Other keys go
     * to the base class.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (customView != null) {
                    hideCustomView();
                } else if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;
            default:
                handled = super.onKeyUp(keyCode, event);
                break;
        }
        return handled;
    }

    //取当前话题的最后一条发言
    private SpeakThreadManager.SpeakInfo getCurrentInfo() {
        ArrayList<SpeakThreadManager.SpeakInfo> speakInfos = SpeakThreadManager.getInstance().getSpeakInfos(Integer.valueOf(topicId).intValue());
        SpeakThreadManager.SpeakInfo info = null;
        if (speakInfos != null && speakInfos.size() > 0) {
            Iterator<SpeakThreadManager.SpeakInfo> iterator = speakInfos.iterator();
            while (iterator.hasNext()) {
                info = iterator.next();
            }
        }
        return info;
    }

    //上划下拉滚动
    private class JudgeScrollType implements AbsListView.OnScrollListener {
        private int scrollDelta = 0;
        private int scrollSum = 0;
        private int lastScrollY = 0;
        private int scrollY = 0;
        private int lastFirstVisible = 0;            //上次第一个可见项的下标
        private int sampleCount = 0;
        /**
         * Number of deltas summed before the average is taken.
         */
        private int sampleThreshold = 5;
        /**
         * Length in milliseconds of both the slide and the fade animations.
         */
        private int animDuration = 300;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // GIF playback is updated on every scroll event; the overlay logic runs only when
            // showJoinBar is true.
            if (isActive) {
                updateGifPlayback(view, visibleItemCount);
                if (showJoinBar) {
                    // When the first child is flush with the top, or a different item has become
                    // first, the offsets reset, because its top no longer measures the same row's
                    // movement.
                    if (view.getChildAt(0).getTop() == 0 || firstVisibleItem != lastFirstVisible) {
                        scrollY = 0;
                        lastScrollY = 0;
                        scrollDelta = 0;
                    } else {
                        scrollY = -view.getChildAt(0).getTop();
                    }
                    scrollDelta = scrollY - lastScrollY;
                    lastScrollY = scrollY;

                    lastFirstVisible = firstVisibleItem;
                    // The first offset after a reset equals its own delta, since lastScrollY was
                    // 0; zeroing it stops the crossing into a new item from counting as a jump.
                    // With a top of -30 after a reset, scrollY and delta are both 30, and delta
                    // becomes 0.
                    if (scrollY == scrollDelta) {
                        scrollDelta = 0;
                    }
                    if (sampleCount < sampleThreshold) {
                        scrollSum += scrollDelta;
                        sampleCount++;
                    } else {
                        // Every sixth event replaces the delta with the integer average of the
                        // last five and restarts the sum; sampleCount is reset at the end of this
                        // call.
                        scrollDelta = scrollSum / sampleCount;
                        scrollSum = 0;
                    }

                    // Reveal slides the overlay from 80 units above back to 0 while circleEntry
                    // fades in; fill-after keeps the end position.
                    if ((sampleCount >= sampleThreshold && scrollDelta < 0) || firstVisibleItem == 0) {
                        if (!headerShown && !isAnimating) {
                            TranslateAnimation moveLeftAnimation = new TranslateAnimation(
                                    Animation.ABSOLUTE, 0,
                                    Animation.ABSOLUTE, 0,
                                    Animation.ABSOLUTE, -Utils.scaleWidthPx(80),
                                    Animation.ABSOLUTE, 0);
                            moveLeftAnimation.setDuration(animDuration);
                            moveLeftAnimation.setFillAfter(true);
                            moveLeftAnimation.setAnimationListener(new AnimationListener());
                            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                            alphaAnimation.setDuration(animDuration);
                            alphaAnimation.setFillAfter(true);
                            topOverlay.startAnimation(moveLeftAnimation);
                            circleEntry.startAnimation(alphaAnimation);
                        }
                    } else if ((sampleCount >= sampleThreshold && scrollDelta > 0 && firstVisibleItem != 0)) {
                        // Hide slides the overlay up by one bar height and fades circleEntry out;
                        // fill-after keeps it shifted after the animation ends.
                        if (headerShown && !isAnimating) {
                            final TranslateAnimation moveRightAnimation = new TranslateAnimation(
                                    Animation.ABSOLUTE, 0,
                                    Animation.ABSOLUTE, 0,
                                    Animation.ABSOLUTE, 0,
                                    Animation.ABSOLUTE, -Utils.scaleWidthPx(80));
                            moveRightAnimation.setDuration(animDuration);
                            moveRightAnimation.setFillAfter(true);
                            moveRightAnimation.setAnimationListener(new AnimationListener());
                            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                            alphaAnimation.setDuration(animDuration);
                            alphaAnimation.setFillAfter(true);
                            topOverlay.startAnimation(moveRightAnimation);
                            circleEntry.startAnimation(alphaAnimation);
                        }
                    }
                    if (sampleCount >= sampleThreshold) {
                        sampleCount = 0;
                    }
                }

                // When the header row is partly scrolled off the top, its negative top goes to
                // adjustCoverHeight, shrinking the cover. The header is at position 1 while
                // stickyBar is present and at 0 once bindActivity has removed it.
                int top = -view.getChildAt(0).getTop();
                if (top > 0 && firstVisibleItem == (!showJoinBar ? 0 : 1)) {
                    top = view.getChildAt(0).getTop();
                    adjustCoverHeight(top);
                }
                Log.e("ttttt", "" + view.getChildAt(0).getTop());

            }

        }

    }

    //隐藏&展示圈子跳转
    private class AnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            isAnimating = true;
            circleEntry.setVisibility(VISIBLE);
            if (headerShown) {
                stickyBar.setBackgroundColor(Color.WHITE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Removes the fade's fill-after, so the visibility set just below decides how
            // circleEntry looks.
            circleEntry.clearAnimation();
            headerShown = !headerShown;
            isAnimating = false;
            if (!headerShown) {
                circleEntry.setVisibility(INVISIBLE);
            } else {
                stickyBar.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Maps a pull or scroll distance to a cover height: 480 plus scaleWidthDp(distance) divided by
     * 4, applied through scaleWidthPx. The layout changes only while the current height is at most
     * coverMaxHeight, and once it equals the max only non-positive distances apply;
     * currentCoverHeight takes the target either way. Does nothing before activityInfo exists.
     */
    private void adjustCoverHeight(int proportion) {
        if (null != activityInfo) {
            int baseValue = defaultCoverHeight;
            int targetValue = baseValue + Utils.scaleWidthDp(proportion) / heightDivisor;
            if (currentCoverHeight <= activityInfo.coverMaxHeight && (currentCoverHeight != activityInfo.coverMaxHeight || proportion <= 0)) {
                FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.scaleWidthPx(targetValue));
                coverImage.setLayoutParams(coverParams);
            }
            currentCoverHeight = targetValue;
        }
    }

    //可见区域内的gif播放，其余暂停
    private void updateGifPlayback(AbsListView view, int visibleItemCount) {
        int startY = 400;
        int endY = -400;
        if (visibleItemCount > 1) {
            for (int i = 0; i < visibleItemCount; i++) {
                try {
                    View child = view.getChildAt(i);
                    if (child instanceof OpusDetailShowView) {
                        OpusDetailShowView parent = (OpusDetailShowView) child;
                        Drawable drawable = parent.getCoverImageView().getDrawable();
                        if (parent.getTop() > endY && parent.getTop() < startY) {
                            if (drawable instanceof GifDrawable) {
                                ((GifDrawable) drawable).start();
                            }
                        } else {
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
     * Scales a non-null image with Utils.scaleBitmap(map, 150) before handing it, with the URL and
     * texts, to ShareCore; the last flag is true from shareToWeixinFriend and false from
     * shareToFriendCircle.
     */
    private void shareActivity(Bitmap map, String url, String content, String description, boolean share2FriendGroup) {
        if (null != map) {
            map = Utils.scaleBitmap(map, 150);
        }
        shareCore.shareWebpageToWeiXin(map, url, content, description, share2FriendGroup);
    }

    /**
     * Full-area error view; getActivityInfo shows it with the server message when the result code
     * is non-zero.
     */
    private RelativeLayout errorLayout;
    private TextView errorText;
    //loading
    private ProgressDialog progressDialog;

    /**
     * Latest detail response. getActivityInfo assigns it on its worker thread and reads it in the
     * posted block; onPageResult may replace it from CommunityLayout.pageRecord, and most click
     * handlers read it without fetching again.
     */
    private CircleInfo.ActivityDetailInfo activityInfo = null;
    private TextView likeCountView;
    private TextView articleCountView;
    private LinearLayout timeLayout;

    /**
     * Binds a first-page response to the header and body. A non-zero result code only shows
     * errorLayout. Otherwise it fills the counts, author, titles, circle and time, builds the
     * HTML, sets the join and follow controls and installs the JS bridge. Some steps read the
     * activityInfo field rather than info, so callers pass that same object, as getActivityInfo
     * does.
     */
    private void bindActivity(final CircleInfo.ActivityDetailInfo info, String html, String css) {
        if (isActive && info != null) {
            mergeAdapter.setViewEnabled(headerLayout, true);
            mergeAdapter.setViewEnabled(contentLayout, true);
            if (info.result.code != 0) {
                errorLayout.setVisibility(View.VISIBLE);
            } else {
                circleId = info.circleId;
                //隐藏错误布局
                errorLayout.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(info.coverUrl)) {
                    // The cover is requested at scaleDp(720) width, and the avatar below at 150,
                    // cropped to a circle.
                    loadImage(info.coverUrl, coverImage, Utils.scaleDp(720), false);
                }

                if (!TextUtils.isEmpty(info.likeCount)) {
                    likeCountView.setText(info.likeCount);
                }

                if (!TextUtils.isEmpty(info.opusCount)) {
                    articleCountView.setText(info.opusCount);
                }

                // masterFlag 0 hides the badge, 1 shows it, and any other value leaves it as it
                // was.
                if (info.masterFlag == 0) {//非大神
                    masterBadge.setVisibility(View.INVISIBLE);
                } else if (info.masterFlag == 1) {//是大神
                    masterBadge.setVisibility(View.VISIBLE);
                }

                // Background and padding are reset before loading, so the default avatar ring
                // shows until the bitmap arrives.
                avatarImage.setBackgroundResource(R.drawable.avatar_icon_default_bg4);
                avatarImage.setPadding(1, 1, 1, 1);
                loadImage(info.avatarUrl, avatarImage, 150, true);
                if (!TextUtils.isEmpty(info.userId)) {
                    avatarImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CircleShenCeStat.trackEventRes(R.string.活动_活动所在页面_活动_点击发布用户头像_昵称);

                            // The tap opens the user page only when ViewOnClickAction grants the
                            // permission checked here.
                            if (ViewOnClickAction.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点头像)) {
                                openUserPage(info.userId);
                            }
                        }
                    });
                }

                titleTextView.setText(info.title);
                circleNameView.setText(info.circleName);
                nameView.setText(info.nickname);
                timeView.setText(info.activityTime);

                if (!TextUtils.isEmpty(info.activityTime)) {
                    timeLayout.setVisibility(View.VISIBLE);
                    timeText.setText(info.activityTime);
                } else {
                    timeLayout.setVisibility(View.GONE);
                }

                // An empty circle icon is the signal for a closed circle, and a tap on circleEntry
                // then shows a tip instead of opening it.
                if (!TextUtils.isEmpty(info.circleIcon)) {//圈子图片有值
                    circleClosed = false;
                    loadRoundedImage(info.circleIcon, circleIconView, 100);
                } else {//圈子关闭
                    circleClosed = true;
                    circleIconView.setBackgroundResource(R.drawable.default_circle_icon_bg);
                }

                // Only an exact match with the literal compared here gives the male icon; every
                // other value gives the female one.
                if (activityInfo.sex.equals("男")) {
                    genderIcon.setImageResource(R.drawable.user_male_icon);
                } else {
                    genderIcon.setImageResource(R.drawable.user_female_icon);
                }

                if (!TextUtils.isEmpty(activityInfo.htmlTemplate) && !TextUtils.isEmpty(html)) {
                    String htmlSource = Utils.buildHtmlPage(activityInfo.htmlTemplate, html, css);
                    if (!TextUtils.isEmpty(htmlSource)) {
                        webView.loadDataWithBaseURL("file:///android_asset/", htmlSource, "text/html", "utf-8", "");
                    }
                }

                if (!TextUtils.isEmpty(info.joinButtonText)) {
                    joinText.setText(info.joinButtonText);
                }

                // Status 1 with joinState 1 shows the join button and shows the empty prompt only
                // when there are no works. Status 0 with a joinState other than 1 hides both and
                // shows tipText if there is any. Other combinations leave these views as they
                // were.
                if (info.status == 1 && info.joinState == 1) {
                    bottomTipLayout.setVisibility(GONE);
                    joinButton.setVisibility(VISIBLE);
                    //有作品的时候不展示发布栏
                    if (info.opusList != null && Integer.parseInt(info.opusCount) > 0) {
                        mergeAdapter.setViewEnabled(emptyOpusLayout, false);
                    } else {
                        mergeAdapter.setViewEnabled(emptyOpusLayout, true);
                    }
                } else if (info.status == 0 && info.joinState != 1) {
                    joinButton.setVisibility(GONE);
                    mergeAdapter.setViewEnabled(emptyOpusLayout, false);

                    if (!TextUtils.isEmpty(info.tipText)) {
                        bottomTipText.setText(info.tipText);
                        bottomTipLayout.setVisibility(View.VISIBLE);
                    }
                }

                // The follow button appears only for followState none or fans when the author is
                // not the current user; other states hide it, and an empty state leaves it hidden
                // as initialised.
                if (Configure.getUid() != info.userId) {
                    if (!TextUtils.isEmpty(info.followState)) {
                        if (info.followState.equals("none") || info.followState.equals("fans")) {
                            if (info.userId.equals(Configure.getUid())) {
                                followLayout.setVisibility(View.GONE);
                            } else {
                                followLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            followLayout.setVisibility(View.GONE);
                        }
                    }
                }

                //数据展示
                if (info.opusList != null && Integer.parseInt(info.opusCount) > 0) {
                    listView.showLoadingLayout();
                } else {
                    listView.hideLoadingLayout();
                }
                //点击链接跳转
                JsToAndroidInterface jtai = new JsToAndroidInterface();
                jtai.setOnClickListener(new JsToAndroidInterface.OnPhotoClickListener() {
                    @Override
                    public void onImageClick(final int currentPos) {
                        Utils.hideKeyboardContext(getContext());
                        // Image taps are ignored when the response has no images; otherwise the
                        // browser opens at the tapped index.
                        if (info.images != null && info.images.length > 0) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ImageBrowserNoTitle.show(getContext(), info.images, currentPos);
                                }
                            });
                        }
                    }

                    @Override
                    public void onLinkClick(final String link) {
                        Utils.hideKeyboardContext(getContext());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                CommunityLayout.main.handleUrl(link.trim());
                            }
                        });
                    }
                });

                // Exposed to page script under the name clickOnAndroid.
                webView.addJavascriptInterface(jtai, "clickOnAndroid");

                // With showJoinBar false, the spacer row is removed from the adapter, which moves
                // the cover header to list position 0, the index the scroll listener checks in
                // that case.
                if (showJoinBar) {
                    circleEntry.setVisibility(VISIBLE);
                    mergeAdapter.setViewEnabled(stickyBar, true);
                } else {
                    circleEntry.setVisibility(GONE);
                    mergeAdapter.setViewEnabled(stickyBar, false);
                    mergeAdapter.removeView(stickyBar);
                }
            }
        }
    }

    /**
     * Clears the view first so a previous image never stays on screen during the load, then
     * applies the bitmap only if the loaded URL equals the requested one; isCircle crops it with
     * BitmapUtil.toCircle. Skips loading for an empty URL or after onClose has nulled the loader.
     */
    private void loadImage(final String url, final ImageView imageView, int width, final boolean isCircle) {
        imageView.setImageBitmap(null);
        if (!TextUtils.isEmpty(url) && imageLoader != null) {
            imageLoader.load(url, width, new DnImg.OnDnImgListener() {

                @Override
                public void onProgress(String objKey, int total, int now) {

                }

                @Override
                public void onLoaded(String loadedUrl, String path, Bitmap bm) {
                    if (bm != null && loadedUrl.equals(url)) {
                        if (isCircle) {
                            Bitmap circle = BitmapUtil.toCircle(bm);
                            imageView.setImageBitmap(circle);
                        } else {
                            imageView.setImageBitmap(bm);
                        }
                    }
                }
            });
        }
    }

    /**
     * Same URL-matching load for the circle icon, without circle cropping; the rounding comes from
     * the RoundedImageView's corner radius.
     */
    private void loadRoundedImage(final String url, final RoundedImageView imageView, int width) {
        imageView.setImageBitmap(null);
        if (!TextUtils.isEmpty(url)) {
            imageLoader.load(url, width, new DnImg.OnDnImgListener() {

                @Override
                public void onProgress(String objKey, int total, int now) {

                }

                @Override
                public void onLoaded(String loadedUrl, String path, Bitmap bm) {
                    if (bm != null && loadedUrl.equals(url)) {
                        imageView.setImageBitmap(bm);
                    }
                }
            });
        }
    }

    private void loadGlideImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * Hides the keyboard, creates the page registered under this numeric id, passes the uid
     * through callMethod setData and shows it with animation id 1.
     */
    private void openUserPage(String uid) {
        Utils.hideKeyboardContext(getContext());
        IPage userHomePage = PageLoader.createPage(1280175, getContext());
        userHomePage.callMethod("setData", uid);
        CommunityLayout.main.showPopupWithAnimId(userHomePage, 1);
    }

    /**
     * One listener for every tappable view; it dispatches on view identity.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == circleEntry) {// 跳转圈子
                // Needs both the permission and a circleId from bindActivity; the page is shown
                // first and then given the circle id as an Integer, so circleId must be numeric.
                if (ViewOnClickAction.checkPermission(R.integer.活动详情_点击进入圈子) && circleId != null) {
                    if (!circleClosed) {
                        CircleShenCeStat.trackEventRes(R.string.活动_活动详情页面_点击进入圈子);
                        IPage circlePage = PageLoader.createPage(1280091, getContext());
                        CommunityLayout.main.showPopupAnimated(circlePage, true);
                        circlePage.callMethod("getCircleId", Integer.valueOf(circleId));
                    } else {
                        DialogUtils.showTips(getContext(), getContext().getString(R.string.this_circle_has_closed), 0, 0);
                    }
                }
            } else if (v == backButton) {//返回
                CircleShenCeStat.trackEventRes(R.string.活动_活动详情页面_点击返回);
                Utils.hideKeyboardContext(getContext());
                CommunityLayout.main.onBack();
                System.out.println("点击返回");
            } else if (v == shareButton) {//右上角按钮
                if (ViewOnClickAction.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_点击右上角___) && activityInfo != null) {

                    // Starts the share image download now; if a target is picked before it
                    // completes, shareBitmap is still null and the bundled icon is used.
                    loadShareBitmap(activityInfo.shareInfo.imageUrl, 1);

                    shareCore = ShareCore.getInstance(getContext());
                    shareCore.setShareSource(10);

                    // The share sheet page gets shareInfo and a listener; each target reads
                    // activityInfo.shareInfo when tapped.
                    shareMorePage = PageLoader.createPage(1280187, getContext());
                    shareMorePage.callMethod("setInfo", activityInfo.shareInfo);
                    shareMorePage.callMethod("ToShareAndBack", new ShareMorePage.ShareToListener() {
                        @Override
                        public void shareToWeixinFriend() {
                            Log.i("xyzTag", "活动详情／右上角...／微信好友");
                            Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle_share_icon);
                            ActivityDetailInfoPage.this.shareActivity(shareBitmap != null ? shareBitmap : defaultBitmap, activityInfo.shareInfo.shareUrl, activityInfo.shareInfo.content, activityInfo.shareInfo.description, true);
                        }

                        @Override
                        public void shareToWeibo() {
                            if (activityInfo != null) {
                                // Slot 2 of the static ShareCore text arrays is overwritten,
                                // matching the 2 passed to startWeiboShare; a topicTag of x and a
                                // shareTitle of y give the title #x#y.
                                ShareCore.TOPIC_TAGLINES[2] = activityInfo.shareInfo.description;
                                ShareCore.TOPIC_DESCRIPTIONS[2] = activityInfo.shareInfo.content;
                                ShareCore.TOPIC_TITLES[2] = "#" + activityInfo.shareInfo.topicTag + "#" + activityInfo.shareInfo.shareTitle;
                            }
                            shareCore.startWeiboShare(activityInfo.shareInfo.shareUrl, "", 2, shareBitmap);
                        }

                        @Override
                        public void shareToQzone() {
                            Log.i("xyzTag", "活动详情／右上角...／qq空间");
                            // An empty imageUrl falls back to defaultShareTitle, the path of the
                            // saved bundled icon.
                            shareCore.shareToQzone(activityInfo.shareInfo.content, activityInfo.shareInfo.description, activityInfo.shareInfo.imageUrl.length() > 0 ? activityInfo.shareInfo.imageUrl : defaultShareTitle, activityInfo.shareInfo.shareUrl);
                        }

                        @Override
                        public void shareToQqFriend() {
                            Log.i("xyzTag", "活动详情／右上角...／qq好友");
                            shareCore.shareWebpageToQQ(activityInfo.shareInfo.content, activityInfo.shareInfo.description, activityInfo.shareInfo.imageUrl.length() > 0 ? activityInfo.shareInfo.imageUrl : defaultShareTitle, activityInfo.shareInfo.shareUrl);
                        }

                        @Override
                        public void shareToFriendCircle() {
                            Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle_share_icon);
                            ActivityDetailInfoPage.this.shareActivity(shareBitmap != null ? shareBitmap : defaultBitmap, activityInfo.shareInfo.shareUrl, activityInfo.shareInfo.content, activityInfo.shareInfo.description, false);
                        }

                        @Override
                        public void onDismiss() {
                        }
                    });
                    CommunityLayout.main.showPopupWith(shareMorePage, false, false);
                }

            } else if (v == followLayout) {
                // The follow request runs on a new thread; this handler changes no view itself,
                // and the button fades only when an ADD_FOLLOW event for this author arrives.
                if (ViewOnClickAction.checkPermission(R.integer.被别人访问的主页_关注)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ReqData.followUser(Configure.getUid(), activityInfo.userId);
                        }
                    }).start();
                }

            } else if (v == joinButton) {

                // Join routing: app type 1 shows a download guide for platformType 3 and otherwise
                // opens the publish entry. Other app types show an update guide when beautyEntry
                // is 1; otherwise they follow joinLink through handleUrl or, without one, open the
                // publish entry.
                CircleShenCeStat.trackEventRes(R.string.活动_活动详情页面_点击立即参与);
                if (ViewOnClickAction.checkPermission(R.integer.活动详情页_点击立即参与)) {
                    if (Community.appType == 1) {//圈子
                        if (activityInfo.platformType == 3) {
                            final PlatformGuideDialog platformGuideDialog = new PlatformGuideDialog(getContext());
                            platformGuideDialog.setDownloadButton(getContext().getString(R.string.beauty_camera_download), new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openMarket(beautyPackage);
                                }
                            });
                            platformGuideDialog.show(ActivityDetailInfoPage.this);
                        } else {
                            openPublishEntry();
                        }
                    } else if (!TextUtils.isEmpty(activityInfo.beautyEntry) && "1".equals(activityInfo.beautyEntry)) {//1->有入口
                        final PlatformGuideDialog dialog = new PlatformGuideDialog(getContext());
                        dialog.setContentText(getContext().getString(R.string.platform_guide_text_beauty));
                        dialog.setDownloadButton(getContext().getString(R.string.update_beauty_app), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openMarket(beautyPackage);
                            }
                        });
                        dialog.show(ActivityDetailInfoPage.this);
                    } else {
                        //获取topic_id
                        if (activityInfo != null && !TextUtils.isEmpty(activityInfo.topicId)) {
                            // topicId keeps its previous value when the response carries none, and
                            // that value goes into the page record key built below.
                            topicId = activityInfo.topicId;
                        }
                        //设置圈子记录
                        CommunityLayout.pageRecord.key = Utils.buildSnsUrl(String.valueOf(1280336), "topic_id", topicId);
                        if (activityInfo != null && !TextUtils.isEmpty(activityInfo.joinLink)) {
                            if (CommunityLayout.main != null) {
                                CommunityLayout.main.handleUrl(activityInfo.joinLink);
                            }
                        } else {
                            openPublishEntry();
                        }
                    }
                }

            }
        }
    };


    /**
     * Package and activity names used for the external camera launch and the market link.
     */
    String beautyPackage = "my.beautyCamera";
    String beautyActivity = "my.beautyCamera.PocoCamera";

    boolean cameraLaunching = false;

    /**
     * Global event handler registered in initialize and removed in onClose. Payloads arrive as
     * Object arrays whose layout depends on the event id: follow events carry a type string and a
     * uid, the selection event a path list, the post event the upload info, and the delete event a
     * title string.
     */
    private Event.OnEventListener eventListener = new Event.OnEventListener() {
        @Override
        public void onEvent(EventId eventId, Object[] object) {
            if (eventId == EventId.ADD_FOLLOW) {
                String type = (String) object[0];
                String uid = (String) object[1];
                // When the author of this activity is followed, the button fades out over 500 ms,
                // stays invisible through fill-after and is disabled.
                if (activityInfo != null && uid != null && uid.equals(activityInfo.userId)) {
                    DialogUtils.showTipsDuration(getContext(), "已关注", 0);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                    alphaAnimation.setDuration(500);
                    alphaAnimation.setFillAfter(true);
                    followLayout.startAnimation(alphaAnimation);
                    followLayout.setEnabled(false);
                }
                // Works whose articleRemarkText equals the uid get articleRemark set to follow,
                // then the list redraws; the cancel branch below does the same with none.
                if ("follow".equals(type)) {
                    for (int i = 0; i < opusList.size(); i++) {
                        if (uid.equals(opusList.get(i).articleRemarkText)) {
                            opusList.get(i).articleRemark = "follow";
                        }
                    }
                    opusAdapter.notifyDataSetChanged();
                }
            } else if (eventId == EventId.CANCEL_FOLLOW) {
                String type = (String) object[0];
                String uid = (String) object[1];
                // uid must be non-null here; the button's fade is cleared so it shows and accepts
                // taps again.
                if (activityInfo != null && uid.equals(activityInfo.userId)) {
                    followLayout.clearAnimation();
                    followLayout.setEnabled(true);
                    followLayout.setVisibility(View.VISIBLE);
                }

                if ("none".equals(type)) {
                    for (int i = 0; i < opusList.size(); i++) {
                        if (uid.equals(opusList.get(i).articleRemarkText)) {
                            opusList.get(i).articleRemark = "none";
                        }
                    }
                    opusAdapter.notifyDataSetChanged();
                }
            }

            if (eventId == EventId.CIRCLE_SELECTE_IAMGE) {
                try {
                    // A payload that is not an ArrayList is caught and printed, leaving
                    // selectedImages unchanged.
                    selectedImages = (ArrayList<String>) object[0];
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (eventId == EventId.ACTIVITY_OPUS_POST) {
                // Shows the new upload in postHead, then scans the manager's queue: status 5
                // entries switch the head to resend, get postListener and show their progress, and
                // status 3 entries mark a failure.
                pendingPostInfo = (PostOpusManagerV2.PostOpusInfo) object[0];
                postHead.setVisibility(VISIBLE);
                postHead.setSendData(pendingPostInfo);
                postHead.postLayout.setVisibility(VISIBLE);
                ArrayList<PostOpusManagerV2.PostOpusInfo> postOpusList = PostOpusManagerV2.getInstance().getPostOpusList();
                for (int i = 0; i < postOpusList.size(); i++) {
                    if (postOpusList.get(i).status == 5) {
                        postHead.setResend();
                        postOpusList.get(i).addOnPostListener(postListener);
                        postHead.setCompleteCount((int) postOpusList.get(i).progressDone, (int) postOpusList.get(i).progressTotal);
                    } else if (postOpusList.get(i).status == 3) {
                        postHead.upFail();
                    }
                }

            }
            if (eventId == EventId.REFRESH_AFTER_DELETE_OPUS) {
                String opusJson = (String) object[0];
                for (int i = 0; i < opusList.size(); i++) {
                    // Titles are compared after trimming both sides; only the first match is
                    // removed, then the method returns.
                    if (opusList.get(i).articleTitle.trim().equals(opusJson.trim())) {
                        opusList.remove(i);
                        opusAdapter.notifyDataSetChanged();
                        // For status 1, any remaining works enable the divider and the loading
                        // footer; with none left, the empty prompt comes back instead.
                        if (activityInfo.status == 1) {
                            if (opusList.size() > 0) {//有数据
                                mergeAdapter.setViewEnabled(emptyOpusLayout, false);
                                mergeAdapter.setViewEnabled(newOpusHint, true);
                                listView.showLoadingLayout();
                            } else {
                                mergeAdapter.setViewEnabled(emptyOpusLayout, true);
                                mergeAdapter.setViewEnabled(newOpusHint, false);
                                listView.hideLoadingLayout();
                            }
                        }
                        return;
                    }
                }
            }
        }
    };

    /**
     * Launches the installed camera app when its versionCode is above 160. At 160 or below it
     * shows a toast and opens the market, and when the app is not installed it shows the download
     * guide.
     */
    private void checkBeautyCamera() {
        PackageInfo beautyCameraPackage = Utils.getPackageInfoOrNull(getContext(), beautyPackage);
        if (beautyCameraPackage != null) {//相机已安装
            if (beautyCameraPackage.versionCode > 160) { //version>160
                launchBeautyCamera();
            } else {// need update
                Toast.makeText(getContext(), getContext().getString(R.string.beauty_camera_version_low), Toast.LENGTH_SHORT).show();
                openMarket(beautyPackage);
            }
        } else {
            PlatformGuideDialog dialog = new PlatformGuideDialog(getContext());
            dialog.setDownloadButton(getContext().getString(R.string.beauty_camera_download), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMarket(beautyPackage);
                }
            });
            dialog.show(this);
        }
    }

    private void launchBeautyCamera() {
        cameraLaunching = true;
        startCameraIntent(beautyPackage, beautyActivity);
    }

    //调用相机拍照
    private void startCameraIntent(String packageName, String activityName) {
        File tf = new File(Utils.getExternalStoragePath() + Constant.cacheDir);
        if (!tf.exists()) {
            tf.mkdirs();
        }
        File file = new File(tempImagePath);
        if (file.exists()) {
            Utils.deleteImageFile(getContext(), file);
        }
        Uri uri = Uri.fromFile(file);
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra("orientation", 0);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        ComponentName com = new ComponentName(packageName, activityName);
        camera.setComponent(com);
        ((Activity) getContext()).startActivityForResult(camera, CAMERA);
    }

    /**
     * Opens the store listing through a market URI; when no app can handle it, a toast is shown
     * instead.
     */
    private void openMarket(String packageName) {
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), getContext().getString(R.string.have_not_installed_app_market), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Opens the publish chooser over a blurred snapshot of this page. Photos closes the chooser
     * and opens the picker. A returned GIF, judged by a case-insensitive suffix check, goes
     * straight to the publish page, and any other file goes to the clip page with text enabled.
     * activityInfo must be non-null.
     */
    private void openPublishEntry() {
        backgroundBitmap = Utils.getViewBlurBitmap(ActivityDetailInfoPage.this, 0xDBFFFFFF);

        final PublishEntryPageV2 entryPage = (PublishEntryPageV2) PageLoader.createPage(1280010004, getContext());
        entryPage.setGaoSiBgk(backgroundBitmap);
        entryPage.setPublishType(1);
        // Every publish path in this page sets the same static value on PulishShowPageV2 before
        // opening it.
        PulishShowPageV2.isPageIn = 5;
        PageDataInfo.ActivityInfo activity = new PageDataInfo.ActivityInfo();
        activity.activityId = activityInfo.topicId;
        activity.activityName = activityInfo.activityName;
        entryPage.setActivityInfo(activity);
        entryPage.setOnClickBtnListener(new PublishEntryPageV2.OnClickBtnListener() {
            @Override
            public void onPhotosClick() {
                CommunityLayout.main.hidePopup(entryPage);
                pickPhotos();
            }

        });

        entryPage.setOnResultListener(new PublishEntryPageV2.OnResultListener() {
            @Override
            public void onResult(String filePath) {
                if (filePath.toLowerCase().endsWith("gif")) {
                    openPublishWithImage(filePath);
                } else {
                    openImageClip(filePath, true);
                }
            }
        });

        CommunityLayout.main.showPopupWithAnimId(entryPage, 5);
    }

    /**
     * Opens the clip page for one existing file and chains it to the publish page: when clipping
     * finishes, the publish page gets the activity id, name and clipped photos, and on completion
     * the clip page's resources are released. A missing file does nothing; other failures are
     * printed.
     */
    private void openImageClip(String filePath, boolean needAddText) {
        // Overwrites tempImagePath, which startCameraIntent later uses as its output file.
        this.tempImagePath = filePath;
        if (new File(this.tempImagePath).exists()) {
            try {
                PulishShowPageV2.isPageIn = 5;
                final PageDataInfo.ActivityInfo info = new PageDataInfo.ActivityInfo();
                info.activityId = activityInfo.topicId;
                info.activityName = activityInfo.activityName;
                // Registers the file with the media scanner before it is handed on.
                Utils.scanMediaFile(getContext(), this.tempImagePath);
                List<Object> files = new ArrayList<>();
                files.add(this.tempImagePath);
                final OpusImageClipPageNew clipPage = (OpusImageClipPageNew) PageLoader.createPage(1280310, getContext());
                // The clip page is shown before setData and the finish listener are passed to it.
                CommunityLayout.main.showPopupAnimated(clipPage, true);
                clipPage.callMethod("setData", files, needAddText);
                clipPage.callMethod("setOnClipFinishListener", new OpusImageClipPageNew.OnClipFinishListener() {
                    @Override
                    public void onFinish(List<PageDataInfo.EditImageInfo> photos) {
                        PulishShowPageV2 publishPage = (PulishShowPageV2) PageLoader.createPage(1280185, getContext());
                        CommunityLayout.main.showPopupAnimated(publishPage, true);
                        if (photos != null) {
                            publishPage.callMethod("setData2", info, photos);
                        }
                        publishPage.callMethod("setOnCompleted", new OnCompleteListener() {
                            @Override
                            public void onComplete() {
                                clipPage.releseRes();
                            }
                        });
                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the publish page directly with one image; used for GIFs, which skip clipping. The same
     * path fills localPath and remoteUrl, rotation is 1 and the rect comes from
     * BitmapUtil.getImageRect; a null path opens the page without photos.
     */
    private void openPublishWithImage(String filePath) {
        PulishShowPageV2.isPageIn = 5;
        PageDataInfo.ActivityInfo info = new PageDataInfo.ActivityInfo();
        info.activityId = activityInfo.topicId;
        info.activityName = activityInfo.activityName;
        PulishShowPageV2 publishPage;
        publishPage = (PulishShowPageV2) PageLoader.createPage(1280185, getContext());
        if (filePath != null) {
            List<PageDataInfo.EditImageInfo> photos = new ArrayList<>();
            PageDataInfo.EditImageInfo photo = new PageDataInfo.EditImageInfo();
            photo.localPath = filePath;
            photo.imageRect = BitmapUtil.getImageRect(filePath);
            photo.remoteUrl = filePath;
            photo.rotation = 1;
            photos.add(photo);
            publishPage.setData2(info, photos);
        }
        CommunityLayout.main.showPopupAnimated(publishPage, true);
    }

    /**
     * Opens the picker for up to nine images. Nothing chosen shows an error tip, and a missing or
     * empty first file shows another tip. A single GIF goes straight to publishing and anything
     * else to the clip page without added text; every chosen path is then appended to
     * selectedImages.
     */
    private void pickPhotos() {
        PulishShowPageV2.isPageIn = 5;
        final MPhotoPickerPage pickPage = (MPhotoPickerPage) PageLoader.createPage(1280021111, getContext());
        pickPage.setChooseMaxNumber(9);//设置最多选择9张图片
        pickPage.setQuitWithoutDialog(true);
        pickPage.setMode(1, true, true);
        pickPage.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
            @Override
            public void onCancelClick(View v) {
            }
        });
        pickPage.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {
            @Override
            public void onImagesChosen(String[] paths) {
                CommunityLayout.main.hidePopup(pickPage);
                if (paths == null || paths.length == 0) {
                    DialogUtils.showTips(getContext(), getContext().getString(R.string.select_photo_error), 0, 0);
                    return;
                }
                File file = new File(paths[0]);
                // Only the first path is checked for existence and size.
                if (!file.exists() || file.length() == 0) {
                    DialogUtils.showTips(getContext(), getContext().getString(R.string.can_not_load_the_photo), 0, 0);
                } else {
                    if (paths.length == 1 && paths[0].toLowerCase().endsWith("gif")) {
                        openPublishWithImage(paths[0]);
                    } else {
                        final PageDataInfo.ActivityInfo info = new PageDataInfo.ActivityInfo();
                        info.activityId = activityInfo.topicId;
                        info.activityName = activityInfo.activityName;
                        final OpusImageClipPageNew clipPage = (OpusImageClipPageNew) PageLoader.createPage(1280310, getContext());
                        CommunityLayout.main.showPopupAnimated(clipPage, true);
                        clipPage.callMethod("setData", Utils.arrayToList(paths), false);
                        clipPage.callMethod("setOnClipFinishListener", new OpusImageClipPageNew.OnClipFinishListener() {
                            @Override
                            public void onFinish(List<PageDataInfo.EditImageInfo> photos) {
                                PulishShowPageV2 publishPage = (PulishShowPageV2) PageLoader.createPage(1280185, getContext());
                                CommunityLayout.main.showPopupAnimated(publishPage, true);
                                if (photos != null) {
                                    publishPage.callMethod("setData2", info, photos);
                                }
                                publishPage.callMethod("setOnCompleted", new OnCompleteListener() {
                                    @Override
                                    public void onComplete() {
                                        clipPage.releseRes();
                                    }
                                });
                            }
                        });
                    }
                    for (String path : paths) {
                        selectedImages.add(path);
                    }
                }
            }
        });
        CommunityLayout.main.showPopupWithAnimId(pickPage, 3);
    }

    /**
     * Handles the camera result for request code 0: with RESULT_OK and a file at tempImagePath, it
     * opens the clip page. When the file is missing, it returns straight to the base class and
     * skips the share forwarding below; every other result is passed to shareCore once shareCore
     * exists.
     */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            File file = new File(tempImagePath);
            if (!file.exists()) {
                return super.onActivityResult_2(requestCode, resultCode, data);
            }
            if (resultCode == Activity.RESULT_OK && file.exists()) {
                PulishShowPageV2.isPageIn = 5;
                openImageClip(tempImagePath, true);
            }
        }
        if (shareCore != null) {
            shareCore.onActivityResult(requestCode, resultCode, data);
        }
        return super.onActivityResult_2(requestCode, resultCode, data);
    }

    /**
     * Fetches one page on a new thread: the request holds topic_id, page and page_size, the result
     * goes into activityInfo, and the thread sleeps 200 ms before posting. On code 0 the posted
     * block binds the header only for page 1, appends the works and advances pageIndex. A non-zero
     * code shows the server message and hides share; a null result shows a network tip. All of it
     * is skipped once isActive is false.
     */
    private void getActivityInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject tObj = new JSONObject();
                try {
                    tObj.put("topic_id", topicId);
                    tObj.put("page", pageIndex);
                    tObj.put("page_size", PAGE_SIZE);
                    activityInfo = ServiceUtils.getActivityDetail(tObj);
                    Thread.currentThread();
                    Thread.sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isActive) {
                            if (activityInfo != null) {
                                if (activityInfo.result.code == 0) {
                                    // The first load binds page 1 and moves pageIndex to 2, so the
                                    // next pull-up asks for page 2.
                                    if (pageIndex == 1) {
                                        listView.setHasMore(true);
                                        bindActivity(activityInfo, activityInfo.html, activityInfo.css);
                                    }
                                    setOpusListInfo(activityInfo.opusList);
                                    pageIndex++;
                                } else {
                                    errorLayout.setVisibility(View.VISIBLE);
                                    errorText.setText(activityInfo.result.message);
                                    shareButton.setVisibility(View.GONE);
                                    // Passing null ends the loading states and turns off further
                                    // pull-up loading.
                                    setOpusListInfo(null);
                                }

                                if (showJoinBar) {
                                    // Pushes the refresh indicator 80 units down so it clears the
                                    // overlaid circle bar.
                                    refreshLayout.setLoadingMarginTop(Utils.scaleWidthPx(80));
                                }

                                listView.setFooterPadding();
                            } else {
                                setOpusListInfo(null);
                                DialogUtils.showTipsWithType(getContext(), getContext().getString(R.string.network_error), 0, 0);
                            }
                        }
                    }

                });
            }
        }).start();
    }

    /**
     * Ends every loading indicator and re-enables pull-down, then merges a page into opusList. A
     * refresh clears the old works only when the new page has items, so a refresh that fails or
     * comes back empty keeps what is shown. A non-empty page enables the divider and is appended;
     * a null or empty one sets hasMore false so pull-up stops asking. A refresh returning 3 items
     * leaves exactly those 3.
     */
    private void setOpusListInfo(List<PageDataInfo.OpusArticleInfo> opusArticleInfos) {
        listView.finishLoading();
        refreshLayout.setRefreshing(false);
        refreshLayout.setNotPullDownRefresh(false);
        if (isRefreshing) {
            isRefreshing = false;
            listView.setHasMore(true);
            if (opusArticleInfos != null && opusArticleInfos.size() > 0) {
                this.opusList.clear();
            }
        }
        if (opusArticleInfos != null && opusArticleInfos.size() != 0) {
            if (null != opusArticleInfos && isActive) {
                mergeAdapter.setViewEnabled(newOpusHint, true);
                opusList.addAll(opusArticleInfos);
                opusAdapter.notifyDataSetChanged();
                if (opusArticleInfos.size() < PAGE_SIZE) {
                }
            }
        } else {
            listView.setHasMore(false);
        }
    }

    /**
     * Entry that keeps the circle bar and the sticky row; the id becomes topicId before loading.
     */
    public void getActivityID2(int activityID) {
        showJoinBar = true;
        this.topicId = String.valueOf(activityID);
        loadActivity(activityID);
    }

    /**
     * Entry without the circle bar; bindActivity will remove the sticky row.
     */
    public void getActivityID(int activityID) {
        showJoinBar = false;
        this.topicId = String.valueOf(activityID);
        loadActivity(activityID);
    }

    /**
     * Leaves showJoinBar at its current value, which is false unless another entry has set it.
     */
    public void getActivityID(int activityID, String extra) {
        this.topicId = String.valueOf(activityID);
        loadActivity(activityID);
    }

    /**
     * Router entry: takes topic_id from the map, which must be present and numeric for the parse,
     * and loads before passing the map to the base class.
     */
    @Override
    public void setParams(HashMap<String, String> pParams) {
        showJoinBar = true;
        this.topicId = pParams.get("topic_id");
        loadActivity(Integer.valueOf(topicId).intValue());
        super.setParams(pParams);
    }

    /**
     * Builds the views, starts the first fetch and reattaches upload listeners; the fetch reads
     * the topicId field, so each caller sets it before calling.
     */
    private void loadActivity(int activityID) {
        initialize(getContext());
        getActivityInfo();
        restorePendingPosts();
    }

    /**
     * Reattaches postListener to each queued upload whose activity id and name are both non-empty,
     * then replays its state to postHandler. Status 1 becomes message 2 and so refreshes the page.
     * Status 3 becomes message 5 when its title is empty or does not start with http, and message
     * 4 otherwise. Status 5 becomes message 1 with progress, and status 8 becomes message 3. Other
     * statuses only get the listener.
     */
    private void restorePendingPosts() {
        ArrayList<PostOpusManagerV2.PostOpusInfo> postOpusList = PostOpusManagerV2.getInstance().getPostOpusList();
        for (int i = 0; i < postOpusList.size(); i++) {
            if (postOpusList.get(i) != null && postOpusList.get(i).activityInfo != null && postOpusList.get(i).activityInfo.activityId != null && postOpusList.get(i).activityInfo.activityName != null) {
                if (!TextUtils.isEmpty(postOpusList.get(i).activityInfo.activityId) && !TextUtils.isEmpty(postOpusList.get(i).activityInfo.activityName)) {
                    postOpusList.get(i).addOnPostListener(postListener);
                    switch (postOpusList.get(i).status) {
                        case 1:
                            Message msg2 = new Message();
                            msg2.what = 2;
                            postHandler.sendMessage(msg2);
                            break;
                        case 3:
                            if (postOpusList.get(i) == null || TextUtils.isEmpty(postOpusList.get(i).title) || !postOpusList.get(i).title.startsWith("http")) {
                                Message msg11 = new Message();
                                msg11.obj = postOpusList.get(i);
                                msg11.what = 5;
                                postHandler.sendMessage(msg11);
                            } else {
                                Message msg1 = new Message();
                                msg1.obj = postOpusList.get(i);
                                msg1.what = 4;
                                // Progress values are narrowed from long to int; throughout, arg1
                                // carries the total and arg2 the amount done.
                                msg1.arg1 = (int) postOpusList.get(i).progressTotal;
                                msg1.arg2 = (int) postOpusList.get(i).progressDone;
                                postHandler.sendMessage(msg1);
                            }
                            break;
                        case 5:
                            postHead.setSendData(postOpusList.get(i));
                            Message msg1 = new Message();
                            msg1.what = 1;
                            msg1.arg1 = (int) postOpusList.get(i).progressTotal;
                            msg1.arg2 = (int) postOpusList.get(i).progressDone;
                            postHandler.sendMessage(msg1);
                            break;
                        case 8:
                            Message msg = new Message();
                            msg.obj = postOpusList.get(i);
                            msg.what = 3;
                            msg.arg1 = (int) postOpusList.get(i).progressTotal;
                            msg.arg2 = (int) postOpusList.get(i).progressDone;
                            postHandler.sendMessage(msg);
                            break;
                        default:
                            break;
                    }
                }
            }

        }
    }

    /**
     * 发布作品回调
     */
    private PostOpusManagerV2.OnPostListener postListener = new PostOpusManagerV2.OnPostListener() {
        @Override
        public void onPostSuccess() {
            postHandler.sendEmptyMessage(2);
        }

        @Override
        public void onPostFailed() {
            Message msg = new Message();
            msg.what = 6;
            postHandler.sendMessage(msg);
        }

        @Override
        public void onPostProgress(long doneSize, long allSize) {
            Message msg = new Message();
            msg.arg1 = (int) allSize;
            msg.arg2 = (int) doneSize;
            msg.what = 1;
            postHandler.sendMessage(msg);
        }
    };


    /**
     * Applies upload state to postHead by message code. 1 shows progress; 2 hides the head,
     * refreshes the activity and shows a success tip; 3 shows the upload with progress; 4 and 5
     * show it with zero progress; 6 marks a failure. Messages arriving after onClose are dropped
     * through isActive.
     */
    Handler postHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isActive) {
                if (msg.what == 1) {
                    postHead.setVisibility(VISIBLE);
                    postHead.postLayout.setVisibility(VISIBLE);
                    if (pendingPostInfo != null) {
                        postHead.setResendVisiable(GONE);
                    }
                    // setCompleteCount takes the amount done first and the total second.
                    postHead.setCompleteCount(msg.arg2, msg.arg1);
                } else if (msg.what == 2) {
                    postHead.postLayout.setVisibility(GONE);
                    postHead.setVisibility(GONE);
                    postHead.dismissDialog();
                    // isRefreshing is set here as well, so the new first page replaces the list
                    // instead of being appended to it.
                    isRefreshing = true;
                    refreshActivity();
                    hasPosted = true;
                    DialogUtils.showTips(getContext(), getContext().getString(R.string.post_success), 0, 1);
                } else if (msg.what == 3) {
                    postHead.setVisibility(VISIBLE);
                    postHead.postLayout.setVisibility(VISIBLE);
                    postHead.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
                    postHead.setCompleteCount(msg.arg2, msg.arg1);
                } else if (msg.what == 4) {
                    postHead.setVisibility(VISIBLE);
                    postHead.postLayout.setVisibility(VISIBLE);
                    postHead.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
                    postHead.progressBar.setProgress(0f);
                } else if (msg.what == 5) {
                    postHead.setVisibility(VISIBLE);
                    postHead.postLayout.setVisibility(VISIBLE);
                    postHead.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
                    postHead.progressBar.setProgress(0f);
                } else if (msg.what == 6) {
                    postHead.setVisibility(VISIBLE);
                    postHead.upFail();
                }
            }
        }
    };

    /**
     * Same reset as a manual pull, with the spinner shown.
     */
    private void refreshActivity() {
        refreshLayout.setRefreshing(true);
        pageIndex = 1;
        isRefreshing = true;
        getActivityInfo();
    }

    @Override
    public boolean onBack() {
        return super.onBack();
    }


    //释放资源
    @Override
    public void onClose() {
        isActive = false;
        if (null != cachedBitmap) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }

        if (null != shareBitmap) {
            shareBitmap.recycle();
            shareBitmap = null;
        }

        if (null != eventListener) {
            Event.removeListener(eventListener);
        }
        if (null != opusAdapter) {
            opusAdapter.release();
        }

        if (null != imageLoader) {
            imageLoader.shutdownExecutors();
            imageLoader = null;
        }

        if (null != shareIconBitmap) {
            shareIconBitmap.recycle();
            shareIconBitmap = null;
        }

        if (null != listView) {
            listView.setAdapter(null);
            mergeAdapter = null;
        }

        webView.removeAllViews();
        webView.destroy();
        releaseAllWebViewCallback();

        mainHandler.removeCallbacksAndMessages(null);

        Glide.get(getContext()).clearMemory();


        super.onClose();
    }

    /*
    反射设置WebView的sConfigCallback为null
     */
    public void releaseAllWebViewCallback() {
        if (Build.VERSION.SDK_INT < 16) {
            try {
                Field field = WebView.class.getDeclaredField("mWebViewCore");
                field = field.getType().getDeclaredField("mBrowserFrame");
                field = field.getType().getDeclaredField("sConfigCallback");
                field.setAccessible(true);
                // The target is static, so null is passed as the instance.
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
     * Loads the share image at width 150 and keeps it only for type 1; the result arrives later,
     * so callers cannot rely on shareBitmap right after this returns.
     */
    private void loadShareBitmap(String url, final int type) {
        if (!TextUtils.isEmpty(url) && imageLoader != null) {
            imageLoader.load(url, 150, new DnImg.OnDnImgListener() {

                @Override
                public void onProgress(String objKey, int total, int now) {

                }

                @Override
                public void onLoaded(String loadedUrl, String path, Bitmap bm) {
                    if (type == 1) {
                        shareBitmap = bm;
                    }
                }
            });
        }
    }

    /**
     * Handles results from child pages when at least one message came back. If a detail object was
     * parked in CommunityLayout.pageRecord and one is already loaded, it replaces activityInfo and
     * the record is cleared. Request code 1 clips the returned image with text, 2 opens the video
     * cut page with the activity id and name, and 3 publishes the image directly; in each case
     * messageList[0] is the file path.
     */
    @Override
    public void onPageResult(int requestCode, String[] messageList, HashMap<String, Object> messages) {
        super.onPageResult(requestCode, messageList, messages);
        if (messageList.length > 0) {
            if (null != activityInfo && null != CommunityLayout.pageRecord
                    && null != CommunityLayout.pageRecord.value && CommunityLayout.pageRecord.value instanceof CircleInfo.ActivityDetailInfo) {
                activityInfo = (CircleInfo.ActivityDetailInfo) CommunityLayout.pageRecord.value;
                CommunityLayout.pageRecord.clear();
            }
            if (requestCode == 1) {
                openImageClip(messageList[0], true);

            } else if (requestCode == 2) {
                PulishShowPageV2.isPageIn = 5;
                final PageDataInfo.ActivityInfo info = new PageDataInfo.ActivityInfo();
                info.activityId = activityInfo.topicId;
                info.activityName = activityInfo.activityName;
                CutVideoPage cutVideoPage = (CutVideoPage) PageLoader.createPage(1280010003, getContext());
                cutVideoPage.setVideoUrl(messageList[0]);
                cutVideoPage.setActivityInfo(info);
                CommunityLayout.main.showPopup(cutVideoPage);
            } else if (requestCode == 3) {
                openPublishWithImage(messageList[0]);
            }
        }
    }
}
