/*
 * Shows the members of one circle as a page: an action bar on top, then a list whose merged
 * adapter puts a single master header above a four-column grid of ordinary members.
 * getCircleMembers stores the circle id and builds the page. getMember is called only from the
 * pull-up load-more callback; it requests pages of 100 on a background thread and posts each
 * result back through the handler. There, role-1 entries go to the header and the rest are
 * appended both to the shared members list and to the grid adapter. A long press on a member
 * toggles delete icons on every listed member when the fetched permission level is 1, and a
 * REFRESH_CIRCLE_MEMBER_LIST event removes the deleted member from the grid; onClose drops the
 * listener and any pending posted results.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.BottomDialogPage;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;

import java.util.ArrayList;

import org.json.JSONObject;

public class CircleMember extends BasePage {
    /**
     * Number of members requested per call; a reply with fewer entries than this is taken as the
     * last page.
     */
    private static final int PAGE_SIZE = 100;
    private static final int MATCH_PARENT = LayoutParams.MATCH_PARENT;
    private static final int WRAP_CONTENT = LayoutParams.WRAP_CONTENT;

    private FrameLayout actionBar;
    private ImageView backButton;
    private TextView titleView;
    private PullupRefreshListview listView;
    private MergeAdapter adapter;
    private CircleMasterView masterView;
    private CircleMemberListAdapter memberAdapter;
    private ImageView moreButton;

    private ArrayList<CircleInfo.CircleMemberInfo> masters = new ArrayList<>();
    /**
     * Every non-master member received so far, across all pages, in arrival order; the delete
     * toggle and the removal event rebuild the grid rows from this list.
     */
    private ArrayList<CircleInfo.CircleMemberInfo> members = new ArrayList<>();
    private DnImg imageLoader = new DnImg();
    /**
     * Whether delete icons are currently shown; each permitted long press flips it, so successive
     * presses alternate between showing and hiding them.
     */
    private boolean deleteMode = false;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructed
     * the page; fetch results come back through it.
     */
    private Handler handler = new Handler();
    /**
     * Last reply from the member fetch, kept for its permission block; it stays null until a fetch
     * succeeds, and while it is null long presses do nothing.
     */
    private CircleInfo.CircleMemberContainer container = null;
    /**
     * 1-based page number for the next request; it grows only after a reply that contained at
     * least one member.
     */
    private int page = 1;
    private String circleId;

    public CircleMember(Context context) {
        super(context);
    }

    public CircleMember(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleMember(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Build order matters: the views must exist before the theme is applied, the adapters must
     * exist before listeners are bound because bindListeners uses memberAdapter, and the event
     * listener is registered last.
     */
    private void loadPids(Context context) {
        TongJi.trackEventById(R.integer.圈子_圈子内页_圈子管理页_圈子成员页);
        buildLayout(context);
        applyTheme();
        setData(context);
        bindListeners(context);
        Event.addListener(eventListener);
    }

    /**
     * Skin colours are applied only when the app type is not 1 and skinning is enabled; otherwise
     * the inflated defaults stay.
     */
    private void applyTheme() {
        if (Community.appType != 1) {
            if (Utils.isSkinEnabled()) {
                Utils.applySkinColor(getContext(), backButton);
                Utils.applySkinColor(getContext(), moreButton);
                actionBar.setBackgroundColor(Utils.getSkinColor());
                titleView.setTextColor(Utils.getSkinTextColor());
            }
        }

    }
    /**
     * Handles the broadcast sent after a successful delete: the matching member is dropped from
     * members, and the grid rows are rebuilt from scratch, since the removal shifts every later
     * member into a different row slot.
     */
    private Event.OnEventListener eventListener = new Event.OnEventListener() {
        @Override
        public void onEvent(EventId id, Object[] param) {
            if (id == EventId.REFRESH_CIRCLE_MEMBER_LIST) {
                // The event's first parameter must be the CircleMemberInfo that was deleted;
                // equals decides which entry matches.
                CircleInfo.CircleMemberInfo memberInfo = (CircleInfo.CircleMemberInfo) param[0];
                for (int i = 0; i < members.size(); i++) {
                    if (memberInfo.equals(members.get(i))) {
                        members.remove(i);
                        memberAdapter.rows.clear();
                        memberAdapter.addMembers(members);
                        memberAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Builds a vertical layout with the inflated action bar on top and the pull-up list filling
     * the rest; the back button hands control back to the community layout.
     */
    private void buildLayout(Context context) {
        setBackgroundColor(Color.WHITE);
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        // Inflated with a null parent, so the root element's layout attributes from the XML are
        // not applied; the bar takes LinearLayout's default params when it is added below.
        actionBar = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.action_bar, null);
        backButton = (ImageView) actionBar.findViewById(R.id.action_bar_back);
        titleView = (TextView) actionBar.findViewById(R.id.action_bar_title);
        titleView.setText("圈子成员");
        titleView.setTypeface(Typeface.DEFAULT);
        moreButton = (ImageView) actionBar.findViewById(R.id.action_more);
        moreButton.setVisibility(VISIBLE);
        Utils.addClickEffect(context, moreButton);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityLayout.instance.onBack();
            }
        });
        Utils.addClickEffect(context, backButton);
        layout.addView(actionBar);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        listView = new PullupRefreshListview(context);
        listView.setDivider(null);
        listView.setLayoutParams(lp);
        layout.addView(listView);

        addView(layout);
    }

    /**
     * Both lists are created at field declaration, so both checks pass and the merged adapter
     * holds the master header first and the member grid after it.
     */
    private void setData(Context context) {

        adapter = new MergeAdapter();
        if (masters != null) {
            masterView = new CircleMasterView(context);
            adapter.addView(masterView);
        }

        if (members != null) {
            // The grid adapter starts from members, which is still empty here, and later receives
            // only newly fetched members through addMembers.
            memberAdapter = new CircleMemberListAdapter(context, members, circleId);
            adapter.addAdapter(memberAdapter);
        }

        listView.setAdapter(adapter);
    }

    /**
     * Does nothing until a circle id has been set; the request carries the page number, page size,
     * circle id and the current user's id and token.
     */
    private void getMember() {
        if (circleId != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject obj = new JSONObject();
                    CircleInfo.CircleMemberContainer result = null;
                    try {
                        obj.put("page", page);
                        obj.put("page_size", PAGE_SIZE);
                        obj.put("quan_id", circleId);
                        obj.put("user_id", Configure.getUid());
                        obj.put("access_token", Configure.getToken());
                        result = ServiceUtils.getCircleMembers(obj);
                        // Written here on the worker thread and read later by the long-press
                        // handler to check the user's permission level.
                        container = result;
                    } catch (Exception e) {
                        // A failed request leaves result null, and the posted callback treats that
                        // like an empty page.
                        e.printStackTrace();
                    }
                    // Copied into a final local so the posted runnable can hand this result to the
                    // handler's thread.
                    final CircleInfo.CircleMemberContainer data = result;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setMemberData(data);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Runs on the handler's thread: ends the loading indicator, routes the role-1 entry to the
     * header and appends the rest. Example: a first reply of 100 entries sets page to 2 and keeps
     * loading on; a second reply of 37 sets page to 3 and turns further loading off. A null or
     * empty reply only turns loading off.
     */
    private void setMemberData(CircleInfo.CircleMemberContainer result) {
        listView.finishLoading();
        if (result != null && result.members != null && result.members.size() > 0) {
            ArrayList<CircleInfo.CircleMemberInfo> mems = new ArrayList<>();
            for (CircleInfo.CircleMemberInfo info : result.members) {
                // role 1 is the circle's master, shown separately above the list
                if (info.role == 1) {
                    masterView.setMaster(info);
                } else {
                    members.add(info);
                    mems.add(info);
                }
            }

            page++;
            // Only this reply's members are passed, because addMembers appends to the existing
            // rows, filling the last partial row first.
            memberAdapter.addMembers(mems);
            memberAdapter.notifyDataSetChanged();

            // Compares the raw reply size, master included, so a full page that contains the
            // master still counts as full.
            if (result.members.size() < PAGE_SIZE) {
                listView.setHasMore(false);
            }
        } else {
            listView.setHasMore(false);
        }
    }

    /**
     * Must run after setData, because the long-press listener is set on memberAdapter.
     */
    private void bindListeners(Context context) {

        listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
            @Override
            public void onLoadMore() {
                // The fetch starts only when a circle id is set; its result reaches setMemberData,
                // which calls finishLoading, through a handler post.
                getMember();
                listView.startLoading();
            }
        });

        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final BottomDialogPage dialog = new BottomDialogPage(getContext());
                dialog.addCustomBtn("举报圈子", true, new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The report page opens only when the permission check passes; the bottom
                        // dialog is hidden in either case.
                        if (ViewOnClickAction.checkPermission(R.integer.圈子首页_圈子主页_圈子成员内页_举报圈子)) {
                            CirclePageModel.openReportPage(circleId, "quan_complain", getContext());
                        }
                        CommunityLayout.instance.hidePopup(dialog);
                    }
                });
                CommunityLayout.instance.showPopupWith(dialog, false, false);
            }
        });

        // Long presses arrive from any member cell with no position; they are ignored until a
        // fetch has returned a permission block.
        memberAdapter.setOnItemLongClickListener(new CircleMemberListAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick() {

                if (container != null && container.permission != null) {
                    // only a user with permission level 1 may toggle delete mode
                    if (container.permission.level == 1) {
                        // Setting deleteButtonState on the shared member objects and notifying the
                        // adapter makes each bound cell, whose info object is unchanged, only show
                        // (state 1) or hide (state 0) its delete icon.
                        if (!deleteMode) {
                            for (int i = 0; i < members.size(); i++) {
                                members.get(i).deleteButtonState = 1;
                            }
                            // Rows are cleared before re-adding, because addMembers appends and
                            // would otherwise list every member twice.
                            memberAdapter.rows.clear();
                            memberAdapter.addMembers(members);
                            memberAdapter.notifyDataSetChanged();
                            deleteMode = true;
                        } else {
                            for (int i = 0; i < members.size(); i++) {
                                members.get(i).deleteButtonState = 0;
                            }
                            memberAdapter.rows.clear();
                            memberAdapter.addMembers(members);
                            memberAdapter.notifyDataSetChanged();
                            deleteMode = false;
                        }

                    }
                }
            }
        });

    }

    /**
     * Header cell for the circle master: a 180-scaled-pixel avatar with a tag icon placed 162
     * scaled pixels down so it overlaps the avatar's lower edge, and the nickname below it.
     */
    class CircleMasterView extends LinearLayout {
        private RelativeLayout avatarLayout;
        private ImageView avatarView;
        private ImageView tagView;
        private TextView nameView;
        private CircleInfo.CircleMemberInfo memberInfo;
        private LinearLayout masterContainer;

        public CircleMasterView(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {

            LinearLayout.LayoutParams contentLayoutParams = new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            contentLayoutParams.bottomMargin = Utils.getRealPixel(40);
            masterContainer = new LinearLayout(context);
            masterContainer.setOrientation(LinearLayout.VERTICAL);
            masterContainer.setLayoutParams(contentLayoutParams);


            LinearLayout.LayoutParams contentParams = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            contentParams.topMargin = Utils.getRealPixel(34);
            contentParams.gravity = Gravity.CENTER;
            avatarLayout = new RelativeLayout(context);
            avatarLayout.setLayoutParams(contentParams);

            RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(180), Utils.getRealPixel(180));
            avatarView = new ImageView(context);
            avatarLayout.addView(avatarView, avatarParams);


            tagView = new ImageView(context);
            RelativeLayout.LayoutParams tagParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            tagParams.topMargin = Utils.getRealPixel(162);
            tagParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            tagView.setImageResource(R.drawable.circle_member_master_tag_icon);
            avatarLayout.addView(tagView, tagParams);
            masterContainer.addView(avatarLayout);

            nameView = new TextView(context);
            LinearLayout.LayoutParams nameParams = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            nameParams.topMargin = Utils.getRealPixel(18);
            nameParams.gravity = Gravity.CENTER;
            nameView.setTextColor(0xff666666);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            nameView.setMaxLines(2);
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            masterContainer.addView(nameView, nameParams);

            addView(masterContainer);

            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (memberInfo != null) {
                        TongJi.trackEventById(R.integer.圈子首页_圈子主页_圈子成员内页_查看用户头像);
                        // Acts only once a master has been set: PageLoader builds the page for
                        // that id, it is shown with animation id 1, and its setData receives the
                        // master's user id as a string.
                        IPage page = PageLoader.createPage(1280175, getContext());
                        CommunityLayout.instance.showPopupWithAnimId(page, 1);
                        page.callMethod("setData", String.valueOf(memberInfo.userId));
                    }
                }
            });
        }

        /**
         * Null is ignored, leaving any previous master shown; the avatar is requested at 180
         * scaled pixels and cropped to a circle before display.
         */
        public void setMaster(CircleInfo.CircleMemberInfo info) {
            if (info != null) {
                this.memberInfo = info;
                this.nameView.setText(this.memberInfo.nickname);
                imageLoader.load(info.avatarUrl, Utils.getRealPixel(180), new DnImg.OnDnImgListener() {
                    @Override
                    public void onProgress(String s, int i, int i1) {

                    }

                    @Override
                    public void onLoaded(String s, String s1, Bitmap bitmap) {
                        // A load that yields no bitmap leaves the avatar empty.
                        if (bitmap != null) {
                            Bitmap bitmapCircle = BitmapUtil.toCircle(bitmap);
                            avatarView.setImageBitmap(bitmapCircle);
                        }

                    }
                });
            }

        }
    }

    /**
     * Entry point: sets the circle id that every fetch and report uses, then builds and wires the
     * page.
     */
    public void getCircleMembers(String quanid, String owner, String userid
            , String circleImage) {
        this.circleId = quanid;
        loadPids(getContext());
    }

    /**
     * Stops the header's image loader threads; the grid adapter's own loader is closed separately
     * in onClose.
     */
    @Override
       public void onStop() {
        imageLoader.shutdownExecutors();
    }


    @Override
    public void onClose() {
        if (memberAdapter != null) {
            memberAdapter.release();
        }
        if (eventListener != null) {
            Event.removeListener(eventListener);
        }
        // Removes every pending posted runnable, so a fetch result already queued is not applied
        // after close.
        handler.removeCallbacksAndMessages(null);
    }
}
