package com.elnenor.beautymall.views.dialog;

import android.content.Context;

/**
 * Converts the mall's design units (a 720-wide design, as the x* dimens: one unit is 0.5dp) to
 * pixels.
 */
public class DimenUtil {
    private static float density = 2f;

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static int px(int units) {
        return Math.round(units * density / 2f);
    }
}
