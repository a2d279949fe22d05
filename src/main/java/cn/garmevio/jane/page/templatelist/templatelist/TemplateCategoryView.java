/*
 * Draws a category tab: an icon with a title beneath it, grouped in an inner RelativeLayout
 * centred in this view, plus a red-dot marker pinned to the top-right corner. The dot stays hidden
 * until setRedDotVisibility(true) is called. The setters only forward to the icon, title or dot
 * views, so buildLayout must run first, which the constructor ensures.
 */
package cn.garmevio.jane.page.templatelist.templatelist;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;

public class TemplateCategoryView extends RelativeLayout {


    /**
     * Id given to the icon so the title's BELOW rule can refer to it. It only needs to be unique
     * within the inner layout.
     */
    private static final int CATEGORY_ICON_ID = 0x10;

    private ImageView iconView;
    private TextView titleView;

    private ImageView redDotView;

    public TemplateCategoryView(Context context) {
        super(context);
        buildLayout();
    }

    public void buildLayout() {
        // Wrapping the icon and title in their own layout lets the pair be centred as one block,
        // both horizontally and vertically. The red dot is positioned against the outer view's
        // edges instead.
        RelativeLayout layout = new RelativeLayout(getContext());

        iconView = new ImageView(getContext());
        iconView.setId(CATEGORY_ICON_ID);

        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(60), Utils.getRealPixel(60));
        iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(iconView, iconParams);

        titleView = new TextView(getContext());
        RelativeLayout.LayoutParams titlePrams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                Utils.getRealPixel(26));
        titlePrams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titlePrams.addRule(RelativeLayout.BELOW, CATEGORY_ICON_ID);
        layout.addView(titleView, titlePrams);


        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        this.addView(layout, layoutParams);

        // red dot

        redDotView = new ImageView(getContext());
        redDotView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        redDotView.setImageResource(R.drawable.ic_template_category_red_dot);
        redDotView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams redDotParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        redDotParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        redDotParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.addView(redDotView, redDotParams);
    }

    public void setImageBitmap(Bitmap bitmap) {
        iconView.setImageBitmap(bitmap);
    }

    public void setImageResource(int res) {
        iconView.setImageResource(res);
    }

    public void setText(String text) {
        titleView.setText(text);
    }

    public void setTextColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * unit is a TypedValue unit such as TypedValue.COMPLEX_UNIT_SP, passed straight to
     * TextView.setTextSize.
     */
    public void setTextSize(int unit, float size) {
        titleView.setTextSize(unit, size);
    }

    /**
     * true shows the dot; false hides it with GONE, so it takes up no layout space.
     */
    public void setRedDotVisibility(boolean visibility) {
        redDotView.setVisibility(visibility ? VISIBLE : GONE);
    }

}
