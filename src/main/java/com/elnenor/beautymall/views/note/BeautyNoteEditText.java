/*
 * An EditText, built on LineHeightEditText, that lays itself out again after every text change,
 * caps its height from a dimension resource, and records in `action` whether the latest vertical
 * drag went up or down. A touch first reaches the touch listener, which stops the parent from
 * intercepting while the text can scroll. It then reaches onTouchEvent, which passes it to a
 * GestureDetector whose onScroll sets `action`. `action` can also be set through setAction, or by
 * an EventBus ActionEvent delivered on the main thread to an instance registered with EventBus.
 */
package com.elnenor.beautymall.views.note;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.myorder.ActionEvent;
import com.elnenor.beautymall.utils.LogUtils2;
import com.hanks.lineheightedittext.LineHeightEditText;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BeautyNoteEditText extends LineHeightEditText implements GestureDetector.OnGestureListener {
    public static final String TAG = BeautyNoteEditText.class.getSimpleName();
    private GestureDetector gestureDetector;
    /**
     * Direction of the latest vertical drag: UP when the finger moved toward the top of the
     * screen.
     */
    public enum Action {
        UP,
        DOWN
    }

    /**
     * Bottom edge from the previous layout; 0 means no layout has happened yet, so the first
     * layout skips the animation branch.
     */
    private int lastBottom;
    private boolean scrolling;
    /**
     * Stays null until the first scroll, ActionEvent or setAction call.
     */
    private Action action;

    public BeautyNoteEditText(Context context) {
        super(context);
        gestureDetector = new GestureDetector(this);
        initTouchListener();
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public BeautyNoteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(this);
        // Only this constructor, the one used when inflating from XML, turns long click off.
        setLongClickable(false);
        initTouchListener();
    }

    public BeautyNoteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(this);
        initTouchListener();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Forces another layout pass so onLayout can compare the new bottom edge with lastBottom.
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            // Runs only when the bounds changed and the bottom differs from a real earlier value.
            // For example, lastBottom 300 and bottom 340 start a 1000 ms int animation from 300 to
            // 340, and its values are only logged.
            if (lastBottom != 0 && lastBottom != bottom) {

                ValueAnimator animator = ValueAnimator.ofInt(lastBottom, bottom);
                animator.setDuration(1000);
                animator.start();
                Log.i("我看你是为难我胖虎", "onAnimationUpdate:     mBottom:" + lastBottom);
                Log.i("我看你是为难我胖虎", "onAnimationUpdate:     bottom:" + bottom);
                lastBottom = bottom;
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) animation.getAnimatedValue();
                        Log.i("我看你是为难我胖虎", "onAnimationUpdate:     animatedValue:" + animatedValue);
                    }
                });
            }
        }
        super.onLayout(false, left, top, right, bottom);
        // Updated on every layout so the next comparison uses the latest bottom edge.
        lastBottom = bottom;
        // The pixel size of R.dimen.x221 is truncated to int and applied again on every layout.
        int maxHeight = (int) getResources().getDimension(R.dimen.x221);
        setMaxHeight(maxHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event before super does, so onScroll can update `action`. Its
        // return value is ignored, and super's result decides whether the event is consumed.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    private void initTouchListener() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // canScrollVertically(-1) checks upward scrolling. View treats direction 0 like a
                // positive direction, so the second call checks downward scrolling.
                if (canScrollVertically(-1) || canScrollVertically(0)) {
                    //这里的作用是  使EditText可以滚动  同时使父ScrollView不会拦截触摸事件
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // On finger lift the parent may intercept again, so later touches can scroll
                    // the outer container.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        scrolling = false;
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }

                }
                // Returns false so the event still reaches onTouchEvent and the gesture detector.
                return false;
            }
        });
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

        LogUtils2.log("今晚打老虎", "overScrollBy: " + scrollY);
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {


        // Compares the gesture's start point e1 with the current point e2. For example, e1.y 500
        // and e2.y 420 give 80 > 0, so UP. Equal Y values leave `action` unchanged.
        if (e1.getY() - e2.getY() > 0) {
            action = Action.UP;
        }
        if ((e2.getY() - e1.getY()) > 0) {
            action = Action.DOWN;
        }

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if ((e1.getY() - e2.getY()) > 10 && Math.abs(velocityX) > 10) {
        }
        if ((e2.getY() - e1.getY()) > 10 && Math.abs(velocityX) > 10) {
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionEvent event) {
        // isUp() true maps to UP, and anything else to DOWN.
        action = event.isUp() ? Action.UP : Action.DOWN;
    }
}
