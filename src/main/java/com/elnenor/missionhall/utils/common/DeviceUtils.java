package com.elnenor.missionhall.utils.common;

import android.os.Build;

import java.util.UUID;

public class DeviceUtils {

    /**
     * An id made from the build's fields, so it stays the same across installs without asking for
     * a permission.
     */
    public static String getUniquePsuedoDeviceID() {
        String devIdShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                + (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10)
                + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);
        String serial = Build.FINGERPRINT == null ? "serial" : Build.FINGERPRINT;
        return new UUID(devIdShort.hashCode(), serial.hashCode()).toString();
    }
}
