/*
 * Recolours ImageViews with a SRC_IN colour filter, which keeps the image's alpha shape, but only
 * while the global colorFilterEnabled flag is on.
 */
package com.elnenor.beautymall.utils;

import android.graphics.PorterDuff;
import android.widget.ImageView;

public class ImageTintUtils {
    public static boolean colorFilterEnabled = false;

    public static void applyTint(ImageView imageView, int color) {
        // A null view or a colour of 0 is ignored.
        if (colorFilterEnabled && imageView != null && color != 0) {
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public static void clearTint(ImageView imageView) {
        if (imageView != null) {
            imageView.clearColorFilter();
        }
    }
}
