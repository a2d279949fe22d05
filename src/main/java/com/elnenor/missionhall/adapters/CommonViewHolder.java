/*
 * Wraps a row view for RecyclerView and caches child lookups by id. Instances come from
 * createFromLayout, which inflates a layout without attaching it to parent, or from wrapView,
 * which uses an existing view.
 */
package com.elnenor.missionhall.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Title: CommonViewHolder
 * Description: 通用的viewHolder
 */
public class    CommonViewHolder extends RecyclerView.ViewHolder{
    private View rootView;
    private SparseArray<View> views;

    private CommonViewHolder(View rootView){
        super(rootView);
        this.rootView = rootView;
        this.views = new SparseArray<>();
    }

    public static CommonViewHolder createFromLayout(Context context, int layoutId, ViewGroup parent){
        View rootView = LayoutInflater.from(context).inflate(layoutId, parent,false);
        return new CommonViewHolder(rootView);
    }

    public static CommonViewHolder wrapView(View view){
        return new CommonViewHolder(view);
    }

    public <T extends View> T findView(int id){
        // An id not found is stored as null and searched for again on the next call.
        View view = views.get(id);
        if(view == null){
            view = rootView.findViewById(id);
            views.put(id,view);
        }
        // The cast is unchecked, so asking for the wrong view type throws ClassCastException where
        // the result is assigned.
        return (T)view;
    }

    public View getRootView(){
        return rootView;
    }
}
