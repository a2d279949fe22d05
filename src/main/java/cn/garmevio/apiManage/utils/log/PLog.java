package cn.garmevio.apiManage.utils.log;

import android.util.Log;

/**
 * 调试日志：静态方法写到默认标签下，tag() 给出一个带自己标签的日志对象。
 */
public class PLog {
    private static final String DEFAULT_TAG = "PLog";

    /** 带标签的日志对象，log() 的参数按 String.format 组合 */
    public static Tagged tag(String tag) {
        return new Tagged(tag);
    }

    public static class Tagged {
        private final String tag;

        Tagged(String tag) {
            this.tag = tag;
        }

        public void log(String format, Object... args) {
            Log.d(tag, format(format, args));
        }

        public void debug(String msg) {
            Log.d(tag, String.valueOf(msg));
        }

        public void print(String msg) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void log(String msg) {
        Log.d(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String format, Object... args) {
        Log.d(DEFAULT_TAG, format(format, args));
    }

    /** 提醒级别（info）的日志 */
    public static void a(String msg) {
        Log.i(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void a(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /** 调试级别的日志 */
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String format, Object... args) {
        Log.d(DEFAULT_TAG, format(format, args));
    }

    public static void logFormat(String format, Object... args) {
        Log.d(DEFAULT_TAG, format(format, args));
    }

    public static void print(String msg) {
        System.out.println(msg);
    }

    public static Tagged withTag(String tag) {
        return new Tagged(tag);
    }

    public static void debug(String msg) {
        Log.d(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debugf(String format, Object... args) {
        Log.d(DEFAULT_TAG, format(format, args));
    }

    public static void out(String msg) {
        Log.i(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void out(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void print(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void outEro(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logError(String msg) {
        Log.e(DEFAULT_TAG, String.valueOf(msg));
    }

    /** 把对象（数组按元素）写成一行调试日志 */
    public static void dump(Object obj) {
        Log.d(DEFAULT_TAG, obj instanceof Object[] ? java.util.Arrays.deepToString((Object[]) obj) : String.valueOf(obj));
    }

    private static String format(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }
}
