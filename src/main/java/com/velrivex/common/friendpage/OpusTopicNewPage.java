/*
 * Shows a two-column staggered feed of opus items for one topic, with a header that tracks a post
 * in progress. Page requests go as message 125 with JSON params to OpusTopicHandler on a private
 * HandlerThread. Results come back to uiHandler as message 127, then pass through onOpusListLoaded
 * into appendOpusList, which either replaces the list (while refresh is set) or appends to it and
 * records lastId for the next page. Post progress from PostOpusManagerV2 listeners and global
 * Event notifications (post, like, delete) become header and list updates. release must be called
 * to stop the worker thread and detach every listener.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.LoadMoreRecyclerView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OpusTopicNewPage extends BasePage
{
    /**
     * The Context given at construction, used to inflate the layout and read string resources.
     */
    private Context context;
    private LoadMoreRecyclerView recyclerView;
    private StraggerGridLayoutAdapter adapter;
    private WrapperStaggeredGridLayoutManager layoutManager;
    private HandlerThread workThread;
    private OpusTopicHandler topicHandler;
    private FriendListHead headView;
    private String topic;
    /**
     * opusId of the last item appended, sent as last_id when the next page is requested.
     */
    private String lastId;
    /**
     * While true, the next non-empty result replaces the shown items instead of appending, and an
     * empty result may be reported as empty; it starts true so the first load replaces.
     */
    private boolean refresh = true;
    /**
     * Post info from the latest POST_OPUS event, kept so release can detach postListener from it.
     */
    private PostOpusManagerV2.PostOpusInfo postInfo;
    private OnDataEmptyListener emptyListener;
    private OnGetDataSuccessListener successListener;
    private PullRefreshLayout refreshLayout;

    private boolean loadingEnabled;
    /**
     * This object is handed to the adapter in setupRecycler, so items are only cleared, added or
     * removed in place, and each change is followed by an adapter notify call.
     */
    private PageDataInfo.RecflowOpusInfoList opusList;                  //内容list
    /**
     * Set by getRefreshOpusData and cleared when any message 127 result arrives, so a refresh
     * never starts while another refresh is pending.
     */
    boolean requesting = false;

    /**
     * Told true when a refresh or a delete leaves nothing to show, and false when items arrive or
     * remain.
     */
    public interface OnDataEmptyListener
    {
        void onEmptyChanged(boolean isEmpty);
    }

    /**
     * Receives the whole backing list after each non-empty append, not only the page just added.
     */
    public interface OnGetDataSuccessListener
    {
        void onSuccess(List<PageDataInfo.RecflowOpusInfo> opusList);
    }


    /**
     * Created without a Looper argument, so it runs on the thread that builds the page. Codes: 1
     * progress (arg2 done, arg1 total), 2 post succeeded, 3 send data plus progress, 4 and 5 send
     * data with progress reset to zero, 6 failure, 127 a page from OpusTopicHandler.
     */
    private Handler uiHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            if(msg.what == 1)
            {
                headView.postLayout.setVisibility(VISIBLE);
                // Done goes first and total second, matching how onPostProgress fills arg2 and
                // arg1.
                headView.setCompleteCount(msg.arg2, msg.arg1);

            }
            else if(msg.what == 2)
            {
                headView.postLayout.setVisibility(GONE);
                headView.dismissDialog();
                // Forcing refresh lets the reloaded first page replace the list so the new post
                // appears at the top; if a refresh is already pending, getRefreshOpusData does
                // nothing.
                refresh = true;
                getRefreshOpusData(topic);
                DialogUtils.showTips(getContext(), context.getString(R.string.post_success), 0, Toast.LENGTH_LONG);
            }
            else if(msg.what == 3)
            {
                headView.postLayout.setVisibility(VISIBLE);
                headView.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
                headView.setCompleteCount(msg.arg2, msg.arg1);
            }
            else if(msg.what == 4)
            {
                headView.postLayout.setVisibility(VISIBLE);
                headView.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
                headView.progressBar.setProgress(0f);
            }
            else if(msg.what == 5)
            {
                headView.postLayout.setVisibility(VISIBLE);
                headView.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
                headView.progressBar.setProgress(0f);
            }
            else if(msg.what == 6)
            {
                headView.upFail();
            }
            else if(msg.what == 127)
            {
                // This local shadows the field and is null when the request failed.
                PageDataInfo.RecflowOpusInfoList opusList = (PageDataInfo.RecflowOpusInfoList) msg.obj;

                onOpusListLoaded(opusList);
            }
        }
    };

    /**
     * Called by PostOpusManagerV2 on its own thread, so it only forwards to uiHandler; the field
     * is read into a local because release sets it to null, after which callbacks are dropped.
     */
    private PostOpusManagerV2.OnPostListener postListener = new PostOpusManagerV2.OnPostListener()
    {
        @Override
        public void onPostSuccess()
        {
            Handler handler = uiHandler;
            if (handler != null)
                handler.sendEmptyMessage(2);
        }

        @Override
        public void onPostFailed()
        {
            Message msg = new Message();
            msg.what = 6;
            Handler handler = uiHandler;
            if (handler != null)
                handler.sendMessage(msg);
        }

        @Override
        public void onPostProgress(long finishSize, long totalSize)
        {
            Message msg = new Message();
            msg.what = 1;
            // Byte counts are cast to int to fit the Message arg fields.
            msg.arg1 = (int)totalSize;
            msg.arg2 = (int)finishSize;
            Handler handler = uiHandler;
            if (handler != null)
                handler.sendMessage(msg);
        }
    };

    public OpusTopicNewPage(Context context)
    {
        super(context);
        loadPids(context);

    }

    public OpusTopicNewPage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        loadPids(context);
    }

    public OpusTopicNewPage(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        loadPids(context);
    }

    /**
     * Shared by all three constructors. Views are inflated first because setupRecycler and
     * setListeners use recyclerView and headView. The worker thread must be started before its
     * looper is handed to OpusTopicHandler. The event listener is registered last.
     */
    private void loadPids(Context context)
    {
        this.context = context;
        initViews();
        setupRecycler();
        setListeners();

        workThread = new HandlerThread("Opus_topic_new_thread");
        workThread.start();
        // OpusTopicHandler works on workThread's looper and replies through uiHandler.
        topicHandler = new OpusTopicHandler(this.context, workThread.getLooper(), uiHandler);
        Event.addListener(eventListener);
    }

    //初始化组件
    private void initViews()
    {
        // Inflated without a parent, so the XML root's layout attributes are not applied; addView
        // then attaches it with default params.
        View root = LayoutInflater.from(context).inflate(R.layout.page_topic_new_page, null);
        headView = (FriendListHead) root.findViewById(R.id.opus_topic_new_head);
        recyclerView = (LoadMoreRecyclerView) root.findViewById(R.id.opus_topic_new_recyclerview);
        addView(root);
    }

    //监听器
    private void setListeners()
    {
        //上拉加载
        recyclerView.setOnLoadmoreListener(new LoadMoreRecyclerView.OnLoadmoreListener()
        {
            @Override
            public void onLoadMore()
            {
                // Paging starts only once an item is shown, so lastId already holds a value from
                // an earlier page.
                if(opusList.opusList.size() > 0)
                {
                    // Paging neither checks nor sets requesting, so it can overlap a refresh.
                    requestOpusPage(topic, lastId);
                    recyclerView.startLoadMore();
                }
            }
        });

        //关闭发送中布局
        headView.setOnCancelClick(new OnSomethingClickListener()
        {
            @Override
            public void onItemClick(View v, Object... param)
            {
                headView.postLayout.setVisibility(View.GONE);
            }
        });

        //重新发送
        headView.setOnResendClick(new OnSomethingClickListener()
        {
            @Override
            public void onItemClick(View v, Object... param)
            {
                headView.setResend();
            }
        });

    }

    //设置RecyclerView属性
    private void setupRecycler()
    {
        opusList = new PageDataInfo.RecflowOpusInfoList("");
        // A fresh list is set here so size checks elsewhere never meet null.
        opusList.opusList = new ArrayList<PageDataInfo.RecflowOpusInfo>();
        // Two columns, laid out vertically.
        layoutManager = new WrapperStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFooterPadding();
        //设置item之间的间隔
        SpacesItemDecoration decoration = new SpacesItemDecoration(Utils.scaleDp(12));
        recyclerView.addItemDecoration(decoration);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new StraggerGridLayoutAdapter(context, opusList, 0);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Requests the first page with first_id 0 and no last_id. The call is dropped while requesting
     * is true. After release, topicHandler is null, so requesting is set and never cleared, and
     * later calls do nothing.
     */
    public void getRefreshOpusData(String topic)
    {
        if(!requesting)
        {
            requesting = true;
            refresh = true;
            if (topicHandler != null)
            {
                Message msg = new Message();
                JSONObject params = new JSONObject();
                try
                {
                    params.put("tag", topic);
                    params.put("type", 1);
                    params.put("first_id", 0);

                }
                catch (JSONException e)
                {
                    // On a JSONException the params are left partly filled and the message is
                    // still sent.
                    e.printStackTrace();
                }
                msg.obj = params;
                msg.what = 125;
                topicHandler.sendMessage(msg);
            }
        }

    }

    /**
     * Same request as a refresh, plus last_id. refresh is left untouched; an earlier non-empty
     * append has already cleared it, so this page is appended.
     */
    private void requestOpusPage(String topic, String lastId)
    {
        if(topicHandler!= null)
        {
            Message msg = new Message();
            JSONObject params = new JSONObject();
            try
            {
                params.put("tag", topic);
                params.put("type", 1);
                params.put("first_id", 0);
                params.put("last_id", lastId);

            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            msg.obj = params;
            msg.what = 125;
            topicHandler.sendMessage(msg);
        }
    }

    /**
     * Does nothing before the view exists.
     */
    public void loadingMoreFinish()
    {
        if(null != recyclerView)
            recyclerView.loadMoreFinish();
    }
    //设置刷新标志
    public void setRefresh(boolean flag)
    {
        refresh = flag;
    }

    /**
     * Merges a caller-supplied list through the same path as a server result; with flag true, it
     * replaces the shown items.
     */
    public void setRefresh(boolean flag, List<PageDataInfo.RecflowOpusInfo> oneTopicOpusList)
    {
        refresh = flag;
        appendOpusList(oneTopicOpusList);
    }

    public void setTopic(String topic)
    {
        this.topic = topic;
    }
    //设置话题并刷新
    public void setTopicAndRefresh(String topic)
    {
        this.topic = topic;
        getRefreshOpusData(topic);
    }

    //设置下拉刷新控件
    public void setPullRefreshLayout(PullRefreshLayout layout)
    {
        if(null != layout)
            this.refreshLayout = layout;
    }

    //无更多数据或获取数据失败时调用，列表为空时通知
    private void checkEmptyState()
    {
        // Further load-more is always turned off here. The empty notice is given only on a refresh
        // with nothing shown, so a failed or empty later page keeps the current items; without an
        // emptyListener, the footer is not hidden either.
        recyclerView.setHasMore(false);
        if(refresh && opusList.opusList.size() == 0)
        {
            if (null != emptyListener)
            {
                emptyListener.onEmptyChanged(true);
                recyclerView.hideFooter();
            }
        }
    }

    /**
     * Runs on uiHandler for message 127. It stops the pull-refresh spinner and clears requesting
     * before checking the result, so a new refresh can start even after a failure. A null list
     * means no network response, and a non-zero code shows the server's message; both end paging.
     */
    private void onOpusListLoaded(PageDataInfo.RecflowOpusInfoList list)
    {

        if (null != refreshLayout)
        {
            refreshLayout.setRefreshing(false);
            refreshLayout.setNotPullDownRefresh(false);
        }
        requesting = false;
        if (null == list)
        {
            Toast.makeText(getContext(), context.getString(R.string.network_dead_try_again), Toast.LENGTH_SHORT).show();
            checkEmptyState();

        }
        else if (list.code != 0)
        {
            DialogUtils.showTipsDuration(getContext(), list.message, 0);

            checkEmptyState();
        }
        else
        {
           appendOpusList(list.opusList);
        }

    }

    /**
     * With refresh true, the list is cleared and refilled, listeners are told it is not empty, and
     * refresh is cleared so later pages append. Otherwise, with 20 items shown and a page of 10,
     * notifyItemRangeInserted(20, 10) covers positions 20 to 29. A null or empty page goes to
     * checkEmptyState.
     */
    private void appendOpusList(List<PageDataInfo.RecflowOpusInfo> listOne)
    {
        if(listOne != null && listOne.size() > 0)
        {
            if (refresh)
            {
                opusList.opusList.clear();
                if (refresh && emptyListener != null)
                    emptyListener.onEmptyChanged(false);
                refresh = false;
                opusList.opusList.addAll(listOne);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
            else
            {
                int posStart = opusList.opusList.size();
                opusList.opusList.addAll(listOne);
                recyclerView.getAdapter().notifyItemRangeInserted(posStart, listOne.size());
            }
            // The next page request continues from the last item of this page.
            lastId = listOne.get(listOne.size() - 1).opusId;

            // Ends the footer's loading state so another load-more can trigger.
            recyclerView.loadMoreFinish();
            if(successListener != null)
                successListener.onSuccess(opusList.opusList);
        }
        else
        {
            checkEmptyState();
        }
    }

//发布、点赞刷新、删除事件监听器
private Event.OnEventListener eventListener = new Event.OnEventListener()
{
    @Override
    public void onEvent(EventId id, Object[] param)
    {
        // Scrolls to the top and shows the header for the new post, then scans pending posts:
        // status 5 puts the header into resend mode with that task's stored progress and attaches
        // postListener, and status 3 shows the failure state.
        if(id == EventId.POST_OPUS)
        {
            recyclerView.smoothScrollToPosition(0);
            postInfo = (PostOpusManagerV2.PostOpusInfo) param[0];
            headView.postLayout.setVisibility(VISIBLE);
            headView.setSendData(postInfo);

            ArrayList<PostOpusManagerV2.PostOpusInfo> list = PostOpusManagerV2.getInstance().getPostOpusList();
            for(int n = 0; n < list.size(); n ++)
            {

                if(list.get(n).status == 5)
                {
                    headView.setResend();
                    headView.setCompleteCount((int) list.get(n).progressDone, (int) list.get(n).progressTotal);
                    // Removing before adding keeps a single registration per task when POST_OPUS
                    // arrives more than once.
                    list.get(n).removeOnPostListener(postListener);
                    list.get(n).addOnPostListener(postListener);
                }
                else if(list.get(n).status == 3)
                {
                    headView.upFail();
                }
            }
        }
        // Finds the first article item (opusType 1) whose articleTitle equals the event's, copies
        // its like state, counts and comments, and redraws only that row.
        if(id == EventId.REFRESH_AFTER_LIKE)
        {
           PageDataInfo.OpusArticleInfo articleInfo = (PageDataInfo.OpusArticleInfo)param[0];
            for (int i = 0; i < opusList.opusList.size(); i++)
            {
                if(opusList.opusList.get(i).opusType == 1)
                {
                    if(opusList.opusList.get(i).articleInfo.articleTitle.equals(articleInfo.articleTitle))
                    {
                        // Comments are replaced only when the incoming list exists; otherwise the
                        // old ones stay.
                        if(null != articleInfo.commentsInfo && null != articleInfo.commentsInfo.comments)
                        {
                            opusList.opusList.get(i).articleInfo.commentsInfo.comments.clear();
                            opusList.opusList.get(i).articleInfo.commentsInfo.comments.addAll(articleInfo.commentsInfo.comments);
                        }
                        opusList.opusList.get(i).articleInfo.actions.likeAction = articleInfo.actions.likeAction;
                        opusList.opusList.get(i).articleInfo.stats.likeCount = articleInfo.stats.likeCount;
                        opusList.opusList.get(i).articleInfo.stats.commentCount = articleInfo.stats.commentCount;

                        recyclerView.getAdapter().notifyItemRangeChanged(i,1);
                        break;
                    }
                }
            }
        }

        // param[0] is compared with the articleTitle of article items; the first match is removed,
        // and emptiness is reported again.
        if(id == EventId.REFRESH_AFTER_DELETE_OPUS)
        {
            String deleteId = null;
            deleteId = (String) param[0];

            for(int i=0; i < opusList.opusList.size(); i++)
            {
                if(opusList.opusList.get(i).opusType == 1)
                {
                    if(opusList.opusList.get(i).articleInfo.articleTitle.equals(deleteId))
                    {
                        opusList.opusList.remove(i);
                        // Breaking right after the removal keeps the shifted indices from being
                        // walked.
                        recyclerView.getAdapter().notifyItemRemoved(i);
                        recyclerView.loadMoreFinish();
                        if (opusList.opusList.size() == 0)
                        {
                            if (null != emptyListener)
                            {
                                emptyListener.onEmptyChanged(true);
                                recyclerView.hideFooter();
                            }
                        }
                        else
                        {
                            if (null != emptyListener)
                                emptyListener.onEmptyChanged(false);
                        }
                        break;
                    }
                }
            }
        }
    }
};

    public void onPause()
    {
        super.onPause();
    }

    public void onResume()
    {
        super.onResume();
        if(eventListener == null)
            Event.addListener(eventListener);
    }

    //关闭已展开的item
    public void closeItem()
    {
        // Only attached children are reset; rows that are recycled off-screen are left as they
        // are.
        int count = recyclerView.getChildCount();

        for (int i = 0; i < count; i++)
        {
            View childNewView = recyclerView.getChildAt(i);
            if (childNewView != null && childNewView instanceof NewStaggerGridView)
            {
                ((NewStaggerGridView) childNewView).reset();
            }
        }
    }

    public boolean onBack()
    {
        return super.onBack();
    }

    public void onClose()
    {
        super.onClose();
    }

    public void release()
    {
        // Detaches listeners and unregisters events before clearing the handlers, so postListener
        // callbacks that arrive later find uiHandler null and are dropped.
        closeItem();
        // The info from the most recent POST_OPUS event and every pending post are detached.
        if(postInfo != null)
        {
            if(postListener != null)
            postInfo.removeOnPostListener(postListener);
        }
        ArrayList<PostOpusManagerV2.PostOpusInfo> pending = PostOpusManagerV2.getInstance().getPostOpusList();
        for (int n = 0; n < pending.size(); n++)
            pending.get(n).removeOnPostListener(postListener);

        if(eventListener != null)
            Event.removeListener(eventListener);

        if (null != workThread)
            workThread.quit();
        if (null != uiHandler)
        {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        if (null != topicHandler)
        {
            topicHandler.removeCallbacksAndMessages(null);
            // With topicHandler null, later refresh and page requests send nothing.
            topicHandler = null;
        }

        if(null != workThread)
            workThread = null;
    }

    public void setOnDataEmptyListener(OnDataEmptyListener l)
    {
        this.emptyListener = l;
    }

    public void setOnGetDataSuccessListener(OnGetDataSuccessListener l)
    {
        this.successListener = l;
    }
}
