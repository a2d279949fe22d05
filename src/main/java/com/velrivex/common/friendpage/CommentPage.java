/*
 * Shows one opus with its comments in a paged list underneath, plus a bottom bar for writing a
 * text comment, sending an emoji comment or replying to a chosen comment. The constructors build
 * the whole view tree in code and then wire the listeners. setData, setData1, setData2 and
 * setParams start loading through loadPage, and its background task fills the header and appends
 * comment pages to a merge adapter whose rows are the header, the comment-count row and then the
 * comments. Posting a comment, deleting a comment and deleting the opus each run as an AsyncTask
 * whose onPostExecute updates commentList, opusInfo and the shown count on the UI thread.
 * Listeners, size callbacks and tasks share commentingOnOpus, replyTarget, emojiPanelOpen and
 * initialLoad, which decide where the next comment goes and how the first page is shown.
 */
package com.velrivex.common.friendpage;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.BottomDialogPage;
import com.velrivex.ctrls.BottomPopuWindow;
import com.velrivex.ctrls.CustomAlertDialog;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.CustomImageButton;
import com.velrivex.ctrls.CustomManageMemberDialog;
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
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Page holding the opus detail and its comment thread; the BasePage lifecycle hooks overridden
 * near the end manage the keyboard, the video in the header and image memory.
 */
public class CommentPage extends BasePage{
    private int matchParent = ViewGroup.LayoutParams.MATCH_PARENT;
    private int wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Backing list shared with commentAdapter. Server pages are appended at the end and comments
     * posted here are inserted at index 0. Because the header and count rows come first in the
     * merge adapter, comment index i appears as main-list row i + 2.
     */
    private List<PageDataInfo.CmtInfo> commentList = new ArrayList<>();
    /**
     * One loader shared by the detail view, the smiley panel and the avatar; onClose releases
     * everything it holds.
     */
    private ListViewImgLoader imageLoader = new ListViewImgLoader();

    //UI控件
    private LinearLayout contentLayout;
    private RelativeLayout titleBar;
    private TextView titleText;
    private ImageView backButton;
    ImageView moreButton;
    private ImageView homeButton;
    private MergeAdapter mergeAdapter;
    private PullupRefreshListview mainListView;
    private ListView commentListView;
    LinearLayout.LayoutParams layoutParams;
    private LinearLayout headerLayout;
    LinearLayout footerLayout;
    private LinearLayout listContainer;
    private LinearLayout avatarLayout;
    private ImageView avatarView;
    private CommentListAdapter commentAdapter;
    private TextView divider;
    private LinearLayout inputBar;
    private EditText commentInput;  //输入框
    private CustomImageButton sendButton;   //发送按钮
    private ImageView emojiButton;  //表情按钮
    private OpusDetailMissDefaultView missDefaultView;
    /**
     * Size of commentList after the last non-empty page; while it is still 0, onLoadMore ignores
     * pull-up requests.
     */
    private int loadedCommentCount = 0;
    private OpusDetailShowViewV2 detailView;

    private LinearLayout emojiPanel;    //表情面板
    private SmileyView1 smileyView; //表情的容器
    private ImageView emojiDivider;
    private LinearLayout countHeader, countLayout;
    private TextView commentCountText;
    /**
     * Counter for the cmtType of locally created comments; it is pre-incremented, so the first
     * comment posted here gets 101, the next 102, and so on.
     */
    private int tempCommentId = 100;

