/*
 * Treats the screen as full-screen when its pixel size matches one of a few listed sizes or its
 * height-to-width ratio, as ScreenUtils reports them, is at least 1.8.
 */
package cn.garmevio.jane.util;

import com.blankj.utilcode.util.ScreenUtils;

public final class DeviceUtils {

    /**
     * 是否为全面屏设备：特定分辨率，或长宽比不小于1.8
     */
    public static boolean isFullScreenDevice() {
        int screenWidth = ScreenUtils.getScreenHeight();
        int screenHeight = ScreenUtils.getScreenWidth();
        // A height of 2160 and a width of 1080 give 2.0, so that screen counts.
        float height_rate = screenWidth * 1.0f / screenHeight;
        return (screenWidth == 2016 && screenHeight == 1080) || (screenWidth == 2960 && screenHeight == 1440) || (screenWidth == 1440 && screenHeight == 720) || (screenWidth == 2220 && screenHeight == 1080) || (screenWidth == 2040 && screenHeight == 1080) || (height_rate >= 1.8f);
    }
}
