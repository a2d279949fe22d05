// Stand-in for the string helper of the UTDID library (com.ta.utdid2.android.utils.StringUtils).
package com.ta.utdid2.android.utils;

public class StringUtils {
    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
