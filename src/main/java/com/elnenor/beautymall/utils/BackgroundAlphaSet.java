package com.elnenor.beautymall.utils;

import android.app.Activity;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

/**
 * Dims a page's window while a popup shows over it, and brightens it again.
 */
public class BackgroundAlphaSet {
    private static final float DIMMED = 0.5f;
    private static WeakReference<Activity> dimmed;

    public enum Action {
        SHOW, DISMISS
    }

    public static void setBackgroundAlpha(Activity activity, Action action) {
        setBackgroundAlpha(activity, action == Action.SHOW ? DIMMED : 1f);
    }

    public static void setBackgroundAlpha(Activity activity, float alpha) {
        if (activity == null) {
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
        dimmed = alpha < 1f ? new WeakReference<>(activity) : null;
    }

    /**
     * Brightens the page that was left dimmed, if any.
     */
    public static void clear() {
        Activity activity = dimmed == null ? null : dimmed.get();
        dimmed = null;
        if (activity != null) {
            setBackgroundAlpha(activity, 1f);
        }
    }
}
