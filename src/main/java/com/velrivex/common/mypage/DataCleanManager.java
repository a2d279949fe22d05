package com.velrivex.common.mypage;

import java.io.File;

/**
 * Empties the app's cache folders.
 */
public class DataCleanManager {

    /** Deletes everything inside the folder at path, keeping the folder itself. */
    public static void deleteFiles(String path) {
        File dir = new File(path);
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                deleteFiles(f.getPath());
            }
            f.delete();
        }
    }
}
