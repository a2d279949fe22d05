/*
 * Horizontal RecyclerView whose AbsDragAdapter items can be dragged with ItemTouchHelper, and
 * which tells a listener whether the finger is over, or was lifted over, a rectangle that listener
 * supplies. startDrag records the dragged view and hands the holder to the helper. onTouchEvent
 * follows the finger, toggles hover on entering or leaving the rectangle, and sets dropInside on
 * lift. DragCallBack.clearView then ends the drag, passing dropInside on. dragView is the shared
 * state: it is set only in startDrag and cleared in clearView, and while it is null
 * getMovementFlags returns 0, so no drag can begin.
 */
package cn.garmevio.recycleview;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

public class DragRecycleView extends RecyclerView {

    private static final String TAG = "DragRecycleView";

    protected AbsDragAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Last raw finger position from MOVE or UP, so getDragBounds must return screen coordinates
     * for the containment tests to match.
     */
    protected int rawX;
    protected int rawY;
    /**
     * Set on an UP inside the bounds; cleared on the next DOWN or in clearView after it has been
     * reported.
     */
    private boolean dropInside;
    /**
     * Last value sent to setHovering, so the listener hears only changes.
     */
    private boolean hovering;
    /**
     * View shown as dragged; for a BaseItemContainer item it is its group rather than the item
     * view.
     */
    private View dragView;
    private IDragCallBack dragCallBack;

    public DragRecycleView(@NonNull Context context, AbsDragAdapter adapter) {
        super(context);
        this.adapter = adapter;
        init();
    }

    private void init() {
        // Reads the adapter's config, so the constructor must assign adapter before calling init.
        AbsConfig config = adapter.config;
        setPadding(config.paddingLeft, config.offsetSpacing, config.paddingRight, config.offsetEnd);
        setClipChildren(false);
        setClipToPadding(false);
        addItemDecoration(new ListItemDecoration(config.centerX, 1));
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        setAdapter(adapter);
        adapter.attachRecyclerView(this);
        itemTouchHelper = new ItemTouchHelper(createCallback());
        itemTouchHelper.attachToRecyclerView(this);
    }

    protected DragCallBack createCallback() {
        return new DragCallBack();
    }

    protected void startDrag(ViewHolder holder) {
        dragView = holder.itemView;
        if (holder.itemView instanceof BaseItemContainer) {
            dragView = ((BaseItemContainer) holder.itemView).group;
        }
        if (dragCallBack != null) {
            dragCallBack.onDragStart(dragView);
        }
        // Must follow the dragView assignment: getMovementFlags returns 0 while dragView is null,
        // and ItemTouchHelper refuses to drag a holder without drag flags.
        itemTouchHelper.startDrag(holder);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // State is updated before super.onTouchEvent, where ItemTouchHelper handles the event, so
        // the helper already sees dropInside when the drag settles.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dropInside = false;
                hovering = false;
                if (dragCallBack != null && dragView != null) {
                    dragCallBack.setHovering(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                rawX = (int) e.getRawX();
                rawY = (int) e.getRawY();
                if (dragCallBack != null && dragView != null) {
                    dragCallBack.onDragMove(dragView);
                    // Bounds (0,0,100,100): a move to (50,50) sends setHovering(true) once; a
                    // later move to (150,50) sends setHovering(false) once.
                    if (dragCallBack.getDragBounds().contains(rawX, rawY)) {
                        if (!hovering) {
                            hovering = true;
                            dragCallBack.setHovering(true);
                        }
                    } else {
                        if (hovering) {
                            hovering = false;
                            dragCallBack.setHovering(false);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                rawX = (int) e.getRawX();
                rawY = (int) e.getRawY();
                if (dragCallBack != null && dragView != null) {
                    Rect dragBounds = dragCallBack.getDragBounds();
                    if (dragBounds.contains(rawX, rawY)) {
                        dropInside = true;
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    public void setDragCallBack(IDragCallBack dragCallBack) {
        this.dragCallBack = dragCallBack;
    }

    class DragCallBack extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
            int position = viewHolder.getAdapterPosition();
            boolean b = dragView != null && ((AbsDragAdapter.ItemInfo) adapter.getItems().get(position)).dragging;
            // Drag in all four directions; swipe is 0, so onSwiped is never reached.
            return b ? makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) : 0;
        }

        @Override
        public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
            // Zero duration makes an item dropped inside the bounds skip the animation back to its
            // slot.
            return dropInside ? 0 : super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, ViewHolder viewHolder, ViewHolder target) {
            return adapter.onItemMove(viewHolder, target);
        }

        @Override
        public void onSwiped(ViewHolder viewHolder, int direction) {

        }

        @Override
        public void clearView(RecyclerView recyclerView, ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Guard so the end callbacks run once per drag, since dragView is nulled below.
            if (dragView != null) {
                if (dragCallBack != null) {
                    dragCallBack.setHovering(false);
                    // The listener is told the result before dropInside is reset below.
                    dragCallBack.onDragEnd(dragView, dropInside);
                }
                adapter.onItemClear(viewHolder);
                if (dropInside) {
                    dropInside = false;
                    adapter.onDragEnd(viewHolder);
                }
                dragView = null;
            }
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Long press still starts a drag only while dragView is set, because of
            // getMovementFlags.
            return adapter.dragEnabled;
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, ViewHolder current, ViewHolder target) {
            int position = target.getAdapterPosition();
            // An item can be dropped over a target only when that target's ItemInfo has dragging
            // set.
            return ((AbsDragAdapter.ItemInfo) adapter.getItems().get(position)).dragging && super.canDropOver(recyclerView, current, target);
        }
    }

    public interface IDragCallBack {
        void onDragStart(View view);

        void onDragMove(View view);

        void onDragEnd(View view, boolean inside);

        void setHovering(boolean hovering);

        Rect getDragBounds();
    }
}
