/*
 * Lists the beauty notes for one product in a pull-to-refresh list, pages ten notes at a time from
 * the note API, and plays a matching shared-element animation when the photo viewer returns. The
 * product id and an optional tapped position come from the intent, and the first page is requested
 * after a short delay. A refresh replaces the list, while a load-more appends to it, and one
 * handler serves both. On return from the viewer, onActivityReenter stores the viewer's start and
 * current index in tempBundle. The exit callback built in the constructor uses them once to remap
 * the shared view held by GoodsNoteManager, which is reset whenever exitFinish runs.
 */
package com.elnenor.beautymall.ui.activities.beautyNote;

import android.annotation.TargetApi;
import android.app.SharedElementCallback;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.goods.GoodsNoteAdapter;
import com.elnenor.beautymall.bean.goods.GoodsBeautyNote;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.manager.beautynote.GoodsNoteManager;
import com.elnenor.beautymall.ui.activities.BeautyMallBaseActivity;
import com.elnenor.beautymall.utils.EventTracker;
import com.elnenor.beautymall.utils.statusbar.StatusBarUtil2;
import com.elnenor.beautymall.utils.order.NoteApiClient;
import com.elnenor.beautymall.views.irecyclerview.IRecyclerView;
import com.elnenor.beautymall.views.irecyclerview.IntegrationFooterView;
import com.elnenor.beautymall.views.irecyclerview.LoadMoreListener2;
import com.elnenor.beautymall.views.irecyclerview.RefreshListener;
import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class GoodsNoteActivity extends BeautyMallBaseActivity implements View.OnClickListener,LoadMoreListener2,RefreshListener {

    public static final String TAG = GoodsNoteActivity.class.getSimpleName();

    private TextView titleView;
    private ImageView backButton;
    private IRecyclerView recyclerView;
    private GoodsNoteAdapter adapter;
    private long goodsId;
    private int screenWidth;

    /**
     * clickPosition comes from the intent; isScroll asks the first successful refresh to bring
     * that position into view and is cleared after that one use.
     */
    private int clickPosition;
    private boolean isScroll;

    private IntegrationFooterView footerView;
    /**
     * A 1-based page index sent to the API; each refresh sets it back to 1.
     */
    private int pageNumber = 1;
    //笔记浏览器退出方法
    private Bundle tempBundle;
    /**
     * Created in the constructor, non-null only on Lollipop and later, and registered as the exit
     * callback in onCreate.
     */
    private final SharedElementCallback mCallback;

    public GoodsNoteActivity(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mCallback = new SharedElementCallback() {
                @Override
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                    // tempBundle is filled by onActivityReenter with the viewer's result extras;
                    // null means there is no pending return to map.
                    if (tempBundle != null) {
                        int startPosition = tempBundle.getInt("extra_start_position");
                        int currentPosition = tempBundle.getInt("extra_current_position");
                        // Remaps only when the user swiped to another photo. The view and its name
                        // are looked up at the same index in GoodsNoteManager's shared lists, and
                        // nothing changes if no view is stored there.
                        if (startPosition != currentPosition) {
                            View view = GoodsNoteManager.getInstance().getSharedViews().get(currentPosition);
                            if (view != null) {
                                names.clear();
                                names.add(GoodsNoteManager.getInstance().getSharedImages().get(currentPosition));
                                sharedElements.clear();
                                sharedElements.put(GoodsNoteManager.getInstance().getSharedImages().get(currentPosition), view);
                            }
                        }
                        // Cleared after one use so a later transition does not reuse stale
                        // positions.
                        tempBundle = null;
                    }
                }
            };
        }else {
            mCallback = null;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setupExitSharedElementCallback();
        }
        super.onCreate(savedInstanceState);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setupExitSharedElementCallback() {
        setExitSharedElementCallback(mCallback);
    }

    @Override
    protected void initView() {
        setActivityContentView(R.layout.activity_goods_note);
        titleView = (TextView) findViewById(R.id.txt_mall_toolbar_title);
        backButton = (ImageView)findViewById(R.id.img_mall_toolbar_back);
        readIntentExtras();
        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView = (IRecyclerView) findViewById(R.id.recycle_goods_beauty_note);
        footerView = (IntegrationFooterView) recyclerView.getLoadMoreFooterView();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GoodsNoteAdapter(null,this);
        recyclerView.setIAdapter(adapter);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Without a product id the activity closes through exitFinish, goodsId stays 0, and
        // reading still continues.
        if(intent.hasExtra("goodsIdToNote")){
            goodsId = intent.getLongExtra("goodsIdToNote",0);
        }else {
            //没有 id 关闭activity
            exitFinish();
        }

        if(intent.hasExtra("clickPosition")){
            clickPosition = intent.getIntExtra("clickPosition",0);
            // The presence of the extra, not its value, turns on the one-time scroll, so a
            // clickPosition of 0 still scrolls.
            isScroll = true;
        }
    }

    @Override
    protected void initData() {
        titleView.setText(R.string.bm_string_beauty_note);
        screenWidth = StatusBarUtil2.getStatusBarHeight(this);
        GoodsNoteManager.getInstance().init(this,adapter,500,screenWidth);
        showWaitingDialog();
        // The first page is fetched 400 ms after the waiting dialog appears, with pageNumber
        // forced to 1 so this acts as a refresh.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pageNumber = 1;
                requestNotes(RequsetAction.REFRESH);
            }
        },400);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.img_mall_toolbar_back){
            exitFinish();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Keeps the viewer's start and current index for the exit callback, which reads them and
        // then clears them.
        tempBundle = data.getExtras();

        // Delays the return animation until the list has gone through a pre-draw pass, so the
        // remapped view has a position.
        postponeEnterTransition();

        recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself so it runs only once; returning false skips that
                // frame's draw while the layout is redone and the postponed transition starts.
                recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                recyclerView.requestLayout();
                startPostponedEnterTransition();
                return false;
            }
        });
    }

    @Override
    public void onRefresh() {
        pageNumber = 1;
        requestNotes(RequsetAction.REFRESH);
    }

    @Override
    public void onLoadMore() {
        // The page advances before the request. A load that fails steps it back.
        pageNumber++;
        requestNotes(RequsetAction.LOADMORE);
    }

    private void requestNotes(final RequsetAction action) {
        // A logged-out user sends a null user id; the page size is fixed at 10.
        Long user_id = BeautyUser.userId != null ? Long.parseLong(BeautyUser.userId) : null;
        NoteApiClient.getInstance().requestGoodsBeautyNotesPaged(goodsId, 10, pageNumber, user_id, new NoteApiClient.NoteCallback<GoodsBeautyNote>() {
            @Override
            public void onSuccess(Call<GoodsBeautyNote> call, Response<GoodsBeautyNote> response) {
                removeDialog();
                recyclerView.setRefreshing(false);
                // Success needs both HTTP 200 and a body code of 200; anything else falls to the
                // failure branch.
                if (response.code() == 200 && response.body().getCode() == 200) {
                    showHttpResult(HttpResult.SUCCESSED);
                    GoodsBeautyNote.DataBean data = response.body().getData();
                    List<GoodsBeautyNote.RowsBean> rows = data.getRows();
                    int total = data.getTotal();
                    switch (action) {
                        case LOADMORE:
                            // Non-empty rows are appended and the footer is hidden. An empty page
                            // while the total is non-zero shows the end marker, and null rows or a
                            // total of 0 just hide the footer.
                            if (rows != null && rows.size() > 0) {
                                adapter.appendNotes(rows);
                                footerView.setStatus(IntegrationFooterView.Status.GONE);
                            } else if (rows != null && rows.size() == 0 && total != 0) {
                                footerView.setStatus(IntegrationFooterView.Status.THE_END);
                            } else {
                                footerView.setStatus(IntegrationFooterView.Status.GONE);
                            }
                            break;
                        case REFRESH:
                            // A refresh swaps in page one, so any pages loaded earlier are
                            // dropped.
                            adapter.replaceNotes(rows);
                            footerView.setStatus(IntegrationFooterView.Status.GONE);
                            // Scrolls to the tapped note once, 400 ms after the data arrives. For
                            // example, clickPosition 3 targets item 5: if the last visible item is
                            // 4, smooth scrolling brings item 5 on screen, and otherwise
                            // scrollToPosition centres it.
                            if (isScroll) {
                                isScroll = false;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (recyclerView != null) {
                                            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                            if (layoutManager != null) {
                                                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                                                if (lastVisibleItemPosition < clickPosition + 2) {
                                                    recyclerView.smoothScrollToPosition(clickPosition + 2);
                                                } else {
                                                    scrollToPosition(clickPosition + 2);
                                                }
                                            }
                                        }
                                    }
                                }, 400);
                            } else {
                                // Without a pending scroll, the list restarts at item 0.
                                recyclerView.setStartPosition(0);
                            }
                            break;
                    }

                } else {
                    // The rollback makes the next load-more ask for the same page again.
                    if (action == RequsetAction.LOADMORE) {
                        pageNumber--;
                    }
                    // An empty list shows a full failure state, while a list that already holds
                    // notes gets only a toast and stays on screen.
                    if (adapter.getItemCount() == 0) {
                        showHttpResult(HttpResult.LOADINGFAILED);
                    } else {
                        showHttpResult(HttpResult.LOADINGFAILEDTOAST);
                    }
                }
            }

            @Override
            public void onError(Call<GoodsBeautyNote> call, Throwable t) {
                if (action == RequsetAction.LOADMORE) {
                    pageNumber--;
                }
                recyclerView.setRefreshing(false);
                removeDialog();
                // Same split as the failure branch, but with the no-network states.
                if (adapter.getItemCount() == 0) {
                    showHttpResult(HttpResult.NOINTERNET);
                } else {
                    showHttpResult(HttpResult.NONINTERNETMOVETOAST);
                }
            }
        });
    }

    /**
     * Centres an item that is already laid out. skipItemNumber turns the position into a child
     * index, so i = 5 with first visible 4 gives 5 - 2 = 3. With a 1000 px list and a 200 px child
     * at top 600, the offset is 400 and the list scrolls by 200, which leaves the child's top at
     * 400. If no child sits at that index, nothing moves.
     */
    private void scrollToPosition(int i) {
        if(recyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                int skipItemNumber = i - (firstVisibleItem - 2);
                View view = recyclerView.getChildAt(skipItemNumber);

                if (view != null) {
                    int top = view.getTop();
                    int bottom = view.getBottom();
                    int offset = (recyclerView.getHeight() - (bottom - top)) / 2;
                    recyclerView.smoothScrollBy(0,top - offset);
                }
            }
        }
    }

    @Override
    public void exitFinish() {
        super.exitFinish();
        // Resets the GoodsNoteManager singleton, which initData set up with this activity and
        // adapter, after the base exit.
        GoodsNoteManager.getInstance().reset();
    }

    @Override
    public void onBackPressed() {
        // Back first hides the manager's banner when it is visible, and only a back press with no
        // banner shown leaves through exitFinish.
        if(GoodsNoteManager.getInstance().isBannerVisible()){
            GoodsNoteManager.getInstance().setBannerVisibility(View.GONE);
        }else {
            exitFinish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //美人笔记详情页面-fragment：开始统计
        EventTracker.postPageEvent(BaseEvent.Action.START, "美人笔记", this, BaseEvent.PagerProperty.FRAGMENT);
        //美人笔记详情页面-activity：开始统计
        EventTracker.postPageEvent(BaseEvent.Action.START, "美人笔记", this, BaseEvent.PagerProperty.ACTIVITY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.trackScreenView("P210_B01_M80_P16_L1");
    }

    /**
     * End events are posted in the reverse order of onStart: activity first, then fragment.
     */
    @Override
    protected void onStop() {
        super.onStop();
        //美人笔记详情页面-activity：结束统计
        EventTracker.postPageEvent(BaseEvent.Action.END, "美人笔记", this, BaseEvent.PagerProperty.ACTIVITY);
        //美人笔记详情页面-fragment：结束统计
        EventTracker.postPageEvent(BaseEvent.Action.END, "美人笔记", this, BaseEvent.PagerProperty.FRAGMENT);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Tells the response handler whether to replace or append rows and whether to roll back
     * pageNumber on failure.
     */
    private enum RequsetAction {
        LOADMORE,REFRESH;
    }
}
