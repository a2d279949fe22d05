/*
 * EditText that passes every key event to an optional onNewOnkeyListener, through a plain
 * OnKeyListener that each constructor installs. The result of onKey2 is ignored and onKey returns
 * false, so the event still reaches the field's own key handling.
 */
package com.velrivex.common.TextPicView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class MyEditText extends EditText{

    onNewOnkeyListener keyListener;
    public MyEditText(Context context) {
        super(context);
        setupKeyListener(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupKeyListener(context);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupKeyListener(context);
    }

    private void setupKeyListener(Context context){
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyListener != null){
                    keyListener.onKey2(v, keyCode, event);
                }
                return false;
            }
        });
    }

    /**
     * Calling setOnKeyListener on this view would replace the forwarding listener, so key
     * callbacks must be set through this method.
     */
    public void setOnNewOnkeyListener(onNewOnkeyListener l){
        this.keyListener = l;
    }

    public interface onNewOnkeyListener{
        boolean onKey2(View v, int keyCode, KeyEvent event);
    }
}
