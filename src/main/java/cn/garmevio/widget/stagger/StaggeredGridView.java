package cn.garmevio.widget.stagger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Field;

/**
 * The template grids: the served staggered grid, also built in code with a column count and the
 * margin between items. The served grid's touch handling has no long press; a finger held on an
 * item makes it here, as AbsListView's does.
 */
public class StaggeredGridView extends com.etsy.android.grid.StaggeredGridView {

    private int mDownX;
    private int mDownY;
    private boolean mLongPressed;

    /** The item under the finger, long-clicked as the grid's own tap clicks it (a child index, then its position). */
    private final Runnable mCheckForLongPress = new Runnable() {
        @Override
        public void run() {
            int index = pointToPosition(mDownX, mDownY);
            View child = index < 0 ? null : getChildAt(index);
            OnItemLongClickListener listener = getOnItemLongClickListener();
            if (child != null && listener != null) {
                int position = getFirstVisiblePosition() + index;
                mLongPressed = listener.onItemLongClick(StaggeredGridView.this, child, position, getAdapter().getItemId(position));
                if (mLongPressed) {
                    performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                }
            }
        }
    };

    public StaggeredGridView(Context context) {
        super(context);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaggeredGridView(Context context, int columnCount, int itemMargin) {
        super(context);
        // The grid reads its column counts and item margin only from layout attributes, and works the
        // columns out at its first measure (setColumnCount would do it now, at 0 px); set the same fields.
        try {
            for (String name : new String[]{"mColumnCountPortrait", "mColumnCountLandscape", "mItemMargin"}) {
                Field field = com.etsy.android.grid.StaggeredGridView.class.getDeclaredField(name);
                field.setAccessible(true);
                field.setInt(this, name.equals("mItemMargin") ? itemMargin : columnCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLongPressed = false;
                mDownX = (int) event.getX();
                mDownY = (int) event.getY();
                removeCallbacks(mCheckForLongPress);
                postDelayed(mCheckForLongPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                // the grid scrolls, and leaves its tap, only on a move up or down past the slop
                if (Math.abs(event.getY() - mDownY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    removeCallbacks(mCheckForLongPress);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mCheckForLongPress);
                if (mLongPressed) {
                    // the finger lifts after a long press: the grid hears a cancel, so no item click follows
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    boolean handled = super.onTouchEvent(cancel);
                    cancel.recycle();
                    return handled;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /** Lays the items out again, as after the page it sits in was shown. */
    public void refresh() {
        requestLayout();
        invalidate();
    }
}
