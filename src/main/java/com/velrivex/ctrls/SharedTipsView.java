/*
 * Shows a completion dialog inflated from a layout resource, filling this RelativeLayout, and
 * exposes setters for its title, icon and two buttons. Every constructor ends in initViews, which
 * finds the child views by id and sets default labels, 16 dp text and bold button text. When
 * Utils.getThemeColor() is non-zero, it also applies that colour to both buttons. setIsSuccess
 * switches the icon and the return-button label together. Click handling is left to listeners that
 * the caller supplies.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.Utils;

public class SharedTipsView extends RelativeLayout {
    TextView returnButton;
    TextView stayButton;
    LinearLayout dialogLayout;
    TextView titleText;
    ImageView iconView;
    LayoutInflater inflater = null;

    public SharedTipsView(Context context) {
        this(context, null);
    }

    public SharedTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SharedTipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        inflater = LayoutInflater.from(context);

        // Inflating with a null parent drops the root's XML layout params, so MATCH_PARENT params
        // are supplied when the root is added.
        RelativeLayout content1 =(RelativeLayout) inflater.inflate(R.layout.sharefinishdialog, null);
        this.addView(content1, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        dialogLayout = (LinearLayout) content1.findViewById(R.id.share_finish_dialog_layout);
        titleText = (TextView) content1.findViewById(R.id.share_finish_dialog_text);
        returnButton = (TextView) content1.findViewById(R.id.return_app);
        stayButton = (TextView) content1.findViewById(R.id.stay_app);
        iconView = (ImageView) content1.findViewById(R.id.share_finish_dialog_icon);

        titleText.setText("发布成功");
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        returnButton.setText("去社区看看");
        returnButton.setTextColor(0xff333333);
        returnButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        TextPaint tp = returnButton.getPaint();
        // Fake bold makes the text look bold on the button's current typeface without switching to
        // a bold font.
        tp.setFakeBoldText(true);

        stayButton.setText("完成");
        stayButton.setTextColor(0xff333333);
        stayButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        TextPaint tp2 = stayButton.getPaint();
        tp2.setFakeBoldText(true);

        // Zero counts as no theme colour; any other value replaces the dark grey set above on both
        // buttons.
        if(Utils.getThemeColor() != 0)
        {
            returnButton.setTextColor(Utils.getThemeColor());
            stayButton.setTextColor(Utils.getThemeColor());
        }
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    public void setReturnText(String text) {
        returnButton.setText(text);
    }

    public void setStayText(String text) {
        stayButton.setText(text);
    }

    /**
     * The return label is overwritten on each call, so text set earlier through setReturnText is
     * replaced.
     */
    public void setIsSuccess(boolean suc) {
        if (suc) {
            iconView.setImageResource(R.drawable.share_success_icon);
            setReturnText("去社区看看");
        } else {
            iconView.setImageResource(R.drawable.share_fail_icon);
            setReturnText("重新发布");
        }
    }

    /**
     * Attaches to the button whose label setReturnText and setIsSuccess control.
     */
    public void setJump2AppClickListener(OnClickListener listener) {
        returnButton.setOnClickListener(listener);
    }

    public void setStayClickListener(OnClickListener listener) {
        stayButton.setOnClickListener(listener);
    }
}
