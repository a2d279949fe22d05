/*
 * Draws a round publish button: a 124 scaled-dp CircleDrawable background given the theme's
 * secondary and tertiary colors, with an add icon centered over it. The three constructors all
 * lead to initViews. setSkin reapplies the gradient so the button follows a later theme change.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.Utils;

public class PublishButtonView extends FrameLayout {
    private ImageView backgroundView;
    /**
     * Kept as a field so setSkin can recolor the same drawable instead of building a new one.
     */
    private CircleDrawable circleDrawable;
    private ImageView iconView;

    public PublishButtonView(@NonNull Context context) {
        this(context, null);
    }

    public PublishButtonView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PublishButtonView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        backgroundView = new ImageView(context);
        // Fixes the background at 124 scaled dp square, and the centered icon is placed inside
        // that area.
        LayoutParams paramsBackground = new LayoutParams(Utils.scaleDp(124), Utils.scaleDp(124));
        addView(backgroundView, paramsBackground);
        circleDrawable = new CircleDrawable();
        circleDrawable.setGradientColors(Utils.getSecondaryColor(), Utils.getTertiaryColor());
        backgroundView.setBackgroundDrawable(circleDrawable);

        iconView = new ImageView(context);
        LayoutParams paramIcon = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramIcon.gravity = Gravity.CENTER;
        iconView.setImageResource(R.drawable.publish_button_add_icon);
        addView(iconView, paramIcon);
    }

    /**
     * Reads the current secondary and tertiary colors again, and sets the drawable again so the
     * view shows the new colors.
     */
    public void setSkin() {
        circleDrawable.setGradientColors(Utils.getSecondaryColor(), Utils.getTertiaryColor());
        backgroundView.setBackgroundDrawable(circleDrawable);
    }
}