    private String opusId;
    /**
     * True sends the next comment to the opus itself; false sends it as a reply to replyTarget. It
     * goes back to true when the keyboard closes (see listContainer.onSizeChanged) or after an
     * emoji reply is sent.
     */
    private boolean commentingOnOpus = true;  //当前评论的是秀，而不是回复评论
    /**
     * Set after a successful post; back navigation then dispatches REFRESH_AFTER_CMT with
     * opusInfo.
     */
    private boolean hasNewComment = false;
    /**
     * Height of listContainer recorded on its first size change, taken as the keyboard-closed
     * baseline.
     */
    private int initialHeight = 0;  //初始界面高度
    /**
     * True while the emoji panel is shown or about to be shown, so that the height changes it
     * causes are not read as the keyboard closing.
     */
    private boolean emojiPanelOpen = false; //emoji面板是否弹出
    /**
     * Stays true until the first page result is handled; gates one-time work such as filling the
     * header, focusing the input and showing the reply hint.
     */
    private boolean initialLoad = true;
    /**
     * Next comment page to request; starts at 1 and goes up by one after each page that returns
     * comments.
     */
    private int pageIndex = 1;
    /**
     * Comment being replied to; set by tapping a comment or by setData1, and read when
     * commentingOnOpus is false.
     */
    private PageDataInfo.CmtInfo replyTarget;
    private PageDataInfo.OpusInfo opusInfo = null;
    /**
     * Comments posted from this page, kept so that their server copies can be dropped from later
     * pages by cmtId.
     */
    private List<PageDataInfo.CmtInfo> localComments = new ArrayList<>();
    /**
     * Login state taken at construction; loadPage hides the avatar when false, and onResume
     * compares it with the current state.
     */
    private boolean loggedIn = true;
    private TranslateAnimation slideAnimation;
    /**
     * When false, the first page of comments scrolls the list so the count row sits at the top.
     */
    private boolean skipCommentScroll = true;
    private List<String> imageUrls = new ArrayList<>();
    private boolean openingImage = false;
    /**
     * Comment whose long-press menu is open; the menu actions read it.
     */
    private PageDataInfo.CmtInfo longPressedComment;
    /**
     * Row highlighted by the long press; its background is reset when the menu closes or an action
     * finishes.
     */
    private CommentListItem selectedItemView;
    /**
     * Comment captured when a delete is confirmed; DeleteCommentTask looks for it in commentList
     * when the request returns.
     */
    private PageDataInfo.CmtInfo deletingComment;
    /**
     * Reused DEL key-down event that the smiley panel's delete key sends to the input.
     */
    private final KeyEvent deleteKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);


    /**
     * Every constructor runs loadPids, so the view tree and listeners exist as soon as the page is
     * constructed.
     */
    public CommentPage(Context context) {
        super(context);
        loadPids(context);
    }

    public CommentPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPids(context);
    }

    public CommentPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadPids(context);
    }

    /**
     * Loads page 1 and also focuses the input and shows the keyboard once the first page arrives.
     */
    public void setData(String opusId) {
        setData(opusId, true);
    }

    /**
     * Reads the opus id from the params. When a sender user id is present, the page opens in reply
     * mode for that comment through setData1; otherwise it loads without focusing the input.
     */
    @Override
    public void setParams(HashMap<String, String> params) {
        super.setParams(params);
        opusId = params.get("");//秀id
        if (params.containsKey("send_user_id")) {
            String cmdid = params.get("");//评论id
            String cmsendUserId = params.get("send_user_id");//用户id
            String user_name = params.get("user_name");
            setData1(opusId, cmsendUserId, user_name, cmdid);
        } else {
            setData(opusId, false);
        }
    }

    /**
     * The flag is stored before loading starts, because GetDataTesk reads it only when the first
     * page returns.
     */
    public void setData(String opusId, boolean baa) {
        focusInputOnLoad = baa;
        setData2(opusId);
    }

    /**
     * Loads page 1 and leaves focusInputOnLoad unchanged.
     */
    public void setData2(String opusId) {
        this.opusId = opusId;
        loadPage(opusId, 1);
    }

    private boolean focusInputOnLoad = true;

    /**
     * true makes the first page jump to the comment section; it must be called before the first
     * page returns to have any effect.
     */
    public void isToCommentLayout(boolean baa) {
        skipCommentScroll = !baa;
    }

    /**
     * Builds a reply target from the given ids and name. When the first page arrives, GetDataTesk
     * sees the non-null replyTarget, shows its name as the hint and switches to reply mode.
     */
    public void setData1(String opusId, String cmsendUserId, String user_name, String cmdid) {
        this.opusId = opusId;
        replyTarget = new PageDataInfo.CmtInfo();
        replyTarget.artId = opusId;
        replyTarget.userId = cmsendUserId;
        replyTarget.nickName = user_name;
        replyTarget.cmtId = cmdid;
        loadPage(opusId, 1);
    }


    /**
     * createViews must run before bindListeners, setupSmileyPanel and setupHomeButton, because
     * those three dereference the views it creates.
     */
    private void loadPids(Context context) {
        loggedIn = Configure.isLoggedIn();
        //统计，点击进详情页面
        TongJi.trackEventById(R.integer.好朋友_详情页);
        setBackgroundColor(Color.WHITE);
        createViews(context);
        bindListeners(context);
        CommunityLayout.instance.recordPage(1280010003);

        setupSmileyPanel();
        setupHomeButton(context);

    }

    /**
     * The click handler is attached only when Community.appType is not 1; it clears popups and
     * then runs CommunityLayout's back action.
     */
    private void setupHomeButton(Context context) {
        if(Community.appType != 1)
        {
            homeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    //点击屏上首页按钮
                    CircleShenCeStat.trackEventRes(R.string.秀_秀详情页面_点击回到APP首页);
                    CommunityLayout.instance.clearPopups();
                    CommunityLayout.instance.onBack();
                }
            });
        }
    }

    /**
     * contentLayout stacks, from top to bottom, the title bar, the weighted list area, a divider,
     * the input bar and the emoji panel, and the error view is laid over the page below the title.
     * The main list shows the merge adapter rows in order: header (0), count row (1), comments (2
     * and on).
     */
    private void createViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        //内容区
        {
            contentLayout = new LinearLayout(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(matchParent, matchParent);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setLayoutParams(params);
            //adapter容器
            mergeAdapter = new MergeAdapter();
        }
        //标题栏
        {
            titleBar = new RelativeLayout(context);
            // Title bar height comes from the shared dimen resource, so it matches other custom
            // title bars.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(matchParent, (int) getResources().getDimension(R.dimen.custom_titlebar_height));
            titleBar.setBackgroundColor(0xffffffff);
            titleBar.setLayoutParams(params);

            titleText = new TextView(context);
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(matchParent, wrapContent);
            titleText.setText("");
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            titleText.setTextColor(0xff666666);
            textParams.addRule(RelativeLayout.CENTER_VERTICAL);
            titleText.setGravity(Gravity.CENTER);
            titleBar.addView(titleText, textParams);

            backButton = new ImageView(context);
            RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
            btnParams.addRule(RelativeLayout.CENTER_VERTICAL);
            backButton.setImageResource(R.drawable.framework_back_normal);
            backButton.setOnTouchListener(Utils.getPressedEffectListener());
            titleBar.addView(backButton, btnParams);

            moreButton = new ImageView(context);
            RelativeLayout.LayoutParams btnParams2 = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
            btnParams2.rightMargin = Utils.getRealPixel(2);
            btnParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            moreButton.setImageResource(R.drawable.func_btn_img_selector2);
            titleBar.addView(moreButton, btnParams2);

            homeButton = new ImageView(context);
            RelativeLayout.LayoutParams btnParams3 = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
            btnParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            btnParams3.addRule(RelativeLayout.CENTER_VERTICAL);
            homeButton.setImageResource(R.drawable.framework_home_icon);

            Utils.applySkinColorFilter(context, homeButton);
            homeButton.setOnTouchListener(Utils.getPressedEffectListener());
            homeButton.setVisibility(View.GONE);
            titleBar.addView(homeButton, btnParams3);

            contentLayout.addView(titleBar);

        }

        headerLayout = new LinearLayout(context);
        headerLayout.setPadding(0, 0, 0, 0);

        //秀详情页面
        {
            detailView = new OpusDetailShowViewV2(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(matchParent, wrapContent);
            detailView.setViewPadding();

            // Called by the detail view when its comment count changes: a positive count is
            // formatted into the count row, and 0 or less hides it.
            detailView.setOnRefreshCommentCount(new OpusDetailShowViewV2.OnRefreshCommentCount() {
                @Override
                public void onCountChanged(int num) {
                    if (num > 0) {
                        commentCountText.setText(Utils.formatString(getContext(), R.string.opus_details_commtent, new Object[]{num}));
                        commentCountText.setVisibility(View.VISIBLE);
                    } else {
                        commentCountText.setVisibility(View.GONE);
                    }
                }
            });
            headerLayout.addView(detailView, params);
            // The header is the first merge adapter row, registered as disabled.
            mergeAdapter.addView(headerLayout);
            mergeAdapter.setViewEnabled(headerLayout, false);
        }

        countHeader = new LinearLayout(context);
        countHeader.setOrientation(LinearLayout.HORIZONTAL);
        countHeader.setBackgroundColor(Color.WHITE);

        // countLayout gets a 28 px left margin and a 14 px bottom margin inside the count row.
        countLayout = new LinearLayout(context);
        layoutParams = new LinearLayout.LayoutParams(matchParent, matchParent);
        layoutParams.leftMargin = Utils.getRealPixel(28);
        layoutParams.bottomMargin = Utils.getRealPixel(14);
        countLayout.setOrientation(LinearLayout.HORIZONTAL);
        countLayout.setBackgroundColor(Color.WHITE);
        countLayout.setLayoutParams(layoutParams);

        layoutParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        layoutParams.topMargin = Utils.getRealPixel(8);
        layoutParams.bottomMargin = Utils.getRealPixel(16);

        commentCountText = new TextView(context);
        commentCountText.setVisibility(View.GONE);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        commentCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        commentCountText.setTextColor(0xff000000);
        commentCountText.getPaint().setFakeBoldText(true);
        countLayout.addView(commentCountText, layoutParams);
        countHeader.addView(countLayout);

        // Second merge adapter row; it is enabled only once comments exist (see GetDataTesk and
        // ReqCommentOpusTask).
        mergeAdapter.addView(countHeader);
        mergeAdapter.setViewEnabled(countHeader, false);

        //评论列表
        {
            commentListView = new ListView(context);

            new RelativeLayout.LayoutParams(matchParent, matchParent);
            commentListView.setDivider(null);
            commentListView.setBackgroundColor(0xfff0f0f0);

            // The adapter reads commentList directly, so every change to that list is followed by
            // notifyDataSetChanged.
            commentAdapter = new CommentListAdapter(context, commentList);
            commentListView.setAdapter(commentAdapter);
            // Added after the header and count rows, which is the source of the +2 offset between
            // comment index and list row.
            mergeAdapter.addAdapter(commentAdapter);
        }
        //编辑区
        {
            //listContainer的上面部分，listview是它的子块
            listContainer = new LinearLayout(context) {
                /**
                 * 键盘收起和弹出的时候会改变视图高度*/
                @Override
                protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                    super.onSizeChanged(w, h, oldw, oldh);
                    //记录初始布局的高度
                    if (initialHeight == 0) {
                        // Example: the first layout reports h = 1600 and records it. The keyboard
                        // opens and h drops to 900; when it closes, h goes back to 1600, which is
                        // above oldh and equal to initialHeight, and that counts as the keyboard
                        // closing.
                        initialHeight = h;
                    }

                    if (h > oldh && h == initialHeight) {
                        //emoji面板弹出引起的高度变化不处理
                        if (emojiPanelOpen) {
                            // The emoji panel can bring the height back to the baseline as well;
                            // while it is flagged open, reply mode is kept.
                            return;
                        }
                        //软键盘收起的时候
                        commentingOnOpus = true;
                        uiHandler.sendEmptyMessage(2);
                    }

                    Log.i("", "onSizeChanged: w:" + w + "" + h + "" + oldw + "" + oldh);

                }

            };
            // Zero height with weight 1 gives the list whatever is left above the input bar and
            // emoji panel, so it shrinks when either grows or the keyboard opens.
            layoutParams = new LinearLayout.LayoutParams(matchParent, 0);
            layoutParams.weight = 1;
            listContainer.setBackgroundColor(0xffffffff);
            listContainer.setOrientation(LinearLayout.VERTICAL);
            listContainer.setLayoutParams(layoutParams);


            mainListView = new PullupRefreshListview(context);
            layoutParams = new LinearLayout.LayoutParams(matchParent, matchParent);
            // The pull-up list shows the merge adapter; its pull-up callback is wired in
            // bindListeners.
            mainListView.setAdapter(mergeAdapter);
            mainListView.setDivider(null);
            mainListView.setFooterViewBgk(Color.WHITE);
            listContainer.addView(mainListView, layoutParams);
            contentLayout.addView(listContainer);

        }


        {
            //分隔线
            divider = new TextView(context);
            // The divider starts hidden; only its 1 px height and colour are set here.
            divider.setVisibility(View.GONE);
            layoutParams = new LinearLayout.LayoutParams(matchParent, 1);
            divider.setBackgroundColor(0xffcccccc);
            contentLayout.addView(divider, layoutParams);
        }
        //编辑条
        {
            inputBar = new LinearLayout(context);
            layoutParams = new LinearLayout.LayoutParams(matchParent, wrapContent);
            inputBar.setGravity(Gravity.CENTER);
            inputBar.setBackgroundColor(0xfffafafa);
            inputBar.setOrientation(LinearLayout.HORIZONTAL);
            inputBar.setLayoutParams(layoutParams);
            contentLayout.addView(inputBar);

            avatarLayout = new LinearLayout(context);
            // The avatar column is 99 real pixels high with bottom gravity, so it stays level with
            // the bottom of a multi-line input.
            layoutParams = new LinearLayout.LayoutParams(wrapContent, Utils.getRealPixel(99));
            layoutParams.gravity = Gravity.BOTTOM;
            avatarLayout.setGravity(Gravity.BOTTOM);
            avatarLayout.setOrientation(LinearLayout.HORIZONTAL);

            inputBar.addView(avatarLayout, layoutParams);

            avatarView = new ImageView(context);
            layoutParams = new LinearLayout.LayoutParams(Utils.getRealPixel(70), Utils.getRealPixel(70));
            layoutParams.leftMargin = Utils.getRealPixel(28);
            avatarView.setImageResource(R.drawable.avatar_icon_default_bg);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            avatarLayout.addView(avatarView, layoutParams);
        }
        //输入框
        {
            // Inflated from a layout; up to 4 visible lines, then the input scrolls.
            commentInput = (EditText) inflater.inflate(R.layout.custom_edittext, null);
            commentInput.setHint("");
            commentInput.setMaxLines(4);
            commentInput.setPadding(Utils.getRealPixel(20), Utils.getRealPixel(30), 0, Utils.getRealPixel(30));

            // On focus gain only two stat events are sent; focus itself is not changed.
            commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    //评论框点击评论
                    if(b)
                    {
                        TongJi.trackEventById(R.integer.秀详情_点击评论输入框);
                        CircleShenCeStat.trackEventRes(R.string.秀_秀详情页面_点击评论输入框);
                    }
                }
            });
            // Zero width with weight 1 lets the input fill the space between the avatar and the
            // right-hand buttons.
            layoutParams = new LinearLayout.LayoutParams(0, wrapContent);
            layoutParams.weight = 1;
            layoutParams.gravity = Gravity.CENTER;
            inputBar.addView(commentInput, layoutParams);
        }
        //输入条右侧按钮条
        {
            inputActionLayout = new LinearLayout(context);
            layoutParams = new LinearLayout.LayoutParams(wrapContent, Utils.getRealPixel(99));
            layoutParams.gravity = Gravity.BOTTOM;
            inputActionLayout.setGravity(Gravity.BOTTOM);
            inputActionLayout.setOrientation(LinearLayout.HORIZONTAL);

            inputBar.addView(inputActionLayout, layoutParams);
            //emoji button
            {
                emojiButton = new ImageView(context);
                layoutParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
                layoutParams.gravity = Gravity.CENTER;
                emojiButton.setImageResource(R.drawable.framework_emoji_icon_normal);
                emojiButton.setOnTouchListener(Utils.getPressedEffectListener());
                inputActionLayout.addView(emojiButton, layoutParams);
            }

            //发送
            {
                // The send button starts at half alpha; the TextWatcher in bindListeners sets full
                // alpha while the input has text.
                sendButton = new CustomImageButton(context);
                layoutParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
                layoutParams.rightMargin = Utils.getRealPixel(20);
                layoutParams.leftMargin = Utils.getRealPixel(10);
                sendButton.setAlpha(0.5f);
                sendButton.setGravity(Gravity.CENTER);
                sendButton.setText("");
                sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                sendButton.setTextColor(Color.WHITE);
                sendButton.setBackgroundResource(R.drawable.chatpage_send_btn_normal);
                sendButton.setOnTouchListener(Utils.getPressedEffectListener());
                inputActionLayout.addView(sendButton, layoutParams);
            }


        }
        //表情控件
        {
            // Starts GONE and sits below the input bar in contentLayout, so showing it pushes the
            // input bar and list up.
            emojiPanel = new LinearLayout(context);
            emojiPanel.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(matchParent, wrapContent);
            params.topMargin = 5;

            emojiPanel.setOrientation(LinearLayout.VERTICAL);
            emojiPanel.setLayoutParams(params);
            contentLayout.addView(emojiPanel);
            //表情的分隔线
            {
                emojiDivider = new ImageView(context);
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(matchParent, Utils.getRealPixel(1));
                emojiDivider.setBackgroundColor(0xffe5e5e5);
                emojiPanel.addView(emojiDivider, dividerParams);
            }
            //表情内容
            {
                smileyView = new SmileyView1(context);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(matchParent, matchParent);
                emojiPanel.addView(smileyView, params2);
            }

        }
        addView(contentLayout);

        //错误提示
        {
            // Full-page error view, shown when a detail request returns an error code; the 96 px
            // top margin leaves the title bar visible.
            missDefaultView = new OpusDetailMissDefaultView(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(matchParent, matchParent);
            params.topMargin = Utils.getRealPixel(96);
            missDefaultView.setVisibility(View.GONE);
            addView(missDefaultView, params);
        }

        Utils.initEditText(commentInput);

        // Runs last, after every view it recolours exists.
        updateTheme();
    }

    private LinearLayout inputActionLayout;

    /**
     * The skin color filter is applied to the back and home icons first; when the custom title
     * style is on, the title bar background, text and icon colors are replaced.
     */
    private void updateTheme() {
        Utils.applySkinColorFilter(getContext(), backButton);
        Utils.applySkinColorFilter(getContext(), homeButton);

        if (Utils.isCustomTitleStyle()) {
            //title背景
            titleBar.setBackgroundColor(Utils.getTitleBarColor());
            //title文字
            titleText.setTextColor(Utils.getTitleTextColor());
            //右上角更多按钮
            Utils.applyTitleIconColor(getContext(), moreButton);
            //返回按钮
            Utils.applyTitleIconColor(getContext(), backButton);
            //回首页按钮
            Utils.applyTitleIconColor(getContext(), homeButton);
        }
    }

    int scrollState;

    /**
     * Attaches every click, touch, scroll and text listener to the views from createViews.
     */
    private void bindListeners(Context context) {
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ViewOnClickAction.checkPermission(R.integer.秀详情_点击更多))
                {
                    // Without opusInfo the detail has not loaded yet, so no menu is built.
                    if(opusInfo == null)
                    {
                        return;
                    }
                    //秀右上角的更多
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击更多,R.string.页面_秀_秀详情页面);
                    final BottomDialogPage menuPage = new BottomDialogPage(getContext());

                    // The report option appears only when the opus belongs to someone other than
                    // the current user.
                    if (opusInfo != null && !Configure.getUid().equals(opusInfo.userId)) {
                        menuPage.addCustomBtn("" , true, new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CommunityLayout.instance.closePopupPage(menuPage);
                                if (ViewOnClickAction.checkPermission(R.integer.用户秀_举报)) {
                                    if (opusInfo != null) {
                                        //举报
                                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击举报,R.string.页面_秀_秀详情页面);
                                        // Opens page 1280188 and loads the complaint web URL built
                                        // for this opus id.
                                        IPage reportArticle = PageLoader.createPage(1280188, getContext());
                                        CommunityLayout.instance.openPage(reportArticle, true);
                                        reportArticle.callMethod("loadUrl", ReqData.buildWebUrl("article_complain", opusInfo.opusId), "");
                                    }
                                }
                            }
                        });
                    }
                    // The delete option appears only for the current user's own opus; it asks for
                    // confirmation before DeleteOpusTask runs with the user id and opus id.
                    if (Configure.getUid().equals(opusInfo.userId)) {
                        menuPage.addCustomBtn("" , true, new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CommunityLayout.instance.closePopupPage(menuPage);
                                final CustomManageMemberDialog dlg = new CustomManageMemberDialog(getContext());
                                dlg.setAltConfirmStyle(true);
                                dlg.setMessage("", "");
                                dlg.setConfirmButton(getContext().getString(R.string.ensure), new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击删除,R.string.页面_秀_秀详情页面);
                                        DeleteOpusTask deleteTask = new DeleteOpusTask();
                                        deleteTask.execute(Configure.getUid(), opusInfo.opusId);
                                    }
                                });
                                dlg.setCancelButton(getContext().getString(R.string.cancel), new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                                dlg.show();
                            }
                        });
                    }
                    // The menu is shown after all options are added; with neither branch taken it
                    // would be empty.
                    CommunityLayout.instance.showPopupWith(menuPage, false, false);
                }
            }
        });
        // Idle scroll can resume the header video, and scrolling can pause it, both through
        // checkVideoPlayback.
        mainListView.setCustomOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                switch (scrollState) {
                    //滑动结束会调用
                    case SCROLL_STATE_IDLE:
                        checkVideoPlayback(absListView, true);
                        break;
                    //滑动中会调用
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                checkVideoPlayback(absListView, false);
            }
        });
        mainListView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
            @Override
            public void onLoadMore() {
                // Pull-up loading waits until at least one comment has loaded; it then requests
                // pageIndex, which the task advances on success.
                if (loadedCommentCount != 0) {
                    initialLoad = false;
                    loadPage(opusId, pageIndex);
                    mainListView.startLoading();
                }
            }
        });

        // The keyboard shows a send action key.
        commentInput.setImeOptions(EditorInfo.IME_ACTION_SEND);

        detailView.cmtIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the comment icon in the header opens the keyboard for the input.
                Utils.showInput(commentInput);
            }
        });
        detailView.setOnZanClickListener(new OnZanClickListener() {
            @Override
            public void onZanChanged(Object data, int status) {
                if (status == 1) {
                    opusInfo.city = String.valueOf(Integer.parseInt(opusInfo.city) + 1) ;
                } else {
                    opusInfo.city = String.valueOf(Integer.parseInt(opusInfo.city) - 1);
                }
                opusInfo.likeCount = status;
            }
        });
        // Any touch on the list hides the keyboard. If the emoji panel was open it is closed and
        // the touch is consumed, so the first tap only dismisses the panel and does not scroll.
        mainListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean consume = false;
                Utils.hideInput(getContext());
                if (emojiPanel.getVisibility() == View.VISIBLE) {
                    emojiPanelOpen = false;
                    emojiButton.clearColorFilter();
                    emojiButton.setImageResource(R.drawable.framework_emoji_icon_normal);
                    emojiPanel.setVisibility(View.GONE);
                    consume = true;
                }
                return consume;
            }
        });
        detailView.setOnImageClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // An image tap marks openingImage and slides the title bar up.
                openingImage = true;
                slideTitleBarUp();
            }
        });
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the permission check fails, the input is simply cleared.
                if (ViewOnClickAction.checkPermission(R.integer.秀详情_点击发送评论)) {
                    CircleShenCeStat.trackClick(R.string.秀_秀详情页面_点击发送评论,R.string.页面_秀_秀详情页面);
                    Utils.hideInput(CommunityLayout.appContext);
                    // Empty is checked after trimming, but the 1000-character limit counts the
                    // untrimmed text; for example, 995 letters plus 10 spaces are rejected.
                    String content = commentInput.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        commentInput.setText("");
                        DialogUtils.showTips(getContext(), "", 0, 0);
                    } else if (commentInput.getText().length() > 1000)//超出字数限制
                    {
                        commentInput.setText("");
                        DialogUtils.showTips(getContext(), "字数超过限制", 0, 0);
                    } else {
                        //类型1是文字，2是emoji
                        if (commentingOnOpus) {
                            ReqCommentOpusTask task = new ReqCommentOpusTask(opusId, content, "1", null);
                            task.execute();
                        } else {
                            // Replying to one's own comment stops here, before the count is
                            // changed or the input cleared, so the typed text stays.
                            if (Configure.getUid().equals(replyTarget.userId)) {
                                DialogUtils.showTips(getContext(), "不能回复自己", 0, 0);
                                return;
                            }
                            ReqCommentOpusTask task = new ReqCommentOpusTask(opusId, content, "1", replyTarget);
                            task.execute();
                        }
                        // The count goes up by one before the server answers; ReqCommentOpusTask
                        // calls updateCommentCount(false) to undo it if the request fails.
                        detailView.updateCommentCount(true);
                        commentInput.setText("");
                        emojiPanel.setVisibility(View.GONE);
                        emojiButton.clearColorFilter();
                        emojiButton.setImageResource(R.drawable.framework_emoji_icon_normal);
                    }
                } else {
                    commentInput.setText("");
                }
            }
        });
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is set to true before the page is closed; onBack sets the same tag.
                CommentPage.this.setTag(true);
                Utils.hideInput(CommunityLayout.appContext);
                CommunityLayout.instance.closePopupPage(CommentPage.this);
                CircleShenCeStat.trackEventRes(R.string.秀_秀详情页面_点击返回);
                // The list that opened this page is told to refresh only when a comment was posted
                // here.
                if (hasNewComment) {
                    Event.dispatch(EventId.REFRESH_AFTER_CMT, opusInfo);
                }
            }
        });
        emojiButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ViewOnClickAction.checkPermission(R.integer.秀详情_点击发送评论)) {
                    CircleShenCeStat.trackEventRes(R.string.秀_秀详情页面_点击添加emoji);

                    // When the panel is open it is closed, and the keyboard comes back after 150
                    // ms.
                    if (emojiPanelOpen) {
                        emojiPanel.setVisibility(View.GONE);
                        emojiButton.clearColorFilter();
                        emojiButton.setImageResource(R.drawable.framework_emoji_icon_normal);
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Utils.showInput(commentInput);
                            }
                        }, 150);
                    } else {
                        //弹出的时候同时将软键盘关闭显示emoji面板
                        Utils.hideInput(CommunityLayout.appContext);
                        commentInput.requestFocus();
                        emojiPanelOpen = true;
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Utils.applySkinColorFilter(getContext(), emojiButton);
                                emojiButton.setImageResource(R.drawable.chat_page_emoji_selected_btn_normal);
                                emojiPanel.setVisibility(View.VISIBLE);

                            }
                        }, 200);
                    }
                }
            }
        });
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //控制发送按钮的透明度
                if (commentInput.getText().length() > 0) {
                    sendButton.setAlpha(1f);

                } else {
                    sendButton.setAlpha(0.5f);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Choosing an item here sends the emoji code straight away as a type "2" comment, without
        // touching the input text, then closes the panel.
        smileyView.setOnItemChooseListener(new OnSmileyItemChooseListener() {
            @Override
            public void onEmojiChosen(EmojiInfo emoji) {
                emojiButton.clearColorFilter();
                emojiButton.setImageResource(R.drawable.framework_emoji_icon_normal);
                emojiPanel.setVisibility(View.GONE);
                emojiPanelOpen = false;
                if (commentingOnOpus) {
                    ReqCommentOpusTask task = new ReqCommentOpusTask(opusId, emoji.code, "2", null);
                    task.execute();
                } else {
                    // Self-reply is refused before any request, and the page stays in reply mode.
                    if (Configure.getUid().equals(replyTarget.userId)) {
                        DialogUtils.showTips(getContext(), "不能回复自己", 0, 0);
                        return;
                    }
                    ReqCommentOpusTask task = new ReqCommentOpusTask(opusId, emoji.code, "2", replyTarget);
                    task.execute();
                }
                detailView.updateCommentCount(true);
                commentInput.setText("");
                // After an emoji is sent the page goes back to commenting on the opus, and message
                // 2 clears the reply hint.
                commentingOnOpus = true;
                uiHandler.sendEmptyMessage(2);
            }

            @Override
            public void onDeleteClick() {

            }
        });

        // Inline mode inserts the emoji as a parsed span of size 34 at the cursor. The flag is set
        // again so the size change that follows does not reset reply mode.
        smileyView.setOnEmojiChooseListener(new OnSmileyItemChooseListener() {
            @Override
            public void onEmojiChosen(EmojiInfo emoji) {
                emojiPanelOpen = true;
                int index = commentInput.getSelectionStart();
                Editable info = commentInput.getText();
                SmileyParser parser = new SmileyParser(CommentPage.this.getContext());
                info.insert(index, parser.parseSmiley(emoji.code, 34));
            }

            @Override
            public void onDeleteClick() {
                String contentStr = commentInput.getText().toString();
                // The delete key only acts on a non-empty input; key code 67 is KEYCODE_DEL, so
                // the input removes what is before the cursor, the same as a keyboard backspace.
                if (contentStr != null && contentStr.length() > 0) {
                    commentInput.onKeyDown(67, deleteKeyEvent);
                }
            }
        });
        commentInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the input hides the emoji panel and resets its icon, because the
                // keyboard takes its place.
                if (ViewOnClickAction.checkPermission(R.integer.秀详情_点击发送评论)) {
                    emojiPanel.setVisibility(View.GONE);
                    emojiButton.clearColorFilter();
                    emojiButton.setImageResource(R.drawable.framework_emoji_icon_normal);

                }
            }
        });
        detailView.setOnOpusBtnClick(new OnSomethingClickListener() {
            @Override
            public void onItemClick(View view, Object... params) {
                // The opus button in the header just closes this page.
                CommunityLayout.instance.closePopupPage(CommentPage.this);
            }
        });
        commentAdapter.setOnContentClickListener(new CommentListAdapter.OnContentClick() {
            @Override
            public void onContentClick(View view, PageDataInfo.CmtInfo info, int pos) {
                CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论内容,R.string.页面_秀_秀详情页面);

                // Tapping a comment makes it the reply target, shows its name as the hint (message
                // 1), switches to reply mode and shows the keyboard.
                final int position = pos;

                replyTarget = info;
                uiHandler.sendEmptyMessage(1);
                commentingOnOpus = false;
                showSoftKeyBoard(commentInput, true);
                emojiButton.clearColorFilter();
                emojiButton.setImageResource(R.drawable.framework_emoji_icon_normal);
                emojiPanel.setVisibility(View.GONE);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After 200 ms, once the keyboard has opened, the list scrolls to the
                        // tapped comment: comment index 3 is main-list row 5, because the header
                        // and count rows come first.
                        mainListView.smoothScrollToPosition(position + 2);
                    }
                }, 200);
            }
        });
        commentAdapter.setOnContentLongClickListener(new CommentListAdapter.OnContendLongClickListener() {
            @Override
            public void onContentLongClick(View view, PageDataInfo.CmtInfo info) {
                // A long press highlights the row and keeps both the view and the comment for the
                // menu actions.
                selectedItemView = (CommentListItem) view;
                commentAdapter.setContentBg(selectedItemView, true);
                longPressedComment = info;
                showCommentMenu(info);
            }
        });
    }

    /**
     * 列表滚动时检查视频播放状态
     *
     * @param absListView
     * @param scrollStop  滚动是否已停止
     */
    private void checkVideoPlayback(AbsListView absListView, boolean scrollStop) {
        // Nothing happens unless the scrollState field equals SCROLL_STATE_IDLE.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            return;
        }
        try {
            View appView = absListView.getChildAt(0);
            if (appView instanceof LinearLayout) {
                // Threshold is two thirds of the first visible row's height. Example: a 900 px row
                // gives 600; when the scroll stops with top at -500 (≥ -600) the video plays, and
                // while scrolling with top at -700 (< -600) it pauses.
                float half = appView.getHeight() * 0.6666667f;
                if (scrollStop) {
                    if (appView.getTop() >= -half) {
                        detailView.getVideoView().play();
                    }
                } else {
                    if (appView.getTop() < -half) {
                        detailView.getVideoView().pause();
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Message codes handled by uiHandler: 1 and 2 set and clear the reply hint; 10, 4 and 6 reset
     * the highlighted row, with 4 and 6 also showing a toast.
     */
    private final int SHOW_COMMENT_INPUT_HINT = 1;
    private final int HIDE_COMMENT_INPUC_HINT = 2;
    private final int SET_CONTENT_BG_NORMAL = 10;
    private final int SHOW_MSG_TOAST = 4;
    private final int SHOW_REPLY_TOAST = 6;
    /**
     * Runs on the looper of the thread that builds the page; the delayed Runnables above run there
     * too.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == SHOW_COMMENT_INPUT_HINT) {
                //昵称超过9个字符时截断
                if (replyTarget.nickName.length() > 9) {
                    String nickName = replyTarget.nickName.substring(0, 9);
                    commentInput.setHint("" + nickName + "");
                } else {
                    commentInput.setHint("" + replyTarget.nickName + ":");
                }

            }
            if (msg.what == HIDE_COMMENT_INPUC_HINT) {
                commentInput.setHint("");
            }
            // 10 only resets the highlighted row; 4 first toasts the String in msg.obj.
            if (msg.what == SET_CONTENT_BG_NORMAL) {
                commentAdapter.setContentBg(selectedItemView, false);
            } else if (msg.what == SHOW_MSG_TOAST) {
                Toast.makeText(getContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                commentAdapter.setContentBg(selectedItemView, false);
            } else if (msg.what == SHOW_REPLY_TOAST) {
                String reply_toast = "";
                Toast.makeText(getContext(), reply_toast, Toast.LENGTH_SHORT).show();
                commentAdapter.setContentBg(selectedItemView, false);
            }
        }
    };

    /**
     * Builds the tab data for the smiley panel. Tab 0 carries only an icon and no emojis. Every
     * later category is split into two pages: the first 8 items go to the first page and the rest
     * to the second, so 20 items become 8 and 12, and 5 items leave the second page empty.
     */
    private void setupSmileyPanel() {
        PageDataInfo.SmileyInfo info = new PageDataInfo.SmileyInfo();
        info.smileys = new ArrayList<>();
        SmileyParser emojiSourse = new SmileyParser(getContext());
        //0
        PageDataInfo.SmileyDatas emojiDatas = new PageDataInfo.SmileyDatas();
        emojiDatas.smileyType = R.drawable.chat_page_emoji_choose_btn;
        info.smileys.add(emojiDatas);
        //1 2
        PageDataInfo.SmileyDatas faceDatas1 = new PageDataInfo.SmileyDatas();
        PageDataInfo.SmileyDatas faceDatas2 = new PageDataInfo.SmileyDatas();
        List<EmojiInfo> emojis= emojiSourse.getFdSmileys();
        faceDatas1.smileyType = R.drawable.comment_page_fd_choose_btn;
        faceDatas2.smileyType = R.drawable.comment_page_fd_choose_btn;
        for (int i = 0; i < emojis.size(); i++) {
            if (i < 8) {
                faceDatas1.emojis.add(emojis.get(i));
            } else {
                faceDatas2.emojis.add(emojis.get(i));
            }
        }
        info.smileys.add(faceDatas1);
        info.smileys.add(faceDatas2);
        //3 4
        PageDataInfo.SmileyDatas catDatas1 = new PageDataInfo.SmileyDatas();
        PageDataInfo.SmileyDatas catDatas2 = new PageDataInfo.SmileyDatas();
        List<EmojiInfo> catInfos = emojiSourse.getCatSmileys();
        catDatas1.smileyType = R.drawable.comment_page_cat_choose_btn;
        catDatas2.smileyType = R.drawable.comment_page_cat_choose_btn;
        for (int i = 0; i < catInfos.size(); i++) {
            if (i < 8) {
                catDatas1.emojis.add(catInfos.get(i));
            } else {
                catDatas2.emojis.add(catInfos.get(i));
            }
        }
        info.smileys.add(catDatas1);
        info.smileys.add(catDatas2);
        //5,6
        PageDataInfo.SmileyDatas bmDatas1 = new PageDataInfo.SmileyDatas();
        PageDataInfo.SmileyDatas bmDatas2 = new PageDataInfo.SmileyDatas();
        List<EmojiInfo> bmInfo = emojiSourse.getBmSmileys();
        for (int i = 0; i < bmInfo.size(); i++) {
            if ("".equals(bmInfo.get(i).code)) {
                bmInfo.remove(i);
            }
        }
        bmDatas1.smileyType = R.drawable.comment_page_bm_choose_btn;
        bmDatas2.smileyType = R.drawable.comment_page_bm_choose_btn;
        for (int i = 0; i < bmInfo.size(); i++) {
            if (i < 8) {
                bmDatas1.emojis.add(bmInfo.get(i));
            } else {
                bmDatas2.emojis.add(bmInfo.get(i));
            }
        }
        info.smileys.add(bmDatas1);
        info.smileys.add(bmDatas2);
        //7,8
        PageDataInfo.SmileyDatas qtDatas1 = new PageDataInfo.SmileyDatas();
        PageDataInfo.SmileyDatas qtDatas2 = new PageDataInfo.SmileyDatas();
        List<EmojiInfo> qtInfo = emojiSourse.getQtSmileys();
        qtDatas1.smileyType = R.drawable.comment_page_qt_choose_btn;
        qtDatas2.smileyType = R.drawable.comment_page_qt_choose_btn;
        for (int i = 0; i < qtInfo.size(); i++) {
            if (i < 8) {
                qtDatas1.emojis.add(qtInfo.get(i));
            } else {
                qtDatas2.emojis.add(qtInfo.get(i));
            }
        }
        info.smileys.add(qtDatas1);
        info.smileys.add(qtDatas2);
        //9,10
        PageDataInfo.SmileyDatas qrDatas1 = new PageDataInfo.SmileyDatas();
        PageDataInfo.SmileyDatas qrDatas2 = new PageDataInfo.SmileyDatas();
        List<EmojiInfo> qrInfo = emojiSourse.getQrSmileys();
        qrDatas1.smileyType = R.drawable.comment_page_qr_choose_btn;
        qrDatas2.smileyType = R.drawable.comment_page_qr_choose_btn;
        for (int i = 0; i < qrInfo.size(); i++) {
            if (i < 8) {
                qrDatas1.emojis.add(qrInfo.get(i));
            } else {
                qrDatas2.emojis.add(qrInfo.get(i));
            }
        }
        info.smileys.add(qrDatas1);
        info.smileys.add(qrDatas2);
        //11,12
        PageDataInfo.SmileyDatas rbDatas1 = new PageDataInfo.SmileyDatas();
        PageDataInfo.SmileyDatas rbDatas2 = new PageDataInfo.SmileyDatas();
        List<EmojiInfo> rbInfo = emojiSourse.getRbSmileys();

        rbDatas1.smileyType = R.drawable.comment_page_rb_choose_btn;
        rbDatas2.smileyType = R.drawable.comment_page_rb_choose_btn;

        for (int i = 0; i < rbInfo.size(); i++) {
            if (i < 8) {
                rbDatas1.emojis.add(rbInfo.get(i));
            } else {
                rbDatas2.emojis.add(rbInfo.get(i));
            }
        }
        info.smileys.add(rbDatas1);
        info.smileys.add(rbDatas2);
        //13,14
        PageDataInfo.SmileyDatas rd2Datas1 = new PageDataInfo.SmileyDatas();
        PageDataInfo.SmileyDatas rd2Datas2 = new PageDataInfo.SmileyDatas();
        List<EmojiInfo> rd2Info = emojiSourse.getRen2Smileys();
        rd2Datas1.smileyType = R.drawable.comment_page_ren2_choose_btn;
        rd2Datas2.smileyType = R.drawable.comment_page_ren2_choose_btn;
        for (int i = 0; i < rd2Info.size(); i++) {
            if (i < 8) {
                rd2Datas1.emojis.add(rd2Info.get(i));
            } else {
                rd2Datas2.emojis.add(rd2Info.get(i));
            }
        }
        info.smileys.add(rd2Datas1);
        info.smileys.add(rd2Datas2);
        //15,16
        List<EmojiInfo> rd1Info = emojiSourse.getRen1Smileys();
        PageDataInfo.SmileyDatas rd1Datas1 = new PageDataInfo.SmileyDatas();
        rd1Datas1.smileyType = R.drawable.comment_page_ren1_choose_btn;
        PageDataInfo.SmileyDatas rd1Datas2 = new PageDataInfo.SmileyDatas();
        rd1Datas2.smileyType = R.drawable.comment_page_ren1_choose_btn;
        for (int i = 0; i < rd1Info.size(); i++) {
            if (i < 8) {
                rd1Datas1.emojis.add(rd1Info.get(i));
            } else {
                rd1Datas2.emojis.add(rd1Info.get(i));
            }
        }
        info.smileys.add(rd1Datas1);
        info.smileys.add(rd1Datas2);
        //17,18
        PageDataInfo.SmileyDatas ndDatas1 = new PageDataInfo.SmileyDatas();
        PageDataInfo.SmileyDatas ndDatas2 = new PageDataInfo.SmileyDatas();
        List<EmojiInfo> ndInfo = emojiSourse.getNdSmileys();
        ndDatas1.smileyType = R.drawable.comment_page_nd_choose_btn;
        ndDatas2.smileyType = R.drawable.comment_page_nd_choose_btn;
        for (int i = 0; i < ndInfo.size(); i++) {
            if (i < 8) {
                ndDatas1.emojis.add(ndInfo.get(i));
            } else {
                ndDatas2.emojis.add(ndInfo.get(i));
            }
        }
        info.smileys.add(ndDatas1);
        info.smileys.add(ndDatas2);
        //19,20
        PageDataInfo.SmileyDatas pzDatas1 = new PageDataInfo.SmileyDatas();
        PageDataInfo.SmileyDatas pzDatas2 = new PageDataInfo.SmileyDatas();
        List<EmojiInfo> pzInfo = emojiSourse.getPzSmileys();
        pzDatas1.smileyType = R.drawable.comment_page_pz_choose_btn;
        pzDatas2.smileyType = R.drawable.comment_page_pz_choose_btn;
        for (int i = 0; i < pzInfo.size(); i++) {
            if (i < 8) {
                pzDatas1.emojis.add(pzInfo.get(i));
            } else {
                pzDatas2.emojis.add(pzInfo.get(i));
            }
        }
        info.smileys.add(pzDatas1);
        info.smileys.add(pzDatas2);
        //21,22
        PageDataInfo.SmileyDatas tmDatas1 = new PageDataInfo.SmileyDatas();
        PageDataInfo.SmileyDatas tmDatas2 = new PageDataInfo.SmileyDatas();
        // This category comes as an array and is copied into a list so the same split loop can
        // run.
        EmojiInfo[] tmInfo = emojiSourse.getTmSmileys();

        List<EmojiInfo> tmList = new ArrayList();
        for (int i = 0; i < tmInfo.length; i++) {
            tmList.add(tmInfo[i]);
        }
        tmDatas1.smileyType = R.drawable.comment_page_tm_choose_btn;
        tmDatas2.smileyType = R.drawable.comment_page_tm_choose_btn;
        for (int i = 0; i < tmList.size(); i++) {
            if (i < 8) {
                tmDatas1.emojis.add(tmList.get(i));
            } else {
                tmDatas2.emojis.add(tmList.get(i));
            }
        }
        info.smileys.add(tmDatas1);
        info.smileys.add(tmDatas2);
        //23,24
        PageDataInfo.SmileyDatas xmDatas1 = new PageDataInfo.SmileyDatas();
        PageDataInfo.SmileyDatas xmDatas2 = new PageDataInfo.SmileyDatas();
        List<EmojiInfo> xmInfo = emojiSourse.getXmSmileys();
        xmDatas1.smileyType = R.drawable.comment_page_xm_choose_btn;
        xmDatas2.smileyType = R.drawable.comment_page_xm_choose_btn;
        for (int i = 0; i < xmInfo.size(); i++) {
            if (i < 8) {
                xmDatas1.emojis.add(xmInfo.get(i));
            } else {
                xmDatas2.emojis.add(xmInfo.get(i));
            }
        }
        info.smileys.add(xmDatas1);
        info.smileys.add(xmDatas2);
        // All tabs are handed to the panel together, with the shared image loader.
        smileyView.setData(info, imageLoader);

    }

    /**
     * Menu for a long-pressed comment. Each action closes the menu and resets the row highlight; a
     * null comment shows nothing.
     */
    private void showCommentMenu(PageDataInfo.CmtInfo comment) {
        if (comment != null) {
            final BottomPopuWindow dialog = new BottomPopuWindow(getContext());
            // Report is offered only for comments written by another user; it opens page 1280188
            // with the complaint URL for the comment id.
            if (!comment.userId.equals(Configure.getUid())) {
                dialog.addButton("", false,
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                commentAdapter.setContentBg(selectedItemView, false);
                                if (ViewOnClickAction.checkPermission(R.string.用户秀_举报)) {
                                    //举报
                                    IPage reportPage = PageLoader.createPage(1280188,
                                            getContext());
                                    CommunityLayout.instance.openPage(reportPage, true);
                                    reportPage.callMethod("loadUrl", ReqData.buildWebUrl(
                                            "article_comm_complain", longPressedComment.cmtId)
                                    );
                                }
                            }
                        });

            }
            // Delete is offered only when the comment's uiControl text is "1".
            if (comment.uiControl != null && "1".equals(comment.uiControl.ctlText)) {
                dialog.addButton("", true,
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                if (selectedItemView != null) {
                                    commentAdapter.setContentBg(selectedItemView, false);
                                }
                                final CustomAlertDialog dlg = new CustomAlertDialog(getContext(),
                                        null);
                                dlg.setBoldMessage(false);
                                dlg.setMessage("", "是否要删除此内容?");
                                dlg.setConfirmMode(true);
                                dlg.setEnsureButton("", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The comment is captured at confirm time, and the request
                                        // carries the user id, comment id and opus id.
                                        deletingComment = longPressedComment;
                                        DeleteCommentTask task = new DeleteCommentTask();
                                        task.execute(Configure.getUid(), longPressedComment.cmtId, opusInfo.opusId);
                                    }
                                });
                                dlg.setCancelButton("", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dlg.dismiss();
                                    }
                                });
                                dlg.show();
                            }
                        }
                );
            }
            // Copy is offered only for comments whose cmtExtra is not "2", the code used for emoji
            // comments when sending.
            if (!"2".equals(longPressedComment.cmtExtra)) {
                dialog.addButton("", false,
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                ClipboardManager clipboardManager = (ClipboardManager) getContext()
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                if ("2".equals(longPressedComment.cmtExtra)) {
                                    ReqCommentOpusTask task = new ReqCommentOpusTask(opusId, longPressedComment.content, "2", null);
                                    task.execute();
                                } else {
                                    // Empty content is not copied, so the clipboard keeps what it
                                    // had.
                                    if (!TextUtils.isEmpty(longPressedComment.content)) {
                                        clipboardManager.setText(longPressedComment.content);
                                    }
                                }
                                // The highlight reset goes through uiHandler as message 10.
                                uiHandler.sendEmptyMessage(SET_CONTENT_BG_NORMAL);
                            }
                        });
            }
            // Closing the menu in any way removes the highlight.
            dialog.setOnDialogDismissListener(new BottomPopuWindow.OnDialogDismissListener() {
                @Override
                public void onDialogDismiss() {
                    commentAdapter.setContentBg(selectedItemView, false);
                }
            });
            dialog.show(this);
        }
    }

    private void removeCommentItem(View contentView, final int position) {
        animateCollapse(contentView, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                DeleteCommentTask task = new DeleteCommentTask();
                task.execute(Configure.getUid(), longPressedComment.cmtId, longPressedComment.artId);
            }
        });
    }

    /**
     * Collapses the view's height to zero over 200 ms and then hides it. Example: a 120 px row at
     * interpolated time 0.25 is 120 - 30 = 90 px; at 1 the view becomes GONE.
     */
    private void animateCollapse(final View view, Animation.AnimationListener listener) {
        final int initialHeight = view.getMeasuredHeight();
        Animation anim = new Animation() {
            @Override
            public boolean willChangeBounds() {
                return true;
            }

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }
        };
        if (listener != null) {
            anim.setAnimationListener(listener);
        }
        anim.setDuration(200);
        view.startAnimation(anim);
    }


    /**
     * toggleSoftInput flips the keyboard, so it opens when hidden and hides when shown; the given
     * EditText then takes focus.
     */
    public void showSoftKeyBoard(EditText editText, boolean isHint) {
        InputMethodManager imm = (InputMethodManager) commentInput.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // 显示或者隐藏输入法
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        editText.requestFocus();
    }

    /**
     * 获取详情页面
     */
    class GetOpusDetailTask extends AsyncTask<String, Integer, PageDataInfo.OpusInfo> {
        @Override
        protected PageDataInfo.OpusInfo doInBackground(String... strings) {
            return ReqData.fetchOpusInfo(strings[0], strings[1]);
        }

        @Override
        protected void onPostExecute(PageDataInfo.OpusInfo data) {
            super.onPostExecute(data);
            if (data != null) {
                // A non-zero errorCode shows the error view and a tip carrying the requestId text.
                if (data.errorCode != 0) {
                    missDefaultView.setVisibility(View.VISIBLE);
                    DialogUtils.showTips(getContext(), data.requestId, 0, 0);
                } else {
                    if (data.uiControl != null && "1".equals(data.uiControl.ctlText)) {

                    }
                    if (data.comments != null) {
                        // Comments inside the detail are dropped; opusInfo.comments is later
                        // filled only by comments posted here.
                        data.comments.clear();
                    }

                    opusInfo = data;

                    detailView.setData(data, imageLoader);
                }
            }
        }
    }

    /**
     * 获取评论列表
     */
    class GetCommentListTask extends AsyncTask<String, Integer, List<PageDataInfo.CmtInfo>> {
        @Override
        protected List<PageDataInfo.CmtInfo> doInBackground(String... strings) {
            return ReqData.fetchCommentList(strings[0], strings[1], strings[2]);
        }

        @Override
        protected void onPostExecute(List<PageDataInfo.CmtInfo> data) {
            mainListView.finishLoading();
            if (data != null && data.size() > 0) {
                pageIndex++;
                commentList.addAll(data);
                loadedCommentCount = commentList.size();
                commentAdapter.notifyDataSetChanged();

                if (initialLoad) {
                    initialLoad = false;
                    // On the first page, on API 21 and up, unless skipCommentScroll is set, the
                    // list jumps so row 1 (the count row) is at the top.
                    if (mainListView.getChildCount() >= 1 && !skipCommentScroll && Build.VERSION.SDK_INT >= 21) {
                        mainListView.setSelectionFromTop(1, 0);
                    }
                    // A reply target given before loading switches to reply mode, shows its name
                    // as the hint and opens the keyboard.
                    if (replyTarget != null) {
                        uiHandler.sendEmptyMessage(SHOW_COMMENT_INPUT_HINT);
                        commentingOnOpus = false;
                        commentInput.requestFocus();
                        Utils.showInput(commentInput);
                        emojiButton.setImageResource(R.drawable.framework_emoji_icon_normal);
                    }
                }

                super.onPostExecute(data);
            } else {
                if (initialLoad) {
                    initialLoad = false;
                    mergeAdapter.setViewEnabled(countHeader, false);
                }
                mainListView.setHasMore(false);
            }
        }
    }

    /**
     * 评论秀
     */
    class ReqCommentOpusTask extends AsyncTask<String, Integer, PageDataInfo.CreateCmtResult> {
        private String targetOpusId;
        private String commentContent;
        private String commentType;
        private PageDataInfo.CmtInfo replyCmt;

        public ReqCommentOpusTask(String opusId, String content, String type, PageDataInfo.CmtInfo reply) {
            this.targetOpusId = opusId;
            this.commentContent = content;
            this.commentType = type;
            this.replyCmt = reply;
        }


        @Override
        protected void onPreExecute() {
            // Send stays disabled while the request runs and is enabled again in onPostExecute on
            // every outcome.
            sendButton.setClickable(false);
            super.onPreExecute();
        }

        @Override
        protected PageDataInfo.CreateCmtResult doInBackground(String... strings) {
            return ReqData.createComment(Configure.getUid(), targetOpusId, commentContent, commentType, replyCmt);
        }

        @Override
        protected void onPostExecute(PageDataInfo.CreateCmtResult data) {
            sendButton.setClickable(true);
            // With no result, or a non-zero code below, the optimistic count increase from the
            // send handler is undone.
            if (data == null) {
                DialogUtils.showTips(getContext(), "", 0, 0);
                detailView.updateCommentCount(false);
            } else {
                //统计，评论
                TongJi.trackEventById(R.integer.好朋友_详情页_评论);
                if (data.code != 0) {
                    detailView.updateCommentCount(false);
                    DialogUtils.showTips(getContext(), data.message, 0, 0);
                } else {
                    DialogUtils.showTips(getContext(), data.message, 0, 1);
                    // A comment now exists, so the count row is enabled. initialLoad is cleared so
                    // that later page loads filter out this comment.
                    mergeAdapter.setViewEnabled(countHeader, true);
                    initialLoad = false;
                    hasNewComment = true;
                    commentInput.setText("");
                    PageDataInfo.CmtInfo cmtInfo = new PageDataInfo.CmtInfo();
                    cmtInfo.artId = opusId;
                    //为当前要转换的item设置一个类型
                    cmtInfo.cmtType = ++tempCommentId;
                    //评论id
                    cmtInfo.cmtId = data.cmtId;
                    //评论时间
                    cmtInfo.cmtTime = "刚刚";
                    //评论内容
                    cmtInfo.content = commentContent;
                    //评论头像
                    cmtInfo.icon = Configure.getIcon();
                    //评论昵称
                    cmtInfo.nickName = Configure.getNick();
                    // the name as a post's comment lines on Meet read it (OpusArticleView)
                    cmtInfo.nickname = cmtInfo.nickName;
                    // cmtExtra keeps the request type, which lets the long-press menu tell emoji
                    // comments from text.
                    cmtInfo.cmtExtra = commentType;

                    cmtInfo.userId = Configure.getUid();

                    cmtInfo.replyCount = Integer.parseInt(Configure.getUserLevel());
                    cmtInfo.uiControl = new PageDataInfo.UiCtl();
                    cmtInfo.uiControl.ctlText = "";
                    cmtInfo.uiControl.ctlId = "";
                    cmtInfo.likeCount = data.cmtStatus;
                    // Replies carry the target's id and name for the adapter.
                    if (replyCmt != null) {
                        cmtInfo.replyTo = new PageDataInfo.ReplyCmtInfo();
                        cmtInfo.replyTo.cmtId = replyCmt.cmtId;
                        cmtInfo.replyTo.nickName = replyCmt.nickName;
                    }

                    // The new comment is recorded for duplicate filtering and shown at the top of
                    // the list. opusInfo.comments gets it at index 0, or a new list is created
                    // when it had none.
                    localComments.add(cmtInfo);
                    commentList.add(0, cmtInfo);
                    commentAdapter.notifyDataSetChanged();
                    if (opusInfo != null && opusInfo.comments != null) {
                        opusInfo.comments.add(0, cmtInfo);
                    } else if (opusInfo != null) {
                        opusInfo.comments = new ArrayList<>();
                        opusInfo.comments.add(cmtInfo);
                    }
                    try {
                        // Scrolls to row 1, the count row, directly above the new first comment.
                        mainListView.smoothScrollToPosition(1);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    super.onPostExecute(data);

                }
            }
        }
    }

    /**
     * Deletes a comment from the user id, comment id and opus id passed to execute. On success it
     * removes deletingComment from the list.
     */
    class DeleteCommentTask extends AsyncTask<String, Integer, PageDataInfo.ResultMessage> {
        @Override
        protected PageDataInfo.ResultMessage doInBackground(String... strings) {
            return ReqData.deleteComment(strings[0], strings[1], strings[2]);
        }

        @Override
        protected void onPostExecute(PageDataInfo.ResultMessage data) {
            if (data == null) {
                DialogUtils.showTips(getContext(), "", 0, 0);
            } else {
                if (data.errorCode != 0) {
                    DialogUtils.showTips(getContext(), data.requestId, 0, 0);
                } else {
                    DialogUtils.showTips(getContext(), data.requestId, 0, 1);
                    if (deletingComment != null) {
                        for (int i = 0; i < commentList.size(); i++) {
                            // Only the first comment that equals deletingComment is removed. The
                            // same index i is removed from opusInfo.comments when that list is
                            // long enough, the count goes down by one, and a refresh event carries
                            // the updated list.
                            if (deletingComment.equals(commentList.get(i))) {
                                commentList.remove(i);
                                Event.dispatch(EventId.REFRESH_AFTER_DELETE_OPUS_CMT, opusId, deletingComment.cmtId, commentList);
                                if (opusInfo.comments != null && opusInfo.comments.size() > i) {
                                    opusInfo.comments.remove(i);
                                }
                                commentAdapter.notifyDataSetChanged();
                                detailView.updateCommentCount(false);//update comment count
                                break;
                            }
                        }
                    }
                    super.onPostExecute(data);
                }
            }
        }
    }

    /**
     * Runs with the user id and opus id. On success it closes this page and dispatches
     * REFRESH_AFTER_DELETE_OPUS with the opus id.
     */
    class DeleteOpusTask extends AsyncTask<String, Integer, PageDataInfo.ResultMessage> {
        @Override
        protected PageDataInfo.ResultMessage doInBackground(String... strings) {
            return ReqData.likeArticle(strings[0], strings[1]);
        }

        @Override
        protected void onPostExecute(PageDataInfo.ResultMessage data) {
            if (data == null) {
                DialogUtils.showTips(getContext(), "", 0, 0);
            } else {
                //统计，删除秀
                TongJi.trackEventById(R.integer.好朋友_详情页_删除按钮);
                if (data.errorCode != 0) {
                    DialogUtils.showTips(getContext(), data.requestId, 0, 0);
                } else {
                    CommunityLayout.instance.closePopupPage(CommentPage.this);
                    DialogUtils.showTips(getContext(), data.requestId, 0, 1);
                    Event.dispatch(EventId.REFRESH_AFTER_DELETE_OPUS, opusInfo.opusId);
                    super.onPostExecute(data);
                }
            }
        }
    }

    /**
     * Enables the header row and fades it in over 500 ms.
     */
    private void showHeaderAnimated() {
        mergeAdapter.setViewEnabled(headerLayout, true);
        AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
        a.setDuration(500);
        headerLayout.setAnimation(a);
    }

    /**
     * Generic confirm dialog: the confirm button runs the given listener, and cancel only
     * dismisses.
     */
    public void showDialog(Context context, String title, String msg, OnClickListener clickListener) {
        final CustomGenericDialog dlg = new CustomGenericDialog(context);
        dlg.setTitleAndMessage(title, msg);
        dlg.setConfirmButton(getContext().getString(R.string.ensure), clickListener);
        dlg.setCancelButton(getContext().getString(R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    //获取评论页面数据
    private class GetDataTesk extends AsyncTask<String, Integer, PageDataInfo.OpusDetailData> {
        private String opusId;
        private int pageNumber;

        public GetDataTesk(String opusId, int pageNumber) {
            super();
            this.opusId = opusId;
            this.pageNumber = pageNumber;
        }

        @Override
        protected PageDataInfo.OpusDetailData doInBackground(String... strings) {
            return ReqData.fetchOpusDetail(opusId, pageNumber);
        }

        @Override
        protected void onPostExecute(PageDataInfo.OpusDetailData data) {
            super.onPostExecute(data);
            // After onClose, the result is ignored, so nothing touches released views.
            if (!closed) {
                mainListView.finishLoading();
                if (data == null) {
                    DialogUtils.showTips(getContext(), "", 0, 0);
                } else if (data.code != 0) {
                    missDefaultView.setVisibility(View.VISIBLE);
                    DialogUtils.showTips(getContext(), data.message, 0, 0);
                } else {
                    // On later pages, comments already added locally are removed by cmtId before
                    // appending. On the first load, the input is focused and the keyboard shown
                    // when focusInputOnLoad is set.
                    if (!initialLoad) {
                        if (localComments.size() > 0) {
                            for (int i = 0; i < localComments.size(); i++) {
                                for (int j = 0; j < data.comments.size(); j++) {
                                    if (localComments.get(i).cmtId.equals(data.comments.get(j).cmtId)) {
                                        data.comments.remove(j);
                                    }
                                }
                            }

                        }
                    } else {
                        if (focusInputOnLoad) {
                            commentInput.requestFocus();
                            Utils.showInput(commentInput);
                        }
                    }

                    // The header is filled only on the first load; later pages ignore data.opus.
                    if (data.opus != null && initialLoad) {
                        showHeaderAnimated();
                        if (data.opus.uiControl != null && "1".equals(data.opus.uiControl.ctlText)) {

                        }

                        if (data.opus.comments != null) {
                            data.opus.comments.clear();
                        }
                        opusInfo = data.opus;

                        detailView.setData(data.opus, imageLoader);
                        // ext is read as the comment count: above 0 it is formatted into the count
                        // row, and otherwise the row text is hidden.
                        if (Integer.valueOf(opusInfo.ext) > 0) {
                            commentCountText.setText(Utils.formatString(getContext(), R.string.opus_details_commtent, new Object[]{opusInfo.ext}));
                            commentCountText.setVisibility(View.VISIBLE);
                        } else {
                            commentCountText.setVisibility(View.GONE);
                        }


                        mainListView.smoothScrollBy(1, 1);
                    }

                    // A non-empty page is appended, advances pageIndex, updates loadedCommentCount
                    // and enables the count row.
                    if (data.comments != null && data.comments.size() > 0) {
                        pageIndex++;
                        commentList.addAll(data.comments);
                        loadedCommentCount = commentList.size();
                        commentAdapter.notifyDataSetChanged();
                        mergeAdapter.setViewEnabled(countHeader, true);

                        if (initialLoad) {
                            initialLoad = false;
                            // The first page jumps to the count row, the same way as
                            // GetCommentListTask, unless skipCommentScroll is set; the jump itself
                            // needs API 21 or later.
                            if (mainListView.getChildCount() >= 1 && !skipCommentScroll) {
                                mergeAdapter.setViewEnabled(footerLayout, true);
                                if (Build.VERSION.SDK_INT >= 21) {
                                    mainListView.setSelectionFromTop(1, 0);
                                }

                            }
                            // A preset reply target shows its name as the hint and switches to
                            // reply mode, without opening the keyboard here.
                            if (replyTarget != null) {
                                uiHandler.sendEmptyMessage(SHOW_COMMENT_INPUT_HINT);
                                commentingOnOpus = false;
                                emojiButton.clearColorFilter();
                                emojiButton.setImageResource(R.drawable.framework_emoji_icon_normal);
                            }
                        }
                    } else {
                        // An empty page on first load leaves the count row disabled; any empty
                        // page stops further pull-up loading.
                        if (initialLoad) {
                            initialLoad = false;
                            mergeAdapter.setViewEnabled(countHeader, false);
                        }
                        mainListView.setHasMore(false);
                    }

                }
            }
        }
    }

    /**
     * Moves the title bar up by 150 scaled pixels over 300 ms. With fillAfter false it snaps back
     * when the animation ends.
     */
    void slideTitleBarUp() {
        TranslateAnimation ani = new TranslateAnimation(0, 0, 0, -Utils.scaleWidthPx(150));
        ani.setDuration(300);
        ani.setFillAfter(false);
        titleBar.startAnimation(ani);
    }

    /**
     * Mirror of slideTitleBarUp: slides in from 150 scaled pixels above over 500 ms.
     */
    void slideTitleBarDown() {
        TranslateAnimation ani = new TranslateAnimation(0, 0, -Utils.scaleWidthPx(150), 0);
        ani.setDuration(500);
        ani.setFillAfter(false);
        titleBar.startAnimation(ani);
    }

    /**
     * Hides the avatar when logged out, starts GetDataTesk for the given page, and loads the
     * user's icon at 76 px, shown cropped to a circle once the bitmap arrives.
     */
    private void loadPage(String opusId, int pageNumber) {
        if (!loggedIn) {
            avatarLayout.setVisibility(View.GONE);
        }

        GetDataTesk dataTesk = new GetDataTesk(opusId, pageNumber);
        dataTesk.execute();


        imageLoader.loadImage(avatarView.hashCode(), Configure.getIcon(),
                Utils.getRealPixel(76), new DnImg.OnDnImgListener() {
                    @Override
                    public void onProgress(String s, int i, int i1) {

                    }

                    @Override
                    public void onLoaded(String s, String s1, Bitmap bitmap) {
                        if (bitmap != null) {
                            avatarView.setImageBitmap(BitmapUtil.toCircle(bitmap));
                        }
                    }
                });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);


    }

    /**
     * A shrinking page (typically the keyboard opening) clears the emoji flag, so later growth
     * back to the baseline counts as the keyboard closing.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        //视图高度变小时重置emoji面板状态
        if (emojiPanelOpen && h < oldh) {
            emojiPanelOpen = false;
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * If the emoji panel is visible, back only closes it and returns true. Otherwise it dispatches
     * the refresh event when a comment was posted, sets the tag and defers to BasePage.
     */
    @Override
    public boolean onBack() {
        boolean consume = true;
        if (emojiPanel.getVisibility() == View.VISIBLE) {
            emojiPanelOpen = false;
            emojiButton.clearColorFilter();
            emojiButton.setImageResource(R.drawable.framework_emoji_icon_normal);
            emojiPanel.setVisibility(View.GONE);
        } else {
            if (hasNewComment) {
                Event.dispatch(EventId.REFRESH_AFTER_CMT, opusInfo);
            }
            setTag(true);
            consume = super.onBack();
        }
        return consume;
    }

    /**
     * Hides the keyboard, drops input focus and pauses the header video before the base pause.
     */
    @Override
    public void onPause() {
        Utils.hideInput(getContext());
        if (commentInput != null) {
            commentInput.clearFocus();
        }
        if (detailView != null && detailView.getVideoView() != null) {
            detailView.getVideoView().pause();
        }

        super.onPause();

    }

    /**
     * Resumes the video. If the user has logged in since the page was built, it shows the avatar
     * and loads the icon the same way loadPage does.
     */
    @Override
    public void onResume() {
        if (detailView != null && detailView.getVideoView() != null) {
            detailView.getVideoView().play();
        }
        if (!loggedIn && Configure.isLoggedIn() && imageLoader != null && avatarView != null) {
            avatarLayout.setVisibility(VISIBLE);
            imageLoader.loadImage(avatarView.hashCode(), Configure.getIcon(),
                    Utils.getRealPixel(76), new DnImg.OnDnImgListener() {
                        @Override
                        public void onProgress(String s, int i, int i1) {

                        }

                        @Override
                        public void onLoaded(String s, String s1, Bitmap bitmap) {
                            if (bitmap != null) {
                                avatarView.setImageBitmap(BitmapUtil.toCircle(bitmap));
                            }
                        }
                    });
        }


        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Set by onClose and checked by GetDataTesk before it touches any view.
     */
    boolean closed = false;

    /**
     * Marks the page closed first, then cancels the slide animation, hides the keyboard and
     * releases image memory held by the loader, the smiley panel, the comment adapter and the
     * detail view.
     */
    @Override
    public void onClose() {
        closed = true;
        if (slideAnimation != null) {
            slideAnimation.cancel();
        }
        Utils.hideInput(CommunityLayout.appContext);
        if (imageLoader != null) {
            imageLoader.releaseAll();
        }
        if (smileyView != null) {
            smileyView.releaseImages();
        }
        if (commentAdapter != null) {
            commentAdapter.releaseImages();
        }
        if (detailView != null) {
            detailView.release();
        }


        super.onClose();
    }
}
