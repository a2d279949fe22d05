/*
 * Shows toasts built from custom layouts. Ordinary messages reuse one shared Toast whose original
 * gravity and offsets are saved on first use, so an offset call does not leave later plain toasts
 * displaced. Offline and integral toasts create a fresh Toast on each call: the first is stretched
 * across the bottom of the screen, the second rotates into view at the top.
 */
package com.elnenor.beautymall.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.views.IntegrationTextView;

public class ToastUtils2 {
    /**
     * Created lazily on the first buildToast call and reused afterwards, so each new message
     * replaces the view of this one toast.
     */
    private static Toast sharedToast;

    /**
     * Captured once from the first shared Toast and restored for toasts shown without offsets.
     */
    private static int defaultGravity;
    private static int defaultXOffset;
    private static int defaultYOffset;

    public static void showToast(Application application, String txt) {
        buildToast(application, txt);
    }

    public static void showToastWithOffset(Application application, String txt, int xOffset, int yOffset) {
        buildToast(application, txt, true, xOffset, yOffset);
    }

    /**
     * Behaves the same as showToastWithOffset.
     */
    public static void showToastAtOffset(Application application, String message, int xOffset, int yOffset) {
        buildToast(application, message, true, xOffset, yOffset);
    }

    /**
     * 离线toast
     */
    public static void showOfflineToast(Application application, String text) {
        Toast toast = new Toast(application);
        LayoutInflater inflater = (LayoutInflater) application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        WindowManager windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // The display width is in pixels, and the 16 used below is also in pixels, so a 1080-wide
        // display gives a 1048-wide layout with 16 margins.
        int width = display.getWidth();
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.beauty_toast_layout_bm, null);
        TextView txt = view.findViewById(R.id.txt_bm_offline_toast);
        txt.setText(text);
        LinearLayout linearLayout = view.findViewById(R.id.linearlayout_toast);
        int edgeSize = 16;
        width = width - edgeSize * 2;
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        linearParams.leftMargin = edgeSize;
        linearParams.rightMargin = edgeSize;
        linearParams.bottomMargin = edgeSize;
        linearLayout.setLayoutParams(linearParams);
        toast.setView(view);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * 显示积分气泡
     */
    @SuppressLint("InflateParams")
    public static void showIntegralToast(Application application, String text) {
        Toast toast = new Toast(application);

        View viewGroup = LayoutInflater.from(application).inflate(R.layout.inntegration_toast, null);
        IntegrationTextView tvIntegration = viewGroup.findViewById(R.id.tv_toast_integral_bm);
        tvIntegration.setText(text);

        toast.setView(viewGroup);
        toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);

        // Rotates from -60 to 0 degrees around the view's left edge at half its height, over 1000
        // ms.
        RotateAnimation rotateAnimation = new RotateAnimation(-60, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);

        toast.show();
        // The animation starts after show() on the view the toast now holds.
        tvIntegration.startAnimation(rotateAnimation);
    }

    private static void buildToast(Application application, String message) {
        buildToast(application, message, false, 0, 0);
    }

    @SuppressLint("InflateParams")
    private static void buildToast(Application application, String message, boolean useOffset, int xOffset, int yOffset) {
        View view;
        // A message containing a newline uses the two-line layout, and a null message throws here.
        if (message.contains("\n")) {
            view = LayoutInflater.from(application).inflate(R.layout.toast_layout_jane_doubleline, null);
            TextView textView = view.findViewById(R.id.tv_toast_double_bm);
            textView.setText(message);
        } else {
            view = LayoutInflater.from(application).inflate(R.layout.toast_layout_jane_singleline, null);
            TextView textView = view.findViewById(R.id.tv_toast_bm);
            textView.setText(message);
        }
        if (sharedToast == null) {
            sharedToast = new Toast(application);
            defaultGravity = sharedToast.getGravity();
            defaultXOffset = sharedToast.getXOffset();
            defaultYOffset = sharedToast.getYOffset();
        }
        if (useOffset) {
            // Callers pass negative y offsets to lift the toast, which holds for a centred toast.
            sharedToast.setGravity(Gravity.CENTER, xOffset, yOffset);
        } else {
            // Plain toasts restore the saved defaults, undoing any CENTER gravity left by an
            // earlier offset call.
            sharedToast.setGravity(defaultGravity, defaultXOffset, defaultYOffset);
        }
        // The view is set again on every call because a new one is inflated each time.
        sharedToast.setView(view);
        sharedToast.setDuration(Toast.LENGTH_LONG);
        sharedToast.show();
    }
}
