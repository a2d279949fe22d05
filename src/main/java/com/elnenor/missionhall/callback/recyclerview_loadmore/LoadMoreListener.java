package com.elnenor.missionhall.callback.recyclerview_loadmore;

/** Told when a list has scrolled to its last row and wants the next page. */
public interface LoadMoreListener {
    void onLoadMore();
}
