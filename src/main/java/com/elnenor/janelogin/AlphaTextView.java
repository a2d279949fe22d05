/*
 * A text view that gives touch feedback by dropping to 60% opacity while pressed and returning to
 * full opacity when released, with no separate pressed drawable.
 */
package com.elnenor.janelogin;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class AlphaTextView extends AppCompatTextView {
    public AlphaTextView(Context context) {
        super(context);
    }

    public AlphaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressed){
            // Alpha is reset on every press change, so any alpha set elsewhere is overwritten
            // after the first touch.
            setAlpha(0.6f);
        } else {
            setAlpha(1f);
        }
    }
}
