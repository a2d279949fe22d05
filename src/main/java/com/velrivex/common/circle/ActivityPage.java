/*
 * Shows the activities of one circle as a vertical list, fetched twenty at a time for the circle
 * in `quanId` and the current user. A load is started by `refreshActivityPage`, `pullDownRefresh`
 * or the list's load-more callback. `getActivityInfo()` queries the server on a worker thread and
 * posts the result to `handler`. On the main thread that runnable fills `adapter.activities`,
 * updates the footer and pull-refresh state, and reports the new total to
 * `OnFinshRefreshActivityPage`. The inner adapter binds each activity card, loads avatar and cover
 * images through `ListViewImgLoader`, and opens the detail or user page on a click. `setQuan_id`
 * and `setPullDownRefreshLayout` need to be called before loading.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.LoadMoreRecyclerView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 活动列表
 */

public class ActivityPage extends BasePage {
    private static int matchParent = -1;
    private static int wrapContent = -2;
    private LoadMoreRecyclerView recyclerView;
    private CustomLayoutManager layoutManager;
    private int quanId;
    private int page = 1;
    /**
     * A response with fewer than 20 items turns load-more off.
     */
    private int pageSize = 20;
    private Handler handler = new Handler();
    /**
     * Set to false when `refreshActivityPage` is called with `true`.
     */
    private boolean needRefresh = true;
    /**
     * One-shot flag set through `isPullDownRefresh`. `refreshActivityPage(false)` consumes it to
     * restart from page 1.
     */
    private boolean pullDownRefresh = false;
    /**
     * Passed to the adapter, so `activityList` and `adapter.activities` are the same list.
     */
    private List<CircleInfo.ActivityListByCircle> activityList = new ArrayList<>();
    private PullRefreshLayout pullRefreshLayout = null;
    private ActivtyPageRecycleViewAdapter adapter;
    private OnFinshRefreshActivityPage refreshListener;

    public ActivityPage(Context context) {
        super(context);
        loadPids(context);
    }

