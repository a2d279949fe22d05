/*
 * Lists the pending join requests of one circle so each can be accepted or rejected. The page has
 * a top bar with a back button over a pull-up list whose MergeAdapter holds a 20 dp spacer
 * followed by CheckCircleMemberAdapter. getParams must set circleId before the first request, and
 * requests are made only when the list is pulled up. Each request runs on a new thread and posts
 * its result through mainHandler to the main thread, where setData appends it and advances
 * pageIndex. Accept and reject call the server the same way and, when it returns code 0, drop the
 * member from the list.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*
* 功能：审核圈员
* 所有圈员的信息审查
*
* */
public class CheckCircleMember extends BasePage {
    private ImageView backButton;
    private MergeAdapter mergeAdapter;
    private CheckCircleMemberAdapter memberAdapter;
    private RelativeLayout.LayoutParams layoutParams;
    private LinearLayout.LayoutParams listParams;
    private PullupRefreshListview listView;
    /**
     * 1-based page counter, advanced by setData after every response, including empty or failed
     * ones.
     */
    private int pageIndex = 1;
    /**
     * These mirror the Android LayoutParams values WRAP_CONTENT (-2) and MATCH_PARENT (-1).
     */
    private static final int WRAP_CONTENT = -2;
    private static final int MATCH_PARENT = -1;
    /**
     * A page returning fewer entries than this is treated as the last.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Written on the worker thread in getCheckMember and read by the runnable it posts to the main
     * thread.
     */
    private List<CircleInfo.CircleMemberInfo> members = null;
    /**
     * Stays 0 until getParams is called.
     */
    private int circleId;

    public CheckCircleMember(Context context) {
        super(context);
        loadPids(context);
    }

    public CheckCircleMember(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPids(context);
    }

    public CheckCircleMember(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadPids(context);
    }

    /**
     * mergeAdapter must exist before buildViews adds to it, and bindListeners needs the
     * backButton, listView and memberAdapter that buildViews creates.
     */
    private void loadPids(Context context) {
        this.setBackgroundColor(0xfff0f0f0);
        mergeAdapter = new MergeAdapter();
        buildViews(context);
        bindListeners(context);
    }


    /**
     * 添加视图
     */
    private void buildViews(Context context) {
        layoutParams = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        LinearLayout rootLy = new LinearLayout(context);
        rootLy.setOrientation(LinearLayout.VERTICAL);
        rootLy.setLayoutParams(layoutParams);
        addView(rootLy);

        //顶部导航栏
        listParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        RelativeLayout topTitle = new RelativeLayout(context);
        topTitle.setBackgroundResource(R.drawable.framework_top_bar_bg);
        rootLy.addView(topTitle, listParams);

        //顶部导航栏之返回按钮
        layoutParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButton = new ImageView(context);
        backButton.setImageResource(R.drawable.framework_back_btn);
        topTitle.addView(backButton,layoutParams);

        //顶部导航之title
        layoutParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView titleText = new TextView(context);
        titleText.setText("");
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleText.setTextColor(0xff666666);
        topTitle.addView(titleText, layoutParams);


        listParams = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        listView = new PullupRefreshListview(context);
        listView.setBackgroundColor(0xfff0f0f0);
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);
        listView.setOverScrollMode(OVER_SCROLL_NEVER);
        // A fully transparent selector, so tapped rows show no highlight.
        ColorDrawable dr = new ColorDrawable();  //透明色
        dr.setAlpha(0);
        listView.setSelector(dr);
        rootLy.addView(listView, listParams);

        // The 20 dp spacer is added to the merge adapter before the member adapter, so it is the
        // list's first row.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(MATCH_PARENT, Utils.dipToPx(20));
        View paddingView = new View(getContext());
        paddingView.setBackgroundColor(0xfff0f0f0);
        paddingView.setLayoutParams(params);
        mergeAdapter.addView(paddingView);

