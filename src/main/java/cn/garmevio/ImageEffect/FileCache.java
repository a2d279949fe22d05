/*
 * Stores bitmaps as PNG files in one app cache directory and prunes that directory when it grows
 * or the disk fills. The constructor picks the external cache when external storage is mounted,
 * else the internal one, and prunes it at once. createSubDir moves the working directory cacheDir
 * into a child, and every later save, read and delete uses whatever cacheDir holds then. getBitmap
 * refreshes a file's modified time, and cleanCacheDir deletes the oldest files named with the
 * suffix that createTempFileName produces.
 */
package cn.garmevio.ImageEffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import cn.garmevio.apiManage.utils.log.PLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public class FileCache {

    private static final String TAG = "FileCache";
    /**
     * cleanCacheDir counts and deletes only names containing this suffix, so a bitmap saved under
     * any other name stays until clearCache or removeCache.
     */
    private static final String CACHE_FILE_SUFFIX = ".imgtmp";

    /**
     * 1MB 的字节数 (MB = 1024 * 1024)
     */
    private final static int BYTES_PER_MB = 1048576;

    /**
     * 保存缓存所需的最小剩余空间，单位:MB
     */
    private final static int MIN_FREE_MB = 10;
    /**
     * 触发清除缓存最小剩余内存大小，单位:MB
     */
    private final static int CLEAN_TRIGGER_FREE_MB = 10;

    private File cacheDir;

    public FileCache(Context context) {
        //SD卡是否存在
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            cacheDir = new File(context.getExternalCacheDir() + File.separator);
        } else {
            cacheDir = new File(context.getCacheDir() + File.separator);
        }

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        cleanCacheDir(cacheDir.getAbsolutePath());

        PLog.debug(TAG, "cache dir:" + cacheDir.getAbsolutePath());
    }

    public String createSubDir(String dirName) {
        String path = null;

        if (cacheDir != null && dirName != null) {
            // cacheDir itself is replaced, so createSubDir("a") then createSubDir("b") leaves the
            // cache in .../a/b, and later calls work there instead of in the base directory.
            cacheDir = new File(cacheDir.getPath(), dirName);

            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            cleanCacheDir(cacheDir.getAbsolutePath());

            PLog.debug(TAG, "cache subdir:" + cacheDir.getAbsolutePath());
            path = cacheDir.getAbsolutePath();
        } else if (cacheDir != null) {
            path = cacheDir.getAbsolutePath();
        }
        return path;
    }

    /**
     * 保存图片到本地
     *
     * @param filename 文件名
     * @param bitmap   图片
     * @return boolean 是否保存成功
     */
    public boolean saveBitmap(String filename, Bitmap bitmap) {
        boolean isSucess = true;
        // Free space is measured on the storage that holds cacheDir. Saving needs at least
        // 10 MB free.
        if (filename != null && bitmap != null && MIN_FREE_MB <= getAvailableSpaceMb()) {
            File f = new File(cacheDir, filename);

            // An existing file with this name is kept unchanged and still reported as success, so
            // saving a new bitmap under a used name does not replace the old image.
            if (!f.exists()) {

                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(f);
                    // A false result from compress is turned into an exception so the catch below
                    // deletes the partial file; PNG is lossless, so the quality 100 is ignored.
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                        throw new IOException("compress returned false");
                    }

                    out.flush();
                    out.close();
                    PLog.debug(TAG, "cache img sucess:" + f.getAbsolutePath());
                } catch (Exception e) {
                    isSucess = false;
                    PLog.debug(TAG, "cache img faile:" + e.getMessage());
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception ignored) {
                        }
                    }
                    f.delete();
                }
            } else {
                PLog.debug(TAG, "cache img sucess:" + f.getAbsolutePath());
            }
        } else {
            isSucess = false;
            PLog.debug(TAG, "cache img faile");
        }
        return isSucess;
    }

    public synchronized String createTempFileName() {
        // The random part is 0 to 99 without padding, so for a millisecond count T and a draw of 7
        // the name is "T7.imgtmp".
        String str = String.format("%d", (int) (Math.random() * 100));
        return System.currentTimeMillis() + str + CACHE_FILE_SUFFIX;
    }


    /**
     * 清理缓存文件<BR/>
     * <p>
     * 目录为空，返回true<BR/>
     * 内存卡已挂载且剩余空间满足需求，也返回true<BR/>
     * 其它情况返回false
     *
     * @param path 目录名
     * @return 剩余内存是否满足最小内存要求
     */
    private boolean cleanCacheDir(String path) {
        boolean isEnoughFree = false;

        File file = new File(path);
        File[] files = file.listFiles();
        //目录为空
        if ((files == null || files.length == 0)) {
            isEnoughFree = true;
        } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            //计算目录下文件占用空间总计
            int cacheSize = 0;
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().contains(CACHE_FILE_SUFFIX)) {
                    cacheSize += files[i].length();
                }
            }

            if (cacheSize > 10 * BYTES_PER_MB || CLEAN_TRIGGER_FREE_MB > getAvailableSpaceMb()) {
                // Forty percent of all entries plus one, truncated: 10 entries give (int)(4 + 1) =
                // 5 and 1 entry gives (int)1.4 = 1, so it never exceeds files.length and the loop
                // stays in bounds.
                int removeFactor = (int) (0.4 * files.length + 1);
                // Oldest first, so the loop takes the least recently modified entries; a file read
                // by getBitmap moves to the end.
                Arrays.sort(files, new FileLastModifiedSort());
                for (int i = 0; i < removeFactor; i++) {
                    //过滤不是缓存的文件
                    if (files[i].getName().contains(CACHE_FILE_SUFFIX)) {
                        files[i].delete();
                    }
                }
            }

            //剩余空间
            isEnoughFree = (getAvailableSpaceMb() > MIN_FREE_MB);
        }
        return isEnoughFree;
    }


    /**
     * 获取缓存目录所在存储的剩余容量大小
     *
     * @return 剩余容量，单位:MB
     */
    private int getAvailableSpaceMb() {
        //缓存目录所在存储的可用空间
        File root = cacheDir;
        // Get the available number of bytes on the filesystem rooted at the given path.
        StatFs sf = new StatFs(root.getPath());
        // Returns the number of available (non-reserved) blocks.
        double availCount = sf.getAvailableBlocks();
        // Returns the size of a block in bytes.
        long blockSize = sf.getBlockSize();
        // 1MB = 1024 byte * 1024 byte
        return (int) (availCount * blockSize / (1024 * 1024));
    }

    public File getCacheFile(String filename) {
        File f = null;
        if (filename != null) {
            f = new File(cacheDir, filename);
            if (f.exists()) {
                PLog.debug(TAG, "the file you wanted exists" + f.getAbsolutePath());
            } else {
                PLog.debug(TAG, "the file you wanted does not exists" + f.getAbsolutePath());
                f = null;
            }
        }
        return f;
    }

    public Bitmap getBitmap(String filename) {
        Bitmap bitmap = null;
        File f = getCacheFile(filename);
        if (f != null) {
            bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
            // A file that exists but does not decode is deleted so the next lookup does not retry
            // it; null is returned.
            if (bitmap == null) {
                //删除无用文件
                f.delete();
            } else {
                touchFile(f.getPath());
            }
            PLog.debug(TAG, "getBitmapCache sucess!");
        }
        return bitmap;
    }

    private void touchFile(String filepath) {
        File file = new File(filepath);
        long newModifiedTime = System.currentTimeMillis();
        file.setLastModified(newModifiedTime);
    }

    private class FileLastModifiedSort implements Comparator {

        @Override
        public int compare(Object obj1, Object obj2) {
            File file1 = (File) obj1;
            File file2 = (File) obj2;
            return compareLastModified(file1, file2);
        }

        public int compareLastModified(File file1, File file2) {
            if (file1.lastModified() > file2.lastModified()) {
                return 1;
            } else if (file1.lastModified() == file2.lastModified()) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * 清除缓存所有的文件
     */
    public void clearCache() {
        // Every entry in the current cacheDir is deleted, suffixed or not; File.delete removes a
        // directory only when it is empty.
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            f.delete();
        }
    }

    /**
     * strKey is the file name inside cacheDir, as given to saveBitmap; an unknown key does
     * nothing.
     */
    public void removeCache(String strKey) {
        if (strKey != null) {
            File file = getCacheFile(strKey);
            if (file != null) {
                file.delete();
                PLog.debug(TAG, "删除key=>" + strKey);
            }
        }
    }
}