    public ActivityPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPids(context);
    }

    public ActivityPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadPids(context);
    }

    private void loadPids(Context context) {
        createLayout(context);
        bindListeners(context);
    }

    private void createLayout(Context context){
        setBackgroundColor(0xfff0f0f0);

        RelativeLayout.LayoutParams recycleViewParams = new RelativeLayout.LayoutParams(matchParent, wrapContent);
        recyclerView = new LoadMoreRecyclerView(context);
        recyclerView.setIsNormalPro(false);
        recyclerView.setFocusable(false);
        // With no item animator, inserts and full refreshes show without animation.
        recyclerView.setItemAnimator(null);
        // The custom manager lets `setRecycleViewScrollable` turn vertical scrolling on or off.
        layoutManager = new CustomLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ActivtyPageRecycleViewAdapter(context, activityList);
        setAdapter(adapter);
        addView(recyclerView, recycleViewParams);
    }

    private void bindListeners(Context context) {
        // 上拉加载更多
        recyclerView.setOnLoadmoreListener(new LoadMoreRecyclerView.OnLoadmoreListener() {
            @Override
            public void onLoadMore() {
                // Starts a fetch for the current page, blocks pull-down refresh until the result
                // is applied, and shows the loading footer.
                getActivityInfo();
                pullRefreshLayout.setNotPullDownRefresh(true);
                recyclerView.startLoadMore();
            }
        });
    }

    public void setAdapter(ActivtyPageRecycleViewAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public ActivtyPageRecycleViewAdapter getAdapter(){
        return this.adapter;
    }

    public LoadMoreRecyclerView getRecyleView(){
        return recyclerView;
    }

    /**
     * Called with `true`, it loads the current page without clearing anything and clears
     * `needRefresh`. Called with `false`, it acts only if a pull-down is pending: then it resets
     * to page 1, clears the list and fetches. Otherwise it does nothing.
     */
    public void refreshActivityPage(Boolean needRefresh){
        if(needRefresh) {
            this.needRefresh = false;
            getActivityInfo();
        }else if(pullDownRefresh){
            page = 1;
            pullDownRefresh = false;
            // The list is cleared without a notify; the page-1 result calls
            // `notifyDataSetChanged`.
            adapter.activities.clear();
            getActivityInfo();
        }
    }

    /**
     * Written by the worker thread and read in the posted runnable; it holds the most recent page.
     */
    private List<CircleInfo.ActivityListByCircle> loadedActivities = new ArrayList<>();
    private void getActivityInfo() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject obj = new JSONObject();
                try{
                    obj.put("quan_id", quanId);
                    // Each request also carries the current user's id from `Configure`.
                    obj.put("user_id", Configure.getUid());
                    obj.put("page", page);
                    obj.put("page_size", pageSize);
                    loadedActivities = ServiceUtils.getActivityListByCircle(obj);
                }catch (Exception e){
                    e.printStackTrace();
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty result only ends the footer and refresh state: page
                        // stays as it was, and refreshListener is not called.
                        if (loadedActivities != null && loadedActivities.size() > 0) {
                            // Page 1 replaces the list, and later pages append. Example: page 1
                            // returns 20 items, so `page` becomes 2. Page 2 returns 12, so they
                            // are inserted at positions 20 to 31, load-more is turned off, and the
                            // listener receives 32.
                            if (page == 1) {
                                adapter.activities.clear();
                                adapter.activities.addAll(loadedActivities);
                                recyclerView.getAdapter().notifyDataSetChanged();
                            } else {
                                int pos = adapter.activities.size();
                                adapter.activities.addAll(loadedActivities);
                                recyclerView.getAdapter().notifyItemRangeInserted(pos, loadedActivities.size());
                            }
                            recyclerView.finishLoadMore();
                            pullRefreshLayout.setRefreshing(false);
                            pullRefreshLayout.setNotPullDownRefresh(false);
                            page++;
                            if (loadedActivities.size() < pageSize) {
                                recyclerView.setHasMore(false);
                            }
                            if(refreshListener != null){
                                // Reports the total number of activities now held, not the size of
                                // this page.
                                refreshListener.onRefreshFinished(adapter.activities.size());
                            }
                        } else {
                            recyclerView.finishLoadMore();
                            pullRefreshLayout.setRefreshing(false);
                            pullRefreshLayout.setNotPullDownRefresh(false);
                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Binds activity cards from a list it shares with the page, and owns the image loader that
     * `onClose` releases.
     */
    class ActivtyPageRecycleViewAdapter extends RecyclerView.Adapter {
        private Context context;
        private LayoutInflater inflater;
        private ListViewImgLoader imgLoader;
        /**
         * The constructor replaces this initial list with the page's list.
         */
        public List<CircleInfo.ActivityListByCircle> activities = new ArrayList<>();

        public ActivtyPageRecycleViewAdapter(Context context, List<CircleInfo.ActivityListByCircle> activities){
            this.context = context;
            this.activities = activities;
            imgLoader = new ListViewImgLoader();
            // Sets the cache limits of the image loader used by every card.
            imgLoader.setCacheSize(1048576);
            imgLoader.setCacheCount(20);
            inflater = LayoutInflater.from(context);
        }

        class CircleActivityItemViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout itemLayout;
            private ImageView userIcon;
            private TextView userName;
            private ImageView coverImage;
            private TextView titleView;
            private TextView labelView;
            private TextView opusNumView;
            private TextView likeNumView;
            private ImageView kolIcon;
            private ImageView sexIcon;
            /**
             * The activity currently shown by this holder. It starts as an empty placeholder, so
             * the first bind never matches and always fills the views.
             */
            private CircleInfo.ActivityListByCircle boundActivity = new CircleInfo.ActivityListByCircle(); //当前绑定好的数据

            /**
             * One listener serves four views. The card and the label open the activity page with
             * `boundActivity.activityId`. The avatar and the name open the user page with
             * `boundActivity.userId`. Each path records its own statistics event first.
             */
            private View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(v == itemLayout || v == labelView){
                        if(v == itemLayout) {
                            CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击活动, R.string.页面_圈子_圈子页面);
                        } else if (v == labelView) {
                            CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击活动标签, R.string.页面_圈子_圈子页面);
                        }

                        // Creates the page registered under this id, passes it the activity id,
                        // and shows it as an animated popup.
                        IPage page = PageLoader.createPage(1280336, ActivityPage.this.getContext());
                        page.callMethod("getActivityID", boundActivity.activityId);
                        CommunityLayout.instance.showPopupAnimated(page, true);
                    }else if(v == userIcon || v == userName){
                        CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击发布用户头像_昵称, R.string.页面_圈子_圈子页面);

                        IPage page = PageLoader.createPage(1280175, ActivityPage.this.getContext());
                        // The user page is opened first and receives the user id afterwards
                        // through `setData`.
                        CommunityLayout.instance.openPage(page, 1);

                        page.callMethod("setData", boundActivity.userId);
                    }
                }
            };

            public CircleActivityItemViewHolder(View view) {
                super(view);
                itemLayout = (LinearLayout) view.findViewById(R.id.activity_item);
                userIcon = (ImageView) view.findViewById(R.id.user_icon);
                userName = (TextView) view.findViewById(R.id.user_name);
                coverImage = (ImageView) view.findViewById(R.id.cover_image);
                titleView = (TextView) view.findViewById(R.id.activity_title);
                labelView = (TextView) view.findViewById(R.id.label);
                opusNumView = (TextView) view.findViewById(R.id.opus_num);
                likeNumView = (TextView) view.findViewById(R.id.like_num);
                kolIcon = (ImageView) view.findViewById(R.id.kol);
                sexIcon = (ImageView) view.findViewById(R.id.sex);

                userName.getPaint().setFakeBoldText(true);
                userName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getDimension(R.dimen.name_size));
                titleView.getPaint().setFakeBoldText(true);

                itemLayout.setOnClickListener(clickListener);
                userIcon.setOnClickListener(clickListener);
                userName.setOnClickListener(clickListener);
                labelView.setOnClickListener(clickListener);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with `parent` and `false` does not attach the view; its layout params are
            // then set to full width and wrap-content height.
            LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.circle_detail_info_activity_item_community, parent, false);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(matchParent, wrapContent);
            itemView.setLayoutParams(layoutParams);
            return new CircleActivityItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // There is only one view type, so every holder here is a
            // `CircleActivityItemViewHolder`.
            bindHolder((CircleActivityItemViewHolder)holder, activities.get(position));
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items.
            return activities != null ? activities.size() : 0;
        }

        public void bindHolder(CircleActivityItemViewHolder holder, CircleInfo.ActivityListByCircle activity){
            if(activity != null) {
                // Compares by reference: rebinding the same activity object to this holder does
                // nothing.
                if(activity != holder.boundActivity) {
                    // userName
                    if (activity.nickname != null) {
                        holder.userName.setText(activity.nickname);
                    }

                    // 标题
                    if (activity.title != null) {
                        holder.titleView.setText(activity.title);
                    }

                    // kol
                    if (activity.isKol == 1) {
                        holder.kolIcon.setVisibility(View.VISIBLE);
                    }else if (activity.isKol == 0) {
                        holder.kolIcon.setVisibility(View.GONE);
                    }

                    // 性别
                    if(!TextUtils.isEmpty(activity.sex)) {
                        String sex = activity.sex.trim();
                        // After trimming, "男" selects the male icon; any other non-empty value
                        // selects the female icon.
                        if (sex.equals("男")) {
                            holder.sexIcon.setImageResource(R.drawable.user_male_icon);
                        } else {
                            holder.sexIcon.setImageResource(R.drawable.user_female_icon);
                        }
                        holder.sexIcon.setVisibility(View.VISIBLE);
                    }

                    // 标签
                    if (activity.label != null) {
                        holder.labelView.setText(activity.label);
                    }

                    // 作品数量信息
                    if (activity.opusNum != null) {
                        holder.opusNumView.setText(activity.opusNum);
                    }

                    // 点赞数量信息
                    if(activity.likeNum != null){
                        holder.likeNumView.setText(activity.likeNum);
                    }

                    // The avatar is reset to the default background before a new load, so a
                    // recycled card does not show the previous user's image while the new one
                    // loads.
                    holder.userIcon.setImageBitmap(null);
                    holder.userIcon.setBackgroundResource(R.drawable.avatar_icon_default_bg4);
                    holder.userIcon.setPadding(1, 1, 1, 1);
                    if (!TextUtils.isEmpty(activity.userIcon)) {
                        // Compares `String` references, not content: the image is loaded when the
                        // URL object differs from the one previously bound.
                        if (holder.boundActivity.userIcon != activity.userIcon) {
                            loadImage(holder.userIcon, activity.userIcon, 1);
                        }
                    }else{
                        holder.userIcon.setBackgroundResource(R.drawable.avatar_icon_default_bg4);
                        holder.userIcon.setPadding(1, 1, 1, 1);
                    }

                    // 封面图片
                    holder.coverImage.setImageBitmap(null);
                    if(!TextUtils.isEmpty(activity.coverUrl)){
                        if (holder.boundActivity.coverUrl != activity.coverUrl) {
                            loadImage(holder.coverImage, activity.coverUrl, 2);  //圖片
                        }
                    }
                    // Recorded last, so the next bind compares against the activity whose views
                    // were just filled.
                    holder.boundActivity = activity;
                }
            }
        };

        /**
         * `isUserIcon` 1 means an avatar (width 100, cropped to a circle); 2 means a cover (width
         * 500). Widths are scaled by `Utils.scaleWidthPx`.
         */
        private void loadImage(final ImageView userIcon, final String url, final int isUserIcon) {
            int width = 0;
            if (isUserIcon == 1) {
                width = 100;
            } else {
                width = 500;
            }
            // URLs that start with "http" (which includes "https") are downloaded asynchronously.
            // Anything else is decoded as a local file path at once, at scaled width 200.
            if (url.startsWith("http") || url.startsWith("https")) {
                // The target view's hash code is the loader's bind key for this request.
                int bind = userIcon.hashCode();
                imgLoader.loadImage(bind, url, Utils.scaleWidthPx(width), new DnImg.OnDnImgListener() {
                    @Override
                    public void onProgress(String imgUrl, int progress, int size) {

                    }

                    @Override
                    public void onLoaded(String imgUrl, String s1, Bitmap bitmap) {
                        if (bitmap != null) {
                            // Only a bitmap whose URL equals the one requested here is applied.
                            if (imgUrl.equals(url)) {
                                if (isUserIcon == 1) {
                                    Bitmap circleBitmap = BitmapUtil.toCircle(bitmap);
                                    userIcon.setImageBitmap(circleBitmap);
                                } else if (isUserIcon == 2) {
                                    userIcon.setImageBitmap(bitmap);
                                }
                            }
                        }
                    }
                });
            } else {
                Bitmap bm = Utils.decodeSampledBitmap(url, Utils.scaleWidthPx(200));
                userIcon.setImageBitmap(bm);
            }
        }

        /**
         * `pauseLoading`, `resumeLoading` and `release` pass through to the image loader when it
         * exists.
         */
        public void pauseLoading(){
            if(imgLoader != null){
                imgLoader.pause();
            }
        }

        public void resumeLoading(){
            if(imgLoader != null){
                imgLoader.resume();
            }
        }

        public void release(){
            if(imgLoader != null){
                imgLoader.release();
            }
        }
    }

    /**
     * Sent as `quan_id` in each request.
     */
    public void setQuan_id(int id){
        quanId = id;
    }

    public void isPullDownRefresh(boolean is){
        pullDownRefresh = is;
    }

    public void setPullDownRefreshLayout(PullRefreshLayout layout){
        // Only the first layout passed in is kept.
        if(pullRefreshLayout == null){
            pullRefreshLayout = layout;
        }
    }

    /**
     * Sets the one-shot pull-down flag and then takes the reset path of
     * `refreshActivityPage(false)`, reloading from page 1.
     */
    public void pullDownRefresh(){
        isPullDownRefresh(true);
        refreshActivityPage(false);
    }

    public void setRecycleViewScrollable(boolean scrollable){
        // `false` stops the list from scrolling vertically by itself.
        layoutManager.setScrollable(scrollable);
    }

    public void setOnFinshRefreshActivityPage(OnFinshRefreshActivityPage l){
        refreshListener = l;
    }

    public interface OnFinshRefreshActivityPage{
        void onRefreshFinished(int size);
    }

    @Override
    public void onClose() {
        super.onClose();
        // Releases the adapter's image loader when the page closes.
        if(adapter != null){
            adapter.release();
        }
    }

    /**
     * Linear layout manager whose vertical scrolling is allowed only while both `scrollable` and
     * the base class allow it.
     */
    public class CustomLayoutManager extends LinearLayoutManager {
        private boolean scrollable = true;

        public CustomLayoutManager(Context context) {
            super(context);
        }

        public void setScrollable(boolean s){
            scrollable = s;
        }

        @Override
        public boolean canScrollVertically() {
            return scrollable && super.canScrollVertically();
        }
    }
}
