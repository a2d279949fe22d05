/*
 * Base for the app's RecyclerView adapters, built on JaneRecycleAdapter. Subclasses call
 * super.onBindViewHolder from their bind code to get row click and long-click handling. Events go
 * to listeners set on the public fields. Row clicks are throttled by one flag shared across the
 * adapter.
 */
package com.elnenor.beautymall.adapters;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnenor.beautymall.views.refresh.JaneRecycleAdapter;

public abstract class BaseAdapter<T extends RecyclerView.ViewHolder> extends JaneRecycleAdapter<T> {

    /**
     * Shared by all rows, so a click on any row blocks clicks on every row of this adapter for 400
     * ms.
     */
    private boolean clickEnabled = true;
    public OnItemClickListener clickListener;
    public OnItemLongClickListener longClickListener;
    public OnItemChildEventListener childClickListener;
    public OnCountChangeListener countListener;

    public BaseAdapter() {
        super();
    }

    @Override
    public void onBindViewHolder(final T holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 400ms内忽略重复点击
                if (clickListener != null && clickEnabled) {
                    clickEnabled = false;
                    // Reports the position captured when the row was bound, not one looked up at
                    // click time.
                    clickListener.onItemClick(holder.itemView, position);
                    // The Handler is created on the thread handling the click, the main thread for
                    // view events, and re-enables clicks 400 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickEnabled = true;
                        }
                    }, 400);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(holder.itemView, position);
                }
                // Returns true even without a listener, so a long press is always consumed and no
                // click follows it.
                return true;
            }
        });
    }


    @Override
    public void onViewAttachedToWindow(T holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(T holder) {
        super.onViewDetachedFromWindow(holder);
    }

    public void setClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setCountListener(OnCountChangeListener onCountChangeListener) {
        countListener = onCountChangeListener;
    }

    /**
     * 接口用于点击事件回调
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public interface OnItemChildEventListener {
        void onItemChildEvent(View view, int position, int action);
    }

    public interface OnCountChangeListener {
        void onCountChanged(int position, int count);
    }
}
