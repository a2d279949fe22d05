/*
 * Press listener that turns a held press into a long press when drag is enabled. On each DOWN it
 * adds a listener to pressAnimator. When that animation ends, it waits out the rest of
 * longPressDuration, then releases the pressed look and calls onLongPress. After a long press,
 * every event except a new DOWN is ignored, and touch up skips the parent's click handling.
 */
package cn.garmevio.recycleview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.utils.OnAnimationClickListener;

public abstract class OnDragClickListener extends OnAnimationClickListener {

    /**
     * Set when the long press fires; cleared on the next DOWN.
     */
    protected boolean longPressed = false;
    /**
     * Milliseconds from press start until the long press fires.
     */
    protected int longPressDuration = 500;
    protected boolean dragEnabled = false;

    protected Animator.AnimatorListener animationEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            pressAnimator.removeListener(this);
            //动画结束了才触发长按事件，注意longPressDuration大于单击动画执行时间
            int delay = longPressDuration > duration ? longPressDuration - duration : 0;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The posted runnable is not removed on up or cancel, so this check decides
                    // whether the press still counts.
                    if (pressing && dragEnabled) {
                        longPressed = true;
                        targetView.setPressed(false);
                        pressing = false;
                        // onRelease runs before onLongPress, so the subclass sees the release
                        // first.
                        onRelease(targetView);
                        onLongPress(targetView);
                    }
                }
            }, delay);
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }
    };

    protected abstract void onLongPress(View v);

    protected Handler handler = new Handler();

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // Returns false for non-DOWN events after a long press, so they are not handled.
        if (e.getAction() != MotionEvent.ACTION_DOWN && longPressed) {
            return false;
        } else {
            return super.onTouch(v, e);
        }
    }

    @Override
    protected void onTouchDown(MotionEvent e) {
        longPressed = false;
        // Clears listeners first so animationEndListener is attached once per press.
        pressAnimator.removeAllListeners();
        pressAnimator.addListener(animationEndListener);
        super.onTouchDown(e);
    }

    @Override
    protected void onTouchUp(MotionEvent e) {
        // Lifting before the press animation ends means the long-press delay is never posted.
        pressAnimator.removeListener(animationEndListener);
        if (!longPressed) {
            super.onTouchUp(e);
        }
    }

    @Override
    protected void onTouchCancel(MotionEvent e) {
        pressAnimator.removeListener(animationEndListener);
        super.onTouchCancel(e);
    }

    /**
     * 恢复item的状态
     */
    public void restoreScale() {
        pressAnimator.cancel();

        // Scales time to the distance left. Example: duration 100, pressedScale 0.9, current scale
        // 0.95 gives 100 × 0.05 / 0.1 = 50 ms.
        releaseAnimator.setDuration((int) ((float) duration * (1f - targetView.getScaleX()) / (1f - pressedScale)));
        releaseAnimator.setFloatValues(targetView.getScaleX(), 1f);
        releaseAnimator.start();
    }

    public void setLongPressDuration(int longPressDuration) {
        this.longPressDuration = longPressDuration;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }
}
