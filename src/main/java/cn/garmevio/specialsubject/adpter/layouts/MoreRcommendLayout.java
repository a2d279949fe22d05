/*
 * Builds two views in code. The first is a cover cell with a wrap-content image under a fixed id.
 * The second is a full-width row, 90 scaled units tall, with a centred "没有更多了" ("no more") label.
 * The row carries StaggeredGridLayoutManager.LayoutParams, so it can go straight into a staggered
 * grid list.
 */
package cn.garmevio.specialsubject.adpter.layouts;

import android.content.Context;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;

public class MoreRcommendLayout {

    public View createCoverItem(Context context) {
        RelativeLayout rlt = new RelativeLayout(context);

        ImageView coverIv = new ImageView(context);
        coverIv.setId(R.id.ssmrp_iv_cover);
        RelativeLayout.LayoutParams coverLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlt.addView(coverIv, coverLp);

        return rlt;
    }

    public View createNoMoreView(Context context) {

        RelativeLayout noMoreFrameRlt = new RelativeLayout(context);
        // Only width and height are set and full span is left at its default, so in a grid with
        // several columns this row occupies a single span.
        StaggeredGridLayoutManager.LayoutParams one = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, Utils.scaleSize(90));
        noMoreFrameRlt.setLayoutParams(one);

        TextView titleTv = new TextView(context);
        titleTv.setTextSize(18f);
        // The label gets an id so a holder can change or hide its text.
        titleTv.setId(R.id.ssmrp_tv_none);
        titleTv.setText("没有更多了");
        // WRAP_CONTENT height lets CENTER_IN_PARENT centre the text within the 90-unit row.
        RelativeLayout.LayoutParams moreTvLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        moreTvLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        noMoreFrameRlt.addView(titleTv, moreTvLp);

        return noMoreFrameRlt;
    }

}
