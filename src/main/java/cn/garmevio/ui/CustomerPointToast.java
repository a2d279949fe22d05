/*
 * Builds a popup in which a dark rounded pill holds a first text, a fixed "+" and a second text.
 * It is shown through a CustomToast placed at the top center for 3000 ms. show makes the toast
 * visible and then plays the animations. The pill drops in while straightening from a tilt, and
 * afterwards the plus sign and the second text each fade and slide into place in turn. setTexts
 * fills the two variable text views.
 */
package cn.garmevio.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.util.DrawableUtils;
import cn.garmevio.jane.util.Utils;

public class CustomerPointToast extends LinearLayout {
    private CustomToast toast;
    private LinearLayout container;
    private TextView firstText;
    private TextView plusText;
    private TextView secondText;

    public CustomerPointToast(Context context) {
        super(context);

        initViews();
    }

    private void initViews() {
        // A frame the full width of the screen and 350 units tall; the pill sits 186 units from
        // its top and is centered horizontally.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utils.getScreenWidth(), Utils.scaleSize(350));
        RelativeLayout master = new RelativeLayout(getContext());
        this.addView(master, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.topMargin = Utils.scaleSize(186);
        container = new LinearLayout(getContext());
        container.setBackgroundDrawable(DrawableUtils.createAllCornersDrawable(0x9e000000, Utils.scaleSize(45)));
        container.setPadding(Utils.scaleSize(20), Utils.scaleSize(15), Utils.scaleSize(20), Utils.scaleSize(15));
        master.addView(container, layoutParams);

        LayoutParams _lp;

	    _lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        firstText = new TextView(getContext());
        firstText.setTextColor(0xffffffff);
        firstText.setTextSize(14);
        // The container is a default LinearLayout and so horizontal; the three texts sit side by
        // side in the pill.
        container.addView(firstText, _lp);

	    _lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    // Only the plus sign gets a left margin, so the second text sits directly after it.
	    _lp.leftMargin = Utils.scaleSize(8);
        plusText = new TextView(getContext());
        plusText.setTextColor(0xffffffff);
        plusText.setTextSize(16);
        plusText.setText("+");
        container.addView(plusText, _lp);

	    _lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        secondText = new TextView(getContext());
        secondText.setTextColor(0xffffffff);
        secondText.setTextSize(16);
        container.addView(secondText, _lp);

        initToast();
    }

    private AnimationSet createTextAnimation() {
        // The alpha and translate parts share one interpolator.
        AnimationSet set = new AnimationSet(true);
        AlphaAnimation alpha = new AlphaAnimation(0.5f, 1f);
        alpha.setFillAfter(true);
        alpha.setDuration(300);
        set.addAnimation(alpha);

        // Moves from one own height above its place down into place; a 40 px tall text starts 40
        // px higher.
        TranslateAnimation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f);
        translate.setFillAfter(true);
        // Relative to the set's start, the fade runs from 0 to 300 ms and the slide from 100 to
        // 300 ms.
        translate.setStartOffset(100);
        translate.setDuration(200);
        set.addAnimation(translate);

        return set;
    }

    private void initToast() {
        toast = new CustomToast(getContext());
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setView(this);
        // 3000 is neither 0 nor 1, so CustomToast keeps the toast alive through its timer for 3000
        // ms.
        toast.setDuration(3000);
    }

    public void show() {
        if (toast != null) {
            toast.show();
            // With 800, the pill drops over 0 to 800 ms, the plus sign's text animation starts at
            // 900 ms and the second text's at 1200 ms.
            playAnimation(800);
        }
    }

    public void playAnimation(int duration) {
        AnimationSet set = new AnimationSet(true);

        // The pill drops from 1.5 of its own heights above into place.
        TranslateAnimation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1.5f,
                Animation.RELATIVE_TO_SELF, 0f);
        translate.setDuration(duration);
        set.addAnimation(translate);

        // Rotates from -10 degrees to level, pivoting on the middle of the pill's left edge.
        RotateAnimation rotate = new RotateAnimation(-10f, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(duration);
        // Fill-after keeps the pill at its final position once the set ends.
        set.setFillAfter(true);
        set.addAnimation(rotate);

        container.startAnimation(set);

        set = createTextAnimation();
        if (set != null) {
            // The text animation starts after the pill animation ends: 800 + 100 = 900 ms, fading
            // until 1200 and sliding from 1000 to 1200.
            set.setStartOffset(duration + 100);
            plusText.startAnimation(set);
        }

        set = createTextAnimation();
        if (set != null) {
            // Starts 300 ms after the plus sign's: 1200 ms, fading until 1500 and sliding from
            // 1300 to 1500.
            set.setStartOffset(duration + 400);
            secondText.startAnimation(set);
        }
    }

    /**
     * Only the first and second views change; the "+" between them is fixed.
     */
    public void setTexts(String first, String second) {
        firstText.setText(first);
        secondText.setText(second);
    }
}
