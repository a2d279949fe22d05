/*
 * Lists circle notices for the user from Configure.getUid(), pages through them on pull-up, lets
 * the user approve or reject review requests, and supports a multi-select delete mode. The
 * constructor inflates the layout, puts a spacer row and the message adapter into one
 * MergeAdapter, then registers the list and item listeners. Pulling up calls getData, which
 * fetches a page on a worker thread and posts setResultInfo back through handler. The edit button
 * swaps the top bar for the delete bar through the shared hideEditBarAnim, whose listener reads
 * deleteMode to pick the next bar. Selection lives in each item's checked and editing fields plus
 * allSelected and hasSelection, which the click handlers, the delete request and the delete bar
 * styling all read.
 */
package com.velrivex.common.circlechat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.chatlist.NotificationDataUtils;
import com.velrivex.common.circle.CustomAnimationListener;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edit circle messages page.
 * Contains delete edit functions (select all, delete selected).
 */
public class EditCircleMssagePage extends BasePage {
    // Dialog
    private ProgressDialog m_progressDialog;
    // Layout
    private RelativeLayout deleteCircleMsgBar;
    /**
     * Top bar shown outside delete mode; it and deleteCircleMsgBar replace each other through
     * hideEditBarAnim and its listener.
     */
    private RelativeLayout editCircleMsgBar;
    private TextView completeButton;
    private TextView selectAllText;
    private LinearLayout deleteButton;
    /**
     * Pull-up list whose onLoadMore drives getData; setResultInfo calls finishLoading and, once a
     * page is short or empty, setHasMore(false).
     */
    private PullupRefreshListview listView;
    /**
     * Item adapter built over messageList; its items list is what the selection, review and delete
     * code reads and changes.
     */
    private EditCircleMessageAdapter adapter;
    /**
     * Combines the spacer header view and the item adapter into the one adapter the list shows, so
     * the spacer is always the first row.
     */
    private MergeAdapter mergeAdapter;
    private TextView deleteCountText;
    private ImageView deleteIcon;
    /**
     * Bottom delete bar; starts GONE and at alpha 0.3, the same dimmed look updateDeleteBar(false)
     * gives it.
     */
    private RelativeLayout deleteLayout;
    // Animations
    private Animation showDeleteLayoutAnim;
    /**
     * Show and hide animations for the bottom delete bar and for the top bars; only the
     * hide-top-bar animation has a listener.
     */
    private Animation hideDeleteLayoutAnim;
    private Animation showEditBarAnim;
    private Animation hideEditBarAnim;
    // Animation Listener
    private CustomAnimationListener animListener;
    // Top bar
    private ImageView backButton;
    /**
     * Hidden until setResultInfo receives a non-empty page, so edit mode cannot be entered on an
     * empty list.
     */
    private TextView editButton;
    // Handle UI Thread
    private Handler handler = new Handler();
    // List variables
    private List<PageDataInfo.CircleMessageInfo> messageList = new ArrayList<>();
    /**
     * Page index sent to the server; starts at 1 and only advances after a page that returned at
     * least one message.
     */
    private int pageNumber = 1;
    /**
     * Requested page size; a page with fewer messages than this, for example 7 of 20, ends paging.
     */
    private static final int pageSize = 20;
    /**
     * Gate for getData: true lets a request start, getData clears it and setResultInfo sets it
     * again when the page arrives, so pull-ups during a request are ignored.
     */
    private boolean loading;
    /**
     * Chooses which cursor getData sends: first_id when true, last_id when false; nothing in this
     * class sets it to true.
     */
    private boolean useFirstId = false;
    private String firstId = "0";
    /**
     * Cursor for the next page, overwritten in setResultInfo with the messageId of the last
     * message of each loaded page.
     */
    private String lastId = "0";
    // Edit variables
    private boolean allSelected = true;
    /**
     * True while at least one item is checked; the delete button shows its confirm dialog only
     * when this is set.
     */
    private boolean hasSelection = false;
    // Mode flags
    private boolean deleteMode = true;
    /**
     * When true, setResultInfo marks newly loaded items with editing = 1 so pages loaded during
     * delete mode match the rest.
     */
    private boolean editMode = false;

