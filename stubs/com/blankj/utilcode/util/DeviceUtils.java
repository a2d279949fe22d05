// Stand-in for blankj's AndroidUtilCode: facts about the device.
package com.blankj.utilcode.util;

import android.os.Build;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** The device's model name, without surrounding spaces. */
    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL.trim();
    }
}
