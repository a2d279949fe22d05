/*
 * Sets spacing for cells of a StaggeredGridLayoutManager list and leaves every other layout
 * manager's items without offsets. Span index 0 gets 30 scaled units on its left and 10 on its
 * right, and any other span gets the mirror image, so two neighbouring columns end up 20 apart.
 * The top gap depends on the item's adapter position.
 */
package cn.garmevio.specialsubject.adpter.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import cn.garmevio.jane.util.Utils;

public class MoreCommendItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof StaggeredGridLayoutManager && view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {

            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            int spanIndex = params.getSpanIndex();
            int itemCount = parent.getAdapter().getItemCount();
            int position = parent.getChildAdapterPosition(view);

            // Span 0 takes the wide outer margin on the left, and every other span takes it on the
            // right.
            if (spanIndex == 0) {
                //left
                outRect.left = Utils.scaleSize(30);
                outRect.right = Utils.scaleSize(10);
            } else {
                //right
                outRect.left = Utils.scaleSize(10);
                outRect.right = Utils.scaleSize(30);
            }

            // With 5 items, positions 0, 1 and 4 get a top of 30, and positions 2 and 3 get 10.
            // With a single item, position 0 matches this first branch before the last-item check.
            // The last-item branch does not touch bottom.
            if (position == 0 || position == 1) {
                // TOP
                outRect.top = Utils.scaleSize(30);
                outRect.bottom = 0;
            } else if (position == itemCount - 1) {
                outRect.top = Utils.scaleSize(30);
            } else {
                outRect.top = Utils.scaleSize(10);

                outRect.bottom = 0;
            }

        }
    }
}
