/*
 * Shows a paged list of notices in a RecyclerView below a hidden action bar, fetching each page on
 * a background thread and applying the result on the Handler's thread. refreshCircleNotice resets
 * page to 1 and marks a refresh. getNoticeInfos captures page, bumps requestId and calls
 * ServiceUtils.getCircleNoticeList off the main thread; the posted Runnable drops any result that
 * is not from the latest request and hands the rest to setNoticeData. setNoticeData replaces the
 * adapter's items on a non-empty refresh, appends each non-empty page, advances page and switches
 * load-more off on a null or empty page. Row clicks come back through the adapter's listener and
 * open pages or URLs through CommunityLayout.instance.
 */
package com.velrivex.common.chatlist;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendpage.FriendPageBasePage;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.LoadMoreRecyclerView;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 圈动态页面
 */
public class CircleNotice extends FriendPageBasePage {


    /**
     * Sent as page_size with every request.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Same values as ViewGroup.LayoutParams.WRAP_CONTENT (-2) and MATCH_PARENT (-1).
     */
    private static final int WRAP_CONTENT = -2;
    private static final int MATCH_PARENT = -1;
    private FrameLayout actionBar;



    private TextView titleView;
    private ImageView backButton;

    /**
     * 1-based number of the next page to request; refreshCircleNotice sets it to 1 and only
     * setNoticeData increments it, after a non-empty page.
     */
    private int page = 1;
    private LoadMoreRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LinearLayout.LayoutParams listParams;

    private CircleNoticeRecycleAdapter adapter;

    /**
     * The last delivered list. Written and read in the posted Runnable on the handler's thread.
     */
    private List<PageDataInfo.ReplayPageInfo> noticeList = null;

    /**
     * Id of the latest request. A result from an older request is not delivered.
     */
    private int requestId = 0;
    /**
     * A Handler built without a Looper uses the looper of the thread that constructs this view.
     * Both the result delivery and the delayed onLoadComplete run there, so adapter.items and
     * requestId are checked on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Set by refreshCircleNotice and cleared by the next delivered result. That result turns
     * hasMore back on, notifies completeListener and, if it is non-empty, replaces the items
     * instead of appending to them.
     */
    private boolean refreshing = false;

    /**
     * Stays false until the first result reaches setNoticeData; until then onLoadMore ignores
     * scroll-triggered loads.
     */
    private boolean dataLoaded = false;

    public CircleNotice(Context context) {
        super(context);
        initialize(context);
    }

