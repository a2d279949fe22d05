package com.elnenor.beautymall.views.irecyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A RecyclerView with pull-to-refresh (a RefreshHeadView above the list), header views and a
 * load-more footer (an IntegrationFooterView). The adapter goes in through setIAdapter, which wraps
 * it in a WrapperAdapter (header, top views, items, footer, bottom).
 */
public class IRecyclerView extends RecyclerView {

    private final RefreshHeaderLayout headerContainer;
    private final RefreshHeadView refreshHeader;
    private final LinearLayout topViews;
    private final LinearLayout footerContainer;
    private final FrameLayout bottomView;
    private final IntegrationFooterView loadMoreFooter;

    private RefreshListener refreshListener;
    private LoadMoreListener2 loadMoreListener;
    private boolean refreshing;
    private boolean loadMoreEnabled = true;
    private int headerHeight;
    private float lastY = -1;
    private ValueAnimator animator;

    public IRecyclerView(Context context) {
        this(context, null);
    }

    public IRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        headerContainer = new RefreshHeaderLayout(context);
        headerContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        refreshHeader = new RefreshHeadView(context);
        headerContainer.addView(refreshHeader);
        topViews = new LinearLayout(context);
        topViews.setOrientation(LinearLayout.VERTICAL);
        topViews.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerContainer = new LinearLayout(context);
        footerContainer.setOrientation(LinearLayout.VERTICAL);
        footerContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadMoreFooter = new IntegrationFooterView(context);
        footerContainer.addView(loadMoreFooter);
        bottomView = new FrameLayout(context);
        bottomView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    checkLoadMore();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // a list whose rows all fit never scrolls: a drag on it asks for more too
                if (newState == SCROLL_STATE_DRAGGING) {
                    checkLoadMore();
                }
            }
        });
    }

    public void setIAdapter(Adapter adapter) {
        setAdapter(new WrapperAdapter(adapter, headerContainer, topViews, footerContainer, bottomView));
    }

    public void setOnRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(LoadMoreListener2 listener) {
        loadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        footerContainer.setVisibility(enabled ? VISIBLE : GONE);
    }

    public View getLoadMoreFooterView() {
        return loadMoreFooter;
    }

    public void addHeaderView(View view) {
        topViews.addView(view);
    }

    public void setStartPosition(int position) {
        scrollToPosition(position);
    }

    /**
     * true shows the header and calls the refresh listener; false folds the header away.
     */
    public void setRefreshing(boolean refresh) {
        if (refresh == refreshing) {
            return;
        }
        refreshing = refresh;
        if (refresh) {
            animateHeaderTo(headerHeight());
            refreshHeader.onRefreshBegin();
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        } else {
            refreshHeader.onRefreshComplete();
            animateHeaderTo(0);
        }
    }

    private int headerHeight() {
        if (headerHeight == 0) {
            refreshHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            headerHeight = Math.max(refreshHeader.getMeasuredHeight(), (int) (60 * getResources().getDisplayMetrics().density));
        }
        return headerHeight;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
        lp.height = Math.max(0, height);
        headerContainer.setLayoutParams(lp);
    }

    private void animateHeaderTo(int target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(headerContainer.getLayoutParams().height, target);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private boolean atTop() {
        return !canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (refreshListener == null || refreshing) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY < 0) {
                    lastY = e.getRawY();
                }
                float dy = (e.getRawY() - lastY) / 2;
                lastY = e.getRawY();
                int current = headerContainer.getLayoutParams().height;
                if (atTop() && (dy > 0 || current > 0)) {
                    setHeaderHeight((int) (current + dy));
                    refreshHeader.onMove(false, (int) (current + dy), headerHeight());
                    if (current + dy > 0) {
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                int pulled = headerContainer.getLayoutParams().height;
                if (pulled > 0) {
                    refreshHeader.onRelease();
                    if (pulled >= headerHeight()) {
                        setRefreshing(true);
                    } else {
                        animateHeaderTo(0);
                        refreshHeader.onReset();
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }

    private void checkLoadMore() {
        if (!loadMoreEnabled || refreshing || loadMoreListener == null || getAdapter() == null) {
            return;
        }
        LayoutManager manager = getLayoutManager();
        int last = -1;
        if (manager instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null);
            for (int p : positions) {
                last = Math.max(last, p);
            }
        }
        // the last data row: the footer (no height while it shows nothing) and the bottom row follow it
        if (last >= getAdapter().getItemCount() - 3) {
            loadMoreListener.onLoadMore();
        }
    }
}
