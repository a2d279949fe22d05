/*
 * Handles preview flag bits in two forms: int masks that are set, cleared and tested with bitwise
 * operations, and 32-character match patterns whose positions line up with
 * BitBlackBox.toPaddedBinary output. The fixed-value wrappers call setFlag, clearFlag or hasFlag
 * with one power of two from 1 to 64.
 */
package com.cyretro.jane.data.protheus;

/**
 * 预览标记黑盒
 */

public final class PreviewFlagBlackBox {

    /**
     * 通过掩码获取标志位
     *
     * @param previewFlag 预览标志位
     * @return 标志位
     */
    public static String getFlagMask(int previewFlag) {

        String mask;

        // Only 1, 2, 4 and 8 get a positional pattern. Flag 1 is the last character (index 31),
        // the lowest bit of a padded binary string, and each doubling moves one character left.
        // Any other value, including 16 and combined flags, gets the match-all "%".
        if (previewFlag == 1) {
            mask = buildBitMask(31);
        } else if (previewFlag == 2) {
            mask = buildBitMask(30);
        } else if (previewFlag == 4) {
            mask = buildBitMask(29);
        } else if (previewFlag == 8) {
            mask = buildBitMask(28);
        } else {
            mask = "%"; // 匹配所有
        }

        return mask;

    }

    /**
     * 构造32位的掩码字符串，其余位以'_'填充
     * @param pos 第pos位使用'1'代替
     * @return 掩码字符串
     */
    public static String buildBitMask(int pos) {
        StringBuilder sb = new StringBuilder();
        // There are thirty-two underscores, one per bit. '_' stands for any single character, as
        // in a SQL LIKE pattern, so only position pos is fixed.
        sb.append("________________________________");
        sb.replace(pos, pos + 1, "1");
        return sb.toString();
    }

    /**
     * 是否有标志位
     *
     * @param previewFlag 预览标志位
     * @param allFlags 所有预览标志位
     * @return true or false
     */
    static boolean hasFlag(int previewFlag, int allFlags) {
        // Every bit of previewFlag must be present: hasFlag(3, 1) is false, and a previewFlag of 0
        // always counts as present.
        return ((previewFlag & allFlags) == previewFlag) ? true : false;
    }

    /**
     * 设置预览标志位
     *
     * @param previewFlag 标志位
     * @param allFlags 所有标志位
     * @return 设置后的所有标志位
     */
    public static int setFlag(int previewFlag, int allFlags) {
        // Example: setFlag(4, 3) gives 7, while setting a flag that is already present returns
        // allFlags unchanged.
        return hasFlag(previewFlag, allFlags) ? allFlags : (allFlags | previewFlag);
    }

    /**
     * 清理标志位
     *
     * @param previewFlag 标志位
     * @param allFlags 所有标志位
     * @return 清理后的所有标志位
     */
    public static int clearFlag(int previewFlag, int allFlags) {
        // A combined mask is cleared only when all of its bits are set: clearFlag(3, 5) returns 5
        // unchanged, while clearFlag(3, 7) gives 4.
        return hasFlag(previewFlag, allFlags) ? (allFlags & ~previewFlag) : allFlags;
    }

    public static int setFlagOne(int flags) {
        return setFlag(1, flags);
    }

    public static int setFlagTwo(int flags) {
        return setFlag(2, flags);
    }

    public static int setFlagFour(int flags) {
        return setFlag(4, flags);
    }

    public static int setFlagEight(int flags) {
        return setFlag(8, flags);
    }

    public static int setFlagSixteen(int flags) {
        return setFlag(16, flags);
    }

    public static int setFlagThirtyTwo(int flags) {
        return setFlag(32, flags);
    }

    public static int setFlagSixtyFour(int flags) {
        return setFlag(64, flags);
    }

    public static int clearFlagOne(int flags) {
        return clearFlag(1, flags);
    }

    public static int clearFlagTwo(int flags) {
        return clearFlag(2, flags);
    }

    public static int clearFlagFour(int flags) {
        return clearFlag(4, flags);
    }

    public static int clearFlagEight(int flags) {
        return clearFlag(8, flags);
    }

    public static int clearFlagSixteen(int flags) {
        return clearFlag(16, flags);
    }

    public static int clearFlagThirtyTwo(int flags) {
        return clearFlag(32, flags);
    }

    public static int clearFlagSixtyFour(int flags) {
        return clearFlag(64, flags);
    }

    public static boolean isFlagOne(int flags) {
        return hasFlag(1, flags);
    }

    public static boolean isFlagTwo(int flags) {
        return hasFlag(2, flags);
    }

    public static boolean isFlagFour(int flags) {
        return hasFlag(4, flags);
    }

    public static boolean isFlagEight(int flags) {
        return hasFlag(8, flags);
    }

    public static boolean isFlagSixteen(int flags) {
        return hasFlag(16, flags);
    }

    public static boolean isFlagThirtyTwo(int flags) {
        return hasFlag(32, flags);
    }

    public static boolean isFlagSixtyFour(int flags) {
        return hasFlag(64, flags);
    }

}
