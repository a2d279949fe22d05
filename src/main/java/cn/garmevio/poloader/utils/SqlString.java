package cn.garmevio.poloader.utils;

import android.database.DatabaseUtils;

/**
 * Literal values for the poloader's SQL: numbers as they are, text quoted and escaped.
 */
public final class SqlString {

    public static String escape(Object value) {
        if (value instanceof Number) {
            return value.toString();
        }
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
}
