/*
 * Sets item offsets for a RecyclerView so that every item gets a gap of spacing on its sides. In a
 * grid or staggered grid with vertical orientation, the first spanCount adapter positions get no
 * top gap, so the top row sits flush. Every other case gets the gap on all four sides.
 * RecyclerView calls getItemOffsets for each child during layout and adds the filled outRect
 * around that child.
 */
package cn.garmevio.jane.toolbox.recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Gap in pixels, because RecyclerView reads outRect values as pixels; it is fixed once in the
     * constructor.
     */
    private int spacing;

    public SpaceItemDecoration( int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager || layoutManager instanceof StaggeredGridLayoutManager) {
            // With spanCount 3 in a vertical grid, positions 0 to 2 leave top unset, and position
            // 3 onward gets spacing.
            int position = parent.getChildAdapterPosition(view);

            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;

            // 纵向网格的第一行不加顶部间距
            if (layoutManager instanceof GridLayoutManager) {

                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                int spanCount = gridLayoutManager.getSpanCount();

                if (gridLayoutManager.getOrientation() == StaggeredGridLayoutManager.VERTICAL) {
                    if (position >= spanCount) {
                        outRect.top = spacing;
                    }
                } else {
                    outRect.top = spacing;
                }
            } else {
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                int spanCount = staggeredGridLayoutManager.getSpanCount();

                if (staggeredGridLayoutManager.getOrientation() == StaggeredGridLayoutManager.VERTICAL) {
                    if (position >= spanCount)
                        outRect.top = spacing;
                } else {
                    outRect.top = spacing;
                }

            }


        } else {
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.top = spacing;
            outRect.bottom = spacing;
        }
    }
}
