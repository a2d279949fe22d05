/*
 * Shows a paged, pull-up-to-load list of members who can be invited, lets the user tick them up to
 * a cap, and then either sends the invitation to an existing chat or opens a page to create a new
 * one. getCircleId stores the circle id, the chat key and whether the count tip shows. getData
 * fetches each page on a worker thread and hands it to setData on the handler's thread. The
 * adapter's check and uncheck callbacks keep checkedCount, displayCount and selectedMembers in
 * step, and the search page can replace the whole selection. The invite button builds a
 * comma-separated id list from each loaded member's snsCount flag.
 */
package com.velrivex.common.circlechat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.circle.CustomAnimationListener;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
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

/* 邀请成员 */
public class CheckMemberSnsPage extends BasePage {

    private ImageView backButton;
    private TextView inviteButton;
    private PullupRefreshListview memberList;
    private LinearLayout searchLayout;

    private CheckMemberSnsAdapter adapter;
    /**
     * Every loaded page, appended in order. The adapter is built on this same list object, so
     * adding to it and notifying the adapter is enough to refresh the rows.
     */
    private List<PageDataInfo.CheckMemberSnsInfo> members = new ArrayList<>();
    /**
     * Ticked entries. On uncheck and after a search they are matched to list rows by platform, and
     * the search callback replaces this list with the one the search page returns.
     */
    private List<PageDataInfo.CheckMemberSnsInfo> selectedMembers = new ArrayList<>();
    private static final int pageSize = 20;
    /**
     * Next page number to request, starting at 1. setData advances it only when a non-empty page
     * arrives, and reads the server total only while it is still 1.
     */
    private int page = 1;
    /**
     * Bound to the looper of the thread that constructs the page. Worker threads post their
     * results through it, so views and the adapter are updated on that thread.
     */
    private Handler handler = new Handler();
    private SetCircleChat setCircleChat;

    /**
     * totalCount comes from the first page's total, and checkedCount is the net number of checks.
     * displayCount is their sum and is shown as "(displayCount/maxCount)": for example, a total of
     * 150 with 3 checked shows "(153/200)".
     */
    private int totalCount = 0;
    private int checkedCount = 0;
    private int displayCount = 0;
    private TextView memberNumText;
    private int circleId = 0;
    private String uniqueKey = "";

    private ProgressDialog progressDialog;
    private RelativeLayout checkBar;

    // 成员上限
    private int maxCount = 200;
    private boolean snsNumVisible = false;

    public CheckMemberSnsPage(Context context) {
        this(context, null);
    }

