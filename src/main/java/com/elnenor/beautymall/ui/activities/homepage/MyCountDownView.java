/*
 * Wraps CountdownView to start it from a remaining time and to report window attach and detach to
 * an optional AttachListener. startCountdown runs the countdown for a positive time and otherwise
 * stops it and shows zero.
 */
package com.elnenor.beautymall.ui.activities.homepage;

import android.content.Context;
import android.util.AttributeSet;

import com.elnenor.beautymall.views.countdown.CountdownView;

/**
 * 为了让countDownView接口被拦截
 *
 */

public class MyCountDownView extends CountdownView {

    private AttachListener attachListener;
    public MyCountDownView(Context context) {
        super(context);
    }

    public MyCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



   /**
    * Called before the superclass handles attach or detach.
    */
   public interface  AttachListener{
        void onAttach();
        void onDetach();
    }

    /**
     * A time of zero or less stops any running countdown and shows zero instead of starting.
     */
    public void startCountdown(long time){
        if (time>0){

            start(time);
        }else{
            stop();
            showZero();
        }
    }


    @Override
    protected void onAttachedToWindow() {
        if (attachListener!=null){
            attachListener.onAttach();
            super.onAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (attachListener!=null){
            attachListener.onDetach();
            super.onDetachedFromWindow();
        }
    }

    public void setAttaachedToWindow(AttachListener attachListener){
        this.attachListener=attachListener;

    }

}
