// Stand-in for Baidu's auto-update SDK (com.baidu.autoupdatesdk.BDAutoUpdateSDK). Without Baidu's
// update service it answers as the SDK does offline: there is no update, nothing is downloaded and
// nothing is installed.
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BDAutoUpdateSDK {
    /** Reports "no update" (both infos null) to the callback on the main thread. */
    public static void cpUpdateCheck(Context context, final CPCheckUpdateCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCheckUpdateCallback(null, null);
            }
        });
    }

    /** The download can't start without the service: reports a failure. */
    public static void cpUpdateDownload(Context context, AppUpdateInfo info, final CPUpdateDownloadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(new IllegalStateException("update service unavailable"), null);
            }
        });
    }

    public static void cpUpdateInstall(Context context, String path) {
    }

    public static void silenceUpdateAction(Context context) {
    }
}
