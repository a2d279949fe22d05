/*
 * Static filesystem helpers that share no state. They list or size the direct entries of one
 * directory, optionally filtered by name suffix, and keep a one-line text record of a directory's
 * total size so callers can tell when it changed. They also compute a file's MD5 as hex, format
 * byte counts as MB or K, and read or write small text files line by line. When a directory cannot
 * be listed, the map-returning methods give null while the list and string methods give an empty
 * result.
 */
package com.taltabex.mqtt.utils;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description: 文件相关工具类
 * 
 */
public class FileUtils {

    /**
     * 获取某一类型文件名称列表
     * 
     * @param dirPath
     * @param fileTail
     * @return
     */
    public static List<String> listFileNames(String dirPath, String fileTail) {
        List<String> fileNameList = new ArrayList<String>();
        File filePath = new File(dirPath);
        // listFiles returns null when the path is not a directory or cannot be read. That case and
        // an empty directory both yield an empty list.
        File[] files = filePath.listFiles();

        if (files == null || files.length == 0) {
            return fileNameList;
        }

        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            String fileName = file.getName();
            // Only regular files whose name ends with fileTail are kept, so subdirectories are
            // skipped, and an empty suffix matches every file.
            if (file.isFile() && fileName.endsWith(fileTail)) {
                fileNameList.add(fileName);
            }
        }

