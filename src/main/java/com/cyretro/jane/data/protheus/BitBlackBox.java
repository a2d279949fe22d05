/*
 * Formats an int as a fixed 32-character binary string: for example, 5 gives 29 zeros followed by
 * "101", and negative values already have 32 digits so they get no padding.
 */
package com.cyretro.jane.data.protheus;

/**
 * 位操作工具类
 */

public final class BitBlackBox {

    /**
     * 获取Int的二进制字符串，不足32位以'0'补齐
     * @param num int数值
     * @return 二进制字符串
     */
    public static String toPaddedBinary(int num) {
        String binaryString = Integer.toBinaryString(num);
        String binaryStringPlus = "";
        for (int i = 0; i < (32 - binaryString.length()); i++) {
            binaryStringPlus += "0";
        }
        return binaryStringPlus + binaryString;
    }

}
