/*
 * Mark collects an effect, a target view, timing and listeners. Its start copies them into an
 * Eleanor, whose animate applies the effect to the target, pushes duration, delay, interpolator
 * and listeners into the BaseViewAnimator and starts it. The result is wrapped in a Link that can
 * query or cancel the run. Each start adds the collected listeners to the animator's set, and
 * nothing here removes earlier ones.
 */
package cn.garmevio.jane.common.anim.eleanor;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Eleanor {
    private long duration;
    private long delay;
    private TimeInterpolator interpolator;

    private static final long defaultDuration = 1000;
    private static final long defaultDelay = 0;

    private BaseViewAnimator animator;
    private View target;
    private List<Animator.AnimatorListener> listeners;

    /**
     * The listener list is taken by reference from the Mark, not copied.
     */
    private Eleanor(Mark mark) {
        this.animator = mark.animator;
        this.target = mark.target;
        this.duration = mark.duration;
        this.delay = mark.delay;
        this.interpolator = mark.interpolator;
        this.listeners = mark.listeners;
    }

    public static Mark with(BaseViewAnimator animator) {
        return new Mark(animator);
    }

    private BaseViewAnimator animate() {
        // applyTo runs first so the view is reset and the effect's child animators exist before
        // timing is set and start is called.
        animator.applyTo(target);
        animator.setDuration(duration).setStartDelay2(delay).setInterpolator2(interpolator);
        if (listeners.size() > 0) {
            for (Animator.AnimatorListener listener : listeners) {
                animator.addListener2(listener);
            }
        }
        animator.start();
        return animator;
    }

    public static class Link {
        private BaseViewAnimator animator;
        private View target;

        private Link(BaseViewAnimator animator, View target) {
            this.animator = animator;
            this.target = target;
        }

        public boolean isStarted() {
            return animator.isStarted();
        }

        public boolean isRunning() {
            return animator.isRunning();
        }

        public void cancel() {
            cancel(false);
        }

        /**
         * cancel leaves the view wherever the animation stopped; with reset true, resetView then
         * puts alpha, scale, translation and rotation back to their identity values.
         */
        public void cancel(boolean reset) {
            animator.cancel();
            if (reset) {
                animator.resetView(target);
            }
        }
    }

    /**
     * No-op listener that the addOn helpers subclass, so each one overrides only the single event
     * it forwards.
     */
    private static class EmptyAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    public interface AnimatorCallback {
        void onAnimation(Animator animator);
    }

    public static final class Mark {
        private long duration;
        private long delay;
        private TimeInterpolator interpolator;

        private BaseViewAnimator animator;
        private View target;
        private List<Animator.AnimatorListener> listeners;

        /**
         * Defaults are 1000 ms duration, 0 delay, a null interpolator and an empty listener list.
         */
        private Mark(BaseViewAnimator animator) {
            duration = defaultDuration;
            delay = defaultDelay;
            this.listeners = new ArrayList<>();
            this.animator = animator;
        }

        public Mark setTarget(View target) {
            this.target = target;
            return this;
        }

        /**
         * A target must be set first; with a null target, resetView calls setAlpha on null and
         * throws NullPointerException.
         */
        public Link start() {
            return new Link(new Eleanor(this).animate(), target);
        }

        public Link startOn(View target) {
            setTarget(target);
            return start();
        }

        public Mark setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Mark setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public Mark setInterpolator(TimeInterpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public Mark addListener(Animator.AnimatorListener listener) {
            this.listeners.add(listener);
            return this;
        }

        /**
         * Wraps the callback so it runs only on the start event; the other three events stay
         * no-ops.
         */
        public Mark addOnStart(final AnimatorCallback callback) {
            this.listeners.add(new EmptyAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    callback.onAnimation(animation);
                }
            });
            return this;
        }

        /**
         * Same pattern as addOnStart, but only the end event reaches the callback.
         */
        public Mark addOnEnd(final AnimatorCallback callback) {
            this.listeners.add(new EmptyAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    callback.onAnimation(animation);
                }
            });
            return this;
        }

        public Mark addOnCancel(final AnimatorCallback callback) {
            this.listeners.add(new EmptyAnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    callback.onAnimation(animation);
                }
            });
            return this;
        }

        public Mark addOnRepeat(final AnimatorCallback callback) {
            this.listeners.add(new EmptyAnimatorListener() {
                @Override
                public void onAnimationRepeat(Animator animation) {
                    callback.onAnimation(animation);
                }
            });
            return this;
        }

    }

}
