/*
 * Static helpers that start view animations: translations measured in multiples of the view's own
 * width or height, rotations about the centre or the bottom-left corner, scale and alpha effects,
 * and a property animator for the background colour. Most helpers wrap one Animation in an
 * AnimationSet, attach the caller's listener to the inner animation, and call startAnimation,
 * which replaces whatever animation the view already had. Helpers that set fillAfter leave the
 * view drawn at the end state; the others snap back to rest. These view animations move only the
 * drawing, not the layout bounds or touch area.
 */
package cn.garmevio.jane.common.anim;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 动画工具类：
 * 平移类:
 * slideInFromBottom
 * slideInFromBottomWithDelay
 * slideInFromLeft
 * slideInFromLeftWithDelay
 * slideOutLeft
 * slideOutRight
 * slideOutBottom
 * slideInFromTop
 * slideOutTop
 * translateBy
 * translateByDelayed
 * slideUpBy
 * slideInFromTopBy
 * slideHorizontalFromRightDelayed
 * slideInFromRightWithDelay
 * slideInFromRight
 * shake
 * 渐变类:
 * animateBackgroundColor
 * 旋转类:
 * rotateInfinitely
 * rotateInfinitelyWithInterpolator
 * rotateFastInfinitely
 * rotateSettle
 * rotateToMinus55
 * slideInFromTopAndRotate
 * rotateBackToZero
 */

public class SlibTransAnimation {

    /**
     * Cancels and detaches the current view animation so the view draws without its transform
     * again, including one held by fillAfter; it does nothing when no animation is attached. The
     * ObjectAnimator started by animateBackgroundColor is not a view Animation and is not stopped
     * here.
     */
    public static void cancelAnimation(View viewToAnimate) {
        Animation oldAnimation = viewToAnimate.getAnimation();

        if (oldAnimation != null) {
            oldAnimation.cancel();
            viewToAnimate.setAnimation(null);
        }
    }

    public static void slideInFromBottomWithDelay(View viewToAnimate, long duration, int startOffset,
                                                  Animation.AnimationListener listener) {

        slideVerticalDelayed(viewToAnimate, duration, startOffset, 1.0F, 0.0F, listener);
    }

    public static void slideInFromBottom(final View viewToAnimate, long duration,
                                         Animation.AnimationListener listener) {

        slideVerticalDelayed(viewToAnimate, duration, 0, 1.0F, 0.0F, listener);
    }

    /**
     * fromY and toY are fractions of the view's own height: 1.0 means one full height below its
     * place, 0.0 its place. For example, slideInFromBottom passes 1.0 to 0.0, so a 200 px tall
     * view starts 200 px lower and rises into place. Visibility is set first so the view is drawn
     * while it slides.
     */
    public static void slideVerticalDelayed(View viewToAnimate, long duration, int startOffset,
                                            float fromY, float toY, Animation.AnimationListener listener) {

        AnimationSet animationSet = new AnimationSet(true);

        viewToAnimate.setVisibility(View.VISIBLE);

        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, fromY,
                Animation.RELATIVE_TO_SELF, toY);

        translateAnimation.setDuration(duration);
        // The view waits startOffset ms before moving; a value of 0 starts at once.
        translateAnimation.setStartOffset(startOffset);

        animationSet.addAnimation(translateAnimation);
        // Holds the end position after the animation finishes instead of snapping back to fromY.
        animationSet.setFillAfter(true);

