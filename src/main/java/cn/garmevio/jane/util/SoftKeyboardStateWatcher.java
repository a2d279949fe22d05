/*
 * Infers whether the soft keyboard is open by measuring, on every global layout of a view, how
 * much of the root view's height the visible window frame no longer covers. Construction registers
 * the watcher on the view's tree observer, so events start with the next layout pass. State moves
 * between closed and open around a quarter-screen threshold, and listeners receive opened, closed
 * and throttled height-changed callbacks in the order they were added.
 */
package cn.garmevio.jane.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

public class SoftKeyboardStateWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    private final List<SoftKeyboardStateListener> listeners;
    private final View view;
    private boolean keyboardOpen;
    /**
     * Last height passed to an open or height-change event; closing does not reset it, so it keeps
     * the last open height.
     */
    private int keyboardHeight;
    /**
     * Time of the last dispatched height change; starting at 0 lets the first change through.
     */
    private long lastEventTime;
    /**
     * May be null; the navigation bar height then counts as 0, because hasNavigationBarOnScreen
     * returns false for null.
     */
    private final Activity activity;

    public SoftKeyboardStateWatcher(View view) {
        this(view, false, null);
    }

    public SoftKeyboardStateWatcher(View view, Activity activity) {
        this(view, false, activity);
    }

    public SoftKeyboardStateWatcher(View view, boolean isSoftKeyboardOpened, Activity activity) {
        this.listeners = new LinkedList<>();
        this.activity = activity;
        this.view = view;
        this.keyboardOpen = isSoftKeyboardOpened;
        this.view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void onGlobalLayout() {
        Rect r = new Rect();
        this.view.getWindowVisibleDisplayFrame(r);
        int screenHeight = this.view.getRootView().getHeight();
        // Hidden height is root height minus navigation bar minus visible frame: root 2000, bar
        // 120 and frame 1080 give 800, above 2000/4 = 500, so the keyboard counts as opened; a
        // frame of 1880 gives 0 and closes it. A value exactly at the quarter changes nothing.
        int keyboardHeight = screenHeight - SystemUI.getNavigationBarHeight(activity) - (r.bottom - r.top);
        if (!this.keyboardOpen && keyboardHeight > screenHeight / 4) {
            this.keyboardOpen = true;
            this.dispatchKeyboardOpened(keyboardHeight);
        } else if (this.keyboardOpen && keyboardHeight < screenHeight / 4) {
            this.keyboardOpen = false;
            this.dispatchKeyboardClosed();
        } else if (this.keyboardOpen && keyboardHeight > screenHeight / 4) {
            // throttle height change events
            if (System.currentTimeMillis() - this.lastEventTime <= 300L) {
                return;
            }

            this.lastEventTime = System.currentTimeMillis();
            this.dispatchHeightChanged(keyboardHeight);
        }

    }

    /**
     * Resyncs the state without notifying listeners.
     */
    public void setKeyboardOpen(boolean isSoftKeyboardOpened) {
        this.keyboardOpen = isSoftKeyboardOpened;
    }

    public boolean isKeyboardOpen() {
        return this.keyboardOpen;
    }

    public int getKeyboardHeight() {
        return this.keyboardHeight;
    }

    public void addListener(SoftKeyboardStateListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(SoftKeyboardStateListener listener) {
        this.listeners.remove(listener);
    }

    public void clearListeners() {
        this.listeners.clear();
    }

    private void dispatchKeyboardOpened(int currentKeyboardHeight) {
        this.keyboardHeight = currentKeyboardHeight;
        for (SoftKeyboardStateListener listener : this.listeners) {
            // Null entries added through addListener are skipped.
            if(listener != null) {
                listener.onKeyboardOpened(currentKeyboardHeight);
            }
        }
    }

    private void dispatchHeightChanged(int currentKeyboardHeight) {
        this.keyboardHeight = currentKeyboardHeight;
        for (SoftKeyboardStateListener listener : this.listeners) {
            if(listener != null) {
                listener.onKeyboardHeightChanged(currentKeyboardHeight);
            }
        }
    }


    private void dispatchKeyboardClosed() {
        for (SoftKeyboardStateListener listener : this.listeners) {
            if(listener != null) {
                listener.onKeyboardClosed();
            }
        }
    }

    public interface SoftKeyboardStateListener {
        void onKeyboardOpened(int keyboardHeight);

        void onKeyboardHeightChanged(int keyboardHeight);

        void onKeyboardClosed();
    }
}
