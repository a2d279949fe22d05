/*
 * Builds a visitor page inside a friend-page base: a title bar, a header showing total and today
 * visit counts, and a recycler list of date groups, each holding one row per visitor. setData and
 * updateData each start two AsyncTasks: the sum task fills the header counts, and the list task
 * fetches a page of groups and merges it into visitorLists. That list is the one the
 * RecyclerAdapter reads, and it is refreshed with notifyDataSetChanged. pageIndex and isRefreshing
 * are shared between the load-more listener and the list task's onPostExecute, which runs on the
 * main thread. Every constructor builds the views before wiring their listeners.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.chatlist.NotificationDataUtils;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.FriendPageBasePage;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.LoadMoreRecyclerView;
import com.velrivex.ctrls.MasterImageView;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;

import java.util.ArrayList;
import java.util.List;

/**
 * Each constructor hands its arguments to the base page and then runs the same setup in loadPids,
 * so the view tree exists whichever constructor inflation picks.
 */
public class VisitorsListPage extends FriendPageBasePage {

    public VisitorsListPage(Context context) {
        super(context);
        loadPids(context);
    }

    public VisitorsListPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPids(context);
    }

    public VisitorsListPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadPids(context);
    }
    private static final int MATCH_PARENT = LayoutParams.MATCH_PARENT;
    private static final int WRAP_CONTENT = LayoutParams.WRAP_CONTENT;
    /**
     * Shared by every visitor row for avatar loading; it is released in onClose.
     */
    private ListViewImgLoader imgLoader = new ListViewImgLoader();
    private MergeAdapter mergeAdapter = new MergeAdapter();
    private ListViewAdapter listViewAdapter;
    private PullupRefreshListview pullupListView;
    private TextView totalLabel;// 总访问量
    private TextView totalCountView;
    private TextView todayLabel;// 今日访问量
    private TextView todayCountView;
    private LinearLayout contentLayout;
    private LinearLayout headerLayout;
    private LinearLayoutManager layoutManager;
    private LoadMoreRecyclerView recyclerView;

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    private TitleBarView titleBar;
    private OnCompleteListener refreshListener;
    /**
     * The passed list is not read; data always comes from the server, starting at page 1.
     * isRefreshing is not set here, so a result is appended to whatever visitorLists already
     * holds.
     */
    public void setData(List<PageDataInfo.VisitorInfo> friendList) {
        TongJi.trackEventById(R.integer.我的_最近访客);
        GetVisitSumTask visitSumTask = new GetVisitSumTask();
        visitSumTask.execute();
        GetVisitorListTask visitorListTask = new GetVisitorListTask();
        visitorListTask.execute(1);
    }

    /**
     * Pull-to-refresh entry point. Setting isRefreshing makes the next list result clear
     * visitorLists and reset pageIndex to 1 instead of appending. setHasMore(true) undoes an
     * earlier end-of-list state from setFootViewGone or an empty page.
     */
    public void updateData() {
        isRefreshing = true;
        recyclerView.setHasMore(true);
        GetVisitSumTask visitSumTask = new GetVisitSumTask();
        visitSumTask.execute();
        GetVisitorListTask visitorListTask = new GetVisitorListTask();
        visitorListTask.execute(1);
    }

    /**
     * createViews must run before setListeners, because the listeners are attached to recyclerView
     * and titleBar, which only exist after createViews. The image loader gets a cache size of 1024
     * * 1024 = 1048576 and up to 6 tasks before any row can ask for an image.
     */
    private void loadPids(Context context) {
        this.setBackgroundColor(0xfff5f5f5);
        imgLoader.setCacheSize(1024 * 1024);
        imgLoader.setTaskCount(6);
        createViews(context);
        setListeners(context);
    }

    /**
     * Builds the tree: contentLayout holds the title bar and then the recycler. The header built
     * here is not added to contentLayout directly; the adapter shows it as list position 0.
     */
    private void createViews(Context context) {
        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        this.addView(contentLayout, mainLayoutParams);
        LinearLayout.LayoutParams topBarParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        titleBar = new TitleBarView(context);
        titleBar.setTitle("访客");
        contentLayout.addView(titleBar);

        // The header height and top margin go through Utils.scaleDp, so they scale with the screen
        // like the other sizes in this page.
        LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, Utils.scaleDp(146));
        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setBackgroundColor(0xffffffff);
        headerLayoutParams.topMargin = Utils.scaleDp(20);
        headerLayout.setGravity(Gravity.CENTER);
        headerLayout.setLayoutParams(headerLayoutParams);
        // Width 0 with weight 1 makes the total and today columns share the header width equally,
        // with the divider image between them taking only its own width.
        LinearLayout.LayoutParams headerItemLayoutParams = new LinearLayout.LayoutParams(0, WRAP_CONTENT);
        headerItemLayoutParams.weight = 1;
        headerItemLayoutParams.gravity = Gravity.CENTER;
        LinearLayout totalLinyLayout = new LinearLayout(context);
        totalLinyLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.addView(totalLinyLayout, headerItemLayoutParams);
        // 总访问量
        totalLabel = new TextView(context);
        LinearLayout.LayoutParams totalTextParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        totalTextParams.gravity = Gravity.CENTER_HORIZONTAL;
        totalLabel.setText("总访问量");
        totalLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        totalLabel.setTextColor(0xff666666);
        totalLabel.setGravity(Gravity.CENTER);
        totalLinyLayout.addView(totalLabel, totalTextParams);
        // 总访问量数字
        LinearLayout.LayoutParams totalCountParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        totalCountParams.gravity = Gravity.CENTER_HORIZONTAL;
        totalCountView = new TextView(context);
        totalCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 29);
        totalCountView.setTextColor(0xff333333);
        totalCountView.setGravity(Gravity.CENTER);
        totalLinyLayout.addView(totalCountView, totalCountParams);

        // 竖线
        LinearLayout.LayoutParams verticalLineLayoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        verticalLineLayoutParams.gravity = Gravity.CENTER;
        ImageView verticalLine = new ImageView(context);
        verticalLine.setImageResource(R.drawable.vertical_line);
        headerLayout.addView(verticalLine, verticalLineLayoutParams);

        // 今日访问量
        LinearLayout.LayoutParams headerItemLayoutParams2 = new LinearLayout.LayoutParams(0, WRAP_CONTENT);
        headerItemLayoutParams2.weight = 1;
        headerItemLayoutParams2.gravity = Gravity.CENTER;
        LinearLayout todayLinyLayout = new LinearLayout(context);
        todayLinyLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.addView(todayLinyLayout, headerItemLayoutParams2);
        todayLabel = new TextView(context);
        LinearLayout.LayoutParams todayTextParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        todayTextParams.gravity = Gravity.CENTER_HORIZONTAL;
        todayLabel.setGravity(Gravity.CENTER);
        todayLabel.setText("今日访问量");
        todayLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        todayLabel.setTextColor(0xff666666);
        todayLinyLayout.addView(todayLabel, todayTextParams);
        todayCountView = new TextView(context);
        LinearLayout.LayoutParams todayCountParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        todayCountParams.gravity = Gravity.CENTER_HORIZONTAL;
        todayCountView.setGravity(Gravity.CENTER);
        todayCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 29);
        todayCountView.setTextColor(0xfff9c615);
        todayLinyLayout.addView(todayCountView, todayCountParams);

        // The adapter is given the same visitorLists instance that GetVisitorListTask mutates, so
        // changes show up once the adapter is notified.
        recyclerView = new LoadMoreRecyclerView(context);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerAdapter = new RecyclerAdapter(context, visitorLists);
        recyclerView.setAdapter(recyclerAdapter);
        contentLayout.addView(recyclerView);
}

    /**
     * Hides the title bar with GONE, so the list moves up into its space instead of leaving a
     * blank strip.
     */
    public void setTitleVisibale(boolean flag){
        titleBar.setVisibility(flag?VISIBLE:GONE);
    }


    private void setListeners(Context context) {
        // Load more runs only after at least one page has loaded (pageIndex is not 0) and there
        // are groups to show. It then asks for the page after the last one loaded, e.g. pageIndex
        // 2 requests page 3. The footer spinner is shown until showVisitorList calls
        // finishLoadMore.
        recyclerView.setOnLoadmoreListener(new LoadMoreRecyclerView.OnLoadmoreListener() {
            @Override
            public void onLoadMore() {
                if (visitorLists.size()>0&&pageIndex!=0) {
                    GetVisitorListTask visitorListTask = new GetVisitorListTask();
                    visitorListTask.execute(pageIndex + 1);
                    recyclerView.showLoadingMore();
                }
            }
        });
        titleBar.setOnBackBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityLayout.main.closePage(VisitorsListPage.this);
            }
        });
    }

    /**
     * The listener is called only for results that arrive while isRefreshing is set, i.e. after
     * updateData.
     */
    public void setRefreshComplete(OnCompleteListener listener){
        refreshListener=listener;
    }

    /**
     * Lets the host end paging from outside. Only updateData turns paging back on.
     */
    public void setFootViewGone(){
        recyclerView.finishLoadMore();
        recyclerView.setHasMore(false);
    }


    /**
     * A ListView adapter over date groups. Recycled convertViews are rebound, and DateItem.bind
     * skips the work when the group is unchanged. getItem and getItemId return fixed values, so
     * nothing can look up items through them.
     */
    class ListViewAdapter extends BaseAdapter {

        private Context context;
        private List<PageDataInfo.VisitorList> visitorLists = null;

        public ListViewAdapter(Context context, List<PageDataInfo.VisitorList> list) {
            this.context = context;
            visitorLists = list;
        }

        @Override
        public int getCount() {
            return visitorLists.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new DateItem(context);

            }
            ((DateItem) convertView).bind(visitorLists.get(position));
            return convertView;
        }

    }

    /**
     * One date group: a bold date heading, a thin divider, and a vertical container with one
     * FriendListItem per visitor. The white background card has a top margin that separates it
     * from the group above.
     */
    class DateItem extends LinearLayout {

        private LinearLayout contentLayout;
        private TextView dateView;
        public LinearLayout itemsContainer;
        private FriendListItem itemView;
        private PageDataInfo.VisitorList visitorList;

        public DateItem(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            contentLayout = new LinearLayout(context);
            LayoutParams layoutParams = new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            layoutParams.topMargin = Utils.scaleDp(20);
            contentLayout.setBackgroundColor(0xffffffff);
            contentLayout.setOrientation(VERTICAL);
            contentLayout.setLayoutParams(layoutParams);

            dateView = new TextView(context);

            LayoutParams dateParams = new LayoutParams(MATCH_PARENT, Utils.scaleDp(70));
            dateParams.leftMargin = Utils.scaleDp(30);
            dateView.getPaint().setFakeBoldText(true);
            dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
            dateView.setTextColor(0xff333333);
            dateView.setGravity(Gravity.CENTER_VERTICAL);
            contentLayout.addView(dateView, dateParams);

            // A 1-pixel-high divider, indented to line up with the heading text.
            View dateLine = new View(context);//日期下面的线
            LayoutParams dateLineParams = new LayoutParams(MATCH_PARENT, 1);
            dateLineParams.leftMargin = Utils.scaleDp(30);
            dateLine.setBackgroundColor(0xfff0f0f0);
            contentLayout.addView(dateLine, dateLineParams);

            itemsContainer = new LinearLayout(context);
            LayoutParams itemsContainerParam = new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            itemsContainer.setOrientation(VERTICAL);
            itemsContainer.setLayoutParams(itemsContainerParam);
            contentLayout.addView(itemsContainer);
            addView(contentLayout);
        }

        public void bind(PageDataInfo.VisitorList visitorList) {
            // A group equal to the one already shown, with the same number of rows, is not
            // rebound. Otherwise all rows are removed and a new FriendListItem is created for
            // each visitor, so rows are never reused between groups.
            if (visitorList != null && (!visitorList.equals(this.visitorList) || itemsContainer.getChildCount() != visitorList.visitors.size())) {
                this.visitorList = visitorList;
                dateView.setText(visitorList.cursor);
                itemsContainer.removeAllViews();
                for (int i = 0; i < visitorList.visitors.size(); i++) {
                    if(visitorList.visitors.size()>=itemsContainer.getChildCount()) {
                        itemView = new FriendListItem(getContext());
                        LayoutParams itemParams = new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
                        itemParams.leftMargin = Utils.scaleDp(30);
                        itemsContainer.addView(itemView, itemParams);
                        itemView.bind(visitorList.visitors.get(i));
                    }
                }
            }
        }
    }

    /**
     * One visitor row: a round avatar, a name line with two icons and a time on the right, and an
     * optional one-line signature below. Tapping the row opens a detail page for the bound
     * visitor.
     */
    class FriendListItem extends LinearLayout {

        private LinearLayout rootLayout;
        private MasterImageView avatarView;
        private LinearLayout infoLayout;// 姓名时间信息项
        private LinearLayout nameRow;// 用户名，时间的线性布局
        private TextView nameView;
        private ImageView genderIcon;
        private ImageView levelIcon;
        private TextView signView;
        private PageDataInfo.VisitorInfo visitorInfo;

        public FriendListItem(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init(context);
        }

        public FriendListItem(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public FriendListItem(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            buildViews(context);
        }

        private TextView timeView ;
        private void buildViews(Context context) {
            rootLayout = new LinearLayout(context);
            LayoutParams rootViewParams = new LayoutParams(MATCH_PARENT, Utils.scaleDp(136));
            rootLayout.setOrientation(HORIZONTAL);
            rootLayout.setLayoutParams(rootViewParams);
            avatarView = new MasterImageView(context);
            LayoutParams avatarParams = new LayoutParams(Utils.scaleDp(98), Utils.scaleDp(98));
            avatarParams.gravity = Gravity.CENTER_VERTICAL;
            avatarView.setImageWidth(Utils.scaleDp(96));
            rootLayout.addView(avatarView,avatarParams);
            infoLayout = new LinearLayout(context);
            LayoutParams infoParams = new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            infoParams.leftMargin = Utils.scaleDp(26);
            infoParams.gravity = Gravity.CENTER_VERTICAL;
            infoLayout.setOrientation(VERTICAL);
            infoLayout.setLayoutParams(infoParams);
            nameRow = new LinearLayout(context);
            LayoutParams nameRowParams = new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            nameRow.setOrientation(HORIZONTAL);
            nameRow.setLayoutParams(nameRowParams);
            // Weight 1 with width 0 lets the name block take all space left after the time label,
            // so the time stays at the right end of the row.
            LayoutParams nameRowLayoutParams = new LayoutParams(0, WRAP_CONTENT);
            nameRowLayoutParams.weight = 1;
            nameRowLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            LinearLayout nameLayout = new LinearLayout(context);
            nameLayout.setOrientation(HORIZONTAL);
            nameRow.addView(nameLayout, nameRowLayoutParams);

            //访客姓名的布局
            LayoutParams nameViewParams = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            nameViewParams.gravity = Gravity.CENTER_VERTICAL;
            nameView = new TextView(context);
            nameView.getPaint().setFakeBoldText(true);
            nameView.setSingleLine();
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            // A single line with an end ellipsis and a max width keeps a long name from pushing
            // the icons and the time out of the row.
            nameView.setMaxWidth(Utils.scaleDp(420));
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.name_size));
            nameView.setTextColor(0xff333333);
            nameLayout.addView(nameView, nameViewParams);
            //显示访客性别
            LayoutParams genderIconParams = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            genderIconParams.gravity = Gravity.CENTER_VERTICAL;
            genderIconParams.leftMargin = Utils.scaleDp(5);
            genderIcon = new ImageView(context);
            nameLayout.addView(genderIcon, genderIconParams);

            //显示访客等级
            LayoutParams levelIconParams = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            levelIconParams.gravity = Gravity.CENTER_VERTICAL;
            levelIconParams.leftMargin = Utils.scaleDp(5);
            levelIcon = new ImageView(context);
            // The level icon starts GONE and nothing in bind makes it visible, so setting its
            // image alone does not show it.
            levelIcon.setVisibility(View.GONE);
            nameLayout.addView(levelIcon, levelIconParams);
            //显示访客时间
            timeView = new TextView(context);
            LayoutParams timeParams = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            timeParams.gravity = Gravity.END;
            timeParams.rightMargin = Utils.scaleDp(20);
            timeView.setTextSize(getResources().getDimension(R.dimen.time_size));
            timeView.setTextColor(0xff999999);
            nameRow.addView(timeView, timeParams);

            infoLayout.addView(nameRow);
            //个性签名
            signView = new TextView(context);
            LayoutParams signParams = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            signParams.gravity = Gravity.CENTER_VERTICAL;
            // The right margin and single-line ellipsis cap the signature width, so long text is
            // cut instead of wrapping.
            signParams.rightMargin = Utils.scaleDp(100);
            signParams.topMargin = Utils.scaleDp(6);
            signView.setTextSize(getResources().getDimension(R.dimen.sign_size));
            signView.setTextColor(0xff808080);
            signView.setSingleLine();
            signView.setEllipsize(TextUtils.TruncateAt.END);
            infoLayout.addView(signView, signParams);

            rootLayout.addView(infoLayout);
            addView(rootLayout);
            bindClickListener(context);
        }

        /**
         * The click reads visitorInfo at click time, not at setup time, so it always opens the
         * visitor bound most recently. The page is opened before callMethod("setData") passes the
         * user id to it.
         */
        private void bindClickListener(Context context) {
            rootLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CircleShenCeStat.trackClick(R.string.关心_访客_关心_访客页面_点击用户头像_昵称, R.string.页面_关心_关心页面);
                    IPage friendCareDetailPage = PageLoader.createPage(1280175, getContext());
                    CommunityLayout.main.openPage(friendCareDetailPage, 1);
                    friendCareDetailPage.callMethod("setData", visitorInfo.userId);
                }
            });

        }

        /**
         * Rebinding the same info object is skipped, so repeated binds do no extra work and do not
         * start a second image load. A null info leaves the row as it was.
         */
        public void bind(PageDataInfo.VisitorInfo info) {
            if (info != null && !info.equals(visitorInfo)) {
                visitorInfo = info;
                nameView.setText(info.visitTime);
                // The gender icon is chosen by an exact string match; any other value, including
                // null, shows the female icon.
                if ("男".equals(info.visitSource)) {
                    genderIcon.setImageResource(R.drawable.user_male_icon);
                } else {
                    genderIcon.setImageResource(R.drawable.user_female_icon);
                }

                // The field is parsed as a decimal integer before the level icon lookup. A
                // non-numeric or null value makes Integer.parseInt throw.
                levelIcon.setImageResource(BitmapUtil.getLevelIcon(Integer.parseInt(info.signature)));

                // An empty or null remark hides the signature view entirely, so the name line is
                // then the only text.
                if (TextUtils.isEmpty(info.remark)) {
                    signView.setVisibility(GONE);
                } else {
                    signView.setVisibility(VISIBLE);
                    signView.setText(info.remark);
                }
                timeView.setText(info.relation);
                // The avatar badge is shown only when visitCount is exactly 1. Every other value
                // hides it, which clears a badge left over from a previous bind.
                if(visitorInfo.visitCount==1){
                    avatarView.setMasterIconVisible(true);
                }else{
                    avatarView.setMasterIconVisible(false);
                }
                // The request is keyed by the avatar view's hash code. When the bitmap arrives it
                // is cropped round before display. A null bitmap leaves the current avatar in
                // place.
                imgLoader.loadImage(avatarView.getHashCode(), info.nickName, 100, new DnImg.OnDnImgListener() {
                    @Override
                    public void onProgress(String id, int progress, int flag) {

                    }

                    @Override
                    public void onLoaded(String id, String url, Bitmap bmp) {
                        if (bmp != null) {
                            bmp = BitmapUtil.toRoundBitmap(bmp);
                            avatarView.setImageBitmap(bmp);
                        }
                    }
                });
            }
        }
    }


    /**
     * The single source of list data. It is filled and merged by GetVisitorListTask and read by
     * RecyclerAdapter through the same reference.
     */
    List<PageDataInfo.VisitorList> visitorLists=new ArrayList<PageDataInfo.VisitorList>();
    private RecyclerAdapter recyclerAdapter;
    /**
     * Position 0 is the header, and position n maps to group n - 1. For example, with 3 groups
     * getItemCount is 4 and position 3 binds visitorLists.get(2).
     */
    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private List<PageDataInfo.VisitorList> visitorLists = null;

        public RecyclerAdapter(Context context, List<PageDataInfo.VisitorList> list) {
            this.context = context;
            visitorLists = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // View type 1 (position 0) wraps the one headerLayout built in createViews, so only a
            // single header view holder can exist at a time. All other types get a new DateItem.
            if (i==1) {
                return new HeadViewHolder(headerLayout);
            }
            return new ItemViewHolder(new DateItem(context));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            // The header holds views that the sum task updates directly, so it needs no binding
            // here.
            if (viewHolder instanceof HeadViewHolder) {

            } else if (viewHolder instanceof ItemViewHolder){
                ((ItemViewHolder) viewHolder).dateItem.bind(visitorLists.get(i-1));
            }

        }

        class ItemViewHolder extends RecyclerView.ViewHolder{

            public DateItem dateItem;
            public ItemViewHolder(View view) {
                super(view);
                this.dateItem=(DateItem) view;
            }
        }

        class HeadViewHolder extends RecyclerView.ViewHolder{

            public LinearLayout headerLayout;

            public HeadViewHolder(View view) {
                super(view);
                this.headerLayout=(LinearLayout)view;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Maps position 0 to type 1 and every other position to type 2, matching the check in
            // onCreateViewHolder.
            return position==0?1:2;
        }

        @Override
        public int getItemCount() {
            return visitorLists.size()+1;
        }
    }

    /**
     * The number of the last page loaded successfully. It is 0 until the first non-empty result,
     * and an empty result leaves it unchanged.
     */
    private int pageIndex=0;
    /**
     * Takes a page number as its single argument, fetches that page off the main thread, and
     * merges the groups into the shared list on the main thread.
     */
    class GetVisitorListTask extends AsyncTask<Integer, Void, List<PageDataInfo.VisitorList>> {

        @Override
        protected List<PageDataInfo.VisitorList> doInBackground(Integer... params) {
            return fetchVisitorList(params);
        }

        @Override
        protected void onPostExecute(List<PageDataInfo.VisitorList> result) {
            showVisitorList(result);
        }

        /**
         * Only params[0] is read, so execute must be called with at least one argument.
         */
        protected List<PageDataInfo.VisitorList> fetchVisitorList(Integer... params) {
            return ReqData.fetchVisitors(params[0]);
        }

        /**
         * The refresh listener is told the refresh finished before the result is checked, so the
         * pull indicator stops even when the page is empty or null.
         */
        protected void showVisitorList(List<PageDataInfo.VisitorList> result) {
            if(isRefreshing&&refreshListener!=null) {
                refreshListener.onComplete();
            }
            recyclerView.finishLoadMore();
            if (result != null&&result.size()>0) {
                NotificationDataUtils.getInstance().clearNotice7();
                // pageIndex is incremented first, then forced to 1 on a refresh. So a refresh
                // always restarts numbering, whatever pages were loaded before.
                pageIndex++;
                if(isRefreshing) {
                    isRefreshing = false;
                    pageIndex=1;
                    visitorLists.clear();
                }
                for(PageDataInfo.VisitorList visitorList:result) {
                    visitorLists.add(visitorList);
                }

                // 合并同一日期的分组
                for(int i=0;i<visitorLists.size();i++) {
                    for(int j=i+1;j<visitorLists.size();j++) {
                        if(visitorLists.get(i).cursor.equals(visitorLists.get(j).cursor)){
                            visitorLists.get(i).visitors.addAll(visitorLists.get(j).visitors);
                            visitorLists.remove(j);
                            j--;
                        }
                    }
                }

                // After merging, the first visitor of the first group is treated as the newest.
                // Its visitExtra is saved as the last-read id only when it is non-empty and
                // differs from the stored one. saveConfig then writes it out.
                if(visitorLists.size()>0&&visitorLists.get(0).visitors!=null&&visitorLists.get(0).visitors.size()>0&&!TextUtils.isEmpty(visitorLists.get(0).visitors.get(0).visitExtra)&&!visitorLists.get(0).visitors.get(0).visitExtra.equals(Configure.getLastVistorNotifyReadedId())){
                    Configure.setLastVistorNotifyReadedId(visitorLists.get(0).visitors.get(0).visitExtra);
                    Configure.saveConfig(getContext());
                }
                recyclerView.getAdapter().notifyDataSetChanged();
                super.onPostExecute(result);
            } else {
                isRefreshing=false;
                recyclerView.setHasMore(false);
            }

        }

    }


    /**
     * Fetches the visit totals off the main thread and writes them into the two header count
     * views.
     */
    class GetVisitSumTask extends AsyncTask<String, Void, PageDataInfo.VisitSum> {

        @Override
        protected PageDataInfo.VisitSum doInBackground(String... params) {
            return fetchVisitSum(params);
        }

        @Override
        protected void onPostExecute(PageDataInfo.VisitSum result) {
            showSum(result);
        }

        protected PageDataInfo.VisitSum fetchVisitSum(String... params) {
            return ReqData.fetchVisitSum();
        }

        protected void showSum(PageDataInfo.VisitSum result) {
            // A null result leaves both counts showing their previous text.
            if (result != null) {
                totalCountView.setText(result.visitText);
                todayCountView.setText(result.visitCount);
                super.onPostExecute(result);
            }
        }

    }

    private boolean isRefreshing=false;

    /**
     * Adds nothing to the base behaviour. It only forwards to super.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClose() {
        if (imgLoader != null) {
            imgLoader.release();
        }
        super.onClose();
    }

}
