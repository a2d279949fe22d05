/*
 * Base RecyclerView adapter that carries paging fields for the views that hold it.
 * JaneRecyclerView.isAtBottom reads position through getPosition. hasMore and total are public
 * fields for callers, and the attached RecyclerView is kept when attachment happens.
 */
package com.elnenor.beautymall.views.refresh;

import android.support.v7.widget.RecyclerView;

public abstract class JaneRecycleAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public int position;//item position
    public boolean hasMore;//是否能加载更多的数据标志
    public int total;// the item count the server reports for the whole list
    private RecyclerView recyclerView;

    public int getPosition() {
        return position;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The reference is stored before the superclass callback runs.
        this.recyclerView = recyclerView;
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
