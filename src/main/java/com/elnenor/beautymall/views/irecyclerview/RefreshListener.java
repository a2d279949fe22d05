/*
 * Declares one no-argument callback, onRefresh, for starting a refresh.
 */
package com.elnenor.beautymall.views.irecyclerview;

public interface RefreshListener {
    void onRefresh();
}
