/*
 * Builds and drives the circle management screen, whose rows lead to circle details, members,
 * chat, sharing, message reminders, FAQ and quitting. The constructor inflates the views and
 * registers an event listener. getParams then supplies the circle id, join status, role and chat
 * info, starts a background member fetch and sets which rows show. Clicks either open framework
 * pages through PageLoader or add overlay pages on top of this view, and onBack removes those
 * overlays first. Network calls run on plain threads and post their results back through
 * mainHandler. Framework events keep the chat row label and chatInfo in step with changes made
 * elsewhere.
 */
package com.velrivex.common.circle;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.circlechat.CheckMemberSnsPage;
import com.velrivex.common.circlechat.ReqJionCircleChat;
import com.velrivex.common.friendbytag.ShareMorePage;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.GroupChatDBManager;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;

import java.util.List;

import org.json.JSONObject;

/**
 * 圈子首页内页——管理页面
 */
public class CircleManager extends BasePage {
    private static final int matchParent = RelativeLayout.LayoutParams.MATCH_PARENT;
    private static final int wrapContent = RelativeLayout.LayoutParams.WRAP_CONTENT;
    /**
     * Set to 0 while the circle info overlay is shown and -1 otherwise; onStart reads it to skip
     * the base start while that overlay covers this page.
     */
    private int activeSubPage = -1;
    private RelativeLayout titleBar;
    private TextView titleText;
    private ImageView backButton;
    private ImageView homeButton;
    private RelativeLayout infoRow;
    private RelativeLayout memberRow;
    private TextView sectionText;
    private TextView memberCountText;
    private ImageView avatarView1;
    private ImageView avatarView2;
    private ImageView avatarView3;
    private ImageView[] avatarViews;
    private RelativeLayout messageRow;
    private RelativeLayout qaRow;
    private LinearLayout layout02;
    private RelativeLayout snsRow;
    private TextView circleChatText;
    private RelativeLayout shareRow;
    private LinearLayout layout03;
    private RelativeLayout quitRow;
    private TextView quitText;
    /**
     * Shared scratch params that are reassigned before each addView, so no two views end up
     * holding the same instance.
     */
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Holds the default 0 until getParams runs, so the circleId >= 0 checks pass even before real
     * data arrives.
     */
    private int circleId;
    private EventListener eventListener;
    /**
     * Compared only against "1" (member) and "0" (not a member); any other value leaves the quit
     * row as the layout defines it.
     */
    private String joinStatus;
    /**
     * Bound to the looper of the thread that builds the page; the worker threads below post to it
     * so every view update runs on that thread.
     */
    private Handler mainHandler = new Handler();
    private CheckMemberSnsPage circleChatPage;
    private CircleInfomation circleInfoPage;
    /**
     * May stay null when getParams receives null; the CREATE_CIRCLE_CHAT_SUCCESS event is the only
     * place that creates one.
     */
    private PageDataInfo.CircleChatInfo chatInfo;
    private ProgressDialog progressDialog;
    /**
     * Takes 0, 1 or 2 from getParams and picks the member page, the chat action and which rows
     * show; it stays -1 until then, and a -1 matches none of those branches.
     */
    private int circleRole = -1;
    private ImageView createChatGuide;
    private ImageView joinChatGuide;
    /**
     * Help-flag keys: getParams checks them with Configure.isHelpNeeded before showing a guide
     * image, and tapping the guide records them with Configure.addHelpFlag.
     */
    private String createFlagKey = "CreateFlag0x01";
    private String joinFlagKey = "JionFlag0x01";

    public CircleManager(Context context) {
        super(context);
        this.loadPids(context);
    }

