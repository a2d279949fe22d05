/*
 * A Toast that can stay up longer than the system's short or long duration. setDuration stores a
 * custom millisecond length, can write a custom window animation into Toast's private parameters
 * by reflection, and marks the toast for restart. show then starts a CountDownTimer that re-shows
 * the toast every second until the length runs out, then cancels it. cancel and needsRestart reset
 * the timer state so the next show starts a fresh countdown.
 */
package cn.garmevio.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

public class CustomToast extends Toast {

    private static final String TAG = CustomToast.class.getName();

    private int duration = 2000;
    private CountDownTimer timer;
    private int defaultAnimation = android.R.style.Animation_Toast;
    private int animation = defaultAnimation;

    private boolean needsRestart;

    public CustomToast(Context context) {
        super(context);
    }

    public CustomToast(Context context, int anim) {
        this(context);
        this.animation = anim;
    }

    private int getAnimation() {
        return animation;
    }

    //通过反射读取字段值，用于获取mTN和mParams两个属性值
    private static Object getFieldValue(Class<?> valueClass, String fieldName, Object object) throws NoSuchFieldException, IllegalAccessException {
        Object value;
        Field field = valueClass.getDeclaredField(fieldName);
        if(field != null) {
            field.setAccessible(true);
            value = field.get(object);
        } else {
            value = null;
        }
        return value;
    }

    @Override
    public final void setDuration(int duration) {
        // LENGTH_SHORT and LENGTH_LONG are 0 and 1, so setDuration(1) is read as LENGTH_LONG, not
        // as 1 ms.
        if(duration == android.widget.Toast.LENGTH_LONG || duration == android.widget.Toast.LENGTH_SHORT) {
            super.setDuration(duration);
        } else {
            super.setDuration(android.widget.Toast.LENGTH_SHORT);//系统显示时长取短，实际时长由计时器控制
            // Zero or negative lengths keep the earlier value, 2000 ms by default, but still mark
            // the toast for restart.
            if(duration > 0) {
                this.duration = duration;
            }
            needsRestart = true;

            // The custom animation is written only here, so a non-default animation takes effect
            // only when a custom duration is set. It relies on Toast holding an mTN object with an
            // mParams field.
            if(animation != defaultAnimation) {
                try {
                    Object tTn = getFieldValue(getClass().getSuperclass(), "mTN", this);
                    if(tTn != null ) {
                        Object params = getFieldValue(tTn.getClass(), "mParams", tTn);
                        if(params != null && params instanceof WindowManager.LayoutParams) {
                            ((WindowManager.LayoutParams)params).windowAnimations = getAnimation();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void show() {
        super.show();
        // Without a custom duration needsRestart stays false and this acts like a normal Toast.
        // Clearing the flag after the timer starts keeps the nested show() calls from onTick from
        // creating new timers.
        if(needsRestart) {
            if(timer != null ) {
                timer.cancel();
                timer = null;
            }
            if(timer == null) {
                // With duration 5000 the toast is re-shown about every second, so the system's
                // short timeout never hides it, and then onFinish cancels it.
                timer = new CountDownTimer(duration, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        show();
                    }

                    @Override
                    public void onFinish() {
                        cancelAndRearm();
                    }
                };
                timer.start();
            }
            needsRestart = false;
        }
    }

    private final void cancelAndRearm() {
        // cancel clears the timer, and the flag is set again so the next show restarts the
        // countdown.
        cancel();
        needsRestart = true;
    }

    @Override
    public final void cancel() {
        // The timer is stopped before the system toast, so no pending tick can show it again after
        // cancelling.
        if(timer != null) {
            timer.cancel();
            timer = null;
            needsRestart = true;
        }
        super.cancel();
    }
}
