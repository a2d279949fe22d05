/*
 * A RelativeLayout that shows touch feedback: its background turns light grey while pressed and
 * back to white when the touch is released or cancelled. Touch handling is otherwise left to the
 * superclass.
 */
package cn.garmevio.wonderful.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MenuVeiw extends RelativeLayout {

    public MenuVeiw(Context context) {
        super(context);
    }

    public MenuVeiw(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuVeiw(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://按下
                this.setBackgroundColor(0xfff0f0f0);
                break;
            // Cancel is handled like up, so the grey is cleared even when the gesture is taken
            // away, for example by a scrolling parent.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP://松开
                this.setBackgroundColor(0xffffffff);
                break;
            default:
                break;
        }

        // Returning the superclass result keeps normal click handling; the colour change does not
        // consume any event.
        return super.onTouchEvent(event);
    }
}
