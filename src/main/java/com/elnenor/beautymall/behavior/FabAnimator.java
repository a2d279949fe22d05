package com.elnenor.beautymall.behavior;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * Scales a floating button in from nothing or out to nothing.
 */
class FabAnimator {
    private static final long DURATION = 200;

    static void show(View view, ViewPropertyAnimatorListener listener) {
        view.setVisibility(View.VISIBLE);
        ViewCompat.animate(view).scaleX(1f).scaleY(1f).alpha(1f).setDuration(DURATION)
                .setInterpolator(new DecelerateInterpolator()).setListener(listener).start();
    }

    static void hide(View view, ViewPropertyAnimatorListener listener) {
        ViewCompat.animate(view).scaleX(0f).scaleY(0f).alpha(0f).setDuration(DURATION)
                .setInterpolator(new AccelerateInterpolator()).setListener(listener).start();
    }
}
