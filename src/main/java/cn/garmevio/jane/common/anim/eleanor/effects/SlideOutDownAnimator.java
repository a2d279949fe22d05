/*
 * Fades the view out while moving it down until its top reaches the parent's bottom edge. For
 * parent height 800 and top 300 it ends at translationY 500; the parent must be a ViewGroup.
 */
package cn.garmevio.jane.common.anim.eleanor.effects;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.jane.common.anim.eleanor.BaseViewAnimator;

public class SlideOutDownAnimator extends BaseViewAnimator {
    @Override
    public void animateEffect(View view) {
        int distance = ((ViewGroup) view.getParent()).getHeight() - view.getTop();
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 1, 0),
                ObjectAnimator.ofFloat(view, "translationY", 0, distance)
        );
    }
}
