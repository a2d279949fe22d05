/*
 * Gives every item 20 scaled units above and 10 on each side, whatever the layout manager or
 * position, and leaves the bottom offset unchanged.
 */
package cn.garmevio.specialsubject.adpter.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.garmevio.jane.util.Utils;

public class SpecialSubjectItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        outRect.top     = Utils.scaleSize(20);
        outRect.left    = Utils.scaleSize(10);
        outRect.right   = Utils.scaleSize(10);

    }

}
