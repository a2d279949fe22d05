/*
 * Wraps a row view and memoizes findViewById results by resource id in a SparseArray, so repeated
 * binds of a recycled row skip the view-tree search.
 */
package com.elnenor.beautymall.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class CommonViewHolder extends RecyclerView.ViewHolder
{
    private View rootView;
    private SparseArray<View> views;

    private CommonViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
        this.views = new SparseArray<>();
    }

    public static CommonViewHolder create(final View itemView)
    {
        return new CommonViewHolder(itemView);
    }

    public <T extends View> T findView(final int resId)
    {
        View view = views.get(resId);
        // An id that was not found is cached as null, which counts as a miss here, so the tree is
        // searched again on the next call.
        if (null == view)
        {
            view = rootView.findViewById(resId);
            views.put(resId, view);
        }
        return (T) view;
    }

    public View getRootView()
    {
        return this.rootView;
    }
}
