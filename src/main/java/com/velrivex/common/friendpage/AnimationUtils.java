/*
 * Builds vertical TranslateAnimations that slide a view in from an offset or out to one; both
 * accelerate and keep their end position once finished.
 */
package com.velrivex.common.friendpage;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;

public class AnimationUtils {
    /**
     * startY is the pixel offset the view starts from; it ends at its normal position with no
     * offset.
     */
    public static TranslateAnimation createSlideIn(long duration,int startY)
    {
        TranslateAnimation translateAnim = new TranslateAnimation(0, 0, startY, 0);
        translateAnim.setDuration(duration);
        translateAnim.setInterpolator(new AccelerateInterpolator());
        translateAnim.setFillAfter(true);
        return translateAnim;
    }

    public static TranslateAnimation createSlideOut(long duration,int endY)
    {
        TranslateAnimation translateAnim = new TranslateAnimation(0, 0, 0, endY);
        translateAnim.setDuration(duration);
        translateAnim.setInterpolator(new AccelerateInterpolator());
        translateAnim.setFillAfter(true);
        return translateAnim;
    }
}
