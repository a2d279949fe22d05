/*
 * ViewHolder that wraps an OpusArticleView and exposes it as articleView so the adapter can bind
 * article data to it.
 */
package com.velrivex.common.meetpage;

import android.support.v7.widget.RecyclerView;

public class OpusArticleHolder extends RecyclerView.ViewHolder {

    public OpusArticleView articleView;

    public OpusArticleHolder(OpusArticleView itemView) {
        super(itemView);
        this.articleView = itemView;
    }
}
