/*
 * FrameLayout that builds a DragRecycleView for an adapter and acts as its drag listener. It
 * enlarges the dragged view on start. On end it either hides it at once (dropped inside) or shows
 * it and animates it back to normal size. The recycler is not added here; subclasses get it in
 * onRecyclerViewReady and must also supply setHovering and getDragBounds.
 */
package cn.garmevio.recycleview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import cn.garmevio.tianutils.ShareData;

public abstract class DragRecycleViewContainer extends FrameLayout implements DragRecycleView.IDragCallBack {

    protected DragRecycleView recycleView;
    /**
     * Scale while dragging; 1.07 is 7% larger. A change applies from the next drag start.
     */
    private float dragScale = 1.07f;
    /**
     * Length in milliseconds of the scale-back animation after a drop outside.
     */
    protected int duration = 80;
    protected AbsDragAdapter adapter;

    public DragRecycleViewContainer(@NonNull Context context, AbsDragAdapter adapter) {
        super(context);
        this.adapter = adapter;
        init();
    }

    private void init() {
        setClipChildren(false);

        recycleView = new DragRecycleView(getContext(), adapter);
        recycleView.setDragCallBack(this);

        // Called from the constructor, so subclass field initializers have not run yet when it
        // executes.
        onRecyclerViewReady(recycleView);
    }

    @Override
    public void onDragStart(View view) {
        view.setScaleX(dragScale);
        view.setScaleY(dragScale);
    }

    @Override
    public void onDragMove(View view) {

    }

    @Override
    public void onDragEnd(View view, boolean inside) {
        if (inside) {
            // Scale is reset at once, not animated, so the view is normal size when made visible
            // again.
            view.setVisibility(INVISIBLE);
            view.setScaleX(1f);
            view.setScaleY(1f);
        } else {
            view.setVisibility(View.VISIBLE);
            view.animate()
                    .setDuration(duration)
                    .scaleX(1f)
                    .scaleY(1f)
                    .start();
        }
    }

    public void setDragScale(float dragScale) {
        this.dragScale = dragScale;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (h < ShareData.screenHeight || w >= ShareData.screenWidth) {
            //横屏
        } else {
            //竖屏
        }
    }

    protected abstract void onRecyclerViewReady(RecyclerView recyclerView);
}