    public CircleNotice(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CircleNotice(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Called by every constructor. loadPids must run before setListeners, because setListeners
     * attaches listeners to the recyclerView, backButton and adapter that loadPids creates.
     */
    public void initialize(Context context) {
        TongJi.addEvent(R.integer.关心_圈动态);
        loadPids(context);
        setListeners(context);
    }

    /**
     * 加载控件
     */
    private void loadPids(Context context) {
        setBackgroundColor(0xfff5f5f5);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // Inflated with no parent, so titleParams supplies its layout. It is given an id so that
        // layout02 can be placed BELOW it, and it starts hidden.
        actionBar = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.action_bar, null);
        actionBar.setId(R.id.chatlist_actionbar);
        actionBar.setVisibility(GONE);
        addView(actionBar, titleParams);


        titleView = (TextView) actionBar.findViewById(R.id.action_bar_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setText("圈动态");
        backButton = (ImageView) actionBar.findViewById(R.id.action_bar_back);

        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rl.addRule(RelativeLayout.BELOW, actionBar.getId());
        LinearLayout layout02 = new LinearLayout(context);
        layout02.setId(R.id.chatlist_layout02);
        layout02.setOrientation(LinearLayout.VERTICAL);
        addView(layout02, rl);
        listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        recyclerView = new LoadMoreRecyclerView(context);
        recyclerView.setIsNormalPro(false);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        layout02.addView(recyclerView, listParams);


        // The adapter starts with its own empty list; setNoticeData later clears and appends to
        // adapter.items directly.
        List<PageDataInfo.ReplayPageInfo> list = new ArrayList<PageDataInfo.ReplayPageInfo>();
        adapter = new CircleNoticeRecycleAdapter(context, list);
        recyclerView.setAdapter(adapter);


    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * 刷新圈动态
     */
    public void refreshCircleNotice() {
        // page is reset before getNoticeInfos reads it, so this request always asks for page 1.
        refreshing = true;
        page = 1;
        getNoticeInfos();
    }

    /**
     * 隐藏 正在 加载 出现的 视图
     */
    public void setFootViewGone() {
        // Clears hasMore so that scrolling stops triggering loads; the next refresh result turns
        // it back on in setNoticeData.
        recyclerView.hideLoading();
        recyclerView.setHasMore(false);
    }

    /**
     * Fetches the current page on a new thread and hands the result to setNoticeData through the
     * handler. page is read when the call is made. Only the latest request's result is delivered.
     */
    public void getNoticeInfos() {
        // page is captured now so that later changes do not alter a request already in flight.
        // ++requestId makes this the latest request. Example: a load-more gets id 3 and a refresh
        // then gets id 4; when id 3's result is posted, requestId is 4 and that result is dropped.
        final int requestPage = page;
        final int request = ++requestId;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<PageDataInfo.ReplayPageInfo> result = null;
                try {
                    JSONObject jObj = new JSONObject();

                    jObj.put("user_id", Configure.getUid());

                    jObj.put("page", requestPage);
                    jObj.put("page_size", PAGE_SIZE);
                    jObj.put("access_token", Configure.getToken());
                    // If building or sending the request throws, result stays null, and
                    // setNoticeData treats that the same as an empty page.
                    result = ServiceUtils.getCircleNoticeList(jObj);


                    Thread.currentThread();
                    Thread.sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Posted even after an exception, so the latest request always hides the loading footer.
                final List<PageDataInfo.ReplayPageInfo> delivered = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the Handler's thread, so the comparison sees the id set by
                        // whichever request started last.
                        if (request != requestId) {
                            return;
                        }
                        noticeList = delivered;
                        setNoticeData(noticeList);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * 设置圈动态的数据
     */
    private void setNoticeData(List<PageDataInfo.ReplayPageInfo> treeNodes) {
        // Marks the first delivery, which is what lets onLoadMore start requests.
        dataLoaded = true;
        recyclerView.hideLoading();
        // A refresh always re-enables hasMore and notifies the listener, even when the result is
        // null or empty. Items are cleared only for a non-empty result, so a failed refresh leaves
        // the old rows on screen.
        if (refreshing) {
            refreshing = false;

            recyclerView.setHasMore(true);

            if (completeListener != null) {
                completeListener.onRefreshComplete();
            }

            if (treeNodes != null && treeNodes.size() > 0) {
                adapter.items.clear();
                NotificationDataUtils.getInstance().onCircleNoticeRefresh();
            }
        }

        // Example: a refresh returns 10 entries. The items are replaced by those 10, page goes
        // from 1 to 2, and the next load-more asks for page 2.
        if (treeNodes != null && treeNodes.size() > 0) {

            if (treeNodes != null) {
                page++;
                NotificationDataUtils.getInstance().onCircleNoticeLoad();
                adapter.items.addAll(treeNodes);
                recyclerView.getAdapter().notifyDataSetChanged();

                // The first item's nickName is stored in Configure and saved only when it differs
                // from the stored value, so unchanged pages cause no save.
                String text = null;
                if (adapter.items.size() > 0) {
                    PageDataInfo.ReplayPageInfo replyInfo = adapter.items.get(0);
                    text = replyInfo.nickName;
                    if (!TextUtils.equals(text, Configure.getCircleNoticeNickName())) {
                        Configure.setCircleNoticeNickName(text);
                        Configure.saveConfig(getContext());
                    }
                }


                // onLoadComplete is called 200 ms after notifyDataSetChanged, on the Handler's
                // thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.onLoadComplete();

                    }
                }, 200);
            }

        } else {
            // A null or empty page, which includes a failed request, ends load-more until the next
            // refresh.
            recyclerView.setHasMore(false);
        }
    }


    /**
     * 设置监听事件
     */
    private void setListeners(Context context) {
        recyclerView.setOnLoadmoreListener(new LoadMoreRecyclerView.OnLoadmoreListener() {
            @Override
            public void onLoadMore() {
                // showLoading is called after the request starts; setNoticeData hides the footer
                // again whenever the latest request's result arrives.
                if (dataLoaded) {
                    getNoticeInfos();
                    recyclerView.showLoading();
                }
            }
        });


        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityLayout.instance.onBack();
            }
        });