    public CheckMemberSnsPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends up here. loadPids builds the dialog, the views and the listeners, so
     * the view fields are set once construction returns.
     */
    public CheckMemberSnsPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        loadPids(context);
    }

    /**
     * Prepares the cancelable dialog that inviteUsers shows. Views are built before listeners
     * because initListeners uses the memberList and adapter that initViews creates.
     */
    private void loadPids(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setIcon(R.drawable.progressbar_anim_dark);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("请稍后.....");

        setBackgroundColor(0xfff0f0f0);

        initViews(context);
        initListeners(context);
    }

    private void initViews(Context context) {
        // Returning true consumes every touch that reaches the page, so touches don't fall through
        // to views underneath.
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        RelativeLayout.LayoutParams vgLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.check_member_sns_layout, null);
        addView(layout, vgLp);

        backButton = (ImageView) layout.findViewById(R.id.back);
        Utils.applyThemeFilter(context, backButton);
        inviteButton = (TextView) layout.findViewById(R.id.next);
        // A theme colour of 0 means no theme is set, so the button keeps its layout text colour.
        if (Utils.getThemeColor() != 0) {
            inviteButton.setTextColor(Utils.getThemeColor());
        }

        searchLayout = (LinearLayout) layout.findViewById(R.id.check_page_search);
        checkBar = (RelativeLayout) layout.findViewById(R.id.circle_check_bar);
        memberList = (PullupRefreshListview) layout.findViewById(R.id.check_member_list);
        memberNumText = (TextView) layout.findViewById(R.id.check_member_num);
        memberList.setDivider(null);

        adapter = new CheckMemberSnsAdapter(context, members);
        memberList.setAdapter(adapter);

        inviteButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        backButton.setOnTouchListener(Utils.createPressAlphaTouchListener());
        searchLayout.setOnClickListener(clickListener);
    }

    private void initListeners(Context context) {
        // getData starts the background fetch and startLoading shows the loading state. setData
        // calls finishLoading when the result comes back.
        memberList.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
            @Override
            public void onLoadMore() {
                getData();
                memberList.startLoading();
            }
        });

        adapter.setSwitchListener(new CheckMemberSnsAdapter.CheckSwitchListener() {
            @Override
            public void onChecked(final PageDataInfo.CheckMemberSnsInfo info) {
                info.snsCount = 1;
                Log.i("devtag", "isChecked");
                ++checkedCount;
                // 邀请数达到上限时切换选择模式
                if(displayCount >= maxCount) {
                    adapter.selectMode = true;
                    adapter.notifyDataSetChanged();
                }
                displayCount = totalCount + checkedCount;
                memberNumText.setText("(" + displayCount + "/" + maxCount + ")");
                // Skips an entry already in the list, so the same row isn't added twice.
                if (!selectedMembers.contains(info))
                    selectedMembers.add(info);
            }

            @Override
            public void onUnchecked(final PageDataInfo.CheckMemberSnsInfo info) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (selectedMembers.size() > 0) {
                            PageDataInfo.CheckMemberSnsInfo matched = null;
                            for (PageDataInfo.CheckMemberSnsInfo item : selectedMembers) {
                                if (item.platform.equals(info.platform)) {
                                    matched = item;
                                }
                            }
                            if (matched != null) {
                                selectedMembers.remove(matched);
                            }
                        }
                    }
                }).start();
                info.snsCount = 0;
                Log.i("devtag", "isNotCheck");
                --checkedCount;
                // 邀请数从上限回落时恢复普通选择模式
                if(displayCount < maxCount) {
                    if(maxCount - displayCount == 1) {
                        adapter.selectMode = false;
                        adapter.notifyDataSetChanged();
                    }
                }
                displayCount = totalCount + checkedCount;
                memberNumText.setText("(" + displayCount + "/" + maxCount + ")");
            }
        });
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == inviteButton) {
                // Ticked members with snsFlag 1 are skipped. Any other member with snsCount 1 is
                // appended with a trailing comma, so ids 12 and 34 give "12,34," and the trim
                // below leaves "12,34".
                String memberChats = "";
                Utils.hideKeyboard((Activity) CommunityLayout.appContext);
                if (members != null && members.size() > 0) {
                    for (PageDataInfo.CheckMemberSnsInfo info : members) {
                        if (info.snsFlag == 1 && info.snsCount >= 1) {
                            //跳过该成员
                        } else if (info.snsCount == 1) {
                            memberChats = memberChats + info.platform + ",";
                        }
                    }
                    if (memberChats.endsWith(",")) {
                        memberChats = memberChats.substring(0, memberChats.length() - 1);
                    }
                }
                // With a chat key, the invitation is sent directly, and only when at least one id
                // was collected. Without a key, a SetCircleChat page is stacked over this one with
                // the circle id and the id list, which may be empty, and slid in.
                if (!TextUtils.isEmpty(uniqueKey)) {
                    if (!TextUtils.isEmpty(memberChats)) {
                        inviteUsers(memberChats);
                    }
                } else {
                    RelativeLayout.LayoutParams vgLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    setCircleChat = new SetCircleChat(getContext());
                    addView(setCircleChat, vgLp);
                    setCircleChat.setPara("", circleId, memberChats);
                    TranslateAnimation action = Utils.createSlideInAnimation();
                    setCircleChat.startAnimation(action);
                }
            } else if (v == backButton) {
                CommunityLayout.instance.onBack();
            } else if (v == searchLayout) {
                // Opens the search page as a popup and passes it the circle id, the key and the
                // current selection. It then registers a callback for the result, while
                // slideUpAnimation shifts this page's content up.
                final IPage page = PageLoader.createPage(1280000014, getContext());
                CommunityLayout.instance.showPopupWith(page, false, false);
                page.callMethod("getParams", circleId, uniqueKey, selectedMembers);
                page.callMethod("setSearchUserListener", new SearchUser.SearchUserListener() {
                    @Override
                    public void onSearchFinish(ArrayList<PageDataInfo.CheckMemberSnsInfo> list, boolean isCancel) {
                        // On confirm, the selection is replaced and checkedCount becomes the list
                        // size. A worker thread then clears every loaded row's flag and sets it to
                        // 1 where the platform appears in the new selection, and the adapter
                        // refresh is posted back through the handler. The slide-down runs whether
                        // or not the search was cancelled.
                        if (!isCancel) {
                            selectedMembers = list;
                            checkedCount = list.size();
                            displayCount = totalCount + checkedCount;
                            memberNumText.setText("(" + displayCount + "/" + maxCount + ")");

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (members.size() > 0) {
                                        for (PageDataInfo.CheckMemberSnsInfo member : members) {
                                            member.snsCount = 0;
                                            if (selectedMembers.size() > 0) {
                                                for (PageDataInfo.CheckMemberSnsInfo selected : selectedMembers) {
                                                    if (member.platform.equals(selected.platform)) {
                                                        member.snsCount = 1;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }).start();
                        }
                        slideDownAnimation();
                    }
                });
                slideUpAnimation();
            }
        }
    };

    /**
     * Stays null until the invite button has opened the create page at least once.
     */
    public SetCircleChat getSetCircleChat() {
        return setCircleChat;
    }

    /**
     * Requests one page for the current user, keyed by unique_key when a chat key is set and by
     * quan_id otherwise. A JSON error is only printed, and the request is still sent; the result,
     * possibly null, goes to setData on the handler's thread.
     */
    public void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject object = new JSONObject();
                try {
                    object.put("user_id", Configure.getUid());
                    object.put("page", page);
                    object.put("page_size", pageSize);
                    if (!TextUtils.isEmpty(uniqueKey))  //圈聊
                        object.put("unique_key", uniqueKey);
                    else
                        object.put("quan_id", circleId);  //圈子
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final PageDataInfo.InviteMemberDatas datas = ServiceUtils.getInviteMemberList(object);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setData(datas);
                    }
                });
            }
        }).start();
    }

    /**
     * Stops the loading state first, so it ends even when the fetch failed. A null or empty reply,
     * or a page shorter than pageSize, stops further loads: for example, 45 members arrive as
     * pages of 20, 20 and 5, and the third page ends loading with page left at 4.
     */
    private void setData(PageDataInfo.InviteMemberDatas datas) {
        memberList.finishLoading();
        if (datas != null && datas.members != null && datas.members.size() > 0) {
            if (page == 1) {
                totalCount = datas.total;
                displayCount = totalCount + checkedCount;
                memberNumText.setText("(" + displayCount + "/" + maxCount + ")");
            }
            ++page;
            members.addAll(datas.members);
            adapter.notifyDataSetChanged();
            if (datas.members.size() < pageSize)
                memberList.setHasMore(false);
        } else {
            memberList.setHasMore(false);
        }
    }

    /**
     * The dialog is shown on the calling thread and dismissed in the posted callback before the
     * result is handled.
     */
    private void inviteUsers(final String userIds) {
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject object = new JSONObject();
                try {
                    object.put("user_id", Configure.getUid());
                    object.put("user_ids", userIds);
                    object.put("unique_key", uniqueKey);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final PageDataInfo.ResultMessageV2 result = ServiceUtils.inviteChatMember(object);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        handleInviteResult(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Code 0 shows a success tip and closes this page. Any other code shows the server's message,
     * and a null result is reported as a network error.
     */
    private void handleInviteResult(PageDataInfo.ResultMessageV2 result) {
        if (result != null) {
            if (result.code == 0) {
                DialogUtils.showTipsWithType(getContext(), "邀请成员成功", 0, 1);
                CommunityLayout.instance.closePage(this);
            } else {
                DialogUtils.showTipsWithType(getContext(), result.message, 0, 0);
            }
        } else {
            DialogUtils.showTipsWithType(getContext(), "网络错误，请检查网络", 0, 0);
        }
    }

    /**
     * GONE removes the tip's space from the layout instead of leaving a blank gap.
     */
    private void setSnsNumTVVisibility(boolean isVisible) {
        if (isVisible)
            memberNumText.setVisibility(View.VISIBLE);
        else
            memberNumText.setVisibility(View.GONE);
    }

    //邀请圈子成员
    public void getCircleId(int quan_id, String uniqueKey, boolean isVisible) {
        // Delegates the shared setup to the four-argument form, then records the visibility flag
        // and applies it.
        getCircleId(quan_id, uniqueKey, 0, isVisible);
        snsNumVisible = isVisible;
        setSnsNumTVVisibility(isVisible);
    }

    //邀请群成员逻辑的入口
    public void getCircleId(int quan_id, String uniqueKey, int total, boolean isVisible) {
        // These ids feed getData, the invite click and the search page. A non-empty key also
        // relabels the button as an invite and makes the invite click send the request directly.
        this.circleId = quan_id;
        this.uniqueKey = uniqueKey;
        if (!TextUtils.isEmpty(uniqueKey)) {
            inviteButton.setText("邀请");
        }
        // 根据当前邀请数是否达到上限设置选择模式
        if (displayCount < maxCount) {
            adapter.selectMode = false;
        } else {
            adapter.selectMode = true;
        }
        // 判断是否需要显示"成员数/限制数"这个tip
        setSnsNumTVVisibility(isVisible);
    }

    // 打开搜索成员页时列表、搜索栏和选择栏上滑
    private void slideUpAnimation() {
        // The list gets a fixed scaled height of 1280 before the three views move up by a scaled
        // 96 px. fillAfter keeps them in the shifted position until slideDownAnimation moves them
        // back.
        LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) memberList.getLayoutParams();
        listParams.height = Utils.scaleWidthPx(1280);
        memberList.setLayoutParams(listParams);
        TranslateAnimation backAnimation = new TranslateAnimation(0, 0, 0, -Utils.scaleWidthPx(96));
        backAnimation.setDuration(300);
        backAnimation.setFillAfter(true);
        memberList.startAnimation(backAnimation);
        searchLayout.startAnimation(backAnimation);
        checkBar.startAnimation(backAnimation);
    }

    // 从搜索成员页返回时下滑，动画结束后List重新充满父控件
    private void slideDownAnimation() {
        TranslateAnimation backAnimation = new TranslateAnimation(0, 0, -Utils.scaleWidthPx(96), 0);
        backAnimation.setDuration(300);
        backAnimation.setFillAfter(true);
        searchLayout.startAnimation(backAnimation);
        memberList.startAnimation(backAnimation);
        checkBar.startAnimation(backAnimation);
        // The listener is attached to the same animation object that all three views run, so the
        // layout reset fires when that animation ends.
        CustomAnimationListener animationListener = new CustomAnimationListener();
        backAnimation.setAnimationListener(animationListener);
        animationListener.setAnimListener(new CustomAnimationListener.MyAnimListener() {
            @Override
            public void onAnimationFinished(Animation animation) {
                LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                memberList.setLayoutParams(listParams);
            }
        });
    }

    /**
     * Runs the base resume handling first, then forwards to the adapter; onClose below follows the
     * same order.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(adapter != null) {
            adapter.pauseImageLoading();
        }
    }

    @Override
    public void onClose() {
        super.onClose();
        if(adapter != null) {
            adapter.resumeImageLoading();
        }
    }
}
