/*
 * Declares one no-argument callback, onLoadMore, for requesting more items.
 */
package com.elnenor.beautymall.views.irecyclerview;

public interface LoadMoreListener2 {
    void onLoadMore();
}
