/*
 * Places empty ".nomedia" marker files in folders so the system media scanner skips them, either
 * in the parent of one file or across a whole directory tree.
 */
package com.cyretro.jane.data.utils;

import com.blankj.utilcode.util.FileUtils;

import java.io.File;
import java.util.List;

public final class MediaScannerHelper {

  /**
   * The marker goes into the file's parent folder, and only if the file exists.
   */
  public static void createNoMediaInParent(String srcPath) {
    try {
      if (FileUtils.isFileExists(srcPath)) {
        String parentDir = new File(srcPath).getParent();
        String dstPath = parentDir + File.separator + ".nomedia";
        FileUtils.createOrExistsFile(dstPath);
      }
    } catch (Exception ignored) {}
  }

  public static void scanDirectory(String directory) {
    // Despite its name, this method only marks the directory and all its subdirectories with
    // .nomedia; it does not trigger any scan.
    markNoMedia(directory, true);
  }

  public static void markNoMedia(String directory, boolean recursive) {
    try {
      String nomedia = FilePathReviser.trimTrailingSeparator(directory) + File.separator + ".nomedia";
      FileUtils.createOrExistsFile(nomedia);
      if (recursive) {
        // Recursion goes back through scanDirectory, so every nested folder gets its own marker.
        List<File> subdirectories = FileUtils.listFilesInDir(directory);
        if (subdirectories != null && !subdirectories.isEmpty()) {
          for (File dir : subdirectories) {
            if (FileUtils.isDir(dir)) {
              scanDirectory(dir.getAbsolutePath());
            }
          }
        }
      }
    } catch (Exception ignored) {}
  }

}
