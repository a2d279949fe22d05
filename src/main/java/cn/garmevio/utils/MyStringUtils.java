package cn.garmevio.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cleans the number strings of template files, such as the parts of "12, 40 ,300,200".
 */
public class MyStringUtils {
    private static final Pattern NUMBER = Pattern.compile("-?\\d+");

    /** The string without any whitespace; null stays null. */
    public static String trimAll(String str) {
        return str == null ? null : str.replaceAll("\\s", "");
    }

    /** The first whole number in str, e.g. "12" for " 12px"; "" when there is none. */
    public static String getNumber(String str) {
        return getNumberOrDefault(str, "");
    }

    public static String getNumberOrDefault(String str, String defaultValue) {
        Matcher m = str == null ? null : NUMBER.matcher(str);
        return m != null && m.find() ? m.group() : defaultValue;
    }
}
