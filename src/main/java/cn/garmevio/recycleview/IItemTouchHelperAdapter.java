/*
 * Callbacks an adapter gets during a drag: start, each move of one holder onto a target with a
 * boolean result, end, and clear.
 */
package cn.garmevio.recycleview;

import android.support.v7.widget.RecyclerView;

interface IItemTouchHelperAdapter {

    void onDragStart(RecyclerView.ViewHolder viewHolder);

    boolean onItemMove(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);

    void onDragEnd(RecyclerView.ViewHolder viewHolder);

    void onItemClear(RecyclerView.ViewHolder viewHolder);
}
