/*
 * Fades the view in while moving it down from just above the parent's top edge to its laid-out
 * spot. For top 100 and height 50 it starts at translationY -150, so its bottom sits at 0.
 */
package cn.garmevio.jane.common.anim.eleanor.effects;

import android.animation.ObjectAnimator;
import android.view.View;

import cn.garmevio.jane.common.anim.eleanor.BaseViewAnimator;

public class SlideInDownAnimator extends BaseViewAnimator {
    @Override
    public void animateEffect(View view) {
        int distance = view.getTop() + view.getHeight();
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 0, 1),
                ObjectAnimator.ofFloat(view, "translationY", -distance, 0f)
        );
    }
}