    /**
     * Field initializers such as handler, messageList and clickListener run after the BasePage
     * constructor and before this body, so they already exist when loadPids uses them.
     */
    public EditCircleMssagePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Opens the getData gate so the first pull-up can start a request.
        loading = true;
        this.loadPids(context);
    }

    public EditCircleMssagePage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditCircleMssagePage(Context context) {
        this(context, null);
    }

    /**
     * Order matters: inflateLayout creates adapter and listView, which bindListeners then uses;
     * calling them the other way round would dereference null fields.
     */
    private void loadPids(Context context) {
        m_progressDialog = new ProgressDialog(context);
        m_progressDialog.setIcon(R.drawable.progressbar_anim_dark);
        m_progressDialog.setCancelable(true);
        m_progressDialog.setMessage("请稍后.....");
        this.inflateLayout(context);
        this.bindListeners(context);
    }

    /**
     * Builds the view tree, collects the views, attaches clickListener to the five clickable
     * views, sets up the list adapters and animations, and applies theme colors last.
     */
    private void inflateLayout(Context context) {
        mergeAdapter = new MergeAdapter();
        this.setBackgroundColor(0xFFF0F0F0);
        RelativeLayout.LayoutParams fl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Inflated without a parent and then added with MATCH_PARENT params so the layout fills
        // this page.
        RelativeLayout parent = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.edit_circle_message_layout, null);
        addView(parent, fl);
        deleteCircleMsgBar = (RelativeLayout) parent.findViewById(R.id.delete_circle_msg_barlayout);
        editCircleMsgBar = (RelativeLayout) parent.findViewById(R.id.edit_circle_msg_barlayout);
        completeButton = (TextView) parent.findViewById(R.id.edit_circle_msg_complete);
        selectAllText = (TextView) parent.findViewById(R.id.edit_circle_msg_selectall);
        deleteButton = (LinearLayout) parent.findViewById(R.id.edit_circle_msg_delete);
        listView = (PullupRefreshListview) parent.findViewById(R.id.edit_circle_msg_list);
        deleteIcon = (ImageView) parent.findViewById(R.id.circle_msg_del_iv);
        deleteCountText = (TextView) parent.findViewById(R.id.circle_msg_del_tv);
        deleteLayout = (RelativeLayout) parent.findViewById(R.id.edit_circle_msg_delete_layout);
        deleteLayout.setVisibility(View.GONE);
        deleteLayout.setAlpha(0.3f);
        backButton = (ImageView) parent.findViewById(R.id.circle_message_back);
        editButton = (TextView) parent.findViewById(R.id.circle_message_edit);
        // Stays hidden until the first non-empty page; see setResultInfo.
        editButton.setVisibility(View.GONE);
        backButton.setOnClickListener(clickListener);
        editButton.setOnClickListener(clickListener);
        completeButton.setOnClickListener(clickListener);
        selectAllText.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);

        // Top padding
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(-1, Utils.scalePixel(108));
        // Spacer row 108 scaled pixels high in the page background color, added before the adapter
        // so it comes before every message row.
        View top_padding = new View(context);
        top_padding.setBackgroundColor(0xFFF0F0F0);
        top_padding.setLayoutParams(param);
        this.mergeAdapter.addView(top_padding);
        //init ListView
        this.adapter = new EditCircleMessageAdapter(context, messageList);
        this.mergeAdapter.addAdapter(this.adapter);
        this.listView.setAdapter(mergeAdapter);

        // Animation
        this.showDeleteLayoutAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0
                , TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        // Slides the delete bar up from one own height below its place to its place in 200 ms; the
        // hide animation below reverses it in 250 ms.
        this.showDeleteLayoutAnim.setDuration(200);
        this.hideDeleteLayoutAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0
                , TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1);
        this.hideDeleteLayoutAnim.setDuration(250);
        // Only the show animations keep their end state; the hidden views are also set GONE or
        // INVISIBLE right after their hide animation starts.
        this.showDeleteLayoutAnim.setFillAfter(true);

        // Slides a top bar down from one own height above its place; hideEditBarAnim below moves
        // it back up.
        this.showEditBarAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0
                , TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        this.showEditBarAnim.setDuration(250);
        this.hideEditBarAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0
                , TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1);
        this.hideEditBarAnim.setDuration(250);
        this.showEditBarAnim.setFillAfter(true);
        // Create an animListener
        animListener = new CustomAnimationListener();
        // One listener on the single hideEditBarAnim instance serves both directions: the
        // deleteMode value at the moment the bar finishes hiding decides which bar appears next.
        hideEditBarAnim.setAnimationListener(animListener);
        // Handling after the animation is finished
        animListener.setAnimListener(new CustomAnimationListener.MyAnimListener() {
            @Override
            public void onAnimationFinished(Animation animation) {
                // Edit button path (deleteMode true): bring in the delete top bar and the bottom
                // delete bar. exitDeleteMode path (deleteMode false): bring back the plain top
                // bar.
                if (deleteMode) {// Show delete mode
                    deleteCircleMsgBar.startAnimation(showEditBarAnim);
                    deleteCircleMsgBar.setVisibility(View.VISIBLE);
                    deleteLayout.startAnimation(showDeleteLayoutAnim);
                    deleteLayout.setVisibility(View.VISIBLE);
                } else {// Show edit mode
                    editCircleMsgBar.startAnimation(showEditBarAnim);
                    editCircleMsgBar.setVisibility(View.VISIBLE);
                }
            }
        });
        // Runs after every view is found, since it colors editButton, completeButton,
        // selectAllText, the bars and backButton.
        this.applyTheme();
    }

    /**
     * Apply theme
     */
    private void applyTheme() {
        // A theme text color of 0 counts as none, leaving the layout's colors in place.
        if (Utils.getThemeTextColor() != 0) {
            editButton.setTextColor(Utils.getThemeTextColor());
            completeButton.setTextColor(Utils.getThemeTextColor());
            selectAllText.setTextColor(Utils.getThemeTextColor());
        }

        Utils.applyThemeIcon(this.getContext(), this.backButton);

        // Runs after the theme block, so with skinning on its colors replace the theme colors;
        // child 1 of each top bar is cast to TextView and recolored.
        if (Utils.isSkinEnabled()) {
            editCircleMsgBar.setBackgroundColor(Utils.getSkinBarColor());
            deleteCircleMsgBar.setBackgroundColor(Utils.getSkinBarColor());
            ((TextView) deleteCircleMsgBar.getChildAt(1)).setTextColor(Utils.getSkinTextColor());
            ((TextView) editCircleMsgBar.getChildAt(1)).setTextColor(Utils.getSkinTextColor());
            selectAllText.setTextColor(Utils.getSkinTextColor());
            editButton.setTextColor(Utils.getSkinTextColor());
            completeButton.setTextColor(Utils.getSkinTextColor());
            Utils.applySkinIcon(getContext(), backButton);
        }
    }

    /**
     * Exit delete mode
     */
    private void exitDeleteMode() {
        // Clears both mode flags first so the hideEditBarAnim listener restores the plain edit
        // bar, and so later pages are not loaded in editing state.
        deleteMode = false;
        editMode = false;
        deleteLayout.startAnimation(hideDeleteLayoutAnim);
        deleteLayout.setVisibility(View.GONE);
        // The delete top bar leaves with hideEditBarAnim, which triggers the bar swap in the
        // listener set up in inflateLayout.
        deleteCircleMsgBar.startAnimation(hideEditBarAnim);
        deleteCircleMsgBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Put every item into edit state
     */
    private void selectAllItems() {
        // Marks every item as editing; each item has its own try, so a null item is logged and the
        // loop goes on to the next one.
        for (int i = 0; i < this.adapter.items.size(); i++) {
            try {
                this.adapter.items.get(i).editing = 1;
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Take every item out of edit state
     */
    private void deselectAllItems() {
        for (int i = 0; i < this.adapter.items.size(); i++) {
            try {
                this.adapter.items.get(i).editing = 0;
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Toggle select all / deselect all
     */
    private void toggleSelectAll() {
        // With no adapter, no items or an empty list the method does nothing, so allSelected and
        // the label keep whatever value they had.
        if (adapter != null && adapter.items != null && adapter.items.size() > 0) {
            // allSelected true means not every item is checked yet, so this branch checks them
            // all, flips allSelected to false and lights the delete bar.
            if (allSelected) {// Select all
                CircleShenCeStat.trackEventRes(R.string.聊天_圈消息_聊天_圈消息页面_点击全选);
                for (int i = 0; i < this.adapter.items.size(); i++) {
                    try {
                        this.adapter.items.get(i).checked = 1;
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                // allSelected false now marks the "all checked" state that deleteSelectedNotices
                // and setResultInfo test with !allSelected.
                allSelected = false;
                hasSelection = true;
                selectAllText.setText("取消全选");
                this.updateDeleteBar(true);
            } else {// Deselect all
                CircleShenCeStat.trackEventRes(R.string.聊天_圈消息_聊天_圈消息页面_取消全选);
                for (int i = 0; i < this.adapter.items.size(); i++) {
                    try {
                        this.adapter.items.get(i).checked = 0;
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                // Unchecking everything returns to the starting state: allSelected true,
                // select-all label, dimmed delete bar and hasSelection false.
                allSelected = true;
                selectAllText.setText("全选");
                this.updateDeleteBar(false);
                hasSelection = false;
            }
            this.adapter.notifyDataSetChanged();
        }
    }

    private void bindListeners(Context context) {
        // Starts a page request and shows the footer loader; getData ignores the call while a
        // request is still open.
        listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
            @Override
            public void onLoadMore() {
                getData();
                listView.startLoading();
            }
        });
        adapter.setOnCircleMsgItemClickListener(new EditCircleMessageAdapter.OnEditCircleMsgItemClickListener() {
            @Override
            public void onItemChecked(PageDataInfo.CircleMessageInfo info) {
                // Checking an item always enables the delete bar; the scan below decides only the
                // select-all state.
                info.checked = 1;
                hasSelection = true;
                updateDeleteBar(true);

                // Scans for any unchecked item: finding one keeps the select-all label; finding
                // none means every item is checked, so allSelected becomes false. Example: items
                // A, B, C with A and B checked; checking C leaves no 0, so the label switches.
                boolean isNeedSetAllSelected = true;
                for (int i = 0; i < adapter.items.size(); i++) {
                    try {
                        if (adapter.items.get(i).checked == 0) {
                            isNeedSetAllSelected = false;
                            allSelected = true;
                            selectAllText.setText("全选");
                            break;
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                if (isNeedSetAllSelected) {
                    allSelected = false;
                    selectAllText.setText("取消全选");
                }
            }

            @Override
            public void onItemUnchecked(PageDataInfo.CircleMessageInfo info) {
                // After unchecking, not every item is checked, so the select-all label is restored
                // right away.
                info.checked = 0;
                allSelected = true;
                selectAllText.setText("全选");

                // The delete bar stays lit if any other item is still checked; when the scan finds
                // none, hasSelection is cleared and the bar is dimmed.
                boolean isNeedSetDeleteBar = false;
                for (int i = 0; i < adapter.items.size(); i++) {
                    try {
                        if (adapter.items.get(i).checked == 1) {
                            isNeedSetDeleteBar = true;
                            hasSelection = true;
                            updateDeleteBar(true);
                            break;
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                if (isNeedSetDeleteBar == false) {
                    hasSelection = false;
                    updateDeleteBar(false);
                }
            }

            @Override
            public void onAvatarClick(PageDataInfo.CircleMessageInfo info, View red_dot) {
                // Any avatar tap marks the item read and hides its dot; only types 1, 2, and 3
                // with joined == 1 open another screen.
                info.isRead = "1";
                red_dot.setVisibility(View.GONE);
                // Enter circle
                if (info.type == 1) {
                    // Type 1 loads a page, shows it, then passes circleId through callMethod; type
                    // 2 passes senderId before showing its page.
                    IPage iPage = PageLoader.loadPage(1280091, getContext());
                    CommunityLayout.instance.showPopupAnimated(iPage, true);
                    iPage.callMethod("getCircleId", info.circleId);
                } else if (info.type == 2) {
                    IPage iPage = PageLoader.loadPage(1280175, getContext());
                    iPage.callMethod("setData", info.senderId);
                    CommunityLayout.instance.showPopupWithAnimId(iPage, 1);
                } else if (info.type == 3 && info.joined == 1) {// Open circle chat group
                    // Only for type 3 when the user has joined; onChatReviewResult sets joined to
                    // 1 after a successful approval.
                    CommunityLayout.instance.openGroupChat("", info.circleId, info.uniqueKey, info.chatTitle, info.chatIcon, false);
                }
            }

            @Override
            public void onItemClick(PageDataInfo.CircleMessageInfo info, View red_dot) {
                info.isRead = "1";
                red_dot.setVisibility(View.GONE);
            }

            @Override
            public void onAgreeClick(PageDataInfo.CircleMessageInfo info, View view, View red_dot, TextView status, LinearLayout layout, View delete_layout) {
                // Needs a non-null item with a uniqueKey; reviewType "1" sends a chat-join review,
                // "2" a circle-join review, and other values only mark the item read and hide its
                // delete area.
                if (info != null && !TextUtils.isEmpty(info.uniqueKey)) {
                    info.isRead = "1";
                    delete_layout.setVisibility(View.GONE);
                    CircleShenCeStat.trackEventRes(R.string.聊天_圈消息_聊天_圈消息页面_点击通过);
                    if ("1".equals(info.reviewType)) {// Join circle chat review
                        reviewChatRequest(info, 1, view, red_dot, status, layout);
                    } else if ("2".equals(info.reviewType)) {// Join circle review
                        reviewMessage(info, 1, view, red_dot, status, layout);
                    }
                }
            }

            @Override
            public void onRefuseClick(PageDataInfo.CircleMessageInfo info, View view, View red_dot, TextView status, LinearLayout layout, View delete_layout) {
                if (info != null && !TextUtils.isEmpty(info.uniqueKey)) {
                    info.isRead = "1";
                    delete_layout.setVisibility(View.GONE);
                    CircleShenCeStat.trackEventRes(R.string.聊天_圈消息_聊天_圈消息页面_点击拒绝);
                    // Same routing as onAgreeClick, with status 2 meaning reject.
                    if ("1".equals(info.reviewType)) {
                        reviewChatRequest(info, 2, view, red_dot, status, layout);
                    } else if ("2".equals(info.reviewType)) {// Join circle review
                        reviewMessage(info, 2, view, red_dot, status, layout);
                    }
                }
            }
        });
    }

    /**
     * Review join circle message
     */
    private void reviewMessage(final PageDataInfo.CircleMessageInfo info, final int status, final View view, final View red_dot, final TextView circle_msg_status, final LinearLayout layout) {
        // The dialog is shown on the calling thread and dismissed in the posted runnable whether
        // or not the call succeeded.
        m_progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject j = new JSONObject();
                try {
                    // A JSONException is only logged, and the request is still sent with whatever
                    // fields were set.
                    j.put("user_id", Configure.getUid());
                    j.put("checked_uid", info.senderId);
                    j.put("status", status);
                    j.put("unique_key", info.uniqueKey);
                    j.put("record_id", info.recordId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The network call runs on the worker thread; handler, created when the page was
                // constructed, brings the result back to that thread for the view updates.
                final PageDataInfo.ResultMessageV2 result = ServiceUtils.setApplyQuanChatStatus(j);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        m_progressDialog.dismiss();
                        onReviewResult(result, status, info, view, red_dot, circle_msg_status, layout);
                    }
                });
            }
        }).start();
    }

    private void onReviewResult(PageDataInfo.ResultMessageV2 result, int status, PageDataInfo.CircleMessageInfo item, View agree_reject_layout, View red_dot, TextView circle_msg_status, LinearLayout btn_layout) {
        // A null result means the call failed and shows the network error tip; a non-zero code
        // shows the server's message.
        if (result != null) {
            if (result.code == 0) {
                // On success the button row gets an 8 dp top margin, and the item's reviewType
                // becomes "0" so a second tap on it is not routed to either review call.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn_layout.getLayoutParams();
                params.topMargin = Utils.dpToPx(8);
                btn_layout.setLayoutParams(params);

                if (status == 1) {// Agree
                    // Status 1 and 2 differ only in the status text and tip; both hide the
                    // agree/reject views and the red dot.
                    item.reviewType = "0";
                    item.statusText = "已通过";
                    circle_msg_status.setVisibility(View.VISIBLE);
                    circle_msg_status.setText(item.statusText);
                    agree_reject_layout.setVisibility(View.GONE);
                    red_dot.setVisibility(View.GONE);
                    DialogUtils.showTips(getContext(), "已通过", 0, 1);
                } else if (status == 2) {// Reject
                    item.reviewType = "0";
                    item.statusText = "已拒绝";
                    circle_msg_status.setVisibility(View.VISIBLE);
                    circle_msg_status.setText(item.statusText);
                    agree_reject_layout.setVisibility(View.GONE);
                    red_dot.setVisibility(View.GONE);
                    DialogUtils.showTips(getContext(), "已拒绝", 0, 1);
                }
            } else {
                DialogUtils.showTips(getContext(), result.message, 0, 0);
            }
        } else {
            DialogUtils.showTips(getContext(), "网络错误，请检查网络", 0, 0);
        }
    }

    /**
     * Review join circle chat group message
     */
    private void reviewChatRequest(final PageDataInfo.CircleMessageInfo msg, final int status, final View agree_reject_layout, final View red_dot, final TextView circle_msg_status, final LinearLayout btn_layout) {
        // Same thread and handler flow as reviewMessage, but for chat-join requests, with no
        // checked_uid in the body and a CircleChatInfo result.
        m_progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject j = new JSONObject();
                try {
                    j.put("user_id", Configure.getUid());
                    j.put("status", status);
                    j.put("unique_key", msg.uniqueKey);
                    j.put("record_id", msg.recordId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The result carries chat fields that onChatReviewResult uses to create the local
                // group chat entry after an approval.
                final PageDataInfo.CircleChatInfo result = ServiceUtils.setJoinQuanChatStatus(j);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        m_progressDialog.dismiss();
                        onChatReviewResult(result, status, msg, agree_reject_layout, red_dot, circle_msg_status, btn_layout);
                    }
                });
            }
        }).start();
    }

    private void onChatReviewResult(PageDataInfo.CircleChatInfo result, int status, PageDataInfo.CircleMessageInfo msg, View agree_reject_layout, View red_dot, TextView circle_msg_status, LinearLayout btn_layout) {
        if (result != null) {
            // The code is checked inside each status branch; a status other than 1 or 2 with a
            // non-null result shows nothing.
            if (status == 1) {
                if (result.code == 0) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn_layout.getLayoutParams();
                    params.topMargin = Utils.dpToPx(8);
                    btn_layout.setLayoutParams(params);
                    msg.reviewType = "0";
                    msg.statusText = "已同意";
                    // Setting joined lets a later avatar tap on a type 3 item open the group chat.
                    msg.joined = 1;
                    circle_msg_status.setVisibility(View.VISIBLE);
                    circle_msg_status.setText(msg.statusText);
                    agree_reject_layout.setVisibility(View.GONE);
                    red_dot.setVisibility(View.GONE);
                    DialogUtils.showTips(getContext(), "已同意", 0, 1);
                    // Syncs group chats, then creates a local entry from the returned icon, title,
                    // chat id, last time and last message.
                    CommunityLayout.instance.syncGroupChats();
                    CommunityLayout.instance.createGroupChat(result.iconUrl, result.title, result.chatId, result.lastTime, result.lastMessage, false);
                } else {
                    DialogUtils.showTips(getContext(), result.message, 0, 0);
                }
            } else if (status == 2) {
                if (result.code == 0) {
                    msg.reviewType = "0";
                    msg.statusText = "已拒绝";
                    circle_msg_status.setVisibility(View.VISIBLE);
                    circle_msg_status.setText(msg.statusText);
                    agree_reject_layout.setVisibility(View.GONE);
                    red_dot.setVisibility(View.GONE);
                    DialogUtils.showTips(getContext(), "已拒绝", 0, 1);
                } else {
                    DialogUtils.showTips(getContext(), result.message, 0, 0);
                }
            }
        } else {
            DialogUtils.showTips(getContext(), "网络错误，请检查网络", 0, 0);
        }
    }

    /**
     * Get notification list
     */
    private void getData() {
        // Takes the gate before starting the thread; setResultInfo reopens it when the posted
        // result is handled.
        if (loading) {
            loading = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject j = new JSONObject();
                    try {
                        j.put("user_id", Configure.getUid());
                        // Sends pageNumber together with one cursor, last_id unless useFirstId is
                        // set.
                        j.put("page", pageNumber);
                        j.put("page_size", pageSize);
                        if (useFirstId) {
                            j.put("first_id", firstId);
                        } else {
                            j.put("last_id", lastId);
                        }
                        final PageDataInfo.CircleMessageDatas datas = ServiceUtils.getCircleMessages(j);
                        // Waits 300 ms after the response before posting it to the UI thread; any
                        // exception here is logged and no result is posted.
                        Thread.sleep(300);
                        // Update UI
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setResultInfo(datas);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    private void setResultInfo(PageDataInfo.CircleMessageDatas datas) {
        // Reopens the gate and stops the footer loader before looking at the data.
        loading = true;
        listView.finishLoading();
        // Any non-empty page advances pageNumber and reveals the edit button; a null or empty page
        // ends paging.
        if (datas != null && datas.messages != null && datas.messages.size() > 0) {
            pageNumber++;
            editButton.setVisibility(View.VISIBLE);
            for (PageDataInfo.CircleMessageInfo noticeInfo : datas.messages) {
                // New items follow the current state: checked when every item is checked
                // (allSelected false), editing when edit mode is on.
                if (!allSelected) {
                    noticeInfo.checked = 1;
                }
                if (editMode) {
                    noticeInfo.editing = 1;
                }
                // After the loop lastId holds the last message's id, the cursor for the next
                // request.
                lastId = noticeInfo.messageId;
            }
            // Clears a notice count through NotificationDataUtils each time a non-empty page
            // arrives.
            NotificationDataUtils.getInstance().clearNotice9();
            messageList.addAll(datas.messages);
            adapter.notifyDataSetChanged();

            // A short page marks the end; a full page of exactly 20 leaves paging on, and the next
            // request may come back empty.
            if (datas.messages.size() < pageSize) {
                listView.setHasMore(false);
            }
        } else {
            listView.setHasMore(false);
        }
    }

    /**
     * Delete selected notices
     */
    private void deleteSelectedNotices() {
        // An empty id string, meaning nothing is checked, sends no request.
        final String noticeIds = getCheckedNoticeId();
        if (!TextUtils.isEmpty(noticeIds)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject j = new JSONObject();
                        // With every item checked the body carries type "quan" in place of the id
                        // list; otherwise it carries the comma-joined ids.
                        if (!allSelected) {
                            j.put("type", "quan");
                        } else {
                            j.put("notice_ids", noticeIds);
                        }
                        // Runs on the worker thread; only JSONException is caught, and in that
                        // case no result is posted.
                        final PageDataInfo.ResultMessageV2 delResult = ServiceUtils.deleteNotice(j);
                        // Update UI
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setDelNoticeResult(delResult);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Changes the list only when the server returns code 0; other results show the server message,
     * or the network tip when there is no message.
     */
    private void setDelNoticeResult(PageDataInfo.ResultMessageV2 delResult) {
        if (delResult != null) {
            if (delResult.code == 0) {
                if (adapter != null && adapter.items != null && adapter.items.size() > 0) {
                    // Checked items are first gathered and then removed, so adapter.items is not
                    // changed while the for-each loop is walking it.
                    List<PageDataInfo.CircleMessageInfo> selectList = new ArrayList<>();
                    for (PageDataInfo.CircleMessageInfo item : adapter.items) {
                        if (item.checked == 1) {
                            selectList.add(item);
                        }
                    }
                    // Remove the deleted items
                    if (selectList.size() > 0) {
                        for (int i = 0; i < selectList.size(); i++) {
                            adapter.items.remove(selectList.get(i));
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                DialogUtils.showTips(getContext(), "删除成功", 0, 1);
                // Every checked item was removed, so nothing is selected any more.
                hasSelection = false;
                updateDeleteBar(false);
                // When everything was selected the list is now empty, so the edit button is hidden
                // and delete mode is left.
                if (!allSelected) {
                    editButton.setVisibility(View.GONE);
                    exitDeleteMode();
                }
            } else if (!TextUtils.isEmpty(delResult.message)) {
                // A non-zero code with a message shows that message; with no message the network
                // error tip below is used.
                DialogUtils.showTips(getContext(), delResult.message, 0, 0);
            } else {
                DialogUtils.showTips(getContext(), "网络错误，请检查网络", 0, 0);
            }
        } else {
            DialogUtils.showTips(getContext(), "网络错误，请检查网络", 0, 0);
        }
    }

    /**
     * Collect selected notice IDs, split by ","
     */
    private String getCheckedNoticeId() {
        // Returns an empty string when there is no adapter, no items or nothing checked.
        String notice_ids = "";
        if (adapter != null && adapter.items != null && adapter.items.size() > 0) {
            for (int i = 0; i < adapter.items.size(); i++) {
                // Appends each checked messageId plus a comma; for checked ids 12 and 15 the loop
                // yields "12,15," and the trim below gives "12,15".
                notice_ids = (adapter.items.get(i).checked == 1) ? notice_ids + adapter.items.get(i).messageId + "," : notice_ids;
            }
            if (notice_ids.endsWith(",")) {
                notice_ids = notice_ids.substring(0, notice_ids.length() - 1);
            }
        }
        return notice_ids;
    }

    /**
     * Update delete bar state
     */
    private void updateDeleteBar(boolean checked) {
        // true lights the bar with the red selector color, full opacity and selector icon; false
        // uses a fixed red, alpha 0.3 and the plain icon.
        if (checked) {
            ColorStateList csl = getResources().getColorStateList(R.color.textview_red_selector3);
            deleteCountText.setTextColor(csl);
            deleteLayout.setAlpha(1.0f);
            deleteIcon.setImageResource(R.drawable.circle_message_delete_seletor);
        } else {
            deleteCountText.setTextColor(0xFFFF6666);
            deleteLayout.setAlpha(0.3f);
            deleteIcon.setImageResource(R.drawable.circle_msg_del_icon);
        }
    }

    //-------------------- Event Listener --------------------//
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // One listener serves all five clickable views, told apart by reference comparison.
        @Override
        public void onClick(View v) {
            // Done: clears editing on every item, leaves delete mode, then sets allSelected false
            // so toggleSelectAll takes its uncheck branch and resets the label, the delete bar and
            // hasSelection.
            if (v == completeButton) {// Complete delete
                deselectAllItems();
                exitDeleteMode();
                allSelected = false;
                toggleSelectAll();
                CircleShenCeStat.trackEventRes(R.string.聊天_圈消息_聊天_圈消息页面_点击完成);
            } else if (v == selectAllText) {// Select all / Deselect all
                toggleSelectAll();
            } else if (v == deleteButton) {// Delete
                // Without a checked item the tap does nothing; the confirm dialog's positive
                // button starts deleteSelectedNotices.
                if (hasSelection) {
                    DialogUtils.showEnsureDialog(getContext(), "", "确定删除选中项？",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteSelectedNotices();
                                }
                            });
                }
            } else if (v == backButton) {// Back
                CircleShenCeStat.trackEventRes(R.string.聊天_圈消息_聊天_圈消息页面_点击返回);
                CommunityLayout.instance.onBack();
            } else if (v == editButton) {// Edit
                // Sets deleteMode before the edit bar's hide animation starts, so its listener
                // brings in the delete bars; editMode makes later pages load in editing state.
                CircleShenCeStat.trackEventRes(R.string.聊天_圈消息_聊天_圈消息页面_点击编辑);
                deleteMode = true;
                editMode = true;
                selectAllItems();
                // Starting hideEditBarAnim here is what later shows the delete bar, through the
                // listener set in inflateLayout.
                editCircleMsgBar.startAnimation(hideEditBarAnim);
                editCircleMsgBar.setVisibility(View.INVISIBLE);
            }
        }
    };
}
