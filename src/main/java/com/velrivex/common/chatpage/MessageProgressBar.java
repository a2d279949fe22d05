/*
 * A vertical layout with a centred spinner image above a white caption that starts hidden. The
 * spinning comes from a rotate animation loaded from resources with a linear interpolator, and it
 * only starts when setProgerssAnimation is called. The other setters change the caption's text,
 * colour, size and visibility.
 */
package com.velrivex.common.chatpage;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

public class MessageProgressBar extends LinearLayout {
    private ImageView progressImage;
    private TextView progressText;
    private RotateAnimation rotateAnimation;

    public MessageProgressBar(Context cxt) {
        super(cxt);
        initView(cxt);
    }

    private void initView(Context cxt) {
        setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams imageLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        imageLayout.gravity = Gravity.CENTER_HORIZONTAL;
        progressImage = new ImageView(cxt);
        progressImage.setImageResource(R.drawable.progressbar_anim_dark);
        progressImage.setImageResource(R.drawable.chatpage_sending_progress);
        addView(progressImage, imageLayout);

        LinearLayout.LayoutParams textLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textLayout.gravity = Gravity.CENTER_HORIZONTAL;
        progressText = new TextView(cxt);
        progressText.setTextColor(0xFFFFFFFF);
        // TextView.setTextSize(float) takes scaled pixels, so this is 12sp.
        progressText.setTextSize(12);
        // The caption takes no space until setMsgVisibility makes it visible.
        progressText.setVisibility(View.GONE);
        addView(progressText, textLayout);
        // The cast needs the R.anim.rotating resource to define a rotate animation; any other root
        // type fails here with ClassCastException.
        rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(cxt, R.anim.rotating);
        LinearInterpolator lir = new LinearInterpolator();
        // A linear interpolator keeps the rotation speed constant, with no easing at the start or
        // end of each turn.
        rotateAnimation.setInterpolator(lir);
    }

    public void setProgressMsg(String value) {
        if (progressText != null) {
            progressText.setText(value);
        }
    }

    public void setProgressMsgColor(int color) {
        if (progressText != null) {
            progressText.setTextColor(color);
        }
    }

    public void setProgressTextSize(float size) {
        if (progressText != null) {
            progressText.setTextSize(size);
        }
    }

    /**
     * The argument is not read; each call restarts the rotation from the beginning.
     */
    public void setProgerssAnimation(int value) {
        progressImage.startAnimation(rotateAnimation);
    }

    public void setMsgVisibility(int value) {
        if (progressText != null) {
            progressText.setVisibility(value);
        }
    }
}
