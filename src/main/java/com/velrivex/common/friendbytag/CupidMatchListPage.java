/*
 * Shows two pull-to-refresh lists of users, one filled by ServiceUtils.getEachLikers and one by
 * ServiceUtils.getCupidMatchList, and switches between them with two tab buttons and slide
 * animations. Each fetch runs on a thread pool, sends a JSON body with page and page_size, then
 * posts back to a main-thread Handler that appends the rows, advances pageIndex or marks the list
 * as having no more data. pageIndex, needsReload and noDataYet are shared by both tabs, so
 * resetPaging must run after each tab switch or refresh for the next reply to start at page 1 and
 * replace the list. Tapping a row opens another page with that row's userId, and onClose stops the
 * pool and nulls mContext, which the posted callbacks check.
 */
package com.velrivex.common.friendbytag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.chatlist.NotificationDataUtils;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class CupidMatchListPage extends BasePage {
    /**
     * mContext is assigned before initViews because initViews builds its LayoutInflater from it.
     */
    public CupidMatchListPage(Context context) {
        super(context);
        mContext = context;
        initViews();
        System.out.println("CupidMatchListPage");
    }

    LayoutInflater inflater;
    /**
     * Shared by both adapters through setimagedata; initViews sets its cache size and task limit,
     * and onClose releases it.
     */
    private ListViewImgLoader imageLoader = new ListViewImgLoader();
    /**
     * One page counter for both tabs: it starts at 1, goes up by one after each non-empty reply
     * and goes back to 1 in resetPaging; pageSize is sent as page_size.
     */
    int pageIndex = 1, pageSize = 10;
    boolean matchLoading = false;
    /**
     * Set by resetPaging; the next non-empty reply clears the current tab's list before appending,
     * so a refresh replaces rows instead of adding duplicates.
     */
    boolean needsReload = false;

    Context mContext;
    /**
     * Per-tab guards used by the gated refresh and load-more paths: each is set false before a
     * fetch is submitted and set true again in the main-thread callback, on success and on failure
     * alike.
     */
    boolean matchIdle = true, likeIdle = true;
    ArrayList<CupidMatchListData> matchList = new ArrayList<>();
    ArrayList<CupidMatchListData> likeList = new ArrayList<>();

    static final int MODE_MATCH = 1, MODE_LIKE = 2;
    /**
     * Starts as MODE_MATCH, which agrees with matchActive being true and likeActive false at
     * start.
     */
    int currentMode = 1;

    RelativeLayout topbar;
    View topDivider;
    PullupRefreshListview matchListView, likeListView;
    PullRefreshLayout matchRefreshLayout, likeRefreshLayout;
    TextView matchBtnText, likeBtnText;
    LinearLayout matchBtnArea, likeBtnArea;
    MyAdapter matchAdapter;
    MyLAdapter likeAdapter;
    MergeAdapter matchMergeAdapter, likeMergeAdapter;
    /**
     * Worker threads for the blocking ServiceUtils calls; onClose calls shutdownNow on it.
     */
    ExecutorService executor = Executors.newFixedThreadPool(11);
    ImageView backBtn;
    /**
     * Created on the thread that constructs the page, so the result Runnables posted to it run on
     * that thread's Looper.
     */
    Handler handler = new Handler();
    TextView defaultText;
    ImageView defaultIcon;
    /**
     * A reply is applied to its list only while its tab is active, so a late reply for the tab the
     * user left is dropped, though its idle flag and spinners are still reset.
     */
    boolean matchActive = true, likeActive = false;
    /**
     * True until a non-empty reply arrives after the last resetPaging; an empty or failed reply
     * while it is true and the list is empty hides that tab's refresh layout.
     */
    boolean noDataYet = true;

    /**
     * Uses GONE rather than INVISIBLE so the bar and its divider stop taking layout space.
     */
    public void setTopbarVisible(boolean visible) {
        topbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        topDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Field initializers run after super(context) and before the constructor body, so getResources
     * is usable here; this bitmap is the placeholder shown while an avatar loads and is recycled
     * in onClose.
     */
    Bitmap defaultAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_icon_default_bg);
    TextView bottomLine;

    private void initViews() {
        TongJi.trackEventById(R.integer.配对成功页);
        inflater = LayoutInflater.from(mContext);
        // Inflated without a parent and then added with explicit MATCH_PARENT params, because
        // inflating with a null root does not apply the XML root's layout params.
        LinearLayout localSymbol = (LinearLayout) inflater.inflate(R.layout.cupidmatchlist, null);
        addView(localSymbol, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Cache size is 1024 * 1024 = 1,048,576 in the loader's own units; at most 8 load tasks
        // run at once.
        imageLoader.setCacheSize(1024 * 1024);
        imageLoader.setMaxTaskCount(8);

        MyListener listener = new MyListener();
        topbar = (RelativeLayout) localSymbol.findViewById(R.id.topbar);
        topDivider = localSymbol.findViewById(R.id.Topdivider);
        matchListView = (PullupRefreshListview) localSymbol.findViewById(R.id.match_list);
        matchRefreshLayout = (PullRefreshLayout) localSymbol.findViewById(R.id.refreshview);
        likeListView = (PullupRefreshListview) localSymbol.findViewById(R.id.match_list_like);
        likeRefreshLayout = (PullRefreshLayout) localSymbol.findViewById(R.id.refreshview_like);

        backBtn = (ImageView) localSymbol.findViewById(R.id.back);
        backBtn.setOnClickListener(listener);
        matchBtnText = (TextView) localSymbol.findViewById(R.id.match_btn);
        matchBtnArea = (LinearLayout) localSymbol.findViewById(R.id.match_btn_area);
        matchBtnArea.setOnClickListener(listener);
        bottomLine = (TextView) localSymbol.findViewById(R.id.match_bottom_line);
        // The tab indicator's height is set in code to Utils.getRealPixelByHeight(4);
        // switchToLikeTab and switchToMatchTab later slide it sideways.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLine.getLayoutParams();
        layoutParams.height = Utils.getRealPixelByHeight(4);
        bottomLine.setLayoutParams(layoutParams);
        likeBtnText = (TextView) localSymbol.findViewById(R.id.like_btn);
        // Looked up on the page itself, not on localSymbol; this still finds the view because
        // localSymbol was added as a child above.
        likeBtnArea = (LinearLayout) findViewById(R.id.like_btn_area);
        defaultText = (TextView) localSymbol.findViewById(R.id.default_text);
        defaultIcon = (ImageView) localSymbol.findViewById(R.id.default_icon);
        likeBtnArea.setOnClickListener(listener);
        // A pull on the match list calls resetPaging first, so the request asks for page 1 and the
        // reply replaces the list; in match mode the fetch runs only when matchIdle is true.
        matchRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                matchRefreshLayout.setRefreshing(true);
                resetPaging();
                if (currentMode == MODE_MATCH) {
                    if (matchIdle) {
                        matchIdle = false;
                        getMatchData();
                    }
                } else {
                    getLikeData();
                }
            }

            @Override
            public void onPull(float offset) {
            }
        });

        // Mirrors the match refresh listener, with likeIdle gating the fetch in like mode.
        likeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                likeRefreshLayout.setRefreshing(true);
                resetPaging();
                if (currentMode == MODE_MATCH) {
                    getMatchData();
                } else {
                    if (likeIdle) {
                        likeIdle = false;
                        getLikeData();
                    }
                }
            }

            @Override
            public void onPull(float offset) {
            }
        });
        // Each list gets a MergeAdapter whose first row is a grey spacer 20 scaled pixels tall,
        // followed by the data adapter; that leading row is why the click handlers subtract one
        // from the position.
        matchMergeAdapter = new MergeAdapter();
        likeMergeAdapter = new MergeAdapter();

        // Two spacer layouts are created because one view cannot be a row in two lists at once.
        LinearLayout adapterLayout = new LinearLayout(mContext);
        adapterLayout.setBackgroundColor(0xfff0f0f0);
        LinearLayout adapterLayout2 = new LinearLayout(mContext);
        adapterLayout2.setBackgroundColor(0xfff0f0f0);

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.getRealPixel(20));
        adapterLayout.setLayoutParams(params);
        adapterLayout2.setLayoutParams(params);
        matchMergeAdapter.addView(adapterLayout);
        likeMergeAdapter.addView(adapterLayout2);

        matchAdapter = new MyAdapter();
        likeAdapter = new MyLAdapter();
        matchMergeAdapter.addAdapter(matchAdapter);
        likeMergeAdapter.addAdapter(likeAdapter);
        // Load-more uses the same mode and idle gating as the refresh listener, and then calls
        // startLoading on the list whether or not a fetch was submitted.
        matchListView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {

            @Override
            public void onLoadMore() {
                if (currentMode == MODE_MATCH) {
                    if (matchIdle) {
                        matchIdle = false;
                        getMatchData();
                        System.out.println("mMListView.setPullupRefreshListener");
                    }
                } else {
                    getLikeData();
                }
                matchListView.startLoading();

            }
        });
        likeListView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {

            @Override
            public void onLoadMore() {
                if (currentMode == MODE_MATCH) {
                    getMatchData();
                } else {
                    if (likeIdle) {
                        likeIdle = false;
                        getLikeData();
                        System.out.println("mLListView.setPullupRefreshListener");
                    }
                }
                likeListView.startLoading();
            }
        });

        matchListView.setAdapter(matchMergeAdapter);
        likeListView.setAdapter(likeMergeAdapter);
        // Positions count the spacer row, so tapping the third list row (position 2) gives
        // realPosition 1, which is matchList index 1.
        matchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the first row is the spacer header
                int realPosition = position - 1;
                // Opens a page only when the list has rows, the index is below the list size and
                // ViewOnClickAction.checkPermission allows it.
                if (matchList.size() > 0 && realPosition < matchList.size() && ViewOnClickAction.checkPermission(R.integer.配对成功页_点击进入个人空间)) {
                    if (currentMode == MODE_MATCH) {
                        // Clears the red spot in the tapped row's view only; the matchList entry
                        // is unchanged, so getView sets the spot again from isNew the next time
                        // the row is bound.
                        ImageView redlabel = (ImageView) view.findViewById(R.id.red_label);
                        if (redlabel != null) {
                            redlabel.setBackgroundResource(0);
                        }
                    }
                    // The page is created and opened first, and then it receives the row's userId
                    // through callMethod with "setData".
                    IPage iPage = PageLoader.createPage(1280175, getContext());
                    CommunityLayout.instance.openPage(iPage, 1);
                    iPage.callMethod("setData", matchList.get(realPosition).userId);
                }
            }
        });
        // Same position mapping as the match list, with its own permission id and no red spot to
        // clear.
        likeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int realPosition = position - 1;
                if (likeList.size() > 0 && realPosition < likeList.size() && ViewOnClickAction.checkPermission(R.integer.心过列表_点击进入个人空间)) {
                    IPage iPage = PageLoader.createPage(1280175, getContext());
                    CommunityLayout.instance.openPage(iPage, 1);
                    iPage.callMethod("setData", likeList.get(realPosition).userId);
                }
            }
        });
    }

    /**
     * INVISIBLE keeps the button's space in the top bar, so the tab buttons do not shift.
     */
    public void setBackBtnVisible(boolean visible) {
        backBtn.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    //重置paging
    protected void resetPaging() {
        // Also re-enables load-more, but only on the current mode's list; this is why the tab
        // handlers set currentMode before they call this method.
        pageIndex = 1;
        needsReload = true;
        if (currentMode == MODE_MATCH) {
            matchListView.setHasMore(true);
        } else {
            likeListView.setHasMore(true);
        }
        noDataYet = true;
        matchLoading = false;
    }

    /**
     * The worker reads pageIndex when the task runs, not when it is submitted; for example, the
     * first fetch after a reset sends {"page":1,"page_size":10}.
     */
    void getMatchData() {
        executor.submit(new Runnable() {
            @Override
            public void run() {

                JSONObject json = new JSONObject();
                try {
                    json.put("page", pageIndex);
                    System.out.println("page---" + pageIndex);
                    json.put("page_size", pageSize);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A blocking network call: null is treated as a network failure and an empty list
                // as the end of the data.
                final ArrayList<CupidMatchListData> list = ServiceUtils.getEachLikers(json);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // mContext is null only after onClose; returning here keeps a reply that
                        // is already queued from touching the closed page.
                        if (mContext == null) {
                            return;
                        }
                        // The idle flag, refresh spinner and load-more footer are reset before the
                        // matchActive check, so a dropped reply still lets the next fetch through.
                        matchIdle = true;
                        matchRefreshLayout.setRefreshing(false);
                        matchListView.finishLoading();
                        if (matchActive) {
                            if (list != null && list.size() > 0) {
                                // Example: after a refresh while on page 3, resetPaging sets
                                // pageIndex to 1 and needsReload to true; a reply of 10 rows
                                // clears the list, adds the 10 rows and leaves pageIndex at 2.
                                if (needsReload) {
                                    matchList.clear();
                                    needsReload = false;
                                }
                                noDataYet = false;
                                pageIndex++;
                                // Called on each non-empty match reply, before the new rows are
                                // added.
                                NotificationDataUtils.getInstance().clearNotice4();
                                matchList.addAll(list);
                                // Notifies the merge adapter, which wraps matchAdapter together
                                // with the spacer row.
                                matchMergeAdapter.notifyDataSetChanged();
                            } else {
                                // Only a null reply shows the tip; an empty list ends paging
                                // without any message.
                                if (list == null) {
                                    DialogUtils.showTips(mContext, "当前网络不给力，请稍后再试", 0, 0);
                                }

                                if (noDataYet && (matchList.size() <= 0)) {
                                    matchRefreshLayout.setVisibility(GONE);
                                }
                                // Any empty or failed reply turns load-more off until the next
                                // resetPaging turns it back on.
                                matchListView.setHasMore(false);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Follows the same steps as getMatchData, but uses getCupidMatchList, likeIdle, likeActive and
     * likeList, and does not call clearNotice4.
     */
    void getLikeData() {
        executor.submit(new Runnable() {
            @Override
            public void run() {

                JSONObject json = new JSONObject();
                try {
                    json.put("page", pageIndex);
                    System.out.println("page---" + pageIndex);
                    json.put("page_size", pageSize);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // As in getMatchData, null means failure and an empty list means there are no more
                // pages.
                final ArrayList<CupidMatchListData> list = ServiceUtils.getCupidMatchList(json);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) {
                            return;
                        }
                        likeIdle = true;
                        likeRefreshLayout.setRefreshing(false);
                        likeListView.finishLoading();
                        // The like reply is applied only while the like tab is active, and the
                        // shared pageIndex and needsReload are updated in the same way as for the
                        // match tab.
                        if (likeActive) {
                            if (list != null && list.size() > 0) {
                                if (needsReload) {
                                    likeList.clear();
                                    needsReload = false;
                                }
                                noDataYet = false;
                                pageIndex++;
                                likeList.addAll(list);
                                likeMergeAdapter.notifyDataSetChanged();
                            } else {
                                if (list == null) {
                                    DialogUtils.showTips(mContext, "当前网络不给力，请稍后再试", 0, 0);
                                }
                                if (noDataYet && (likeList.size() <= 0)) {
                                    likeRefreshLayout.setVisibility(GONE);
                                }
                                likeListView.setHasMore(false);
                            }

                        }
                    }
                });
            }
        });
    }

    /**
     * Shared by both adapters. imageUrl holds the avatar URL last bound to the row, so rebinding
     * the same user skips a reload. redLabel is set only by MyAdapter and stays null in like rows.
     */
    class ViewHolder {
        String imageUrl = "";
        RoundedImageView pic;
        TextView username;
        ImageView sex;
        TextView date;
        ImageView redLabel;
        ImageView masterSign;
    }

    /**
     * Loads are keyed by the ImageView's hashCode with size 150; a null URL loads nothing, so the
     * placeholder stays.
     */
    public void setimagedata(String strItem, final ImageView imageView, final boolean corner) {
        if (strItem != null) {
            imageLoader.loadImage(imageView.hashCode(), strItem, 150, new DnImg.OnDnImgListener() {
                @Override
                public void onProgress(String url, int w, int h) {

                }

                @Override
                public void onLoaded(String url, String strPath, Bitmap bmp) {
                    // The bitmap is applied only when the callback's url equals the requested
                    // strItem; when corner is true, BitmapUtil.toCircle crops it to a circle
                    // first.
                    if (strItem.equals(url)) {
                        if (corner) {
                            Bitmap bitmap = BitmapUtil.toCircle(bmp);
                            imageView.setImageBitmap(bitmap);
                        } else {
                            imageView.setImageBitmap(bmp);
                        }
                    }
                }
            });
        }
    }

    /**
     * Binds matchList rows to match_list_items; getItemId returns the position, which is counted
     * without the spacer row.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return matchList.size();
        }

        @Override
        public Object getItem(int position) {
            return matchList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.match_list_items, null);
                viewHolder.pic = (RoundedImageView) convertView.findViewById(R.id.pic);
                viewHolder.username = (TextView) convertView.findViewById(R.id.username);
                viewHolder.date = (TextView) convertView.findViewById(R.id.date);
                viewHolder.redLabel = (ImageView) convertView.findViewById(R.id.red_label);
                viewHolder.sex = (ImageView) convertView.findViewById(R.id.sex);
                viewHolder.masterSign = (ImageView) convertView.findViewById(R.id.master_sign);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The placeholder is set before the async load starts, so a recycled row does not keep
            // showing the previous user's avatar while the new one loads.
            if (viewHolder.imageUrl == null || !viewHolder.imageUrl.equals(matchList.get(position).avatar)) {
                viewHolder.pic.setImageBitmap(defaultAvatar);
                setimagedata(matchList.get(position).avatar, viewHolder.pic, true);
            }

            viewHolder.username.setText("" + matchList.get(position).nickname);
            viewHolder.date.setText("" + matchList.get(position).date);
            // Calling equals on the literal means a null isNew shows no spot; only the exact value
            // "1" shows it.
            if ("1".equals(matchList.get(position).isNew)) {
                viewHolder.redLabel.setBackgroundResource(R.drawable.notification_red_spot);
            } else {
                viewHolder.redLabel.setBackgroundResource(0);
            }
            // Saved after the check above, so the next bind of this view compares against this
            // row's avatar URL.
            viewHolder.imageUrl = matchList.get(position).avatar;
            // Only the exact value "女" shows the female icon; any other value, including null,
            // shows the male icon.
            if ("女".equals(matchList.get(position).sex)) {
                viewHolder.sex.setBackgroundResource(R.drawable.user_female_icon);
            } else {
                viewHolder.sex.setBackgroundResource(R.drawable.user_male_icon);
            }

            // The badge is visible only when isMaster is exactly "1"; GONE removes it from the row
            // layout.
            if ("1".equals(matchList.get(position).isMaster)) {
                viewHolder.masterSign.setVisibility(VISIBLE);
            } else {
                viewHolder.masterSign.setVisibility(GONE);
            }

            return convertView;
        }
    }

    /**
     * Binds likeList rows to like_list_items, which has no red spot, so this adapter never touches
     * redLabel.
     */
    class MyLAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return likeList.size();
        }

        @Override
        public Object getItem(int position) {
            return likeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.like_list_items, null);
                viewHolder.pic = (RoundedImageView) convertView.findViewById(R.id.pic);
                viewHolder.username = (TextView) convertView.findViewById(R.id.username);
                viewHolder.sex = (ImageView) convertView.findViewById(R.id.sex);
                viewHolder.date = (TextView) convertView.findViewById(R.id.date);
                viewHolder.masterSign = (ImageView) convertView.findViewById(R.id.master_sign);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Same placeholder-then-load rule as MyAdapter, compared against likeList's avatar
            // URL.
            if (viewHolder.imageUrl == null || !viewHolder.imageUrl.equals(likeList.get(position).avatar)) {
                viewHolder.pic.setImageBitmap(defaultAvatar);
                setimagedata(likeList.get(position).avatar, viewHolder.pic, true);
            }

            viewHolder.username.setText("" + likeList.get(position).nickname);
            viewHolder.imageUrl = likeList.get(position).avatar;
            if ("女".equals(likeList.get(position).sex)) {
                viewHolder.sex.setBackgroundResource(R.drawable.user_female_icon);
            } else {
                viewHolder.sex.setBackgroundResource(R.drawable.user_male_icon);
            }
            viewHolder.date.setText("" + likeList.get(position).date);
            if ("1".equals(likeList.get(position).isMaster)) {
                viewHolder.masterSign.setVisibility(VISIBLE);
            } else {
                viewHolder.masterSign.setVisibility(GONE);
            }

            return convertView;
        }
    }

    /**
     * Handles the back button and the two tab areas; tapping the tab that is already current does
     * nothing.
     */
    class MyListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            mContext.getResources().getDrawable(R.drawable.cupid_deadlines);
            int id = v.getId();
            if (id == R.id.back) {
                // Closing goes through CommunityLayout, which then calls onClose on this page.
                CommunityLayout.instance.closePage(CupidMatchListPage.this);
            } else if (id == R.id.match_btn_area) {
                // Order matters: the slide animation starts, the empty-state text is cleared,
                // visibility and the active flags change, and currentMode is set before
                // resetPaging so that resetPaging re-enables load-more on the new list. No fetch
                // is submitted here.
                if (currentMode != MODE_MATCH) {
                    TongJi.trackEventById(R.integer.遇见_丘比特_配对成功页);
                    switchToMatchTab();
                    defaultText.setText("");
                    defaultIcon.setImageResource(0);
                    matchRefreshLayout.setVisibility(VISIBLE);
                    likeRefreshLayout.setVisibility(GONE);
                    matchActive = true;
                    likeActive = false;
                    currentMode = MODE_MATCH;
                    resetPaging();
                    // The active tab's text uses 0xff96a8d0 and the inactive tab's text uses
                    // 0xff666666.
                    matchBtnText.setTextColor(0xff96a8d0);
                    likeBtnText.setTextColor(0xff666666);
                    matchListView.clearText();
                }
            } else if (id == R.id.like_btn_area) {
                // Mirror of the match branch for the like tab; the like reply is accepted only
                // because likeActive is set here.
                if (currentMode != MODE_LIKE) {
                    TongJi.trackEventById(R.integer.遇见_丘比特页_心过);
                    switchToLikeTab();
                    defaultText.setText("");
                    defaultIcon.setImageResource(0);
                    matchRefreshLayout.setVisibility(GONE);
                    likeRefreshLayout.setVisibility(VISIBLE);
                    matchActive = false;
                    likeActive = true;
                    currentMode = MODE_LIKE;
                    resetPaging();
                    likeBtnText.setTextColor(0xff96a8d0);
                    matchBtnText.setTextColor(0xff666666);
                    likeListView.clearText();
                }
            }
        }
    }

    /**
     * Bitmap, loader, pool and queued callbacks are released first, and mContext is nulled before
     * super.onClose so any callback that still runs returns early.
     */
    @Override
    public void onClose() {
        if (defaultAvatar != null) {
            defaultAvatar.recycle();
        }
        imageLoader.release();
        executor.shutdownNow();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        mContext = null;
        super.onClose();
    }

    /**
     * The like list slides in from the right (from width to 0) while the match list slides out to
     * the left (from 0 to -width), both over 500 ms and without fill-after, so the views end at
     * their layout positions.
     */
    void switchToLikeTab() {
        int width = matchRefreshLayout.getWidth();
        TranslateAnimation show = new TranslateAnimation(width, 0, 0f, 0f);
        show.setDuration(500);
        show.setFillAfter(false);
        likeRefreshLayout.startAnimation(show);
        TranslateAnimation hide = new TranslateAnimation(0f, -width, 0f, 0f);
        hide.setDuration(500);
        hide.setFillAfter(false);
        matchRefreshLayout.startAnimation(hide);
        show.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // Runs about 500 ms after the click handler has cleared the empty-state text and icon,
            // so the like tab's text and icon appear only after the slide ends.
            @Override
            public void onAnimationEnd(Animation animation) {
                defaultText.setText("你还没有心过别人");
                defaultIcon.setImageResource(R.drawable.like_icon);
                likeListView.setLoadTexVISI();
            }
        });
        // The indicator moves from 0 to Utils.getRealPixel(211); fill-after keeps it at that
        // offset after the animation ends.
        TranslateAnimation translateAnimation = new TranslateAnimation(0f, Utils.getRealPixel(211), 0f, 0f);
        translateAnimation.setDuration(500);
        translateAnimation.setFillAfter(true);
        bottomLine.startAnimation(translateAnimation);

    }

    /**
     * Reverse of switchToLikeTab: the like list slides out to the right and the match list slides
     * in from the left, again over 500 ms.
     */
    void switchToMatchTab() {
        int width = matchRefreshLayout.getWidth();
        TranslateAnimation hide = new TranslateAnimation(0f, width, 0f, 0f);
        hide.setDuration(500);
        hide.setFillAfter(false);
        likeRefreshLayout.startAnimation(hide);
        TranslateAnimation show = new TranslateAnimation(-width, 0f, 0f, 0f);
        show.setDuration(500);
        show.setFillAfter(false);
        matchRefreshLayout.startAnimation(show);
        hide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // Hooked to the hide animation; it sets the match tab's empty-state text and icon
            // after the click handler has cleared them.
            @Override
            public void onAnimationEnd(Animation animation) {
                defaultText.setText("你还没有合拍的人");
                defaultIcon.setImageResource(R.drawable.match_icon);
            }
        });
        // The indicator goes from 211 scaled pixels back to 0 and stays there because of
        // fill-after.
        TranslateAnimation translateAnimation = new TranslateAnimation(Utils.getRealPixel(211), 0f, 0f, 0f);
        translateAnimation.setDuration(500);
        translateAnimation.setFillAfter(true);
        bottomLine.startAnimation(translateAnimation);

    }


}
