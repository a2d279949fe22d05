// Stand-in for DragSortListView (com.mobeta.android.dslv.DragSortListView): a ListView whose rows can
// be dragged by their handle (the view with the handle id) to another place. A copy of the row floats
// under the finger (scaled, on the float background colour), the list scrolls near its edges, and on
// release the DropListener gets the row's old and new position; moving the data is the listener's job.
// Init mode 2 starts a drag by a long press on the handle; any other mode by moving from the handle.
package com.mobeta.android.dslv;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class DragSortListView extends ListView {
    public interface DropListener {
        void drop(int from, int to);
    }

    private static final int ON_LONG_PRESS = 2;

    private DropListener dropListener;
    private int dragInitMode;
    private int dragHandleId;
    private int floatBackgroundColor;
    private float floatScale = 1f;
    private float maxScrollSpeed = 1f;

    private final int touchSlop;
    private int candidate = -1;
    private int dragFrom = -1;
    private float downY;
    private float touchY;
    private float grabOffset;
    private Bitmap floatBitmap;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    public DragSortListView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setDragInitMode(int mode) {
        dragInitMode = mode;
    }

    /** The id of the view inside each row that a drag starts from. */
    public void setDragHandleView(int id) {
        dragHandleId = id;
    }

    public void setFloadViewBackgroundColor(int color) {
        floatBackgroundColor = color;
    }

    public void setFloatViewScalRatio(float ratio) {
        floatScale = ratio;
    }

    /** The scroll step near an edge, in tenths of the dragged row's height a move. */
    public void setMaxScrollSpeed(float speed) {
        maxScrollSpeed = speed;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new ItemAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = touchY = ev.getY();
                candidate = handleAt((int) ev.getX(), (int) ev.getY());
                if (candidate != -1 && dragInitMode == ON_LONG_PRESS) {
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                touchY = ev.getY();
                if (candidate != -1 && dragFrom == -1 && Math.abs(touchY - downY) > touchSlop) {
                    if (dragInitMode == ON_LONG_PRESS) {
                        cancelCandidate();
                    } else {
                        startDrag();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancelCandidate();
                break;
        }
        return dragFrom != -1 || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom == -1) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                cancelCandidate();
            }
            return super.onTouchEvent(ev);
        }
        touchY = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int edge = getHeight() / 6;
                int step = (int) (maxScrollSpeed * (floatBitmap == null ? 10 : floatBitmap.getHeight() / 10f));
                if (touchY < edge) {
                    smoothScrollBy(-step, 0);
                } else if (touchY > getHeight() - edge) {
                    smoothScrollBy(step, 0);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                int to = pointToPosition(getWidth() / 2, (int) touchY);
                if (to == INVALID_POSITION) {
                    to = touchY < 0 || getChildCount() == 0 || touchY < getChildAt(0).getTop()
                            ? getFirstVisiblePosition() : getCount() - 1;
                }
                int from = dragFrom;
                stopDrag();
                if (dropListener != null) {
                    dropListener.drop(from, to);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
        }
        return true;
    }

    /** The position of the row whose drag handle is under the point, or -1. */
    private int handleAt(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return -1;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(dragHandleId);
        if (handle == null || !handle.isShown()) {
            return -1;
        }
        Rect r = new Rect();
        handle.getDrawingRect(r);
        offsetDescendantRectToMyCoords(handle, r);
        return r.contains(x, y) ? position : -1;
    }

    private void startDrag() {
        View row = getChildAt(candidate - getFirstVisiblePosition());
        if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
            cancelCandidate();
            return;
        }
        floatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(floatBitmap);
        canvas.drawColor(floatBackgroundColor);
        row.draw(canvas);
        grabOffset = downY - row.getTop();
        dragFrom = candidate;
        candidate = -1;
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        invalidate();
    }

    private void stopDrag() {
        dragFrom = -1;
        floatBitmap = null;
        invalidate();
    }

    private void cancelCandidate() {
        removeCallbacks(longPress);
        candidate = -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatBitmap != null) {
            float top = touchY - grabOffset;
            canvas.save();
            canvas.scale(floatScale, floatScale, floatBitmap.getWidth() / 2f, top + floatBitmap.getHeight() / 2f);
            canvas.drawBitmap(floatBitmap, 0, top, null);
            canvas.restore();
        }
    }

    /** Wraps each of the adapter's views in a DragSortItemView. */
    private static class ItemAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        ItemAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DragSortItemView item = convertView instanceof DragSortItemView
                    ? (DragSortItemView) convertView : new DragSortItemView(parent.getContext());
            View old = item.getChildAt(0);
            View child = adapter.getView(position, old, item);
            if (child != old) {
                item.removeAllViews();
                item.addView(child);
            }
            return item;
        }
    }
}
