/*
 * Builds the friend-post list page: a LoadMoreRecyclerView of posts inside a PullRefreshLayout, a
 * FriendListHead that shows the upload state of posts being published, and a FriendDefaultView
 * shown when there is nothing to list. Data requests go as messages 110, 111 and 112 to a handler
 * on the "get_opus_list" background thread. The page handles 113, 114 and 115 on uiHandler, each
 * carrying a ReqOpusParam, and merges them into opusList, which backs the adapter. Upload progress
 * arrives through postListener and dispatchPendingPosts as uiHandler messages 1 to 6, and global
 * Event callbacks patch opusList in place. onClose tears all of this down, and the page cannot be
 * used after it.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.velrivex.common.meetpage.OpusArticleHolder;
import com.velrivex.common.meetpage.OpusArticleView;
import com.velrivex.common.mypage.OnCompleteListener;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.LoadMoreRecyclerView;
import com.velrivex.ctrls.listvideocontrol.ListVideoHelper;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.utils.DialogUtils;
import com.garnefen.circle.Configure;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友帖子列表页面
 */

public class FriendOpusListPage extends FriendPageBasePage {

    /**
     * RecyclerView中每个item的显示类型
     */
    public enum ITEM_TYPE {
        ITEM_HEADVIEW, ITEM_DETAILVIEW   //列表的头部，列表的帖子
    }

    private LoadMoreRecyclerView recyclerView;
    private OpusRecyclerAdapter adapter;
    private PullRefreshLayout refreshLayout;

    private LayoutInflater inflater;
    private FriendDefaultView defaultView;

    /**
     * Tail of opusList, reset after every append or prepend. Its articleTitle is the page token
     * for load-more, and while it is null, pulling up requests nothing.
     */
    private PageDataInfo.OpusArticleInfo lastArticle;
    /**
     * Head of opusList, reset together with lastArticle whenever the list is rebuilt.
     */
    private PageDataInfo.OpusArticleInfo firstArticle;   //即刷新后的第一条

    OpusArticleView firstArticleView;
    OpusArticleView secondArticleView;

    private static final int INVALID_VALUE = -2;
    /**
     * Sentinel for the index search in the REFRESH_AFTER_DELETE_OPUS handler, which uses it to
     * mean no post matched.
     */
    private static final int INDEX_NOT_FOUND = -1;

    /**
     * Header above the list. Its postLayout and progress bar show the post currently uploading,
     * and it is kept hidden until an upload state arrives.
     */
    private FriendListHead listHead;
    private OnCompleteListener completeListener;
    private OnClickListener publishListener;
    private WrapperLinearLayoutManager layoutManager;

    /**
     * Background thread for GetOpusDatasHandler. It is started in loadPids and quit in onClose.
     */
    private HandlerThread opusListThread;
    private GetOpusDatasHandler opusDataHandler;

    /**
     * 是否为首次加载数据，首次加载时会与缓存列表的第一条比对
     */
    private boolean isFirstLoad = true;

    /**
     * 是否已发起刷新请求
     */
    private boolean refreshPending = false;

    /**
     * Post whose progress the header shows. onClose detaches postListener from it and clears it.
     */
    private PostOpusManagerV2.PostOpusInfo currentPostInfo;
    /**
     * Upload callbacks are forwarded to uiHandler, so the header is only touched on that handler's
     * looper. For example, onPostProgress(30, 100) becomes what 1 with arg1 = 100 and arg2 = 30.
     */
    private PostOpusManagerV2.OnPostListener postListener = new PostOpusManagerV2.OnPostListener() {
        @Override
        public void onPostSuccess() {
            // Message 2 runs the success path in uiHandler: it hides the header, refreshes the
            // list, shows a tip and dispatches the remaining posts again.
            uiHandler.sendEmptyMessage(2);
        }

        @Override
        public void onPostFailed() {
            Message msg = new Message();
            msg.what = 6;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onPostProgress(long cur, long total) {
            Message msg = new Message();
            // The long byte counts are narrowed to int, so values above Integer.MAX_VALUE wrap.
            // Message 1 passes (arg2, arg1) to setCompleteCount as (done, total).
            msg.arg1 = (int) total;
            msg.arg2 = (int) cur;
            msg.what = 1;
            uiHandler.sendMessage(msg);
        }

    };

    public FriendOpusListPage(Context context) {
        this(context, null);
    }

    public FriendOpusListPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The first two constructors funnel into this one, so every instance runs loadPids exactly
     * once.
     */
    public FriendOpusListPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadPids(context);
    }

    /**
     * Order matters here. Views are created before the listeners that reference recyclerView and
     * listHead. The thread is started before getLooper, which returns null on an unstarted
     * HandlerThread. The data handler exists before getCacheDatas sends it message 110.
     */
    private void loadPids(Context context) {
        setBackgroundColor(0xfff5f5f5);
        initViews(context);
        initListeners(context);
        opusListThread = new HandlerThread("get_opus_list");
        opusListThread.start();
        opusDataHandler = new GetOpusDatasHandler(opusListThread.getLooper(), uiHandler);
        getCacheDatas();
        Event.addListener(eventListener);
        dispatchPendingPosts();
    }

