/*
 * Wraps a PopupWindow around a layout inflated from a resource id, sized to its content, focusable
 * and open to outside touches. A touch interceptor closes it on any finger lift, and dismiss
 * forwards to an optional listener once the window is closed.
 */
package com.elnenor.beautymall.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class InflatedPopupWindow extends PopupWindow {

    private View contentView;
    private OnPopupDismissListener listener;

    public InflatedPopupWindow(Context context, int layout) {
        super(context);
        setContentView(View.inflate(context, layout, null));
        contentView = getContentView();
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A background drawable is set because PopupWindow on older platforms needs one before
        // outside touches and the back key will close it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setTouchable(true);
        // Any ACTION_UP reaching the popup closes it and is consumed, so clicks inside the content
        // never complete; other actions return false and pass on.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean touched;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    touched = true;
                    dismiss();
                } else {
                    touched = false;
                }
                return touched;
            }
        });
    }

    /**
     * The listener runs after the window is gone and is skipped when null.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (listener != null) {
            listener.onDismiss();
        }
    }


    public interface OnPopupDismissListener {
        void onDismiss();
    }
}
