// Stand-in for Baidu's auto-update SDK: the result of an update check.
package com.baidu.autoupdatesdk;

public interface CPCheckUpdateCallback {
    /** Both are null when there is no update. */
    void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall);
}
