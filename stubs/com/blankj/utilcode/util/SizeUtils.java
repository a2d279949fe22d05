// Stand-in for blankj's AndroidUtilCode: unit conversion.
package com.blankj.utilcode.util;

public final class SizeUtils {
    private SizeUtils() {
    }

    /** dp to pixels at the screen's density, rounded. */
    public static int dp2px(float dp) {
        return (int) (dp * Utils.getApp().getResources().getDisplayMetrics().density + 0.5f);
    }
}
