package com.elnenor.missionhall.utils.refresh;

import android.support.v7.widget.RecyclerView;

/** The base of the hall's list adapters. */
public abstract class JaneRecycleAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
}
