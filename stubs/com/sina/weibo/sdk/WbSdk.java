// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.WbSdk). Whether Weibo is installed is asked of
// the platform; without Weibo's app and servers, sign-in fails and nothing is shared.
package com.sina.weibo.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static void install(Context context, AuthInfo authInfo) {
    }

    public static boolean isWbInstall(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
