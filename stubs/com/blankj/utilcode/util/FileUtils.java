// Stand-in for blankj's AndroidUtilCode: file and folder operations. Each answers false
// (or null) for a null path instead of throwing.
package com.blankj.utilcode.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class FileUtils {
    private FileUtils() {
    }

    public static File getFileByPath(String path) {
        return path == null || path.trim().length() == 0 ? null : new File(path);
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isDir(String path) {
        return path != null && new File(path).isDirectory();
    }

    public static boolean isDir(File file) {
        return file != null && file.isDirectory();
    }

    /** The last part of the path: "/a/b.zip" gives "b.zip". */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(path.lastIndexOf(File.separatorChar) + 1);
    }

    /** The last part of the path without its extension: "/a/b.zip" gives "b". */
    public static String getFileNameNoExtension(String path) {
        String name = getFileName(path);
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot == -1 ? name : name.substring(0, dot);
    }

    /** Renames the file in its folder; false if it is missing or the new name is taken. */
    public static boolean rename(String path, String newName) {
        File file = getFileByPath(path);
        if (file == null || !file.exists() || newName == null || newName.length() == 0) {
            return false;
        }
        if (newName.equals(file.getName())) {
            return true;
        }
        File dest = new File(file.getParent(), newName);
        return !dest.exists() && file.renameTo(dest);
    }

    public static boolean createOrExistsDir(File dir) {
        return dir != null && (dir.exists() ? dir.isDirectory() : dir.mkdirs());
    }

    /** Makes the file (and its folders) unless it exists; false if a folder is in its place. */
    public static boolean createOrExistsFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isFile();
        }
        if (!createOrExistsDir(file.getParentFile())) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean createOrExistsFile(String path) {
        return createOrExistsFile(getFileByPath(path));
    }

    /** True when the file is gone afterwards (a missing file counts); a folder is not deleted. */
    public static boolean deleteFile(File file) {
        return file != null && (!file.exists() || (file.isFile() && file.delete()));
    }

    public static boolean deleteFile(String path) {
        return deleteFile(getFileByPath(path));
    }

    /** Deletes the folder with everything in it; true when it is gone afterwards. */
    public static boolean deleteDir(String path) {
        File dir = getFileByPath(path);
        return dir != null && deleteRecursively(dir);
    }

    private static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!deleteRecursively(child)) {
                    return false;
                }
            }
        }
        return !file.exists() || file.delete();
    }

    /** Copies the file, replacing the destination; false if the source is missing or the copy fails. */
    public static boolean copyFile(String srcPath, String destPath) {
        File src = getFileByPath(srcPath);
        if (src == null || !src.isFile() || destPath == null) {
            return false;
        }
        if (src.getAbsolutePath().equals(new File(destPath).getAbsolutePath())) {
            return true;
        }
        try {
            return FileIOUtils.writeFileFromIS(destPath, new FileInputStream(src));
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies the folder's content into destPath (made if missing), merging with what is there. */
    public static boolean copyDir(String srcPath, String destPath) {
        File src = getFileByPath(srcPath);
        File dest = getFileByPath(destPath);
        if (src == null || !src.isDirectory() || dest == null) {
            return false;
        }
        if ((dest.getAbsolutePath() + File.separator).startsWith(src.getAbsolutePath() + File.separator)) {
            return false;
        }
        if (!createOrExistsDir(dest)) {
            return false;
        }
        File[] children = src.listFiles();
        if (children != null) {
            for (File child : children) {
                String target = new File(dest, child.getName()).getPath();
                if (!(child.isDirectory() ? copyDir(child.getPath(), target) : copyFile(child.getPath(), target))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The folder's entries (and, when recursive, those of its sub-folders); null if it is no folder. */
    public static List<File> listFilesInDir(String dirPath, boolean recursive) {
        File dir = getFileByPath(dirPath);
        if (dir == null || !dir.isDirectory()) {
            return null;
        }
        List<File> list = new ArrayList<>();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                list.add(child);
                if (recursive && child.isDirectory()) {
                    list.addAll(listFilesInDir(child.getPath(), true));
                }
            }
        }
        return list;
    }

    public static List<File> listFilesInDir(String dirPath) {
        return listFilesInDir(dirPath, false);
    }
}
