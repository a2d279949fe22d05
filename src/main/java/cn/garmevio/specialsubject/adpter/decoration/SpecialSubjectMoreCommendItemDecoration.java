/*
 * In a LinearLayoutManager list, every item except the one at layout position 0 gets 20 scaled
 * units on its left, which spaces items apart with no leading gap.
 */
package cn.garmevio.specialsubject.adpter.decoration;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.garmevio.jane.util.Utils;

public class SpecialSubjectMoreCommendItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            if (parent.getChildLayoutPosition(view) != 0)
                outRect.left = Utils.scaleSize(20);
        }
    }
}
