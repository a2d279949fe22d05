/*
 * Reads single asset files as UTF-8 text and copies asset trees into a folder on disk. The copy
 * walks the assets recursively and treats any path with no listed children as a file, writing it
 * under the destination with the same relative path.
 */
package com.cyretro.jane.data.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileIOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AssetManagerHelper {

  public static String readAsText(Context context, String path) {
    // The method returns null when the path is empty or when opening or reading the asset throws
    // an IOException.
    String success = null;
    if (!TextUtils.isEmpty(path)) {
      try {
        InputStream is = context.getAssets().open(path);
        success = ConvertUtils.inputStream2String(is, "UTF-8");
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return success;
  }

  public static void copyAssets(Context context, String assetPath, String dstPath) throws IOException {
    // Trimming the trailing separator keeps the joined destination path from containing a double
    // separator.
    String dirPath = FilePathReviser.trimTrailingSeparator(dstPath);
    AssetManager mAssetManager = context.getAssets();
    String[] files = mAssetManager.list(assetPath);
    // AssetManager.list returns an empty array for a file. For example, with "music" holding
    // "a.mp3", the call recurses on "music/a.mp3", that listing is empty, and the file is written
    // to dst/music/a.mp3.
    if (files.length == 0) {
      copyAsset(context, assetPath, dirPath);
    } else {
      for (String file : files)
        copyAssets(context, TextUtils.isEmpty(assetPath) ? file : assetPath + "/" + file, dirPath);
    }
  }

  public static void copyAsset(Context context, String assetPath, String dstPath) throws IOException {
    AssetManager mAssetManager = context.getAssets();
    // The full asset path is appended to dstPath, so the folder structure of the assets is rebuilt
    // under the destination.
    FileIOUtils.writeFileFromIS(dstPath + File.separator + assetPath,
                             mAssetManager.open(assetPath));
  }

}
