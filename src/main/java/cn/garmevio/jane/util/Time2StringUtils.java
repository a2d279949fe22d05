package cn.garmevio.jane.util;

/**
 * Turns a template's date text type into the current date.
 */
public class Time2StringUtils {
    /**
     * The type is a date pattern; returns the current date in it, or null when the type is
     * empty or is no pattern (such as "nickname").
     */
    public static String format(String type) {
        try {
            return CalendarUtils.formatNow(type);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
