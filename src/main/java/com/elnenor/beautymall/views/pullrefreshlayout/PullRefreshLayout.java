package com.elnenor.beautymall.views.pullrefreshlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pull-down-to-refresh container. Its child from the layout file is the target; a header set with
 * setHeaderView sits behind it (or in front) and is placed and moved by ShowGravity. Dragging down
 * while the target is at its top moves the target by half the drag; releasing past the trigger
 * distance (the header's height unless set) holds it there and calls the refresh listener until
 * finishRefresh, otherwise it springs back. Touches are split and fed in by PullTouchHelper.
 */
public class PullRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Told of each pull step and of the refresh states, in order: prepared (the pull passed the
     * trigger), refreshing, complete, reset; canceled when a pull is released short of the trigger.
     */
    public interface PullHeaderCallback {
        void onRefreshPrepared();

        void onPullMove(float yMove);

        void onRefreshing();

        void onRefreshCanceled();

        void onRefreshComplete();

        void onRefreshReset();
    }

    View headerView;
    View footerView;
    View targetView;
    int headerHeight;
    int footerHeight;
    /** How far the target is pulled down, in px. */
    int moveDistance;
    /** Nested scrolling with a parent is not used here, so a parent never consumes a drag. */
    boolean nestedScrollEnabled = false;
    final int[] parentScrollConsumed = new int[2];

    private final PullTouchHelper touchHelper;
    private final ShowGravity showGravity;
    private OnRefreshListener onRefreshListener;
    private boolean headerFront = true;
    private boolean twinkEnable = true;
    private int refreshTriggerDistance = -1;
    private boolean refreshing;
    private boolean prepared;
    private ValueAnimator animator;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchHelper = new PullTouchHelper(this, context);
        showGravity = new ShowGravity(this);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setHeaderView(View header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(generateDefaultLayoutParams());
        }
        addView(header, headerFront ? -1 : 0, generateLayoutParams(header.getLayoutParams()));
    }

    public void setHeaderFront(boolean headerFront) {
        this.headerFront = headerFront;
        if (headerView != null && headerFront) {
            headerView.bringToFront();
        }
    }

    public void setHeaderShowGravity(int gravity) {
        showGravity.headerGravity = gravity;
        requestLayout();
    }

    /**
     * Whether a fling that ends at an edge bounces on past it; this layout has no such bounce, so
     * the flag only records the caller's choice.
     */
    public void setTwinkEnable(boolean twinkEnable) {
        this.twinkEnable = twinkEnable;
    }

    public void setRefreshTriggerDistance(int distance) {
        refreshTriggerDistance = distance;
    }

    public View getTargetView() {
        return targetView;
    }

    public int getMoveDistance() {
        return moveDistance;
    }

    public boolean isPullingDown() {
        return moveDistance > 0;
    }

    /** True while the target springs back or settles at the refresh position. */
    boolean isMoving() {
        return animator != null && animator.isRunning();
    }

    boolean canTargetScrollUp() {
        return targetView != null && targetView.canScrollVertically(-1);
    }

    boolean canTargetScrollDown() {
        return targetView != null && targetView.canScrollVertically(1);
    }

    private int triggerDistance() {
        return refreshTriggerDistance > 0 ? refreshTriggerDistance : headerHeight;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isEnabled() || targetView == null) {
            return super.dispatchTouchEvent(ev);
        }
        return touchHelper.handleTouchEvent(ev);
    }

    /** Hands an event to the children, except the moves of a drag that pulls the target. */
    boolean dispatchSuperTouchEvent(MotionEvent ev) {
        if (moveDistance != 0 && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    void onTouchDown() {
        if (isMoving() && !refreshing) {
            animator.cancel();
        }
    }

    /**
     * offset is one step of the finger, positive upward. A downward step pulls when the target is
     * at its top; an upward step first takes back a pull.
     */
    void dispatchMove(int offset) {
        if (offset < 0 && (moveDistance > 0 || !canTargetScrollUp())) {
            moveTo(moveDistance - offset / 2);
        } else if (offset > 0 && moveDistance > 0) {
            moveTo(Math.max(0, moveDistance - offset));
        }
    }

    void preScroll(int offset, int[] offsets) {
        parentScrollConsumed[0] = 0;
        parentScrollConsumed[1] = 0;
    }

    /** A fling of the target is left to the target itself; see setTwinkEnable. */
    void startFling(int velocityY) {
    }

    void onTouchRelease() {
        if (moveDistance <= 0) {
            return;
        }
        if (refreshing) {
            animateTo(Math.min(moveDistance, triggerDistance()), null);
        } else if (moveDistance >= triggerDistance()) {
            startRefresh();
        } else {
            callback().onRefreshCanceled();
            animateTo(0, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    callback().onRefreshReset();
                }
            });
        }
    }

    /** Pulls the target down to the trigger distance and calls the refresh listener. */
    protected void startRefresh() {
        if (refreshing || targetView == null) {
            return;
        }
        refreshing = true;
        callback().onRefreshing();
        animateTo(triggerDistance(), null);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    public void finishRefresh() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        callback().onRefreshComplete();
        animateTo(0, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                callback().onRefreshReset();
            }
        });
    }

    private void animateTo(int distance, AnimatorListenerAdapter listener) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(moveDistance, distance);
        animator.setDuration(300);
        animator.setInterpolator(new ViscousFluidInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue());
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    private void moveTo(int distance) {
        moveDistance = distance;
        targetView.setTranslationY(distance);
        showGravity.translateHeader(distance);
        if (distance >= triggerDistance() && !prepared && !refreshing) {
            prepared = true;
            callback().onRefreshPrepared();
        } else if (distance < triggerDistance()) {
            prepared = false;
        }
        callback().onPullMove(distance);
    }

    private PullHeaderCallback callback() {
        if (headerView instanceof PullHeaderCallback) {
            return (PullHeaderCallback) headerView;
        }
        return NO_CALLBACK;
    }

    private static final PullHeaderCallback NO_CALLBACK = new PullHeaderCallback() {
        public void onRefreshPrepared() {
        }

        public void onPullMove(float yMove) {
        }

        public void onRefreshing() {
        }

        public void onRefreshCanceled() {
        }

        public void onRefreshComplete() {
        }

        public void onRefreshReset() {
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != headerView && getChildAt(i) != footerView) {
                targetView = getChildAt(i);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == targetView) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight()
                                - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom()
                                - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY));
            } else {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }
        headerHeight = headerView == null ? 0 : headerView.getMeasuredHeight();
        footerHeight = footerView == null ? 0 : footerView.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (targetView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) targetView.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            int top = getPaddingTop() + lp.topMargin;
            targetView.layout(left, top, left + targetView.getMeasuredWidth(), top + targetView.getMeasuredHeight());
        }
        showGravity.layoutChildren(0, 0, r - l, b - t);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
