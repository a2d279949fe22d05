/*
 * Builds a title bar in code: a fixed-height row holding a centred title, a back icon on the left,
 * and on the right a text confirm button and an icon button that both start hidden. initView fills
 * the row and only then applies theme colours, because applyTheme reads the child views that
 * createLayout assigns. Callers then set text, colours, sizes and click listeners through the
 * public setters, which write straight to the child views.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.Utils;

public class TitleBarView extends LinearLayout {

    /**
     * These resolve to the LinearLayout.LayoutParams constants, and the same -1 and -2 values are
     * also passed to the RelativeLayout params below.
     */
    private static final int MATCH_SIZE = LayoutParams.MATCH_PARENT;
    private static final int WRAP_SIZE = LayoutParams.WRAP_CONTENT;

    private RelativeLayout titleContainer;
    private ImageView backButton;
    private TextView okButton;
    private TextView titleText;
    private ImageView moreButton;
    private ImageView spareIcon;

    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public TitleBarView(Context context) {
        super(context);
        this.initView(context);
    }

    private void initView(Context context) {
        // Set first so the bar stays white unless applyTheme replaces the colour afterwards.
        setBackgroundColor(Color.WHITE);
        this.createLayout(context);
        this.setupExtras(context);
        // Must follow createLayout, because applyTheme uses backButton, moreButton, okButton and
        // titleText, which are null until then.
        applyTheme(context);
    }

    private void applyTheme(Context context) {
        // The white background and default text colours are replaced only when Utils.isCustomTitleBar() is true.
        if(Utils.isCustomTitleBar()){
            this.setBackgroundColor(Utils.getTitleBarColor());
            Utils.applyTitleBarIconColor(context, backButton);
            Utils.applyTitleBarIconColor(context, moreButton);
            okButton.setTextColor(Utils.getTitleBarTextColor());
            titleText.setTextColor(Utils.getTitleBarTextColor());
        }
    }

    private void createLayout(final Context context) {
        LinearLayout.LayoutParams linearLayoutParams = null;
        RelativeLayout.LayoutParams relativeLayoutParams = null;

        // title
        titleContainer = new RelativeLayout(context);
        linearLayoutParams = new LinearLayout.LayoutParams(MATCH_SIZE
                , (int) getResources().getDimension(R.dimen.custom_titlebar_height));
        titleContainer.setLayoutParams(linearLayoutParams);

        // 标题
        titleText = new TextView(context);
        // Full width with centred gravity keeps the title centred across the whole bar, not just
        // the space between the buttons. The buttons are added later, so they draw above it.
        relativeLayoutParams = new RelativeLayout.LayoutParams(MATCH_SIZE, WRAP_SIZE);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 16);
        titleText.setTextColor(0xff666666);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleText.setGravity(Gravity.CENTER);
        titleContainer.addView(titleText, relativeLayoutParams);

        // 返回
        backButton = new ImageView(context);
        relativeLayoutParams = new RelativeLayout.LayoutParams(WRAP_SIZE, WRAP_SIZE);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backButton.setBackgroundColor(0x00ffffff);
        backButton.setImageResource(R.drawable.framework_back_normal);
        Utils.applyThemeFilter(context, backButton);
        backButton.setOnTouchListener(Utils.getPressedEffectListener());
        titleContainer.addView(backButton, relativeLayoutParams);

        // 确定
        okButton = new TextView(context);
        relativeLayoutParams = new RelativeLayout.LayoutParams(WRAP_SIZE, WRAP_SIZE);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeLayoutParams.rightMargin = Utils.scaleDp(28);
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // The background's alpha byte is 00, so it is fully transparent. The 0.5 view alpha is the
        // same dimmed look that setOkBtnClickable(false) sets.
        okButton.setBackgroundColor(0x00f4d160);
        okButton.setTextColor(0xff96a8d0);
        okButton.setAlpha(0.5f);
        // A zero from Utils.getThemeColor() keeps the default 0xff96a8d0.
        if(Utils.getThemeColor() != 0)
        {
            okButton.setTextColor(Utils.getThemeColor());
        }
        okButton.setText("完成");
        okButton.setVisibility(View.GONE);
        titleContainer.addView(okButton, relativeLayoutParams);

        moreButton = new ImageView(context);
        relativeLayoutParams = new RelativeLayout.LayoutParams(WRAP_SIZE, WRAP_SIZE);
        // Both right-hand buttons anchor to the same edge; okButton sits 28 scaled dp in and this
        // one 5.
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeLayoutParams.rightMargin = Utils.scaleDp(5);
        moreButton.setImageResource(R.drawable.framework_home_icon);
        Utils.applyThemeFilter(context, moreButton);
        moreButton.setVisibility(View.GONE);
        titleContainer.addView(moreButton, relativeLayoutParams);

        this.addView(titleContainer);
    }

    private void setupExtras(final Context context) {
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Only a true canGone shows the button and sets its text. With false the call does nothing, so
     * the visibility and the previous text stay as they were.
     */
    public void setOkBtn(String okBtExt,boolean canGone) {
        if(canGone)
        {
            okButton.setVisibility(View.VISIBLE);
            okButton.setText(okBtExt);
        }
    }

    public void setOkBtnColor(int value){
        okButton.setTextColor(value);
    }

    public void setOkBtnTextSize(int size){
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,size);
    }

    public void setTitleColor(int color)
    {
        titleText.setTextColor(color);
    }
    public void setTitleTextSize(float size)
    {
        // The one-argument form lets TextView treat the size as scaled sp, while setOkBtnTextSize
        // always uses dip.
        titleText.setTextSize(size);
    }

    public void setTitleTextSize(int unit, float size)
    {
        titleText.setTextSize(unit,size);
    }


    /**
     * Only the alpha changes, 1 for true and 0.5 for false. setClickable is not called, so an
     * attached click listener still runs either way.
     */
    public void setOkBtnClickable(boolean clickable) {
        if (clickable) {
            okButton.setAlpha(1f);
        } else {
            okButton.setAlpha(0.5f);
        }
    }

    public void setBtnMoreIcon(int resid){
        // Zero is skipped so the default home icon stays.
        if(resid != 0){
            moreButton.setImageResource(resid);
        }
    }

    public void setMoreBtnVisibility(boolean visibility){
    }

    public void setOnBackBtnClickListener(final View.OnClickListener listener) {
        // Replaces any listener set before on the back button.
        backButton.setOnClickListener(listener);
    }

    public void setOnOkBtnClickListener(final View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

    public void setOnMoreBtnClickListener(final View.OnClickListener listener) {
        moreButton.setOnClickListener(listener);
    }
}
