/*
 * Wraps a RecyclerView item view and caches findViewById results by id in a SparseArray, so
 * repeated binds of one holder search the view tree once per id. Each typed getter casts the
 * cached view, and an id bound to another view type throws ClassCastException. getRecyclerView
 * returns the root itself when it is a RecyclerView, and null otherwise.
 */
package cn.garmevio.specialsubject.adpter.holders;

import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    private View rootView;

    private SparseArray<View> viewCache;

    public BaseViewHolder(View itemView) {
        super(itemView);
        this.rootView   = itemView;
        this.viewCache  = new SparseArray<>();
    }

    private View findCachedView(@IdRes int viewId) {
        View view = viewCache.get(viewId);
        // A lookup that finds nothing stores null, so a missing id is searched again on every
        // call.
        if (view == null) {
            view = rootView.findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return view;
    }

    public View getRootView() {
        return this.rootView;
    }

    public ImageView findImageView(@IdRes int viewId) {
        return (ImageView) findCachedView(viewId);
    }

    public TextView findTextView(@IdRes int viewId) {
        return (TextView) findCachedView(viewId);
    }

    public LinearLayout findLinearLayout(@IdRes int viewId) {
        return (LinearLayout) findCachedView(viewId);
    }

    public RelativeLayout findRelativeLayout(@IdRes int viewId) {
        return (RelativeLayout) findCachedView(viewId);
    }

    public RecyclerView getRecyclerView() {
        View rootView = getRootView();
        return (rootView != null && rootView instanceof RecyclerView) ? (RecyclerView) getRootView():null;
    }

}
