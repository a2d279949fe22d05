// Stand-in for blankj's AndroidUtilCode (com.blankj.utilcode.util): the application the other stand-ins of this
// package work with, asked of the platform's ActivityThread (the library's own Utils.init is never called).
package com.blankj.utilcode.util;

import android.app.Application;

public final class Utils {
    private Utils() {
    }

    public static Application getApp() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
