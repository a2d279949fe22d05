/*
 * Builds a bottom bar item in code: an image button with a title under it, a number badge and a
 * red dot, all inside an inner relative layout of fixed width. Callers fill it through
 * setButtonImage, setText, setTipNumber and setRedDotVisible, and both badges start hidden.
 * Touches dim the title while pressed.
 */
package cn.garmevio.pageMain.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.util.Utils;

public class BottomItem extends RelativeLayout {

    private EffectiveImageButton iconButton;
    private TextView titleText;
    private TextView tipNumberText;
    private ImageView redDot;

    public BottomItem(Context context) {
        super(context);

        buildLayout();
    }

    private void buildLayout() {
        LayoutParams rlp;

        // Sizes pass through Utils.toScreenPixel, so all offsets below are in the same scaled
        // units as the width.
        int width = Utils.toScreenPixel(130);
        int itemHeight = Utils.toScreenPixel(58);

        // The inner layout is 130 units wide and wraps its height, so the badge margins below are
        // measured against that width.
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        rlp = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        addView(relativeLayout, rlp);

        rlp = new LayoutParams(itemHeight, itemHeight);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlp.topMargin = Utils.toScreenPixel(6);
        iconButton = new EffectiveImageButton(getContext());
        relativeLayout.addView(iconButton, rlp);
        // The id lets the title be placed BELOW the button; RelativeLayout resolves the rule at
        // layout time, so setting the id after addView still works.
        iconButton.setId(R.id.main_page_bottom_image);

        rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlp.addRule(RelativeLayout.BELOW, R.id.main_page_bottom_image);
        // A negative top margin pulls the title up into the lower edge of the button's box.
        rlp.topMargin = Utils.toScreenPixel(-5);
        titleText = new TextView(getContext());
        relativeLayout.addView(titleText, rlp);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);

        rlp = new LayoutParams(Utils.toScreenPixel(34), Utils.toScreenPixel(34));
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The 58-unit icon is centered in 130 units (spanning 36 to 94), so a badge from 71 to 105
        // overlaps its upper right corner.
        rlp.leftMargin = Utils.toScreenPixel(71);
        tipNumberText = new TextView(getContext());
        relativeLayout.addView(tipNumberText, rlp);
        // Placeholder text; setTipNumber replaces it before the badge is shown.
        tipNumberText.setText("10");
        tipNumberText.setBackgroundResource(R.drawable.main_page_num_tips_icon);
        tipNumberText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        tipNumberText.setTextColor(Color.WHITE);
        tipNumberText.setGravity(Gravity.CENTER);
        // INVISIBLE keeps the badge in the layout, so showing it later does not move other
        // children.
        tipNumberText.setVisibility(INVISIBLE);

        rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.rightMargin = Utils.toScreenPixel(43);
        rlp.topMargin = Utils.toScreenPixel(15);
        redDot = new ImageView(getContext());
        redDot.setBackgroundResource(R.drawable.main_page_dot_tip_icon);
        relativeLayout.addView(redDot, rlp);
        redDot.setVisibility(INVISIBLE);
    }

    public void setButtonImage(int id1, int id2) {
        iconButton.setButtonImage(id1, id2);
    }

    public void setText(String text) {
        titleText.setText(text);
    }

    /**
     * Zero or negative counts clear the text and hide the badge, while 3 shows "3"; visibility
     * follows whether text was produced.
     */
    public void setTipNumber(int count) {
        String content = "";
        if (count > 0) {
            content = count + "";
        }
        tipNumberText.setText(content);

        if (!TextUtils.isEmpty(content)) {
            tipNumberText.setVisibility(VISIBLE);
        } else {
            tipNumberText.setVisibility(INVISIBLE);
        }
    }

    /**
     * Any positive value shows the dot; zero or negative hides it.
     */
    public void setRedDotVisible(int v) {
        if (v > 0) {
            redDot.setVisibility(VISIBLE);
        } else {
            redDot.setVisibility(INVISIBLE);
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Halves the title's alpha on ACTION_DOWN and restores it on ACTION_UP; the event is still
        // passed to RelativeLayout for normal handling.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            titleText.setAlpha(0.50f);
        } else if(event.getAction() == MotionEvent.ACTION_UP){
            titleText.setAlpha(1.0f);
        }

        return super.onTouchEvent(event);
    }
}
