/*
 * String helpers for decoding URL text, deriving file names from URLs, and checking whether the
 * current Unix second falls inside a range. Decoding failures return an empty string.
 */
package cn.garmevio.adsense.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class UrlAssist {

    /**
     * 解释String URL
     *
     * @param url 可能的URL
     */
    public static String decodeIfHttpUrl(String url) {
        // Anything not starting with 'http' becomes '' instead of passing through undecoded.
        if (!TextUtils.isEmpty(url)
                && (url.startsWith("http") || url.startsWith("https"))) {
            url = decodeUrl(url);
        } else {
            url = "";
        }

        return url;
    }


    /**
     * 解释字符串
     *
     * @param str 待解码字符串
     */
    public static String decodeUrl(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                // '+' decodes to a space. A malformed escape such as '%zz' throws
                // IllegalArgumentException, which yields ''.
                str = URLDecoder.decode(str, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
                str = "";
            }
        } else {
            str = "";
        }

        return str;
    }

    /**
     * 解释文件名
     *
     * @param url path/filename
     */
    public static String getFileNameFromUrl(String url) {
        String fileName = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                // 'a/b/c.png' gives 'c.png'. With no slash, lastIndexOf is -1, so the whole string
                // is returned.
                fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return fileName;
    }

    /**
     * 转换成图片名字
     *
     * @param url path/filename
     */
    public static String toImageFileName(String url) {
        String fileName = url;
        if (!TextUtils.isEmpty(url)) {
            fileName = getFileNameFromUrl(url);
            // Names ending in '.zip' or '.json' keep their extension. Others replace only the last
            // one, so 'x/pic.tar.gz' becomes 'pic.tar.img', and a name without a dot is unchanged.
            if (!fileName.endsWith(".zip") && !fileName.endsWith(".json")) {
                int i = fileName.lastIndexOf(".");
                if (i != -1) {
                    try {
                        fileName = fileName.substring(0, i) + ".img";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            fileName = null;
        }

        return fileName;
    }


    /**
     * 判断当前时间(second)是否在区间内
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    public static boolean isInTimeRange(long startTime, long endTime) {

        long second = System.currentTimeMillis() / 1000;

        // Times are in seconds, with the start inclusive and the end exclusive, so for 100 to 200
        // the second 200 is already outside the range.
        return startTime <= second && endTime > second;
    }
}
