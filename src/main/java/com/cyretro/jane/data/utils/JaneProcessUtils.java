/*
 * Checks whether the current process name equals either of the two app package names.
 */
package com.cyretro.jane.data.utils;

import android.app.ActivityManager;
import android.content.Context;

public class JaneProcessUtils {

  private static final String PRIMARY_PACKAGE = "cn.garmevio.jane";
  private static final String SECONDARY_PACKAGE = "cn.elnenor.jane";

  public static boolean isJaneProcess(Context context) {
    return PRIMARY_PACKAGE.equals(getCurrentProcessName(context)) || SECONDARY_PACKAGE.equals(getCurrentProcessName(context));
  }

  private static String getCurrentProcessName(Context context) {
    // The method returns "" when no running process matches this pid, and then isJaneProcess is
    // false.
    String currentProcessName = "";
    int pid = android.os.Process.myPid();
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
      // The loop keeps the last entry whose pid matches and leaves the name unchanged for all
      // others.
      currentProcessName = (process.pid == pid ? process.processName : currentProcessName);
    }
    return currentProcessName;
  }

}
