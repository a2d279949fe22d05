package cn.garmevio.gridview;

/** Told when a RefreshLayoutBase scrolled to its end asks for more content. */
public interface OnLoadListener {
    void onLoad();
}