        //往ListView里填内容
        memberAdapter = new CheckCircleMemberAdapter(context, new ArrayList<CircleInfo.CircleMemberInfo>());
        mergeAdapter.addAdapter(memberAdapter);
        listView.setAdapter(mergeAdapter);
    }


    /**
     * Bound to the looper of the thread that constructs the page; every worker thread posts its
     * result back through it.
     */
    private Handler mainHandler = new Handler();

    private void bindListeners(Context context) {
        //返回键
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityLayout.main.onBack();
            }
        });

        //设置拉动到底部自动请求服务器数据
        listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
            @Override
            public void onLoadMore() {
                // Each pull-up fires a request and shows the loading footer; setData ends that
                // state with finishLoading.
                getCheckMember();
                listView.startLoading();
            }
        });


        memberAdapter.setOnclickCheckCircleMemberItemListener(new CheckCircleMemberAdapter.OnclickCheckCircleMemberItemListener() {
            @Override
            public void onReject(CircleInfo.CircleMemberInfo info) {
                removeMember(info);
            }

            @Override
            public void onAvatarClick(CircleInfo.CircleMemberInfo info) {
                // The page is opened first and receives the user id as a string only when info is
                // non-null.
                IPage page = PageLoader.loadPage(1280175, getContext());
                CommunityLayout.main.openPage(page, 1);
                if (info != null) {
                    page.callMethod("setData", String.valueOf(info.userId));
                }
            }

            @Override
            public void onAccept(CircleInfo.CircleMemberInfo info) {
                restoreMember(info);
            }
        });
    }



    /**
     * 拒绝用户
     * @param member
     */
    protected void removeMember(final CircleInfo.CircleMemberInfo member) {
        // Sends the reject on a new thread; a failure while building the JSON is only printed, and
        // the request is still sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                try {
                    params.put("", member.userId);
                    params.put("quan_id", member.quanId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final CircleInfo.YONSuccessInfo info = ServiceUtils.rejectMember(params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onRemoveResult(info, member);
                    }
                });
            }
        }).start();
    }


    /**
     * A null result means no usable response and shows a generic tip; code 0 shows a success tip
     * and removes the row; any other code shows the server's msg.
     */
    private void onRemoveResult(CircleInfo.YONSuccessInfo info, CircleInfo.CircleMemberInfo member) {
        if (info != null) {
            if (info.code == 0) {
                DialogUtils.showTips(getContext(), "", 0, 1);
                removeFromList(member);
            } else {
                DialogUtils.showTips(getContext(), info.msg, 0, 0);
            }
        } else {
            DialogUtils.showTips(getContext(), "", 0, 0);
        }
    }


    /**
     * 同意用户的申请
     * @param member
     */
    protected void restoreMember(final CircleInfo.CircleMemberInfo member) {
        // Sends the accept on a new thread, with the same parameter handling as removeMember.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                try {
                    params.put("quan_id", member.quanId);
                    params.put("", member.userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final CircleInfo.YONSuccessInfo info = ServiceUtils.acceptMember(params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onRestoreResult(info, member);
                    }
                });
            }
        }).start();
    }


    /**
     * Same handling as onRemoveResult: an accepted member also leaves the list of pending
     * requests.
     */
    private void onRestoreResult(CircleInfo.YONSuccessInfo info, CircleInfo.CircleMemberInfo member) {
        if (info != null) {
            if (info.code == 0) {
                DialogUtils.showTips(getContext(), "", 0, 1);
                removeFromList(member);
            } else {
                DialogUtils.showTips(getContext(), info.msg, 0, 0);
            }
        } else {
            DialogUtils.showTips(getContext(), "", 0, 0);
        }
    }


    /**
     * Removes every entry whose userId matches and then refreshes the adapter; a null member or an
     * empty list does nothing.
     */
    private void removeFromList(CircleInfo.CircleMemberInfo member) {
        if (member != null &&
                memberAdapter != null &&
                memberAdapter.members != null &&
                memberAdapter.members.size() > 0) {
            for (int i=0; i<memberAdapter.members.size(); i++) {
                if (memberAdapter.members.get(i).userId == member.userId) {
                    memberAdapter.members.remove(i);
                }
            }
            memberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取待审核的圈子人员信息
     */
    private void getCheckMember() {
        // pageIndex and circleId are read on the worker thread when the request is built, so the
        // page requested is the one current at that moment.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                try {
                    params.put("quan_id", circleId);
                    params.put("page", pageIndex);
                    params.put("page_size", PAGE_SIZE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                members = ServiceUtils.getCheckMembers(params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setData(members);
                    }
                });
            }
        }).start();
    }

    /**
     * A full page of 20 is appended and paging continues; 7 entries are appended and paging stops;
     * a null or empty result only stops paging.
     */
    private void setData(List<CircleInfo.CircleMemberInfo> lists) {
        listView.finishLoading();
        pageIndex++;
        if (lists != null && lists.size() > 0) {
            if (lists != null) {
                memberAdapter.members.addAll(lists);
                memberAdapter.notifyDataSetChanged();
                if (lists.size() < PAGE_SIZE) listView.setHasMore(false);
            }
        } else {
            listView.setHasMore(false);
        }
    }


    /**
     * Stores the circle id used by every later page request; call it before the list is first
     * pulled up.
     */
    public void getParams(int id) {
        circleId = id;
    }


    @Override
    public void onClose() {
        if (null != memberAdapter)
            memberAdapter.destroy();
        // Drops results still waiting to be posted so setData never runs after close; threads
        // already started still finish their requests.
        mainHandler.removeCallbacksAndMessages(null);
        super.onClose();
    }

    //不可见
    @Override
    public void onPause() {
        // Forwards the pause to the adapter before the base page handles it.
        if (null != memberAdapter)
            memberAdapter.pause();
        super.onPause();
    }

    //可见
    @Override
    public void onResume() {
        // Forwards the resume to the adapter before the base page handles it.
        if (null != memberAdapter)
            memberAdapter.resume();
        super.onResume();
    }
}
