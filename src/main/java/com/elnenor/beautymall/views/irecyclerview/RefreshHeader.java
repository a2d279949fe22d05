/*
 * Declares callbacks for a refresh header: movement, state change, refresh begin and complete,
 * release and reset.
 */
package com.elnenor.beautymall.views.irecyclerview;

public interface RefreshHeader {
    public void onMove(boolean isComplete, int moveY, int headerHeight);

    public void onStateChange(boolean isRefreshing, boolean isMovingUp, int headerHeight);

    public void onRefreshBegin();

    public void onRefreshComplete();

    public void onRelease();

    public void onReset();
}
