/*
 * Fades the view out while moving it up by its bottom coordinate, so its bottom ends at the
 * parent's top edge. For bottom 400 it ends at translationY -400.
 */
package cn.garmevio.jane.common.anim.eleanor.effects;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.jane.common.anim.eleanor.BaseViewAnimator;

public class SlideOutUpAnimator extends BaseViewAnimator {
    @Override
    public void animateEffect(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 1, 0),
                ObjectAnimator.ofFloat(view, "translationY", 0, -view.getBottom())
        );
    }
}
