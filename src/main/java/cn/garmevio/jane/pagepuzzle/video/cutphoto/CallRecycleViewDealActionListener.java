package cn.garmevio.jane.pagepuzzle.video.cutphoto;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface CallRecycleViewDealActionListener {
    /**
     * 根据position拿到ViewHolder
     * @param position RecyclerView position
     * @return {@link RecyclerView.ViewHolder}
     */
    RecyclerView.ViewHolder getViewHolderAt(int position);

    /**
     * 根据child（Item子View）拿到ViewHolder
     * @param child RecyclerView child
     * @return {@link RecyclerView.ViewHolder}
     */
    RecyclerView.ViewHolder getViewHolderForView(View child);

    /**
     * Maps an item view to its position, as the two methods above map to a ViewHolder.
     */
    int getPositionForView(View v);

}