        // The listener is on the translation, not the set, so its callbacks follow the inner
        // animation.
        translateAnimation.setAnimationListener(listener);
        viewToAnimate.startAnimation(animationSet);
    }

    public static void slideInFromLeft(View viewToAnimate, long duration,
                                       Animation.AnimationListener listener) {

        slideHorizontalDelayed(viewToAnimate, duration, 0, -1.0f, 0f, listener);
    }

    public static void slideInFromLeftWithDelay(View viewToAnimate, long duration, int startOffset,
                                                Animation.AnimationListener listener) {

        slideHorizontalDelayed(viewToAnimate, duration, startOffset, -1.0f, 0f, listener);
    }

    /**
     * Same steps as slideVerticalDelayed, but on the x axis: fromX and toX are fractions of the
     * view's width, so -1.0 puts it one full width to the left.
     */
    public static void slideHorizontalDelayed(View viewToAnimate, long duration, int startOffset,
                                              float fromX, float toX, Animation.AnimationListener listener) {
        AnimationSet animationSet = new AnimationSet(true);

        viewToAnimate.setVisibility(View.VISIBLE);

        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                fromX, Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);

        translateAnimation.setDuration(duration);
        translateAnimation.setStartOffset(startOffset);

        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);

        translateAnimation.setAnimationListener(listener);
        viewToAnimate.startAnimation(animationSet);
    }

    public static void slideInFromRight(View viewToAnimate, long duration,
                                        Animation.AnimationListener listener) {
        slideInFromRightWithDelay(viewToAnimate, duration, 0, listener);
    }

    /**
     * Runs the same steps as slideHorizontalDelayed; slideInFromRightWithDelay passes 1.0 to 0.0,
     * so the view starts one width to the right and ends in place.
     */
    public static void slideHorizontalFromRightDelayed(View viewToAnimate, long duration,
                                                       int startOffset, float fromX, float toX, Animation.AnimationListener listener) {

        AnimationSet animationSet = new AnimationSet(true);

        viewToAnimate.setVisibility(View.VISIBLE);

        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                fromX, Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);

        translateAnimation.setDuration(duration);
        translateAnimation.setStartOffset(startOffset);

        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);

        translateAnimation.setAnimationListener(listener);
        viewToAnimate.startAnimation(animationSet);
    }

    public static void slideInFromRightWithDelay(View viewToAnimate, long duration, int startOffset,
                                                 Animation.AnimationListener listener) {
        slideHorizontalFromRightDelayed(viewToAnimate, duration, startOffset, 1.0f, 0.0f, listener);
    }

    /**
     * Moves the view one width to the left and holds it there through fillAfter. Visibility is not
     * changed, so the view stays in layout while drawn off its spot.
     */
    public static void slideOutLeft(View viewToAnimate, long duration,
                                    Animation.AnimationListener listener) {

        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);

        translateAnimation.setDuration(duration);
        translateAnimation.setAnimationListener(listener);
        animationSet.setFillAfter(true);
        animationSet.addAnimation(translateAnimation);

        viewToAnimate.startAnimation(animationSet);
    }

    public static void slideOutRight(View viewToAnimate, long duration,
                                     Animation.AnimationListener listener) {

        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);

        translateAnimation.setDuration(duration);
        translateAnimation.setAnimationListener(listener);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);
        viewToAnimate.startAnimation(animationSet);
    }

    /**
     * Has no fillAfter, so after moving one height down the view is drawn back in place unless the
     * listener hides it first.
     */
    public static void slideOutBottom(View viewToAnimate, long duration,
                                      Animation.AnimationListener listener) {

        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 1.0F);

        animation.setDuration(duration);
        animationSet.addAnimation(animation);
        animation.setAnimationListener(listener);
        viewToAnimate.startAnimation(animationSet);
    }

    /**
     * Like slideOutBottom but upward by one height; without fillAfter, the view snaps back when it
     * ends.
     */
    public static void slideOutTop(View viewToAnimate, long duration,
                                   Animation.AnimationListener listener) {

        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, -1.0F);

        animation.setDuration(duration);
        animationSet.addAnimation(animation);
        animation.setAnimationListener(listener);
        viewToAnimate.startAnimation(animationSet);
    }

    /**
     * Starts one height above and drops into place. Visibility is left as it is, so a GONE or
     * INVISIBLE view stays hidden.
     */
    public static void slideInFromTop(View viewToAnimate, long duration,
                                      Animation.AnimationListener listener) {

        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);

        animation.setDuration(duration);
        animationSet.addAnimation(animation);
        animation.setAnimationListener(listener);

        viewToAnimate.startAnimation(animationSet);
    }

    public static void translateBy(View viewToAnimate, long duration, float toX, float toY,
                                   Animation.AnimationListener listener) {
        translateByDelayed(viewToAnimate, duration, 0, toX, toY, listener);
    }

    /**
     * toX and toY are fractions of the view's size, e.g. toX 0.5 moves it half its width right.
     * Without fillAfter, it returns to rest when done.
     */
    public static void translateByDelayed(View viewToAnimate, long duration, int startOffset,
                                          float toX, float toY, Animation.AnimationListener listener) {

        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, toY);

        animation.setDuration(duration);
        animation.setStartOffset(startOffset);
        animationSet.addAnimation(animation);
        animation.setAnimationListener(listener);
        viewToAnimate.startAnimation(animationSet);
    }

    /**
     * distance is in view heights and is negated so a positive value moves up; e.g. 0.2 on a 100
     * px tall view ends 20 px higher and is held there.
     */
    public static void slideUpBy(View viewToAnimate, long duration,
                                 Animation.AnimationListener listener, float distance) {
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, -distance);

        animation.setDuration(duration);
        animationSet.setFillAfter(true);
        animationSet.addAnimation(animation);
        animation.setAnimationListener(listener);
        viewToAnimate.startAnimation(animationSet);
    }

    /**
     * The view starts distance heights above its place and moves down into it, holding the final
     * spot.
     */
    public static void slideInFromTopBy(View viewToAnimate, long duration,
                                        Animation.AnimationListener listener, float distance) {
        AnimationSet animationSet = new AnimationSet(true);

        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -distance,
                Animation.RELATIVE_TO_SELF, 0.0f);

        animation.setDuration(duration);
        animationSet.setFillAfter(true);
        animationSet.addAnimation(animation);
        animation.setAnimationListener(listener);
        viewToAnimate.startAnimation(animationSet);
    }

    /**
     * Spins about the centre from 0 to 359 degrees per cycle, with the repeat count set to
     * INFINITE on the rotation. The set shares its own interpolator, so the pace is not set on the
     * rotation itself.
     */
    public static void rotateInfinitely(View viewToAnimate, long duration,
                                        Animation.AnimationListener listener) {

        viewToAnimate.setVisibility(View.VISIBLE);
        AnimationSet animationSet = new AnimationSet(true);
        RotateAnimation rotateAnim = new RotateAnimation(0, 359f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnim.setDuration(duration);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setAnimationListener(listener);
        animationSet.addAnimation(rotateAnim);
        viewToAnimate.startAnimation(animationSet);
    }

    /**
     * The set is built with shareInterpolator false so the caller's interpolator on the rotation
     * is the one used; with true it would be replaced by the set's.
     */
    public static void rotateInfinitelyWithInterpolator(View viewToAnimate, long duration,
                                                        Interpolator interpolator, Animation.AnimationListener listener) {

        viewToAnimate.setVisibility(View.VISIBLE);
        AnimationSet animationSet = new AnimationSet(false);
        RotateAnimation rotateAnim = new RotateAnimation(0, 359f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnim.setInterpolator(interpolator);
        rotateAnim.setDuration(duration);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setAnimationListener(listener);
        animationSet.addAnimation(rotateAnim);
        viewToAnimate.startAnimation(animationSet);
    }

    /**
     * Each cycle turns 3599 degrees, just under ten full turns, so a duration of 1000 ms gives
     * about 3.6 degrees per ms. The linear interpolator keeps that speed constant, and visibility
     * is not changed.
     */
    public static void rotateFastInfinitely(View viewToAnimate, long duration,
                                            Animation.AnimationListener listener) {
        AnimationSet animationSet = new AnimationSet(false);
        RotateAnimation rotateAnim = new RotateAnimation(0, 3599f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setDuration(duration);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setAnimationListener(listener);
        animationSet.addAnimation(rotateAnim);
        viewToAnimate.startAnimation(animationSet);
    }

    /**
     * Turns from -55 degrees back to 0 about the centre. After rotateToMinus55 has held the view
     * at -55, this starts from that same angle, so the swap shows no jump.
     */
    public static void rotateSettle(View viewToAnimate, long duration, Animation.AnimationListener listener) {
        AnimationSet rotateAnimation = new AnimationSet(true);

        RotateAnimation rotate = new RotateAnimation(-55f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        rotate.setDuration(duration);
        rotate.setRepeatCount(0);
        rotate.setAnimationListener(listener);
        rotateAnimation.addAnimation(rotate);
        viewToAnimate.startAnimation(rotateAnimation);
    }

    /**
     * fillAfter keeps the view tilted at -55 degrees after it ends, until another animation
     * replaces this one or cancelAnimation clears it.
     */
    public static void rotateToMinus55(View viewToAnimate, long duration, Animation.AnimationListener listener) {

        AnimationSet rotateAnimation = new AnimationSet(true);
        RotateAnimation rotate = new RotateAnimation(0f, -55f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        rotate.setDuration(duration);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.addAnimation(rotate);
        rotate.setAnimationListener(listener);
        viewToAnimate.startAnimation(rotateAnimation);
    }

    public static void shake(View viewToAnimate, long duration, Animation.AnimationListener listener) {

        // The four-number constructor works in pixels, swinging 5 px either way. Repeat count 4
        // means five passes, which share the given duration. With no fill-after, the view ends at
        // its rest place.
        TranslateAnimation animationSet = new TranslateAnimation(5, -5, 0, 0);

        // Integer division: e.g. 500 ms gives 100 ms per pass, and any duration under 5 gives 0.
        animationSet.setDuration(duration / 5);//五次往返共用duration
        animationSet.setAnimationListener(listener);
        animationSet.setRepeatCount(4);//重复4次
        animationSet.setRepeatMode(Animation.REVERSE);//来回往返运动，下一次是往回走
        viewToAnimate.startAnimation(animationSet);
    }

    /**
     * The translation and rotation run together for the same duration. The view drops from
     * distance heights above its place while tilting from -10 to -8 degrees about its bottom-left
     * corner (pivot 0, 1), and fillAfter holds the -8 degree tilt.
     */
    public static void slideInFromTopAndRotate(View viewToAnimate, long duration,
                                               Animation.AnimationListener listener, float distance) {

        AnimationSet animationSet = new AnimationSet(true);

        //第一个动画，平移 从上至下
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -distance,
                Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setDuration(duration);

        animationSet.addAnimation(translateAnimation);


        // Pivot x 0 and y 1 are fractions of the view's size, which places the rotation point at
        // the bottom-left corner.
        RotateAnimation rotate = new RotateAnimation(-10f, -8f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        rotate.setDuration(duration);
        animationSet.setFillAfter(true);
        animationSet.addAnimation(rotate);
        rotate.setAnimationListener(listener);

        viewToAnimate.startAnimation(animationSet);
    }

    /**
     * Continues the tilt that slideInFromTopAndRotate leaves, from -8 degrees to 0, about the same
     * bottom-left pivot, and holds the result.
     */
    public static void rotateBackToZero(View viewToAnimate, long duration, Animation.AnimationListener listener, float distance) {
        AnimationSet animationSet = new AnimationSet(true);

        RotateAnimation rotate = new RotateAnimation(-8f, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        rotate.setDuration(duration);
        animationSet.setFillAfter(true);
        animationSet.addAnimation(rotate);
        rotate.setAnimationListener(listener);

        viewToAnimate.startAnimation(animationSet);
    }

    /**
     * ObjectAnimator drives the "backgroundColor" property through setBackgroundColor, so the
     * colour really changes and stays after the end.
     */
    public static void animateBackgroundColor(View viewToAnimate, int fromColor, int toColor, int duration) {
        ValueAnimator valueAnimator = ObjectAnimator.ofInt(viewToAnimate, "backgroundColor", fromColor, toColor);

        valueAnimator.setDuration(duration);
        // ArgbEvaluator blends alpha, red, green and blue separately. Plain int steps would pass
        // through unrelated colours between the two values.
        valueAnimator.setEvaluator(new ArgbEvaluator());
        valueAnimator.start();
    }

    /**
     * After startOffset ms the view shows, shrinking from fromScale to its size about its centre
     * while its alpha goes from fromAlpha to 1.
     */
    public static void scaleIn(View viewToAnimate, long duration, int startOffset, float fromScale,
                               float fromAlpha, Animation.AnimationListener listener) {
        viewToAnimate.setVisibility(View.VISIBLE);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(new ScaleAnimation(fromScale, 1f, fromScale, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        animationSet.addAnimation(new AlphaAnimation(fromAlpha, 1f));
        // Duration and start offset set on the set apply to both the scale and the alpha child.
        // With no fillAfter, the view ends at full size and full alpha anyway.
        animationSet.setDuration(duration);
        animationSet.setStartOffset(startOffset);
        animationSet.setAnimationListener(listener);
        viewToAnimate.startAnimation(animationSet);
    }

    /** After startOffset ms the view shows, fading in. */
    public static void showDelayed(View viewToAnimate, long duration, int startOffset,
                                   Animation.AnimationListener listener) {
        // Visible is set at once, but the alpha animation is drawn at 0 during the start offset
        // because fill-before is on by default, so the view does not flash before fading in.
        viewToAnimate.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(duration);
        animation.setStartOffset(startOffset);
        animation.setAnimationListener(listener);
        viewToAnimate.startAnimation(animation);
    }

    /** The view fades away and stays invisible. */
    public static void fadeOut(View viewToAnimate, long duration, Animation.AnimationListener listener) {
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(duration);
        // fillAfter keeps the view drawn at alpha 0. Its visibility flag is not changed, so it
        // still takes space in layout, and cancelAnimation makes it show again.
        animation.setFillAfter(true);
        animation.setAnimationListener(listener);
        viewToAnimate.startAnimation(animation);
    }
}
