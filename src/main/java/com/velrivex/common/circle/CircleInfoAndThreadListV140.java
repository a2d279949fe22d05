/*
 * Builds a circle's home screen in code: a cover-image header, a paged list of threads loaded from
 * the server, join and post controls, and two progress strips that follow a thread being uploaded
 * from the local drafts store. Network and database work runs on plain worker threads, and every
 * result returns through uiHandler, either as a numbered message or as a posted Runnable, so view
 * changes happen on the handler's looper. getCircleId or setParams sets circleId, installs
 * listeners and looks up the newest pending draft. Page fetches start from pull-to-refresh,
 * load-more and several app-wide events, and page, refreshing, pendingCacheLoad, replaceDrafts and
 * removeLocalDrafts coordinate list clearing, paging and draft rows. onClose unregisters the event
 * listener and makes uiHandler drop anything still queued or sent later.
 */
package com.velrivex.common.circle;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;
import cn.garmevio.utils.MyBitmapFactoryV2;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.AnnouncementDialog;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleInfoAndThreadListV140 extends BasePage {
    private Context context;
    private ListViewImgLoader imageLoader;
    /**
     * Stays 0 until getCircleId or setParams assigns it. visibleProgress and releaseResult ignore
     * every draft while it is zero or negative, and drafts are matched to this page by parsing
     * their circleId string and comparing it with this value.
     */
    private int circleId;
    /**
     * Join state kept as a string: "1" shows the post bar and hides the join button, and any other
     * non-empty value does the reverse. The join button click acts only on "0" and the post bar
     * click only on "1".
     */
    private String circleState = "0";
    private PullupRefreshListview listView;
    private PullRefreshLayout refreshLayout;

    private FrameLayout coverFrame;
    private ImageView coverImage;

    private FrameLayout detailHeader;
    private TextView circleNameText;
    private CircleDetailViewpager detailPager;
    private TextView creatorText;
    private FrameLayout iconFrame;
    private ImageView shopIcon;
    private ImageView bigIcon;

    private LinearLayout postBar;
    private LinearLayout postButtonLayout;
    private RelativeLayout joinButton;
    private TextView emptyText;
    private RelativeLayout announcementLayout;
    private TextView announcementTitle;
    private TextView announcementContent;

    private ImageView memberGuideView;
    private ImageView releaseGuideView;
    private CircleProgressBar listProgress;
    private CircleProgressBar actionBarProgress;

    private MergeAdapter adapter;
    private CircleNoteAdapter noteAdapter;
    private ImageView coverSharp;
    private ImageView coverMask;
    private ProgressDialog progressDialog;

    /**
     * -1 and -2 equal Android's MATCH_PARENT and WRAP_CONTENT, so every LayoutParams built with
     * them fills or wraps. NO_VALUE is also the starting value of circleRole.
     */
    private static final int NO_VALUE = -1;
    private static final int WRAP_SIZE = -2;
    /**
     * Sent as page_size on each fetch. A reply with fewer notes than this marks the list as having
     * no further pages, so 7 notes on page 2 stops load-more.
     */
    private static final int PAGE_SIZE = 10;
    private ImageView backButton;
    private ImageView addThreadButton;
    private TextView titleText;

    /**
     * Set just before a page-1 request. The first setNoteData after it clears the list once and
     * then arms pendingCacheLoad.
     */
    private boolean refreshing = false;
    private boolean pendingCacheLoad = false;
    /**
     * Next page to request. It starts at 1, is reset to 1 by refresh paths, and only rises when a
     * reply actually contains notes, so after page 1 returns 10 notes the next load-more asks for
     * page 2.
     */
    private int page = 1;//当前页数

    /**
     * Lets setFirstInCircleInfo load the progress thumbnails only once per page instance,
     * whichever of its two branches runs first.
     */
    private boolean progressImageShown=false;
    private int checkDotRes = R.drawable.circle_infomation_check_dot;
    private int uncheckDotRes = R.drawable.circle_infomation_uncheck_dot;

    private LinearLayout dotsLayout;
    /**
     * One dot per detail pager page, rebuilt by setCircleInfo. currentDot indexes the dot drawn
     * with checkDotRes.
     */
    private ImageView[] dotViews;
    private int currentDot = 0;

    /**
     * Stays -1 until the server reply supplies a role. The manage button needs a value of 0 or
     * more, role 1 turns on the join guide, and the quit event sets it back to 0.
     */
    private int circleRole = NO_VALUE;//用户在圈子的权限
    /**
     * Assigned from the page-1 reply. The join result and the chat events change its fields in
     * place, and the manage button passes it to the page it opens.
     */
    private PageDataInfo.CircleChatInfo chatInfo;
    private boolean hasSummary = false;
    private boolean isShopCircle = false;
    private String circleFlag = "";

    /**
     * Keys passed to Configure.isHelpNeeded before a guide is shown and to Configure.addHelpFlag
     * when the user taps that guide away.
     */
    private String guideKeyJoin = "0x0001";
    private String guideKeyMember = "0x002";
    private String guideKeyChat = "0x003";

    /**
     * Set to true by sendDraftMessage after this page deletes a draft itself, and set to false by
     * the cancel buttons. setCancleThreadInfo reads it to decide whether the running upload still
     * has to be marked cancelled.
     */
    private boolean releasingLocally = false;//当前正发送的这条数据是由这一页发送出来的
    /**
     * While true, insertDraftNotes first drops drafts.size() - 1 leading rows, so draft rows
     * already in the list are replaced instead of duplicated.
     */
    private boolean replaceDrafts = true;
    /**
     * One-shot flag from the cancel path, telling insertDraftNotes to drop the cancelled draft's
     * row along with the old draft rows.
     */
    private boolean removeLocalDrafts = false;
    /**
     * Never reassigned in this class, so getCacheReleaseInfo always returns at once and
     * insertDraftNotes is never reached with the current value.
     */
    private boolean cacheDisabled=true;//在这个页面禁用草稿箱界面的显示

    /**
     * what codes for uiHandler. Codes 8 to 11 carry the newest state-"1" draft found by
     * sendDraftMessage, or null, and code 12 carries a whole draft list from getCacheReleaseInfo.
     */
    private static final int MSG_SET_CURRENT_RELEASE = 8;
    private static final int MSG_SET_FIRST_IN_CIRCLE = 9;
    private static final int MSG_SET_RELEASE_THREAD = 10;
    private static final int MSG_SET_CANCEL_THREAD = 11;
    private static final int MSG_SET_CACHE_LIST = 12;
    /**
     * Set by onClose. From then on uiHandler's dispatchMessage override discards both messages and
     * posted Runnables, because Handler routes both through dispatchMessage.
     */
    private boolean pageClosed = false;
    /**
     * Created while the page is being constructed, so it binds to that thread's looper. Worker
     * threads reach the views only through this handler.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        // Each draft case first passes the message's draft through CirclePageModel.loadDraftData
        // and hands the returned object to the matching setter. Returning false lets
        // Handler.handleMessage run as well, and this subclass does not override it, so nothing
        // more happens.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_CURRENT_RELEASE:
                    CircleInfo.DraftsInfo data1 = (CircleInfo.DraftsInfo) msg.obj;
                    data1 = CirclePageModel.loadDraftData(data1);
                    setCurrenReleaseInfo(data1);
                    break;
                case MSG_SET_FIRST_IN_CIRCLE:
                    CircleInfo.DraftsInfo data2 = (CircleInfo.DraftsInfo) msg.obj;
                    data2 = CirclePageModel.loadDraftData(data2);
                    setFirstInCircleInfo(data2);
                    break;
                case MSG_SET_RELEASE_THREAD:
                    CircleInfo.DraftsInfo data3 = (CircleInfo.DraftsInfo) msg.obj;
                    data3 = CirclePageModel.loadDraftData(data3);
                    setReleaseThreadInfo(data3);
                    break;
                case MSG_SET_CANCEL_THREAD:
                    CircleInfo.DraftsInfo data4 = (CircleInfo.DraftsInfo) msg.obj;
                    data4 = CirclePageModel.loadDraftData(data4);
                    setCancleThreadInfo(data4);
                    break;
                case MSG_SET_CACHE_LIST:
                    // msg.obj is whatever the database query returned and may be null.
                    // insertDraftNotes accepts null and empty lists.
                    ArrayList<CircleInfo.DraftsInfo> drafts = (ArrayList<CircleInfo.DraftsInfo>) msg.obj;
                    insertDraftNotes(drafts);
                    break;
            }
            return false;
        }
    }) {
        @Override
        public void dispatchMessage(Message msg) {
            // Stops work from finished worker threads from touching the views once the page is
            // closed.
            if (!pageClosed) {
                super.dispatchMessage(msg);
            }
        }
    };

    /**
     * Registered at the end of initialize and removed in onClose. Events carry positional
     * arguments in objects, and each case casts the slots it reads, so a sender must put those
     * types in that order.
     */
    private Event.OnEventListener eventListener = new Event.OnEventListener() {
        @Override
        public void onEvent(EventId event, Object[] objects) {
            if (event == null) {
                return;
            }
            switch (event){
                // objects[0] is the draft that was just sent. sendDraftMessage removes it from the
                // manager and the database before looking up the next pending draft, and page 1 is
                // then reloaded from scratch.
                case REFRESH_CIRCLE_NOTE_LIST:
                    CircleInfo.DraftsInfo draftsInfo = (CircleInfo.DraftsInfo)objects[0];
                    sendDraftMessage(MSG_SET_CURRENT_RELEASE, draftsInfo);

                    page = 1;
                    refreshing = true;
                    getCircleInfo();
                    break;
                case DELETE_NOTE_REFRESH_NOTE_LIST:
                    String noteId = (String)objects[0];
                    removeItem(noteId);
                    break;
                // objects[0] is the progress as an Integer and objects[1] the draft. Only the
                // manager's latest draft, compared by reference and not by content, moves the
                // progress bars.
                case THREAD_SEND_LOADING:
                    CircleInfo.DraftsInfo draft1 = (CircleInfo.DraftsInfo)objects[1];
                    if (draft1 == ThreadReleaseManager.getInstance().getLastDraft()) {
                        visibleProgress((Integer) objects[0], draft1);
                        actionBarProgress.setVisibility(VISIBLE);
                    }
                    break;
                // objects[0] is the failed draft. releaseResult ignores it unless its sendResult
                // is non-zero and it belongs to this circle.
                case THREAD_SEND_FINISH_FAIL:
                    CircleInfo.DraftsInfo draft2 = (CircleInfo.DraftsInfo)objects[0];
                    if (draft2 == ThreadReleaseManager.getInstance().getLastDraft()) {
                        releaseResult(draft2);
                    }
                    break;
                case CIRCLE_SET_TOP_REFRESH:
                    page = 1;
                    refreshing = true;
                    getCircleInfo();
                    break;
                // Does the same view switch as a successful join. setJionData dispatches this
                // event too, so after joining here the switch is applied twice, which changes
                // nothing.
                case JOIN_REFRESH_CIRCLE://通知刷新圈子页面
                    circleState = "1";
                    detailPager.setCircleState(circleState);

                    joinButton.setVisibility(View.GONE);
                    postBar.setVisibility(View.VISIBLE);
                    break;
                // Resets the role to 0 and not -1, so the manage button stays available after
                // quitting.
                case QUIT_REFRESH_CIRCLE:
                    circleState = "0";
                    detailPager.setCircleState(circleState);

                    joinButton.setVisibility(View.VISIBLE);
                    postBar.setVisibility(View.GONE);
                    circleRole = 0;
                    break;
                case MODIFY_CIRCLE_NAME:
                    // The name is trimmed before the length check, so a name made only of spaces
                    // leaves the shown name unchanged.
                    String name = ((String) objects[0]).trim();
                    if (name != null && name.length() > 0) {
                        circleNameText.setText(name);
                    }
                    break;
                case REFRESH_CIRCLE_SUMMARY:
                    // A non-empty description also sets hasSummary, so the next swipe to a later
                    // pager page calls requestCleanSummary.
                    String answerInfo = ((String) objects[0]).trim();
                    if (answerInfo != null && answerInfo.length() > 0) {
                        hasSummary = true;
                        detailPager.setCircleDescri(answerInfo);
                    }
                    break;
                case MODIFY_CIRCLE_ICON:
                    String iconUrl = (String)objects[0];
                    if (!TextUtils.isEmpty(iconUrl)) {
                        // Decodes the new icon from the given path on the current thread. A null
                        // bitmap leaves the old icon in place.
                        Bitmap bitmap = MyBitmapFactoryV2.decodeBitmap(getContext(), iconUrl, 0, -1.0f, -1, -1);
                        if (bitmap != null) {
                            bigIcon.setImageBitmap(bitmap);
                        }
                    }
                    break;
                case MODIFY_CIRCLE_COVER:
                    String coverUrl = (String)objects[0];
                    if (!TextUtils.isEmpty(coverUrl)) {
                        Bitmap bitmap = MyBitmapFactoryV2.decodeBitmap(getContext(), coverUrl, 0, -1.0f, -1, -1);
                        if (bitmap != null) {
                            // The blurred copy fills the action bar background, the sharp original
                            // fills the cover frame, and the mask is made visible over it, as
                            // loadImageInto does for cover URLs.
                            Bitmap blur = BitmapUtil.applyFakeGlass(bitmap, 30, 0x80000000);
                            coverImage.setImageBitmap(blur);
                            coverSharp.setImageBitmap(bitmap);
                            coverMask.setVisibility(VISIBLE);
                        }
                    }
                    break;
                // Changes the cached chatInfo in place, so the manage page opened later receives
                // the new chatType and memberCount.
                case REQ_QUIT_CIRCLE_CHAT:
                    chatInfo.chatType=2;
                    chatInfo.memberCount=1;
                    break;
                case REQ_REMOVE_CIRCLE_CHAT:
                    chatInfo.chatId="";
                    break;
                // Re-reads the pending drafts with replaceDrafts on, so the old draft rows are
                // swapped for the new list.
                case RELEASE_ADD_THREAD_LIST:
                    replaceDrafts = true;
                    getCacheReleaseInfo();
                    break;
            }
        }
    };

    /**
     * Written from getCircleInfo's worker thread with the latest reply, or null when the server
     * call returns null. The icon and name clicks open the info page only while it is non-null.
     */
    CircleInfo.CircleInfoAndList pageInfo = null;

    /**
     * Every constructor ends in initialize, so all views, the adapter chain and the event listener
     * exist once any constructor returns.
     */
    public CircleInfoAndThreadListV140(Context context) {
        super(context);
        initialize(context);
    }

    public CircleInfoAndThreadListV140(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CircleInfoAndThreadListV140(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * The order matters: the MergeAdapter and image loader must exist before initView adds headers
     * to them, and the event listener is registered last so no event arrives before the views it
     * changes exist.
     */
    public void initialize(Context context) {
        this.context = context;

        TongJi.trackEventById(R.integer.圈子首页_圈子主页);

        // Shared dialog shown by getJoinMsg and dismissed when the join reply is posted back. It
        // can be cancelled, which hides it without stopping the request.
        progressDialog = new ProgressDialog(context);
        progressDialog.setIcon(R.drawable.progressbar_anim_dark);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("请稍后.....");

        adapter = new MergeAdapter();
        imageLoader = new ListViewImgLoader();
        imageLoader.setMemoryCacheSize(1024 * 1024);

        initView(context);
        Event.addListener(eventListener);
    }

    /**
     * Views are stacked by the order of the addView calls on this page: the cover frame first and
     * so furthest back, then the main column with the list and the bottom bars, then the action
     * bar, and the release guide last and on top.
     */
    public void initView(Context context) {
        this.setBackgroundColor(0xfff0f0f0);

        // The cover starts 384 scaled dp high. onPull later rebuilds these params with the pull
        // distance added.
        RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(NO_VALUE, Utils.scaleDp(384));
        coverFrame = new FrameLayout(context);
        coverFrame.setLayoutParams(params10);
        this.addView(coverFrame);

        FrameLayout.LayoutParams params11 = new FrameLayout.LayoutParams(NO_VALUE, NO_VALUE);
        coverSharp = new ImageView(context);
        coverSharp.setScaleType(ImageView.ScaleType.CENTER_CROP);//裁剪中心
        coverSharp.setBackgroundColor(0xffe1e1e1);
        coverFrame.addView(coverSharp, params11);

        FrameLayout.LayoutParams params12 = new FrameLayout.LayoutParams(NO_VALUE, NO_VALUE);
        coverMask = new ImageView(context);
        coverMask.setBackgroundColor(0x80000000);
        coverMask.setScaleType(ImageView.ScaleType.CENTER_CROP);//裁剪中心
        coverMask.setVisibility(View.INVISIBLE);
        coverFrame.addView(coverMask, params12);

        // The main column is transparent, as are the list and the detail header, so the cover
        // frame behind them shows through until the header scrolls away.
        RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(NO_VALUE, NO_VALUE);
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setBackgroundColor(0x00ffffff);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(params0);
        this.addView(mainLayout);

        // Weight 1 makes the refresh layout take all the height left over by the join button and
        // post bar below it in the column.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(NO_VALUE, WRAP_SIZE);
        params1.weight = 1;
        refreshLayout = new PullRefreshLayout(context);
        refreshLayout.setSpinnerFinalOffset(48);
        refreshLayout.setLoadColor(0xffffffff);
        mainLayout.addView(refreshLayout, params1);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(NO_VALUE, WRAP_SIZE);
        params2.weight = 1;
        listView = new PullupRefreshListview(context);
        listView.setDividerHeight(0);
        listView.setBackgroundColor(0x00f0f0f0);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);//禁止回弹效果
        refreshLayout.addView(listView, params2);

        // Aligned to the top so the inflated action bar covers the top of the cover and list. It
        // is inflated without a parent, so its layout params are set here by hand.
        RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(NO_VALUE, WRAP_SIZE);
        params8.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        LayoutInflater inflater = LayoutInflater.from(context);
        FrameLayout actionBarLayout = (FrameLayout) inflater.inflate(R.layout.circle_info_and_note_bar_new, null);
        actionBarLayout.setLayoutParams(params8);
        this.addView(actionBarLayout);


        LinearLayout.LayoutParams params13 = new LinearLayout.LayoutParams(NO_VALUE, Utils.scaleDp(98));
        FrameLayout acbarLayout = (FrameLayout) actionBarLayout.findViewById(R.id.note_acbar_new);
        acbarLayout.setLayoutParams(params13);

        // The action bar progress strip repeats listProgress. Every upload update in this class
        // calls both, and the scroll listener decides when the bar's copy is visible.
        actionBarProgress = (CircleProgressBar) actionBarLayout.findViewById(R.id.actionbarprogress);//画圈
        backButton = (ImageView) actionBarLayout.findViewById(R.id.circle_info_back_new);
        memberGuideView = (ImageView) actionBarLayout.findViewById(R.id.circle_info_guide_layout);
        backButton.setOnClickListener(clickListener);
        memberGuideView.setOnClickListener(clickListener);

        addThreadButton = (ImageView) actionBarLayout.findViewById(R.id.circle_add_thread_iv_new);
        addThreadButton.setOnClickListener(clickListener);
        titleText = (TextView) actionBarLayout.findViewById(R.id.circle_info_title_new);//标题
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        coverImage = (ImageView) actionBarLayout.findViewById(R.id.circle_note_bg_new);
        dotsLayout = (LinearLayout) actionBarLayout.findViewById(R.id.dots_layout);//点的布局
        dotsLayout.setVisibility(View.VISIBLE);

        // The MergeAdapter shows its parts in the order they are added: detail header,
        // announcement, upload progress, empty-text row, then the notes adapter, so all fixed rows
        // sit above the thread rows.
        detailHeader = (FrameLayout) inflater.inflate(R.layout.circle_detail_infomation140, null);
        detailHeader.setBackgroundColor(0x00f0f0f0);
        AbsListView.LayoutParams params17 = new AbsListView.LayoutParams(NO_VALUE, WRAP_SIZE);
        detailHeader.setLayoutParams(params17);
        adapter.addView(detailHeader);

        circleNameText = (TextView) detailHeader.findViewById(R.id.circle_detail_circlename);
        detailPager = (CircleDetailViewpager) detailHeader.findViewById(R.id.circle_detail_viewpager);
        creatorText = (TextView) detailHeader.findViewById(R.id.circle_creater);
        iconFrame = (FrameLayout) detailHeader.findViewById(R.id.circle_icon_frame);
        shopIcon = (ImageView) detailHeader.findViewById(R.id.circle_shop_icon);
        bigIcon = (ImageView) detailHeader.findViewById(R.id.circle_big_icon);
        bigIcon.setOnClickListener(clickListener);
        circleNameText.setOnClickListener(clickListener);

        announcementLayout = (RelativeLayout) inflater.inflate(R.layout.announcement_layout, null);
        adapter.addView(announcementLayout);
        // Starts disabled in the adapter. Only the announcement row's click listener opens the
        // announcement dialog.
        adapter.setViewEnabled(announcementLayout, false);
        announcementTitle = (TextView) announcementLayout.findViewById(R.id.announcement_title);
        announcementContent = (TextView) announcementLayout.findViewById(R.id.announcement_content);
        announcementLayout.setOnClickListener(clickListener);

        AbsListView.LayoutParams params18 = new AbsListView.LayoutParams(NO_VALUE, WRAP_SIZE);
        listProgress = new CircleProgressBar(context);
        listProgress.setLayoutParams(params18);
        adapter.addView(listProgress);
        // Enabled by visibleProgress and setFirstInCircleInfo while an upload is shown, and
        // disabled again when the latest draft turns out to be null.
        adapter.setViewEnabled(listProgress, false);

        RelativeLayout defaultLayout = (RelativeLayout) inflater.inflate(R.layout.circle_note_default_tv, null);
        adapter.addView(defaultLayout);
        emptyText = (TextView) defaultLayout.findViewById(R.id.circle_note_default_tv);
        // Padded down 280 scaled dp so the empty-list message sits below the header area.
        // setNoteData and removeItem decide when it is shown.
        emptyText.setPadding(0, Utils.scaleDp(280), 0, 0);
        emptyText.setVisibility(View.GONE);

        // Starts with an empty list. This class changes noteAdapter.circleNotes directly and then
        // calls notifyDataSetChanged, so the adapter must keep using the list it exposes.
        noteAdapter = new CircleNoteAdapter(context, new ArrayList<CircleInfo.CircleNoteInfo>());
        adapter.addAdapter(noteAdapter);
        listView.setAdapter(adapter);

        LinearLayout.LayoutParams params14 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WRAP_SIZE);//占满横向、包裹内容纵向
        // Hidden until setCircleInfo or a quit event shows that the user is not a member. A click
        // sends a join request only while circleState is "0".
        joinButton = new RelativeLayout(context);
        joinButton.setBackgroundColor(0xff96a8d0);
        joinButton.setVisibility(View.GONE);
        mainLayout.addView(joinButton, params14);
        joinButton.setOnClickListener(clickListener);

        RelativeLayout.LayoutParams params15 = new RelativeLayout.LayoutParams(WRAP_SIZE, WRAP_SIZE);
        params15.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ImageView ivImageView = new ImageView(context);
        ivImageView.setImageResource(R.drawable.circle_info_jion_selector);
        joinButton.addView(ivImageView, params15);

        RelativeLayout.LayoutParams params16 = new RelativeLayout.LayoutParams(WRAP_SIZE, WRAP_SIZE);
        params16.addRule(RelativeLayout.CENTER_IN_PARENT);//水平垂直居中
        TextView tvTextView = new TextView(context);
        tvTextView.setText("加入圈子");
        tvTextView.setTextColor(getResources().getColorStateList(R.color.circle_infomation_modify));
        tvTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        joinButton.addView(tvTextView, params16);

        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(NO_VALUE, WRAP_SIZE);
        // The whole bar is one click target that opens the posting page. It stays hidden until the
        // user is known to be a member.
        postBar = new LinearLayout(context);
        postBar.setOrientation(LinearLayout.VERTICAL);
        postBar.setGravity(Gravity.CENTER);
        postBar.setBackgroundColor(0xffffffff);
        postBar.setVisibility(View.GONE);
        postBar.setOnClickListener(clickListener);
        mainLayout.addView(postBar, params5);

        // A one-pixel line in the page background colour separates the post bar from the list
        // above it.
        LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(NO_VALUE, 1);
        View view = new View(context);
        view.setBackgroundColor(0xfff0f0f0);
        postBar.addView(view, params6);

        LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(WRAP_SIZE, WRAP_SIZE);
        postButtonLayout = new LinearLayout(context);
        postButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
        postBar.addView(postButtonLayout, params7);

        LinearLayout.LayoutParams params9 = new LinearLayout.LayoutParams(WRAP_SIZE, WRAP_SIZE);
        params9.gravity = Gravity.CENTER_VERTICAL;//垂直居中
        ImageView iView = new ImageView(context);
        iView.setImageResource(R.drawable.post_page_reply_post_btn_selector);
        postButtonLayout.addView(iView, params9);

        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(WRAP_SIZE, WRAP_SIZE);
        params3.gravity = Gravity.CENTER_VERTICAL;// 垂直居中
        TextView textView = new TextView(context);
        textView.setText("发帖");
        textView.setTextColor(getResources().getColorStateList(R.color.circle_text_color_selector));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        postButtonLayout.addView(textView, params3);
        // Drives the cover parallax and the fading of the title and cover as the header scrolls.
        listView.setCustomOnScrollListener(new MyCustomOnScrollListener());

        // Places the release guide 110 scaled dp above the bottom and 61 from the left edge. It
        // stays hidden until setGuideFromJion or getCircleId shows it.
        RelativeLayout.LayoutParams params66 = new RelativeLayout.LayoutParams(WRAP_SIZE, WRAP_SIZE);
        params66.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params66.bottomMargin = Utils.scaleDp(110);
        params66.leftMargin = Utils.scaleDp(61);
        releaseGuideView = new ImageView(context);
        releaseGuideView.setVisibility(View.GONE);
        releaseGuideView.setImageResource(R.drawable.circle_release_thread_guide);
        releaseGuideView.setOnClickListener(clickListener);
        this.addView(releaseGuideView, params66);
    }

    /**
     * Runs on a new thread. For the current-release and cancel codes with a draft, it first
     * removes that draft from the manager and from the database, so the query below cannot return
     * it. It then reads the pending state-"1" drafts of this circle and posts the last one
     * returned, or null, under the given code. With three drafts returned, the one at index 2 is
     * sent, never the draft passed in.
     */
    private void sendDraftMessage(final int msg, final CircleInfo.DraftsInfo data) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if ((msg == MSG_SET_CURRENT_RELEASE || msg == MSG_SET_CANCEL_THREAD) && data != null) {
                    releasingLocally = true;
                    ThreadReleaseManager.getInstance().removeDraft(data.tag);
                    DraftsDatabaseHelper.deleteDraftsByTag(data.tag, DraftsDatabaseHelper.DEFAULT_DB_DIR);

                    // Cancelling also clears the cancelled draft's list row: removeLocalDrafts is
                    // armed for insertDraftNotes before the draft list is read again.
                    if (msg == MSG_SET_CANCEL_THREAD) {
                        removeLocalDrafts = true;
                        getCacheReleaseInfo();
                    }
                }

                // circleId is read when the thread runs, not when the call was made.
                ArrayList<CircleInfo.DraftsInfo> drafts = DraftsDatabaseHelper.getDraftsByCircleAndState(DraftsDatabaseHelper.DEFAULT_DB_DIR, "" + circleId, "1");
                CircleInfo.DraftsInfo latest = (drafts != null && drafts.size() > 0) ? drafts.get(drafts.size() - 1) : null;

                Message message = new Message();
                message.what = msg;
                message.obj = latest;
                uiHandler.sendMessage(message);
            }
        };

        new Thread(runnable).start();
    }

    /**
     * 装载最新的草稿信息
     *
     * @param data 草稿详细数据
     */
    public void setCurrenReleaseInfo(CircleInfo.DraftsInfo data) {
        // needLoadImage = 1 makes the next progress display reload the thumbnails. A non-zero
        // sendResult shows the finished or failed state and zero shows live progress. A null draft
        // means nothing is pending, so both progress strips are hidden and listProgress is
        // disabled in the adapter.
        if (data != null) {
            data.needLoadImage = 1;
            if (data.sendResult != 0) {
                releaseResult(data);
            } else {
                visibleProgress(data.progress, data);
                actionBarProgress.setVisibility(VISIBLE);
            }
        } else {
            listProgress.setGoneLayout();
            adapter.setViewEnabled(listProgress, false);

            actionBarProgress.setGoneLayout();
            actionBarProgress.setVisibility(GONE);
        }
    }

    /**
     * Reads the pending drafts on a new thread and posts the list as MSG_SET_CACHE_LIST, where
     * insertDraftNotes puts them at the top of the list.
     */
    private void getCacheReleaseInfo() {
        if(cacheDisabled)
            return;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ArrayList<CircleInfo.DraftsInfo> drafts = DraftsDatabaseHelper.getDraftsByCircleAndState(DraftsDatabaseHelper.DEFAULT_DB_DIR, "" + circleId, "1");

                Message message = new Message();
                message.what = MSG_SET_CACHE_LIST;
                message.obj = drafts;
                uiHandler.sendMessage(message);
            }
        };

        new Thread(runnable).start();
    }

    /**
     * Turns each pending draft into a note row. Title, content, remark and images come from the
     * draft, the author nick and icon from Configure, and the counters are set to "0".
     */
    private void insertDraftNotes(ArrayList<CircleInfo.DraftsInfo> drafts){
        if (drafts != null && drafts.size() > 0) {
            List<CircleInfo.CircleNoteInfo> notes = new ArrayList<>();
            for (CircleInfo.DraftsInfo draft : drafts) {
                CircleInfo.CircleNoteInfo note = new CircleInfo.CircleNoteInfo();
                notes.add(note);
                note.circleId = draft.circleId;
                note.title = draft.title;
                note.nickname = Configure.getNick();
                note.userIcon = Configure.getIcon();
                note.sex = "男";
                note.addTime = "2017.02.03";
                note.content = draft.content;
                note.remark = draft.remark;
                note.replyCount = "0";
                note.likeCount = "0";
                note.viewCount = "0";
                note.photoInfo = CirclePageModel.parseImageList(draft.imageData);
            }

            emptyText.setVisibility(View.GONE);
            // With replaceDrafts on, drafts.size() - 1 leading rows are removed before all drafts
            // are added again: with 3 drafts, 2 rows go and 3 come back, a net gain of one row.
            if (replaceDrafts) {
                int removeCount = drafts.size() - 1;
                if (removeCount > 0) {
                    for (int i = 0; i < removeCount; i++) {
                        noteAdapter.circleNotes.remove(0);
                    }
                }
            }

            // After a cancel, drafts.size() + 1 leading rows are removed, covering the old draft
            // rows plus the cancelled one: with 2 drafts left, 3 rows go and 2 come back.
            if (removeLocalDrafts) {
                removeLocalDrafts = false;

                int removeCount = drafts.size() + 1;
                if (removeCount > 0) {
                    for (int i = 0; i < removeCount; i++) {
                        noteAdapter.circleNotes.remove(0);
                    }
                }
            }

            // Adding at index 0 keeps the drafts in query order above every server note.
            noteAdapter.circleNotes.addAll(0, notes);
            noteAdapter.notifyDataSetChanged();
        } else {
            // With no drafts left and a cancel pending, only the cancelled draft's row at the top
            // is removed, and the empty text returns if that was the last row.
            if (removeLocalDrafts && noteAdapter.circleNotes != null && noteAdapter.circleNotes.size() > 0) {
                removeLocalDrafts = false;

                noteAdapter.circleNotes.remove(0);
                noteAdapter.notifyDataSetChanged();

                if (noteAdapter.circleNotes.size() <= 0) {
                    emptyText.setVisibility(View.VISIBLE);
                    listView.clearText();
                }
            }
        }
    }

    /**
     * 显示草稿初始化状态的相关数据
     */
    public void visibleProgress(int progress, CircleInfo.DraftsInfo data) {
        // Does nothing until circleId is positive or when the draft is null. data.circleId must
        // parse as a decimal integer, because Integer.valueOf throws otherwise.
        if (circleId <= 0 || data == null)
            return;

        int id = Integer.valueOf(data.circleId);
        if (id == circleId) {
            // Enabling listProgress in the adapter is what brings the strip into the list while an
            // upload is under way.
            adapter.setViewEnabled(listProgress, true);
            listProgress.showUploadProgress(progress, data.content, data.progressInfo, data.progressDetail);
            actionBarProgress.showUploadProgress(progress, data.content, data.progressInfo, data.progressDetail);

            //首次显示时，装载图片到进度条
            if (data.needLoadImage == 1 && data.posting != 1) {
                String[] PaikUrl = null;

                if (data.photoInfo != null && data.photoInfo.photos != null && data.photoInfo.photos.size() > 0) {
                    // The photo count is shown only when showPhotoCount is positive. Otherwise 0
                    // is passed.
                    listProgress.setShowPhotoNum(data.showPhotoCount > 0 ? data.photoInfo.photos.size() : 0);
                    actionBarProgress.setShowPhotoNum(data.showPhotoCount > 0 ? data.photoInfo.photos.size() : 0);

                    // At most three photo paths are used: 5 photos give 3 paths and 2 photos give
                    // 2.
                    int photoNum = Math.min(3, data.photoInfo.photos.size());
                    PaikUrl = new String[photoNum];
                    for (int i = 0; i < photoNum; i++) {
                        PaikUrl[i] = data.photoInfo.photos.get(i).path;
                    }
                }

                setProgressImage(PaikUrl);
                data.needLoadImage = 0;
            }
        }
    }

    /**
     * Used by the three draft display paths. A null or empty path array shows the default image in
     * both strips instead of thumbnails.
     */
    private void setProgressImage(String[] PaikUrl) {
        if (PaikUrl != null && PaikUrl.length > 0) {
            listProgress.setImageVisi();
            actionBarProgress.setImageVisi();

            listProgress.setProgressImage(PaikUrl);
            actionBarProgress.setProgressImage(PaikUrl);
        } else {
            listProgress.setImageDefault();
            actionBarProgress.setImageDefault();
        }
    }

    public void releaseResult(CircleInfo.DraftsInfo data) {
        // sendResult 0 means the upload is still running, so this path only handles drafts that
        // have finished, and only for this page's circle.
        if (circleId <= 0 || data == null || data.sendResult == 0) {
            return;
        }

        int id = Integer.valueOf(data.circleId);
        if (id == circleId) {
            listProgress.showUploadProgress(data.progress, data.content, data.progressInfo, data.progressDetail);
            actionBarProgress.showUploadProgress(data.progress, data.content, data.progressInfo, data.progressDetail);

            if (data.needLoadImage == 1 && data.posting != 1) {

                String[] PaikUrl = null;

                if (data.photoInfo != null && data.photoInfo.photos != null && data.photoInfo.photos.size() > 0) {
                    listProgress.setShowPhotoNum(data.showPhotoCount > 0 ? data.photoInfo.photos.size() : 0);
                    actionBarProgress.setShowPhotoNum(data.showPhotoCount > 0 ? data.photoInfo.photos.size() : 0);

                    int photoNum = Math.min(3, data.photoInfo.photos.size());
                    PaikUrl = new String[photoNum];
                    for (int i = 0; i < photoNum; i++) {
                        PaikUrl[i] = data.photoInfo.photos.get(i).path;
                    }
                }

                setProgressImage(PaikUrl);
                data.needLoadImage = 0;
            }
            // The error message is applied after the last progress values, so both strips end in
            // the error state.
            listProgress.showUploadError(data.errorMsg);
            actionBarProgress.showUploadError(data.errorMsg);
        }
    }

    private void setFirstInCircleInfo(CircleInfo.DraftsInfo data) {
        // Only drafts flagged showInCircle == 1 and belonging to this circle appear when the page
        // opens. The thumbnails are collected the same way as in visibleProgress, at most three.
        if (data != null && data.showInCircle == 1) {
            int id = Integer.valueOf(data.circleId);
            if (id == circleId) {

                String[] PaikUrl = null;
                if (data.photoInfo != null && data.photoInfo.photos != null && data.photoInfo.photos.size() > 0) {
                    int photoNum = Math.min(3, data.photoInfo.photos.size());
                    PaikUrl = new String[photoNum];
                    for (int i = 0; i < photoNum; i++) {
                        PaikUrl[i] = data.photoInfo.photos.get(i).path;
                    }
                }

                // A non-zero sendResult shows the stopped progress with the draft's error message.
                // Zero shows the same progress with the fixed sending text.
                if (data.sendResult != 0) {
                    adapter.setViewEnabled(listProgress, true);
                    listProgress.showProgressError(data.progress, data.content, data.errorMsg);
                    actionBarProgress.showProgressError(data.progress, data.content, data.errorMsg);
                    if (!progressImageShown) {
                        setProgressImage(PaikUrl);
                        // With the guard above, both this line and the matching line in the else
                        // branch set the flag to true.
                        progressImageShown = !progressImageShown;//让其只执行一次
                    }
                } else {
                    adapter.setViewEnabled(listProgress, true);
                    listProgress.setProgressAndContent(data.progress, data.content, "正在发送");
                    actionBarProgress.setProgressAndContent(data.progress, data.content, "正在发送");
                    if (!progressImageShown) {
                        setProgressImage(PaikUrl);
                        progressImageShown = progressImageShown ? false : true;
                    }
                }
            }
        }
    }

    /**
     * Removes rows whose threadId, turned into a string, equals tag, which must not be null. The
     * empty text is shown when no rows are left.
     */
    public void removeItem(String tag) {
        for (int i = 0; i < noteAdapter.circleNotes.size(); i++) {
            String itemtag = String.valueOf(noteAdapter.circleNotes.get(i).threadId);
            if (tag.equals(itemtag)) {
                noteAdapter.circleNotes.remove(i);
            }
        }
        noteAdapter.notifyDataSetChanged();
        if (noteAdapter.circleNotes != null && noteAdapter.circleNotes.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            listView.clearText();
        }
    }

    /**
     * Fetches one page on a worker thread using the page and circleId current at that moment. The
     * reply is stored in the shared pageInfo field, which the click handler also checks.
     * Exceptions are only printed, and the UI step then uses this request's own reply, or null.
     */
    public void getCircleInfo() {
        Runnable infoRunnable = new Runnable() {
            @Override
            public void run() {
                // Captures page once, so the value sent to the server and the branch chosen after
                // the reply agree even if page changes meanwhile.
                final int requestPage = page;
                CircleInfo.CircleInfoAndList reply = null;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("quan_id", circleId);
                    jsonObject.put("user_id", Configure.getUid());
                    jsonObject.put("page", requestPage);
                    jsonObject.put("page_size", PAGE_SIZE);
                    reply = ServiceUtils.getCircleInfoAndList(jsonObject);
                    // Written from the worker thread. When the server call returns null this
                    // clears pageInfo as well, which disables the icon and name clicks.
                    pageInfo = reply;

                    // Holds the worker for 200 ms before posting the result. The wait is skipped
                    // when an exception ended the try block earlier.
                    Thread.currentThread().sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final CircleInfo.CircleInfoAndList info = reply;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (info != null) {
                            // For page 1, the circle details and chat info are applied first and
                            // the notes follow about 300 ms later through postNoteDataLater. Later
                            // pages append their notes at once.
                            if (requestPage == 1) {
                                chatInfo = info.chatInfo;
                                setCircleInfo(info.circleInfo);//圈子信息
                                postNoteDataLater(info);
                            }else{
                               setNoteData(info);
                            }
                        } else {
                            // A null reply still goes through setNoteData, which ends the loading
                            // states and shows a network message if the list is empty.
                            setNoteData(null);
                        }
                    }
                });
            }
        };

        new Thread(infoRunnable).start();
    }

    /**
     * Waits 300 ms on a new thread, then posts setNoteData with the given reply. An interrupt is
     * only logged and the notes are still posted.
     */
    private void postNoteDataLater(final CircleInfo.CircleInfoAndList Info) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.currentThread().sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setNoteData(Info);
                    }
                });
            }
        };

        new Thread(runnable).start();
    }

    /**
     * true shows both guides under the join key, as for role 1. false shows the release guide
     * under the member key, and the chat guide only when chatInfo has a non-empty chatId. Each
     * guide appears only while Configure.isHelpNeeded reports its key.
     */
    private void setGuideFromJion(boolean showBounce){
        if(showBounce){
            if (Configure.isHelpNeeded(guideKeyJoin)) {
                releaseGuideView.setVisibility(View.VISIBLE);
                memberGuideView.setVisibility(View.VISIBLE);
                CirclePageModel.startBounceAnimation(releaseGuideView);
                CirclePageModel.startBounceAnimationReverse(memberGuideView);
            }
        }else{
            if (Configure.isHelpNeeded(guideKeyMember)) {
                releaseGuideView.setVisibility(View.VISIBLE);
                CirclePageModel.startBounceAnimation(releaseGuideView);
            }

            if (Configure.isHelpNeeded(guideKeyChat) && chatInfo != null && !TextUtils.isEmpty(chatInfo.chatId)) {
                memberGuideView.setImageResource(R.drawable.circle_chat_guidefor_member);
                memberGuideView.setVisibility(View.VISIBLE);
                CirclePageModel.startBounceAnimationReverse(memberGuideView);
            }
        }
    }

    /**
     * Applies the circle details from a page-1 reply. A null argument changes nothing. The owner
     * field must be present, because its nickname is read without a check.
     */
    private void setCircleInfo(CircleInfo.CirclePageInfo infoTag) {
        if (infoTag != null) {
            circleRole = infoTag.role;
            circleNameText.setText(infoTag.name);
            titleText.setText(infoTag.name);
            // The description is trimmed first. An empty or all-space description shows the
            // pager's default view.
            if (!TextUtils.isEmpty(infoTag.summary)) {
                infoTag.summary = infoTag.summary.trim();
                if (infoTag.summary.length() > 0) {
                    detailPager.setCircleDescri(infoTag.summary);
                } else {
                    detailPager.setDescriDefaultView();
                }
            } else {
                detailPager.setDescriDefaultView();
            }

            // summaryState 1 shows the pager's link to the description and sets hasSummary, 0
            // hides the link, and any other value leaves it as it was.
            if (infoTag.summaryState == 1) {
                hasSummary = true;
                detailPager.setGoDescriVisiable();
            } else if (infoTag.summaryState == 0) {
                detailPager.setGoDesicriInvisiable();
            }

            creatorText.setText("圈主：" + infoTag.owner.nickname);
            circleState = infoTag.joinState;//圈子加入状态
            detailPager.setCircleInfo(circleState, infoTag.memberCount, "" + infoTag.threadCount);

            // An empty joinState leaves the join button and post bar as they were. Only "1" counts
            // as joined.
            if (!TextUtils.isEmpty(circleState)) {
                if ("1".equals(circleState)) {
                    joinButton.setVisibility(View.GONE);
                    postBar.setVisibility(View.VISIBLE);

                    // Role 1 sets circleFlag to the join value, so tapping a guide away records
                    // guideKeyJoin.
                    if (circleRole == 1) {
                        circleFlag = "0x0001";
                        setGuideFromJion(true);
                    } else {
                        setGuideFromJion(false);
                    }
                } else {
                    postBar.setVisibility(View.GONE);
                    joinButton.setVisibility(View.VISIBLE);
                }
            }


            // The cover goes through the blur path in loadImageInto. The icon below loads as is.
            loadImageInto(coverImage, infoTag.coverUrl, true);
            if (infoTag.shopFlag == 1) {
                isShopCircle = true;
            } else {
                isShopCircle = false;
            }

            if (isShopCircle) {
                shopIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the space the shop badge takes up inside the
                // header layout.
                shopIcon.setVisibility(View.INVISIBLE);
            }
            loadImageInto(bigIcon, infoTag.iconUrl, false);

            // Rebuilds one dot per pager page, the first one checked and each later one 8 scaled
            // dp to the right of the previous one: a two-page pager gives two dots.
            if (detailPager != null && detailPager.getPageSize() > 0) {
                dotsLayout.removeAllViews();
                dotViews = new ImageView[detailPager.getPageSize()];
                for (int i = 0; i < detailPager.getPageSize(); i++) {
                    ImageView imageView = new ImageView(getContext());

                    LinearLayout.LayoutParams params;
                    if (i == 0) {
                        params = new LinearLayout.LayoutParams(WRAP_SIZE, WRAP_SIZE);
                        imageView.setImageResource(checkDotRes);
                    } else {
                        params = new LinearLayout.LayoutParams(WRAP_SIZE, WRAP_SIZE);
                        params.leftMargin = Utils.scaleDp(8);
                        imageView.setImageResource(uncheckDotRes);
                    }
                    dotsLayout.addView(imageView, params);
                    dotViews[i] = imageView;
                }
            }
        }
    }

    /**
     * Skips empty URLs. The loader key is the target view's hash code, and a result whose tag
     * differs from the requested url is dropped, so an older load cannot overwrite a newer one.
     * For covers the result always goes to the fixed cover views, whatever view was passed in.
     */
    private void loadImageInto(final ImageView imageView, final String url, final boolean isCover) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        imageLoader.loadImage(imageView.hashCode(), url, Utils.scaleDp(500), new DnImg.OnDnImgListener() {
            @Override
            public void onLoaded(String imagetag, String path, Bitmap bmp) {
                if (bmp != null && imagetag.equals(url)) {
                    if (isCover) {
                        Bitmap blur = BitmapUtil.applyFakeGlass(bmp, 30, 0x80000000);

                        coverImage.setImageBitmap(blur);
                        coverSharp.setImageBitmap(bmp);
                        coverMask.setVisibility(VISIBLE);
                    } else {
                        imageView.setImageBitmap(bmp);
                    }
                }

            }

            @Override
            public void onProgress(String tag, int now, int total) {
            }
        });
    }

    private void setNoteData(CircleInfo.CircleInfoAndList data) {
        // Every reply, including a null one, first ends the load-more state, stops the refresh
        // spinner and allows pull-down again, which the load-more listener turned off.
        listView.finishLoading();
        refreshLayout.setRefreshing(false);
        refreshLayout.setNotPullDownRefresh(false);

        // The first reply after a refresh empties the list once, turns load-more back on and arms
        // pendingCacheLoad, so the pending drafts are read after the new page arrives.
        if (refreshing) {
            refreshing = false;
            pendingCacheLoad = true;
            listView.setHasMore(true);
            noteAdapter.circleNotes.clear();
        }

        // Code 10001 ends paging and shows the fixed closed-circle message in place of the list.
        if (data != null && data.code == 10001) {
            listView.setHasMore(false);
            emptyText.setVisibility(View.VISIBLE);
            listView.clearText();
            emptyText.setText("圈子已经关闭");
        } else {
            // page only advances when notes arrive, so an empty or failed reply is retried at the
            // same page number.
            if (data != null && data.notes != null && data.notes.size() > 0) {
                page = page + 1;
                emptyText.setVisibility(View.GONE);
                noteAdapter.circleNotes.addAll(data.notes);
                noteAdapter.notifyDataSetChanged();
                listView.setLoadTexVISI();
                if (data.notes.size() < PAGE_SIZE) {
                    listView.setHasMore(false);
                }

                // Runs only after the first non-empty page that follows a refresh. replaceDrafts
                // is off because the list was just cleared and holds no draft rows.
                if (pendingCacheLoad) {
                    pendingCacheLoad = false;

                    replaceDrafts = false;
                    getCacheReleaseInfo();
                }
            } else {
                listView.setHasMore(false);
                if (noteAdapter.circleNotes == null || noteAdapter.circleNotes.size() <= 0) {
                    emptyText.setVisibility(View.VISIBLE);
                    listView.clearText();

                    // A network message is chosen only for a null reply, and only when the list is
                    // empty. An empty but valid reply keeps the current empty text.
                    if (data == null) {
                        if (Utils.isNetworkAvailable(getContext())) {
                            emptyText.setText("网络不给力");
                        } else {
                            emptyText.setText("网络已断开");
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the progress dialog, sends the join request on a new thread and posts the reply back,
     * where the dialog is closed before setJionData runs. A failure while building the JSON is
     * only logged and the request is still sent.
     */
    public void getJoinMsg() {
        progressDialog.show();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                JSONObject object = new JSONObject();
                String uid = String.valueOf(Configure.getUid());
                try {
                    object.put("user_id", uid);
                    object.put("quan_id", circleId);
                    object.put("access_token", Configure.getToken());


                } catch (Exception e) {
                    e.printStackTrace();
                }

                final CircleInfo.YONSuccessInfo info = ServiceUtils.joinQuan(object);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        setJionData(info);
                    }
                });
            }
        };

        new Thread(runnable).start();
    }

    private void setJionData(CircleInfo.YONSuccessInfo joinMsgInfo) {
        if (joinMsgInfo != null) {
            // Code 0 means success. This page's view switch is done here, and JOIN_REFRESH_CIRCLE
            // is dispatched to every registered listener, this page's own included.
            if (joinMsgInfo.code == 0) {
                DialogUtils.showTips(getContext(), "成功加入圈子", 0, 1);
                circleState = "1";
                detailPager.setCircleState(circleState);
                Event.dispatch(EventId.JOIN_REFRESH_CIRCLE);
                joinButton.setVisibility(View.GONE);
                postBar.setVisibility(View.VISIBLE);

                setGuideFromJion(false);

                // Updates the cached chat details to a member's view: chatType 2, and memberCount
                // 2 when unreadCount is above 2, else 1, so an unreadCount of 5 gives 2.
                if(chatInfo!=null) {
                    chatInfo.chatType = 2;
                    if(chatInfo.unreadCount>2){
                        chatInfo.memberCount=2;
                    }else{
                        chatInfo.memberCount=1;
                    }
                }
            } else {
                // Any other code shows the server's message. A null reply shows a fixed failure
                // tip.
                DialogUtils.showTips(getContext(), joinMsgInfo.msg, 0, 0);
            }
        } else {
            DialogUtils.showTips(getContext(), "加入失败", 0, 0);
        }
    }

    /**
     * 初始化监听器
     */
    public void initListener(Context context) {
        // Called from getCircleId and setParams, after circleId is set, so the listeners below act
        // for the current circle. A note click opens a new page and hands it the clicked note.
        noteAdapter.setClickListener(new CircleNoteAdapter.CircleNoteClickListner() {
            @Override
            public void onNoteClick(CircleInfo.CircleNoteInfo info) {
                IPage page = PageLoader.createPage(1280105, getContext());
                CommunityLayout.main.popupPage(page, true);
                page.callMethod("getNoteParamInfo", info);
            }
        });

        listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
            @Override
            public void onLoadMore() {
                // getCircleInfo reads page when its thread runs. Pull-down stays off until
                // setNoteData ends this load, so a refresh cannot clear the list under a pending
                // page request.
                getCircleInfo();
                listView.startLoading();
                refreshLayout.setNotPullDownRefresh(true);
            }
        });

        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1, and refreshing makes setNoteData clear the old
                // rows only when the reply arrives, so the list stays filled during the request.
                page = 1;
                refreshing = true;
                getCircleInfo();
            }

            @Override
            public void onPull(float  dy) {
                // Grows the cover with the pull: a pull of 40 px makes it scaledDp(384) + 40 px
                // high. The dots are hidden while the pull is positive.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(NO_VALUE, (int)(Utils.scaleDp(384) + dy));
                coverFrame.setLayoutParams(params);

                if (dy > 0.0f) {
                    dotsLayout.setVisibility(GONE);
                } else{
                    dotsLayout.setVisibility(VISIBLE);
                }
            }
        });

        // Both progress strips get the same actions. Retry sends MSG_SET_RELEASE_THREAD with no
        // draft, so the handler resubmits the newest pending draft read back from the database.
        actionBarProgress.setUploadDataClickListenr(new CircleProgressBar.UploadDataClickListenr() {
            @Override
            public void onReRelease() {
                sendDraftMessage(MSG_SET_RELEASE_THREAD, null);
            }

            @Override
            public void onCancel() {
                // Cancel asks for confirmation first. releasingLocally is cleared before the
                // lookup, so setCancleThreadInfo marks the running upload as cancelled before it
                // is deleted.
                DialogUtils.showEnsureDialog(getContext(), "", "确定取消发帖吗？", new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        releasingLocally = false;
                        sendDraftMessage(MSG_SET_CANCEL_THREAD, null);
                    }
                });
            }
        });

        listProgress.setUploadDataClickListenr(new CircleProgressBar.UploadDataClickListenr() {
            @Override
            public void onReRelease() {
                sendDraftMessage(MSG_SET_RELEASE_THREAD, null);
            }

            @Override
            public void onCancel() {
                DialogUtils.showEnsureDialog(getContext(), "", "确定取消发帖吗？", new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        releasingLocally = false;
                        sendDraftMessage(MSG_SET_CANCEL_THREAD, null);
                    }
                });
            }
        });

        // Page 0 uses the lighter mask and later pages the darker one. Leaving page 0 also hides
        // the description link and, while hasSummary is set, asks the server to clear the summary
        // notice. The dot highlight then moves from currentDot to the new position.
        detailPager.setCircleChangeLister(new CircleDetailViewpager.CircleViewPagerChangerListener() {
            @Override
            public void onPageSelected2(int position) {
                if (position == 0) {
                    coverMask.setBackgroundColor(0x80000000);
                } else {
                    coverMask.setBackgroundColor(0xa6000000);
                    detailPager.setGoDesicriInvisiable();
                    if(hasSummary) {
                        requestCleanSummary();
                    }
                }

                if(dotViews != null){
                    dotViews[currentDot].setImageResource(uncheckDotRes);
                    dotViews[position].setImageResource(checkDotRes);
                }
                currentDot = position;
            }

            @Override
            public void onPageScrolled2(int position, float positionOffset, int positionOffsetPixels) {
                // Shrinks and lowers the icon as the pager scrolls: at offset 0.4 the scale is 0.5
                // + 0.5 * 0.6 = 0.8 and the shift is 0.4 * scaledDp(55). Updates are skipped when
                // the offset or the pixel offset is zero.
                if (positionOffset != 0 && positionOffsetPixels != 0) {
                    iconFrame.setScaleX(0.5f + 0.5f * (1 - positionOffset));
                    iconFrame.setScaleY(0.5f + 0.5f * (1 - positionOffset));
                    iconFrame.setTranslationY(Utils.scaleDp(55) * positionOffset);
                }
            }
        });
    }

    private void setReleaseThreadInfo(CircleInfo.DraftsInfo data) {
        // Resets the newest pending draft to a fresh sending state and hands it to
        // CirclePageModel.submitDraft. Both strips show the sending state even when no draft was
        // found.
        if (data != null) {
            data.sendResult = 0;
            data.posting = 1;//正在发帖中
            data.sendFlag = 1;
            data.cancelled = 0;

            CirclePageModel.submitDraft(getContext(), data);
        }

        listProgress.showSending();
        actionBarProgress.showSending();
    }

    /**
     * Cancelling takes two passes through this method. The first arrives with releasingLocally
     * false: the running draft with the same tag is marked cancelled, or the database copy is used
     * if the manager has none, and is sent back through sendDraftMessage. That run deletes it,
     * sets releasingLocally and posts the next pending draft, which arrives here with
     * releasingLocally true and is shown like any current draft.
     */
    private void setCancleThreadInfo(CircleInfo.DraftsInfo data) {
        if (data != null) {
            if (!releasingLocally) {
                CircleInfo.DraftsInfo sendingDraft = ThreadReleaseManager.getInstance().findDraft(data.tag);
                if (sendingDraft != null) {
                    sendingDraft.sendResult = -1;
                    sendingDraft.cancelled = 1;
                    sendingDraft.showInCircle = 0;
                    sendingDraft.sendFlag = 0;
                    sendDraftMessage(MSG_SET_CANCEL_THREAD, sendingDraft);
                } else {
                    sendDraftMessage(MSG_SET_CANCEL_THREAD, data);
                }
            } else {
                data.needLoadImage = 1;
                if (data.sendResult != 0) {
                    releaseResult(data);
                } else {
                    visibleProgress(data.progress, data);
                    actionBarProgress.setVisibility(VISIBLE);
                }
            }
        } else {
            // No pending draft is left, so both progress strips are hidden and listProgress is
            // disabled in the adapter.
            listProgress.setGoneLayout();
            adapter.setViewEnabled(listProgress, false);

            actionBarProgress.setGoneLayout();
            actionBarProgress.setVisibility(GONE);
        }
    }

    /**
     * Sends this circle's id on a new thread. A reply with code 0 clears hasSummary, so later
     * pager swipes stop repeating the request, and any other result leaves it set.
     */
    private void requestCleanSummary() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                JSONObject object = new JSONObject();
                try {
                    object.put("quan_id", circleId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final PageDataInfo.ResultMessageV2 result = ServiceUtils.cleanSummaryCaution(object);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setCleanSummaryCaution(result);
                    }
                });
            }
        };
        new Thread(runnable).start();
    }

    private void setCleanSummaryCaution(PageDataInfo.ResultMessageV2 result) {
        if (result != null && result.code == 0) {
            hasSummary = false;
        }
    }

    /**
     * @param id 圈子ID
     */
    public void getCircleId(int id) {
        // Opens the page without a flag, so circleFlag becomes empty and the join guide is not
        // forced here.
        this.getCircleId(id, "");
    }

    public void getCircleId(int id, String flag) {
        // circleId is set before the draft lookups and listener setup that read it. The flag value
        // "0x0001" also decides which guide key is recorded when a guide is tapped away.
        circleFlag = flag;
        circleId = id;
        replaceDrafts = false;
        getCacheReleaseInfo();

        //=========================== 设置监听器 ================================//
        initListener(getContext());
        // Looks up the newest pending draft so an upload for this circle started elsewhere is
        // shown as soon as the page opens.
        sendDraftMessage(MSG_SET_FIRST_IN_CIRCLE, null);

        if(!TextUtils.isEmpty(flag) && flag.equals("0x0001")) {
            if (Configure.isHelpNeeded(guideKeyJoin)) {
                releaseGuideView.setVisibility(View.VISIBLE);
                memberGuideView.setVisibility(View.VISIBLE);
                CirclePageModel.startBounceAnimation(releaseGuideView);
                CirclePageModel.startBounceAnimationReverse(memberGuideView);
            }
        }
    }


    @Override
    public void setParams(HashMap<String, String> object) {
        // quan_id must be present and numeric, because Integer.valueOf throws
        // NumberFormatException for a missing or non-numeric value. The steps then match
        // getCircleId without a flag, and the base class gets the parameters last.
        int quanId = Integer.valueOf(object.get("quan_id"));
        circleId = quanId;
        replaceDrafts = false;
        getCacheReleaseInfo();

        //=========================== 设置监听器 ================================//
        initListener(getContext());
        sendDraftMessage(MSG_SET_FIRST_IN_CIRCLE, null);
        super.setParams(object);
    }

    /**
     * Shared by every clickable view in the page. The target is found by comparing references, so
     * each branch matches one view built in initView.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view == backButton) {
                CommunityLayout.main.onBack();
            } else if (view == addThreadButton) {
                // The inner check has no braces of its own, so the manage page opens only when the
                // permission check passes, circleId is positive and the role is known, that is 0
                // or more.
                if(ViewOnClickAction.checkPermission(R.integer.圈子_圈子内页_圈子管理按钮))
                if (circleId>0 && circleRole>=0) {
                    IPage circleMe = PageLoader.createPage(1280275, getContext());
                    circleMe.callMethod("getParams", circleId, circleState, circleRole, chatInfo);
                    CommunityLayout.main.popupPage(circleMe, true);
                }
            } else if (view == postBar) {
                if (ViewOnClickAction.checkPermission(R.integer.圈子主页_发帖按钮)) {
                    // Posting is open only to members, shown by circleState "1", and also needs
                    // the permission check to pass.
                    if (!TextUtils.isEmpty(circleState) && "1".equals(circleState)) {
                        IPage postTwo = PageLoader.createPage(1280092, getContext());
                        postTwo.callMethod("setCircleId", circleId);
                        CommunityLayout.main.openPage(postTwo, 1);
                    }
                }
            } else if (view == announcementLayout) {
                // The dialog shows whatever title and body the announcement views hold when it is
                // tapped.
                AnnouncementDialog dialog = new AnnouncementDialog(getContext());
                String title = announcementTitle.getText().toString();
                String content = announcementContent.getText().toString();
                dialog.setTitleAndBody(title, content);
                dialog.show();
            } else if (view == bigIcon || view == circleNameText) {//显示圈子信息页
                // The info page opens only after a fetch has stored a non-null reply in pageInfo.
                if (pageInfo != null) {
                    IPage messageView = PageLoader.createPage(1280266, getContext());
                    messageView.callMethod("getParams", circleId, circleRole, isShopCircle);
                    CommunityLayout.main.popupPage(messageView, true);
                    Utils.hideKeyboardContext(context);
                }
            } else if(view == releaseGuideView) {
                releaseGuideView.setVisibility(View.GONE);
                // When circleFlag holds the join value, from getCircleId or role 1, tapping either
                // guide records the join key. Otherwise the release guide records the member key
                // and the member guide the chat key.
                if(circleFlag.equals("0x0001")) {
                    Configure.addHelpFlag(guideKeyJoin);
                }else{
                    Configure.addHelpFlag(guideKeyMember);
                }
            }else if(view == memberGuideView) {
                memberGuideView.setVisibility(View.GONE);
                if(circleFlag.equals("0x0001")) {
                    Configure.addHelpFlag(guideKeyJoin);
                }else{
                    Configure.addHelpFlag(guideKeyChat);
                }
            }else if (view == joinButton) {
                // Joining is offered only while circleState is exactly "0" and the permission
                // check passes.
                if (!TextUtils.isEmpty(circleState) && "0".equals(circleState)) {
                    if(ViewOnClickAction.checkPermission(R.integer.圈子首页_圈子主页_加入圈子)) {
                        getJoinMsg();
                    }
                }
            }
        }
    };

    /**
     * Makes the cover follow the header row and fades the title bar in as the header scrolls up.
     */
    private class MyCustomOnScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The cover scrolls by the header's offset: a header top of -50 px moves the cover up
            // 50 px.
            if (firstVisibleItem == 0) {
                int scrillY = view.getChildAt(firstVisibleItem).getTop();
                coverFrame.scrollTo(0, -scrillY);
            }

            // Once the header has scrolled out of view the bar is fully opaque, the title and the
            // bar's progress strip show, and the dots are hidden.
            if (firstVisibleItem > 0) {
                titleText.setVisibility(VISIBLE);
                coverImage.setAlpha(1.0f);
                coverImage.setVisibility(VISIBLE);
                actionBarProgress.setVisibility(VISIBLE);
                dotsLayout.setVisibility(View.GONE);
            } else {
                dotsLayout.setVisibility(View.VISIBLE);
                // topView is the header and nextView the row below it. The bar's progress strip
                // appears once that row's top comes within 96 scaled dp of the list top.
                View topView = view.getChildAt(firstVisibleItem);
                View nextView = view.getChildAt(firstVisibleItem + 1);
                if (nextView != null) {
                    if (nextView.getTop() < Utils.scaleDp(96)) {
                        actionBarProgress.setVisibility(VISIBLE);
                    } else {
                        actionBarProgress.setVisibility(GONE);
                    }

                    int offerScrill = -topView.getTop();
                    int topHeight = topView.getHeight();
                    if (offerScrill < topHeight) {
                        titleText.setVisibility(VISIBLE);
                        coverImage.setVisibility(VISIBLE);
                        // Cover and title alpha grow as 1.5 * offset / height, and the mask alpha
                        // falls as height / (offset + height): with a 600 px header scrolled 200
                        // px, the cover and title get 0.5 and the mask 0.75.
                        coverImage.setAlpha(((offerScrill * 1.0f + (offerScrill * 1.0f / 2.0f)) / (topHeight * 1.0f)));
                        titleText.setAlpha(((offerScrill * 1.0f + (offerScrill * 1.0f / 2.0f)) / (topHeight * 1.0f)));
                        coverMask.setAlpha(((topHeight * 1.0f) / (offerScrill * 1.0f + topHeight * 1.0f)));

                        // The dots fade out once the header has moved 10 px or more.
                        if (offerScrill >= 10) {
                            dotsLayout.setAlpha(0);
                        } else {
                            dotsLayout.setAlpha(1);
                        }
                    } else {
                        // The header is scrolled its full height while still the first row, so the
                        // bar is shown fully and the mask is made fully transparent.
                        coverImage.setAlpha(1.0f);
                        titleText.setVisibility(VISIBLE);
                        coverImage.setVisibility(VISIBLE);
                        coverMask.setAlpha(0.0f);
                    }
                }

            }

        }
    }

    @Override
    public void onPause() {
        // Pauses and resumes image loading with the page's lifecycle.
        if(imageLoader != null) {
            imageLoader.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if(imageLoader != null) {
            imageLoader.resume();
        }
        super.onResume();
    }

    /**
     * Frees the note adapter and image loader and unregisters the event listener. pageClosed is
     * set before the queue is cleared, so posts from worker threads that finish later are dropped
     * by dispatchMessage rather than touching released views.
     */
    @Override
    public void onClose() {
        if(noteAdapter != null) {
            noteAdapter.destroy();
        }

        if(imageLoader != null) {
            imageLoader.close();
        }

        if(eventListener != null) {
            Event.removeListener(eventListener);
        }

        pageClosed = true;
        uiHandler.removeCallbacksAndMessages(null);
        super.onClose();
    }
}
