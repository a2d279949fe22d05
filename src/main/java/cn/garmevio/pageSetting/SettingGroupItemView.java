/*
 * Builds a single settings row with a title on the left. On the right sits an arrow image or, in
 * the same spot, a checkbox that starts hidden. A subtext left of the arrow also starts hidden.
 * When the constructor asks for extra views, a horizontal container fills the space between title
 * and arrow. Callers reach the public child fields directly to set text, show the checkbox or add
 * views, and extraContainer stays null when extra views were not requested.
 */
package cn.garmevio.pageSetting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;

public class SettingGroupItemView extends RelativeLayout {
    public TextView titleView;
    public TextView subText;
    public ImageView arrowView;
    public LinearLayout extraContainer;
    public CheckBox checkBox;
    private Context context;

    public SettingGroupItemView(Context context) {
        super(context);
        this.context = context;
        initViews(false);
    }

    public SettingGroupItemView(Context context, boolean needExtraViews) {
        super(context);
        this.context = context;
        initViews(needExtraViews);
    }

    private void initViews(boolean needExtraViews) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setId(1);
        titleView.setTextSize(15);
        titleView.setTextColor(Color.WHITE);
        addView(titleView, params);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // Refers to arrowView by its id 2; RelativeLayout resolves anchors among siblings, so
        // adding the arrow afterwards still works.
        params.addRule(RelativeLayout.LEFT_OF, 2);
        subText = new TextView(context);
        subText.setTextSize(15);
        subText.setTextColor(Color.WHITE);
        subText.setText("10000000000");
        addView(subText, params);
        // Hidden right after being added; a caller must set its text and make it visible.
        subText.setVisibility(View.GONE);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(CENTER_VERTICAL);
        params.leftMargin = Utils.getRealPixel(12);
        arrowView = new ImageView(context);
        arrowView.setId(2);
        arrowView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        arrowView.setImageResource(R.drawable.setting_arrow);
        addView(arrowView, params);

        // Fixed at 118 by 75 scaled pixels and pinned to the same right edge as the arrow, so
        // callers show one of the two.
        params = new LayoutParams(Utils.getRealPixel(118), Utils.getRealPixel(75));
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(CENTER_VERTICAL);
        params.leftMargin = Utils.getRealPixel(12);
        checkBox = new CheckBox(context);
        checkBox.setVisibility(View.GONE);
        checkBox.setButtonDrawable(makeStateDrawable(R.drawable.check_on, R.drawable.check_off));
        addView(checkBox, params);

        if (needExtraViews) {
            // Stretches between the title (id 1) and the arrow (id 2) and right-aligns its
            // children against the arrow.
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.RIGHT_OF, 1);
            params.addRule(RelativeLayout.LEFT_OF, 2);
            params.addRule(CENTER_VERTICAL);
            extraContainer = new LinearLayout(context);
            extraContainer.setOrientation(LinearLayout.HORIZONTAL);
            extraContainer.setGravity(Gravity.RIGHT);
            addView(extraContainer, params);
        }
    }

    /**
     * StateListDrawable uses the first entry whose states all match. A checked box shows
     * selectedResId and an enabled unchecked box shows firstBackResId, while a disabled unchecked
     * box matches neither entry.
     */
    public Drawable makeStateDrawable(int selectedResId, int firstBackResId) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, context.getResources().getDrawable(selectedResId));
        drawable.addState(new int[]{android.R.attr.state_enabled}, context.getResources().getDrawable(firstBackResId));
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }


}
