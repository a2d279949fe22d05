/*
 * Shows a paged, pull-to-refresh list of recommended items, fetching each page on a background
 * HandlerThread and applying the replies on the UI thread. getOpusDatas and refreshOpusDatas post
 * a JSON request (page, time, mp) to the worker handler with what 1 (append) or 5 (replace).
 * UIHandler applies each returned batch to the single opusList that the adapter was built with,
 * then advances pageNo and lastTime for the next request. Scroll callbacks start or stop cover
 * GIFs and pass visible counts to ListVideoHelper, and playFirstGif starts one GIF after a load.
 * An event listener patches items in place when posts, comments, likes or follows change
 * elsewhere, and onClose tears down the listener, worker, pending messages and players.
 */
package com.velrivex.common.meetpage;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.velrivex.common.friendpage.WrapperLinearLayoutManager;
import com.velrivex.common.meetpage.GetDatasThreadHandler.GetRecflowOpusDatasMsg;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.serverapi.PageDataInfo.CmtInfo;
import com.velrivex.common.serverapi.PageDataInfo.OpusAcitiveInfo;
import com.velrivex.common.serverapi.PageDataInfo.OpusArticleInfo;
import com.velrivex.common.serverapi.PageDataInfo.OpusInfo;
import com.velrivex.common.serverapi.PageDataInfo.RecflowOpusInfo;
import com.velrivex.common.serverapi.PageDataInfo.RecflowOpusInfoList;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.LoadMoreRecyclerView;
import com.velrivex.ctrls.listvideocontrol.ListVideoHelper;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情页的查看更多页面
 */
public class MeetMorepage extends BasePage {
    private Context context;
    private HandlerThread workThread;
    private UIHandler uiHandler;
    /**
     * Runs on workThread's looper and receives uiHandler, so requests leave the UI thread while
     * UIHandler handles what 1 and 5 replies carrying GetRecflowOpusDatasMsg payloads.
     */
    private GetDatasThreadHandler dataHandler;
    private ImageView backButton;
    private PullRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    /**
     * The one list instance shared with the adapter; every handler below mutates opusList.opusList
     * in place and then notifies the adapter, so replacing this object would detach it from the
     * adapter.
     */
    private RecflowOpusInfoList opusList;
    private WrapperLinearLayoutManager layoutManager;
    /**
     * Page number sent with the next request; starts at 1 and is incremented only when a reply
     * brings at least one item, so an empty page is requested again rather than skipped.
     */
    private int pageNo = 1;
    private int mpType = 2;
    private OpusDetailRvAdapter adapter;
    /**
     * Becomes false on an empty append reply; a successful refresh sets it back to true.
     */
    private boolean hasMore = true;
    /**
     * Set when a load-more request is sent and cleared when the what 1 reply is handled, so
     * repeated load-more callbacks send only one request at a time.
     */
    private boolean loadingMore;
    /**
     * Lets playFirstGif run once; it starts true for the first load and is set true again by each
     * refresh reply.
     */
    boolean gifAutoPlay = true;
    /**
     * Sent as "time" with the next request; it takes the total field of the last non-empty reply
     * and is reset to 0 on refresh.
     */
    private int lastTime;

    /**
     * If non-null when the user goes back, it is broadcast as a REFRESH_AFTER_LIKE event so other
     * pages can update.
     */
    private OpusArticleInfo pendingArticle;

    public MeetMorepage(Context context) {
        this(context, null);
    }

