/*
 * Shows a user's circles in a RecyclerView, grouped into two sections that each start with a
 * synthetic header row, and loads more pages as the user scrolls. setData picks the title and the
 * owner, then loadPage fetches a page on a background thread and posts the result to the UI
 * thread. There the rows are sorted into the circles list, which the adapter renders by each
 * item's circleType. The header rows are the prebuilt headInfo and joinInfo objects. The
 * joinedHeaderShown flag persists across pages, so later pages insert the second header only if it
 * has not appeared yet. onClose releases the adapter's image loader.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.LoadMoreRecyclerView;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;

import java.util.ArrayList;
import java.util.List;

public class MyCirclePageV2 extends BasePage {
    private TitleBarView titleBar;
    private LoadMoreRecyclerView recyclerView;

    private LayoutInflater inflater;

    /**
     * The adapter holds this same list by reference; it contains both real circles and the two
     * header entries, which are told apart by circleType 1.
     */
    private List<PageDataInfo.MyCircleInfo> circles = new ArrayList<>();
    private Handler handler = new Handler();
    private RecycleAdapter adapter;

    /**
     * Next page to request. It advances only after a successful, non-empty response, so a failed
     * load-more asks for the same page again.
     */
    private int pageIndex = 1;
    /**
     * Stays null when the logged-in user views their own circles; loadPage then passes null as the
     * target uid, alongside the current user's id.
     */
    private String ownerId = null;
    /**
     * Synthetic header rows: circleType 1 makes the adapter use the head layout for them, and
     * createTime carries the section title text.
     */
    private PageDataInfo.MyCircleInfo headInfo, joinInfo;
    /**
     * Set once the second header has been added; after that, later pages are appended as they are
     * without re-sorting.
     */
    private boolean joinedHeaderShown = false;

    public MyCirclePageV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadPids(context);
    }

    public MyCirclePageV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyCirclePageV2(Context context) {
        this(context, null);
    }

    /**
     * uid must be non-null because equals is called on it; only another user's uid is stored as
     * ownerId.
     */
    public void setData(String uid) {
        if (!uid.equals(Configure.getUid())) {
            titleBar.setTitle("TA的圈子");
            ownerId = uid;
        } else {
            titleBar.setTitle("我的圈子");
        }
        loadPage(ownerId, pageIndex);
    }

    //加载页面
    private void loadPids(Context context) {
        headInfo = new PageDataInfo.MyCircleInfo();
        headInfo.circleType = 1;
        headInfo.createTime = "创建圈子";

        joinInfo = new PageDataInfo.MyCircleInfo();
        joinInfo.circleType = 1;
        joinInfo.createTime = "加入圈子";

        this.setBackgroundColor(0xfff5f5f5);

        inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.page_my_circle_v2, null);
        this.addView(layout);

        titleBar = (TitleBarView) layout.findViewById(R.id.title_bar_my_circle_v2);
        recyclerView = (LoadMoreRecyclerView) layout.findViewById(R.id.recyclerview_my_circle_v2);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new RecycleAdapter(context, circles);
        recyclerView.setAdapter(adapter);

        setupListeners();
        setupMoreButton();
    }

    /**
     * 右上角按钮
     */
    private void setupMoreButton() {
        // The home button is added only when Community.appType is not 1; tapping it clears all
        // popups and then goes back.
        if (Community.appType != 1) {
            titleBar.setBtnMoreIcon(R.drawable.framework_home_icon);
            titleBar.setMoreBtnVisibility(true);
            titleBar.setOnMoreBtnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CircleShenCeStat.trackEventRes(R.string.Ta的圈子or我的圈子_Ta的圈子or我的圈子_点击回到APP首页);
                    CommunityLayout.instance.clearPopups();
                    CommunityLayout.instance.onBack();
                }
            });
        }
    }

    //设置监听
    private void setupListeners() {
        titleBar.setOnBackBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleShenCeStat.trackEventRes(R.string.Ta的圈子or我的圈子_Ta的圈子or我的圈子_点击返回);
                CommunityLayout.instance.hidePopup(MyCirclePageV2.this);
            }
        });

        recyclerView.setOnLoadmoreListener(new LoadMoreRecyclerView.OnLoadmoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more does nothing until the list has rows. It requests the current
                // pageIndex, which the last successful response has already advanced.
                if (circles.size() > 0) {
                    loadPage(ownerId, pageIndex);
                    recyclerView.startLoading();
                }
            }
        });

    }

    private void loadPage(final String uid, final int page) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request carries both the logged-in user's id and the target uid, which may
                // be null.
                final PageDataInfo.MyCircleData data = ReqData.fetchMyCircleData(Configure.getUid(), uid, page);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // finishLoading runs on every outcome. A null response or a non-zero code
                        // only shows a tip and leaves hasMore unchanged, so scrolling again can
                        // retry.
                        recyclerView.finishLoading();
                        if (data == null) {
                            DialogUtils.showTips(getContext(), "网络错误", 0, 0);
                        } else if (data.code != 0) {
                            DialogUtils.showTips(getContext(), data.message, 0, 0);
                        } else {
                            // An empty page stops further loading through setHasMore(false); any
                            // non-empty page advances pageIndex.
                            if (data.circles.size() > 0) {
                                pageIndex++;
                                // On the first page, headInfo comes first if any circle has joined
                                // set, followed by those circles. Then joinInfo is added if any
                                // circle has joined unset, followed by those circles. Example:
                                // joined flags [true, false, true] yield headInfo, c0, c2,
                                // joinInfo, c1.
                                if (page == 1) {//第一页
                                    if (hasOwnCircles(data)) {
                                        circles.add(headInfo);
                                    }
                                    for (int i = 0; i < data.circles.size(); i++) {
                                        if (data.circles.get(i).joined) {
                                            circles.add(data.circles.get(i));
                                        }
                                    }
                                    if (hasJoinedCircles(data)) {
                                        circles.add(joinInfo);
                                        joinedHeaderShown = true;
                                    }
                                    for (int i = 0; i < data.circles.size(); i++) {
                                        if (!data.circles.get(i).joined) {
                                            circles.add(data.circles.get(i));
                                        }
                                    }
                                } else {//其他页
                                    // Once the second header exists, each later page is appended
                                    // in server order with no headers.
                                    if (joinedHeaderShown) {
                                        circles.addAll(data.circles);
                                    } else {
                                        // Before the second header has appeared, this page's
                                        // joined circles are appended directly, extending the
                                        // first section, and are removed from data.circles. That
                                        // leaves only unjoined ones for the header check and the
                                        // final loop. Example: [false, true] appends c1, removes
                                        // it, then adds joinInfo and c0.
                                        for (int i = 0; i < data.circles.size(); i++) {
                                            if (data.circles.get(i).joined) {
                                                circles.add(data.circles.get(i));
                                                data.circles.remove(i);
                                                // the next element has moved into this index
                                                i--;
                                            }
                                        }
                                        if (hasJoinedCircles(data)) {
                                            circles.add(joinInfo);
                                            joinedHeaderShown = true;
                                        }
                                        for (int i = 0; i < data.circles.size(); i++) {
                                            if (!data.circles.get(i).joined) {
                                                circles.add(data.circles.get(i));
                                            }
                                        }
                                    }
                                }
                                // The load text is hidden when there are fewer than 10 rows,
                                // header rows included, and shown otherwise.
                                if (circles.size() < 10) {
                                    recyclerView.hideLoadText();
                                } else {
                                    recyclerView.setLoadTexVISI();
                                }
                                // The adapter returned here is the RecycleAdapter built in
                                // loadPids.
                                recyclerView.getAdapter().notifyDataSetChanged();
                            } else {
                                recyclerView.setHasMore(false);
                            }
                        }
                    }
                });

            }
        }).start();
    }

    /**
     * 是否有自创的圈子
     */
    private boolean hasOwnCircles(PageDataInfo.MyCircleData data) {
        // Returns true as soon as any circle on the page has joined set; returns false for null
        // data or an empty list.
        boolean result = false;
        if (data != null) {
            for (int i = 0; i < data.circles.size(); i++) {
                if (data.circles.get(i).joined) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 是否有加入的圈子
     */
    private boolean hasJoinedCircles(PageDataInfo.MyCircleData data) {
        // Returns true as soon as any circle on the page has joined unset; returns false for null
        // data or an empty list.
        boolean result = false;
        if (data != null) {
            for (int i = 0; i < data.circles.size(); i++) {
                if (!data.circles.get(i).joined) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Renders headers and circles from the same list: getItemViewType returns the item's
     * circleType, so 1 builds a header holder and 2 builds a circle row holder.
     */
    class RecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<PageDataInfo.MyCircleInfo> circles;
        private LayoutInflater inflater;
        private ListViewImgLoader imageLoader;


        public RecycleAdapter(Context context, List<PageDataInfo.MyCircleInfo> list) {
            inflater = LayoutInflater.from(context);
            circles = list;
            imageLoader = new ListViewImgLoader();
            // Image memory cache capped at 10 MB and 20 entries.
            imageLoader.setMemoryCacheSize(10 * 1024 * 1024);
            imageLoader.setMaxCacheCount(20);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new HeadViewHolder(inflater.inflate(R.layout.view_head_my_circle_v2, null));

            } else if (viewType == 2) {
                return new ItemViewHolder(inflater.inflate(R.layout.item_my_circle_listview, null));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof HeadViewHolder) {
                ((HeadViewHolder) holder).titleText.setText(circles.get(position).createTime);

            } else if (holder instanceof ItemViewHolder) {
                final ItemViewHolder itemHolder = (ItemViewHolder) holder;
                itemHolder.name.setText(circles.get(position).circleName);
                // The role field fills the member-count view and gets the suffix only when it is
                // non-zero: role 5 shows 5 with the suffix, while 0 shows a bare 0. The level
                // field fills the post-count view.
                if (circles.get(position).role != 0) {
                    itemHolder.memberCount.setText(String.valueOf(circles.get(position).role) + "人");
                } else {
                    itemHolder.memberCount.setText(String.valueOf(circles.get(position).role));
                }
                itemHolder.postCount.setText(String.valueOf(circles.get(position).level));

                // Clears any bitmap left over from this holder's previous binding before the new
                // image arrives.
                itemHolder.avatar.setImageBitmap(null);


                // Because && binds tighter than ||, the divider is hidden when the next row is a
                // header or when this is the last row. Example: for rows [head, c0, c2, join, c1],
                // c0 at position 1 shows its divider, while c2 at position 2 and c1 at position 4
                // hide theirs.
                if (circles.size() > position + 1 && circles.get(position + 1).circleType == 1 || position + 1 == circles.size()) {
                    itemHolder.setDividerVisible(false);
                } else {
                    itemHolder.setDividerVisible(true);
                }

                //图片加载
                imageLoader.loadImage(itemHolder.avatar.hashCode(),
                        circles.get(position).description, 200, new DnImg.OnDnImgListener() {
                            @Override
                            public void onProgress(String s, int i, int i1) {

                            }

                            // The description field is the URL that gets loaded, keyed by the
                            // avatar's hash code; the bitmap is set only when it is non-null and
                            // the URL still equals the description at the position captured for
                            // this binding.
                            @Override
                            public void onLoaded(String url, String key, Bitmap bmp) {
                                if (bmp != null) {
                                    if (url.equals(circles.get(position).description)) {
                                        itemHolder.avatar.setImageBitmap(bmp);
                                    }
                                }
                            }
                        });

                itemHolder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Header entries ignore clicks. For circles, the string circleId is parsed
                        // to an int before it is passed, so a non-numeric id throws
                        // NumberFormatException.
                        if (position < circles.size()) {
                            if (circles.get(position).circleType == 1) {
                                return;
                            }
                            CircleShenCeStat.trackEventRes(R.string.Ta的圈子or我的圈子_Ta的圈子or我的圈子_点击圈子);
                            IPage page = PageLoader.createPage(1280091, getContext());
                            CommunityLayout.instance.showPopupAnimated(page, true);
                            if (circles.size() > position && circles.get(position) != null)
                                page.callMethod("getCircleId", Integer.parseInt(circles.get(position).circleId));
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return circles.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The item's circleType doubles as the view type chosen in onCreateViewHolder.
            return circles.get(position).circleType;
        }


        public void release() {
            if (imageLoader != null) {
                imageLoader.close();
            }
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            RoundedImageView avatar;
            TextView name;
            TextView memberCount;
            TextView postCount;
            TextView divider;

            public ItemViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                // Rows are inflated with no parent, so full width is set here explicitly;
                // otherwise the root layout's parameters would be dropped.
                this.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                avatar = (RoundedImageView) itemView.findViewById(R.id.image_circle_item_my_circle);
                avatar.setCornerRadius(Utils.scaleDp(10));
                avatar.setBackgroundResource(R.drawable.avatar_icon_default_bg2);
                name = (TextView) itemView.findViewById(R.id.circle_name_item_my_circle);
                memberCount = (TextView) itemView.findViewById(R.id.member_count_item_my_circle);
                postCount = (TextView) itemView.findViewById(R.id.post_count_item_my_circle);
                divider = (TextView) itemView.findViewById(R.id.my_circle_line);
            }

            /**
             * 设置分割线
             */
            public void setDividerVisible(boolean t) {
                if (t) {
                    divider.setVisibility(View.VISIBLE);
                } else {
                    divider.setVisibility(View.GONE);
                }
            }
        }

        class HeadViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;

            HeadViewHolder(View itemView) {
                super(itemView);
                titleText = (TextView) itemView.findViewById(R.id.tv_text_my_circle_head_view_v2);
            }
        }

    }

    @Override
    public void onClose() {
        // The adapter is released before super.onClose, so the image loader is closed as the page
        // shuts down.
        if (adapter != null)
            adapter.release();
        super.onClose();
    }

}
