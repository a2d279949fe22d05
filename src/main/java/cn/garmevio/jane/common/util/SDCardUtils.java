/*
 * Reads the state, location and size of primary external storage through Environment and StatFs,
 * and checks the permission to write to it. The size and directory queries return 0 or null when
 * storage is not in the MEDIA_MOUNTED state, without touching the file system.
 */
package cn.garmevio.jane.common.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SDCardUtils {

    /**
     * 获取 SD 卡的剩余容量 单位byte
     * @return SD卡的剩余容量 单位byte
     */
    public static long getAvailableSize() {
        long size = 0;
        //判断当前手机是否有 SD 卡
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            // Free size is available blocks times block size. Both are longs, so the product can
            // reach about 9.2e18 bytes before it overflows.
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            size = availCount * blockSize;
        }
        return size;
    }

    /**
     * 获取 SD 卡的剩余容量 单位 mb
     * @return SD卡的剩余容量 单位 mb
     */
    public static float getAvailableSizeMb() {
        float size = 0;
        //判断当前手机是否有 SD 卡
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            // The division is integer division on longs and happens before the value becomes a
            // float, so the result is whole megabytes: 4,096,000,000 bytes gives 3906, not
            // 3906.25.
            size = (blockSize * availCount) / 1024 / 1024;
        }
        return size;
    }

    /**
     * @return SD卡的总容量 单位byte
     */
    public static long getTotalSize() {
        long size = 0;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            size = blockSize * blockCount;//总容量
        }
        return size;
    }

    public static boolean hasWritePermission(Context context) {
        // Checks WRITE_EXTERNAL_STORAGE for the calling process or this app; context must not be
        // null.
        boolean result = false;
        if (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED) {
            result = true;
        }
        return  result;
    }

    public static String getExternalStorageState() {
        return Environment.getExternalStorageState();
    }

    public static boolean isMounted() {
        // Only MEDIA_MOUNTED counts; MEDIA_MOUNTED_READ_ONLY and every other state give false.
        return getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static File getExternalStorageDir() {
        File result = null;
        if (isMounted()) {
            result = Environment.getExternalStorageDirectory();
        }
        return result;
    }

    public static String getExternalStoragePath() {
        String path = null;
        File file = getExternalStorageDir();
        if (file != null) {
            path = file.getPath();
        }
        return path;
    }

    public static String getExternalStorageDirString() {
        String path = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Gives the same result as getExternalStoragePath, since File.toString returns the
            // path.
            path = Environment.getExternalStorageDirectory().toString();
        }
        return path;
    }
}
