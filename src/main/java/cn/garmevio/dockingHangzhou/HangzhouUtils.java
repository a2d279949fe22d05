/*
 * Returns the version name used as jane_id: the full form in debug mode, the app version name
 * otherwise.
 */
package cn.garmevio.dockingHangzhou;

import android.content.Context;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.util.Utils;

/**
 * 获取 jane_id（版本名）
 */

public class HangzhouUtils {

    public static String getJaneId(Context context) {
        return Configure.isDebugMode() ? Utils.getFullVersionName(context): Utils.getAppVersionName(context);
    }

}
