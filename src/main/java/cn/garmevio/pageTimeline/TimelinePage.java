/*
 * Builds and runs a profile screen: a cover image and user panel at the top, a calendar of posting
 * dates that slides with the scroll, and a pull-to-refresh list of the user's timeline posts
 * below. setPageData must run first, because the constructor only records the uid, token and
 * current year and month, while initViews builds every view and then starts loading. Loading
 * happens in two stages. getTimelineData fetches the dated entries that mark the calendar and
 * picks currentTimeData, then requestTimeline fetches the posts for that entry, which
 * showTimelineList binds. A view is either in the empty or loading state (listContainer visible)
 * or in the list state (listContainer gone), and the touch-snapping and calendar-mode code reads
 * that flag. The page can also change the cover image by picking a photo, uploading it on a worker
 * thread and updating the profile, and it follows credit and profile changes through sticky
 * EventBus events.
 */
package cn.garmevio.pageTimeline;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.api.jane.listener.ReqListener;
import cn.garmevio.api.jane.login.LoginBiz;
import cn.garmevio.api.jane.login.entity.UserInfo;
import cn.garmevio.api.jane.v1.BaseResponseInfo;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.config.Configure;
import cn.garmevio.config.ImageLoaderConfig;
import cn.garmevio.dockingHangzhou.MissionGuideDot;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.image.filter;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.api.timeline.TimelineReq;
import cn.garmevio.jane.api.timeline.info.TimeDataInfo;
import cn.garmevio.jane.api.timeline.info.TimeDataInfos;
import cn.garmevio.jane.api.timeline.info.TimelineInfo;
import cn.garmevio.jane.api.timeline.info.TimelineInfos;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.event.UserInfoChangeEvent;
import cn.garmevio.jane.page.community.CommunityLayoutFactory;
import cn.garmevio.jane.share.ShareManager;
import cn.garmevio.jane.util.BitmapFactoryUtils;
import cn.garmevio.jane.util.CalendarUtils;
import cn.garmevio.jane.util.GlideCircleTransform;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageTimeline.adapter.TLAdapter;
import cn.garmevio.pageTimeline.calendar.CalendarHelper;
import cn.garmevio.pageTimeline.calendar.CalendarTableLayout;
import cn.garmevio.pageTimeline.calendar.item.DateItem;
import cn.garmevio.pageTimeline.pulltorefresh.PullToRefreshLayout;
import cn.garmevio.pageTimeline.pulltorefresh.PullableListView;
import cn.garmevio.pageTimeline.tlscroll.TLScrollView;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.photopicker.PhotoPickerPage;
import cn.garmevio.photopicker.info.CameraInfo;
import cn.garmevio.photopicker.pickerinterface.OnNextBtnClickListener;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import com.velrivex.common.statistics.NetCore;
import cn.garmevio.userinfo.AreaList;
import cn.garmevio.userinfo.EditHeadIconImgPage;
import cn.garmevio.userinfo.IntegralEvent;
import cn.garmevio.userinfo.OnBackClickListener;
import cn.garmevio.userinfo.UserInfoLoader;
import cn.garmevio.userinfo.UserInfoManager;
import cn.garmevio.widget.AlertViewDialog;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * Implements ScrollYChangeListener so the TLScrollView can report its offset to onScrollYChanged,
 * which drives the calendar position and the header fade. IPage supplies the back handling, close
 * and activity lifecycle hooks further down.
 */
public class TimelinePage extends RelativeLayout implements TLScrollView.ScrollYChangeListener, IPage {
    public static final String TAG = "TimelinePage";

    // 日历显示模式
    private static final int WEEK_MODEL = 32773;
    /**
     * These two values are passed to CalendarTableLayout as its display mode. They are also
     * compared with the model reported by onModelChanged and setWeekModel, so they must match the
     * values the calendar uses.
     */
    private static final int MONTH_MODEL = 32774;

    /**
     * These sizes are fixed when the object is built. scrollRange and the cover slicing in
     * setCalendarBackGround both depend on coverHeight and toolbarHeight.
     */
    private int toolbarHeight = Utils.dpToPx(45);
    private int coverHeight = Utils.dpToPx(180);
    private int avatarHeight = Utils.dpToPx(52);
    private int avatarWidth = Utils.dpToPx(52);
    private int calendarTopOffset = Utils.getRealPixel(120);
    private UserInfo userInfo;
    /**
     * Starts as WEEK_MODEL. It changes only when the calendar reports a new mode through
     * onModelChanged, and the touch listener reads it to choose where to snap the scroll.
     */
    private int viewMode = WEEK_MODEL;
    private Handler mainHandler;
    /**
     * True from ACTION_DOWN or ACTION_MOVE until ACTION_UP. Each delayed snap runnable checks it,
     * so a new touch within its 400 ms delay cancels that snap.
     */
    private boolean touchHeld;
    protected AreaList.AreaInfo2[] areaInfos;
    /**
     * Set to EditHeadIconImgPage.MODE_COVER just before the photo picker opens, then passed to the
     * edit page, which reports back through editBackListener.
     */
    private int pickedTarget = -1;
    private RelativeLayout titleBar;
    private RelativeLayout coverLayout;
    private RelativeLayout userPanel;
    private LinearLayout creditLayout;
    private TextView emptyText;
    private RelativeLayout emptyLayout;
    private PullableListView listView;
    private TextView nicknameView;
    private TextView creditView;
    private PersonalCoverImg coverImage;
    private ImageView avatarView;
    private TLScrollView scrollView;
    private CalendarTableLayout calendarLayout;
    private RelativeLayout timelineContainer;
    private RelativeLayout listContainer;
    private RelativeLayout loadingLayout;
    private ImageView loadingIcon;
    private PullToRefreshLayout pullRefreshLayout;
    private RelativeLayout createWorkButton;
    private RelativeLayout draftsButton;
    private RelativeLayout draftsCountBadge;
    private TextView draftsCountText;
    private ImageButton backButton;
    private LinearLayout moreButton;
    private ImageView redDot;
    /**
     * Holds coverHeight minus toolbarHeight. It is the height of the user panel, the point where
     * the calendar starts to stick and the scroll offset at which the header becomes fully opaque.
     */
    private int scrollRange;
    private int lastTarget = -1;
    private List<DateItem> dateItems;
    private Map<Integer, List<DateItem>> dateItemMap;
    /**
     * Holds the posts shown in the list. MODE_INIT replaces it, MODE_LOAD_NEWER adds to the front
     * and MODE_LOAD_OLDER adds to the end. It stays null until the first successful post request.
     */
    public List<TimelineInfo> timelineList;
    /**
     * Holds the dated entries used to mark the calendar and to look up the entry for a tapped
     * date. It is null until getTimelineData succeeds or getDataByLoacl reads it from the loader,
     * and onRefresh treats null as a signal to reload it.
     */
    public List<TimeDataInfo> timeDataList;
    private TLAdapter timelineAdapter;
    /**
     * Holds the entry whose posts are listed. applyTimelineData defaults it to the last element of
     * the data list, and it is replaced when a marked calendar date is tapped.
     */
    public TimeDataInfo currentTimeData;
    private String userId;
    private String accessToken;
    private int year;
    private int month;
    /**
     * Tells requestTimeline and finishTimelineRequest how to merge a response and which refresh
     * indicator to close. INIT rebuilds the list, LOAD_NEWER comes from a pull-down and LOAD_OLDER
     * from a pull-up.
     */
    private static final int MODE_INIT = 32805;
    private static final int MODE_LOAD_NEWER = 32806;
    private static final int MODE_LOAD_OLDER = 32807;
    /**
     * Passed to TimelineReq.getMyTimeline together with a base art id, which picks whether to
     * fetch posts before or after that id.
     */
    private static final int DIRECTION_NEWER = 2;
    private static final int DIRECTION_OLDER = 1;
    /**
     * These are cleared when a newer or older page comes back empty. They are reset to true by
     * getTimelineData and when a calendar date is tapped, so a new timeline can be paged again in
     * both directions.
     */
    private boolean hasMoreNewer = true;
    private boolean hasMoreOlder = true;
    /**
     * Static, so the value is shared across page instances. It is set to the first art id of the
     * first non-empty post response received while TongJi.enabled is true.
     */
    public static String latestArtId = "";
    private ProgressDialog progressDialog;
    private String pageImagePath;
    private ShareDialogPage shareDialog;
    private ShareManager shareManager;
    private float scaleFactor;
    private TimelineLoader loader;
    private Bitmap blurredCover;
    private Bitmap headerBitmap;
    private Bitmap calendarBackground;
    private Context context;

