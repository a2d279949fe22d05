/*
 * Helpers that check for and remove one trailing platform separator on a path.
 */
package com.cyretro.jane.data.utils;

import android.text.TextUtils;

import java.io.File;

public class FilePathReviser {

  public static boolean endsWithSeparator(String str) {
    return !TextUtils.isEmpty(str) && str.endsWith(File.separator);
  }

  public static String trimTrailingSeparator(String str) {
    // Only one separator is removed: "a/b/" becomes "a/b" and "a/b//" becomes "a/b/". Null or
    // empty input is returned unchanged.
    return endsWithSeparator(str) ? str.substring(0, str.length() - 1) : str;
  }

}
