/*
 * Shows a scrolling feed of opus items for one topic and a header strip that tracks posts being
 * uploaded. Pages are requested as JSON messages sent to OpusTopicHandler on a background
 * HandlerThread, and a message with what 132 on uiHandler delivers each loaded list to
 * onOpusListLoaded and applyOpusList on the thread that built the page. The refreshing flag
 * decides whether a result replaces the list or is appended to it, and lastId, taken from the last
 * item, is the cursor for the next page. A global Event listener patches items in place after
 * comments, likes, deletions and follow changes made elsewhere. Callers must set the topic before
 * load-more can request the right feed, and must call release to detach listeners and stop the
 * worker thread.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.velrivex.common.meetpage.OpusArticleHolder;
import com.velrivex.common.meetpage.OpusArticleView;
import com.velrivex.common.meetpage.OpusDetailRvAdapter;
import com.velrivex.common.meetpage.OpusPostView;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.LoadMoreRecyclerView;
import com.velrivex.ctrls.listvideocontrol.ListVideoHelper;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * opus话题精选页面
 *
 */
public class OpusTopicFeaturedPage extends BasePage {

    /**
     * Context passed to the constructor; used for inflation, for the adapter and for the worker
     * handler.
     */
    private Context context;
    /*数据*/
    private PageDataInfo.RecflowOpusInfoList opusInfoList;
    /**
     * Built on opusInfoList itself, so every change to opusInfoList.opusList must be followed by a
     * notify call for the rows to match the data.
     */
    private OpusDetailRvAdapter adapter;
    /**
     * Paging cursor: the opusId of the last item in the list, updated on each non-empty load and
     * sent as last_id by loadMoreOpusData; null until the first data arrives.
     */
    private String lastId;
    /**
     * Used by load-more and handed to the send-success listener; stays null until setTopic is
     * called.
     */
    private String topic;
    /**
     * Post info from the latest POST_OPUS event, kept so release can remove postListener from it.
     */
    private PostOpusManagerV2.PostOpusInfo postOpusInfo;
    /*View*/
    private FriendListHead headLayout;
    private LoadMoreRecyclerView recyclerView;
    /**
     * Kept as a field because the scroll listener reads the first and last visible positions from
     * it.
     */
    private WrapperLinearLayoutManager layoutManager;
    /**
     * Optional; when set, its spinner is stopped and pull-down is re-enabled on every load result.
     */
    private PullRefreshLayout refreshLayout;
    /*其他*/
    private OnGetDataSuccessListener dataSuccessListener;
    private OnDataEmptyListener emptyListener;
    private OnSendSuccessListener sendSuccessListener;
    /**
     * True while the next result should replace the list rather than append to it; it starts true
     * so the first load replaces the empty list, and applyOpusList clears it after a non-empty
     * refresh.
     */
    private boolean refreshing = true;
    /**
     * Worker thread whose looper drives opusHandler; release quits it.
     */
    private HandlerThread handlerThread;
    private OpusTopicHandler opusHandler;

    /**
     * Every constructor ends in loadPids, so all three build the same views, adapter, listeners
     * and worker thread.
     */
    public OpusTopicFeaturedPage(Context context) {
        super(context);
        loadPids(context);
    }

    public OpusTopicFeaturedPage(Context context, AttributeSet atts) {
        super(context, atts);
        loadPids(context);
    }

