/*
 * Sets spacing for a StaggeredGridLayoutManager list in which adapter position 0 gets no offsets.
 * From position 1 on, span index 0 gets 28 scaled units outside and 10 inside, and other spans get
 * the mirror image, so neighbouring columns sit 20 apart.
 */
package cn.garmevio.specialsubject.adpter.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import cn.garmevio.jane.util.Utils;

public class SpecialSubjectItemDecoration22 extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        RecyclerView.LayoutManager lm = parent.getLayoutManager();

        if (lm instanceof StaggeredGridLayoutManager && view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {

            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            int spanIndex = params.getSpanIndex();
            parent.getAdapter().getItemCount();
            int position  = parent.getChildAdapterPosition(view);

            // Position 0 keeps whatever outRect holds on entry, so the grid spacing starts at
            // position 1.
            if (position != 0) {

                if (spanIndex == 0) {  //left
                    outRect.left = Utils.scaleSize(28);
                    outRect.right = Utils.scaleSize(10);
                } else {  //right
                    outRect.left = Utils.scaleSize(10);
                    outRect.right = Utils.scaleSize(28);
                }

                // Positions 1 and 2 count as the first row after the skipped position 0 and get a
                // top of 30. For example, position 3 gets 10.
                if (position == 1 || position == 2) {   // top
                    outRect.top = Utils.scaleSize(30);
                    outRect.bottom = 0;
                } else {
                    outRect.top = Utils.scaleSize(10);
                    outRect.bottom = 0;
                }

            }

        }
    }


}
