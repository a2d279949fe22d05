package cn.garmevio.jane.pagepuzzle.video.cutphoto;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.garmevio.jane.util.Utils;

/**
 * A list whose items are reordered by a long press and a drag. The list reports the drag's start
 * and end (from and to positions); the owner moves the data. The callback decides which items may
 * be picked up and dropped on.
 */
public class DragListView extends FrameLayout {

    public interface DragListListener {
        void onItemDragStarted(int position);

        void onItemDragging(int position, float x, float y);

        void onItemDragEnded(int fromPosition, int toPosition);
    }

    public interface DragListCallback {
        boolean canDragItemAtPosition(int position);

        boolean canDropItemAtPosition(int position);
    }

    private final RecyclerView recyclerView;
    private DragListListener dragListListener;
    private DragListCallback dragListCallback;
    private DragItem dragItem;
    private boolean canDragHorizontally;
    private int fromPosition = -1;
    private int toPosition = -1;

    public DragListView(Context context) {
        super(context);
        recyclerView = new RecyclerView(context);
        // The list is the 184-unit row that the cut page keeps above its 206-unit bottom bar; the rest
        // of this view, as large as the page, only holds the dragged item and lets touches through.
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dp(184), Gravity.BOTTOM);
        lp.bottomMargin = Utils.dp(206);
        addView(recyclerView, lp);
        new ItemTouchHelper(new DragCallback()).attachToRecyclerView(recyclerView);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter, boolean hasFixedItemSize) {
        recyclerView.setHasFixedSize(hasFixedItemSize);
        recyclerView.setAdapter(adapter);
    }

    public void setCanDragHorizontally(boolean canDragHorizontally) {
        this.canDragHorizontally = canDragHorizontally;
    }

    public void setCustomDragItem(DragItem dragItem) {
        this.dragItem = dragItem;
    }

    public void setDragListListener(DragListListener dragListListener) {
        this.dragListListener = dragListListener;
    }

    public void setDragListCallback(DragListCallback dragListCallback) {
        this.dragListCallback = dragListCallback;
    }

    private class DragCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView rv, RecyclerView.ViewHolder holder) {
            int position = holder.getAdapterPosition();
            if (dragListCallback != null && !dragListCallback.canDragItemAtPosition(position)) {
                return 0;
            }
            int flags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            if (canDragHorizontally) {
                flags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            }
            return makeMovementFlags(flags, 0);
        }

        @Override
        public boolean canDropOver(RecyclerView rv, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            return dragListCallback == null || dragListCallback.canDropItemAtPosition(target.getAdapterPosition());
        }

        /**
         * Only the rows shown move while dragging; the data moves once, when the drag ends.
         */
        @Override
        public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
            int from = holder.getAdapterPosition();
            toPosition = target.getAdapterPosition();
            rv.getAdapter().notifyItemMoved(from, toPosition);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
            super.onSelectedChanged(holder, actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && holder != null) {
                fromPosition = holder.getAdapterPosition();
                toPosition = fromPosition;
                if (dragItem != null) {
                    View view = dragItem.getDragItemView();
                    dragItem.onBindDragView(holder.itemView);
                    if (view.getParent() == null) {
                        addView(view, new LayoutParams(holder.itemView.getWidth(), holder.itemView.getHeight()));
                    }
                    holder.itemView.setAlpha(0f);
                }
                if (dragListListener != null) {
                    dragListListener.onItemDragStarted(fromPosition);
                }
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView rv, RecyclerView.ViewHolder holder, float dX, float dY, int actionState, boolean active) {
            super.onChildDraw(c, rv, holder, dX, dY, actionState, active);
            if (active && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                float x = rv.getLeft() + holder.itemView.getLeft() + dX;
                float y = rv.getTop() + holder.itemView.getTop() + dY;
                if (dragItem != null) {
                    dragItem.getDragItemView().setX(x);
                    dragItem.getDragItemView().setY(y);
                }
                if (dragListListener != null) {
                    dragListListener.onItemDragging(holder.getAdapterPosition(), x, y);
                }
            }
        }

        @Override
        public void clearView(RecyclerView rv, RecyclerView.ViewHolder holder) {
            super.clearView(rv, holder);
            holder.itemView.setAlpha(1f);
            if (dragItem != null && dragItem.getDragItemView().getParent() == DragListView.this) {
                removeView(dragItem.getDragItemView());
            }
            if (fromPosition != -1) {
                int from = fromPosition;
                fromPosition = -1;
                if (dragListListener != null) {
                    dragListListener.onItemDragEnded(from, toPosition);
                }
            }
        }
    }
}
