package cn.garmevio.jane.common.util;

import android.content.Context;

public class JaneStringUtils {
    /** The string resource resId in the context's current language; "" without a context. */
    public static String getString(Context context, int resId) {
        return context == null ? "" : context.getString(resId);
    }

    /** The digits of str, in order, and a leading minus sign: " 12px" gives "12", "-3%" gives "-3". */
    public static String toNumberString(String str) {
        StringBuilder sb = new StringBuilder();
        String trimmed = str == null ? "" : str.trim();
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            if (Character.isDigit(c) || (c == '-' && i == 0)) sb.append(c);
        }
        return sb.toString();
    }

    /** True for null and "". */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** The whole-number part of str: "540.5px" gives "540", " -3" gives "-3". */
    public static String toIntString(String str) {
        String trimmed = str == null ? "" : str.trim();
        int dot = trimmed.indexOf('.');
        return toNumberString(dot < 0 ? trimmed : trimmed.substring(0, dot));
    }
}
