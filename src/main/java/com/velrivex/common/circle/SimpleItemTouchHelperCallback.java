/*
 * Drives RecyclerView drag and swipe through ItemTouchHelper. Movement flags depend on whether the
 * layout is a grid, and completed moves and swipes are forwarded to an ItemTouchHelperAdapter.
 * View holders that implement ItemTouchHelperViewHolder are told when they are picked up and
 * released. Long-press drag and touch swipe are both turned off, so a drag starts only when code
 * calls ItemTouchHelper.startDrag.
 */
package com.velrivex.common.circle;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 用于掌握RecyclerView的拖拽及滑动的事件的回调类
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    @Override
    public boolean isLongPressDragEnabled() {
        // With false, a long press never starts a drag; code must start one explicitly.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // With false, a swipe never starts from touch, even where getMovementFlags reports swipe
        // directions.
        return false;
    }

    public ItemTouchHelperAdapter adapter;

    public static final float ALPHA_FULL = 1.0f;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    // 配置拖拽与滑动的时候的行为动作
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Grids may drag in all four directions with no swipe; other layouts drag only vertically
        // and swipe toward start or end.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Items of different view types never swap, and false leaves the dragged item in place.
        // The adapter's boolean result is not used, so true is returned after any same-type move.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // On release the state is IDLE and the holder may be null, so only active drag or swipe
        // states notify the holder.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Restores the alpha that onChildDraw lowers while swiping.
        viewHolder.itemView.setAlpha(ALPHA_FULL);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Alpha falls linearly with distance: with a 400px item and dX of -100, alpha is 1 -
            // 100/400 = 0.75, reaching 0 at the full width.
            float alpha = ALPHA_FULL - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    public interface ItemTouchHelperAdapter {

        /**
         * 按照自己现有的逻辑动态的交换元素在列表中的位置
         */
        boolean onItemMove(int fromPosition, int toPosition);

        /**
         * 滑选某条记录后
         */
        void onItemDismiss(int position);
    }

    // RecyclerView选中选中以及选中后回复至原状态的view的ViewHolder
    public interface ItemTouchHelperViewHolder {

        /**
         * 选中某个item时回调，实现选中时的样式配置
         */
        void onItemSelected();

        /**
         * 放开某个item时回调，实现放开后的样式配置
         */
        void onItemClear();
    }

    public interface OnStartDragListener {
        /**
         * 当开始拖拽的时候回调
         */
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }
}
