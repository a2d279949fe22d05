// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.utils.Utility).
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
    /** A new random id. */
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