    /**
     * 监听正在发布的帖子，并按其状态更新头部
     */
    private void dispatchPendingPosts() {
        // Maps each queued post's status to a header message. Status 1 goes to message 2
        // (success), 3 to 4 or 5 depending on the cover, 8 to 3, and 5 sets the header data and
        // sends progress as message 1. Any other status sends nothing, but the listener is still
        // attached.
        ArrayList<PostOpusManagerV2.PostOpusInfo> list = PostOpusManagerV2.getInstance().getPostOpusList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null) {
                list.get(i).addOnPostListener(postListener);
                // The last non-null post in the queue becomes currentPostInfo. onClose removes
                // postListener from every post in the queue.
                currentPostInfo = list.get(i);
                switch (list.get(i).status) {

                    // Handling message 2 calls dispatchPendingPosts again, so each status-1 entry
                    // still in the queue triggers another success pass.
                    case 1:
                        Message msg = new Message();
                        msg.what = 2;
                        uiHandler.sendMessage(msg);
                        break;

                    case 3:
                        // A cover path starting with "http" selects message 4. A null, empty or
                        // local path selects message 5. Both show the header with the progress bar
                        // reset to 0.
                        if (list.get(i) != null && list.get(i).coverPath != null && !TextUtils.isEmpty(list.get(i).coverPath) && list.get(i).coverPath.startsWith("http")) {
                            msg = new Message();
                            msg.obj = list.get(i);
                            msg.what = 4;
                            msg.arg1 = (int) list.get(i).progressTotal;
                            msg.arg2 = (int) list.get(i).progressDone;
                            uiHandler.sendMessage(msg);
                            break;
                        } else {
                            msg = new Message();
                            msg.obj = list.get(i);
                            msg.what = 5;
                            uiHandler.sendMessage(msg);
                            break;
                        }

                    case 8:
                        msg = new Message();
                        msg.obj = list.get(i);
                        msg.what = 3;
                        msg.arg1 = (int) list.get(i).progressTotal;
                        msg.arg2 = (int) list.get(i).progressDone;
                        uiHandler.sendMessage(msg);
                        break;

                    // setSendData runs directly here, while the other cases pass the post in
                    // msg.obj for uiHandler to apply.
                    case 5:
                        listHead.setSendData(list.get(i));
                        msg = new Message();
                        msg.what = 1;
                        msg.arg1 = (int) list.get(i).progressTotal;
                        msg.arg2 = (int) list.get(i).progressDone;
                        uiHandler.sendMessage(msg);
                        break;
                }
            }
        }
    }

    /**
     * After a 100 ms delay, so the first rows have been laid out, starts the cover GIF of the
     * first of adapter positions 0 and 1 that has one.
     */
    private void playVisibleGifs() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                for (int i = 0; i < 2; i++) {
                    try {
                        // A missing holder or a holder that is not an OpusArticleHolder throws
                        // here. The catch logs it and moves on to the next position.
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                        OpusArticleView articleView = ((OpusArticleHolder) holder).articleView;

                        ListVideoHelper.getTriggerHeight(articleView);
                        Drawable drawable = articleView.getCoverImageView().getDrawable();
                        if (drawable instanceof GifDrawable) {
                            GifDrawable gifDrawable = (GifDrawable) drawable;
                            gifDrawable.start();
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }, 100);

    }

    private void initViews(Context context) {
        // Added before the inflated page, so it sits underneath the list. It is made visible only
        // when a load ends with no posts.
        defaultView = new FriendDefaultView(context);
        defaultView.setVisibility(GONE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        defaultView.setLayoutParams(lp);
        addView(defaultView);

        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.page_friendopuslist, null);
        this.addView(view);
        listHead = (FriendListHead) view.findViewById(R.id.friendopus_head);
        listHead.setVisibility(GONE);
        refreshLayout = (PullRefreshLayout) view.findViewById(R.id.layout_refresh_care);

        recyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.friendopus_recyclerview);
        layoutManager = new WrapperLinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is built on opusList. The handlers below change opusList and then call a
        // notify method on the adapter.
        adapter = new OpusRecyclerAdapter(context, opusList);
        recyclerView.setAdapter(adapter);
    }

    private void initListeners(Context context) {
        // 上拉加载更多
        recyclerView.setOnLoadmoreListener(new LoadMoreRecyclerView.OnLoadmoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more sends type "3" with the current tail's title as the page token. When
                // the list is empty, lastArticle is null and nothing is requested.
                if (lastArticle != null) {
                    getOpusData("3", lastArticle.articleTitle);
                    recyclerView.startLoading();
                }

            }
        });

        // 刷新监听
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }

            @Override
            public void onPull(float percent) {

            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE://0
                        // The number of visible rows is derived from the layout positions. For
                        // example, first 2 and last 4 give a size of 3, which bounds how many rows
                        // autoPlayVideos looks at.
                        int first = layoutManager.findFirstVisibleItemPosition();
                        int last = layoutManager.findLastVisibleItemPosition();
                        int size = last - first + 1;

                        ListVideoHelper.autoPlayVideos(recyclerView, size);

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The same visible count drives GIF start and stop and the release of a video that
                // has scrolled out.
                int first = layoutManager.findFirstVisibleItemPosition();
                int last = layoutManager.findLastVisibleItemPosition();
                int size = last - first + 1;

                updateGifPlayback(recyclerView, size);

                ListVideoHelper.releaseIfScrolledOut(size);

                // Pull-to-refresh is enabled only while position 0 is the first visible row, so
                // pulling in the middle of the list scrolls instead of refreshing. An empty layout
                // reports -1 and keeps it disabled.
                if (0 == layoutManager.findFirstVisibleItemPosition()) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }

            }
        });

        // 帖子未发完取消功能条
        listHead.setOnCancelClick(new OnSomethingClickListener() {
            @Override
            public void onItemClick(View v, Object... params) {
                // Cancelling only hides the header. It does not touch the post queue.
                listHead.setVisibility(GONE);
            }

        });

    }

    private void updateGifPlayback(RecyclerView recyclerView, int size) {
        // Walks the attached children by child index, not adapter position. A GIF cover runs while
        // its row's top is strictly between -400 and 400 px and stops otherwise. For example, a
        // top of 120 starts it and a top of -450 stops it. With one visible row or fewer, nothing
        // is changed.
        if (size > 1) {
            for (int i = 0; i < size; i++) {

                try {
                    View itemView = recyclerView.getChildAt(i);

                    if (itemView instanceof OpusArticleView) {
                        OpusArticleView articleView = (OpusArticleView) itemView;

                        Drawable drawable = articleView.getCoverImageView().getDrawable();
                        if (articleView.getTop() > -400 && articleView.getTop() < 400) {
                            if (drawable instanceof GifDrawable) {
                                GifDrawable gifDrawable = (GifDrawable) drawable;
                                gifDrawable.start();
                            }
                        } else {
                            if (drawable instanceof GifDrawable) {
                                GifDrawable gifDrawable = (GifDrawable) drawable;
                                gifDrawable.stop();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        if (size > 1) {
            for (int i = 0; i < size; i++) {
                try {
                    View itemView = recyclerView.getChildAt(i);

                    if (itemView instanceof OpusArticleView) {
                        OpusArticleView articleView = (OpusArticleView) itemView;

                        Drawable drawable = articleView.getCoverImageView().getDrawable();
                        if (articleView.getTop() > -400 && articleView.getTop() < 400) {
                            if (drawable instanceof GifDrawable) {
                                GifDrawable gifDrawable = (GifDrawable) drawable;
                                gifDrawable.start();
                            }
                        } else {
                            if (drawable instanceof GifDrawable) {
                                GifDrawable gifDrawable = (GifDrawable) drawable;
                                gifDrawable.stop();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }
    }

    private void scrollToTop() {
        // From far down the list, for example with a first visible position of 20, the list jumps
        // to 3 first, so the smooth scroll to 0 animates at most three rows.
        if (layoutManager.findFirstVisibleItemPosition() > 3) {
            recyclerView.scrollToPosition(3);
        }
        recyclerView.smoothScrollToPosition(0);
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    @Override
    public RecyclerView getRecyclerView() {

        return recyclerView;
    }

    /**
     * 主动刷新数据
     */
    public void refreshList() {
        // A refresh asks for posts newer than the current head (type "2", token = first title), or
        // uses token "0" when the list is empty. The reply arrives as message 115.
        refreshPending = true;
        if (opusList.size() > 0) {
            updateOpusData(opusList.get(0).articleTitle, "2");
        } else {
            updateOpusData("0", "2");

        }
    }

    /**
     * 自动刷新列表
     */
    public void setAutoRefresh() {
        refreshLayout.autoRefresh();
    }

    @Override
    public void setCompleteRefresh(OnCompleteListener listener) {
        completeListener = listener;
    }

    public void setOnPublish(View.OnClickListener listener) {
        publishListener = listener;
    }

    Event.OnEventListener eventListener = new Event.OnEventListener() {
        @Override
        public void onEvent(EventId eid, Object[] params) {
            // Each event is tested by its own if, not else-if, so exactly one block runs per eid.
            if (eid == EventId.REFRESH_FRIEND_OPUS) {
                listHead.postLayout.setVisibility(GONE);
                refreshPending = true;
                if (opusList.size() > 0) {
                    updateOpusData(opusList.get(0).articleTitle, "2");
                } else {
                    updateOpusData("0", "2");
                }
            }

            /**
             * 刷新最顶上的一条数据
             */
            if (eid == EventId.REFRESH_AFTER_NEW_OPUS) {
                refreshPending = true;

                if (opusList.size() > 0) {
                    updateOpusData(opusList.get(0).articleTitle, "2");
                } else {
                    updateOpusData("0", "2");

                }
            }

            /**
             * 删除评论
             */
            if (eid == EventId.REFRESH_AFTER_DELETE_OPUS_CMT) {
                // params holds the post id, the deleted comment id and the list of comments that
                // remain. The casts throw if the sender uses other types.
                String opusId = (String) params[0];
                String cmtId = (String) params[1];

                List<PageDataInfo.CmtInfo> receivedList = (ArrayList<PageDataInfo.CmtInfo>) params[2];

                for (int i = 0; i < opusList.size(); i++) {
                    if (opusList.get(i).articleTitle.equals(opusId)) {
                        // With more than three comments left, the preview is rebuilt from the
                        // remaining list. For example, with types [1,2,1,1,1] it keeps entries 0,
                        // 2 and 3, and hasMore = 1.
                        if (receivedList.size() > 3) {
                            opusList.get(i).commentsInfo.hasMore = 1;
                            opusList.get(i).commentsInfo.comments.clear();
                            //最多保留三条类型不为"2"的评论
                            for (int j = 0; j < receivedList.size(); j++) {
                                if (!"2".equals(receivedList.get(j).type)) {
                                    opusList.get(i).commentsInfo.comments.add(receivedList.get(j));
                                    if (opusList.get(i).commentsInfo.comments.size() == 3) {
                                        break;
                                    }
                                }
                            }
                        } else {
                            // With three or fewer left, only the deleted comment is removed from
                            // the preview. When none remain, the preview is cleared.
                            opusList.get(i).commentsInfo.hasMore = 0;
                            if (receivedList.size() != 0) {
                                for (int j = 0; j < opusList.get(i).commentsInfo.comments.size(); j++) {
                                    if (opusList.get(i).commentsInfo.comments.get(j).cmtId.equals(cmtId)) {
                                        opusList.get(i).commentsInfo.comments.remove(j);

                                        // When three comments remain and the third is not of type "2",
                                        // that comment fills the slot freed by the deletion.
                                        if (receivedList.size() == 3 && !"2".equals(receivedList.get(2).type)) {
                                            opusList.get(i).commentsInfo.comments.add(receivedList.get(2));
                                        }
                                        break;
                                    }
                                }
                            } else {
                                opusList.get(i).commentsInfo.comments.clear();
                            }
                        }

                        // The count string is parsed and lowered by one, so "5" becomes "4". A
                        // non-numeric value throws NumberFormatException.
                        int count = Integer.valueOf(opusList.get(i).stats.commentCount);
                        count = count - 1;

                        opusList.get(i).stats.commentCount = String.valueOf(count);

                        recyclerView.getAdapter().notifyDataSetChanged();
                        break;
                    }
                }
            }

            if (eid == EventId.REFRESH_AFTER_DELETE_OPUS) {
                String itemId = (String) params[0];

                // A linear search by articleTitle finds the first matching post. If there is no
                // match, the list is left as is, but the adapter is still notified.
                int index = INDEX_NOT_FOUND;
                for (int i = 0; i < opusList.size(); i++) {
                    if (opusList.get(i).articleTitle.equals(itemId)) {
                        index = i;
                        break;
                    }
                }
                if (index != INDEX_NOT_FOUND) {
                    opusList.remove(index);
                }

                if (opusList.size() > 0) {
                } else {
                }
                recyclerView.getAdapter().notifyDataSetChanged();

            }

            /**
             * 评论后刷新
             */
            if (eid == EventId.REFRESH_AFTER_CMT) {
                // Two payload shapes arrive. A null params[0] fails both instanceof tests, and
                // then nothing happens.
                if(params[0] instanceof  PageDataInfo.OpusArticleInfo) {
                    PageDataInfo.OpusArticleInfo opusAcitiveInfo = (PageDataInfo.OpusArticleInfo) params[0];
                    if (opusAcitiveInfo == null) return;

                    for (int i = 0; i < opusList.size(); i++) {
                        if (opusList.get(i).articleTitle.equals(opusAcitiveInfo.articleTitle)) {
                            if (opusAcitiveInfo.commentsInfo != null && opusAcitiveInfo.commentsInfo.comments != null) {
                                opusList.get(i).commentsInfo.comments.clear();
                                // 最多保留三条类型不为"2"的评论
                                for (int j = 0; j < opusAcitiveInfo.commentsInfo.comments.size(); j++) {
                                    if (!"2".equals(opusAcitiveInfo.commentsInfo.comments.get(j).type)) {
                                        opusList.get(i).commentsInfo.comments.add(opusAcitiveInfo.commentsInfo.comments.get(j));
                                        if (opusList.get(i).commentsInfo.comments.size() == 3) {
                                            break;
                                        }
                                    }
                                }
                            }
                            // Likes, like count and comment count are copied even when the payload
                            // carried no comment list.
                            opusList.get(i).actions.likeAction = opusAcitiveInfo.actions.likeAction;
                            opusList.get(i).stats.count = opusAcitiveInfo.stats.count;
                            opusList.get(i).stats.commentCount = opusAcitiveInfo.stats.commentCount;
                            // hasMore counts every comment in the payload, including type "2". For
                            // example, four comments of which one is type "2" still set hasMore =
                            // 1.
                            if (opusAcitiveInfo.commentsInfo != null && opusAcitiveInfo.commentsInfo.comments != null && opusAcitiveInfo.commentsInfo.comments.size() > 3) {
                                opusList.get(i).commentsInfo.hasMore = 1;
                            } else {
                                opusList.get(i).commentsInfo.hasMore = 0;
                            }
                            recyclerView.getAdapter().notifyDataSetChanged();
                            break;
                        }
                    }
                } else if (params[0] instanceof PageDataInfo.OpusInfo) {
                    // The OpusInfo form matches on opusId and maps its fields by position:
                    // likeCount to likeAction, city to stats.count, ext to commentCount.
                    PageDataInfo.OpusInfo opusAcitiveInfo = (PageDataInfo.OpusInfo) params[0];
                    for (int i = 0; i < opusList.size(); i++) {
                        if (opusList.get(i).articleTitle.equals(opusAcitiveInfo.opusId)) {
                            if (opusAcitiveInfo.comments != null && opusAcitiveInfo.comments != null) {
                                opusList.get(i).commentsInfo.comments.clear();
                                // 最多保留三条类型不为"2"的评论
                                for (int j = 0; j < opusAcitiveInfo.comments.size(); j++) {
                                    if (!"2".equals(opusAcitiveInfo.comments.get(j).type)) {
                                        opusList.get(i).commentsInfo.comments.add(opusAcitiveInfo.comments.get(j));
                                        if (opusList.get(i).commentsInfo.comments.size() == 3) {
                                            break;
                                        }
                                    }
                                }
                            }
                            opusList.get(i).actions.likeAction = opusAcitiveInfo.likeCount;

                            // city and ext are parsed as integers. A null or non-numeric value
                            // throws before notifyDataSetChanged.
                            opusList.get(i).stats.count = Integer.valueOf(opusAcitiveInfo.city);
                            opusList.get(i).stats.commentCount = opusAcitiveInfo.ext;
                            if (Integer.parseInt(opusAcitiveInfo.ext) > 3) {
                                opusList.get(i).commentsInfo.hasMore = 1;
                            } else {
                                opusList.get(i).commentsInfo.hasMore = 0;
                            }

                            recyclerView.getAdapter().notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }

            /**
             *  发布帖子
             */
            if (eid == EventId.POST_OPUS) {
                // A new post scrolls the list to the top and shows it in the header before the
                // queue scan below.
                scrollToTop();
                currentPostInfo = (PostOpusManagerV2.PostOpusInfo) params[0];
                listHead.setVisibility(VISIBLE);
                listHead.postLayout.setVisibility(VISIBLE);
                listHead.setSendData(currentPostInfo);

                ArrayList<PostOpusManagerV2.PostOpusInfo> list = PostOpusManagerV2.getInstance().getPostOpusList();
                // Queued posts in status 5 get the resend state and their progress shown, and
                // posts in status 3 get the failed state. Each match also attaches postListener.
                for (int i = 0; i < list.size(); i++) {

                    if (list.get(i).status == 5) {
                        listHead.setResend();

                        // 监听数据
                        list.get(i).addOnPostListener(postListener);

                        // 设置进度
                        listHead.setCompleteCount((int) list.get(i).progressDone, (int) list.get(i).progressTotal);

                    } else if (list.get(i).status == 3) {

                        // 监听数据
                        list.get(i).addOnPostListener(postListener);

                        listHead.upFail();
                    }
                }

                // The publish callback receives a null view, so it must not dereference its
                // argument.
                if (publishListener != null) {
                    publishListener.onClick(null);
                }
            }

            if (eid == EventId.AFTER_CANCEL_PUBLISH) {
                if (listHead != null) {
                    listHead.postLayout.setVisibility(GONE);
                }
            }

            if (eid == EventId.REFRESH_FOLLOW_STATE) {
                String authorId = (String) params[0];
                PageDataInfo.FollowStateInfo followStateInfo = (PageDataInfo.FollowStateInfo) params[1];

                // An unfollow (an icon other than "both" or "follow") reloads from the first page
                // when any listed post's articleRemarkText equals the author id. Setting
                // isFirstLoad sends the reply through the head comparison in message 114.
                if (followStateInfo != null && !"both".equals(followStateInfo.followIcon) &&
                        !"follow".equals(followStateInfo.followIcon)) {
                    for (int i = 0; i < opusList.size(); i++) {
                        if (!TextUtils.isEmpty(authorId) && opusList.get(i).articleRemarkText.equals(authorId)) {
                            isFirstLoad = true;
                            getOpusData("1", "0");
                            break;
                        }
                    }
                }

            }

            /**
             * 点赞
             */
            if (eid == EventId.REFRESH_AFTER_LIKE) {
                // Unlike the comment event, the whole comment list is copied into the preview
                // here, with no limit of three and no type filter.
                PageDataInfo.OpusArticleInfo msg = (PageDataInfo.OpusArticleInfo) params[0];
                if(msg == null)return;
                for(int i=0;i<opusList.size();i++) {
                    if(opusList.get(i).articleTitle.equals(msg.articleTitle)) {
                        if(msg.commentsInfo != null && msg.commentsInfo.comments != null){
                            opusList.get(i).commentsInfo.comments.clear();
                            opusList.get(i).commentsInfo.comments.addAll(msg.commentsInfo.comments);
                        }
                        opusList.get(i).actions.likeAction = msg.actions.likeAction;
                        opusList.get(i).stats.count = msg.stats.count;
                        opusList.get(i).stats.commentCount = msg.stats.commentCount;
                        recyclerView.getAdapter().notifyDataSetChanged();
                        break;
                    }
                }
            }

            if (eid == EventId.CANCEL_FOLLOW) {

                String followIcon = (String) params[0];
                final String authorId = (String) params[1];

                // For example, with authors [A, B, A] and A unfollowed, index 0 is removed and
                // rechecked, B stays, and the next A, now at index 1, is removed. Each removal is
                // notified separately.
                if ("none".equals(followIcon)) {
                    for (int i = 0; i < opusList.size(); i++) {
                        if (opusList.get(i) != null && authorId.equals(opusList.get(i).articleRemarkText)) {
                            opusList.remove(i);
                            recyclerView.getAdapter().notifyItemRemoved(i);
                            // 删除后下一条移到了当前位置
                            i--;
                        }
                    }
                }
            }

        }
    };

    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 carries progress: arg2 = done, arg1 = total. The resend button is hidden
            // once a current post is known.
            if (msg.what == 1) {
                listHead.setVisibility(VISIBLE);
                listHead.postLayout.setVisibility(VISIBLE);

                if (currentPostInfo != null) {
                    listHead.setResendVisiable(GONE);
                }

                listHead.setCompleteCount(msg.arg2, msg.arg1);
            } else if (msg.what == 2) {
                // Message 2 runs after a successful upload. It closes the header and its dialog,
                // then refreshes exactly as refreshList does.
                listHead.postLayout.setVisibility(GONE);
                listHead.setVisibility(GONE);

                // 关闭提示框
                listHead.dismissDialog();

                // 刷新新数据
                refreshPending = true;
                if (opusList.size() > 0) {
                    updateOpusData(opusList.get(0).articleTitle, "2");
                } else {
                    updateOpusData("0", "2");
                }

                DialogUtils.showTips(getContext(), "发布成功", Toast.LENGTH_SHORT, 1);

                // Re-scans the queue so the next pending post takes over the header.
                dispatchPendingPosts();

            } else if (msg.what == 3) {
                // Message 3 comes from status 8: it shows the post in the header together with its
                // progress.
                listHead.setVisibility(VISIBLE);
                listHead.postLayout.setVisibility(VISIBLE);
                listHead.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
                listHead.setCompleteCount(msg.arg2, msg.arg1);

            } else if (msg.what == 4) {
                // Messages 4 and 5 both show the post with an empty progress bar. Only the cover
                // check in dispatchPendingPosts separates them.
                listHead.setVisibility(VISIBLE);
                listHead.postLayout.setVisibility(VISIBLE);
                listHead.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
                listHead.progressBar.setProgress(0.0F);

            } else if (msg.what == 5) {
                listHead.setVisibility(VISIBLE);
                listHead.postLayout.setVisibility(VISIBLE);
                listHead.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
                listHead.progressBar.setProgress(0.0F);

            } else if (msg.what == 6) {
                // Message 6 comes from onPostFailed and switches the header to its failed state.
                listHead.setVisibility(VISIBLE);
                listHead.upFail();

            } else if (msg.what == 113) {

                // Message 113 carries the cached list. It is shown at once, then the first network
                // page is requested with type "1" and token "0". Because isFirstLoad is still
                // true, that reply is compared against this cache.
                ReqOpusParam reqOpusParam = (ReqOpusParam) msg.obj;
                if (reqOpusParam.listInfo != null && reqOpusParam.listInfo.opuses != null) {
                    if (reqOpusParam.listInfo.opuses.size() > 0) {
                        opusList.addAll(reqOpusParam.listInfo.opuses);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }

                getOpusData("1", "0");

            } else if (msg.what == 114) {
                // Message 114 is a page reply. recyclerView is null after onClose, so a late reply
                // is dropped.
                if (recyclerView == null) return;

                ReqOpusParam reqOpusParam = (ReqOpusParam) msg.obj;
                // A null listInfo is treated as a network failure: paging stops, the empty view
                // appears only when there is nothing to show, and a tip is displayed.
                if (reqOpusParam.listInfo == null) { //弹出网络故障
                    recyclerView.setHasMore(false);
                    if (opusList.size() <= 0) {
                        defaultView.setVisibility(View.VISIBLE);
                        recyclerView.hideLoadMore();
                    }
                    DialogUtils.showTipsDuration(getContext(), "当前网络不给力，请稍后再试", Toast.LENGTH_SHORT);
                    return;
                }

                ArrayList<PageDataInfo.OpusArticleInfo> list = reqOpusParam.listInfo.opuses;

                if (list != null && list.size() > 0) {
                    defaultView.setVisibility(View.GONE);

                    // Only the first page after opening, or after a follow change, goes through
                    // this comparison.
                    if (isFirstLoad) {
                        isFirstLoad = false;
                        playVisibleGifs();

                        // 当缓存列表的第一条和网络列表的第一条一样的时候，走自动更新逻辑
                        if (opusList.size() > 0) {
                            // The cached head must match the network head on title, nickname,
                            // avatar path, like count and comment count. Any difference clears the
                            // list, and the fresh page is then appended below.
                            if (!opusList.get(0).articleTitle.equals(list.get(0).articleTitle) ||
                                    !opusList.get(0).author.nickname.equals(list.get(0).author.nickname) ||
                                    !BitmapUtil.isSameUrlPath(list.get(0).author.avatar, opusList.get(0).author.avatar) ||
                                    opusList.get(0).stats.count != list.get(0).stats.count ||
                                    !opusList.get(0).stats.commentCount.equals(list.get(0).stats.commentCount)) {
                                opusList.clear();
                                recyclerView.getAdapter().notifyDataSetChanged();
                            } else {
                                // Matching heads keep the cached row 0 and overwrite rows 1 onward
                                // by index. Cached rows past the end of the network page are
                                // dropped. For example, five cached rows against three fresh ones
                                // replace rows 1 and 2 and remove rows 3 and 4.
                                for (int i = 1; i < opusList.size(); i++) {
                                    if (list.size() > i) {
                                        opusList.set(i, list.get(i));
                                    } else {
                                        opusList.remove(i);
                                        i--;
                                    }
                                }

                                if (opusList.size() > 0) {
                                    lastArticle = opusList.get(opusList.size() - 1);
                                    firstArticle = opusList.get(0);
                                }
                                recyclerView.getAdapter().notifyDataSetChanged();
                                recyclerView.finishLoading();
                                return;

                            }
                        }

                    }

                    // The old size is the insert position. For example, 10 rows plus a page of 5
                    // notifies an insertion of 5 at index 10, and the new tail becomes the next
                    // page token.
                    int indexOfArticles = opusList.size();
                    opusList.addAll(list);

                    if (opusList.size() > 0) {
                        lastArticle = opusList.get(opusList.size() - 1);
                        firstArticle = opusList.get(0);
                    }

                    recyclerView.getAdapter().notifyItemRangeInserted(indexOfArticles, list.size());
                    recyclerView.finishLoading();

                } else {

                    // An empty page ends paging.
                    refreshPending = false;

                    recyclerView.setHasMore(false);

                    // On the first load, a success code with no posts shows the empty view and
                    // clears any cached rows. isFirstLoad becomes false, so the check below then
                    // fails.
                    if (isFirstLoad) {
                        if (reqOpusParam.listInfo.code == 0) {
                            defaultView.setVisibility(View.VISIBLE);
                            recyclerView.hideLoadMore();
                            isFirstLoad = false;
                            lastArticle = null;
                            opusList.clear();
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }

                    // A failed first load shows the server's message instead.
                    if (isFirstLoad && reqOpusParam.listInfo.code != 0) {
                        Toast.makeText(getContext(), reqOpusParam.listInfo.message, Toast.LENGTH_SHORT).show();
                    }
                }

            } else if (msg.what == 115) {
                // Message 115 is a refresh reply. The spinner stops and completeListener fires
                // whether or not the refresh brought posts.
                refreshLayout.setRefreshing(false);
                if (completeListener != null) {
                    completeListener.onComplete();
                }

                ReqOpusParam reqOpusParam = (ReqOpusParam) msg.obj;

                if (reqOpusParam.listInfo != null) {
                    ArrayList<PageDataInfo.OpusArticleInfo> newList = reqOpusParam.listInfo.opuses;
                    if (newList != null && newList.size() > 0) {
                        defaultView.setVisibility(View.GONE);
                        refreshPending = false;

                        // Searches for the new page's first title in the current list. If it is
                        // found, the reply is treated as already shown and the list is left
                        // unchanged.
                        int size = opusList.size();
                        boolean flag = false;
                        for (int i = 0; i < size; i++) {
                            if (newList.get(0).articleTitle.equals(opusList.get(i).articleTitle)) {
                                flag = true;
                                break;
                            }
                        }

                        if (!flag) {
                            // 新数据的第一条不在当前列表中，插入到0的位置。

                            ArrayList<PageDataInfo.OpusArticleInfo> tempList = new ArrayList<>();
                            // Otherwise the whole new page is put in front. For example, [C, D]
                            // with a reply [A, B] becomes [A, B, C, D].
                            tempList.addAll(opusList);
                            opusList.clear();
                            opusList.addAll(newList);
                            opusList.addAll(tempList);
                            lastArticle = opusList.get(opusList.size() - 1);
                            firstArticle = opusList.get(0);
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }

                    }
                }

            }

        }
    };

    /**
     * 读取缓存数据
     */
    private void getCacheDatas() {

        // Message 110 asks the data thread for the cached list of the user given by
        // Configure.getUid(). The page handles message 113 as its result.
        Message msg = new Message();
        msg.what = 110;
        ReqOpusParam param = new ReqOpusParam();
        param.userId = Configure.getUid();
        msg.obj = param;
        opusDataHandler.sendMessage(msg);
    }

    public void getOpusData(String opusType, String pageToken) {

        // Message 111 asks for a page. The callers use type "1" with token "0" for the first page
        // and type "3" with the tail's title for the next one.
        Message msg = new Message();
        msg.what = 111;
        ReqOpusParam param = new ReqOpusParam();
        param.pageToken = pageToken;
        param.opusType = opusType;
        msg.obj = param;

        opusDataHandler.sendMessage(msg);
    }

    //帖子列表
    private List<PageDataInfo.OpusArticleInfo> opusList = new ArrayList<>();

    public void updateOpusData(String articleTitle, String minPos) {
        // Message 112 carries the title in pageToken and minPos in opusType. The callers pass the
        // head title or "0" with "2". The page handles the reply as message 115.
        Message msg = new Message();
        msg.what = 112;
        ReqOpusParam param = new ReqOpusParam();
        param.pageToken = articleTitle;
        param.opusType = minPos;
        msg.obj = param;
        opusDataHandler.sendMessage(msg);
    }

    public void closeItem() {

        // Loops up to the adapter's item count but reads attached children. getChildAt returns
        // null past the attached views, which the null check skips.
        int childCount = layoutManager.getItemCount();
        for (int i = 0; i < childCount; i++) {
            View childView = layoutManager.getChildAt(i);
            if (childView != null && childView instanceof OpusArticleView) {
                OpusArticleView art = (OpusArticleView) childView;
                art.release();
            }
        }
    }

    @Override
    public void onPause() {
        // Video playback follows the page lifecycle: it pauses before the base class pauses and
        // resumes before the base class resumes.
        ListVideoHelper.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        ListVideoHelper.play();
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onClose() {
        // Videos and item views are released before the adapter and list are dropped.
        closeItem();
        ListVideoHelper.releaseVideo();

        if (firstArticleView != null) {
            firstArticleView = null;
        }
        if (secondArticleView != null) {
            secondArticleView = null;
        }
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }

        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        // quit discards messages still waiting on the data thread, and clearHandler is called on
        // the data handler before this page's listeners are unregistered.
        if (opusListThread != null) {
            opusListThread.quit();
            opusDataHandler.clearHandler();
        }

        if (eventListener != null) {
            Event.removeListener(eventListener);
        }

        // Detaches postListener from every post still in the queue, because dispatchPendingPosts
        // and POST_OPUS may have attached it to several posts.
        if (postListener != null) {
            ArrayList<PostOpusManagerV2.PostOpusInfo> posts = PostOpusManagerV2.getInstance().getPostOpusList();
            for (int i = 0; i < posts.size(); i++) {
                if (posts.get(i) != null) {
                    posts.get(i).removeOnPostListener(postListener);
                }
            }
        }

        if (currentPostInfo != null && postListener != null) {
            currentPostInfo.removeOnPostListener(postListener);
            currentPostInfo = null;
        }

        // Pending uiHandler messages, including the delayed GIF task, are dropped. After this,
        // uiHandler, recyclerView and opusList are null, and the handlers above dereference them.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }

        // Drops Glide's in-memory image cache for this context.
        Glide.get(getContext()).clearMemory();

        opusList.clear();
        opusList = null;

        super.onClose();

    }
}
