/*
 * Base for view effects. applyTo resets the view's transform properties to identity and centres
 * its pivot, then lets the subclass add its animators to the one AnimatorSet this instance owns;
 * start then pushes the stored duration onto that set and runs it. Duration is held in a field
 * until start, while start delay, interpolator and listeners are written straight onto the set.
 * Because of that, applyTo must come before start, or the set has no children to play.
 */
package cn.garmevio.jane.common.anim.eleanor;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.view.View;

public abstract class BaseViewAnimator {

    public static final long DEFAULT_DURATION = 1000;
    private AnimatorSet animatorSet;
    private long duration;

    public BaseViewAnimator() {
        animatorSet = new AnimatorSet();
        duration = DEFAULT_DURATION;
    }

    public BaseViewAnimator applyTo(View view) {
        resetView(view);
        animateEffect(view);
        return this;
    }

    public void resetView(View view) {
        view.setAlpha(1);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setRotation(0);
        view.setRotationX(0);
        view.setRotationY(0);
        // Pivot uses the current size, so a view that is not yet laid out (width and height 0)
        // gets pivot 0,0 rather than its centre.
        view.setPivotX(view.getWidth() / 2.0f);
        view.setPivotY(view.getHeight() / 2.0f);
    }

    protected abstract void animateEffect(View view);

    public void start() {
        // AnimatorSet.setDuration sets the length of every child animation, so the value given to
        // setDuration counts as long as it is called before start.
        animatorSet.setDuration(duration);
        animatorSet.start();
    }

    public boolean isStarted() {
        return animatorSet.isStarted();
    }

    public boolean isRunning() {
        return animatorSet.isRunning();
    }

    public void cancel() {
        animatorSet.cancel();
    }

    public AnimatorSet getAnimatorSet() {
        return animatorSet;
    }

    public BaseViewAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Unlike duration, the delay goes onto the set at once, so it applies even if start is never
     * reached through this class.
     */
    public BaseViewAnimator setStartDelay2(long startDelay) {
        getAnimatorSet().setStartDelay(startDelay);
        return this;
    }

    public long getStartDelay2() {
        return getAnimatorSet().getStartDelay();
    }

    public BaseViewAnimator setInterpolator2(TimeInterpolator interpolator) {
        getAnimatorSet().setInterpolator(interpolator);
        return this;
    }

    public BaseViewAnimator addListener2(Animator.AnimatorListener listener) {
        getAnimatorSet().addListener(listener);
        return this;
    }

    public BaseViewAnimator removeListener2(Animator.AnimatorListener listener) {
        getAnimatorSet().removeListener(listener);
        return this;
    }

    public BaseViewAnimator removeAllListeners2() {
        getAnimatorSet().removeAllListeners();
        return this;
    }
}
