/*
 * Detects the soft keyboard by watching the visible display frame of the activity's content view.
 * A global layout listener, added in the constructor, recomputes the visible height on each layout
 * pass and reports shown or hidden to the listener when that height changes. getKeyboardHeight
 * gives a one-off estimate from the screen size instead. The listener can be set after
 * construction because it is read on every check.
 */
package com.velrivex.common.friendpage;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftKeyboardInFullScreen {
    /**
     * checkKeyboardHeight stores the last visible height here, not a keyboard height. It starts at
     * 0, so the first layout pass always reports.
     */
    private int keyboardHeight;
    private View contentView;
    private FrameLayout.LayoutParams contentLayoutParams;
    private SoftKeyboardListener listener;

    SoftKeyboardInFullScreen(Activity activity) {
        // setContentView must have run already. getChildAt(0) returns null when the content layout
        // has no child, and the next line would then throw.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        checkKeyboardHeight();
                    }
                });
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    /**
     * Reports only when the value differs from the stored one: a positive height as shown, and
     * zero or negative as hidden. It then records the new value.
     */
    private void onKeyboardHeightChanged(int keyboardHeight) {
        if (keyboardHeight != this.keyboardHeight) {
            if (keyboardHeight > 0) {
                if (listener != null) {
                    listener.onKeyboardShown(keyboardHeight);
                }
            } else {
                if (listener != null) {
                    listener.onKeyboardHidden();
                }
            }
            this.keyboardHeight = keyboardHeight;
        }
    }

    private void checkKeyboardHeight() {
        // The root view height stands for the height without a keyboard. With root 1920 and
        // visible 1200, shown(720) is reported; with visible 1920 the difference is 0 and hidden
        // is reported. Later layouts with the same visible height report nothing.
        int usableHeightNow = getVisibleHeight();
        if (usableHeightNow != keyboardHeight) {
            int usableHeightSansKeyboard = contentView.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            if (heightDifference > 0) {
                if (listener != null) {
                    listener.onKeyboardShown(heightDifference);
                }
            } else {
                if (listener != null) {
                    listener.onKeyboardHidden();
                }
            }
            keyboardHeight = usableHeightNow;
        }
    }

    /**
     * Returns the screen height from the display metrics minus the height of the visible frame.
     * With a screen height of 1920 and a visible height of 1200, it returns 720.
     */
    public int getKeyboardHeight(Activity aty) {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        int visibleHeight = r.height();
        Display display = aty.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        if (screenWidth > screenHeight) {
            // in landscape the vertical extent is still the screen height
            int sum = screenWidth + screenHeight;
            // With 1920×1080: sum is 3000, and 3000 − 1920 gives back 1080, so screenHeight keeps
            // its value.
            screenHeight = sum - screenWidth;
            int softBar = sum - screenHeight;
        }
        // Small differences round to 0: 1920 − 1850 = 70 returns 0.
        int keyboardHeight = screenHeight - visibleHeight;
        // differences up to 100px are not counted as a keyboard
        return keyboardHeight <= 100 ? 0 : keyboardHeight;
    }

    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // bottom − top of the visible frame, which is the frame's height.
        return r.bottom - r.top;
    }

    public void setSoftKeyboardListener(SoftKeyboardListener listener) {
        this.listener = listener;
    }

    public interface SoftKeyboardListener {
        void onKeyboardShown(int height);

        void onKeyboardHidden();
    }

}