    /**
     * Only records statistics, the stored uid and token, a main-thread handler and the current
     * year and month. No views exist until setPageData calls initViews.
     */
    public TimelinePage(Context context) {
        super(context);
        this.context = context;
        ThirdStatistics.onPageStart(context, "Timeline首页");
        TongJi.godpolicy.trackScreenView(R.string.页面_我的主页_我的主页_主页面, context);

        userId = Configure.getPocoUid();
        accessToken = Configure.getPocoAccessToken();
        mainHandler = new Handler(Looper.getMainLooper());

        initCalendarDate();

    }

    /**
     * The path is read inside initViews to decide whether to show the share dialog, so it must be
     * stored before initViews runs.
     */
    public void setPageData(String path) {
        pageImagePath = path;
        initViews();
    }

    private void initCalendarDate() {
        year = CalendarUtils.currentYear();
        month = CalendarUtils.currentMonth();
    }

    /**
     * Builds the whole view tree in code and then starts loading. The steps depend on their order:
     * scrollRange must be set before the user panel is sized, the calendar must exist before
     * onScrollYChanged(0) runs, and titleBar needs a background before that call reads
     * getBackground.
     */
    private void initViews() {
        userInfo = UserInfoManager.getUserInfo();
        loader = TimelineLoader.getInstance();

        //=======封面背景========
        coverLayout = new RelativeLayout(context);
        // The numeric ids are set only so RelativeLayout rules such as BELOW, ALIGN_BOTTOM and
        // RIGHT_OF can refer to these views. A new view that shares an id with a referenced view
        // under the same parent could break those rules.
        coverLayout.setId(11);
        LayoutParams lp_ct = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp_ct.addRule(ALIGN_PARENT_TOP);
        addView(coverLayout, lp_ct);

        //封面
        coverImage = new PersonalCoverImg(context);
        coverImage.setId(1);
        LayoutParams lp_cvr = new LayoutParams(LayoutParams.MATCH_PARENT, coverHeight);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverImage.setImageResource(R.drawable.portfolio_cover);
        coverLayout.addView(coverImage, lp_cvr);

        //封面拉伸图标
        ImageView stretchImage = new ImageView(context);
        stretchImage.setImageResource(R.drawable.timeline_stretch_icon);
        LayoutParams lp_stc = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.dpToPx(38));
        lp_stc.addRule(ALIGN_BOTTOM, coverImage.getId());
        lp_stc.setMargins(Utils.dpToPx(39), 0, 0, 0);
        coverLayout.addView(stretchImage, lp_stc);

        //顶部条
        titleBar = new RelativeLayout(context);
        // A tap on the bar scrolls the content back to the top. See clickListener.
        titleBar.setOnClickListener(clickListener);
        titleBar.setId(2);
        LayoutParams lp_bar = new LayoutParams(LayoutParams.MATCH_PARENT, toolbarHeight);
        lp_bar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(titleBar, lp_bar);

        //==========顶部===========
        titleBar.setBackgroundColor(Color.TRANSPARENT);

        //返回按钮
        backButton = new ImageButton(context);
        LayoutParams lp_btnb = new LayoutParams(Utils.getRealPixel(139), LayoutParams.WRAP_CONTENT);
        lp_btnb.addRule(ALIGN_PARENT_LEFT, TRUE);
        lp_btnb.addRule(CENTER_VERTICAL, TRUE);
        backButton.setImageResource(R.drawable.timeline_back);
        backButton.setOnClickListener(clickListener);
        backButton.setBackgroundColor(Color.TRANSPARENT);

        titleBar.addView(backButton, lp_btnb);

        //更多按钮
        moreButton = new LinearLayout(context);
        // Starts hidden. Nothing in this class makes it visible, but it keeps its id and click
        // handling so the red dot can be aligned to it.
        moreButton.setVisibility(View.GONE);
        moreButton.setId(3);
        LayoutParams lp_more = new LayoutParams(Utils.getRealPixel(51), Utils.getRealPixel(51));
        lp_more.addRule(ALIGN_PARENT_RIGHT, TRUE);
        lp_more.addRule(CENTER_VERTICAL, TRUE);
        lp_more.setMargins(Utils.dpToPx(10), 0, Utils.dpToPx(12), 0);
        moreButton.setGravity(Gravity.CENTER);
        moreButton.setBackgroundResource(R.drawable.timeline_more_bg_shape);
        moreButton.setOnTouchListener(touchListener);
        moreButton.setOnClickListener(clickListener);

        titleBar.addView(moreButton, lp_more);

        ImageView moreImage = new ImageView(context);
        moreImage.setImageResource(R.drawable.timeline_more_icon);
        LinearLayout.LayoutParams lp_morem = new LinearLayout.LayoutParams(Utils.getRealPixel(24), Utils.getRealPixel(24));
        moreButton.addView(moreImage, lp_morem);

        //更多按钮右上角的红点
        LayoutParams lp_mnt = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The red dot is aligned to moreButton by id 3, which is why moreButton gets an id before
        // this rule is built.
        lp_mnt.addRule(ALIGN_TOP, moreButton.getId());
        lp_mnt.addRule(ALIGN_RIGHT, moreButton.getId());
        redDot = new ImageView(context);
        titleBar.addView(redDot, lp_mnt);
        redDot.setImageResource(R.drawable.guide_red_dot);
        redDot.setVisibility(View.GONE);

        draftsButton = new RelativeLayout(context);
        draftsButton.setId(4);
        draftsButton.setBackgroundResource(R.drawable.timeline_drafts_bg_shape);
        LayoutParams lp_drafts = new LayoutParams(Utils.getRealPixel(128), Utils.getRealPixel(52));
        lp_drafts.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp_drafts.rightMargin = Utils.getRealPixel(26);
        lp_drafts.addRule(RelativeLayout.CENTER_VERTICAL);
        draftsButton.setOnClickListener(clickListener);
        draftsButton.setOnTouchListener(touchListener);

        titleBar.addView(draftsButton, lp_drafts);
        ImageView draftsbutton_icon = new ImageView(context);
        draftsbutton_icon.setId(102);
        draftsbutton_icon.setImageResource(R.drawable.timeline_drafts_icon);
        LayoutParams lp_draftsicon = new LayoutParams(Utils.getRealPixel(24), Utils.getRealPixel(24));
        lp_draftsicon.leftMargin = Utils.getRealPixel(22);
        lp_draftsicon.rightMargin = Utils.getRealPixel(10);
        lp_draftsicon.addRule(RelativeLayout.CENTER_VERTICAL);

        draftsButton.addView(draftsbutton_icon, lp_draftsicon);

        draftsCountBadge = new RelativeLayout(context);

        LayoutParams lp_draftsCountBadge = new LayoutParams(Utils.getRealPixel(20), Utils.getRealPixel(20));
        draftsCountBadge.setBackgroundResource(R.drawable.timeline_drafts_count_bg);
        lp_draftsCountBadge.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp_draftsCountBadge.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp_draftsCountBadge.leftMargin = Utils.getRealPixel(35);
        lp_draftsCountBadge.topMargin = Utils.getRealPixel(6);

        draftsButton.addView(draftsCountBadge, lp_draftsCountBadge);

        draftsCountText = new TextView(context);
        draftsCountText.setTextColor(Color.WHITE);
        draftsCountText.setTextSize(Utils.getRealPixel(4));

        LayoutParams lp_draftsCountText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_draftsCountText.addRule(RelativeLayout.CENTER_IN_PARENT);
        draftsCountBadge.addView(draftsCountText, lp_draftsCountText);


        TextView draftsTagText = new TextView(context);
        draftsTagText.setGravity(Gravity.CENTER);
        draftsTagText.setText(R.string.timelinepage_draftbox);
        draftsTagText.setTextColor(Color.WHITE);
        draftsTagText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        LayoutParams lp_dt = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_dt.addRule(RelativeLayout.RIGHT_OF, draftsbutton_icon.getId());
        lp_dt.addRule(RelativeLayout.CENTER_VERTICAL);

        draftsButton.addView(draftsTagText, lp_dt);


        //==========日历========
        resetCalendar();
        //========TimelinePage展示=========
        scrollView = new TLScrollView(context);
        LayoutParams lp_sv = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp_sv.addRule(BELOW, titleBar.getId());
        scrollView.setScrollYChangeListener(this);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalFadingEdgeEnabled(false);
        scrollView.setOverScrollMode(OVER_SCROLL_NEVER);

