// Stand-in for blankj's AndroidUtilCode: the shared storage root.
package com.blankj.utilcode.util;

import android.os.Environment;

import java.io.File;

public final class SDCardUtils {
    private SDCardUtils() {
    }

    /** The external storage directory's path, ending in a separator. */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }
}
