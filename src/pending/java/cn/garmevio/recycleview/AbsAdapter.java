/*
 * Base RecyclerView adapter that keeps a list of ItemInfo entries, a single selected position and
 * a scroll-idle flag, and turns item-view gestures into OnItemClickListener calls. Item views
 * carry their adapter position as an Integer tag, and every click handler reads it to find the
 * item. Taps select only while scrolling is idle: handleSelectClick either updates the selection
 * and scrolls the view to config.centerX, or hands over to selectPosition. Insert, remove and
 * reorder keep selectedPosition in step with the list and notify the RecyclerView. A RecyclerView
 * must be attached before any scrolling method runs, and these methods cast its layout manager to
 * LinearLayoutManager.
 */
package cn.garmevio.recycleview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.garmevio.utils.OnAnimationClickListener;

import java.util.ArrayList;

public abstract class AbsAdapter extends RecyclerView.Adapter {
    private static final String TAG = "AbsAdapter";
    /**
     * The adapter owns this list; setItems copies entries into it and getItems returns it
     * directly.
     */
    protected ArrayList<ItemInfo> items = new ArrayList<>();

    protected RecyclerView recyclerView;
    public AbsConfig config;
    /**
     * -1 means nothing is selected.
     */
    protected int selectedPosition = -1;
    /**
     * Set by scrollListener; false from the moment a drag or fling starts until scrolling settles.
     */
    protected boolean scrollIdle = true;
    protected boolean selectOnClick = true;

    protected OnItemClickListener itemClickListener;

    /**
     * recycleView 滑动状态监听
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                scrollIdle = true;
            } else {
                scrollIdle = false;
            }
            super.onScrollStateChanged(recyclerView, newState);
        }
    };

    /**
     * ItemView click callback
     */
    protected OnAnimationClickListener animationClickListener = new OnAnimationClickListener() {
        @Override
        public void onAnimationClick(View view) {
            // Taps that arrive during a scroll are dropped, so a fling does not select an item.
            if (scrollIdle){handleSelectClick(view);}
        }

        @Override
        public void onTouch(View view) {
            // onTouch reports onItemClick and onRelease reports onItemSecondaryClick, neither
            // touching the selection.
            dispatchClick(view);
        }

        @Override
        public void onRelease(View view) {
            dispatchSecondaryClick(view);
        }
    };

    public AbsAdapter(AbsConfig config) {
        this.config = config;
        // The config is initialised once here; clear() calls its onRelease.
        config.onInit();
    }

    /**
     * Set new dataList
     */
    public void setItems(ArrayList<? extends ItemInfo> src) {
        // The list is replaced in place and no notify call is made, so the caller refreshes the
        // RecyclerView.
        items.clear();
        if (src != null) {
            items.addAll(src);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Removing first keeps the listener registered only once when this runs alongside
        // onAttachedToRecyclerView.
        this.recyclerView.removeOnScrollListener(scrollListener);
        this.recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeOnScrollListener(scrollListener);
        this.recyclerView = null;
    }

    protected void scrollToCenter(View view) {
        if (view != null && recyclerView != null) {
            int[] lo = new int[2];
            view.getLocationOnScreen(lo);

            // Moves by the distance from the view's centre to config.centerX, both in screen
            // coordinates: a view at x 300 with width 100 and centerX 540 gives fix = -190.
            float fix = lo[0] + view.getWidth() / 2f - config.centerX;
            recyclerView.smoothScrollBy((int) fix, 0);
        }
    }

    protected void dispatchSecondaryClick(View view) {
        if (view.getTag() != null) {
            // The tag holds the adapter position; views without a tag are ignored.
            int pos = (int) view.getTag();
            if (itemClickListener != null) {
                itemClickListener.onItemSecondaryClick(items.get(pos), pos);
            }
        }
    }

    protected void dispatchClick(View view) {
        if (view.getTag() != null) {
            int pos = (int) view.getTag();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(items.get(pos), pos);
            }
        }
    }

    /**
     * ItemView click 事件， 更新选中 item
     */
    protected void handleSelectClick(View view) {
        if (view.getTag() != null) {
            int toPos = (int) view.getTag();
            if (selectOnClick) {
                // Tapping the already selected item skips the notifies but still re-centres it and
                // fires onItemSelected.
                if (selectedPosition != toPos) {
                    int lastPos = selectedPosition;
                    selectedPosition = toPos;

                    // The old row is redrawn as unselected, then the new one as selected.
                    if (lastPos != -1) {
                        notifyItemChanged(lastPos);
                    }
                    notifyItemChanged(selectedPosition);
                }
                scrollToCenter(view);
                if (itemClickListener != null) {
                    itemClickListener.onItemSelected(items.get(toPos), toPos);
                }
            } else {
                // With selectOnClick false, the tap goes through selectPosition, which scrolls by
                // layout offset and rebinds every row.
                selectPosition(toPos, true, true);
            }
        }
    }

