/*
 * Holds one global mutable long, starting at 0, shared across the process.
 */
package com.elnenor.beautymall.utils;

public class TimestampHolder {
    public static long timestamp = 0;
}
