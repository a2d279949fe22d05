/*
 * A RecyclerView that pauses Glide image requests while the list is dragged or settling after a
 * fling, and resumes them once scrolling stops. Images therefore only start loading while the list
 * is at rest. Every constructor leads into the three-argument one, which registers the scroll
 * listener, and the listener uses the outer view's context to reach Glide.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;

public class XRecyclerView extends RecyclerView {
    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The listener is registered here, in the constructor the other two delegate to, so each
        // way of creating the view adds it exactly once.
        initScrollListener();
    }

    private void initScrollListener() {
        addOnScrollListener(new ImageAutoLoadScrollListener());
    }

    public class ImageAutoLoadScrollListener extends RecyclerView.OnScrollListener{
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // DRAGGING and SETTLING both pause requests, so a fling keeps them paused until the
            // list comes to rest in IDLE.
            switch (newState){
                case RecyclerView.SCROLL_STATE_IDLE:
                    // 停止滚动，恢复图片加载
                    try{
                        // Any exception from the Glide call is caught and printed, so a scroll
                        // state change never throws out of the listener.
                        if (getContext() != null){
                            Glide.with(getContext()).resumeRequests();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    // 正在被外部拖拽,一般为用户正在用手指滚动
                    try{
                        if (getContext() != null){
                            Glide.with(getContext()).pauseRequests();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    // 自动滚动开始
                    try{
                        if (getContext() != null){
                            Glide.with(getContext()).pauseRequests();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
