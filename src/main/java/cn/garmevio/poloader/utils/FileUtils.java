package cn.garmevio.poloader.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where a task's chunk files live and how they become the downloaded file.
 */
public final class FileUtils {

    public static String getChunkPath(String dirPath, String chunkId) {
        File dir = new File(dirPath, ".chunks");
        dir.mkdirs();
        return new File(dir, chunkId).getPath();
    }

    public static long length(String path) {
        return new File(path).length();
    }

    /** Joins the chunk files in order into target and deletes them. */
    public static void merge(String[] chunkPaths, String target) throws IOException {
        File out = new File(target);
        out.getParentFile().mkdirs();
        OutputStream os = new FileOutputStream(out);
        try {
            byte[] buf = new byte[8192];
            for (String path : chunkPaths) {
                InputStream is = new FileInputStream(path);
                try {
                    int n;
                    while ((n = is.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                } finally {
                    is.close();
                }
            }
        } finally {
            os.close();
        }
        for (String path : chunkPaths) {
            new File(path).delete();
        }
    }
}
