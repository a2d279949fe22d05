/*
 * Builds, in code, a full-screen page holding a bottom menu of three stacked buttons: take photo,
 * choose from the phone album, and cancel. A half-transparent black mask fills the page and holds
 * the menu at its bottom. The mask starts hidden, so the page shows nothing until it is made
 * visible.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.communitylib.R;

import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;

public class DialogPage extends BasePage {
    private LinearLayout maskLayout;
    private LinearLayout menuLayout;
    private Button takePhotoBtn;
    private Button albumBtn;
    private Button cancelBtn;

    private int matchParent = LinearLayout.LayoutParams.MATCH_PARENT;
    private int wrapContent = LinearLayout.LayoutParams.WRAP_CONTENT;

	/**
	 * Each constructor builds the tree through loadPids, so the mask and menu exist as soon as the
	 * page does.
	 */
	public DialogPage(Context context) {
        super(context);
        loadPids(context);
	}

    public DialogPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPids(context);
    }

    public DialogPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadPids(context);
    }

    private void loadPids(Context context) {
        maskLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(matchParent
                , matchParent);
        // Alpha 0x7f is 127 of 255, about half opacity, so whatever lies behind stays visible but
        // dimmed.
        maskLayout.setBackgroundColor(0x7f000000);
        maskLayout.setVisibility(View.GONE);
        maskLayout.setGravity(Gravity.BOTTOM);
        maskLayout.setLayoutParams(params);

        menuLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(matchParent
                , Utils.scaleDp(340));
        // The menu is added to the mask, which is a LinearLayout, so the mask's Gravity.BOTTOM is
        // what places it at the bottom of the screen.
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // This grey shows through the buttons' bottom margins as dividers: 2 units between photo
        // and album, and a wider 10 that sets cancel apart from the two choices.
        menuLayout.setBackgroundColor(0xffebebeb);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        menuLayout.setLayoutParams(params1);

        takePhotoBtn = new Button(context);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(matchParent
                , Utils.scaleDp(110));
        params2.bottomMargin = Utils.scaleDp(2);
        takePhotoBtn.setText("拍照");
        takePhotoBtn.setTextColor(0xff000000);
        takePhotoBtn.setBackgroundColor(0xfffdfdfd);
        takePhotoBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        menuLayout.addView(takePhotoBtn, params2);

        albumBtn = new Button(context);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(matchParent
                , Utils.scaleDp(110));
        params3.bottomMargin = Utils.scaleDp(10);
        albumBtn.setText("从手机相册选择");
        albumBtn.setTextColor(0xff000000);
        albumBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        albumBtn.setBackgroundColor(0xfffdfdfd);
        menuLayout.addView(albumBtn, params3);

        cancelBtn = new Button(context);
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(matchParent
                , Utils.scaleDp(110));
        params4.bottomMargin = Utils.scaleDp(2);
        // Only the cancel label comes from a string resource; the other two labels are literal
        // strings.
        cancelBtn.setText(context.getString(R.string.cancel));
        cancelBtn.setTextColor(0xff666666);
        cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        cancelBtn.setBackgroundColor(0xfffdfdfd);
        menuLayout.addView(cancelBtn, params4);

        maskLayout.addView(menuLayout);

        addView(maskLayout);

    }

}
