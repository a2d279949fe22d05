/*
 * Builds two list cells in code. The first is a cover cell: a 200 by 200 scaled image under a
 * fixed id, which a holder can fetch later. The second is a 200 by 200 button that centres the
 * text "更多" ("more") followed by an arrow icon. Each call returns new views and keeps no state.
 */
package cn.garmevio.specialsubject.adpter.layouts;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;

public class BottomLayout {

    public View createCoverItem(Context context) {

        // No layout params are set on this root, unlike the one in createMoreButton.
        RelativeLayout rlt = new RelativeLayout(context);

        ImageView ivItem = new ImageView(context);
        // This id lets a holder fetch the image later, for example through
        // BaseViewHolder.findImageView.
        ivItem.setId(R.id.ssp_rv_bottom_item);
        RelativeLayout.LayoutParams itemLp = new RelativeLayout.LayoutParams(Utils.scaleSize(200),Utils.scaleSize(200));
        rlt.addView(ivItem,itemLp);

        return rlt;
    }


    public View createMoreButton(Context context) {

        RelativeLayout footLayout = new RelativeLayout(context);
        // Fixed at 200 by 200 scaled units, the same size as the cover image.
        RecyclerView.LayoutParams flLp = new RecyclerView.LayoutParams(Utils.scaleSize(200), Utils.scaleSize(200));
        footLayout.setLayoutParams(flLp);

        LinearLayout llt = new LinearLayout(context);
        llt.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams lltLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lltLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        footLayout.addView(llt, lltLp);


        TextView moreTv = new TextView(context);
        // setTextSize(float) reads the value as sp, so this text follows the user's font scale.
        moreTv.setTextSize(18f);
        moreTv.setText("更多");

        LinearLayout.LayoutParams moreLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        moreLp.gravity = Gravity.CENTER;
        llt.addView(moreTv, moreLp);

        ImageView moreIv = new ImageView(context);
        moreIv.setImageResource(R.drawable.timeline_back);
        // Added with default wrap-content params, so the arrow follows the text in the horizontal
        // row.
        llt.addView(moreIv);

        return footLayout;
    }
}
