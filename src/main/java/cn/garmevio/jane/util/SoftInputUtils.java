/*
 * Shows or hides the soft keyboard for a View through the system InputMethodManager, either at
 * once or after a short delay on a java.util.Timer thread. Each call looks the manager up again
 * from the given Context and stores it in the shared static field, overwriting the previous value;
 * no method reads the field before assigning it.
 */
package cn.garmevio.jane.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Timer;
import java.util.TimerTask;

public class SoftInputUtils {

    private static InputMethodManager inputMethodManager;

    public static InputMethodManager getInputMethodManager(Context context) {
        return ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    public static void hideSoftInput(View view) {
        if (view == null) return;
        inputMethodManager = getInputMethodManager(view.getContext());
        if (inputMethodManager != null) {
            if (inputMethodManager.isActive()) {
                // Uses the application window token and checks isActive first, whereas
                // hideSoftInputFromContext uses the view's own window token and skips that check.
                inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        }
    }

    public static void hideSoftInputFromContext(Context context, View focusView) {
        if (focusView == null) return;
        inputMethodManager = getInputMethodManager(context);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(View view) {
        if (view == null) return;
        inputMethodManager = getInputMethodManager(view.getContext());
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(view, 2);
        }
    }

    public static void scheduleSoftInput(final View view, final String action) {
        if (view != null) {
            final Timer timer = new Timer();
            // Runs after 300 ms on the new Timer's own thread, not the caller's; only the exact
            // string "open" shows the keyboard, any other value hides it, and a null action throws
            // NullPointerException there.
            timer.schedule(new TimerTask() {
                public void run() {
                    if (action.equals("open")) {
                        showSoftInput(view);
                    } else {
                        hideSoftInput(view);
                    }
                }
            }, 300L);
        }
    }

    public static void hideSoftInputDelayed(final View view) {
        if (view != null) {
            final Timer timer = new Timer();
            // Runs 10 ms later on the Timer's thread instead of within the calling method.
            timer.schedule(new TimerTask() {
                public void run() {
                    hideSoftInput(view);
                }
            }, 10L);
        }
    }

    public static boolean isSoftInputActive(View view) {
        if (view == null) {
            return false;
        } else {
            inputMethodManager = getInputMethodManager(view.getContext());
            return inputMethodManager != null && inputMethodManager.isActive();
        }
    }
}