        //监听scrollView滚动
        scrollView.setOnTouchListener(touchListener);
        addView(scrollView, lp_sv);

        FrameLayout scrollContainer = new FrameLayout(context);
        LinearLayout.LayoutParams lp_container = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        scrollView.addView(scrollContainer, lp_container);

        RelativeLayout scrollContentLayout = new RelativeLayout(context);
        FrameLayout.LayoutParams lp_rlparam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        scrollContainer.addView(scrollContentLayout, lp_rlparam);

        userPanel = new RelativeLayout(context);
        userPanel.setId(21);
        userPanel.setOnClickListener(clickListener);

        // For example, with 180 dp and 45 dp this is the pixel value of 135 dp. The user panel
        // gets exactly this height, so the timeline container starts right where the calendar
        // rests at scroll offset zero.
        scrollRange = coverHeight - toolbarHeight;

        RelativeLayout.LayoutParams lp_up = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, scrollRange);
        scrollContentLayout.addView(userPanel, lp_up);


        //用户头像
        avatarView = new ImageView(context);
        RelativeLayout.LayoutParams lp_pic = new RelativeLayout.LayoutParams(avatarWidth, avatarHeight);
        lp_pic.setMargins(Utils.dpToPx(17), 0, 0, Utils.dpToPx(49));
        lp_pic.addRule(ALIGN_PARENT_BOTTOM);
        avatarView.setId(5);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatarView.setImageResource(R.drawable.login_user_default_pic);
        avatarView.setOnClickListener(clickListener);
        userPanel.addView(avatarView, lp_pic);

        //用户名
        nicknameView = new TextView(context);
        nicknameView.setId(6);
        nicknameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        nicknameView.setTextColor(Color.WHITE);
        nicknameView.setSingleLine();
        nicknameView.setGravity(Gravity.CENTER);
        nicknameView.getPaint().setFakeBoldText(true);
        RelativeLayout.LayoutParams lp_name = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_name.addRule(ALIGN_PARENT_BOTTOM);
        lp_name.setMargins(Utils.dpToPx(55), 0, 0, Utils.dpToPx(11));
        userPanel.addView(nicknameView, lp_name);


        creditLayout = new LinearLayout(context);
        creditLayout.setOrientation(LinearLayout.HORIZONTAL);
        creditLayout.setGravity(Gravity.CENTER);
        creditLayout.setOnClickListener(clickListener);
        // When Configure.isIntegralLock() returns false the credit row is INVISIBLE rather than
        // GONE, so it still takes up its space in the layout.
        if (!Configure.isIntegralLock()) {
            creditLayout.setVisibility(View.INVISIBLE);
        }

        RelativeLayout.LayoutParams lp_credit = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_credit.setMargins(Utils.dpToPx(27), 0, 0, 0);
        lp_credit.addRule(ALIGN_BOTTOM, nicknameView.getId());
        lp_credit.addRule(RIGHT_OF, nicknameView.getId());
        userPanel.addView(creditLayout, lp_credit);

        ImageView creditIcon = new ImageView(context);
        creditIcon.setImageResource(R.drawable.timeline_credit_icon);
        LinearLayout.LayoutParams lp_icon = new LinearLayout.LayoutParams(Utils.getRealPixel(24), Utils.getRealPixel(24));
        lp_icon.rightMargin = Utils.dpToPx(5);
        creditLayout.addView(creditIcon, lp_icon);

        creditView = new TextView(context);
        creditView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        creditView.setTextColor(Color.WHITE);
        creditView.setSingleLine();
        creditView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp_creditText = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        creditLayout.addView(creditView, lp_creditText);

        //next is timelinePage
        timelineContainer = new RelativeLayout(context);
        timelineContainer.setBackgroundColor(0xffefe7e0);

        RelativeLayout.LayoutParams lp_timeline = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp_timeline.addRule(BELOW, userPanel.getId());
        // This top padding leaves room for the calendar, which is drawn over this container.
        // onModelChanged changes this padding when the calendar switches between its two modes.
        timelineContainer.setPadding(0, Utils.getRealPixel(95), 0, 0);
        scrollContentLayout.addView(timelineContainer, lp_timeline);

        listContainer = new RelativeLayout(context);
        // The empty-state area is one screen tall minus the toolbar, so the scroll view can always
        // scroll far enough for the snapping logic to work.
        RelativeLayout.LayoutParams lp_lsc = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, (Utils.getScreenHeight() - toolbarHeight));

        timelineContainer.addView(listContainer, lp_lsc);

        emptyText = new TextView(context);
        emptyText.setVisibility(View.GONE);
        emptyText.setId(22);
        emptyText.setText(R.string.timelinepage_emptytext);
        emptyText.setTextSize(15f);
        emptyText.setTextColor(0xff6d6865);
        emptyText.setPadding(0, Utils.getRealPixel(200), 0, 0);
        RelativeLayout.LayoutParams lp_text = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_text.addRule(CENTER_HORIZONTAL);
        lp_text.setMargins(0, 0, 0, Utils.getRealPixel(74));

        listContainer.addView(emptyText, lp_text);

        emptyLayout = new RelativeLayout(context);
        emptyLayout.setVisibility(View.GONE);
        emptyLayout.setOnTouchListener(touchListener);
        emptyLayout.setOnClickListener(clickListener);
        emptyLayout.setBackgroundResource(R.drawable.timeline_empty_bg);
        RelativeLayout.LayoutParams emptyParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(162), Utils.getRealPixel(162));
        emptyParams.addRule(BELOW, emptyText.getId());
        emptyParams.addRule(CENTER_HORIZONTAL);

        listContainer.addView(emptyLayout, emptyParams);

        ImageView emptyIcon = new ImageView(context);
        emptyIcon.setImageResource(R.drawable.timeline_empty_icon);
        RelativeLayout.LayoutParams lp_emptyIcon = new RelativeLayout.LayoutParams(Utils.getRealPixel(54), Utils.getRealPixel(54));
        lp_emptyIcon.addRule(CENTER_IN_PARENT);

        emptyLayout.addView(emptyIcon, lp_emptyIcon);


        loadingLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams lp_loadingLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(90));
        lp_loadingLayout.addRule(ALIGN_PARENT_TOP);
        lp_loadingLayout.setMargins(0, 0, 0, 0);
        loadingLayout.setVisibility(View.GONE);
        listContainer.addView(loadingLayout, lp_loadingLayout);

        loadingIcon = new ImageView(context);
        loadingIcon.setImageResource(R.drawable.timeline_loading_icon);
        RelativeLayout.LayoutParams lp_loadingIcon = new RelativeLayout.LayoutParams(Utils.getRealPixel(36), Utils.getRealPixel(36));
        lp_loadingIcon.addRule(CENTER_HORIZONTAL);
        lp_loadingIcon.addRule(ALIGN_PARENT_BOTTOM);
        loadingLayout.addView(loadingIcon, lp_loadingIcon);

        listView = new PullableListView(context);
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setDividerHeight(Utils.getRealPixel(24));

        pullRefreshLayout = new PullToRefreshLayout(context);
        pullRefreshLayout.setVisibility(View.VISIBLE);
        pullRefreshLayout.setPullableView(listView);
        RelativeLayout.LayoutParams lp_rf =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        pullRefreshLayout.setOnRefreshListener(refreshListener);

        timelineContainer.addView(pullRefreshLayout, lp_rf);

        // The calendar is added to scrollContainer after the content layout, so it draws on top of
        // the list. Its vertical position is set only through setTranslationY in onScrollYChanged.
        // dateItems and dateItemMap are still null here, and applyTimelineData fills them in
        // later.
        calendarLayout = new CalendarTableLayout(context, year, month, viewMode);
        FrameLayout.LayoutParams lp_calendar = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        calendarLayout.setTimelineData(dateItems, dateItemMap);
        scrollContainer.addView(calendarLayout, lp_calendar);
        calendarLayout.setYearMonthClickListener(new CalendarTableLayout.YearMonthClickListener() {
            @Override
            public void onMonthChanged(int year, int month) {
                // Changing month only re-marks the calendar from the timeDataList already held
                // (silent = true). It does not make a network call and does not change the post
                // list.
                TimelinePage.this.year = year;
                TimelinePage.this.month = month;
                applyTimelineData(timeDataList, true, false);
            }

            @Override
            public void onModelChanged(int model) {
                // In month mode the calendar is taller, so the view scrolls at least to
                // scrollRange and the padding grows by scrollRange. In week mode it scrolls back
                // to the top where the layout allows. The padding changes on emptyText when the
                // empty state is showing, and on timelineContainer when the list is showing.
                viewMode = model;
                if (model == MONTH_MODEL){
                    if (scrollView.getScrollY() < scrollRange) {
                        scrollView.smoothScrollTo(0, scrollRange);
                    }
                    if (listContainer.getVisibility() == VISIBLE) {
                       emptyText.setPadding(0, Utils.dpToPx(90) + scrollRange, 0 , 0);
                   } else {
                        timelineContainer.setPadding(0, Utils.dpToPx(50) + scrollRange, 0, 0);
                    }
                } else if (model == WEEK_MODEL) {
                    if (listContainer.getVisibility() == LinearLayout.VISIBLE) {
                        scrollView.smoothScrollTo(0, 0);
                        emptyText.setPadding(0, Utils.dpToPx(90), 0 , 0);
                    } else {
                       if (scrollView.getScrollY() <= scrollRange) {
                            scrollView.smoothScrollTo(0, 0);
                       }
                        timelineContainer.setPadding(0, Utils.dpToPx(60), 0, 0);
                   }

                }
            }

            @Override
            public void onDateItemClick(DateItem dateItem) {
                // Only date items whose getWeekend() is true react. Tapping the date already shown
                // does nothing. Any other marked date looks up its entry in timeDataList, reloads
                // its posts from scratch and scrolls to scrollRange.
                if (dateItem.getWeekend()) {
                    TongJi.godpolicy.trackClickById(R.string.我的主页_我的主页_主页面_点击日历, context);

                    if (currentTimeData.getTimeline().equals(dateItem.getText())) {
                        return;
                    }

                    currentTimeData = TimelineHelper.findByTimeline(dateItem.getText(), timeDataList);
                    requestTimeline(currentTimeData, MODE_INIT, DIRECTION_OLDER, null);
                    hasMoreNewer = true;
                    hasMoreOlder = true;
                    scrollView.smoothScrollTo(0, scrollRange);
                }
            }
        });
        // Places the calendar at its resting offset (scrollRange) and sets the initial header
        // alpha before any scroll event arrives.
        onScrollYChanged(0);

        createWorkButton = new RelativeLayout(context);
        createWorkButton.setOnClickListener(clickListener);
        createWorkButton.setOnTouchListener(touchListener);
        createWorkButton.setBackgroundResource(R.drawable.timeline_empty_bg);
        createWorkButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams createBtnParams = new RelativeLayout.LayoutParams(Utils.dpToPx(63), Utils.dpToPx(63));
        createBtnParams.addRule(ALIGN_PARENT_RIGHT);
        createBtnParams.addRule(ALIGN_PARENT_BOTTOM);
        createBtnParams.setMargins(0, 0, Utils.dpToPx(15), Utils.dpToPx(15));

        addView(createWorkButton, createBtnParams);

        ImageView createIcon = new ImageView(context);
        createIcon.setImageResource(R.drawable.timeline_empty_icon);
        RelativeLayout.LayoutParams lp_createIcon = new RelativeLayout.LayoutParams(Utils.dpToPx(22), Utils.dpToPx(22));
        lp_createIcon.addRule(CENTER_IN_PARENT);

        createWorkButton.addView(createIcon, lp_createIcon);

        // The share dialog appears only when TimelineHelper.showAll is false and the path given to
        // setPageData points to a file that exists. The shareDialog null check stops it from being
        // built twice.
        if (!TimelineHelper.showAll) {
            if (pageImagePath != null && !TextUtils.isEmpty(pageImagePath) && new File(pageImagePath).exists()) {
                if (shareDialog == null) {
                    shareManager = new ShareManager(context);
                    shareDialog = new ShareDialogPage(context, null, pageImagePath, shareManager);
                    MainActivity.instance.showOverlay(shareDialog);
                    TongJi.godpolicy.trackScreenView(R.string.保存_保存页_上传TimeLine_上传Timeline_上传成功_弹框分享, context);
                    TongJi.godpolicy.trackClickById(R.string.保存_保存页_上传TimeLine_上传Timeline_上传成功_弹框分享, context);
                }
            }
        }

        // Loading starts only after every view exists, because the callbacks and listeners write
        // to those views directly.
        loadData();

        // The isRegistered check stops a second registration if initViews runs again on the same
        // instance. onClose unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The order here matters. The cached profile is drawn first, then the loader listeners and a
     * fresh profile request are set up, then the locally held timeline state is read, and finally
     * the calendar data is fetched from the network.
     */
    private void loadData() {
        areaInfos = AreaList.loadAreaList(getContext());
        bindUserInfo(userInfo);
        getAllUserInfos();
        getDataByLoacl();
        getTimelineData();
    }


    /**
     * Takes whatever timeline entries and selected entry the shared TimelineLoader already holds,
     * so applyTimelineData can keep currentTimeData instead of defaulting to the last entry.
     */
    private void getDataByLoacl() {
        timeDataList = loader.getTimeDataInfos();
        currentTimeData = loader.getSelectedTimeDataInfo();
    }

    /**
     * Does nothing when no UserInfoLoader exists. Each listener reloads the avatar or cover only
     * when the stored URL differs from the page's copy. Nickname and
     * credit are refreshed every time. onClose clears both listeners.
     */
    private void getAllUserInfos() {
        if (UserInfoLoader.getExistingInstance() != null) {
            UserInfoLoader.getExistingInstance().setAvatarListener(new UserInfoLoader.UpdateUserInfoListener() {
                @Override
                public void onUserInfoUpdated(String avatarUrl, String coverUrl) {
                    if (!TextUtils.equals(userInfo.mAvatarUrl, UserInfoManager.getUserInfo().mAvatarUrl)) {
                        userInfo = UserInfoManager.getUserInfo();
                        loadAvatar(userInfo);
                    }

                    showNickAndCredit(UserInfoManager.getUserInfo());
                }
            });

            UserInfoLoader.getExistingInstance().setSpaceListener(new UserInfoLoader.UpdateUserInfoListener() {
                @Override
                public void onUserInfoUpdated(String avatarUrl, String coverUrl) {
                    if (!TextUtils.equals(userInfo.mUserSpace, UserInfoManager.getUserInfo().mUserSpace)) {
                        userInfo = UserInfoManager.getUserInfo();
                        loadCover(userInfo);
                    }
                    showNickAndCredit(UserInfoManager.getUserInfo());
                }
            });

            // The listeners are installed before requestUserInfo, so they are in place whenever
            // the loader reports the updated profile.
            String pocoUID = Configure.getPocoUid();
            String pocoToken = Configure.getPocoAccessToken();
            UserInfoLoader.getExistingInstance().requestUserInfo(pocoUID, pocoToken);
        }

    }

    /**
     * Also replaces the uid and token taken in the constructor with the ones on the profile, but
     * only when the profile has a non-empty user id.
     */
    private void bindUserInfo(UserInfo userInfo) {
        //show
        loadAvatar(userInfo);
        loadCover(userInfo);

        if (userInfo.mUserId != null && userInfo.mUserId.length() > 0) {
            userId = userInfo.mUserId;
            accessToken = userInfo.mAccessToken;
        }

        showNickAndCredit(userInfo);
    }

    /**
     * A null or failed avatar URL falls back to the default picture through error(). The circle
     * transform draws the image round with a white edge.
     */
    private void loadAvatar(UserInfo userInfo) {
        Glide.with(context).load(userInfo.mAvatarUrl)
                .error(R.drawable.login_user_default_pic)
                .bitmapTransform(new GlideCircleTransform(context, 0.5f, Color.argb(0xFF, 0xFF, 0xFF, 0xFF)))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(avatarView);
    }

    /**
     * When the profile has a cover URL, the bitmap is loaded with Glide and used both for the
     * cover and for the header and calendar backgrounds. Without a URL,
     * setCalendarBackGround(null) builds those backgrounds from the default cover drawable.
     */
    private void loadCover(UserInfo userInfo) {
        if (!TextUtils.isEmpty(userInfo.mUserSpace) && !userInfo.mUserSpace.equals("")) {
            Glide.with(context).load(userInfo.mUserSpace).asBitmap().error(R.drawable.portfolio_cover)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            if (resource != null && !resource.isRecycled()) {
                                coverImage.setImageBitmap(resource);
                                // The mutable ARGB_8888 copy goes to the masking code, while the
                                // bitmap Glide delivered stays on coverImage unchanged.
                                Bitmap bmp = resource.copy(Bitmap.Config.ARGB_8888, true);
                                setCalendarBackGround(bmp);
                            }
                        }
                    });
        } else {
            setCalendarBackGround(null);
        }
    }

    /**
     * A null nickname shows as an empty string and a null credit shows as "0".
     */
    private void showNickAndCredit(UserInfo userInfo) {
        nicknameView.setText(userInfo.mNickName != null ? userInfo.mNickName : "");
        creditView.setText(userInfo.mCredit != null ? userInfo.mCredit : "0");

    }

    /**
     * Keeps the calendar pinned and fades the header in as the content scrolls. This runs on every
     * scroll change and also directly from initViews and setCalendarBackGround.
     */
    @Override
    public void onScrollYChanged(int y) {

        // The calendar never sits above scrollRange. Below that offset it rests under the user
        // panel, and past it the translation equals the scroll, so it stays fixed at the top of
        // the visible area.
        int translateY = Math.max(scrollRange, y);
        calendarLayout.setTranslationY(translateY);

        double a = 255.0f;
        Log.d(TAG, "scrollY = " + y);
        // The header alpha rises linearly to 255 at scrollRange. For example, with scrollRange =
        // 400 and y = 200, a = 127.5, which the cast cuts to 127. With y = 600 it would be 382.5
        // and is capped at 255.
        a = (a / scrollRange) * y;
        if (a > 255) {
            a = 255;
        }
        if (titleBar != null) {
            if (titleBar.getVisibility() != View.VISIBLE) {
                titleBar.setVisibility(View.VISIBLE);
            }

            titleBar.getBackground().setAlpha((int) a);
        }
        // The user panel fades out 1.5 times as fast as the header fades in. With scrollRange =
        // 400: y = 0 gives 1, y = 200 gives 0.25 and y = 267 gives roughly 0. Negative overscroll
        // values would give more than 1 and are capped.
        float scaleAlpha = 1 - (1.5f * y) / (float) scrollRange;
        if (scaleAlpha > 1) {
            scaleAlpha = 1;
        }
        if (userPanel != null) {
            userPanel.setAlpha(scaleAlpha);
        }

    }

    /**
     * Switches the calendar back to week mode only when the post list is showing (listContainer
     * GONE) and the calendar is in month mode. In any other state it does nothing.
     */
    @Override
    public void setWeekModel() {
        if (listContainer.getVisibility() == View.GONE && viewMode == MONTH_MODEL) {
            calendarLayout.setModel(WEEK_MODEL);
            calendarLayout.invalidate();
        }
    }

    private void resetCalendar() {
    }

    /**
     * Darkens either the loaded cover or a default cover decoded at screen width by coverHeight,
     * using the mask color 0x33000000. The result is split into a header strip for the title bar
     * and the remainder for the calendar.
     */
    private void setCalendarBackGround(Bitmap bitmap) {
        blurredCover = filter.applyColorMask(bitmap == null ?
                BitmapFactoryUtils.decodeBitmap(getContext(), R.drawable.portfolio_cover, Utils.getScreenWidth(), coverHeight) :
                bitmap, 0x33000000);

        // The strip covers the top toolbarHeight rows. onScrollYChanged(0) runs right after, so
        // the new BitmapDrawable gets the header alpha at once instead of showing fully opaque.
        headerBitmap = Bitmap.createBitmap(blurredCover, 0, 0, blurredCover.getWidth(), toolbarHeight);

        titleBar.setBackgroundDrawable(new BitmapDrawable(headerBitmap));
        onScrollYChanged(0);

        // Starts at the toolbarHeight row and takes the rest of the height. For a bitmap
        // coverHeight tall, this slice is exactly scrollRange tall.
        calendarBackground = Bitmap.createBitmap(blurredCover, 0, toolbarHeight, blurredCover.getWidth()
                , blurredCover.getHeight() - toolbarHeight);

        calendarLayout.setBgBitmap(calendarBackground);
        Log.d(TAG, "mCalendarTableLayout.height() = " + calendarLayout.getHeight());
    }

    /**
     * Fetches the calendar entries up to CalendarUtils.endDate(year, month) and resets both paging
     * flags first. Only success and no-connection are handled. On any other failure the page stays
     * as it was.
     */
    private void getTimelineData() {
        hasMoreOlder = true;
        hasMoreNewer = true;
        TimelineReq.getTimeData(userId, accessToken, CalendarUtils.endDate(year, month), new ReqListener<TimeDataInfos>() {
            @Override
            public void onNoConnection() {
                ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.timelinepage_check_connection));
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(TimeDataInfos object) {
                // The new list replaces timeDataList and is applied non-silently, so the posts for
                // currentTimeData are requested next.
                timeDataList = object.getTimeDataList();
                applyTimelineData(timeDataList, false, false);
            }

            @Override
            public void onForbidden() {

            }

            @Override
            public void onFailure(int retCode, String errorMessage) {

            }

            @Override
            public void onNetworkFailure(Call call, Throwable t) {

            }
        });
    }


    /**
     * The empty state: listContainer visible with its hint text and create button, and the
     * pull-to-refresh list hidden. The touch listener and onModelChanged read listContainer's
     * visibility to tell this state apart from the list state.
     */
    public void setNothingUI() {
        listContainer.setVisibility(View.VISIBLE);
        createWorkButton.setVisibility(View.GONE);
        pullRefreshLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        emptyText.setVisibility(VISIBLE);
        emptyLayout.setVisibility(VISIBLE);

    }

    /**
     * The list state: listContainer GONE, the list and the floating create button visible.
     * hideLoading runs here so the spinner stops once posts are shown.
     */
    public void setTimelineUI() {
        listContainer.setVisibility(View.GONE);
        createWorkButton.setVisibility(View.VISIBLE);
        pullRefreshLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);

        hideLoading();

    }

    /**
     * Hides the empty hint while the spinner in listContainer rotates. It only shows if
     * listContainer is visible, which is why applyTimelineData calls setNothingUI first.
     */
    private void showLoading() {
        emptyText.setVisibility(GONE);
        emptyLayout.setVisibility(GONE);
        loadingLayout.setVisibility(VISIBLE);

        loadingIcon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.cloudalbum_rotating));
    }

    /**
     * Shows the empty hint and button again and stops the spinner animation. In the list state
     * these views sit inside the hidden listContainer, so they stay out of view.
     */
    private void hideLoading() {
        emptyText.setVisibility(VISIBLE);
        emptyLayout.setVisibility(VISIBLE);
        loadingLayout.setVisibility(GONE);

        loadingIcon.clearAnimation();
    }

    /**
     * The calendar is always re-marked from dataInfoList and currentTimeData. After that, silent =
     * true stops, an empty or null list shows the empty state, and a non-empty list either reuses
     * timelineList (cached) or shows the spinner and requests posts from scratch.
     */
    private void applyTimelineData(List<TimeDataInfo> dataInfoList, boolean silent, boolean cached) {
        dateItemMap = CalendarHelper.markTimelines(
                year, month, dataInfoList, currentTimeData);
        // CalendarHelper.selectWeek picks the week rows from the map built just above, so the map
        // must be built first.
        dateItems = CalendarHelper.selectWeek(dateItemMap);
        calendarLayout.setTimelineData(dateItems, dateItemMap);
        calendarLayout.invalidate();

        if (silent) {
            return;
        }
        if (dataInfoList != null && dataInfoList.size() > 0) {
            // With no selected entry, the last element of the list is used. For a list of three
            // entries, index 2 becomes currentTimeData.
            if (currentTimeData == null) {
                currentTimeData = dataInfoList.get(dataInfoList.size() - 1);
            }

            if (cached) {
                if (timelineList != null) {
                    showTimelineList(timelineList, MODE_INIT);
                } else {
                    setNothingUI();
                }
            } else {
                setNothingUI();
                showLoading();
                requestTimeline(currentTimeData, MODE_INIT, DIRECTION_OLDER, null);
            }
        } else {
            setNothingUI();
        }
    }

    /**
     * A null tInfo sends a null timeline. basePointArtId is null for MODE_INIT and is the first or
     * last art id of the adapter when paging. Every failure callback goes through
     * finishTimelineRequest, so the refresh indicators and spinner are closed.
     */
    private void requestTimeline(TimeDataInfo tInfo, final int mode, int direction, String basePointArtId) {

        String timeLine = tInfo != null ? tInfo.getTimeline() : null;
        TimelineReq.getMyTimeline(userId, accessToken, basePointArtId, direction, timeLine,
                new ReqListener<TimelineInfos>() {
                    @Override
                    public void onNoConnection() {
                        ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.timelinepage_check_connection));

                        finishTimelineRequest(mode);
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onSuccess(TimelineInfos object) {
                        // A MODE_LOAD_NEWER or MODE_LOAD_OLDER response can arrive before any
                        // MODE_INIT response has set the list, so it is created here to keep the
                        // merges below from failing.
                        if (timelineList == null) {
                            timelineList = new ArrayList<>();
                        }
                        List<TimelineInfo> list = object.getArtDataList();
                        // Runs once per TongJi.enabled cycle. The first non-empty response turns
                        // the flag off, records the first art id in latestArtId and sends one
                        // "上传至Timeline" event.
                        if (list.size() > 0 && TongJi.enabled) {
                            TongJi.enabled = false;
                            latestArtId = list.get(0).getArtId();
                            TongJi.trackEvent("上传至Timeline");
                        }

                        if (mode == MODE_LOAD_NEWER) {
                            if (list.size() > 0) {
                                // Each item is inserted at index 0 in turn, so the response order
                                // is reversed at the front. For example, [a, b, c] added to [x]
                                // gives [c, b, a, x].
                                for (int i = 0; i < list.size(); i++) {
                                    timelineList.add(0, list.get(i));
                                }
                                showTimelineList(timelineList, mode);
                            } else {
                                hasMoreNewer = false;
                            }
                            pullRefreshLayout.refreshFinish(0);
                        } else if (mode == MODE_LOAD_OLDER) {
                            if (list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    timelineList.add(list.get(i));
                                }
                                pullRefreshLayout.loadMoreFinish(0);

                                showTimelineList(timelineList, mode);
                            } else {
                                pullRefreshLayout.loadMoreFinish(2);
                                hasMoreOlder = false;
                            }
                        } else if (mode == MODE_INIT) {
                            if (timelineList != null) {
                                timelineList.clear();
                                timelineList = null;
                            }
                            timelineList = list;
                            showTimelineList(timelineList, mode);
                        }

                    }

                    @Override
                    public void onForbidden() {
                        finishTimelineRequest(mode);

                    }

                    @Override
                    public void onFailure(int retCode, String errorMessage) {
                        finishTimelineRequest(mode);
                    }

                    @Override
                    public void onNetworkFailure(Call call, Throwable t) {
                        finishTimelineRequest(mode);
                    }
                });
    }

    /**
     * Shared by every failure path. The pull-down indicator is always closed, the load-more footer
     * is closed only for an older-page request, and the spinner is hidden only for an initial
     * load.
     */
    private void finishTimelineRequest(int mode) {
        pullRefreshLayout.refreshFinish(0);
        if (mode == MODE_LOAD_OLDER) {
            pullRefreshLayout.loadMoreFinish(0);
        } else if (mode == MODE_INIT) {
            hideLoading();
        }
    }

    /**
     * A new TLAdapter is built only for MODE_INIT. Paging modes reuse the existing adapter, so
     * timelineAdapter must already exist before a paging response arrives. The click listener is
     * set again on each call.
     */
    private void showTimelineList(final List<TimelineInfo> list, int mode){
        if (mode == MODE_INIT) {
            timelineAdapter = null;
            timelineAdapter = new TLAdapter(context);
            listView.setAdapter(timelineAdapter);
        }

        listView.setPadding(0, Utils.getRealPixel(42), 0, 0);
        setTimelineUI();
        timelineAdapter.setData(list);

        timelineAdapter.notifyDataSetChanged();

        setListViewHeight(list);
        timelineAdapter.setOnProductClickListener(new TLAdapter.OnProductClickListener() {
            @Override
            public void onProductClick(TimelineInfo timelineInfo) {
                TongJi.godpolicy.trackClickById(R.string.我的主页_我的主页_主页面_点击作品, context);
                TongJi.godpolicy.trackClickById(R.string.我的主页_我的主页_作品详情_点击作品_浏览作品详情, context);
                MainActivity.instance.showBrowseWorks(timelineInfo);
            }
        });
    }

    /**
     * Sizes the list to fit all its items, because it sits inside the outer scroll view and cannot
     * scroll its content height on its own.
     */
    private void setListViewHeight(List<TimelineInfo> list) {
        //根据列表内容设置listview高度
        LayoutParams listParams = (LayoutParams)listView.getLayoutParams();

        if (listView != null && timelineAdapter!= null) {
            int nCount = timelineAdapter.getCount();
            // For example, with 3 items, 2 groups, a 24 px divider and 24 px spacing, and image
            // heights of 300 px each: 24 for the group spacing + 900 for the images + 72 for the
            // dividers = 996 px.
            float height = listView.getDividerHeight() * nCount;
            int space = Utils.getRealPixel(24); //item item 之间的距离

            int sum = 0;
            if (list != null) {
                //所有item相加的高度
                float totalHeight = (space * (timelineAdapter.getGroupCount() - 1));
                for (int i = 0; i < list.size(); i++) {
                    TimelineInfo timelineInfo = list.get(i);
                    sum = (int) TimelineHelper.getImageSize(timelineInfo.getResolution(), timelineInfo.getType())[1];
                    totalHeight += sum;
                }
                totalHeight = totalHeight + height;

                //高度至少为一屏减去顶部条
                float listViewHeight = totalHeight < (Utils.getScreenHeight() - toolbarHeight) ?
                        (Utils.getScreenHeight() - toolbarHeight) : totalHeight;
                //设置listView的高度
                listParams.height = (int)listViewHeight;
                listParams.height -= Utils.getRealPixel(45);
                if (calendarLayout.getHeight() != 0) {
                    listParams.height += calendarLayout.getHeight();
                }
                listView.setLayoutParams(listParams);

            }



        }
    }

    /**
     * One debounced listener for every clickable view, told apart by identity. Each branch mostly
     * records statistics and hands navigation to MainActivity.instance.
     */
    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            if (v == titleBar) {
                scrollView.smoothScrollTo(0, 0);
            } else if (v == backButton) {
                TongJi.trackEvent("返回首页");
                TongJi.godpolicy.trackClickById(R.string.我的主页_我的主页_主页面_返回, context);
                MainActivity.instance.popPage();
            } else if (v == draftsButton) {
                TongJi.trackEvent("草稿箱");
                TongJi.godpolicy.trackClickById(R.string.我的主页_我的主页_主页面_点击草稿箱, context);
                openDrafts();
            } else if (v == userPanel) {
                // A tap on the user panel offers one action, changing the cover. Confirming it
                // sets pickedTarget before opening the picker, so the edit page receives the cover
                // mode.
                AlertViewDialog.Builder builder = new AlertViewDialog.Builder(getContext());

                builder.setPositiveButton(ChangeLanguageHelper.getString(R.string.timelinepage_change_cover),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                pickedTarget = EditHeadIconImgPage.MODE_COVER;
                                openCoverPicker();
                            }
                        });

                builder.setNegativeButton(ChangeLanguageHelper.getString(R.string.registerloginpage_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                AlertViewDialog dialog = builder.create();

                dialog.show();

            } else if (v == emptyLayout || v == createWorkButton) {
                TongJi.trackEvent("创建作品入口");
                TongJi.godpolicy.trackClickById(R.string.我的主页_我的主页_主页面_创建作品, context);
                MainActivity.instance.showTemplateList(null,0,0,null,false,0);

            } else if (v == moreButton) {
                TongJi.trackEvent("其他菜单");

                // Hides the red dot and asks MainActivity and MissionGuideDot to refresh their
                // texts and tips.
                redDot.setVisibility(View.GONE);
                MainActivity.instance.initTextViews();
                MissionGuideDot.refreshMissionTip(getContext());
            } else if (v == avatarView) {
                TongJi.trackEvent("头像(个人资料)");
                TongJi.godpolicy.trackClickById(R.string.我的主页_我的主页_主页面_点击头像, context);
                MainActivity.instance.showUserMaterialPage();
            } else if (v == creditLayout) {

            }
        }
    };

    /**
     * Dims buttons while they are pressed and snaps the scroll view to a resting position after a
     * release. It returns false so clicks and scrolling still work as normal.
     */
    private View.OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    touchHeld = true;
                    // For these buttons the parent is asked not to intercept, so the scroll view
                    // does not take the gesture while a button is pressed. The matching ACTION_UP
                    // undoes this.
                    if (v == draftsButton ||
                            v == moreButton ||
                            v == emptyLayout ||
                            v == createWorkButton) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        v.setAlpha(0.5f);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchHeld = true;
                    if (v == emptyLayout) {
                        emptyLayout.setAlpha(1.0f);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    touchHeld = false;
                    if (v == draftsButton ||
                            v == moreButton ||
                            v == emptyLayout ||
                            v == createWorkButton) {
                        v.setAlpha(1.0f);
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        // In the empty state the scroll always snaps, 400 ms after the release, to
                        // the top in week mode or to scrollRange in month mode.
                        if (listContainer.getVisibility() == View.VISIBLE) {
                            if (viewMode == WEEK_MODEL) {
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(!touchHeld){
                                            scrollView.smoothScrollTo(0, 0);
                                        }

                                    }
                                }, 400);
                            } else if (viewMode == MONTH_MODEL) {
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(!touchHeld){
                                            scrollView.smoothScrollTo(0, scrollRange);
                                        }

                                    }
                                }, 400);
                            }
                        } else {
                            //显示timeline列表时按滚动位置回弹
                            if (viewMode == WEEK_MODEL) {
                                // In the list state with the week calendar, the position snaps to
                                // the nearer end of the collapsing zone. With scrollRange = 400: a
                                // release at 150 snaps to 0, a release at 250 snaps to 400, and a
                                // release at 500 is left alone.
                                if (scrollView.getScrollY() <= scrollRange / 2) {
                                    mainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(!touchHeld){
                                                scrollView.smoothScrollTo(0, 0);
                                            }

                                        }
                                    },400);
                                } else if (scrollView.getScrollY() > scrollRange/2
                                        && scrollView.getScrollY() < scrollRange) {
                                    mainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(!touchHeld){
                                                scrollView.smoothScrollTo(0, scrollRange);
                                            }

                                        }
                                    },400);
                                } else if (scrollView.getScrollY() > scrollRange) {

                                }
                            } else if (viewMode == MONTH_MODEL) {
                                // With the month calendar, any release above scrollRange snaps
                                // down to scrollRange, so the taller calendar is not left half
                                // covered by the user panel.
                                if (scrollView.getScrollY() < scrollRange) {
                                    mainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(!touchHeld){
                                                scrollView.smoothScrollTo(0, scrollRange);
                                            }

                                        }
                                    },400);
                                }
                            }
                        }
                    }
            }
            return false;
        }
    };

    /**
     * Opens the photo picker as an overlay. When the user confirms, the picker is replaced by the
     * crop or edit page, which gets the first picked path and a blurred screenshot to use as its
     * background.
     */
    private void openCoverPicker() {
        PhotoPickerPage pagePicker = new PhotoPickerPage(context);
        pagePicker.setModel(16730372);
        pagePicker.setPageBackground(null);

        pagePicker.setOnNextClickListener(new OnNextBtnClickListener() {
            @Override
            public void onNextBtnClick(int mode, List<CameraInfo> list) {
                // An empty or null selection passes a null path on to EditHeadIconImgPage.
                String path = (list != null && list.size() > 0) ? list.get(0).getPath() : null;
                MainActivity.instance.hideOverlay();
                // The screen is captured after hideOverlay is called and blurred for use as the
                // edit page background. The context is cast to Activity, so this page must be
                // hosted by an Activity context.
                Bitmap bmp = Utils.createBlurBitmap(ScreenCutUtils.captureScreen((Activity) getContext()));
                EditHeadIconImgPage edit = new EditHeadIconImgPage(getContext(), path, bmp, pickedTarget, editBackListener);
                MainActivity.instance.showOverlayWithTag(edit, EditHeadIconImgPage.class.getSimpleName());
            }
        });

        MainActivity.instance.showOverlay(pagePicker);
    }

    /**
     * Only onBackClickWithMessage does anything. It receives the edited image path and whether it
     * is an avatar.
     */
    private OnBackClickListener editBackListener = new OnBackClickListener() {
        @Override
        public void onBackClick() {

        }

        @Override
        public void onBackClickWithTitle(boolean isAvatar, String url, String content) {

        }

        @Override
        public void onBackClickWithMessage(boolean isAvatar, String path) {
            // Without a network the edited temp file is deleted and a toast is shown. Otherwise
            // the upload starts and the progress dialog, created once and reused, is shown until
            // one of the upload outcomes dismisses it.
            if (NetWorkUtils.isNetworkConnected(getContext())) {
                uploadImage(isAvatar, path);
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                }
                progressDialog.show();
            } else {
                FileUtils.deleteTempFile(path);
                ToastUtils.showToast(getContext(), ChangeLanguageHelper.getString(R.string.loginstyle_no_network));
            }
        }
    };

    /**
     * Runs the token request on a new thread, then uploads the file with the OSS client and
     * updates the profile. Every outcome (no token, no client, upload failure, upload success)
     * posts back to mainHandler for its toasts, file cleanup and progress dialog dismissal.
     */
    private void uploadImage(final boolean isAvatar, final String path) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                UploadAssist assist = new UploadAssist(context);
                try {
                    assist.setAvatarName("2");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The token response supplies the bucket, the object file names and the public
                // URLs. Only index 0 of each array is used.
                final TokenInfo tokenInfo = assist.requestToken(userId, accessToken);
                if (tokenInfo != null) {
                    // The object key and the public URL both take the local file's extension. For
                    // a path ending in "cover.jpg", substring from the last '.' gives ".jpg",
                    // which is added to the first URL.
                    String keyName = tokenInfo.getFileNames()[0] + NetCore.fileExtension(path);
                    final String url = tokenInfo.getFileUrls()[0] +
                            path.substring(path.lastIndexOf("."), path.length());

                    // getClient sets up the OSS config and creates the client. A null client is
                    // treated as a failed upload.
                    OSSClient client = assist.getClient(context);

                    if (client != null) {
                        PutObjectRequest putObjectRequest = new PutObjectRequest(
                                tokenInfo.getBucketName(), keyName, path);
                        client.asyncPutObject(putObjectRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                            @Override
                            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                                // The profile update sends a UserInfo in which only mUserSpace is
                                // set, and only for a cover. LoginBiz.updateUserInfo is called
                                // here in the upload callback, before any work is posted to the
                                // main thread.
                                if (!TextUtils.isEmpty(url)) {
                                    final UserInfo userInfo = new UserInfo();
                                    if (!isAvatar) {
                                        userInfo.mUserSpace = url;
                                    }
                                    final BaseResponseInfo response = LoginBiz.updateUserInfo(Configure.getPocoUid(),
                                            Configure.getPocoAccessToken(), userInfo);

                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (response != null) {
                                                if (response.mCode == 0) {
                                                    CommunityLayoutFactory.firstLogin = true;
                                                    // On code 0 for a cover, the local file is copied to
                                                    // the image cache path for the new URL, the URL is
                                                    // stored, the cover is reloaded from
                                                    // UserInfoManager, and then the local file is
                                                    // deleted.
                                                    if (!isAvatar) {
                                                        Configure.getPocoCoverIcon();
                                                        String newpocoCoverUrl = url;
                                                        String newFileName = ImageLoaderConfig.getCacheFilePath(newpocoCoverUrl);
                                                        //拷贝到cache目录
                                                        FileUtils.copyFile(path, newFileName);
                                                        Configure.setPocoCoverIcon(newpocoCoverUrl);
                                                        TimelinePage.this.userInfo = UserInfoManager.getUserInfo();
                                                        loadCover(TimelinePage.this.userInfo);
                                                        ToastUtils.showToastCentered(getContext(), ChangeLanguageHelper.getString(R.string.timelinepage_upload_cover_success));
                                                        //删除相册拍摄的图片
                                                        FileUtils.deleteFile(path);
                                                    }
                                                } else {
                                                    ToastUtils.showToastCentered(getContext(), !TextUtils.isEmpty(response.mNotice) ? response.mNotice : ChangeLanguageHelper.getString(R.string.timelinepage_upload_fail));
                                                    // Expired-authorization and invalid-refresh-token
                                                    // codes are also passed to
                                                    // ServiceUtils.handleResponseCode, after the error
                                                    // toast.
                                                    if (response.mCode == BaseResponseInfo.AUTHORIZATION_EXPIRES || response
                                                            .mCode == BaseResponseInfo.REFRESH_TOKEN_INVALID) {
                                                        ServiceUtils.handleResponseCode(response.mCode, mainHandler, null);
                                                    }
                                                }
                                            } else {
                                                if (!isAvatar) {
                                                    FileUtils.deleteFile(path);
                                                    ToastUtils.showToastCentered(getContext(), ChangeLanguageHelper.getString(R.string.timelinepage_upload_cover_fail_neterror));
                                                }
                                            }

                                        }
                                    });

                                } else {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            FileUtils.deleteFile(path);
                                            if (isAvatar) {
                                                ToastUtils.showToastCentered(getContext(), ChangeLanguageHelper.getString(R.string.timelinepage_upload_headphoto_fail));
                                            } else {
                                                ToastUtils.showToastCentered(getContext(), ChangeLanguageHelper.getString(R.string.timelinepage_upload_cover_failed));
                                            }
                                        }
                                    });

                                }

                                // This dismissal is posted after the result runnable on the same
                                // handler, so it runs after the toast and cover update.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                                // A failed upload deletes the local file, shows the avatar or
                                // cover failure text, and dismisses the progress dialog in the
                                // same runnable.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        FileUtils.deleteFile(path);
                                        if (isAvatar) {
                                            ToastUtils.showToastCentered(getContext(), ChangeLanguageHelper.getString(R.string.timelinepage_upload_headphoto_fail));
                                        } else {
                                            ToastUtils.showToastCentered(getContext(), ChangeLanguageHelper.getString(R.string.timelinepage_upload_cover_failed));
                                        }
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                });

                            }
                        });
                    } else {
                        // No OSS client is treated like a failed upload: the same file deletion,
                        // toast and dismissal.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                //删除相册拍摄的图片
                                FileUtils.deleteFile(path);
                                if (isAvatar) {
                                    ToastUtils.showToastCentered(getContext(), ChangeLanguageHelper.getString(R.string.timelinepage_upload_headphoto_fail));
                                } else {
                                    ToastUtils.showToastCentered(getContext(), ChangeLanguageHelper.getString(R.string.timelinepage_upload_cover_failed));
                                }

                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        });

                    }

                } else {
                    // No upload token takes the same failure path as the other branches.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //删除相册拍摄的图片
                            FileUtils.deleteFile(path);
                            if (isAvatar) {
                                ToastUtils.showToastCentered(getContext(), ChangeLanguageHelper.getString(R.string.timelinepage_upload_headphoto_fail));
                            } else {
                                ToastUtils.showToastCentered(getContext(), ChangeLanguageHelper.getString(R.string.timelinepage_upload_cover_failed));
                            }

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    });

                }
            }
        }).start();

    }

    private void openDrafts() {
        MainActivity.instance.showDraftList();
    }

    /**
     * Sticky, so an event posted before this page registered is still delivered. A positive event
     * is removed from the sticky store and added to the stored credit, for example "120" plus 5
     * gives "125". A non-positive event stays sticky and replaces the stored credit with its
     * amount.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onIntegralChange(IntegralEvent event) {
        Log.d(TAG, "onIntegralChange: the value = " + event.amount
                + ", isAdd = " + event.positive);
        int temp = 0;
        if (event.positive) {
            EventBus.getDefault().removeStickyEvent(event);
            temp = !TextUtils.isEmpty(Configure.getPocoIntegral()) ?
                    Integer.parseInt(Configure.getPocoIntegral()) : 0;
        }
        Configure.setPocoIntegral(String.valueOf((temp + event.amount)));
        creditView.setText(Configure.getPocoIntegral());

    }

    /**
     * Re-reads the profile on every event but updates only the view that the event names. Other
     * event values change only the cached userInfo.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onInfoChange(UserInfoChangeEvent event) {
        userInfo = UserInfoManager.getUserInfo();

        switch (event) {
            case CHANGE_HEAD_ICON:
                loadAvatar(userInfo);
                break;
            case CHANGE_NICK_NAME:
                nicknameView.setText(userInfo.mNickName);
                break;
        }

    }

    /**
     * Back always pops this page and reports the key as handled.
     */
    @Override
    public boolean handleBack() {
        MainActivity.instance.popPage();
        return true;
    }

    @Override
    public void onRestore() {

    }

    /**
     * Releases the page's bitmaps and views, unregisters from EventBus and detaches the loader
     * listeners. Removing all pending handler callbacks keeps the delayed snap and refresh-finish
     * runnables from running after close.
     */
    @Override
    public void onClose() {
        if (blurredCover != null) {
            blurredCover.recycle();
            blurredCover = null;
        }

        if (headerBitmap != null) {
            headerBitmap.recycle();
            headerBitmap = null;
        }
        if (calendarBackground != null) {
            calendarBackground.recycle();
            calendarBackground = null;
        }
        if (dateItems != null) {
            dateItems.clear();
            dateItems = null;
        }
        if (scrollView != null) {
            scrollView.removeAllViews();
            scrollView = null;
        }
        System.gc();

        EventBus.getDefault().unregister(this);

        ThirdStatistics.onPageEnd(context, "个人信息首页");
        ThirdStatistics.onPageEnd(context, "Timeline首页");

        //清除listener
        if (UserInfoLoader.getExistingInstance() != null) {
            UserInfoLoader.getExistingInstance().setAvatarListener(null);
            UserInfoLoader.getExistingInstance().setSpaceListener(null);
        }

        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Reloads the calendar data only when TimelineHelper.useFallback has been set, then clears the
     * flag so the reload happens once.
     */
    @Override
    public boolean onActivityStarted() {
        if (TimelineHelper.useFallback) {
            getTimelineData();
            TimelineHelper.useFallback = false;
        }
        resetCalendar();
        return false;
    }

    @Override
    public boolean onActivityResumed() {
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        return false;
    }

    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        return false;
    }

    /**
     * Forwards the result to the share manager's handler when one exists, so a share started from
     * the share dialog can receive its activity result.
     */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent intent) {
        if (shareManager != null && shareManager.getQzoneBlog() != null) {
            shareManager.getQzoneBlog().onActivityResult(requestCode, resultCode, intent);
        }

        return false;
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
     * Handles pull-down for newer posts and pull-up for older posts. Each path closes its
     * indicator, right away or after 500 ms when no request is made, so the gesture never stays
     * stuck open.
     */
    private PullToRefreshLayout.OnRefreshListener refreshListener = new PullToRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

            if (hasMoreNewer) {
                // Before the calendar data has loaded there is no entry to page from, so the
                // refresh closes and the full two-stage load runs again.
                if (timeDataList == null) {
                    pullRefreshLayout.refreshFinish(0);
                    getTimelineData();
                    return;
                }
                String baseArtID = null;
                if (timelineAdapter != null) {
                    baseArtID = timelineAdapter.getFirstArtId();
                }
                // A null first art id means no post is listed yet, so no request is made and the
                // indicator closes after 500 ms.
                if (baseArtID != null) {
                    requestTimeline(currentTimeData, MODE_LOAD_NEWER, DIRECTION_NEWER, baseArtID);
                } else {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullRefreshLayout.refreshFinish(0);
                            listView.requestLayout();
                        }
                    }, 500);

                }
            } else {
                // Once no newer posts remain, the pull still closes after 500 ms, and the list
                // height is recomputed so the layout matches the current list.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullRefreshLayout.refreshFinish(0);
                        setListViewHeight(timelineList);
                        listView.requestLayout();
                    }
                },500);
            }
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // Uses the last art id as the base for an older page. With no art id the footer closes
            // with code 0. With nothing older left it closes with code 2, the same code used when
            // an older page comes back empty.
            if (hasMoreOlder) {
                String baseArtID = null;
                if (timelineAdapter != null) {
                    baseArtID = timelineAdapter.getLastArtId();
                }
                if (baseArtID != null) {
                    requestTimeline(currentTimeData, MODE_LOAD_OLDER, DIRECTION_OLDER, baseArtID);
                } else {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullRefreshLayout.loadMoreFinish(0);
                            listView.requestLayout();
                        }
                    }, 500);
                }
            } else {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullRefreshLayout.loadMoreFinish(2);
                        listView.requestLayout();
                    }
                }, 500);
            }
        }
    };
    


}
