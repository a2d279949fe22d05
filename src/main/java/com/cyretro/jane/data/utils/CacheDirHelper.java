package com.cyretro.jane.data.utils;

import android.content.Context;

import java.io.File;

/**
 * Folders under the app's cache directory (the external one when there is one).
 */
public final class CacheDirHelper {

    public static File getCacheDir(Context context, String name) {
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        return new File(root, name);
    }

    /** The folder, created when it is missing. */
    public static File getCacheSubDir(Context context, String name) {
        File dir = getCacheDir(context, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
