/*
 * The footer row of the waterfall grid. Its visible height is set directly through its list layout
 * params. finishLoadMore clears the loading flag and resets state to 0. setViewVisible shows or
 * hides the content and collapses the row to zero height.
 */
package cn.garmevio.ui.waterfall;

import android.view.View;

public class ListFooter extends SVList {
    public int footerHeight;
    private View footerView;

    public void resetState() {
        if (state != 0) {
            state = 0;
        }
    }


    public void finishLoadMore() {
        loading = false;
        resetState();
    }

    public void setViewVisible(int visibility, int readyHeight) {
        contentView.setVisibility(visibility);
        footerView.setVisibility(View.GONE);
        // This is the fixed height recorded here, apart from the collapse to 0 that follows.
        footerHeight = 70;
        setVisibleHeight(0);
    }

    @Override
    public void setVisibleHeight(int height) {
        // The cast only works once the row has AbsListView.LayoutParams, meaning it was added to
        // the list as a header or footer. Width -1 is MATCH_PARENT.
        android.widget.AbsListView.LayoutParams layoutparams = (android.widget.AbsListView.LayoutParams) getLayoutParams();
        layoutparams.width = -1;
        layoutparams.height = height;
        setLayoutParams(layoutparams);
    }
}