    public OpusTopicFeaturedPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadPids(context);
    }
    /**
     * Builds the page in a fixed order: views first, because initAdapter and initListeners use
     * recyclerView and headLayout, then the worker thread, whose looper must be started before
     * OpusTopicHandler is created on it. uiHandler, postListener and eventListener are instance
     * initializers, which Java runs before this constructor code, so they already exist when used
     * here.
     */
    private void loadPids(Context context) {
        this.context = context;
        opusInfoList = new PageDataInfo.RecflowOpusInfoList("");
        // An empty list, never null, so the size checks in onLoadMore and in the event handlers
        // work before any data has loaded.
        opusInfoList.opusList = new ArrayList<>();
        initViews();
        initAdapter();
        initListeners();
        handlerThread = new HandlerThread("Opus_topic_thread");
        handlerThread.start();
        opusHandler = new OpusTopicHandler(this.context, handlerThread.getLooper(), uiHandler);
        // Stays registered until release removes it.
        Event.addListener(eventListener);

    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the root's layout_ attributes are not applied and addView
        // gives it default layout params.
        View view = inflater.inflate(R.layout.page_topic_featured_page, null);
        headLayout = (FriendListHead) view.findViewById(R.id.opus_topic_featured_head);
        recyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.opus_topic_featured_recyclerview);
        addView(view);
    }

    private void initListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Example: first visible position 3 and last visible 6 give 4 visible
                        // rows; video auto-play is attempted only once scrolling comes to rest.
                        int visibleCount = layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition() + 1;
                        ListVideoHelper.autoPlayVideos(recyclerView, visibleCount);
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs on every scroll step, so GIF covers start and stop as rows pass through the
                // top band and videos that scroll out are released.
                int visibleCount = layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition() + 1;
                updateGifPlayback(recyclerView, visibleCount);
                ListVideoHelper.releaseIfScrolledOut(visibleCount);
            }
        });

        recyclerView.setOnLoadmoreListener(new LoadMoreRecyclerView.OnLoadmoreListener() {
            @Override
            public void onLoadMore() {
                // Fires only after data exists; items reach the list only through applyOpusList,
                // which also sets lastId, so a non-empty list means the cursor is set.
                if (opusInfoList.opusList.size()>0) {
                    recyclerView.startLoadMore();
                    loadMoreOpusData(topic, lastId);
                }
            }
        });

        headLayout.setOnCancelClick(new OnSomethingClickListener() {
            @Override
            public void onItemClick(View v, Object... obj) {
                // Only hides the upload strip; the post itself is not touched here.
                headLayout.postLayout.setVisibility(GONE);
            }
        });

        headLayout.setOnResendClick(new OnSomethingClickListener() {
            @Override
            public void onItemClick(View view, Object... objects) {
                headLayout.setResend();
            }
        });
    }

    /**
     * Starts the GIF covers of article rows whose top edge lies strictly between -400 and 400
     * pixels and stops all others. Example: a row at top -350 plays, one at top 420 stops. Nothing
     * happens when one row or fewer is visible.
     */
    private void updateGifPlayback(RecyclerView recyclerView, int visibleCount) {
        if (visibleCount > 1) {
            for (int j = 0; j < visibleCount; j++) {
                try {
                    // The index counts attached children from the first one, not adapter
                    // positions; an exception on one child is printed and the loop goes on to the
                    // next.
                    View view = recyclerView.getChildAt(j);
                    if (view instanceof OpusArticleView) {
                        OpusArticleView articleView = (OpusArticleView) view;
                        Drawable drawable = articleView.getCoverImageView().getDrawable();
                        if (articleView.getTop() > -400 && articleView.getTop() < 400) {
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
     * The layout manager is created here and kept in the field that the scroll listener later
     * reads.
     */
    private void initAdapter() {
        adapter = new OpusDetailRvAdapter(context, opusInfoList, 103);
        layoutManager = new WrapperLinearLayoutManager(context);
        recyclerView.setFooterPadding();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Requests the first page of a topic. refreshing is set first so that the result replaces the
     * current list. This uses the topic argument, not the topic field, so setTopic is still needed
     * for later load-more. A JSONException is only printed, and the partly filled object is still
     * sent.
     */
    public void getRefreshOpusData(String topic) {
        refreshing = true;
        if (opusHandler != null) {
            Message msg = new Message();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("tag", topic);
                jsonObject.put("type", 2);
                jsonObject.put("first_id", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            msg.obj = jsonObject;
            msg.what = 130;
            opusHandler.sendMessage(msg);
        }
    }

    /**
     * Same request as a refresh plus last_id from the previous page; refreshing is left as it is,
     * so the result is appended unless a caller set it to true in between.
     */
    private void loadMoreOpusData(String topic, String lastId) {
        if(opusHandler != null){
            Message message = new Message();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("tag",topic);
                jsonObject.put("type",2);
                jsonObject.put("first_id",0);
                jsonObject.put("last_id",lastId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            message.obj = jsonObject;
            message.what = 130;
            opusHandler.sendMessage(message);
        }
    }

    /**
     * Called on failed or empty results. It always switches off further load-more; the empty view
     * and the empty callback appear only during a refresh with no items, and only when an empty
     * listener is set, so an empty next page keeps the existing items on screen.
     */
    private void showEmptyIfNeeded() {
        recyclerView.setHasMore(false);
        if (refreshing && opusInfoList.opusList.size() == 0) {
            if (emptyListener != null) {
                emptyListener.onDataEmpty(true);
                recyclerView.showEmptyView();
            }
        }
    }

    /**
     * Bound to the looper of the thread that created the page, so every message here is handled on
     * that thread and may touch views. Codes 1 to 6 drive the upload header and code 132 delivers
     * a page of data; any other code is ignored.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                headLayout.postLayout.setVisibility(VISIBLE);
                // arg2 carries the done count and arg1 the total, as packed by
                // postListener.onPostProgress.
                headLayout.setCompleteCount(msg.arg2, msg.arg1);
            } else if (msg.what == 2) {
                headLayout.postLayout.setVisibility(GONE);
                headLayout.dismissDialog();
                if (sendSuccessListener!=null) {
                    sendSuccessListener.onSendSuccess(topic);
                }
                // Marks the next load as a refresh so the list fetched after the send replaces the
                // old one.
                refreshing = true;
                DialogUtils.showTips(getContext(),"发布成功",Toast.LENGTH_SHORT,1);
            } else if (msg.what == 3) {
                headLayout.postLayout.setVisibility(VISIBLE);
                headLayout.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
                headLayout.setCompleteCount(msg.arg2, msg.arg1);
            } else if (msg.what == 4) {
                // Codes 4 and 5 show the post in the header with its progress bar reset to zero.
                headLayout.postLayout.setVisibility(VISIBLE);
                headLayout.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
                headLayout.progressBar.setProgress(0);
            } else if (msg.what == 5) {
                headLayout.postLayout.setVisibility(VISIBLE);
                headLayout.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
                headLayout.progressBar.setProgress(0);
            } else if (msg.what == 6) {// 发布失败
                headLayout.upFail();
            } else if (msg.what == 132) {
                // obj may be null when loading failed; onOpusListLoaded handles that case.
                PageDataInfo.RecflowOpusInfoList opusList = (PageDataInfo.RecflowOpusInfoList) msg.obj;
                onOpusListLoaded(opusList);
            }
        }
    };

    /**
     * Stops the pull spinner and re-enables pull-down whatever the result, then branches: a null
     * result shows a network toast and a non-zero code shows the server message, both ending in
     * showEmptyIfNeeded; code 0 hands the items to applyOpusList.
     */
    private void onOpusListLoaded(PageDataInfo.RecflowOpusInfoList opusList) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.setNotPullDownRefresh(false);
        }
        // 加载数据失败
        if (opusList == null) {
            Toast.makeText(getContext(),R.string.network_dead_try_again,Toast.LENGTH_SHORT).show();
            showEmptyIfNeeded();
        } else if (opusList.code != 0) {
            DialogUtils.showTipsDuration(getContext(), opusList.msg, Toast.LENGTH_SHORT);
            showEmptyIfNeeded();
        } else {
            applyOpusList(opusList.opusList);
        }
    }

    /**
     * Refresh path: clears the list, reports non-empty, turns refreshing off so later pages
     * append, fills and redraws the whole list, then tries to start a GIF. Append path example:
     * with 10 rows held and 5 arriving, notifyItemRangeInserted(10, 5) is called. In both paths
     * lastId becomes the last item's opusId. A null or empty list goes to showEmptyIfNeeded
     * instead.
     */
    private void applyOpusList(List<PageDataInfo.RecflowOpusInfo> opusList) {
        if (opusList != null && opusList.size() > 0) {
            if (refreshing) {
                opusInfoList.opusList.clear();
                if (refreshing && emptyListener != null) {
                    emptyListener.onDataEmpty(false);
                }
                refreshing = false;
                opusInfoList.opusList.addAll(opusList);
                recyclerView.getAdapter().notifyDataSetChanged();
                playFirstGif();
            } else {
                int oldSize = opusInfoList.opusList.size();
                opusInfoList.opusList.addAll(opusList);
                recyclerView.getAdapter().notifyItemRangeInserted(oldSize, opusList.size());
            }

            lastId = opusInfoList.opusList.get(opusInfoList.opusList.size() - 1).opusId;
            if (dataSuccessListener != null) {
                // The live list object is passed, so the listener sees the whole accumulated feed
                // and any later changes to it.
                dataSuccessListener.onGetDataSuccess(opusInfoList.opusList);
            }
        } else {
            showEmptyIfNeeded();
        }
    }


    /**
     * Delayed 100 ms so that rows bound by notifyDataSetChanged are laid out and their holders can
     * be found. It checks adapter positions 0 and 1 and starts only the first GIF cover it finds;
     * a holder not yet created comes back null and fails the instanceof test.
     */
    private void playFirstGif() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 2; i++) {
                    try {
                        if (recyclerView.findViewHolderForAdapterPosition(i) instanceof OpusArticleHolder) {
                            OpusArticleHolder articleHolder = (OpusArticleHolder) recyclerView.findViewHolderForAdapterPosition(i);
                            OpusArticleView articleView = articleHolder.articleView;
                            ListVideoHelper.getTriggerHeight(articleView);
                            Drawable drawable = articleView.getCoverImageView().getDrawable();
                            if (drawable instanceof GifDrawable) {
                                ((GifDrawable) drawable).start();
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 100);
    }


    /**
     * Lets the owner say whether another page exists; showEmptyIfNeeded switches it off on failed
     * or empty loads.
     */
    public void setHasMore(boolean hasMore) {
        if (recyclerView != null) {
            recyclerView.setHasMore(hasMore);
        }
    }


    /**
     * Ends the load-more state begun by startLoadMore in onLoadMore; the page itself never calls
     * this.
     */
    public void loadingMoreFinish() {
        if (recyclerView != null) {
            recyclerView.loadMoreFinish();
        }
    }

    /**
     * True makes the next result replace the list, false makes it append.
     */
    public void setRefresh(boolean refresh) {
        refreshing = refresh;
    }

    /**
     * Feeds a list loaded elsewhere through the same replace-or-append path that network results
     * take.
     */
    public void setRefresh(boolean refresh, List<PageDataInfo.RecflowOpusInfo> list) {
        refreshing = refresh;
        applyOpusList(list);
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    /**
     * A null argument is ignored and leaves any layout already set.
     */
    public void setPullRefreshLayout(PullRefreshLayout pullRefreshLayout) {
        if (pullRefreshLayout != null) {
            refreshLayout = pullRefreshLayout;
        }
    }

    /**
     * Upload callbacks from PostOpusManagerV2 become uiHandler messages, so header updates run on
     * the page's own thread.
     */
    private PostOpusManagerV2.OnPostListener postListener = new PostOpusManagerV2.OnPostListener() {
        @Override
        public void onPostSuccess() {
            uiHandler.sendEmptyMessage(2);
        }

        @Override
        public void onPostFailed() {
            Message message = new Message();
            message.what = 6;
            uiHandler.sendMessage(message);
        }

        @Override
        public void onPostProgress(long done, long total) {
            Message message = new Message();
            message.what = 1;
            // The long counts are narrowed to int; values beyond the int range wrap around.
            message.arg1 = (int) total;
            message.arg2 = (int) done;
            uiHandler.sendMessage(message);
        }
    };

    /**
     * Keeps loaded items in step with actions taken elsewhere, patching matching items in place
     * and then redrawing. Each event id is tested in turn, so only the blocks whose id matches
     * run.
     */
    Event.OnEventListener eventListener = new Event.OnEventListener() {
        @Override
        public void onEvent(EventId eventId, Object[] objects) {
            if (eventId == EventId.POST_OPUS) {
                // Scrolls to the top so the upload header just made visible is in view.
                recyclerView.smoothScrollToPosition(0);
                postOpusInfo = (PostOpusManagerV2.PostOpusInfo) objects[0];
                headLayout.postLayout.setVisibility(VISIBLE);
                headLayout.setSendData(postOpusInfo);
                if(PulishShowPageV2.isPageIn == 3){
                }

                // Walks every post held by the shared manager: status 5 restores the resend view
                // with saved progress and reattaches postListener, and status 3 shows the failure
                // view.
                ArrayList<PostOpusManagerV2.PostOpusInfo> postOpusInfoList = PostOpusManagerV2.getInstance().getPostOpusList();

                for (int i = 0; i < postOpusInfoList.size(); i++) {
                    if (postOpusInfoList.get(i).status == 5) {
                        headLayout.setResend();
                        headLayout.setCompleteCount((int) postOpusInfoList.get(i).progressDone, (int) postOpusInfoList.get(i).progressTotal);
                        // Removing first means a post already listened to does not get this
                        // listener a second time, as long as removal drops the earlier entry.
                        postOpusInfoList.get(i).removeOnPostListener(postListener);
                        postOpusInfoList.get(i).addOnPostListener(postListener);
                    } else if(postOpusInfoList.get(i).status == 3){
                        headLayout.upFail();
                    }
                }
            }
            if (eventId == EventId.REFRESH_AFTER_CMT) {
                // Matches the item whose article title equals the incoming title and stops at the
                // first match; the redraw follows even when nothing matched.
                if (objects[0] instanceof PageDataInfo.OpusArticleInfo) {
                    PageDataInfo.OpusArticleInfo opusInfo = (PageDataInfo.OpusArticleInfo) objects[0];
                    if(opusInfo==null||opusInfoList==null){
                        return;
                    }
                    for (int i = 0; i < opusInfoList.opusList.size(); i++) {
                        if (opusInfoList.opusList.get(i).articleInfo.articleTitle.equals(opusInfo.articleTitle)) {
                            if (opusInfo.commentsInfo != null && opusInfo.commentsInfo.comments != null) {
                                opusInfoList.opusList.get(i).articleInfo.commentsInfo.comments.clear();
                                opusInfoList.opusList.get(i).articleInfo.commentsInfo.comments.clear();
                                // Rebuilds the preview from the new comments, skipping those whose
                                // cmtExtra is "2" and stopping at three. Example: comments a("2"),
                                // b, c, d, e keep b, c and d.
                                for (int j = 0; j < opusInfo.commentsInfo.comments.size(); j++) {
                                    if (!"2".equals(opusInfo.commentsInfo.comments.get(j).cmtExtra)) {
                                        opusInfoList.opusList.get(i).articleInfo.commentsInfo.comments.add(opusInfo.commentsInfo.comments.get(j));
                                        if (opusInfoList.opusList.get(i).articleInfo.commentsInfo.comments.size() == 3) {
                                            break;
                                        }
                                    }
                                }
                            }
                            opusInfoList.opusList.get(i).articleInfo.actions.likeCount = opusInfo.actions.likeCount;
                            opusInfoList.opusList.get(i).articleInfo.stats.likeCount = opusInfo.stats.likeCount;
                            opusInfoList.opusList.get(i).articleInfo.stats.commentCount = opusInfo.stats.commentCount;
                            // commentCount is a numeric string: "5" gives hasMore 1 and "3" gives
                            // 0; a non-numeric value throws NumberFormatException.
                            if (Integer.parseInt(opusInfo.stats.commentCount) > 3) {
                                opusInfoList.opusList.get(i).articleInfo.commentsInfo.hasMore = 1;
                            } else {
                                opusInfoList.opusList.get(i).articleInfo.commentsInfo.hasMore = 0;
                            }
                            break;
                        }
                    }
                    recyclerView.getAdapter().notifyDataSetChanged();
                } else if (objects[0] instanceof PageDataInfo.OpusInfo) {
                    // Same update for an OpusInfo payload, limited to items of opusType 1,
                    // comparing the item's articleTitle with the payload's opusId and taking
                    // counts from likeCount, city and ext.
                    PageDataInfo.OpusInfo opusInfo = (PageDataInfo.OpusInfo) objects[0];
                    if(opusInfo==null||opusInfoList==null){
                        return;
                    }
                    for (int i = 0; i < opusInfoList.opusList.size(); i++) {
                        if (opusInfoList.opusList.get(i).opusType==1&&opusInfoList.opusList.get(i).articleInfo.articleTitle.equals(opusInfo.opusId)) {
                            if (opusInfoList.opusList.get(i).articleInfo.commentsInfo.comments != null){
                                opusInfoList.opusList.get(i).articleInfo.commentsInfo.comments.clear();
                                for (int j = 0; j < opusInfo.comments.size(); j++) {
                                    if (!"2".equals(opusInfo.comments.get(j).cmtExtra)) {
                                        opusInfoList.opusList.get(i).articleInfo.commentsInfo.comments.add(opusInfo.comments.get(j));
                                        if (opusInfoList.opusList.get(i).articleInfo.commentsInfo.comments.size() == 3) {
                                            break;
                                        }
                                    }
                                }
                            }
                            opusInfoList.opusList.get(i).articleInfo.actions.likeCount = opusInfo.likeCount;
                            opusInfoList.opusList.get(i).articleInfo.stats.likeCount = Integer.parseInt(opusInfo.city);
                            opusInfoList.opusList.get(i).articleInfo.stats.commentCount = opusInfo.ext;
                            if (Integer.parseInt(opusInfo.ext) > 3) {
                                opusInfoList.opusList.get(i).articleInfo.commentsInfo.hasMore = 1;
                            } else {
                                opusInfoList.opusList.get(i).articleInfo.commentsInfo.hasMore = 0;
                            }
                            break;
                        }
                    }
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }

            if (eventId == EventId.REFRESH_AFTER_LIKE) {
                // Unlike the comment event, this copies the incoming comments whole, without the
                // three-item cap or the cmtExtra filter, and leaves hasMore unchanged.
                PageDataInfo.OpusArticleInfo data = (PageDataInfo.OpusArticleInfo) objects[0];
                // 刷新列表
                for (int i = 0; i < opusInfoList.opusList.size(); i++) {
                    if(opusInfoList.opusList.get(i).opusType==1 && opusInfoList.opusList.get(i).articleInfo.articleTitle.equals(data.articleTitle)){
                        if(data.commentsInfo != null && data.commentsInfo.comments != null){
                            opusInfoList.opusList.get(i).articleInfo.commentsInfo.comments.clear();
                            opusInfoList.opusList.get(i).articleInfo.commentsInfo.comments.addAll(data.commentsInfo.comments);
                        }
                        opusInfoList.opusList.get(i).articleInfo.actions.likeCount = data.actions.likeCount;
                        opusInfoList.opusList.get(i).articleInfo.stats.likeCount = data.stats.likeCount;
                        opusInfoList.opusList.get(i).articleInfo.stats.commentCount = data.stats.commentCount;
                        break;
                    }
                }
                recyclerView.getAdapter().notifyDataSetChanged();
            }

            if (eventId == EventId.REFRESH_AFTER_DELETE_OPUS_CMT) {
                // Payload order: opus id, id of the deleted comment, then the comments that
                // remain.
                String opusId = (String) objects[0];
                String cmtId = (String) objects[1];
                ArrayList<PageDataInfo.CmtInfo> comments = (ArrayList<PageDataInfo.CmtInfo>) objects[2];
                List<PageDataInfo.RecflowOpusInfo> opusInfoRefreshList = opusInfoList.opusList;
                for (int i = 0; i < opusInfoRefreshList.size(); i++) {
                    if(opusInfoRefreshList.get(i).opusType==1&&opusInfoRefreshList.get(i).articleInfo.articleTitle.equals(opusId)){
                        // With more than three remaining, hasMore is set and the preview is
                        // rebuilt from the first three eligible comments. Otherwise the deleted
                        // comment is dropped from the preview and, when exactly three remain, the
                        // third is appended to fill the gap unless its cmtExtra is "2".
                        if (comments.size() > 3) {
                            opusInfoRefreshList.get(i).articleInfo.commentsInfo.hasMore = 1;
                            opusInfoRefreshList.get(i).articleInfo.commentsInfo.comments.clear();
                            for (int j = 0; j < comments.size(); j++) {
                                if (!"2".equals(comments.get(j).cmtExtra)) {
                                    opusInfoRefreshList.get(i).articleInfo.commentsInfo.comments.add(comments.get(j));
                                    if (opusInfoRefreshList.get(i).articleInfo.commentsInfo.comments.size() == 3) {
                                        break;
                                    }
                                }
                            }
                        } else {
                            opusInfoRefreshList.get(i).articleInfo.commentsInfo.hasMore = 0;
                            for (int j = 0; j < opusInfoRefreshList.get(i).articleInfo.commentsInfo.comments.size(); j++) {
                                if (opusInfoRefreshList.get(i).articleInfo.commentsInfo.comments.get(j).cmtId.equals(cmtId)) {
                                    opusInfoRefreshList.get(i).articleInfo.commentsInfo.comments.remove(j);
                                    if (comments.size() == 3 && !"2".equals(comments.get(2).cmtExtra)) {
                                        opusInfoRefreshList.get(i).articleInfo.commentsInfo.comments.add(comments.get(2));
                                    }
                                }
                            }
                        }
                        // The count is parsed, reduced by one and stored back as text; for example
                        // "4" becomes "3".
                        opusInfoRefreshList.get(i).articleInfo.stats.commentCount = String.valueOf(Integer.valueOf(opusInfoRefreshList.get(i).articleInfo.stats.commentCount) - 1);
                        break;
                    }
                }
                recyclerView.getAdapter().notifyDataSetChanged();
            }

            if (eventId == EventId.REFRESH_AFTER_DELETE_OPUS) {
                // Removes the first matching item and notifies just that position; when the list
                // becomes empty, the empty view appears only if an empty listener is set.
                String delOpusId = (String) objects[0];
                for (int i = 0; i < opusInfoList.opusList.size(); i++) {
                    if (opusInfoList.opusList.get(i).opusType==1&&opusInfoList.opusList.get(i).articleInfo.articleTitle.equals(delOpusId)) {
                        opusInfoList.opusList.remove(i);
                        recyclerView.getAdapter().notifyItemRemoved(i);
                        if(opusInfoList.opusList.size()<=0){
                            if(emptyListener!=null){
                                emptyListener.onDataEmpty(true);
                                recyclerView.showEmptyView();
                            }
                        }
                        break;
                    }
                }
            }
            // Every item whose article, active or post block carries the given id is marked
            // "follow"; per item, only the first of those three checks that matches applies. The
            // loop has no break, so all matching items change, and the redraw runs even when
            // target is not "follow".
            if (eventId == EventId.ADD_FOLLOW) {
                String target = (String) objects[0];
                String id = (String) objects[1];
                if ("follow".equals(target)) {
                    for (int i = 0; i < opusInfoList.opusList.size(); i++) {
                        if(opusInfoList.opusList.get(i).articleInfo !=null&&id.equals(opusInfoList.opusList.get(i).articleInfo.articleRemarkText)){
                            opusInfoList.opusList.get(i).articleInfo.articleRemark ="follow";
                        }else if(opusInfoList.opusList.get(i).activeInfo !=null&&id.equals(opusInfoList.opusList.get(i).activeInfo.activeTag)){
                            opusInfoList.opusList.get(i).activeInfo.activeText ="follow";
                        } else if(opusInfoList.opusList.get(i).postInfo !=null&&id.equals(opusInfoList.opusList.get(i).postInfo.postCity)){
                            opusInfoList.opusList.get(i).postInfo.postFooter ="follow";
                        }
                    }
                }
                recyclerView.getAdapter().notifyDataSetChanged();
            }
            // Mirror of ADD_FOLLOW that writes "none" when target is "none".
            if (eventId == EventId.CANCEL_FOLLOW) {
                String target = (String) objects[0];
                String id = (String) objects[1];
                if ("none".equals(target)) {
                    for (int i = 0; i < opusInfoList.opusList.size(); i++) {
                        if(opusInfoList.opusList.get(i).articleInfo !=null&&id.equals(opusInfoList.opusList.get(i).articleInfo.articleRemarkText)){
                            opusInfoList.opusList.get(i).articleInfo.articleRemark ="none";
                        }else if(opusInfoList.opusList.get(i).activeInfo !=null&&id.equals(opusInfoList.opusList.get(i).activeInfo.activeTag)){
                            opusInfoList.opusList.get(i).activeInfo.activeText ="none";
                        } else if(opusInfoList.opusList.get(i).postInfo !=null&&id.equals(opusInfoList.opusList.get(i).postInfo.postCity)){
                            opusInfoList.opusList.get(i).postInfo.postFooter ="none";
                        }
                    }
                }
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    };

    /**
     * List video is paused after the base pause, and onResume restarts playback before the base
     * resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        ListVideoHelper.pause();
    }

    @Override
    public void onResume() {
        ListVideoHelper.play();
        super.onResume();
    }

    /**
     * Releases only the rows currently attached to the RecyclerView; views that are off screen or
     * recycled are not visited.
     */
    public void closeItem(){
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = recyclerView.getChildAt(i);
            if(childAt!=null){
                if(childAt instanceof OpusArticleView){
                    ((OpusArticleView)childAt).release();
                }else if(childAt instanceof OpusPostView){
                    ((OpusPostView)childAt).release();
                }
            }
        }
    }
    @Override
    public boolean onBack() {
        return super.onBack();

    }

    @Override
    public void onClose() {
        super.onClose();
    }

    /**
     * Teardown for when the page goes away: releases rows and video, detaches postListener from
     * the stored post and from every post the manager holds, unregisters the event listener, quits
     * the worker looper and asks the adapter to clear image memory. Nothing in the page restarts
     * the worker thread afterwards.
     */
    public void release(){
        closeItem();
        ListVideoHelper.releaseVideo();
        if(postOpusInfo!=null){
            if(postListener!=null){
                postOpusInfo.removeOnPostListener(postListener);
            }
        }
        ArrayList<PostOpusManagerV2.PostOpusInfo> postOpusInfoList = PostOpusManagerV2.getInstance().getPostOpusList();
        for (int i = 0; i < postOpusInfoList.size(); i++) {
            postOpusInfoList.get(i).removeOnPostListener(postListener);
        }
        if(eventListener!=null){
            Event.removeListener(eventListener);
        }
        if(handlerThread!=null){
            handlerThread.quit();
        }
        if(adapter!=null){
            adapter.clearGlideMemory();
        }
    }

    /**
     * Called with true when the list is empty after a refresh, after a failed refresh or after a
     * deletion, and with false when a refresh brings items.
     */
    public interface OnDataEmptyListener{
        void onDataEmpty(boolean empty);
    }
    /**
     * Receives the accumulated list after each non-empty load.
     */
    public interface OnGetDataSuccessListener{
        void onGetDataSuccess(List<PageDataInfo.RecflowOpusInfo> list);
    }
    /**
     * Receives the current topic field after a post succeeds.
     */
    public interface OnSendSuccessListener{
        void onSendSuccess(String topic);
    }

    public void setOnDataEmptyListener(OnDataEmptyListener onDataEmptyListener){
        this.emptyListener = onDataEmptyListener;
    }

    public void setOnGetDataSuccessListener(OnGetDataSuccessListener dataSuccessListener){
        this.dataSuccessListener = dataSuccessListener;
    }

    public void setOnSendSuccessListener(OnSendSuccessListener sendSuccessListener){
        this.sendSuccessListener = sendSuccessListener;
    }
}
