package cn.garmevio.gridview;

/** Told when a pull-down on a RefreshLayoutBase asks for fresh content. */
public interface OnRefreshListener {
    void onRefresh();
}