    public void clear() {
        items.clear();
        itemClickListener = null;
        if (config != null) {
            config.onRelease();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Linear search that returns the first match, so items left at DEFAULT_ID all map to the first
     * of them.
     */
    public static <T extends ItemInfo>int indexOfId(ArrayList<T> list, int id){
        if(list != null){
            for (int i = 0,len = list.size(); i < len ; i++) {
                if (list.get(i).itemId == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static <T extends ItemInfo>T findById(ArrayList<T> list, int id){
        int index = indexOfId(list,id);
        return index >= 0 ? list.get(index) : null;
    }

    /**
     * 获取item在当前列表中的position
     */
    public int indexOfItemId(int id) {
        if (items != null) {
            for (int i = 0, len = items.size(); i < len; i++) {
                if (items.get(i).itemId == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    public ItemInfo getItemById(int id) {
        int i = indexOfItemId(id);
        if (i >= 0 && i < items.size()) {
            return items.get(i);
        } else {
            return null;
        }
    }

    public ItemInfo getItemAt(int pos) {
        if (pos >= 0 && pos < items.size()) {
            return items.get(pos);
        } else {
            return null;
        }
    }

    /**
     * 选中指定itemView
     * @param posit  选中item 位置
     * @param scroll 是否需要滚到中心
     * @param listen item 点击回调
     * @return item 位置
     */
    public int selectPosition(int posit, boolean scroll, boolean listen) {
        clearSelection();
        // clearSelection runs first, so an out-of-range posit, including -1 from selectById,
        // leaves nothing selected and returns -1.
        if (items != null && items.size() > posit && posit >= 0) {
            selectedPosition = posit;
            if (scroll) {
                // Offset from the RecyclerView's start at which the item's left edge is placed:
                // centerX 540, paddings of 20 and 20 and itemWidth 100 give 540 - 90 = 450.
                int offset = config.centerX - (config.paddingLeft + config.itemWidth / 2 + config.paddingRight);
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(selectedPosition, offset);
            }
            if (listen) {
                if (itemClickListener != null) {
                    itemClickListener.onItemSelected(items.get(selectedPosition), selectedPosition);
                }
            }
            // The whole list is rebound after the listener runs, so the listener already sees the
            // new selectedPosition.
            notifyDataSetChanged();
            return posit;
        } else {
            return -1;
        }
    }

    public int selectItemPosition(int pos) {
        return selectPosition(pos, true, true);
    }

    public int selectById(int sId, boolean scroll, boolean listen) {
        int index = indexOfId(items,sId);
        return selectPosition(index, scroll, listen);
    }

    public int selectByIdWithDefaults(int sId) {
        return selectById(sId, true, true);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void clearSelection() {
        if (selectedPosition >= 0) {
            int last = selectedPosition;
            selectedPosition = -1;
            notifyItemChanged(last);
        }
    }

    public void scrollToId(int id) {
        int index = indexOfId(items,id);
        scrollToPosition(index);
    }

    public void scrollToPosition(int position){
        // Same offset formula as selectPosition; a -1 from scrollToId is passed straight through.
        int fixed = config.centerX - (config.paddingLeft + config.itemWidth / 2 + config.paddingRight);
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, fixed);
    }

    /**
     * 插入 item
     * @param posit 插入位置
     */
    public void insertItem(int posit, ItemInfo item) {
        if (items == null || item == null)return;

        // Out-of-range positions are clamped: a negative one goes to the front, and one past the
        // end is appended with posit set to the new last index.
        if (posit <= 0) {
            posit = 0;
            items.add(0, item);
            if (selectedPosition >= 0) selectedPosition++;
        } else if (posit < items.size()) {
            items.add(posit, item);
            // The selection moves down when the item lands at or before it: with 3 selected,
            // inserting at 2 makes it 4.
            if (selectedPosition >= posit) selectedPosition++;
        } else {
            items.add(item);
            posit = items.size() - 1;
        }
        notifyItemInserted(posit);
        // Rows from posit to the end are rebound so their position tags match the shifted indices.
        notifyItemRangeChanged(posit, items.size() - posit);
    }

    /**
     * 移除 item
     * @param posit 移除位置
     */
    public int removeItemAt(int posit) {
        if (items != null && items.size() > posit && posit >= 0) {
            // A selection above the removed row moves up by one; removing the selected row clears
            // it. The result is the removed position or -1.
            if (selectedPosition > posit) {
                selectedPosition--;
            } else if (selectedPosition == posit) {
                selectedPosition = -1;
            }
            items.remove(posit);
            notifyItemRemoved(posit);
            notifyItemRangeChanged(posit, items.size() - posit);
        } else {
            posit = -1;
        }
        return posit;
    }

    public int removeItemById(int id) {
        int index = indexOfId(items,id);
        return removeItemAt(index);
    }

    /**
     * 按id 顺序移动item 位置
     */
    public void reorderItems(int[] ids) {
        if (items == null || ids == null || ids.length <= 0) {
            return;
        }
        // src is the same list as items. Matching entries are pulled out in ids order and put back
        // at the front, and the rest keep their order behind them: ids 1,2,3,4 with {3,1} become
        // 3,1,2,4. Unknown ids are skipped.
        ArrayList<ItemInfo> src = items;
        Integer sId = null;
        // The selection is remembered by id and looked up again after the move.
        if (selectedPosition > -1) {
            sId = src.get(selectedPosition).itemId;
        }

        ItemInfo item;
        ArrayList<ItemInfo> tmp = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            int index = indexOfId(src,ids[i]);
            if (index >= 0) {
                item = src.remove(index);
                tmp.add(item);
            }
        }
        src.addAll(0, tmp);
        if (sId != null) {
            selectedPosition = indexOfId(src,sId);
        }
        notifyDataSetChanged();
    }

    public ArrayList<ItemInfo> getItems() {
        return items;
    }

    /**
     * app 内部 item 类型
     */
    public static abstract class ItemInfo {
        public static final int DEFAULT_ID = -16;
        public int itemId = DEFAULT_ID;

    }

    public void onAnimationClickB(int position){
        if(animationClickListener != null){
           animationClickListener.onAnimationPosition(position);
        }
    }

    public void onAnimationFraction(float fraction){
        if(animationClickListener != null){
            animationClickListener.onAnimationFraction(fraction);
        }
    }

    public interface OnItemClickListener {
        /**
         * 选中，点击当前 item，或程序滑动item到中心.
         */
        void onItemSelected(ItemInfo data, int position);

        void onItemClick(ItemInfo data, int position);

        void onItemSecondaryClick(ItemInfo data, int position);
    }
}
