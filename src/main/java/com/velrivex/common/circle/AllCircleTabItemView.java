/*
 * A tab label that inflates the all_circlepage_tab_text layout into itself and keeps its
 * circle_tv_toolbar TextView. Each constructor calls init, and each setter forwards text, color or
 * a focus request to that text view.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

public class AllCircleTabItemView extends FrameLayout {

    private LayoutInflater inflater;
    private TextView titleView;
    public AllCircleTabItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AllCircleTabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AllCircleTabItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context){
        inflater = LayoutInflater.from(context);
        // With a null root the XML root's layout attributes are not applied; addView gives it
        // default FrameLayout params.
        View view = inflater.inflate(R.layout.all_circlepage_tab_text, null);
        addView(view);
        titleView = (TextView)view.findViewById(R.id.circle_tv_toolbar);
    }

    public void setContentTextColor(ColorStateList colors) {
        titleView.setTextColor(colors);
    }

    public void setContentTextColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * Asks the title text view for focus; it does not change whether the view can take focus.
     */
    public void setFousable() {
        titleView.requestFocus();
    }

    public void setText(String title) {
        titleView.setText(title);
    }
}
