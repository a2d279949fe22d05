// Stand-in for blankj's AndroidUtilCode: the app's own package information.
package com.blankj.utilcode.util;

import android.content.pm.PackageManager;

public final class AppUtils {
    private AppUtils() {
    }

    /** The versionName of this app's package, or "" when it has none. */
    public static String getAppVersionName() {
        try {
            String name = Utils.getApp().getPackageManager()
                    .getPackageInfo(Utils.getApp().getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
