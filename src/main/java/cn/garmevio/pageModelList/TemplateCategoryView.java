/*
 * Builds a category tile: an icon with a label centered below it, grouped in an inner container
 * centered in the tile. A red point sits in the top-right corner and starts hidden. The setters
 * pass their values to the icon and label. setRedPointVisibility shows the point or hides it.
 */
package cn.garmevio.pageModelList;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;

public class TemplateCategoryView extends RelativeLayout {

    private ImageView icon;
    private TextView label;
    private ImageView redPoint;

    public TemplateCategoryView(Context context) {
        super(context);
        initView();
    }

    /**
     * The constructor calls this. Calling it again adds a second container and red point, and the
     * fields then point only at the new views.
     */
    public void initView() {

        RelativeLayout container = new RelativeLayout(getContext());

        icon = new ImageView(getContext());
        // Id 16 lets the label's BELOW rule point at the icon inside the same container.
        icon.setId(16);
        // The icon is 60 by 60 units and the label is 30 units high, centered horizontally under
        // it.
        LayoutParams iconParams = new LayoutParams(Utils.toPixel(60), Utils.toPixel(60));
        iconParams.addRule(CENTER_HORIZONTAL);
        container.addView(icon, iconParams);

        label = new TextView(getContext());
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.toPixel(30));
        labelParams.addRule(CENTER_HORIZONTAL);
        labelParams.addRule(BELOW, 16);
        container.addView(label, labelParams);

        // Centering the wrapped container keeps the icon and label together in the middle of the
        // tile whatever its size.
        LayoutParams containerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        containerParams.addRule(CENTER_HORIZONTAL);
        containerParams.addRule(CENTER_VERTICAL);

        addView(container, containerParams);

        redPoint = new ImageView(getContext());
        redPoint.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        redPoint.setImageResource(R.drawable.puzzle_control_chang_effect_new);
        redPoint.setVisibility(GONE);
        LayoutParams rondPointParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The red point sits outside the container, pinned to the tile's top-right corner rather
        // than to the icon.
        rondPointParams.addRule(ALIGN_PARENT_TOP);
        rondPointParams.addRule(ALIGN_PARENT_RIGHT);

        addView(redPoint, rondPointParams);

    }

    public void setImageBitmap(Bitmap bitmap) {
        icon.setImageBitmap(bitmap);
    }

    public void setImageResource(int res) {
        icon.setImageResource(res);
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void setTextColor(int color) {
        label.setTextColor(color);
    }

    public void setTextSize(int unit, float size) {
        label.setTextSize(unit, size);
    }

    public void setRedPointVisibility(int visibility) {
        // Any value other than VISIBLE, including INVISIBLE, becomes GONE, so a hidden point never
        // keeps its layout space.
        redPoint.setVisibility(visibility == VISIBLE ? VISIBLE : GONE);
    }
}
