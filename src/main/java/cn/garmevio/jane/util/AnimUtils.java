/*
 * Static helpers that run translate and fade tweens on a View and report the end through
 * AnimEndCallBack. translateView can also move the view for real at the end, by laying it out
 * again with shifted bounds. translateViewIfIdle and fadeView always clear the animation when it
 * ends, so the view is drawn at its laid-out position and alpha again. The two create methods only
 * build and time an animation; the caller starts it and adds any listener.
 */
package cn.garmevio.jane.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimUtils {
    /**
     * Called last in each listener's onAnimationEnd, after that helper's own cleanup; passing null
     * skips it.
     */
    public interface AnimEndCallBack {
        void onAnimationEnd2(Animation anim);
    }


    //平移
    public static void translateView(final View view, final float xDelta, final float yDelta, long time, final boolean isFillAfter, final AnimEndCallBack animEndCallBack) {
        // RELATIVE_TO_SELF makes each delta a multiple of the view's own width or height; with
        // isFillAfter true, a delta outside -1 to 1 is taken as pixels, matching the final layout.
        final int xType = (isFillAfter && (xDelta > 1 || xDelta < -1)) ? Animation.ABSOLUTE : Animation.RELATIVE_TO_SELF;
        final int yType = (isFillAfter && (yDelta > 1 || yDelta < -1)) ? Animation.ABSOLUTE : Animation.RELATIVE_TO_SELF;
        // Both axes start at offset 0, so the view moves from where it is drawn now by xDelta and
        // yDelta.
        final TranslateAnimation mTranslateAnimation = new TranslateAnimation(xType, 0.0f, xType, xDelta,
                yType, 0.0f, yType, yDelta);

        mTranslateAnimation.setDuration(time);
        // Fill-after is the inverse of isFillAfter. When the view is moved by layout at the end,
        // the tween is not also held at its end offset. Otherwise the view stays drawn shifted
        // while its bounds do not change.
        mTranslateAnimation.setFillAfter(!isFillAfter);

        mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (isFillAfter) {
                    // 动画结束后把视图真正移到目标位置；-1到1之间的值按自身宽高的比例计算
                    view.clearAnimation();
                    int left = view.getLeft();
                    // For width 200, an xDelta of 0.5 adds 100 to left, while an xDelta of 40 adds
                    // 40 pixels; the compound assignment truncates the float sum to int.
                    if ((xDelta <= 1) && (xDelta >= -1)) {
                        left += view.getWidth() * xDelta;
                    } else {
                        left += xDelta;
                    }
                    int top = view.getTop();
                    if ((yDelta <= 1) && (yDelta >= -1)) {
                        top += view.getHeight() * yDelta;
                    } else {
                        top += yDelta;
                    }
                    int right = left + view.getWidth();
                    int bottom = view.getHeight() + top;

                    view.layout(left, top, right, bottom);
                }
                if (animEndCallBack != null) {
                    animEndCallBack.onAnimationEnd2(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(mTranslateAnimation);
    }


    public static void translateViewIfIdle(final View view, float xFrom, float xTo, float yFrom, float yTo, long time, final AnimEndCallBack animEndCallBack) {
        // Returns at once while an animation is attached, so repeated calls do not restart one in
        // progress; onAnimationEnd clears it, which lets the next call run.
        if (view.getAnimation() != null) {
            return;
        }
        // All four values are fractions of the view's own size, so xFrom 0 to xTo -1 slides the
        // view left by one full width.
        final TranslateAnimation mTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, xFrom, Animation.RELATIVE_TO_SELF, xTo,
                Animation.RELATIVE_TO_SELF, yFrom, Animation.RELATIVE_TO_SELF, yTo);

        mTranslateAnimation.setDuration(time);
        mTranslateAnimation.setFillAfter(false);

        mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                view.clearAnimation();
                if (animEndCallBack != null) {
                    animEndCallBack.onAnimationEnd2(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(mTranslateAnimation);
    }


    // 淡入淡出
    public static void fadeView(final View view, float fromAlpha, float toAlpha, long time, final AnimEndCallBack animEndCallBack) {
        // Fill-after is off and the end handler clears the animation, so the view returns to its
        // own alpha afterwards; a fade from 1 to 0 does not leave it hidden.
        final AlphaAnimation mAlphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);

        mAlphaAnimation.setDuration(time);
        mAlphaAnimation.setFillAfter(false);

        mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                if (animEndCallBack != null) {
                    animEndCallBack.onAnimationEnd2(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(mAlphaAnimation);
    }

    public static TranslateAnimation createTranslateAnimation(float fromX, float toX, float fromY, float toY, long time) {
        final TranslateAnimation mTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);

        mTranslateAnimation.setDuration(time);
        return mTranslateAnimation;
    }

    public static AlphaAnimation createAlphaAnimation(float from, float to, long time) {
        final AlphaAnimation mAlphaAnimation = new AlphaAnimation(from, to);
        mAlphaAnimation.setDuration(time);
        return mAlphaAnimation;
    }
}
