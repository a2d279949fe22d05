/*
 * Adapter-backed refresh layout that forwards adapter setting and first and last visible-position
 * queries to the list or grid held in contentView.
 */
package cn.garmevio.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;

public abstract class RefreshAdaterView<T extends AbsListView> extends RefreshLayoutBase<T>{
    public RefreshAdaterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter2(ListAdapter adapter) {
        contentView.setAdapter(adapter);
    }
    /**获取View中第一个显示的index*/
    public int getFirstVisiblePosition(){
        return contentView.getFirstVisiblePosition();
    }

    /**
     * Together with getFirstVisiblePosition, lets callers map adapter indexes to the child views
     * that are currently on screen.
     */
    public int getLastVisiblePosition(){
        return contentView.getLastVisiblePosition();
    }
}
