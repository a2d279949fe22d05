/*
 * Builds in code a fixed promotion panel: a white title line above a centred horizontal row of
 * five app icons. Every size and margin passes through Utils.scaleToScreen instead of being used
 * as raw pixels.
 */
package cn.garmevio.jane.share;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;

public class PromotionAppView extends RelativeLayout {

    private Context context;

    private TextView titleView;

    public PromotionAppView(Context context) {
        super(context);

        this.context = context;

        buildLayout();
    }

    private void buildLayout()
    {
        // The inner root spans the parent's width, has a scaled height of 162, and sits at the
        // top, centred horizontally.
        RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, Utils.scaleToScreen(162));
        frameParams.addRule(CENTER_HORIZONTAL);
        frameParams.addRule(ALIGN_PARENT_TOP);

        RelativeLayout root = new RelativeLayout(context);
        RelativeLayout.LayoutParams params1 = frameParams;
        addView(root, params1);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_HORIZONTAL);
        titleView = new TextView(context);
        root.addView(titleView, titleParams);
        titleView.setText(R.string.promotionappview_tip);
        titleView.setTextColor(Color.WHITE);
        // A bare number passed to setTextSize is taken in scaled pixels, so the size 10 follows
        // the user's font scale.
        titleView.setTextSize(10);
        // The icon row's BELOW rule points at id 1000, so both must change together or the row
        // loses its anchor.
        titleView.setId(1000);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The row sits 30 scaled units below the title.
        layoutParams.topMargin = Utils.scaleToScreen(30);
        layoutParams.addRule(CENTER_HORIZONTAL);
        layoutParams.addRule(BELOW, 1000);

        LinearLayout layout = new LinearLayout(context);
        root.addView(layout, layoutParams);

        // Horizontal orientation lines the icons up left to right in the order they are added.
        layout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Each icon is an ImageView whatever its name says; every icon after the first gets a left
        // margin of 24 scaled units, which forms the gaps.
        ImageView textView = new ImageView(context);
        layout.addView(textView, params3);
        textView.setImageResource(R.drawable.home_login_page_jane_app_icon);

        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params4.leftMargin = Utils.scaleToScreen(24);
        ImageView textView1 = new ImageView(context);
        layout.addView(textView1, params4);
        textView1.setImageResource(R.drawable.home_login_page_janeplus_app_icon);

        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params5.leftMargin = Utils.scaleToScreen(24);
        ImageView textView2 = new ImageView(context);
        layout.addView(textView2, params5);
        textView2.setImageResource(R.drawable.home_login_page_beautycamera_app_icon);

        LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params6.leftMargin = Utils.scaleToScreen(24);
        ImageView textView3 = new ImageView(context);
        layout.addView(textView3, params6);
        textView3.setImageResource(R.drawable.home_login_page_mix_app_icon);

        LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params7.leftMargin = Utils.scaleToScreen(24);
        ImageView textView4 = new ImageView(context);
        layout.addView(textView4, params7);
        textView4.setImageResource(R.drawable.home_login_page_pococamera_app_icon);
    }
}
