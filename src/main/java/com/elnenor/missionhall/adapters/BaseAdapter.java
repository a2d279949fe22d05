/*
 * Base for RecyclerView adapters that sets up item click and long-click handling in
 * onBindViewHolder, leaving view holder creation and item count to subclasses. Callers register
 * listeners through the setters. A subclass that overrides onBindViewHolder must call super, or
 * its rows get no click handling. All rows share one clickEnabled flag, so a click on any row
 * blocks clicks on every row for the next 400 ms.
 */
package com.elnenor.missionhall.adapters;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.elnenor.missionhall.utils.refresh.JaneRecycleAdapter;

public abstract class BaseAdapter<T extends RecyclerView.ViewHolder> extends JaneRecycleAdapter<T> {

    public OnItemClickListener itemClickListener;
    public OnItemLongClickListener itemLongClickListener;

    /**
     * 点击按钮的监听
     */
    public OnViewClickListener viewClickListener;

    // 防止连续点击：点击后 400ms 内忽略再次点击
    private boolean clickEnabled = true;

    @Override
    public abstract T onCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(final T holder, final int position) {
        // Listeners are set again on every bind and replace those from the holder's previous row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (itemClickListener != null && clickEnabled && adapterPosition != RecyclerView.NO_POSITION) {
                    clickEnabled = false;
                    // The position is read when the click happens, so it follows rows that moved
                    // without being rebound.
                    itemClickListener.onItemClick(holder.itemView, adapterPosition);
                    // new Handler() uses the calling thread's looper; click callbacks run on the
                    // main thread, so the re-enable also runs there.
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
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null) {
                    // This reports the position captured at bind time. The long press is consumed
                    // even when no listener is set.
                    itemLongClickListener.onItemLongClick(holder.itemView, position);
                }
                return true;
            }
        });
    }

    @Override
    public abstract int getItemCount();

    public void setOnItemClickListener(OnItemClickListener l) {
        this.itemClickListener = l;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener l) {
        this.itemLongClickListener = l;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int positon);
    }

    public interface OnViewClickListener{
        void onViewClick(int position,int clickView);
    }
}