    public CircleManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.loadPids(context);
    }

    public CircleManager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.loadPids(context);
    }

    private Context context;
    private DnImg imageLoader;

    /**
     * Records the page-view statistic, then builds the views, the progress dialog and the event
     * listener. context and imageLoader must be set before initViews, because the click handlers
     * and avatar loading read them. The listener stays registered until onClose removes it.
     */
    private void loadPids(Context context) {
        TongJi.addEvent(R.integer.圈子_圈子内页_圈子管理页);
        this.context = context;
        this.imageLoader = new DnImg();
        this.initViews(context);
        this.progressDialog = new ProgressDialog(context);
        this.progressDialog.setIcon(R.drawable.progressbar_anim_dark);
        this.progressDialog.setCancelable(true);
        this.progressDialog.setMessage("请稍后......");
        this.eventListener = new EventListener();
        com.velrivex.framework.Event.addListener(this.eventListener);
    }

    /**
     * clickListener is declared further down, but Java runs all field initializers before the
     * constructor body, so it is already set when this method attaches it to the rows.
     */
    private void initViews(Context context) {
        layoutParams = new RelativeLayout.LayoutParams(matchParent, matchParent);
        LinearLayout v = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.circle_manager_layout, null);
        this.addView(v, layoutParams);
        titleBar = (RelativeLayout) v.findViewById(R.id.title_bar);
        titleText = (TextView) v.findViewById(R.id.circle_manager_title);
        backButton = (ImageView) v.findViewById(R.id.circle_manager_back);
        homeButton = (ImageView) v.findViewById(R.id.circle_manager_title_home);
        backButton.setOnClickListener(clickListener);
        Utils.applyThemeFilter(context, backButton);
        Utils.applyThemeFilter(context, homeButton);

        // info row
        infoRow = (RelativeLayout) v.findViewById(R.id.circle_manager_info);
        infoRow.setOnClickListener(clickListener);
        // member row
        memberRow = (RelativeLayout) v.findViewById(R.id.circle_manager_member);
        memberRow.setOnClickListener(clickListener);
        sectionText = (TextView) v.findViewById(R.id.circle_manager_text);
        memberCountText = (TextView) v.findViewById(R.id.circle_manager_member_count);
        // The three avatars are 60dp squares aligned right, with right margins of 0, 40 and 80dp.
        // Each one sits 40dp further left and overlaps its neighbour by 20dp.
        FrameLayout.LayoutParams layoutParamsImage1 = new FrameLayout.LayoutParams(Utils.scaleDp(60), Utils.scaleDp(60));
        layoutParamsImage1.gravity = Gravity.RIGHT;
        avatarView1 = (ImageView) v.findViewById(R.id.circle_info_image1);
        avatarView1.setLayoutParams(layoutParamsImage1);
        FrameLayout.LayoutParams layoutParamsImage2 = new FrameLayout.LayoutParams(Utils.scaleDp(60), Utils.scaleDp(60));
        layoutParamsImage2.gravity = Gravity.RIGHT;
        layoutParamsImage2.rightMargin = Utils.scaleDp(40);
        avatarView2 = (ImageView) v.findViewById(R.id.circle_info_image2);
        avatarView2.setLayoutParams(layoutParamsImage2);
        FrameLayout.LayoutParams layoutParamsImage3 = new FrameLayout.LayoutParams(Utils.scaleDp(60), Utils.scaleDp(60));
        layoutParamsImage3.gravity = Gravity.RIGHT;
        layoutParamsImage3.rightMargin = Utils.scaleDp(80);
        avatarView3 = (ImageView) v.findViewById(R.id.circle_info_image3);
        avatarView3.setLayoutParams(layoutParamsImage3);
        avatarViews = new ImageView[]{avatarView1, avatarView2, avatarView3};
        // message remind row
        messageRow = (RelativeLayout) v.findViewById(R.id.circle_manager_message);
        messageRow.setOnClickListener(clickListener);
        // Q&A row
        qaRow = (RelativeLayout) v.findViewById(R.id.circle_manager_qa);
        qaRow.setOnClickListener(clickListener);
        // Hidden by default; only getParams for role 1 makes the FAQ row visible.
        qaRow.setVisibility(View.GONE);
        layout02 = (LinearLayout) v.findViewById(R.id.circle_manager_layout02);
        // circle sns row
        snsRow = (RelativeLayout) v.findViewById(R.id.circle_manager_sns);
        snsRow.setOnClickListener(clickListener);
        circleChatText = (TextView) v.findViewById(R.id.circle_manager_circlechat_tx);
        // share circle row
        shareRow = (RelativeLayout) v.findViewById(R.id.circle_manager_share);
        shareRow.setOnClickListener(clickListener);
        layout03 = (LinearLayout) v.findViewById(R.id.circle_manager_layout03);
        // quit circle row
        quitRow = (RelativeLayout) v.findViewById(R.id.circle_manager_quit);
        quitRow.setOnClickListener(clickListener);
        quitText = (TextView) v.findViewById(R.id.circle_manager_quit_tx);

        //加入圈聊引导图
        layoutParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        layoutParams.topMargin = Utils.scaleDp(360);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.leftMargin = Utils.scaleDp(11);
        joinChatGuide = new ImageView(context);
        joinChatGuide.setVisibility(View.GONE);
        joinChatGuide.setImageResource(R.drawable.jion_circle_chat_guide);
        joinChatGuide.setOnClickListener(clickListener);
        this.addView(joinChatGuide, layoutParams);

        //发起圈聊引导图
        layoutParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        layoutParams.topMargin = Utils.scaleDp(440);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.leftMargin = Utils.scaleDp(12);
        createChatGuide = new ImageView(context);
        createChatGuide.setVisibility(View.GONE);
        createChatGuide.setImageResource(R.drawable.create_circle_chat_guide);
        createChatGuide.setOnClickListener(clickListener);
        this.addView(createChatGuide, layoutParams);
    }

    /**
     * Runs last in getParams, so its hiding overrides the role-based visibility set there. For
     * example, role 1 makes messageRow visible, but when Community.appType is not 1 the row ends
     * up GONE.
     */
    private void updateLayoutMode() {
        if (Community.appType != 1) {
            // hide sns button
            snsRow.setVisibility(View.GONE);
            createChatGuide.setVisibility(View.GONE);
            joinChatGuide.setVisibility(View.GONE);
            // hide message button
            messageRow.setVisibility(View.GONE);
            homeButton.setVisibility(View.VISIBLE);
            // In that mode the home button clears popups and then backs out through
            // CommunityLayout.
            homeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    CircleShenCeStat.trackEventRes(R.string.圈子信息管理_圈子信息_管理页面_点击回到APP首页);
                    CommunityLayout.instance.clearPopups();
                    CommunityLayout.instance.onBack();
                }
            });
            shareRow.setVisibility(View.GONE);
        }
        // Theme colours are applied only when a community colour E is configured; otherwise the
        // filters set in initViews remain.
        if (Utils.hasCommunityColorE()) {
            Utils.applyColorFilterF(this.getContext(), backButton);
            Utils.applyColorFilterF(this.getContext(), homeButton);
            titleBar.setBackgroundColor(Utils.getCommunityColorE());
            titleText.setTextColor(Utils.getCommunityColorF());
        }
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The info row adds a full-size CircleInfomation overlay rather than opening a
            // framework page. activeSubPage must be 0 before onStop and any later onStart so that
            // the base start is skipped while the overlay is up.
            if (v == infoRow) {
                CircleShenCeStat.trackEventRes(R.string.圈子信息管理_圈子信息_管理页面_点击圈子资料);
                activeSubPage = 0;
                layoutParams = new RelativeLayout.LayoutParams(matchParent, matchParent);
                circleInfoPage = new CircleInfomation(context);
                //设置圈子Id
                circleInfoPage.getParams(circleId, circleRole, true);
                addView(circleInfoPage, layoutParams);
                TranslateAnimation animation = Utils.createSlideInAnimation();
                circleInfoPage.startAnimation(animation);
                circleInfoPage.onStart();
                onStop();
            } else if (v == memberRow) {
                CircleShenCeStat.trackEventRes(R.string.圈子信息管理_圈子信息_管理页面_点击圈子成员);
                activeSubPage = -1;
                // Role 0 and roles 1 and 2 open different member pages. Each page is opened before
                // getCircleMembers is called on it with the circle id and three empty strings, and
                // any other role does nothing.
                if (circleId >= 0) {
                    if (circleRole == 0) {
                        //非管理员
                        IPage page = PageLoader.loadPage(1280097, getContext());
                        CommunityLayout.instance.openPage(page, true);
                        page.callMethod("getCircleMembers", String.valueOf(circleId), "", "", "");
                    } else if (circleRole == 1 || circleRole == 2) {
                        final IPage page1 = PageLoader.loadPage(1282016, getContext());
                        CommunityLayout.instance.openPage(page1, true);
                        page1.callMethod("getCircleMembers", String.valueOf(circleId), "", "", "");
                    }
                }
            } else if (v == backButton) {
                CircleShenCeStat.trackEventRes(R.string.圈子信息管理_圈子信息_管理页面_点击返回);
                CommunityLayout.instance.onBack();
            } else if (v == quitRow) {
                // Quitting is offered only to members (joinStatus "1") who pass the permission
                // check, and it waits for confirmation in the dialog before getQuitMsg sends the
                // request.
                if ("1".equals(joinStatus)) {
                    CircleShenCeStat.trackEventRes(R.string.圈子信息管理_圈子信息_管理页面_点击退出圈子);
                    if (ViewOnClickAction.checkPermission(R.integer.圈子_圈子内页_圈子管理页_退出圈子按钮)) {
                        DialogUtils.showEnsureDialog(getContext(), "", "是否要退出这个圈子", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getQuitMsg();
                            }
                        });
                    }
                }
            } else if (v == messageRow) {
                CircleShenCeStat.trackEventRes(R.string.页面_圈子信息管理_圈子信息_管理_消息提醒页面);
                activeSubPage = -1;
                IPage page = PageLoader.loadPage(1280307, getContext());
                CommunityLayout.instance.openPage(page, true);
                page.callMethod("setQuanId", circleId);
            } else if (v == shareRow) {
                // Sharing waits for the background member fetch: until memberContainer is filled
                // in, a tap on this row does nothing.
                if (memberContainer != null && circleId >= 0) {
                    CircleShenCeStat.trackEventRes(R.string.圈子信息管理_圈子信息_管理页面_点击分享圈子);
                    shareCircle(memberContainer);
                }
            } else if (v == snsRow) {
                activeSubPage = -1;
                // Role 0 opens the chat when chatType is 1. Otherwise level 0 joins straight away
                // through fetchChatInfo, and level 1 opens a join-request page. Role 1 opens the
                // chat when a chatId exists and otherwise overlays CheckMemberSnsPage to create
                // one. Role 2 opens the chat directly, since getParams hides this row for role 2
                // when there is no chatId.
                switch (circleRole) {
                    case 0:
                        if (chatInfo != null && chatInfo.chatType == 1) {
                            //有圈聊
                            CircleShenCeStat.trackEventRes(R.string.圈子管理_圈子管理or圈子信息_点击进入圈聊);
                            CommunityLayout.instance.openGroupChat("", String.valueOf(circleId), chatInfo.chatId, chatInfo.lastTime, chatInfo.lastMessage, false);
                        } else {
                            //申请加入圈聊
                            CircleShenCeStat.trackEventRes(R.string.圈子管理_圈子管理or圈子信息_点击加入圈聊);
                            if (chatInfo.level == 0) {
                                fetchChatInfo();
                            } else if (chatInfo.level == 1) {
                                // memberCount acts as a gate here. Each join result raises
                                // unreadCount by 1, and once it goes past 2 (the third result)
                                // memberCount becomes 2, so later taps show the too-many-requests
                                // tip instead of the request page.
                                if (chatInfo.memberCount == 1) {
                                    IPage page = PageLoader.loadPage(1280000012, getContext());
                                    page.callMethod("getPara", chatInfo.chatId, chatInfo.level);
                                    CommunityLayout.instance.openPage(page, true);
                                    page.callMethod("setReqJionCircleChatListener",
                                            new ReqJionCircleChat.ReqJionCircleChatListener() {
                                                @Override
                                                public void onJoinResult(PageDataInfo.ResultMessageV2 resultMsg) {
                                                    chatInfo.unreadCount += 1;
                                                    if (chatInfo.unreadCount > 2) {
                                                        chatInfo.memberCount = 2;
                                                    }
                                                    showVerifyHint();
                                                }
                                            });
                                } else {
                                    DialogUtils.showTips(getContext(), "申请该圈聊次数过多，明天再试试吧", 0, 0);
                                }
                            }
                        }
                        break;
                    case 1:
                        //是群主
                        if (chatInfo != null && !TextUtils.isEmpty(chatInfo.chatId)) {
                            //已经创建群聊
                            CircleShenCeStat.trackEventRes(R.string.圈子管理_圈子管理or圈子信息_点击进入圈聊);
                            CommunityLayout.instance.openGroupChat("", String.valueOf(circleId), chatInfo.chatId, chatInfo.lastTime, chatInfo.lastMessage, false);
                        } else {
                            //没有创建群聊
                            CircleShenCeStat.trackEventRes(R.string.圈子管理_圈子管理or圈子信息_点击发起圈聊);
                            // The creation page is added as an overlay on this view; onBack or the
                            // CREATE_CIRCLE_CHAT_SUCCESS event removes it.
                            layoutParams = new RelativeLayout.LayoutParams(matchParent, matchParent);
                            circleChatPage = new CheckMemberSnsPage(context);
                            //设置圈子Id
                            circleChatPage.getCircleId(circleId, "", false);
                            addView(circleChatPage, layoutParams);
                            TranslateAnimation animation = Utils.createSlideInAnimation();
                            circleChatPage.startAnimation(animation);
                        }
                        break;
                    case 2:
                        //是管理员
                        CircleShenCeStat.trackEventRes(R.string.圈子管理_圈子管理or圈子信息_点击进入圈聊);
                        CommunityLayout.instance.openGroupChat("", String.valueOf(circleId), chatInfo.chatId, chatInfo.lastTime, chatInfo.lastMessage, false);
                        break;
                }
            } else if (v == qaRow) {
                CircleShenCeStat.trackEventRes(R.string.圈子管理_圈子管理or圈子信息_点击圈子管理常见问题);
                openFaq();
            } else if (v == joinChatGuide) {
                // Tapping a guide hides it and records its help flag.
                joinChatGuide.setVisibility(View.GONE);
                Configure.addHelpFlag(joinFlagKey);
            } else if (v == createChatGuide) {
                createChatGuide.setVisibility(View.GONE);
                Configure.addHelpFlag(createFlagKey);
            }
        }
    };

    /**
     * Waits 300 ms on a worker thread, then posts the dialog saying the join request was sent to
     * the main thread through mainHandler. An interrupted sleep is logged and the dialog still
     * shows.
     */
    private void showVerifyHint() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.currentThread().sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showCreateCircleDialog(CircleManager.this.getContext(), "确认", "",
                                "加入验证消息已发送，请等待\n管理员审核");
                    }
                });
            }
        }).start();
    }

    /**
     * Builds the FAQ URL from an empty JSON object and hands it to a web page opened through
     * PageLoader, along with the statistics page id.
     */
    private void openFaq() {
        String url = ServiceUtils.getCircleFaqUrl(new JSONObject());
        IPage page = PageLoader.loadPage(1280188, getContext());
        CommunityLayout.instance.openPage(page, true);
        page.callMethod("loadUrl", url);
        page.callMethod("setPidShence", R.string.页面_圈子信息管理_圈子信息_管理_圈子常见问题管理页面);
    }

    //分享
    private void shareCircle(final CircleInfo.CircleMemberContainer container) {
        ShareMorePage page = (ShareMorePage) PageLoader.loadPage(1280187, this.getContext());
        page.ToShareAndBack(new ShareMorePage.ShareToListener() {
            @Override
            public void shareToWeixinFriend() {
                TongJi.addEvent(R.integer.圈子首页_圈子主页_圈子成员内页_点分享_微信好友);
                IPage page = PageLoader.loadPage(1280208, CircleManager.this.getContext());
                CommunityLayout.instance.openPage(page, true);
                if (container != null) {
                    page.callMethod("setInfo", container, 2);
                }
            }

            @Override
            public void shareToWeibo() {
                TongJi.addEvent(R.integer.圈子首页_圈子主页_圈子成员内页_点分享_微博);
                IPage page = PageLoader.loadPage(1280208, CircleManager.this.getContext());
                CommunityLayout.instance.openPage(page, true);
                if (container != null) {
                    page.callMethod("setInfo", container, 3);
                }
            }

            @Override
            public void shareToQzone() {
                TongJi.addEvent(R.integer.圈子首页_圈子主页_圈子成员内页_点分享_qq空间);
                IPage page = PageLoader.loadPage(1280208, CircleManager.this.getContext());
                CommunityLayout.instance.openPage(page, true);
                if (container != null) {
                    page.callMethod("setInfo", container, 5);
                }
            }

            @Override
            public void shareToQqFriend() {
                TongJi.addEvent(R.integer.圈子首页_圈子主页_圈子成员内页_点分享_qq好友);
                IPage page = PageLoader.loadPage(1280208, CircleManager.this.getContext());
                CommunityLayout.instance.openPage(page, true);
                if (container != null) {
                    page.callMethod("setInfo", container, 4);
                }
            }

            @Override
            public void shareToFriendCircle() {
                TongJi.addEvent(R.integer.圈子首页_圈子主页_圈子成员内页_点分享_微信朋友圈);
                IPage page = PageLoader.loadPage(1280208, CircleManager.this.getContext());
                CommunityLayout.instance.openPage(page, true);
                if (container != null) {
                    page.callMethod("setInfo", container, 1);
                }
            }

            
            public void onShareOther() {

            }

            @Override
            public void onDismiss() {
            }
        });
        CommunityLayout.instance.showPopupWith(page, false, false);
    }

    /**
     * Written on the fetch thread and read on the main thread by the share row, setCircleMember
     * and the summary event. It stays null or keeps its old value when the request fails.
     */
    private CircleInfo.CircleMemberContainer memberContainer;

    /**
     * Requests page 1 with 10 members for this circle, using the current uid and token. It sleeps
     * 200 ms and then posts the result to setCircleMember. An exception skips the rest of the try,
     * but the post still happens with whatever memberContainer holds.
     */
    private void getCircleMemberData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                try {
                    params.put("page", 1);
                    params.put("page_size", 10);
                    params.put("quan_id", circleId);
                    params.put("user_id", Configure.getUid());
                    params.put("access_token", Configure.getToken());
                    params.put("last", true);
                    memberContainer = ServiceUtils.getCircleMembers(params);
                    Thread.currentThread().sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setCircleMember(memberContainer);
                    }
                });
            }
        }).start();
    }

    /**
     * Does nothing unless at least one member is present. It shows "+N" with N as the total minus
     * the three avatars, so a total of "25" gives "+22", while a total of "3" or less leaves the
     * text as it was. It then hides all three avatars and shows the first min(3, size) of them.
     */
    private void setCircleMember(CircleInfo.CircleMemberContainer memberContainer) {
        if (memberContainer != null && memberContainer.members != null && memberContainer.members.size() > 0) {
            List<CircleInfo.CircleMemberInfo> list = memberContainer.members;
            if (!TextUtils.isEmpty(memberContainer.total)) {
                int moreCount = Integer.valueOf(memberContainer.total) - 3;
                if (moreCount > 0) {
                    memberCountText.setText("+" + moreCount);
                }
            }
            //reset image and visibility
            avatarView1.setImageBitmap(null);
            avatarView1.setVisibility(View.GONE);
            avatarView2.setImageBitmap(null);
            avatarView2.setVisibility(View.GONE);
            avatarView3.setImageBitmap(null);
            avatarView3.setVisibility(View.GONE);
            if (list != null && list.size() > 0 && avatarViews != null && avatarViews.length > 0) {
                int count = Math.min(3, list.size());
                for (int i = 0; i < count; i++) {
                    final ImageView imgView = avatarViews[i];
                    final String avatarUrl = memberContainer.members.get(i).avatar;
                    imgView.setVisibility(View.VISIBLE);
                    imgView.setBackgroundResource(R.drawable.circle_member_info_bg);
                    // Avatars are requested at 100dp. A bitmap is cropped to a circle and set only
                    // when its URL matches the one this view asked for, so each callback reaches
                    // only its own view.
                    imageLoader.loadImage(avatarUrl, Utils.scaleDp(100),
                            new DnImg.OnDnImgCacheListener() {
                                @Override
                                public void onCacheFinish(String url, String path, Bitmap bitmap) {
                                }

                                @Override
                                public void onProgress(String url, int current, int total) {
                                }

                                @Override
                                public void onFinish(String url, String path, Bitmap bitmap) {
                                    if (bitmap != null) {
                                        if (url.equals(avatarUrl)) {
                                            Bitmap cb = BitmapUtil.toCircle(bitmap);
                                            imgView.setImageBitmap(cb);
                                        }
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Shows the progress dialog, then sends the quit request on a worker thread. The dialog is
     * dismissed on the main thread before setQuitData handles the result, which may be null. If
     * building the params fails, the request is still sent with whatever fields were added.
     */
    public void getQuitMsg() {
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                String uid = String.valueOf(Configure.getUid());
                try {
                    params.put("user_id", uid);
                    params.put("quan_id", circleId);
                    params.put("access_token", Configure.getToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final CircleInfo.YONSuccessInfo result = ServiceUtils.quitCircle(params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        setQuitData(result);
                    }
                });
            }
        }).start();
    }

    /**
     * When code is 0, any local group-chat record for this circle's chat is removed and the chat
     * list resynced. The screen then switches to the non-member state: joinStatus "0", role 0,
     * quit, chat and message rows hidden. A QUIT_REFRESH_CIRCLE event lets other listeners
     * refresh. Any other code shows the server message, and null shows a generic failure tip.
     */
    private void setQuitData(CircleInfo.YONSuccessInfo data) {
        if (data != null) {
            if (data.code == 0) {
                if (chatInfo != null && !TextUtils.isEmpty(chatInfo.chatId)) {
                    GroupChatDBManager.getInstance().removeGroupChat(GroupChatDBManager.getInstance().findGroupId(chatInfo.chatId));
                    CommunityLayout.instance.syncGroupChats();
                }
                DialogUtils.showTips(getContext(), "已退出", 0, 1);
                quitText.setText("加入圈子");
                joinStatus = "0";
                quitRow.setVisibility(View.INVISIBLE);
                layout03.setVisibility(View.INVISIBLE);
                com.velrivex.framework.Event.dispatch(EventId.QUIT_REFRESH_CIRCLE);
                snsRow.setVisibility(View.GONE);
                titleText.setText("圈子信息");
                messageRow.setVisibility(View.GONE);
                sectionText.setText("圈子成员");
                circleRole = 0;
            } else {
                DialogUtils.showTips(getContext(), data.message, 0, 0);
            }
        } else {
            DialogUtils.showTips(getContext(), "退出失败", 0, 0);
        }
    }

    /**
     * The local chatInfo hides the field, so the request key comes from
     * CircleManager.this.chatInfo.chatId. After a 100 ms sleep the result, null on any exception,
     * is posted to setResultInfo once the progress dialog is dismissed.
     */
    private void fetchChatInfo() {
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                PageDataInfo.CircleChatInfo chatInfo = null;
                JSONObject params = new JSONObject();
                try {
                    params.put("user_id", Configure.getUid());
                    params.put("unique_key", CircleManager.this.chatInfo.chatId);
                    chatInfo = ServiceUtils.joinCircleChat(params);
                    Thread.currentThread().sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final PageDataInfo.CircleChatInfo result = chatInfo;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        //UI更新
                        setResultInfo(result);
                    }
                });
            }
        }).start();
    }

    /**
     * On code 0 the stored chatInfo gets chatType 1 and the new icon and id, so the next tap from
     * role 0 opens the chat directly, and the chat opens now. Any other code shows the server
     * message, and null shows a network-error tip.
     */
    private void setResultInfo(PageDataInfo.CircleChatInfo info) {
        if (info != null) {
            if (info.code == 0) {
                chatInfo.chatType = 1;
                chatInfo.iconUrl = info.iconUrl;
                chatInfo.chatId = info.chatId;
                circleChatText.setText("进入圈聊");
                CommunityLayout.instance.openGroupChat("", String.valueOf(circleId), info.chatId, info.lastTime, info.lastMessage, false);
            } else {
                DialogUtils.showTips(getContext(), info.message, 0, 0);
            }
        } else {
            DialogUtils.showTips(getContext(), "网络错误，请检查网络", 0, 0);
        }
    }

    /**
     * Main entry after construction. It stores the state, starts the member fetch and sets row
     * visibility and labels for the role, then calls updateLayoutMode last. Role 1 shows FAQ and
     * messages, hides quit and moves layout02 down 60dp. Role 2 shows messages and hides the chat
     * row when there is no chatId. Role 0 shows the chat row only for a joined member with a
     * chatId. Any other role keeps the layout defaults apart from the join-status handling.
     */
    public void getParams(int circleId, String joinStatus, int circleRole,
                          PageDataInfo.CircleChatInfo chatInfo) {
        this.chatInfo = chatInfo;
        this.circleId = circleId;
        this.joinStatus = joinStatus;
        this.circleRole = circleRole;
        getCircleMemberData();
        if (quitText != null) {
            if ("1".equals(joinStatus)) {
                quitText.setText("退出圈子");
            } else if ("0".equals(joinStatus)) {
                quitRow.setVisibility(View.INVISIBLE);
                layout03.setVisibility(View.INVISIBLE);
            }
        }
        if (circleRole == 1) {
            qaRow.setVisibility(View.VISIBLE);
            quitRow.setVisibility(View.INVISIBLE);
            layout03.setVisibility(View.INVISIBLE);
            messageRow.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(matchParent, wrapContent);
            params.topMargin = Utils.scaleDp(60);
            layout02.setLayoutParams(params);
            sectionText.setText("成员管理");
            if (this.chatInfo != null && !TextUtils.isEmpty(this.chatInfo.chatId)) {
                circleChatText.setText("进入圈聊");
            } else {
                circleChatText.setText("发起圈聊");
                // The bouncing guide shows only while its help flag has not been recorded; tapping
                // it records the flag.
                if (Configure.isHelpNeeded(createFlagKey)) {
                    createChatGuide.setVisibility(View.VISIBLE);
                    CirclePageModel.startBounceAnimation(createChatGuide);
                }
            }
        } else if (circleRole == 2) {
            messageRow.setVisibility(View.VISIBLE);
            sectionText.setText("成员管理");
            if (this.chatInfo != null && !TextUtils.isEmpty(this.chatInfo.chatId)) {
                circleChatText.setText("进入圈聊");
            } else {
                snsRow.setVisibility(View.GONE);
            }
        } else if (circleRole == 0) {
            titleText.setText("圈子信息");
            messageRow.setVisibility(View.GONE);
            sectionText.setText("圈子成员");
            if (this.chatInfo != null && !TextUtils.isEmpty(this.chatInfo.chatId) && "1".equals(joinStatus)) {
                if (this.chatInfo.chatType == 1) {
                    circleChatText.setText("进入圈聊");
                } else {
                    circleChatText.setText("加入圈聊");
                    if (Configure.isHelpNeeded(joinFlagKey)) {
                        joinChatGuide.setVisibility(View.VISIBLE);
                        CirclePageModel.startBounceAnimation(joinChatGuide);
                    }
                }
            } else {
                snsRow.setVisibility(View.GONE);
            }
        }
        updateLayoutMode();
    }

    /**
     * Closes the topmost overlay first and returns true: the info page, then the chat-creation
     * page's nested setting page, then the creation page itself. Only when none of these is
     * showing does it defer to BasePage. Resetting activeSubPage before onStart lets the base
     * start run again.
     */
    @Override
    public boolean onBack() {
        boolean result = true;
        if (circleInfoPage != null && circleInfoPage.getVisibility() == View.VISIBLE) {
            TongJi.addEvent(R.integer.圈子_圈子内页_圈子管理页_圈子资料页_返回按钮);
            circleInfoPage.onStop();
            circleInfoPage.onClose();
            TranslateAnimation animation = Utils.createSlideOutAnimation();
            circleInfoPage.startAnimation(animation);
            circleInfoPage.setVisibility(View.GONE);
            CircleManager.this.removeView(circleInfoPage);
            activeSubPage = -1;
            onStart();
        } else if (circleChatPage != null) {
            if (circleChatPage.getSetCircleChat() != null && circleChatPage.getSetCircleChat().getVisibility() == View.VISIBLE) {
                TranslateAnimation animation = Utils.createSlideOutAnimation();
                circleChatPage.getSetCircleChat().startAnimation(animation);
                circleChatPage.getSetCircleChat().setVisibility(View.GONE);
                circleChatPage.removeView(circleChatPage.getSetCircleChat());
                circleChatPage.getSetCircleChat().onClose();
            } else if (circleChatPage.getVisibility() == View.VISIBLE) {
                TranslateAnimation animation = Utils.createSlideOutAnimation();
                circleChatPage.startAnimation(animation);
                circleChatPage.setVisibility(View.GONE);
                this.removeView(circleChatPage);
                circleChatPage.onClose();
            } else {
                result = super.onBack();
            }
        } else {
            result = super.onBack();
        }
        return result;
    }

    /**
     * Unregisters the event listener and drops any results still queued on mainHandler, so queued
     * member, quit or join results do not reach the views once closing has begun.
     */
    @Override
    public void onClose() {
        if (avatarViews != null) {
            avatarViews = null;
        }
        if (eventListener != null) {
            com.velrivex.framework.Event.removeListener(eventListener);
        }
        mainHandler.removeCallbacksAndMessages(null);
        super.onClose();
    }

    /**
     * Skips the base start while the info overlay is active; onBack restarts the page once that
     * overlay is gone.
     */
    @Override
    public void onStart() {
        if (activeSubPage != 0) {
            super.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Keeps local state in step with other pages. The summary event stores trimmed params[0] on
     * memberContainer, which the share flow passes on. Chat creation takes the icon from params[0]
     * and the id from params[1], closes both creation overlays and sets the label to enter. Chat
     * removal clears the id so role 1 goes back to creating. Quitting the chat sets chatType 2 and
     * memberCount 1, so role 0 goes back to the join path.
     */
    private class EventListener implements com.velrivex.framework.Event.OnEventListener {
        @Override
        public void onEvent(EventId pageId, Object[] params) {
            if (pageId == EventId.REFRESH_CIRCLE_SUMMARY) {
                String supplyMsg = ((String) params[0]).trim();
                if (memberContainer != null) {
                    memberContainer.summary = supplyMsg;
                }
            } else if (pageId == EventId.CREATE_CIRCLE_CHAT_SUCCESS) {
                // update status
                if (chatInfo == null) {
                    chatInfo = new PageDataInfo.CircleChatInfo(null);
                }
                chatInfo.iconUrl = (String) params[0];
                chatInfo.chatId = (String) params[1];
                if (circleChatPage != null &&
                        circleChatPage.getSetCircleChat() != null) {
                    circleChatPage.getSetCircleChat().setVisibility(GONE);
                    circleChatPage.removeView(circleChatPage.getSetCircleChat());
                    circleChatPage.getSetCircleChat().onClose();
                }
                if (circleChatPage != null) {
                    circleChatPage.setVisibility(GONE);
                    CircleManager.this.removeView(circleChatPage);
                    circleChatPage.onClose();
                }
                circleChatText.setText("进入圈聊");
            } else if (pageId == EventId.REQ_REMOVE_CIRCLE_CHAT) {
                // update status
                chatInfo.iconUrl = "";
                chatInfo.chatId = "";
                circleChatText.setText("发起圈聊");
            } else if (pageId == EventId.REQ_QUIT_CIRCLE_CHAT) {
                // update status
                chatInfo.iconUrl = "";
                chatInfo.chatId = "";
                chatInfo.chatType = 2;
                circleChatText.setText("加入圈聊");
                chatInfo.memberCount = 1;
            }
        }
    }
}
