package cn.garmevio.jane.common.util;

import android.content.Context;

public class JaneStringUtils {
    /** The string resource resId in the context's current language; "" without a context. */
    public static String getString(Context context, int resId) {
        return context == null ? "" : context.getString(resId);
    }
}
