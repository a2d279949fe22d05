// Stand-in for blankj's AndroidUtilCode: whole-file reads and writes (UTF-8 text).
package com.blankj.utilcode.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileIOUtils {
    private FileIOUtils() {
    }

    /** The file's text, or null when it is missing or can't be read. */
    public static String readFile2String(String path) {
        return path == null ? null : readFile2String(new File(path));
    }

    public static String readFile2String(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            return ConvertUtils.inputStream2String(new FileInputStream(file), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /** Replaces the file's content with the text, making missing parent folders; false on failure. */
    public static boolean writeFileFromString(String path, String content) {
        if (path == null || content == null) {
            return false;
        }
        try {
            return writeFileFromIS(path, new java.io.ByteArrayInputStream(content.getBytes("UTF-8")));
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies the stream into the file (replacing it), then closes the stream; false on failure. */
    public static boolean writeFileFromIS(String path, InputStream is) {
        if (path == null || is == null || !FileUtils.createOrExistsFile(path)) {
            CloseUtils.closeIOQuietly(is);
            return false;
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(path, false);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            CloseUtils.closeIOQuietly(is, os);
        }
    }
}
