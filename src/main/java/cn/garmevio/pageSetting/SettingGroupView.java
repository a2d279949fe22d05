/*
 * Stacks a group caption, a top divider and then rows vertically, with 30 scaled pixels of padding
 * on each side. The addItem variants build a SettingGroupItemView 88 scaled pixels high and may
 * follow it with a divider. addItemView adds any caller-built view at the same height. Dividers
 * appear only where a caller asks, so closing a group is left to addDivider.
 */
package cn.garmevio.pageSetting;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;

public class SettingGroupView extends LinearLayout {
    private Context context;

    /**
     * Scratch field reassigned before each addView, so every child gets its own params object.
     */
    LayoutParams layoutParams;
    private TextView groupNameView;

    public SettingGroupView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        int padding = Utils.getRealPixel(30);
        setPadding(padding, 0, padding, 0);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Leaves 20 scaled pixels between the caption and the first divider.
        layoutParams.bottomMargin = Utils.getRealPixel(20);
        groupNameView = new TextView(context);
        groupNameView.setTextSize(13);
        groupNameView.setTextColor(Color.WHITE);

        addView(groupNameView, layoutParams);
        addDivider();
    }

    public void addDivider() {
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ImageView divider = new ImageView(context);
        divider.setImageResource(R.drawable.setting_line);
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(divider, layoutParams);
    }

    public void setGroupName(String groupName) {
        groupNameView.setText(groupName);
    }

    public SettingGroupItemView addItem(String title) {
        return addItem(title, false);
    }

    /**
     * Defaults to drawing a divider under the row.
     */
    public SettingGroupItemView addItem(String title, boolean needExtraViews) {
        return addItemWithDivider(title, needExtraViews, true);
    }

    public SettingGroupItemView addItemWithDivider(String title, boolean needExtraViews, boolean needDivider) {
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(88));
        SettingGroupItemView item = new SettingGroupItemView(context, needExtraViews);
        item.titleView.setText(title);
        // Indents the title 22 scaled pixels from the row's left edge.
        item.titleView.setPadding(Utils.getRealPixel(22), 0, 0, 0);
        addView(item, layoutParams);

        if (needDivider) {
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            ImageView divider = new ImageView(context);
            divider.setImageResource(R.drawable.setting_line);
            divider.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(divider, layoutParams);
        }
        return item;
    }

    public void addItemView(View view) {
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(88));
        addView(view, layoutParams);
    }

}
