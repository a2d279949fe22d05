/*
 * Hashes input with a named MessageDigest algorithm and returns the digest as a lowercase
 * hexadecimal string. The String overload converts the text to bytes and passes them to the
 * byte-array overload. Both overloads return an empty string when anything throws.
 */
package com.elnenor.janelogin;

import java.security.MessageDigest;

public class CommonUtils {

    private static String toHexString(byte[] array) {
        // Each byte becomes exactly two characters, so the buffer is sized up front.
        StringBuffer hex = new StringBuffer(array.length * 2);
        /* byte 是有符号数：>>> 4 后与 0x0f 取得高4位，直接与 0x0f 取得低4位，
         * 各自转换成一个十六进制字符 */
        for (int i = 0; i < array.length; i++) {
            // For a byte of -91 (0xA5), this appends 'a' and the next line appends '5'.
            hex.append(HEX_DIGITS[(array[i] >>> 4) & 0x0f]);
            hex.append(HEX_DIGITS[array[i] & 0x0f]);
        }
        return hex.toString();
    }

    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Digest算法封装，返回小写十六进制字符串，出错时返回空字符串
     */
    public static String digest(String algorithm, byte[] bytes) {
        String result = "";
        try {

            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            messageDigest.update(bytes);
            result = toHexString(messageDigest.digest());
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return result;
    }


    public static String digest(String algorithm, String string) {
        String result = "";
        try {
            result = digest(algorithm, string.getBytes());
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