    public MeetMorepage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: initData creates opusList and the handlers before initViews builds the
     * adapter from that list, and bindListeners needs the views initViews looks up.
     */
    public MeetMorepage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initData();
        initViews();
        bindListeners();
    }


    private void initData() {
        // Created without an explicit looper, so it binds to the thread that constructs the page;
        // replies and delayed GIF tasks therefore run on that thread.
        uiHandler = new UIHandler();
        workThread = new HandlerThread("my_meetmore_page_get_data_thread");
        workThread.start();
        dataHandler = new GetDatasThreadHandler(workThread.getLooper(), context, uiHandler);
        // The list must exist before initViews, because the adapter is constructed with this same
        // object.
        opusList = new RecflowOpusInfoList("");
        opusList.opusList = new ArrayList();
        // The first page is requested before the views exist; its reply is delivered through
        // uiHandler on this same thread, so it cannot be handled until the constructor has
        // finished and recyclerView is set.
        getOpusDatas();
        // Removed again in onClose; without that the static event registry would keep calling into
        // a closed page.
        Event.addListener(eventListener);
    }

    private void initViews() {
        // The inflated layout is wrapped in a RelativeLayout that carries the app background
        // colour, and that wrapper is what is added to this page.
        View root = LayoutInflater.from(context).inflate(R.layout.meetmore_page, null);
        RelativeLayout layout = new RelativeLayout(context);
        layout.setBackgroundColor(context.getResources().getColor(R.color.app_bg_color));

        layout.addView(root);
        addView(layout);

        View actionBar = root.findViewById(R.id.meetmore_actionbar);
        // The action bar height is forced to the scaled value of 90 regardless of the layout file.
        actionBar.getLayoutParams().height = Utils.scaleDp(90);
        backButton = (ImageView) actionBar.findViewById(R.id.action_bar_back);
        TextView title = (TextView) actionBar.findViewById(R.id.action_bar_title);
        title.setText(context.getString(R.string.meetmore_edit_recommend));
        title.setTypeface(Typeface.DEFAULT);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);

        refreshLayout = (PullRefreshLayout) root.findViewById(R.id.meetmore_pullrefreshlayout);
        recyclerView = (LoadMoreRecyclerView) root.findViewById(R.id.meetmore_recyclerview);

        layoutManager = new WrapperLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives the shared opusList; the third argument is passed through
        // unchanged.
        adapter = new OpusDetailRvAdapter(context, opusList, 101);
        recyclerView.setAdapter(adapter);

        // The theme colour is applied to the back button and the refresh spinner only when appType
        // is not 1 and a non-zero theme colour is set.
        if (!(Community.appType == 1) && Utils.getThemeColor() != 0) {
            Utils.applyThemeBackground(backButton);
            refreshLayout.setLoadColor(Utils.getThemeColor());
        }

        // Community colours, when present, override the action bar background, title colour and
        // back icon tint after the theme step above.
        if (Utils.hasCommunityColorE()) {
            actionBar.setBackgroundColor(Utils.getCommunityColorE());
            title.setTextColor(Utils.getCommunityColorF());
            Utils.applyColorFilterF(getContext(),backButton);
        }
    }

    /**
     * Starts the cover GIF of each visible article row whose top edge is near the top of the list
     * and stops GIFs further away; it does nothing when fewer than two items are visible.
     */
    private void playVisibleGifs(RecyclerView recyclerView, int count) {
        if (count > 1) {
            // count is a number of visible adapter positions, used here as a number of child views
            // from index 0; children that are not OpusArticleView are skipped.
            for (int i = 0; i < count; i++) {
                try {
                    View holder = recyclerView.getChildAt(i);
                    if (holder instanceof OpusArticleView) {
                        OpusArticleView item = (OpusArticleView) holder;
                        Drawable drawable = item.getCoverImageView().getDrawable();
                        int top = item.getTop();
                        // Top is in pixels relative to the RecyclerView: a row at top -399 or 399
                        // plays, and one at 400 or -400 is stopped.
                        if (top > -400 && top < 400) {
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

    private void bindListeners() {
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is recorded in statistics before the page is closed through the shared
                // CommunityLayout instance.
                CircleShenCeStat.trackEventRes(R.string.遇见_更多_遇见_更多页面_点击返回);

                CommunityLayout.instance.closePage(MeetMorepage.this);
            }
        });

        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is turned on explicitly; it is turned off only when the what 5 reply
                // is handled.
                refreshLayout.setRefreshing(true);
                refreshOpusDatas();
            }

            @Override
            public void onPull(float percent) {

            }
        });

        recyclerView.setOnLoadmoreListener(new LoadMoreRecyclerView.OnLoadmoreListener() {
            @Override
            public void onLoadMore() {
                // The loadingMore check stops a second request while one is pending;
                // finishLoadMore is still called every time, so the view's own loading state is
                // reset even when no request was sent.
                if (opusList != null) {

                    if (!loadingMore) {
                        loadingMore = true;
                        getOpusDatas();
                    }
                    recyclerView.finishLoadMore();
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Visible item count from the layout manager, for example first visible 3 and last
                // visible 7 gives 7 - 3 + 1 = 5.
                int count = layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition() + 1;
                playVisibleGifs(recyclerView, count);
                // The same count is passed to ListVideoHelper on every scroll step, so video
                // handling follows the visible range.
                ListVideoHelper.releaseIfScrolledOut(count);

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // Auto-play of videos is attempted only once scrolling has stopped, not while
                    // the list is still moving.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        int count = layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition() + 1;
                        ListVideoHelper.autoPlayVideos(recyclerView, count);
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * Builds the request from the current pageNo and lastTime and posts it as what 1, so the reply
     * is appended to the list; a JSONException is only printed and the partly filled params are
     * still sent.
     */
    public void getOpusDatas() {
        JSONObject params = new JSONObject();
        try {
            params.put("page", pageNo);
            params.put("time", lastTime);
            params.put("mp", mpType);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        GetRecflowOpusDatasMsg msg = new GetRecflowOpusDatasMsg();
        msg.params = params;
        Message message = dataHandler.obtainMessage();
        // what 1 marks an append; UIHandler handles the reply under the same code.
        message.what = 1;
        message.obj = msg;
        dataHandler.sendMessage(message);
    }

    /**
     * Resets paging to page 1 and time 0 before building the request, so the reply replaces the
     * list from the start; posted as what 5.
     */
    public void refreshOpusDatas() {
        JSONObject params = new JSONObject();
        try {
            pageNo = 1;
            lastTime = 0;
            params.put("page", pageNo);
            params.put("time", lastTime);

            params.put("mp", mpType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GetRecflowOpusDatasMsg msg = new GetRecflowOpusDatasMsg();
        msg.params = params;
        Message message = dataHandler.obtainMessage();
        // what 5 marks a refresh; UIHandler replaces the list contents when this reply arrives.
        message.what = 5;
        message.obj = msg;
        dataHandler.sendMessage(message);
    }

    private class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // Cleared before the result is checked, so even a null or empty reply unblocks
                    // the next load-more.
                    loadingMore = false;
                    recyclerView.hideLoadMore();

                    RecflowOpusInfoList datas = ((GetRecflowOpusDatasMsg) msg.obj).opusList;
                    // Only a non-null, non-empty batch is appended; a null reply and an empty list
                    // both take the else branch and end paging.
                    if (datas != null && datas.opusList != null && datas.opusList.size() > 0) {
                        try {
                            opusList.opusList.addAll(datas.opusList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Example: after page 1 returns items, pageNo becomes 2 and lastTime takes
                        // that reply's total, so the next load-more asks for page 2 with that
                        // time.
                        pageNo++;
                        lastTime = datas.total;
                    } else {
                        hasMore = false;
                        recyclerView.setHasMore(hasMore);
                    }
                    {
                        recyclerView.getAdapter().notifyDataSetChanged();
                        playFirstGif(datas);
                    }
                }
                break;
                // Refresh reply: pageNo was already reset to 1, so a non-empty result leaves it at
                // 2 and replaces the whole list, reopening paging.
                case 5: {
                    GetRecflowOpusDatasMsg sourceMsg = ((GetRecflowOpusDatasMsg) msg.obj);
                    RecflowOpusInfoList datas = sourceMsg.opusList;
                    if (datas != null) {
                        // A non-null but empty result leaves the current items and hasMore as they
                        // are.
                        if ((datas.opusList != null) && (datas.opusList.size() > 0)) {
                            {
                                pageNo++;
                                lastTime = datas.total;
                                opusList.opusList.clear();
                                opusList.opusList.addAll(datas.opusList);
                                hasMore = true;
                                recyclerView.setHasMore(hasMore);
                            }
                        }
                    } else {
                        hasMore = false;
                    }

                    // Re-armed so that the GIF in the first rows of the refreshed list starts
                    // once.
                    gifAutoPlay = true;
                    recyclerView.getAdapter().notifyDataSetChanged();

                    // Turns off the spinner started in onRefresh and any load-more footer,
                    // whatever the result.
                    refreshLayout.setRefreshing(false);
                    recyclerView.hideLoadMore();
                    playFirstGif(datas);
                }
                break;
            }
        }
    }

    /**
     * After a load, starts the first GIF cover found at adapter position 0 or 1, at most once per
     * arming of gifAutoPlay.
     */
    private void playFirstGif(final RecflowOpusInfoList datas) {
        if (gifAutoPlay && datas != null) {
            // Disarmed before posting, so later appends do not start the first GIF again until a
            // refresh re-arms it.
            gifAutoPlay = false;
            // The 100 ms delay lets the adapter lay out the notified rows so their view holders
            // and cover drawables exist.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (datas.opusList != null && datas.opusList.size() > 0) {
                        // Only positions 0 and 1 are checked, and the loop stops at the first GIF
                        // it starts, so at most one GIF is started.
                        for (int i = 0; i < 2; i++) {
                            try {
                                OpusArticleHolder holder = (OpusArticleHolder) recyclerView.findViewHolderForAdapterPosition(i);
                                OpusArticleView item = holder.articleView;
                                Drawable drawable = item.getCoverImageView().getDrawable();
                                if (drawable instanceof GifDrawable) {
                                    ((GifDrawable) drawable).start();
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }, 100);
        }
    }

    /**
     * 销毁所有播放器
     */
    public void closeItem() {
        // Walks the currently attached children and calls release on each article, active or post
        // view; other child types are left alone.
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = recyclerView.getChildAt(i);
            if (childAt != null) {
                if (childAt instanceof OpusArticleView) {
                    ((OpusArticleView) childAt).release();
                } else if (childAt instanceof OpusActiveView) {
                    ((OpusActiveView) childAt).release();
                } else if (childAt instanceof OpusPostView) {
                    ((OpusPostView) childAt).release();
                }
            }
        }
    }

    @Override
    public boolean onBack() {
        // Sends pendingArticle to listeners before the base class handles back.
        if (pendingArticle != null) {
            Event.dispatch(EventId.REFRESH_AFTER_LIKE, pendingArticle);
        }
        return super.onBack();
    }

    @Override
    public void onClose() {
        // Players are released before the listener, worker thread and handlers are torn down.
        super.onClose();

        closeItem();

        if (eventListener != null) {
            Event.removeListener(eventListener);
        }

        if (workThread != null) {
            // quit drops the worker's queued requests; the field is nulled so a repeated close
            // skips this step.
            workThread.quit();
            workThread = null;
        }

        if (dataHandler != null) {
            dataHandler.release();
        }

        ListVideoHelper.releaseVideo();
        if (uiHandler != null) {
            // A null token removes every pending message and runnable, including replies still
            // queued and the delayed task from playFirstGif, so none of them touch views after
            // close.
            uiHandler.removeCallbacksAndMessages(null);
        }

        if (adapter != null) {
            adapter.clearGlideMemory();
        }

        // Dropping the context here leaves later code that reads it without a context.
        context = null;
    }


    /**
     * Keeps opusList in step with changes made on other pages; each branch checks the event id and
     * reads its arguments by position from objects.
     */
    private Event.OnEventListener eventListener = new Event.OnEventListener() {

        @Override
        public void onEvent(EventId event, Object[] objects) {
            // objects[0] is an id string compared with articleTitle of type 1 entries that have
            // articleInfo; only the first match is removed.
            if (event == EventId.REFRESH_AFTER_DELETE_OPUS) {
                String videoID = (String) objects[0];

                int delete_index = -1;
                if (opusList.opusList != null) {
                    for (int i = 0, size = opusList.opusList.size(); i < size; i++) {
                        RecflowOpusInfo data = opusList.opusList.get(i);
                        if (data.opusType == 1 && data.articleInfo != null) {

                            if (data.articleInfo.articleTitle.equals(videoID)) {
                                delete_index = i;
                                break;
                            }
                        }
                    }

                    if (delete_index != -1) {
                        opusList.opusList.remove(delete_index);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }

                }
            }

            // objects[0] may be an OpusArticleInfo or an OpusInfo; each branch updates the first
            // entry whose articleTitle matches the incoming id and then stops.
            if (event == EventId.REFRESH_AFTER_CMT) {
                if (objects[0] instanceof OpusArticleInfo) {
                    OpusArticleInfo data = (OpusArticleInfo) objects[0];

                    if (data == null) {
                        return;
                    }

                    for (int i = 0; i < opusList.opusList.size(); i++) {
                        if (opusList.opusList.get(i).articleInfo.articleTitle.equals(data.articleTitle)) {//只刷新原贴

                            if (data.commentsInfo != null && data.commentsInfo.comments != null) {//刷新评论列表
                                opusList.opusList.get(i).articleInfo.commentsInfo.comments.clear();
                                for (int k = 0; k < data.commentsInfo.comments.size(); k++) {
                                    // Comments whose cmtExtra is "2" are skipped, and copying
                                    // stops once three comments are held, so the row shows at most
                                    // three.
                                    if (!"2".equals(data.commentsInfo.comments.get(k).cmtExtra)) {
                                        opusList.opusList.get(i).articleInfo.commentsInfo.comments.add(data.commentsInfo.comments
                                                .get(k));
                                        if (opusList.opusList.get(i).articleInfo.commentsInfo.comments.size() == 3) {
                                            break;
                                        }
                                    }
                                }
                            }

                            //刷新点赞数和评论数
                            opusList.opusList.get(i).articleInfo.actions.likeAction = data.actions.likeAction;
                            opusList.opusList.get(i).articleInfo.stats.likeCount = data.stats.likeCount;
                            opusList.opusList.get(i).articleInfo.stats.commentCount = data.stats.commentCount;
                            // More than three comments switches the row to style 1, otherwise
                            // style 0; for example "5" gives 1 and "3" gives 0. A non-numeric
                            // count throws NumberFormatException out of onEvent.
                            if (Integer.parseInt(data.stats.commentCount) > 3) {
                                opusList.opusList.get(i).articleInfo.commentsInfo.commentsStyle = 1;
                            } else {
                                opusList.opusList.get(i).articleInfo.commentsInfo.commentsStyle = 0;
                            }
                            break;
                        }
                    }

                } else if (objects[0] instanceof OpusInfo) {
                    // Same update as the branch above, but fed from OpusInfo fields and limited to
                    // entries with opusType 1.
                    OpusInfo data = (OpusInfo) objects[0];

                    if (data == null) {
                        return;
                    }

                    for (int i = 0; i < opusList.opusList.size(); i++) {
                        if (opusList.opusList.get(i).opusType == 1) {
                            if (opusList.opusList.get(i).articleInfo.articleTitle.equals(data.opusId)) {//只刷新原贴
                                if (data.comments != null) {
                                    opusList.opusList.get(i).articleInfo.commentsInfo.comments.clear();
                                    for (int k = 0; k < data.comments.size(); k++) {
                                        if (!"2".equals(data.comments.get(k).cmtExtra)) {
                                            // Replaces the existing list, up to 3 entries.
                                            opusList.opusList.get(i).articleInfo.commentsInfo.comments.add(data.comments
                                                    .get(k));
                                            if (opusList.opusList.get(i).articleInfo.commentsInfo.comments.size() == 3) {
                                                break;
                                            }
                                        }
                                    }
                                }

                                //刷新点赞数和评论数
                                opusList.opusList.get(i).articleInfo.actions.likeAction = data.likeCount;
                                // The fields are copied as they are mapped here: likeCount to
                                // likeAction, the parsed city string to likeCount, and ext to
                                // commentCount; ext also sets the style, so "4" gives style 1.
                                opusList.opusList.get(i).articleInfo.stats.likeCount = Integer.parseInt(data.city);
                                opusList.opusList.get(i).articleInfo.stats.commentCount = data.ext;
                                if (Integer.parseInt(data.ext) > 3) {
                                    opusList.opusList.get(i).articleInfo.commentsInfo.commentsStyle = 1;
                                } else {
                                    opusList.opusList.get(i).articleInfo.commentsInfo.commentsStyle = 0;
                                }

                                // Every current row is rebound, not just the changed one.
                                recyclerView.getAdapter().notifyItemRangeChanged(0, opusList.opusList.size());
                                break;
                            }
                        }
                    }
                }
            }

            // objects holds the post id, the deleted comment's id and the post's new comment list,
            // in that order.
            if (event == EventId.REFRESH_AFTER_DELETE_OPUS_CMT) {
                String postId = (String) objects[0];
                String cmtId = (String) objects[1];
                ArrayList<CmtInfo> newCmtList = (ArrayList<CmtInfo>) objects[2];
                // The local list shadows the field of the same name for the rest of this branch.
                List<RecflowOpusInfo> opusList = MeetMorepage.this.opusList.opusList;
                for (int i = 0; i < opusList.size(); i++) {
                    if (opusList.get(i).opusType == 1
                            && opusList.get(i).articleInfo.articleTitle.equals(postId)) {
                        // With more than three comments left, the shown comments are rebuilt from
                        // the new list under the same rules: cmtExtra "2" skipped, three at most.
                        if (newCmtList.size() > 3) {//还有多条评论
                            {
                                opusList.get(i).articleInfo.commentsInfo.commentsStyle = 1;
                                opusList.get(i).articleInfo.commentsInfo.comments.clear();
                                for (int k = 0; k < newCmtList.size(); k++) {
                                    if (!"2".equals(newCmtList.get(k).cmtExtra)) {
                                        opusList.get(i).articleInfo.commentsInfo.comments.add(newCmtList.get(k));
                                        if (opusList.get(i).articleInfo.commentsInfo.comments.size() == 3) {
                                            break;
                                        }
                                    }
                                }

                            }
                        } else {//只剩下单条或者没有评论
                            // Otherwise the deleted comment is removed from the shown entries. If
                            // the new list has exactly 3 items and the third lacks cmtExtra "2",
                            // that item is appended.
                            opusList.get(i).articleInfo.commentsInfo.commentsStyle = 0;
                            for (int k = 0; k < opusList.get(i).articleInfo.commentsInfo.comments.size(); k++) {
                                if (opusList.get(i).articleInfo.commentsInfo.comments.get(k).cmtId.equals(cmtId)) {//删除列表里删的那一条
                                    {
                                        opusList.get(i).articleInfo.commentsInfo.comments.remove(k);
                                        if (newCmtList.size() == 3 && !"2".equals(newCmtList.get(2).cmtExtra)) {
                                            opusList.get(i).articleInfo.commentsInfo.comments.add(newCmtList.get(2));
                                        }
                                    }
                                }
                            }
                        }
                        //刷新评论数
                        opusList.get(i).articleInfo.stats.commentCount = String.valueOf(Integer.valueOf(opusList.get(i).articleInfo.stats.commentCount) - 1);
                        recyclerView.getAdapter().notifyItemRangeChanged(0, opusList.size());
                        break;
                    }
                }
            }


            // objects[0] is the updated OpusArticleInfo; the first type 1 entry with the same
            // articleTitle takes its like and count fields.
            if (event == EventId.REFRESH_AFTER_LIKE) {
                OpusArticleInfo data = (OpusArticleInfo) objects[0];
                for (int i = 0; i < opusList.opusList.size(); i++) {
                    if (opusList.opusList.get(i).opusType == 1) {
                        if (opusList.opusList.get(i).articleInfo.articleTitle.equals(data.articleTitle)) {//只刷新原贴
                            // Unlike the comment events, the whole incoming comment list is copied
                            // with no filtering and no three-item limit.
                            if (data.commentsInfo != null && data.commentsInfo.comments != null) {
                                opusList.opusList.get(i).articleInfo.commentsInfo.comments.clear();
                                opusList.opusList.get(i).articleInfo.commentsInfo.comments.addAll(data.commentsInfo.comments);
                            }
                            //刷新点赞数和评论数
                            opusList.opusList.get(i).articleInfo.actions.likeAction = data.actions.likeAction;
                            opusList.opusList.get(i).articleInfo.stats.likeCount = data.stats.likeCount;
                            opusList.opusList.get(i).articleInfo.stats.commentCount = data.stats.commentCount;
                            recyclerView.getAdapter().notifyItemRangeChanged(0, opusList.opusList.size());
                            break;
                        }
                    }
                }
            }

            // Acts only when objects[0] is "follow"; objects[1] is matched against
            // articleRemarkText, activeTag or postCity, and the first matching kind in each entry
            // is marked "follow".
            if (event == EventId.ADD_FOLLOW) {
                String tag = (String) objects[0];
                String type = (String) objects[1];
                if ("follow".equals(tag)) {
                    for (int i = 0; i < opusList.opusList.size(); i++) {
                        // The else-if chain updates at most one part per entry, checking article,
                        // then active, then post.
                        if (opusList.opusList.get(i).articleInfo != null
                                && type.equals(opusList.opusList.get(i).articleInfo.articleRemarkText)) {
                            opusList.opusList.get(i).articleInfo.articleRemark = "follow";
                        } else if (opusList.opusList.get(i).activeInfo != null
                                && type.equals(opusList.opusList.get(i).activeInfo.activeTag)) {
                            opusList.opusList.get(i).activeInfo.activeText = "follow";
                        } else if (opusList.opusList.get(i).postInfo != null
                                && type.equals(opusList.opusList.get(i).postInfo.postCity)) {
                            opusList.opusList.get(i).postInfo.postFooter = "follow";
                        }
                    }
                    recyclerView.getAdapter().notifyItemRangeChanged(0, opusList.opusList.size());
                }
            }

            // Mirror of ADD_FOLLOW: when objects[0] is "none", matching entries are marked "none",
            // and the whole adapter is refreshed instead of an item range.
            if (event == EventId.CANCEL_FOLLOW) {
                String tag = (String) objects[0];
                String type = (String) objects[1];
                if ("none".equals(tag)) {
                    for (int i = 0; i < opusList.opusList.size(); i++) {
                        if (opusList.opusList.get(i).articleInfo != null
                                && type.equals(opusList.opusList.get(i).articleInfo.articleRemarkText)) {
                            opusList.opusList.get(i).articleInfo.articleRemark = "none";
                        } else if (opusList.opusList.get(i).activeInfo != null
                                && type.equals(opusList.opusList.get(i).activeInfo.activeTag)) {
                            opusList.opusList.get(i).activeInfo.activeText = "none";
                        } else if (opusList.opusList.get(i).postInfo != null
                                && type.equals(opusList.opusList.get(i).postInfo.postCity)) {
                            opusList.opusList.get(i).postInfo.postFooter = "none";
                        }

                    }
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }

            // A new post opens the circle home page.
            if (event == EventId.POST_OPUS_1) {
                CommunityLayout.instance.openCircleHome();
            }

        }
    };

    @Override
    public void onPause() {
        // The list video is paused before the base page pauses, and on resume it is played again
        // before the base page resumes.
        ListVideoHelper.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        ListVideoHelper.play();
        super.onResume();
    }
}
