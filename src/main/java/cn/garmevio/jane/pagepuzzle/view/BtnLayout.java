/*
 * Builds a button-like frame: an optional background image behind a centred column that holds an
 * icon above a short text label. Every view is created once in the constructor. The setters only
 * change the icon, the label's text, size and colour, or show and hide the background.
 */
package cn.garmevio.jane.pagepuzzle.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;

public class BtnLayout extends FrameLayout {
    private LinearLayout labelLayout;
    /**
     * Public, like backgroundView, so owners can reach the views directly besides using the
     * setters.
     */
    public ImageView addIcon;
    private TextView label;
    public ImageView backgroundView;
    public BtnLayout(Context context) {
        super(context);
        initViews();
    }

    /**
     * Loads the drawable by resource id and swaps it in for the default add icon.
     */
    public void setImageDrawable(@DrawableRes int id){
        addIcon.setImageDrawable(getContext().getResources().getDrawable(id));
    }

    public void setText(CharSequence text) {
        // Null hides the label so the icon stands alone in the column; any other text, even an
        // empty one, shows it.
        if (text == null) label.setVisibility(GONE);
        else {
            label.setVisibility(VISIBLE);
            label.setText(text);
        }

    }

    /**
     * The number is read as sp, the same unit as the default size set in initViews.
     */
    public void setTextSize(int size) {
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTextColor(int color) {
        label.setTextColor(color);
    }

    /**
     * The views are added in order, and FrameLayout draws its children in that order.
     */
    private void initViews() {
        backgroundView = new ImageView(getContext());
        LayoutParams backgroundLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        backgroundView.setImageResource(R.drawable.photosplicechoosebg);
        backgroundView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.puzzles_bg_btn));
        backgroundLp.gravity = Gravity.CENTER;
        // The background starts hidden and only appears after setBackground(true).
        backgroundView.setVisibility(View.GONE);
        // It is added before labelLayout, so it sits underneath the icon and label.
        addView(backgroundView, backgroundLp);

        labelLayout = new LinearLayout(getContext());
        LayoutParams labelLayoutLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelLayoutLp.gravity = Gravity.CENTER;
        labelLayout.setOrientation(LinearLayout.VERTICAL);
        // The icon and label are centred on one another horizontally, and the column as a whole is
        // centred in the frame.
        labelLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(labelLayout, labelLayoutLp);

        addIcon = new ImageView(getContext());
        LinearLayout.LayoutParams addIconLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.puzzle_edit_add_selector));
        labelLayout.addView(addIcon, addIconLp);

        LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        label = new TextView(getContext());
        // Default text, 10 sp and white until the setters change them.
        label.setText("模板");
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        label.setTextColor(Color.WHITE);
        labelLayout.addView(label, labelLp);
    }

    /**
     * Only toggles between VISIBLE and GONE; the drawable itself is not changed here.
     */
    public void setBackground(boolean isShow){
        if (isShow){
            backgroundView.setVisibility(View.VISIBLE);
        }else {
            backgroundView.setVisibility(View.GONE);
        }
    }
}
