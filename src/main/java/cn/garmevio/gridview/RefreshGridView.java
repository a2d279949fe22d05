/*
 * Pull-to-refresh layout whose content is a two-column AnimGridView sized from the screen width.
 * initContentView builds and styles the grid. The edge checks isAtTop, isAtBottom and
 * getLastItemBottom are computed from the grid's laid-out children and their positions on screen.
 * Scroll-state changes are routed back to this class and only logged.
 */
package cn.garmevio.gridview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

import cn.garmevio.jane.util.Utils;

public class RefreshGridView extends RefreshAdaterView<AnimGridView> {

    public RefreshGridView(Context context) {
        this(context, null);
    }

    public RefreshGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean refreshable = true;
    private int horizontalPadding = 18;
    private int gridSpacing = 702;
    private int columnWidth = 333;

    @Override
    protected void initContentView(Context context) {
        horizontalPadding = Utils.scale(18);
        // Two columns of 333 plus 18 of padding on each side add up to exactly 702, so the spacing
        // is whatever screen width remains, and it is used both across and down.
        gridSpacing = (Utils.getScreenWidth() - Utils.scale(702));
        columnWidth = Utils.scale(333);
        contentView = new AnimGridView(context);
        contentView.setHorizontalSpacing(gridSpacing);
        contentView.setVerticalSpacing(gridSpacing);
        contentView.setColumnWidth(columnWidth);
        contentView.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
        contentView.setCacheColorHint(0);
        contentView.setVerticalScrollBarEnabled(false);
        contentView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        contentView.setClipToPadding(true);
        contentView.setVerticalFadingEdgeEnabled(false);//去除上下滚动阴影
        contentView.setVerticalScrollBarEnabled(false);
        contentView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        contentView.setGravity(Gravity.TOP);
        // Scroll callbacks come back to this layout, where onScrollStateChanged only logs them.
        contentView.setOnScrollListener(this);
        contentView.setDescendantFocusability(GridView.FOCUS_BEFORE_DESCENDANTS);
    }

    @Override
    public void setAdapter2(ListAdapter adapter) { // 给GridView设置adpater
        contentView.setAdapter(adapter);
    }

    @Override
    protected boolean isAtTop() {
        boolean isPull = true;
        if(contentView.getChildAt(0) != null) {
            isPull = contentView.getChildAt(0).getTop() < 0 ? false : true;
        }
        // True only when item 0 is first visible, its top is not above the grid's top edge, and
        // the layout is scrolled no further than the header height; with no children, the child
        // check passes.
        return (contentView.getFirstVisiblePosition() == 0 && getScrollY() <= headerView.getMeasuredHeight() && isPull);
    }

    @Override
    protected boolean isAtBottom() {
        // With an empty adapter, both the last visible position and count - 1 are -1, but
        // getChildAt(-1) returns null, so the result is false. Otherwise, true only when the last
        // item's bottom on screen is within the screen height.
        if (contentView != null && contentView.getAdapter() != null
                && contentView.getLastVisiblePosition() == (contentView.getAdapter().getCount() - 1)  // 到达最后一个posotion
                && contentView.getChildAt(contentView.getLastVisiblePosition() - contentView.getFirstVisiblePosition()) != null) {
            View lastItemView = contentView.getChildAt(contentView.getLastVisiblePosition() - contentView.getFirstVisiblePosition());
            int[] location = new int[2];
            lastItemView.getLocationOnScreen(location);
            if (location[1] + lastItemView.getHeight() <= Utils.getScreenHeight()) {
                Log.i("clica", "已到底部" + lastItemView.getHeight());
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the inner grid without scrolling it.
     */
    public AnimGridView scrollToFooter() {
        return contentView;
    }

    /**获取最后一项的底部在屏幕上的Y坐标*/
    @Override
    protected int getLastItemBottom(){
        // Stays 0 unless the last adapter item is laid out, so the result is 0 whenever the end of
        // the grid is off screen.
        int lastItemBottom = 0;
        if (contentView != null && contentView.getAdapter() != null
                && contentView.getLastVisiblePosition() == (contentView.getAdapter().getCount() - 1)  // 到达最后一个posotion
                && contentView.getChildAt(contentView.getLastVisiblePosition() - contentView.getFirstVisiblePosition()) != null  ){
            View lastItemView = contentView.getChildAt(contentView.getLastVisiblePosition() - contentView.getFirstVisiblePosition());
            int[] location = new int[2];
            lastItemView.getLocationOnScreen(location);
            int lastItemY = location[1]; // 最后一个Item在屏幕上的Y轴坐标
            lastItemBottom = lastItemY+lastItemView.getHeight();
        }
        return lastItemBottom;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        Log.i("scrolly","onScroll()-- mScroller.getCurrY()---> "+scroller.getCurrY());
        // Only the idle state adds the grid's own scroll offset to the log.
        if (i == SCROLL_STATE_IDLE) {
            Log.i("scrolly","onScroll()--scrolledY---> "+absListView.getScrollY());
        }
    }
}
