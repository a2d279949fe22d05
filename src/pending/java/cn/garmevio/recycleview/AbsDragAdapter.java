/*
 * Extends the selection adapter with drag reordering and drag removal started from a long press.
 * dragClickListener routes taps like the base listener and turns a long press into
 * onDragViewClick, which starts a drag through DragRecycleView only for items flagged dragging.
 * onItemMove, onItemRemove and onDragFinished update the list, selectedPosition and the views'
 * position tags, and report to OnDragCallBack. Entries in items must be AbsDragAdapter.ItemInfo,
 * because these callbacks cast to it.
 */
package cn.garmevio.recycleview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class AbsDragAdapter extends AbsAdapter implements IItemTouchHelperAdapter {

    protected boolean dragEnabled = false;
    protected OnDragCallBack dragCallBack;

    public AbsDragAdapter(AbsConfig config) {
        super(config);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Every bind sets the row visible again; subclasses that call super get this before
        // binding their own data.
        holder.itemView.setVisibility(View.VISIBLE);
    }

    protected OnDragClickListener dragClickListener = new OnDragClickListener() {
        @Override
        protected void onLongPress(View v) {
            onDragViewClick(v);
        }

        @Override
        public void onAnimationClick(View v) {
            if (scrollIdle){handleSelectClick(v);}
        }

        @Override
        public void onTouch(View v) {
            dispatchClick(v);
        }

        @Override
        public void onRelease(View v) {
            dispatchSecondaryClick(v);
        }


    };

    protected void onDragViewClick(View view){
        if(view.getTag() != null){
            int idx = (int)view.getTag();
            // onDragCancel is reported on every long press on a tagged view, before deciding
            // whether a drag starts.
            if(dragCallBack != null){dragCallBack.onDragCancel(((ItemInfo)items.get(idx)),idx);}
            // A drag starts only when the item's dragging flag is set and the RecyclerView is a
            // DragRecycleView; otherwise the listener's drag state is cancelled.
            if(((ItemInfo)items.get(idx)).dragging && recyclerView instanceof DragRecycleView){
                startDrag(recyclerView.getChildViewHolder(view));
            }else {dragClickListener.cancelDrag();}
        }else {dragClickListener.cancelDrag();}
    }

    @Override
    public void startDrag(RecyclerView.ViewHolder v) {
        int pos = v.getAdapterPosition();
        if(dragCallBack != null){dragCallBack.onDragStart((ItemInfo) items.get(pos),pos);}
        ((DragRecycleView)recyclerView).startDrag(v);
    }

    @Override
    public boolean onItemMove(RecyclerView.ViewHolder fromHolder, RecyclerView.ViewHolder toHolder) {
        int fromPosition = fromHolder.getAdapterPosition();
        int toPosition = toHolder.getAdapterPosition();

        // Position tags must follow the move because clicks read them: adjacent rows just swap
        // tags, while longer jumps shift the rows in between first.
        if(Math.abs(fromPosition - toPosition) <= 1){
            fromHolder.itemView.setTag(toPosition);
            toHolder.itemView.setTag(fromPosition);
        }else {
            updateViewTags(fromPosition,toPosition);
            fromHolder.itemView.setTag(toPosition);
        }

        // Reported before the list changes, so items.get(fromPosition) is still the moved item.
        if(dragCallBack != null){dragCallBack.onItemMoved((ItemInfo)items.get(fromPosition),fromPosition,toPosition);}

        AbsAdapter.ItemInfo tmp = items.remove(fromPosition);
        items.add(toPosition,tmp);
        // The selection follows the moved item, or shifts by one when it lies in the range passed
        // over: moving 1 to 4 turns selected 3 into 2, and moving 5 to 2 turns 3 into 4.
        if(selectedPosition == fromPosition){
            selectedPosition = toPosition;
        }else if(selectedPosition > fromPosition && selectedPosition <= toPosition){
            selectedPosition --;
        }else if(selectedPosition < fromPosition && selectedPosition >= toPosition){
            selectedPosition ++;
        }

        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    private void updateViewTags(int fromPosition, int toPosition) {
        int beginIndex = -1;
        int endIndex = -1;
        LinearLayoutManager layoutManager = ((LinearLayoutManager)recyclerView.getLayoutManager());
        //下滑 fromPositon < toPos
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            // Finds the child indices that hold the target and source tags, taking children to be
            // in position order.
            int childPosition = ((int)layoutManager.getChildAt(i).getTag());
            if(childPosition == toPosition){
                endIndex = i;
            }else if(childPosition == fromPosition){
                beginIndex = i;
            }
        }
        // When the source row is not attached, the walk starts at the edge it left from: the last
        // child when moving up, the first when moving down.
        if(beginIndex == -1){
            beginIndex = fromPosition >= toPosition ? layoutManager.getChildCount() - 1 : 0;
        }
        // Moving down, the rows after the source up to the target drop by one: with tags 0 to 5
        // and a move from 1 to 4, rows 2, 3 and 4 become 1, 2 and 3, then onItemMove tags the
        // dragged row 4.
        if(fromPosition < toPosition){
            for (int i = beginIndex + 1; i <= endIndex ; i++) {
                View child = layoutManager.getChildAt(i);
                int v = ((int)child.getTag());
                child.setTag(v - 1);
            }
        }else {
            //下标变化为增大
            for (int i = endIndex; i < beginIndex; i++) {
                // Moving up, the rows from the target up to just before the source gain one.
                View child = layoutManager.getChildAt(i);
                int v = ((int)child.getTag());
                child.setTag(v + 1);
            }
        }
    }

    @Override
    public void onItemRemove(RecyclerView.ViewHolder v) {
        int pos = v.getAdapterPosition();
        if(pos >= 0 && pos < items.size() && dragCallBack != null){
            // onDragClick is reported while the item is still in the list; removeItemAt then
            // adjusts the selection and notifies.
            dragCallBack.onDragClick((ItemInfo) items.get(pos),pos);
        }
        removeItemAt(pos);
    }

    @Override
    public void onDragFinished(RecyclerView.ViewHolder v) {
        int pos = v.getAdapterPosition();
        if(dragCallBack != null && pos >= 0 && pos < items.size()){dragCallBack.onDragEnd((ItemInfo)items.get(pos),pos);}
    }

    public void setDragCallBack(OnDragCallBack callBack){
        this.dragCallBack = callBack;
    }

    public void setDragEnabled(boolean enable){
        this.dragEnabled = enable;
        // The enable state is also passed to dragClickListener.
        dragClickListener.setDragEnabled(enable);
    }

    public boolean isDragEnabled(){
        return dragEnabled;
    }

    public static abstract class ItemInfo extends AbsAdapter.ItemInfo {
        public boolean dragging = false;
    }

    public interface OnDragCallBack{
        void onDragCancel(ItemInfo view, int position);

        void onDragStart(ItemInfo view, int position);

        void onItemMoved(ItemInfo view,int fromPosition,int toPosition);

        void onDragEnd(ItemInfo view,int position);

        void onDragClick(ItemInfo view, int position);
    }
}