        return fileNameList;
    }

    /**
     * 拼接某一类型文件名称
     * 
     * @param dirPath
     * @param fileTail
     * @return
     */
    public static String concatFileNames(String dirPath, String fileTail) {
        StringBuffer sb = new StringBuffer();

        File filePath = new File(dirPath);
        File[] files = filePath.listFiles();
        if (files == null) {
            return sb.toString();
        }

        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            String fileName = file.getName();
            if (file.isFile() && fileName.endsWith(fileTail)) {
                // Names are appended with no separator, so "a.log" and "b.log" become
                // "a.logb.log", in whatever order listFiles returned them.
                sb.append(fileName);
            }
        }

        return sb.toString();
    }

    /**
     * 获取某一类型文件大小和名称的MAP
     * 
     * @param dirPath
     * @param fileTail
     * @return
     */
    public static HashMap<String, Long> getFilteredFileSizesByName(
            String dirPath, String fileTail) {
        // Stays null when the directory can't be listed, so callers must null-check. An empty
        // directory gives an empty map instead.
        HashMap<String, Long> fileSizeMap = null;
        File filePath = new File(dirPath);
        File[] files = filePath.listFiles();

        if (files != null) {
            fileSizeMap = new HashMap<String, Long>();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                String fileName = file.getName();
                if (file.isFile() && fileName.endsWith(fileTail)) {
                    // Keyed by bare file name, and the value is the length in bytes.
                    fileSizeMap.put(fileName, file.length());
                }
            }
        }

        return fileSizeMap;
    }

    /**
     * 获取全路径某一类型文件大小和名称的MAP
     * 
     * @param dirPath
     * @param fileTail
     * @return
     */
    public static HashMap<String, Long> getFilteredFileSizesByPath(
            String dirPath, String fileTail) {
        HashMap<String, Long> fileSizeMap = null;
        File filePath = new File(dirPath);
        File[] files = filePath.listFiles();

        if (files != null) {
            fileSizeMap = new HashMap<String, Long>();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                String fileName = file.getName();
                if (file.isFile() && fileName.endsWith(fileTail)) {
                    // Keyed by absolute path rather than bare name, so the keys can be opened
                    // directly.
                    fileSizeMap.put(file.getAbsolutePath(), file.length());
                }
            }
        }

        return fileSizeMap;
    }

    /**
     * 获取全路径某一目录下文件大小和名称的MAP
     * 
     * @param dirPath
     * @return
     */
    public static HashMap<String, Long> getFileSizesByPath(String dirPath) {
        HashMap<String, Long> fileSizeMap = null;
        File filePath = new File(dirPath);
        File[] files = filePath.listFiles();

        if (files != null) {
            fileSizeMap = new HashMap<String, Long>();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                // Nothing is filtered here, so subdirectories are included as well. File.length()
                // of a directory is not defined by the platform.
                fileSizeMap.put(file.getAbsolutePath(), file.length());
            }
        }

        return fileSizeMap;
    }

    /**
     * 获取某一目录下文件大小和名称的MAP
     * 
     * @param dirPath
     * @return
     */
    public static HashMap<String, Long> getFileSizesByName(String dirPath) {
        // 直接返回该目录下文件
        HashMap<String, Long> fileSizeMap = null;
        File filePath = new File(dirPath);
        File[] files = filePath.listFiles();

        if (files != null) {
            fileSizeMap = new HashMap<String, Long>();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                fileSizeMap.put(file.getName(), file.length());
            }
        }

        return fileSizeMap;
    }

    /**
     * Keeps the directory's total size as decimal text on the first line of recordFilePath. It
     * returns true, and rewrites the record, only when the current total differs from the stored
     * one.
     */
    public static boolean updateDirSizeRecord(String dirPath, String fileTail,
                                              String recordFilePath) throws IOException {
        boolean isUpdated = false;
        File recordFile = new File(recordFilePath);
        if (!recordFile.exists()) {
            // Creating an empty record lets the read below succeed. The first call then sees no
            // stored value and compares against 0.
            recordFile.createNewFile();
        }

        FileInputStream in = new FileInputStream(recordFile);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
        String lastDirSizeRecord = bufferedReader.readLine();
        // An empty record counts as 0, so an empty directory on the very first call reports no
        // change.
        long lastDirSize = 0;

        if (!TextUtils.isEmpty(lastDirSizeRecord)) {
            try {
                lastDirSize = Long.parseLong(lastDirSizeRecord);
            } catch (NumberFormatException e) {
                // A record that isn't a number becomes -1, which no sum of file lengths can equal,
                // so the record is always rewritten in that case.
                lastDirSize = -1;
            }
        }

        in.close();
        bufferedReader.close();

        // 计算目前目录文件总大小
        long currentDirSize = 0;
        File filePath = new File(dirPath);
        File[] files = filePath.listFiles();
        // Sums the lengths of every direct entry. A directory that can't be listed counts as 0.
        for (int i = 0; files != null && i < files.length; i++) {
            currentDirSize += files[i].length();
        }

        if (lastDirSize != currentDirSize) {
            // FileOutputStream truncates the file, so the record then holds only the new total,
            // for example "2048".
            FileOutputStream out = new FileOutputStream(recordFile);
            out.write(("" + currentDirSize).getBytes());
            out.close();
            isUpdated = true;
        }

        return isUpdated;
    }

    public static boolean isFileSizeEqual(String path, long expectedSize) {
        File file = new File(path);
        // A missing file returns false even when expectedSize is 0.
        return file.exists() && file.length() == expectedSize;
    }

    public static boolean fileExists(String filePath) {
        return new File(filePath).exists();
    }

    public static String computeFileMd5(File file) {
        // Returns null for anything that is not a regular file. Any failure while opening, reading
        // or digesting also returns null.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest;
        byte[] buffer = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            // The file is hashed in 1024-byte chunks, so memory use stays constant whatever the
            // file size.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // BigInteger(1, ...) treats the digest as a positive number, and %032x pads it to 32 hex
        // digits, keeping any leading zeros that a plain toString(16) would drop.
        return String.format("%032x", new BigInteger(1, digest.digest()));
    }

    /**
     * figure size to double
     *
     * @param size
     * @param precision
     * @return
     */
    public static double bytesToMegabytes(long size, int precision) {
        // Divides by 1048576 and rounds half up to precision decimals. For example, 1572864 bytes
        // at precision 2 gives 1.5, then 150, then 1.5.
        double s = size / 1024.0 / 1024.0;
        s = Math.round(s * Math.pow(10, precision));
        return s / (1.0 * Math.pow(10, precision));
    }

    /**
     * bytes to MB or K
     *
     * @param size
     * @param precision
     * @return
     */
    public static String formatSize(long size, int precision) {
		/* Gen the size */
        double s = size / 1024.0 / 1024.0;
        String result = null;
        // Only sizes strictly above 1 MB use the MB unit. Exactly 1048576 bytes gives s == 1 and
        // falls to the else branch, printing "1024.0K", while 1536 bytes at precision 1 gives
        // "1.5K".
        if (s > 1) {
            s = Math.round(s * Math.pow(10, precision));
            s = s / (1.0 * Math.pow(10, precision));
            result = s + "MB";
        } else {
            s = size / 1024.0;
            s = Math.round(s * Math.pow(10, precision));
            s = s / (1.0 * Math.pow(10, precision));
            result = s + "K";
        }
        return result;
    }

    public static String getCameraDirectory() {
        // One manufacturer string selects a different camera folder. The match is exact and
        // case-sensitive.
        if (Build.MANUFACTURER.equals("Sony")) {
            return Environment.getExternalStorageDirectory() + "/DCIM/100ANDRO";
        }
        return Environment.getExternalStorageDirectory() + "/DCIM/Camera";
    }

    public static String getFileNameFromPath(String path) {
        // With no "/" lastIndexOf returns -1, so the whole string comes back, and a path ending in
        // "/" gives "".
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * 将字符串写入文件（覆盖重写）
     *
     * @return 是否写入成功
     */
    public static boolean writeStringToFile(String str, String dir, String fileName) {
        // Overwrites the file: missing directories are created, any existing file is deleted, and
        // the string is written in the default charset. It returns true only when the write
        // completes.
        File f = new File(dir);
        if (!f.exists()) {
            f.mkdirs();
        }
        f = new File(dir + "/" + fileName);
        try {
            // A failure to delete or create is only logged. The FileOutputStream below still tries
            // to create the file, and its failure decides the result.
            f.delete();
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            out.write(str.getBytes());
            out.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 读取文件首行
     *
     * @param savePath
     * @param fileName
     * @return
     */
    public static String readFirstLine(String savePath, String fileName) {
        // Returns "" when the file is missing or unreadable, but null when the file exists and is
        // empty, because readLine returns null at end of stream.
        String firstLineStr = "";
        File file = new File(savePath + "/" + fileName);
        try {
            FileInputStream inputStream = new FileInputStream(file);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            firstLineStr = bufferedReader.readLine();
            inputStream.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        return firstLineStr;
    }

    /**
     * 将字符串写入文件
     *
     * @param strList
     * @param dir
     * @param fileName
     */
    public static void writeLinesToFile(List<String> strList, String dir, String fileName) {
        File f = new File(dir);
        if (!f.exists()) {
            f.mkdirs();
        }
        f = new File(dir + "/" + fileName);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // The stream is not in append mode, so earlier content is replaced. Each entry is
            // followed by "\n", so ["a","b"] is written as "a\nb\n". Errors are only logged.
            FileOutputStream out = new FileOutputStream(f);
            for (String str : strList) {
                StringBuilder builder = new StringBuilder(str);
                builder.append("\n");
                out.write(builder.toString().getBytes());
            }
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取字符串
     *
     * @param dir
     * @param fileName
     */
    public static List<String> readLines(String dir, String fileName) {
        // A missing file yields an empty list. Lines come back without their terminators, so
        // reading a file written by writeLinesToFile gives back the same list, provided no entry
        // contained a newline.
        List<String> lineList = new ArrayList<String>();
        File file = new File(dir + "/" + fileName);
        try {
            FileInputStream inputStream = new FileInputStream(file);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = bufferedReader.readLine();
            while (line != null) {
                lineList.add(line);
                line = bufferedReader.readLine();
            }
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lineList;
    }

}