        adapter.setItemListener(new CircleNoticeRecycleAdapter.OnclickCircleNoticeItemListner() {
            @Override
            public void onViewHidden(View view) {
                view.setVisibility(GONE);
            }

            @Override
            public void onReplyClick(PageDataInfo.ReplayPageInfo info) {
                // Sets avatar to "1" for entries with a nickName. The adapter shows the red spot
                // only when avatar is "0", so the spot stays off for this entry.
                if (info != null && info.nickName != null) {

                    info.avatar = "1";
                }
                if (info != null) {
                    CircleShenCeStat.trackEventRes(R.string.关心_圈动态_关心_圈动态页面_点击回复内容);
                    TongJi.addEvent(R.integer.关心_圈动态页面_点击回复);

                    openReply(info);
                }
            }

            @Override
            public void onAvatarClick(PageDataInfo.ReplayPageInfo info) {
                CircleShenCeStat.trackEventRes(R.string.关心_圈动态_关心_圈动态页面_点击用户头像_昵称);
                TongJi.addEvent(R.integer.关心_圈动态页面_点击头像);

                // Opens the page loaded for this id and passes it the entry's userId through
                // callMethod("setData").
                IPage otherPage = PageLoader.loadPage(1280175, getContext());
                otherPage.callMethod("setData", info.userId);

                CommunityLayout.instance.openPage(otherPage, 1);
            }

            @Override
            public void onOriginalClick(PageDataInfo.ReplayPageInfo info, View redSpot) {
                if (info != null) {
                    // Besides setting avatar to "1", this hides the spot right away. bindItem
                    // skips rebinding the same entry object, so the row would not update by
                    // itself.
                    if (info != null && info.nickName != null) {
                        info.avatar = "1";
                        redSpot.setVisibility(GONE);
                    }

                    CircleShenCeStat.trackEventRes(R.string.关心_圈动态_关心_圈动态页面_点击原内容);
                    TongJi.addEvent(R.integer.关心_圈动态页面_点击原内容);

                    openOriginal(info);
                }
            }
        });
    }

    private void openOriginal(PageDataInfo.ReplayPageInfo info) {
        openOriginalPage(info);
    }


    /**
     * An empty icon shows a tip dialog instead of handing a URL to CommunityLayout.
     */
    private void openReply(PageDataInfo.ReplayPageInfo info) {

        if (info != null) {
            if (TextUtils.isEmpty(info.icon)) {
                DialogUtils.showTips(getContext(), "该评论已被删除，不能回复", 0, 0);
            } else {
                CommunityLayout.instance.handleUrl(info.icon);
            }
        }


    }




    /**
     * An empty footer opens the page loaded for a fixed id; otherwise the footer is handed to
     * CommunityLayout.handleUrl.
     */
    private void openOriginalPage(PageDataInfo.ReplayPageInfo info) {

        if (info != null) {
            if (TextUtils.isEmpty(info.footer)) {
                IPage replypage = PageLoader.loadPage(1280210, getContext());
                CommunityLayout.instance.openPage(replypage, true);
            } else {
                CommunityLayout.instance.handleUrl(info.footer);
            }
        }

    }


    /**
     * 刷新完成回调
     */

    public interface RefreshCompleteCircleListener {

        void onRefreshComplete();

    }

    /**
     * Called from setNoticeData on the Handler's thread whenever a refresh result arrives,
     * including a null or empty one.
     */
    public RefreshCompleteCircleListener completeListener;

    public void setRefreshCompleteCircleListener(RefreshCompleteCircleListener listener) {
        completeListener = listener;
    }

    /**
     * Image loading is paused before the base class handles the pause.
     */
    @Override
    public void onPause() {
        if (adapter != null) {
            adapter.pauseImages();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adapter != null) {
            adapter.resumeImages();
        }
        super.onResume();
    }

    /**
     * Closes the adapter's image loader before the base class closes the page.
     */
    @Override
    public void onClose() {
        if (adapter != null) {
            adapter.releaseImages();
        }
        super.onClose();
    }
}
